/*
 * Sets up Adjust tracking and the Pangle and Google Mobile Ads SDKs, then loads banner,
 * interstitial and rewarded ads for one Activity and decides when an interstitial may be shown.
 * The process-wide instance from getInstance must get init first, with an Activity as context,
 * because most methods use the prefs, prefsEditor and activity that init sets. Config comes from
 * the SharedPreferences cache when present, otherwise from an HTTP fetch whose parseServerConfig
 * stores it and then starts initMobileAds on the UI thread. Interstitial and rewarded loads retry
 * after failures with growing delays, and reload after each dismissal. Close events go through
 * postRewardCloseCallBack, which reports to the interstitial listener when a rewarded ad stood in
 * for an interstitial. Events go to Adjust under server-supplied tokens, and ad revenue goes to
 * Firebase Analytics.
 */
package elbebex.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hw.hwadssdk.ElbeBexBannerListener;
import com.hw.hwadssdk.ElbeBexInterstitialListener;
import com.hw.hwadssdk.ElbeBexRewardVideoListener;
import com.safedk.android.internal.special.SpecialsBridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Fields are public because InterstitialCallback and its helper classes read and write them
 * directly, so renaming or retyping one also breaks those classes.
 */
public class ElbeBexManager {
    //所需权限
    public static final List<String> requiredPermissions = new ArrayList<>();

