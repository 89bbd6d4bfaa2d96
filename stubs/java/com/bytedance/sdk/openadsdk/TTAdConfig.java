/*
 * Stand-in for Pangle, an ad service that is not served (see README): the settings it starts with.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Carries the app id, multi-process flag and COPPA value from Builder into a fixed config that
 * toString spells out for TTAdSdk's log.
 */
public final class TTAdConfig {
    private final String appId;
    private final boolean supportMultiProcess;
    private final int coppa;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        supportMultiProcess = builder.supportMultiProcess;
        coppa = builder.coppa;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return "appId=" + appId + " supportMultiProcess=" + supportMultiProcess + " coppa=" + coppa;
    }

    public static class Builder {
        private String appId;
        private boolean supportMultiProcess;
        private int coppa;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder coppa(int coppa) {
            this.coppa = coppa;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