    static {
        requiredPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
        requiredPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Passed to AdjustConfig in initAdjust, which init calls before reading the cache. A token
     * loaded from prefs or the server later only replaces this field and its stored copy; it is
     * not passed to Adjust again.
     */
    public String adjustToken = "";
    //服务器参数

    public String noAdTime = "120";
    /**
     * Seconds that must pass after lastShowAdTime before any interstitial; the default "20" means
     * 20000 ms in canShowInterstitial.
     */
    public String hwNoAdsInterval = "20";
    /**
     * Game-count threshold. canShowInterstitial increments playedGameCount before testing it, so
     * with "3" the third call since the last reset can pass without waiting for interAdsInterval;
     * "0" or less turns this path off.
     */
    public String interAdsCount = "3";
    /**
     * Persisted under "playedGameCount" by incrementPlayedGameCount. The reset to 0 after an
     * interstitial changes only the field, and the next increment writes 1.
     */
    public int playedGameCount = 0;
    /**
     * Epoch milliseconds of the last ad event. updateLastShowTime changes only this field; the
     * stored value is written only on a new day in init.
     */
    public long lastShowAdTime = 0;
    /**
     * Count of rewarded ads shown in place of interstitials today. It is persisted on each
     * increment and compared with interChangeToVideoCount.
     */
    public int todayWatchTimes = 0;
    /**
     * Ad unit ids stay empty until they are read from the cache or the server. Banner and
     * interstitial loads skip ids shorter than 5 characters.
     */
    public String admobBannerId = "";
    public String admobInterId = "";
    public String admobRewardId = "";


    /**
     * Preferences file "HwSDK". It stays null until init passes its argument check, so isNewDay,
     * canShowInterstitial and the counter writes throw if they are called before init.
     */
    public SharedPreferences prefs;
    /**
     * One editor is kept for the manager's whole life. Each commit writes every put staged so far,
     * so the InstallTime put in init is written by the next commit that runs.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Time of the latest isCallbackAllowed call, whether or not that call was allowed.
     */
    public long closeCallbackTime;
    /**
     * This field is static, so the 3000 ms window in isCallbackAllowed is shared by every
     * ElbeBexManager instance.
     */
    public static long lastCloseCallbackTime;

    /**
     * Wrap-content params anchored bottom-center. loadBannerAd rebuilds them, and showBanner needs
     * them non-null before it adds the view.
     */
    public FrameLayout.LayoutParams bannerLayoutParams;

    /**
     * The init context cast to Activity. It is used for the banner size, addContentView,
     * runOnUiThread and showing full-screen ads.
     */
    public Activity activity;
    public Context context;

    /**
     * Null while a load is running or after a failure, because loadInterstitial clears it first. A
     * successful load replaces it.
     */
    public InterstitialAd interstitialAd;

    public ElbeBexBannerListener bannerListener;
    public ElbeBexInterstitialListener interstitialListener;
    public ElbeBexRewardVideoListener rewardListener;

    /**
     * Mapped network label of the last loaded banner, for example "Admob" or "CSJ".
     */
    public String bannerNetwork;

    /**
     * True only between a banner's onAdLoaded and the next loadBannerAd or load failure.
     */
    public boolean bannerLoaded = false;
    /**
     * True while the banner is added to the content view or visible. showBanner and hideBanner
     * test it first.
     */
    public boolean bannerShowing;
    /**
     * Result of the last canShowInterstitial call; that call resets it to false before checking.
     */
    public boolean interLoaded;
    /**
     * Set when the loaded interstitial's mapped label contains "Facebook". It is cleared on load
     * failure, show, show failure and dismissal.
     */
    public boolean facebookInterLoaded;
    /**
     * True while a rewarded ad is standing in for an interstitial. postRewardCloseCallBack then
     * reports to interstitialListener instead of rewardListener, and it is cleared after that
     * report or when a show fails.
     */
    public boolean interChangeToRewardPending;
    /**
     * Lets only one of onUserEarnedReward and onAdDismissedFullScreenContent call
     * postRewardCloseCallBack per show. It is set true when the ad shows and cleared by whichever
     * of them runs first.
     */
    public boolean rewardEnabled = true;

    /**
     * Mapped label of the rewarded ad's network. It is recomputed when a rewarded ad shows and on
     * each interstitial load.
     */
    public String rewardNetwork = "";
    /**
     * Raw adapter class name of the last shown rewarded ad. mapAdapterName returns the default
     * "Other" unchanged.
     */
    public String rewardAdapterClass = "Other";
    /**
     * Mapped label of the loaded interstitial's adapter. It is set to "" on load failure so the
     * contains checks in InterstitialCallback never see null after a failure.
     */
    public String interNetwork;
    public String interNetworkName = "Other";
    /**
     * Label sent with reward analytics keys. showRewardWithScene sets it and stores it under
     * "RewardScene".
     */
    public String rewardScene = "hw_default";
    /**
     * Set when the user earns the reward. postRewardCloseCallBack uses it to choose
     * completed-then-closed or only closed, then clears it.
     */
    public boolean rewardWatched;

    /**
     * Replaced by a new OkHttpClient on every fetchServerConfig call.
     */
    public OkHttpClient httpClient;
    public boolean rewardLoaded;

    /**
     * Consecutive rewarded load failures. The retry delay is 2^min(6, count) seconds: 2 s after
     * the first failure, 4 s after the second, and at most 64 s. A successful load resets it to 0.
     */
    public int rewardRetryCount;
    /**
     * Set when cached params already started the ad SDKs in init. parseServerConfig calls
     * initMobileAds only while this is false, so the daily refresh does not initialize again.
     */
    public boolean serverParamsLoaded = false;
    /**
     * Start of the current rewarded load, used for the whole-second load time sent in event keys.
     */
    public long rewardLoadStartTime;


    /**
     * Null while loading or after a failed load. It is set in onAdLoaded, where its full-screen
     * callback is also attached.
     */
    public RewardedAd rewardedAd;


    /**
     * Replaced by a new AdView on each loadBannerAd; load retries reuse the current one.
     */
    public AdView bannerView;

    /**
     * Start of the current interstitial load, used for the success and failure durations.
     */
    public long interLoadStartTime;
    /**
     * Consecutive interstitial load failures, with the same 2 s to 64 s delay rule as
     * rewardRetryCount.
     */
    public int interRetryCount;

    /**
     * Last "id:action:notice" string made by buildEventKey. Each call overwrites it, and it is
     * only stored here.
     */
    public String analyticsEventKey = "";

    /**
     * Sent as packageName in the purchase verification POST.
     */
    public String packageName = "";
    /**
     * When empty, initMobileAds skips Pangle initialization.
     */
    public String pangleAppId = "";
    /**
     * Adjust event token used by trackMonetization2Event.
     */
    public String monetizationToken = "";
    public String videoHighToken = "";
    /**
     * Adjust event token shared by trackAdEvent, trackAdmobLtv, trackPurchase and
     * trackInitAppDayTimes.
     */
    public String importantToken = "";

    /**
     * Holder idiom: the JVM creates the instance when InstanceHolder is first used, and class
     * initialization makes that creation happen once.
     */
    public static class InstanceHolder {
        public static final ElbeBexManager instance = new ElbeBexManager();

        public static ElbeBexManager get() {
            return InstanceHolder.instance;
        }
    }

    /**
     * Always returns the holder's single instance. The public constructor can still make separate
     * instances, which share only the static lastCloseCallbackTime.
     */
    public static synchronized ElbeBexManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Does no setup; every field keeps its declared default until init runs.
     */
    public ElbeBexManager() {
    }

    /**
     * Callers must pass an Activity as context and non-null gameId and adjustToken, because trim
     * is called on both. Blank values log an error and return before prefs is set, leaving the
     * manager unusable.
     */
    public void init(Context context, String gameId, String adjustToken, String packageName) {

        this.context = context;
        // Only gameId and adjustToken are checked; packageName may be empty and is only used in
        // purchase verification.
        if (TextUtils.isEmpty(gameId.trim()) || TextUtils.isEmpty(adjustToken.trim())) {
            Log.e("ElbeBexMain", "ElbeBexMain 初始化失败，请确保初始化参数是否正确");
            return;
        }

        this.adjustToken = adjustToken;
        this.gameId = gameId;
        this.packageName = packageName;

        // A context that is not an Activity throws ClassCastException here, after this.context is
        // already set.
        activity = (Activity) context;

        //adjust
        initAdjust();

        //初始化 无广告时间的数据
        prefs = this.context.getSharedPreferences("HwSDK", Context.MODE_PRIVATE);
        // Kept for the whole life of the manager; see prefsEditor.
        prefsEditor = prefs.edit();

        //单独的初始化安装时间
        if (prefs.getLong("InstallTime", 0) == 0) {
            // Staged only. On the first start LastLoginTime is 0, so isNewDay sees a different
            // date and its commit writes this install time too.
            prefsEditor.putLong("InstallTime", System.currentTimeMillis());
        }

        // Must run after prefs and prefsEditor are set. It also records today as LastLoginTime, so
        // a second call on the same day returns false.
        boolean isNewDay = isNewDay();

        // On a new day the stored counters reset and the stored last-show time becomes now. The
        // fields keep their defaults for this run, so lastShowAdTime stays 0 until an ad event
        // sets it.
        if (isNewDay) //一天
        {
            Log.i("ElbeBexMain", "onCreate: is new day");
            prefsEditor.putInt("playedGameCount", 0);
            prefsEditor.putLong("lastShowAdTime", System.currentTimeMillis());
            prefsEditor.putInt("todayWatchTimes", 0);
            prefsEditor.commit();
        } else {
            // The same day: counters continue from the values saved earlier today.
            Log.i("ElbeBexMain", "onCreate: is not a new day");
            playedGameCount = prefs.getInt("playedGameCount", 0);
            lastShowAdTime = prefs.getLong("lastShowAdTime", 0);
            todayWatchTimes = prefs.getInt("todayWatchTimes", 0);
        }

        // Set true only by parseServerConfig after a full parse, so a failed first fetch leaves
        // this false and the next start fetches again.
        boolean hasServerParams = prefs.getBoolean("hasAdmobServerParams", false);
        if (hasServerParams) {
            Log.i("ElbeBexMain", "preInit: 服务端参数已缓存");
            // Each cached value replaces the default; a missing key keeps the current field value.
            interChangeToVideoCount = prefs.getString("interChangeToVideoCount", interChangeToVideoCount);
            interChangeToVideoIntervalTime = prefs.getString("interChangeToVideoIntervalTime", interChangeToVideoIntervalTime);
            interAdsInterval = prefs.getString("interadsinteral", interAdsInterval);

            noAdTime = prefs.getString("noadtime", noAdTime);
            hwNoAdsInterval = prefs.getString("hwnoadsinterval", hwNoAdsInterval);
            interAdsCount = prefs.getString("interadscount", interAdsCount);


            admobBannerId = prefs.getString("admobBannerID", admobBannerId);
            admobInterId = prefs.getString("admobInterID", admobInterId);
            admobRewardId = prefs.getString("admobRewardID", admobRewardId);
            pangleAppId = prefs.getString("pangleAppID", pangleAppId);

            splashAdSwitch = prefs.getString("splashAdSwitch", splashAdSwitch);
            // Only the field and later prefs writes see this token; Adjust was already created
            // with the init argument.
            this.adjustToken = prefs.getString("adjust_token", this.adjustToken);


            importantToken = prefs.getString("hwImportantToken", importantToken);
            guideFinishToken = prefs.getString("hwGuideFinishToken", guideFinishToken);
            levelToken = prefs.getString("hwLevelToken", levelToken);
            monetizationToken = prefs.getString("hwMonetizationToken", monetizationToken);
            purchaseToken = prefs.getString("hwPurchaseToken", purchaseToken);
            videoHighToken = prefs.getString("hwVideohighToken", videoHighToken);
            videoLowToken = prefs.getString("hwVideolowToken", videoLowToken);

            // Starts the ad SDKs at once with the cached ids instead of waiting for the network.
            initMobileAds();

            // Set after initMobileAds so a later parseServerConfig on this run does not initialize
            // the SDKs again.
            serverParamsLoaded = true;
        } else //如果没有本地参数，则向服务端请求参数
        {
            Log.i("ElbeBexMain", "preInit: 新安装，向configserver请求参数");
            // First install: the ad SDKs start only after parseServerConfig succeeds, so no ad
            // loads before then.
            requestServerParams(gameId);
        }


        //如果过了一天，再请求一次参数
        if (isNewDay && hasServerParams) {
            // Daily refresh: parseServerConfig updates fields and prefs, but new ad unit ids
            // affect only later loads because serverParamsLoaded is already true.
            Log.i("ElbeBexMain", "preInit: 过了一天，向configserver请求参数，更新本地存储的值");
            requestServerParams(gameId);
        }
    }

    /**
     * Runs Pangle init before MobileAds.initialize, then loads all three formats once the adapters
     * report in. Both callers run it on the UI thread.
     */
    public final void initMobileAds() {
        Log.i("ElbeBexMain", "onInitializationComplete pangleAppID: " + this.pangleAppId);
        if (!"".equals(this.pangleAppId)) {
            Log.i("ElbeBexMain", "onInitializationComplete: 111111111111111111111:" + this.pangleAppId);
            // The Pangle config turns multi-process support off and sets coppa to 0.
            TTAdSdk.init(this.context, new TTAdConfig.Builder()
                    .appId(this.pangleAppId) //线上参数
                    .supportMultiProcess(false)//是否支持多进程。true:支持，false:不支持
                    .coppa(0)
                    .build());
        }


        // The completion listener starts the first interstitial, rewarded and banner loads;
        // nothing loads ads before it runs.
        MobileAds.initialize(this.context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Logs each mediation adapter's state and latency, for diagnosis only.
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("ElbeBexMain", String.format("Adapter name: %s, Description: %s, Status:" + "%s, Latency: %d", adapterClass, status.getDescription(), status.getInitializationState(), status.getLatency()));
                }

                // loadInterstitial checks its id first. requestRewardedLoad does not, so an empty
                // reward id fails and retries with backoff.
                loadInterstitial();
                requestRewardedLoad();

                // createBannerIfNeeded repeats the blank check and also rejects ids shorter than 5
                // characters.
                if (!TextUtils.isEmpty(admobBannerId)) {
                    createBannerIfNeeded();
                }
            }
        });
    }

    /**
     * A gameId is used as a full URL when it contains "http" or is 20 or more characters long;
     * otherwise it fills the appid query of the default config URL. For example "abc" becomes the
     * default URL with appid=abc&country=US for a US locale.
     */
    public final void requestServerParams(String gameId) {
        Log.i("ElbeBexMain", "onCreate: initHwSDK");
        String strUrl = gameId;
        if (!gameId.contains("http") && gameId.length() < 20) {
            strUrl = "https://console.configserver.example/advertise/tab_json?appid=" + gameId;
        }

        String countryCode = getCountryCode(context);
        // Any country code that is not exactly two characters, such as an empty one, is sent as
        // "-1".
        String country = countryCode.length() != 2 ? "-1" : countryCode;

        // Always appended with "&", so a gameId passed as a full URL must already contain a query
        // string.
        strUrl += "&country=" + country;
        Log.i("ElbeBexMain", "onCreate: strURl:" + strUrl);

        initSdk(strUrl);
    }

    /**
     * Uses the production environment and verbose logging; the three listeners only log. Each call
     * registers another LifecycleCallbacks on the application.
     */
    public final void initAdjust() {
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        Log.i("ElbeBexMain", "environment: " + environment);

        AdjustConfig config = new AdjustConfig(context, adjustToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                Log.i("ElbeBexMain", "onAttributionChanged: " + adjustAttribution.toString());
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                Log.i("ElbeBexMain", "onFinishedEventTrackingSucceeded: " + eventSuccessResponseData.toString());
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                Log.i("ElbeBexMain", "onFinishedEventTrackingFailed: " + eventFailureResponseData.toString());
            }
        });
        config.setDefaultTracker("AJElbeBex");
        // Lets Adjust send queued events while the app is in the background.
        config.setSendInBackground(true);
        Adjust.onCreate(config);
        // The callbacks forward resume and pause for every activity of the app, not only the init
        // activity.
        activity.getApplication().registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    /**
     * Forwards only resume and pause to Adjust; the other lifecycle methods are empty.
     */
    public static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // onResume()
            Log.i("ElbeBexMain", "onActivityResumed: ");
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // onPause()
            Log.i("ElbeBexMain", "onActivityPaused: ");
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Reads the country from the resource configuration locale, which can be an empty string.
     */
    public final String getCountryCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Sent as gb_id in purchase verification and used to build the config URL.
     */
    public String gameId = "";

    /**
     * Polls every 10 s until a network is reported, then starts the fetch. Handler() binds to the
     * calling thread's Looper, so it must run on a Looper thread such as the UI thread.
     */
    public final void initSdk(final String strURL) {
        if (isNetworkAvailable(context)) {
            Log.i("ElbeBexMain", "InitSDK: network available");
            fetchServerParams(strURL);
        } else {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("ElbeBexMain", "InitSDK: network not available");
                    initSdk(strURL);
                }
            }, 10000);
        }
    }

    /**
     * Returns false when there is no ConnectivityManager, no active network, or a network that is
     * not connected.
     */
    public final boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    /**
     * Compares yyyy-MM-dd strings in the default time zone, not 24-hour spans. For example, 23:59
     * on one day and 00:01 on the next count as a new day. On a change it stores now and commits,
     * so the result is true once per date.
     */
    public final boolean isNewDay() {
        long currentTime = System.currentTimeMillis();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDateStr = sdf.format(currentTime);


        long lastLoginTime = prefs.getLong("LastLoginTime", 0);
        String lastLoginDateStr = sdf.format(lastLoginTime);

        Log.i("ElbeBexMain", "isNewDay: lastLoginTime:" + lastLoginDateStr);
        Log.i("ElbeBexMain", "isNewDay: currentTime:" + currentDateStr);
        Log.i("ElbeBexMain", "isNewDay: currentTime.equals(lastLoginTime):" + currentDateStr.equals(lastLoginDateStr));


        if (!currentDateStr.equals(lastLoginDateStr)) {
            prefsEditor.putLong("LastLoginTime", currentTime);
            prefsEditor.commit();
            //过了一天
            return true;
        } else {
            //没过一天
            return false;
        }
    }


    /**
     * Catches only exceptions thrown while building and queueing the request, such as an invalid
     * URL. Network and parse errors are handled in the OkHttp callbacks.
     */
    public final void fetchServerParams(String strURL) {
        try {
            Log.i("ElbeBexMain", "Time2 parseServerParams");
            fetchServerConfig(strURL);
        } catch (Exception e) {
            Log.i("ElbeBexMain", "initHwSDK: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns early for blank ids or ids shorter than 5 characters. Otherwise it always builds a
     * fresh AdView through loadBannerAd.
     */
    public final void createBannerIfNeeded() {
        if (TextUtils.isEmpty(admobBannerId.trim())) {
            return;
        }

        if (admobBannerId != "") {
            if (admobBannerId.length() < 5) {
                return;
            }
        }
        if (bannerView == null) {
            Log.i("ElbeBexMain", "creatAdmobBanner: 1111111111111");
        }
        loadBannerAd();
    }

    /**
     * Logs an empty id but still goes on. It builds a new view, listener and layout params, then
     * requests an ad.
     */
    public final void loadBannerAd() {
        Log.i("ElbeBexMain", "loadAdmobBanner: ");
        if (admobBannerId == null || admobBannerId.isEmpty()) {
            Log.i("ElbeBexMain", "banner id 为空，告知对接人员: ");
        }
        // Cleared first so showBanner does not attach the new view before its first onAdLoaded.
        bannerLoaded = false;

        bannerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bannerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        Log.i("ElbeBexMain", "requestBanner: 111111111111111");
        bannerView = new AdView(context);
        bannerView.setAdUnitId(admobBannerId);
        Log.i("ElbeBexMain", "requestBanner: 22222222222222222");
        // Listener callbacks update bannerLoaded and bannerNetwork and report revenue.
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("ElbeBexMain", "Banner onAdClosed: ");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.i("ElbeBexMain", "Banner onAdFailedToLoad: " + loadAdError.getCode());
                bannerLoaded = false;


                // Retries on the same view after 10 ms, with no retry count or growing delay.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestBannerAd();
                    }
                }, 10);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i("ElbeBexMain", "Banner onAdOpened: ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("ElbeBexMain", "Banner onAdLoaded: ");
                // Lets showBanner add the view to the content view.
                bannerLoaded = true;


                //记录具体加载的adapter
                bannerNetwork = mapAdapterName(bannerView.getResponseInfo().getMediationAdapterClassName());

                // The listener is told only of successful loads, not of failures.
                if (bannerListener != null) {
                    bannerListener.onBannerLoadSuccess();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.i("ElbeBexMain", "onAdClicked: ");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.i("ElbeBexMain", "Banner onAdImpression: 111111111111");
                // Mapping an already mapped label returns it unchanged.
                String bannerAdNetwork = mapAdapterName(bannerNetwork);


                // A new paid-event listener is set on each impression and replaces the previous
                // one.
                bannerView.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        Log.i("ElbeBexMain", "Banner onPaidEvent: micros:" + adValue.getValueMicros() + " cuurencyCode:" + adValue.getCurrencyCode() + " precisionType:" + adValue.getPrecisionType() + " classname：" + bannerView.getResponseInfo().getMediationAdapterClassName());
                        // Micros become units as a float. For example, 25000 micros gives
                        // "Admob_Ban_Android_0.025".
                        trackAdmobLtv(bannerAdNetwork + "_Ban_Android_" + adValue.getValueMicros() * 1.0f / 1000000);
                        logAdImpressionRevenue(adValue, bannerAdNetwork);
                    }
                });
            }
        });

        Log.i("ElbeBexMain", "requestBanner: 3333333333333333");
        requestBannerAd();
    }

    /**
     * Recomputes the adaptive size from the current screen width before every load.
     */
    public final void requestBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.i("ElbeBexMain", "requestBanner: 44444444444444");
        AdSize adSize = getAdaptiveBannerSize();
        bannerView.setAdSize(adSize);
        Log.i("ElbeBexMain", "requestBanner: 55555555555555555");
        bannerView.loadAd(adRequest);
    }

    /**
     * 获取适配正确的banner的大小
     * Get the ad size with screen width.
     */
    public final AdSize getAdaptiveBannerSize() {
        // Width in dp is the pixel width divided by density. For example, 1080 px at density 2.75
        // gives 392 dp, and the SDK picks the banner height for that width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float adWidthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.context, adWidth);
    }

    /**
     * hideBanner removes the view rather than setting it GONE, so after a hide the second branch
     * adds the loaded view again. The reload branch does not show the ad when it loads; showBanner
     * must be called again, for example from onBannerLoadSuccess.
     */
    public void showBanner() {
        Log.i("ElbeBexMain", "showBanner: ");
        if (bannerShowing) {
            Log.i("ElbeBexMain", "showBanner: set banner ");
        } else {
            // Makes a view hidden with GONE visible again without adding it a second time.
            if (bannerView != null && bannerView.getVisibility() == View.GONE) {
                Log.i("ElbeBexMain", "showBanner: banner is re visible");
                bannerShowing = true;
                bannerView.setVisibility(View.VISIBLE);
            } else if (bannerView != null && bannerLayoutParams != null && bannerLoaded) {
                Log.i("ElbeBexMain", "showBanner: banner show");
                bannerShowing = true;
                activity.addContentView(bannerView, bannerLayoutParams);
            } else {
                Log.i("ElbeBexMain", "showBanner: reload");
                bannerShowing = false;
                loadBannerAd();
            }
        }
    }

    /**
     * Removes the view from its parent. When bannerShowing is true but the view is not VISIBLE,
     * nothing changes and bannerShowing stays true.
     */
    public void hideBanner() {
        Log.i("ElbeBexMain", "hideBanner: ");
        if (bannerShowing) {
            Log.i("ElbeBexMain", "hideBanner: banner is showing");
            if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
                Log.i("ElbeBexMain", "hideBanner: remove banner");
                bannerShowing = false;
                ((ViewGroup)bannerView.getParent()).removeView(bannerView);
            } else {
                Log.i("ElbeBexMain", "hideBanner: ");
            }
        } else {
            Log.i("ElbeBexMain", "hideBanner: banner is already hide");
        }
    }

    /**
     * Only reports the flag; it does not start a load.
     */
    public boolean isBannerLoaded() {
        Log.i("ElbeBexMain", "isHwBannerAdLoaded: " + bannerLoaded);
        return bannerLoaded;
    }

    /**
     * The first matching substring wins, and an unmatched name comes back unchanged. For example,
     * a class name containing "Pangle" becomes "CSJ". Mapped labels map to themselves ("UnityAds"
     * contains "Unity" and maps to "UnityAds"), so mapping twice is harmless. A null name throws.
     */
    public final String mapAdapterName(String networkName) {
        if (networkName.contains("Pangle")) {
            networkName = "CSJ";
        } else if (networkName.contains("AdMobAdapter")) {
            networkName = "Admob";
        } else if (networkName.contains("AdColony")) {
            networkName = "AdColony";
        } else if (networkName.contains("Facebook")) {
            networkName = "Facebook";
        } else if (networkName.contains("InMobi")) {
            networkName = "InMobi";
        } else if (networkName.contains("IronSource")) {
            networkName = "IronSource";
        } else if (networkName.contains("Vungle")) {
            networkName = "Vungle";
        } else if (networkName.contains("Fyber")) {
            networkName = "Fyber";
        } else if (networkName.contains("Tapjoy")) {
            networkName = "Tapjoy";
        } else if (networkName.contains("Mintegral")) {
            networkName = "Mintegral";
        } else if (networkName.contains("Unity")) {
            networkName = "UnityAds";
        }
        return networkName;
    }


    // 插页广告
    // -----------------------------------------------------------------------------------------------------
    public final void loadInterstitial() {
        // Empty or short ids return without scheduling a retry, so interstitial loading stops
        // until it is called again.
        if (TextUtils.isEmpty(admobInterId)) {
            return;
        }

        if (admobInterId != null) {
            if (admobInterId.length() < 5) {
                return;
            }
        }
        // Cleared before the request, so canShowInterstitial reports false for the whole load.
        interstitialAd = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        interLoadStartTime = System.currentTimeMillis();

        InterstitialAd.load(context, admobInterId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        Log.i("ElbeBexMain", "inter onAdLoaded: ");
                        // The full-screen callback is attached before any show, so dismissal and
                        // failure events reach InterstitialCallback.
                        interstitialAd = ad;
                        setInterFullScreenCallback();
                        // A success resets the backoff, so the next failure waits 2 s again.
                        interRetryCount = 0;

                        // Only sets analyticsEventKey.
                        buildEventKey("ElbeBex", "InterLoaded", "True");
                        // Integer division gives whole seconds; for example, 2900 ms records "2".
                        long duration = (System.currentTimeMillis() - interLoadStartTime) / 1000;
                        buildEventKey("ElbeBex", "InterLoadedSuccessTime", duration + "");

                        // Recomputes the reward label from the adapter class of the last shown
                        // rewarded ad.
                        rewardNetwork = mapAdapterName(rewardAdapterClass);
                        interNetwork = mapAdapterName(interstitialAd.getResponseInfo().getMediationAdapterClassName());
                        // Mapped labels are checked, so any adapter whose class name contains
                        // "Facebook" sets the flag.
                        if (interNetwork.contains("Facebook")) {
                            facebookInterLoaded = true;
                        }

                        if (interstitialListener != null) {
                            interstitialListener.onInterstitialLoaded();
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Handle the error
                        interstitialAd = null;
                        interNetwork = "";
                        Log.i("ElbeBexMain", "inter onAdFailedToLoad: " + loadAdError.getMessage());


                        long duration = (System.currentTimeMillis() - interLoadStartTime) / 1000;
                        buildEventKey("ElbeBex", "InterLoadedFailedTime", duration + "");


                        facebookInterLoaded = false;
                        // The count rises before the delay is computed: 1 gives 2 s, 3 gives 8 s,
                        // and 6 or more gives 64 s.
                        interRetryCount++;
                        if (interstitialListener != null) {
                            interstitialListener.onInterstitialFailed();
                        }

                        // Retry using exponent decay algorithm
                        long retryDelayInMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, interRetryCount)));

                        // The retry calls loadInterstitial, which clears interstitialAd again and
                        // restarts timing.
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadInterstitial();
                            }
                        }, retryDelayInMillis);
                    }
                });
    }

    /**
     * Needs a non-null interstitialAd; it is only called from onAdLoaded.
     */
    public final void setInterFullScreenCallback() {
        interstitialAd.setFullScreenContentCallback(new InterstitialCallback(this));

    }

    /**
     * Every call counts a played game, even when it returns false. Three conditions must all hold:
     * the install is older than noAdTime seconds, at least hwNoAdsInterval seconds have passed
     * since the last ad, and either interAdsInterval seconds have passed or playedGameCount has
     * reached interAdsCount. Non-numeric config throws NumberFormatException.
     */
    public boolean canShowInterstitial() {
        incrementPlayedGameCount();

        interLoaded = false;

        // With the defaults 120, 20, 35 and 3, on an install older than 120 s: 40 s after the last
        // ad passes, 25 s on the third game passes through the count, and 25 s on the second game
        // fails. A missing InstallTime defaults to now, giving age 0, so it fails.
        if (System.currentTimeMillis() - prefs.getLong("InstallTime", System.currentTimeMillis()) > (Long.parseLong(noAdTime) * 1000)                                                                                  // 安装时间小于无广告时间，不弹
                && System.currentTimeMillis() - lastShowAdTime >= Long.parseLong(hwNoAdsInterval) * 1000                                                                                       // 无广告时间 小于 无广告间隔 不弹
                && ((System.currentTimeMillis() - lastShowAdTime >= Long.parseLong(interAdsInterval) * 1000)                                                                            // 低于广告间隔
                || (Integer.parseInt(interAdsCount) > 0 && playedGameCount >= Integer.parseInt(interAdsCount)))) {                                                                         // 每次展示广告  游戏局次数需要满足 服务器配置

            // Only a loaded ad makes this true; the time and count rules alone do not.
            interLoaded = interstitialAd != null;
            Log.i("ElbeBexMain", "isHwInterAdLoaded: " + interLoaded);

            if (interLoaded) {
                buildEventKey("ElbeBex", "isInterLoaded", "True");
                return true;
            }
        }

        // Also reached when the rules pass but no ad is loaded.
        buildEventKey("ElbeBex", "isInterLoaded", "False");
        return interLoaded;
    }

    public boolean isFacebookInterLoaded() {
        Log.i("ElbeBexMain", "isFacebookInter: " + facebookInterLoaded);

        return facebookInterLoaded;
    }

    /**
     * Order of preference: a rewarded ad in place of the interstitial, then the interstitial,
     * otherwise a reload when no interstitial is loaded.
     */
    public void showInterstitial() {
        Log.i("ElbeBexMain", "showHwInterAd: ");

        // Checked first, so a loaded rewarded ad that meets its rules wins over a ready
        // interstitial.
        if (canShowRewardInstead()) {
            // Set before the show so the later close event goes to interstitialListener.
            interChangeToRewardPending = true;

            // Counted and persisted before the show, so a show that fails still uses up one of
            // today's replacements.
            ++todayWatchTimes;
            prefsEditor.putInt("todayWatchTimes", todayWatchTimes);
            prefsEditor.commit();

            // The scene is always "test" for a replacement show.
            showRewardWithScene("test");
        } else if (canShowInterstitial()) {
            if (interstitialAd != null) {
                // Shown through SpecialsBridge on the stored activity; the ad object is not
                // cleared here.
                SpecialsBridge.interstitialAdShow(interstitialAd, activity);
                // Resets the game count in memory only; the next incrementPlayedGameCount persists
                // 1.
                playedGameCount = 0;
            }
            // Restarts the hwNoAdsInterval and interAdsInterval windows right away, before the ad
            // reports it has shown.
            updateLastShowTime();
        } else if (interstitialAd == null) {
            // A loaded ad that the time or game-count rules refuse is kept for a later call.
            loadInterstitial();
        }
    }

    //
    // -----------------------------------------------------------------------------------------------------
    // 激励视频
    public final void requestRewardedLoad() {
        // Cleared first so showRewardedAd finds no ad during a reload. There is no id check, so an
        // empty id keeps failing and retrying.
        rewardedAd = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardLoadStartTime = System.currentTimeMillis();

        RewardedAd.load(context, admobRewardId, adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        super.onAdLoaded(ad);
                        // A success resets the backoff.
                        rewardRetryCount = 0;
                        Log.i("ElbeBexMain", "onAdLoaded: ");

                        rewardedAd = ad;
                        setRewardFullScreenCallback();

                        buildEventKey("ElbeBex", "RewardLoaded", "True");
                        long duration = (System.currentTimeMillis() - rewardLoadStartTime) / 1000;
                        buildEventKey("ElbeBex", "RewardLoadedSuccessTime", duration + "");
                        Log.i("ElbeBexMain", "onRewardedVideoLoadSuccess: " + duration);
                        // Set before the listener is told, so isRewardLoaded is already true
                        // inside onRewardedVideoLoadSuccess.
                        rewardLoaded = true;

                        Log.i("ElbeBexMain", "Time5 rewardLoadedSuccess");
                        if (rewardListener != null) {
                            rewardListener.onRewardedVideoLoadSuccess();// 激励视频加载成功
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.i("ElbeBexMain", "onAdFailedToLoad: " + loadAdError.getCode() + " msg:" + loadAdError.getMessage() + " rewardRetryAttempt:" + rewardRetryCount);
                        // Cleared so showRewardedAd logs instead of showing a stale ad.
                        rewardedAd = null;

                        // Incremented before the delay is computed, so the first failure waits 2
                        // s.
                        ++rewardRetryCount;
                        buildEventKey("ElbeBex", "RewardLoaded", "Failed");
                        long duration = (System.currentTimeMillis() - rewardLoadStartTime) / 1000;
                        buildEventKey("ElbeBex", "RewardLoadedFailedTime", duration + "");

                        // Cleared before the listener runs, matching the failure report.
                        rewardLoaded = false;
                        if (rewardListener != null) {
                            rewardListener.onRewardedVideoLoadFailure(); // 激励视频加载失败
                        }

                        // Retry using exponent decay algorithm
                        long retryDelayInMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, rewardRetryCount)));

                        // Retries on the thread that ran the callback, after up to 64 s.
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestRewardedLoad();
                            }
                        }, retryDelayInMillis);

                    }
                });
    }

    /**
     * Needs a non-null rewardedAd; it is only called from onAdLoaded.
     */
    public final void setRewardFullScreenCallback() {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // This path calls onRewardedVideoClosed directly instead of going through
                // postRewardCloseCallBack. The 3 s window is left as it is, and
                // interChangeToRewardPending is cleared so the next close goes to the reward
                // listener.
                Log.i("ElbeBexMain", "onAdFailedToShowFullScreenContent: ");
                // Records the failure with the current scene.
                buildEventKey("ElbeBex", "RewardFailed", rewardScene);
                rewardLoaded = false;
                rewardWatched = false;
                interChangeToRewardPending = false;

                if (rewardListener != null) {
                    Log.i("ElbeBexMain", "onAdDisplayFailed: onRewardedVideoPlaybackError");
                    rewardListener.onRewardedVideoClosed();
                }

                // Starts a fresh load so a later show has an ad.
                requestRewardedLoad();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                Log.i("ElbeBexMain", "onAdShowedFullScreenContent: ");
                //显示成功记录一次事件
                buildEventKey("ElbeBex", "RewardShow", rewardScene);

                //激励视频show
                rewardEnabled = true;
                // The listener hears about the start before revenue tracking is wired.
                if (rewardListener != null) {
                    rewardListener.onRewardedVideoStarted(); // 激励视频开始播放
                }

                // Read at show time so the revenue labels name the network that served this ad.
                rewardAdapterClass = rewardedAd.getResponseInfo().getMediationAdapterClassName();
                rewardNetwork = mapAdapterName(rewardAdapterClass);

                Log.i("ElbeBexMain", "onAdShowedFullScreenContent: 11111111111111111111111111111111");
                Log.i("ElbeBexMain", "run: 222222222222222222222222222222222222222222222");
                // Sends the show event to Adjust under importantToken, for example
                // "Admob_Reward_Android".
                trackAdEvent(rewardNetwork + "_Reward_Android");
                // Attached at show time; the value is micros divided by 1000000, so 25000 gives
                // "_0.025".
                rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        Log.i("ElbeBexMain", "onPaidEvent: micros:" + adValue.getValueMicros() + " cuurencyCode:" + adValue.getCurrencyCode() + " precisionType:" + adValue.getPrecisionType() + " classname：" + rewardedAd.getResponseInfo().getMediationAdapterClassName() + " name:" + rewardNetwork);
                        trackAdmobLtv(rewardNetwork + "_Reward_Android_" + adValue.getValueMicros() * 1.0f / 1000000);
                        logAdImpressionRevenue(adValue, rewardNetwork);
                    }
                });

                Log.i("ElbeBexMain", "onAdShowedFullScreenContent: 3333333333333333333333333333333333333");

                // Restarts the interstitial windows from the moment the rewarded ad appears.
                updateLastShowTime();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                Log.i("ElbeBexMain", "onAdDismissedFullScreenContent: ");
                // When the reward was already earned, onUserEarnedReward has called
                // postRewardCloseCallBack and cleared this flag. So this path reports a close
                // without a reward, unless the 3 s window refuses it.
                if (rewardEnabled) {
                    Log.i("ElbeBexMain", "onAdHidden: postRewardCloseCallBack");
                    postRewardCloseCallBack(rewardNetwork);
                    rewardEnabled = false;
                }

                // Runs whether or not a close callback was sent.
                updateLastShowTime();

                // postRewardCloseCallBack may already have started a load; this starts another,
                // and whichever completes last sets rewardedAd.
                requestRewardedLoad();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.i("ElbeBexMain", "onAdImpression: ");
            }
        });
    }

    /**
     * When no ad is loaded it only logs, and no listener is told.
     */
    public final void showRewardedAd() {
        if (rewardedAd != null) {
            // The earned-reward listener is given with the show call; full-screen events go to the
            // callback set in setRewardFullScreenCallback.
            SpecialsBridge.rewardedAdShow(rewardedAd, activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Reward the user.
                    Log.i("ElbeBexMain", "onUserEarnedReward:");

                    // Records success under the current scene.
                    buildEventKey("ElbeBex", "RewardSuccess", rewardScene);
                    rewardAdapterClass = rewardedAd.getResponseInfo().getMediationAdapterClassName();
                    mapAdapterName(rewardAdapterClass);
                    // Set before postRewardCloseCallBack so it reports completion rather than only
                    // a close.
                    rewardWatched = true;
                    // Reports at reward time, before the ad is dismissed, and clears rewardEnabled
                    // so the dismissal does not report again.
                    if (rewardEnabled) {
                        Log.i("ElbeBexMain", "onUserRewarded: postRewardCloseCallBack");
                        postRewardCloseCallBack(rewardNetwork);
                        rewardEnabled = false;
                    }
                }
            });
        } else {
            Log.i("ElbeBexMain", "showReward: reward not loaded");
        }
    }

    /**
     * Skipped entirely when it is called within 3 s of the previous call. Otherwise it reports
     * either to the interstitial listener (when interChangeToRewardPending) or to the reward
     * listener, then resets the flags and reloads. networkName is a mapped label such as "Admob".
     */
    public final void postRewardCloseCallBack(String networkName) {
        Log.i("ElbeBexMain", "postRewardCloseCallBack: ");
        // Also records this call's time, so even refused calls push the window forward.
        if (isCallbackAllowed()) {
            Log.i("ElbeBexMain", "postRewardCloseCallBack:  reward close send callback");
            // Cleared before reporting so isRewardLoaded is false inside the listeners.
            rewardLoaded = false;
            if (interChangeToRewardPending) {
                if (interstitialListener != null) {
                    boolean isFborAdmob = false;
                    // isFborAdmob is true when the mapped label is "Admob" or "Facebook".
                    if (networkName.contains("Admob") || networkName.contains("Facebook")) {
                        Log.i("ElbeBexMain", "onAdHidden: isFborAdmob is true");

                        isFborAdmob = true;
                    }
                    // A replacement show reports only a dismissal, never a reward completion.
                    interstitialListener.onInterstitialDismissed(isFborAdmob);
                }
            } else {
                if (rewardWatched) {
                    Log.i("ElbeBexMain", "postRewardCloseCallBack: reward watch success");
                    buildEventKey("ElbeBex", "RewardShowSuccess", rewardScene);
                    if (rewardListener != null) {
                        // Completed always comes before closed for a watched reward.
                        rewardListener.onRewardedVideoCompleted();
                        rewardListener.onRewardedVideoClosed();
                    }
                } else {
                    Log.i("ElbeBexMain", "postRewardCloseCallBack: reward watch failed");
                    if (rewardListener != null) {
                        Log.i("ElbeBexMain", "onAdHidden: onRewardedVideoPlaybackError");
                        rewardListener.onRewardedVideoClosed();
                    }
                }
            }

            // Reset only when the callback was allowed; a refused call leaves both flags as they
            // were.
            rewardWatched = false;
            interChangeToRewardPending = false;

            Log.i("ElbeBexMain", "Time6 reloadReward");
            // Starts a new load even though the dismissal handler also reloads.
            requestRewardedLoad();
        } else {
            Log.i("ElbeBexMain", "postRewardCloseCallBack: send callback too fast");
        }

        // Runs whether or not the callback was allowed.
        updateLastShowTime();
    }

    /**
     * Besides returning the flag, it overwrites analyticsEventKey.
     */
    public boolean isRewardLoaded() {
        Log.i("ElbeBexMain", "isHwRewardAdLoaded: " + rewardLoaded);
        if (rewardLoaded) {
            buildEventKey("ElbeBex", "isRewardLoaded", "True");
        } else {
            buildEventKey("ElbeBex", "isRewardLoaded", "False");
        }

        return rewardLoaded;
    }

    /**
     * Stores the scene, then shows on the UI thread. A thread id of 1 is treated as the UI thread;
     * any other thread posts through runOnUiThread, so the show may happen after this method
     * returns.
     */
    public void showRewardWithScene(String toScene) {
        rewardScene = toScene;
        prefsEditor.putString("RewardScene", toScene);
        prefsEditor.commit();

        // 主线程直接展示，否则切到UI线程
        if (Thread.currentThread().getId() == 1) {
            // Called directly because the caller is already on the UI thread.
            showRewardedAd();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRewardedAd();
                }
            });
        }

        // Runs when the show is requested, even if no ad was loaded.
        updateLastShowTime();
    }

    /**
     * Allowed when at least 3000 ms have passed since the previous call, allowed or not. For
     * example, calls at 0, 2000, 4500 and 5500 ms give allowed, refused, refused (2500 ms after
     * 2000) and allowed.
     */
    public final boolean isCallbackAllowed() {
        closeCallbackTime = System.currentTimeMillis();

        boolean isAllowed = closeCallbackTime - lastCloseCallbackTime >= 3000;
        lastCloseCallbackTime = closeCallbackTime;

        return isAllowed;
    }

    //服务端配置
    public String interChangeToVideoCount = "0";
    /**
     * Read in canShowRewardInstead and multiplied by 60000 to get milliseconds.
     */
    public String interChangeToVideoIntervalTime = "3"; // 单位：分钟
    /**
     * Seconds since the last ad after which canShowInterstitial no longer needs the game count;
     * "35" means 35000 ms.
     */
    public String interAdsInterval = "35";

    /**
     * Adjust event token used by trackPurchaseRevenue.
     */
    public String purchaseToken = "";//内购完成，
    public String guideFinishToken = ""; //新手引导
    public String levelToken = "";//关卡通过
    public String videoLowToken = "";


    /**
     * Asynchronous and returns immediately. A new OkHttpClient is created per request. A failed
     * request is logged and retried through initSdk after 10 s; a non-2xx reply is not retried.
     */
    public final void fetchServerConfig(String strUrl) throws Exception {
        Log.i("ElbeBexMain", "parseServerParams: " + strUrl);
        // Request.Builder.url throws IllegalArgumentException for a URL that is not http or https;
        // fetchServerParams catches it.
        Request request = new Request.Builder().url(strUrl).build();
        httpClient = new OkHttpClient();
        Call call = httpClient.newCall(request);
        // Both callbacks run on an OkHttp worker thread, not the UI thread.
        call.enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("ElbeBexMain", "onFailure: " + e.toString());
                        // Retried after 10 s on the main looper, as initSdk polls for a network.
                        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initSdk(strUrl);
                            }
                        }, 10000);
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // Only a 2xx status goes on to parsing.
                        if (!response.isSuccessful()) {
                            // Thrown inside the callback on OkHttp's thread, so a non-2xx response
                            // stores nothing and is not reported to initSdk. Its body is closed
                            // first.
                            response.close();
                            throw new IOException("Unexpected code " + response);
                        }


                        // Headers are printed to stdout and logged, for diagnosis only.
                        Headers responseHeaders = response.headers();
                        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                            System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                            Log.i("ElbeBexMain", "onResponse: header " + responseHeaders.value(i));
                        }
                        Log.i("ElbeBexMain", "run: threadid:" + Thread.currentThread().getId());
                        // string() reads the whole body into memory and closes it.
                        String responseStr = response.body().string();
                        // Parsing runs on the OkHttp thread; only initMobileAds is moved to the UI
                        // thread.
                        parseServerConfig(responseStr);
                    }
                });

    }

    /**
     * Needs the "conf" object with keys ae, af, ab, aa, ad, ac and ce, plus the top-level token
     * keys; a missing one throws JSONException, which is caught and logged. Fields set before the
     * throw stay changed in memory, but nothing is committed and hasAdmobServerParams is not
     * written. The four ad ids are optional and keep their earlier values when absent.
     */
    public void parseServerConfig(String response) {
        try {
            JSONObject result = new JSONObject(response);
            // getJSONObject throws when "conf" is missing or not an object.
            JSONObject confJSON = result.getJSONObject("conf");

            interChangeToVideoCount = confJSON.getString("ae");
            interChangeToVideoIntervalTime = confJSON.getString("af");
            interAdsInterval = confJSON.getString("ab");

            noAdTime = confJSON.getString("aa");
            hwNoAdsInterval = confJSON.getString("ad");
            interAdsCount = confJSON.getString("ac");


            splashAdSwitch = confJSON.getString("ce");

            Log.i("ElbeBexMain", "parseJSONWithJSONObject: " + result.toString());

            //--------- admob 适配
            if (confJSON.has("cg")) {
                // Optional: when absent, the previous id stays and is stored again below.
                admobRewardId = confJSON.getString("cg");
            } else {
                Log.e("ElbeBexMain", "告知对接人员，没有激励id");
            }

            if (confJSON.has("ch")) {
                admobInterId = confJSON.getString("ch");
            } else {
                Log.e("ElbeBexMain", "告知对接人员，没有插屏id");
            }

            if (confJSON.has("ci")) {
                admobBannerId = confJSON.getString("ci");
                Log.i("ElbeBexMain", "dev parseJSONWithJSONObject: createBannerAd:" + admobBannerId);
            } else {
                Log.e("ElbeBexMain", "告知对接人员，没有banner id");
            }

            if (confJSON.has("ca")) {
                pangleAppId = confJSON.getString("ca");
            } else {
                Log.e("ElbeBexMain", "告知对接人员，没有pangle app id");
            }

            // Required: a missing adjust_token aborts the parse before anything is stored.
            adjustToken = result.getString("adjust_token");

            importantToken = result.getString("hwImportantToken");
            guideFinishToken = result.getString("hwGuideFinishToken");
            levelToken = result.getString("hwLevelToken");
            monetizationToken = result.getString("hwMonetizationToken");
            purchaseToken = result.getString("hwPurchaseToken");
            videoHighToken = result.getString("hwVideohighToken");
            videoLowToken = result.getString("hwVideolowToken");

            Log.e("ElbeBexMain", "parseJSONWithJSONObject: adjust_token:" + adjustToken);

            // All values are staged, then written together by the single commit below.
            prefsEditor.putString("interChangeToVideoCount", interChangeToVideoCount);
            prefsEditor.putString("interChangeToVideoIntervalTime", interChangeToVideoIntervalTime);
            prefsEditor.putString("interadsinteral", interAdsInterval);

            prefsEditor.putString("noadtime", noAdTime);
            prefsEditor.putString("hwnoadsinterval", hwNoAdsInterval);
            prefsEditor.putString("interadscount", interAdsCount);

            prefsEditor.putString("admobInterID", admobInterId);
            prefsEditor.putString("admobRewardID", admobRewardId);
            prefsEditor.putString("admobBannerID", admobBannerId);

            // Marks the cache valid, so the next start reads prefs and starts the SDKs without
            // waiting for the network.
            prefsEditor.putBoolean("hasAdmobServerParams", true);
            //开屏适配
            prefsEditor.putString("splashAdSwitch", splashAdSwitch);
            prefsEditor.putString("pangleAppID", pangleAppId);

            prefsEditor.putString("adjust_token", adjustToken);


            prefsEditor.putString("hwImportantToken", importantToken);
            prefsEditor.putString("hwGuideFinishToken", guideFinishToken);
            prefsEditor.putString("hwLevelToken", levelToken);
            prefsEditor.putString("hwMonetizationToken", monetizationToken);
            prefsEditor.putString("hwPurchaseToken", purchaseToken);
            prefsEditor.putString("hwVideohighToken", videoHighToken);
            prefsEditor.putString("hwVideolowToken", videoLowToken);


            //-------- end admob 适配
            prefsEditor.commit();

            // Sends the open event after each successful parse: on a first install and on each
            // daily refresh.
            trackInitAppDayTimes();

            // Starts the SDKs only when init found no cache; on a refresh they are already
            // running.
            if (!serverParamsLoaded) {
                Log.i("ElbeBexMain", "before init sdk");
                // Posted to the UI thread because this method runs on an OkHttp thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initMobileAds();
                    }
                });

            }
        } catch (Exception e) {
            // JSON errors and bad values end here with only a log and no retry.
            Log.i("ElbeBexMain", "parseJSONWithJSONObject: error " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Only the in-memory field changes; nothing is written to prefs.
     */
    public void updateLastShowTime() {
        lastShowAdTime = System.currentTimeMillis();
    }

    /**
     * Commits on every call, so the count survives a restart on the same day.
     */
    public final void incrementPlayedGameCount() {
        playedGameCount++;
        prefsEditor.putInt("playedGameCount", playedGameCount);
        prefsEditor.commit();
    }

    /**
     * Loaded from the cache or server key "ce" and stored again under "splashAdSwitch".
     */
    public String splashAdSwitch = "0";

    /**
     * Replaces an interstitial with a rewarded ad when one is loaded, fewer than
     * interChangeToVideoCount replacements happened today, and more than
     * interChangeToVideoIntervalTime minutes have passed since the last ad. For example, a count of
     * "0" disables replacement, and "3" minutes is 180000 ms. The log line already parses both
     * values, so a non-numeric value throws before the check.
     */
    public final boolean canShowRewardInstead() {
        // The log line parses both values, so bad config throws before any check.
        Log.i("ElbeBexMain", "isInterChangeToReward: isHwRewardAdLoaded "
                + " todayWatchTimes:" + todayWatchTimes + " Integer.parseInt(interChangeToVideoCount):"
                + Integer.parseInt(interChangeToVideoCount) + " System.currentTimeMillis() - lastShowAdTime:" + (System.currentTimeMillis() - lastShowAdTime)
                + " Integer.parseInt(interChangeToVideoIntervalTime):" + Integer.parseInt(interChangeToVideoIntervalTime));
        // isRewardLoaded runs first and overwrites analyticsEventKey even when the other
        // conditions fail.
        return isRewardLoaded()
                && todayWatchTimes < Integer.parseInt(interChangeToVideoCount)
                && System.currentTimeMillis() - lastShowAdTime > Integer.parseInt(interChangeToVideoIntervalTime) * 60 * 1000;
    }

    // -------------------------------------------------------------------------------------------------------------
    // 埋点
    public void buildEventKey(String id, String actionName, String noticeName) {
        // Builds "id:action:notice" into analyticsEventKey, overwriting the previous key. notice
        // is added only when action was added. For example, ("ElbeBex", "InterLoaded", "True") gives
        // "ElbeBex:InterLoaded:True".
        analyticsEventKey = id;
        if (actionName != null && "" != actionName && " " != actionName) {
            analyticsEventKey = analyticsEventKey + ":" + actionName;
            if (noticeName != null && "" != noticeName && " " != noticeName) {
                analyticsEventKey = analyticsEventKey + ":" + noticeName;
            }
        }
    }

    /**
     * Where secondVerifyPurchase posts a purchase for verification.
     */
    public String verifyPurchaseUrl = "https://pv.configserver.example/verify";

    /**
     * Only product ids containing "HwPurchase" are sent for verification; the rest are ignored.
     */
    public void verifyPurchase(String productId, String purchaseValue, String purchaseToken, String orderId, int isSubscription) {
        if (productId.contains("HwPurchase")) {
            secondVerifyPurchase(purchaseToken, orderId, isSubscription, purchaseValue);
        }
    }

    /**
     * Runs the POST on a new thread with 5 s connect and read timeouts. A reply code of "200"
     * tracks the purchase twice (event and revenue), and "201" tracks nothing. Other codes, a
     * non-200 HTTP status or any exception only log, with no retry.
     */
    public final void secondVerifyPurchase(final String purchaseToken, final String orderId, final int isSubscription, final String purchaseValue) {
        Log.i("ElbeBexMain", "queryPurchases  secondVerify: purchaseToken:" + purchaseToken + "    orderId:" + orderId);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("ElbeBexMain", "secondVerify: 00000000000000 ");

                    URL url = new URL(verifyPurchaseUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setReadTimeout(5000);
                    conn.setConnectTimeout(5000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);

                    // Form body, for example
                    // gb_id=123&purchaseToken=...&productId=...&packageName=...&isSubscription=1.
                    // The orderId argument is sent in the productId field.
                    String data = "gb_id=" + URLEncoder.encode(gameId, "UTF-8");
                    data += "&purchaseToken=" + URLEncoder.encode(purchaseToken, "UTF-8");
                    data += "&productId=" + URLEncoder.encode(orderId, "UTF-8");
                    data += "&packageName=" + URLEncoder.encode(packageName, "UTF-8");
                    data += "&isSubscription=" + URLEncoder.encode(isSubscription + "", "UTF-8");
                    OutputStream os = conn.getOutputStream();
                    // Every value is URL-encoded, so the body is ASCII in any default charset.
                    os.write(data.getBytes());
                    os.flush();

                    // The body is read only on HTTP 200; any other status ends the thread
                    // silently.
                    if (conn.getResponseCode() == 200) {
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        is.close();
                        baos.close();
                        // Decoded with the platform default charset before JSON parsing.
                        String result = new String(baos.toByteArray());
                        Log.i("ElbeBexMain", "secondVerify: " + result);
                        JSONObject resultJson = new JSONObject(result);
                        String code = resultJson.getString("code");
                        if ("200".equals(code)) {
                            Log.i("ElbeBexMain", "run: 目前是真实购买，内购事件打点");
                            // Both track calls run on this worker thread; a non-numeric
                            // purchaseValue throws in trackPurchaseRevenue and is caught below.
                            trackPurchase(purchaseValue);
                            trackPurchaseRevenue(purchaseValue);
                        } else if ("201".equals(code)) {
                            Log.i("ElbeBexMain", "run: 目前是沙盒测试，内购事件被过滤，不打点");
                        }
                    }
                } catch (Exception e) {
                    Log.i("ElbeBexMain", "secondVerify: " + e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Delegates to trackMonetization2Event with the same value.
     */
    public void trackMonetizationEvent(String eventValue) {
        trackMonetization2Event(eventValue);
    }

    //AEO事件打点
    public void trackAeoEvent(String trackerToken, String eventPriceType, String eventFunType, String eventFunIndex) {
        // Joined with underscores; for example "high", "level" and "3" give "high_level_3".
        String eventFunction = eventPriceType + "_" + eventFunType + "_" + eventFunIndex;
        // An empty tracker token sends nothing and only logs an error; a null token throws.
        if (!trackerToken.isEmpty()) {
            AdjustEvent event = new AdjustEvent(trackerToken);
            event.addCallbackParameter("HWAEO", eventFunction);
            Adjust.trackEvent(event);
        } else {
            Log.e("ElbeBexMain", "\u8bf7\u68c0\u67e5\u63a8\u5e7fAEO\u4e8b\u4ef6\u7684Token\uff0c\u662f\u5426\u4e3a\u7a7a");
        }
    }

    /**
     * 开屏
     */
    public void trackSplashAnalytic() {
        Log.i("ElbeBexMain", "HwSplashSceenAdAnalytic: ");
        // Sent under importantToken with the fixed label "Admob_SP_Android".
        trackAdEvent("Admob_SP_Android");
    }

    /**
     * 初始化打点事件
     */
    public void trackInitAppDayTimes() {
        Log.i("ElbeBexMain", "HwInitAppDayTimes: ");
        // Sent under importantToken with the hw_open parameter set to "0".
        AdjustEvent event = new AdjustEvent(importantToken);
        event.addCallbackParameter("hw_open", "0");
        Adjust.trackEvent(event);
    }

    /***
     * 内购value事件
     *
     */
    public void trackPurchaseRevenue(String revenue) {
        AdjustEvent event = new AdjustEvent(purchaseToken);
        event.addCallbackParameter("HWPurchase", revenue);
        // Double.valueOf throws NumberFormatException on a non-numeric value; the revenue is
        // always recorded as USD.
        event.setRevenue(Double.valueOf(revenue), "USD");
        Adjust.trackEvent(event);
    }

    /**
     * 推广广告
     *
     * @param eventValue
     */
    public void trackAdEvent(String eventValue) {
        // Every ad show event shares importantToken and differs only in the ElbeBex parameter
        // value.
        AdjustEvent event = new AdjustEvent(importantToken);
        event.addCallbackParameter("ElbeBex", eventValue);
        Adjust.trackEvent(event);
    }

    /***
     * 推广广告 admob LTV广告
     *
     */
    public void trackAdmobLtv(String ltvEventValue) {
        // The value string carries the network, format and amount, for example
        // "Admob_Inter_Android_0.025".
        AdjustEvent event = new AdjustEvent(importantToken);
        event.addCallbackParameter("HwAdmobLTVRevenue", ltvEventValue);
        Adjust.trackEvent(event);
    }

    /**
     * Converts micros to units, so 25000 becomes 0.025. The currency is always sent as "USD",
     * whatever adValue reports, and the precision type is sent as its number in string form.
     */
    public final void logAdImpressionRevenue(AdValue adValue, String adNetwork) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putDouble("value", adValue.getValueMicros() / 1000000.0);
        bundle.putString("currency", "USD");
        bundle.putString("precisionType", adValue.getPrecisionType() + "");
        bundle.putString("adNetwork", adNetwork);

        firebaseAnalytics.logEvent("Ad_Impression_Revenue", bundle);
    }

    /**
     * 内购打点
     *
     * @param revenue
     */
    public void trackPurchase(String revenue) {
        Log.i("ElbeBexMain", "purchase event: " + revenue);
        // Sent under importantToken; the revenue amount goes only in a callback parameter.
        AdjustEvent event = new AdjustEvent(importantToken);
        event.addCallbackParameter("HwPurchase", revenue);
        Adjust.trackEvent(event);
    }

    /**
     * Monetization事件打点
     *
     * @param value
     */
    public void trackMonetization2Event(String value) {
        // Sent under monetizationToken with the raw value.
        AdjustEvent event = new AdjustEvent(monetizationToken);
        event.addCallbackParameter("HwMonetization2", value);
        Adjust.trackEvent(event);
    }


    /**
     * Holds one listener and replaces any earlier one; null is allowed because every use checks
     * it.
     */
    public void setBannerListener(ElbeBexBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void setInterstitialListener(ElbeBexInterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    public void setRewardListener(ElbeBexRewardVideoListener rewardListener) {
        this.rewardListener = rewardListener;
    }
}
