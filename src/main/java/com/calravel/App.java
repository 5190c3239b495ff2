/*
 * Sets up process-wide state for the app: a static block configures the vector-drawable flag, the
 * RbmApi client and a global RxJava error handler before any instance exists. onCreate then wires
 * HTTP, image loading, alarms, player, media session and cloud messaging in an order where later
 * services take earlier ones as arguments. The instance keeps those services in fields and hands
 * them out through getters and the static ctx(), which casts the BaseApp singleton. A process
 * lifecycle observer keeps the visible flag in step with whether any activity is started. Static
 * helpers cover user-agent building, toasts, restart and close, and connectivity and accessibility
 * checks.
 */
package com.calravel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.calravel.activity.InitialActivity;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.lang.Arrays;
import com.calravel.commons.lang.LangUtils;
import com.calravel.component.UnderwritingManager;
import com.calravel.configuration.SettingsProvider;
import com.calravel.messaging.CloudMessaging;
import com.calravel.messaging.GoogleServices;
import com.calravel.model.AppComponents;
import com.calravel.model.MetricsModel;
import com.calravel.model.Model;
import com.calravel.player.SbtPlayer;
import com.calravel.pma.ForegroundService;
import com.calravel.pma.Pma;
import com.calravel.pma.StationService;
import com.calravel.pma.alarm.Alarm;
import com.calravel.pma.alarm.TimeService;
import com.calravel.pma.alarm.app.AlarmManager;
import com.calravel.pma.alarm.app.AlarmManagerContext;
import com.calravel.pma.app.navigation.AppNavigation;
import com.calravel.pma.common.imageloader.Resizer;
import com.calravel.pma.common.uid.AppUidProvider;
import com.calravel.pma.feature.nowplaying.model.NowPlayingService;
import com.calravel.pma.feature.nowplaying.service.NpService;
import com.calravel.pma.feature.pbs.tvss.ui.alarm.ProgramAlarmManager;
import com.calravel.pra.app.cache.CacheDatabase;
import com.calravel.pra.initialization.Initialization;
import com.calravel.pra.metrics.Metrics;
import com.calravel.pra.player.NotificationHelper;
import com.calravel.pra.player.Player;
import com.calravel.pra.player.cast.CastHelper;
import com.calravel.pra.player.service.MediaSessionHelper;
import com.calravel.rbm.RbmApi;
import com.calravel.service.StationsCacheService;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import dagger.hilt.android.HiltAndroidApp;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.InterruptedIOException;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@HiltAndroidApp(BaseApp.class)
public class App extends Hilt_App implements AppComponents {
	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		// Runs at class load, so the RbmApi base URL, station supplier and crash reporter are in
		// place before onCreate or any request; the supplier throws if StationService has no
		// station group id at call time.
		RbmApi.config.baseUrl = RbmApi.Config.host("https://www.audio-marks.example");
		RbmApi.config.brandStationIdSupplier = () -> StationService.getStationGroupId().orElseThrow();
		RbmApi.config.crashReporter = GoogleServices::reportCrash;

		// Errors RxJava cannot deliver to a subscriber land here; the wrapper is unwrapped first
		// so the instanceof checks below see the real cause.
		RxJavaPlugins.setErrorHandler(e -> {
			if (e instanceof UndeliverableException)
				e = e.getCause();

			Log.w(App.TAG, "Undeliverable exception received", e);

			// Interrupts from disposed streams are logged but not sent to crash reporting.
			if (e instanceof InterruptedException)
				return;
			if (e instanceof InterruptedIOException)
				return;

			GoogleServices.reportCrash(e);
		});
	}

	/**
	 * Sent as a local broadcast by close(), so listeners can finish before the optional process
	 * exit.
	 */
	public static final String CLOSE_APPLICATION_EVENT = "close-application-event";
	private static final String TAG = "Public Radio App";

	private final NpService npService = new NpService();
	private final AppNavigation navigation = new AppNavigation();
	private Pma pma;
	private UnderwritingManager underwritingManager;

	@Deprecated
	private StationsCacheService stationCacheService;

	/**
	 * Set only by the ProcessLifecycleOwner observer in onCreate: true between process onStart and
	 * onStop.
	 */
	private boolean visible;

	private MetricsModel mMetric;

	@Inject
	Model mModel;

	private NowPlayingService mNowPlaying;

	private Player player;

	private NotificationHelper mPlayerNotification;

	private ProgramAlarmManager mProgramAlarmManager;

	@Inject
	CacheDatabase mCacheDb;

	private Disposable autoRefreshService;

	private TimeService timeService;

	@Inject
	StationService stationService;

	@Inject
	SettingsProvider settingsProvider;

	private Alarm alarm;

	@Inject
	AppUidProvider appUidProvider;

	@Inject
	CloudMessaging cloudMessaging;

	private MediaSessionHelper mediaSessionHelper;

	public AppNavigation getNavigation() {
		return navigation;
	}

	public static App ctx() {
		return (App)BaseApp.getInstance();
	}

	@Override
	public void onCreate() {
		// Must stay first, because getSettings() below reads the injected settingsProvider through
		// ctx().
		super.onCreate();
		// The global HTTP config is set before any service below can issue a request; the read
		// timeout is in milliseconds.
		Httpx.Config.GLOBAL.userAgent = getUserAgent();
		Httpx.Config.GLOBAL.readTimeout = 30000L; // 30 seconds

		// Done before the network-using services so their connections use the updated security
		// provider.
		installProviders();

		final var settings = getSettings();

		stationCacheService = new StationsCacheService(settings.getCredentialsProvider());

		SbtPlayer.GLOBAL_CONFIG.setYoutubeDevKey(Res.str(R.string.youtubeDeveloperKey));
		SbtPlayer.GLOBAL_CONFIG.setUserAgent(getUserAgent());

		if (CastHelper.isEnabled())
			SbtPlayer.GLOBAL_CONFIG.useCastRemoteFlag = true;

		mMetric = new Metrics(this);

		initImageLoader();


		{
			final AlarmManager m = AlarmManagerContext
				.getSharedInstance(this).createManager("ProgramManager");
			mProgramAlarmManager = new ProgramAlarmManager(this, m);
		}

		// pma must exist before registerActivityOnCreateListener and MediaSessionHelper, which
		// both read from it.
		pma = new Pma(stationService);
		timeService = new TimeService(this);
		mPlayerNotification = new NotificationHelper();
		mNowPlaying = new NowPlayingService(this);
		underwritingManager = new UnderwritingManager();

		// The alarm registers with this context and then takes its locks right away.
		alarm = new Alarm();
		alarm.register(this);
		alarm.acquireLocks();

		final var config = new TwitterConfig.Builder(this)
		  .logger(new DefaultLogger(Log.DEBUG))
		  .twitterAuthConfig(new TwitterAuthConfig(
			getString(R.string.twitterConsumerKey),
			getString(R.string.twitterConsumerSecret)
		  ))
		  .debug(true)
		  .build()
		;
		Twitter.initialize(config);

		// Created before MediaSessionHelper, which is given this player.
		this.player = Player.create(App.ctx());

		pma.getInitialization().registerActivityOnCreateListener(this);

		startForegroundService();

		mediaSessionHelper = new MediaSessionHelper(this, player, pma.getStationService());

		ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
			@Override
			public void onStart(@NonNull LifecycleOwner owner) {
				setVisible(true);
			}

			@Override
			public void onStop(@NonNull LifecycleOwner owner) {
				setVisible(false);
			}
		});

		// Last step, so messaging starts after the player, station service and lifecycle observer
		// are ready.
		cloudMessaging.init();
	}


	/**
	 * The logging interceptor at BASIC level records request lines and response codes once per
	 * call; Stetho is added as a network interceptor so it sees each request as sent over the
	 * wire, redirects included.
	 */
	private static void addOkHttpInterceptors(OkHttpClient.Builder builder) {
		final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
		builder.addInterceptor(logging);

		builder.addNetworkInterceptor(new StethoInterceptor());
	}

	@Override
	public void onTerminate() {
		// Each service is checked for null since either may not have been created.
		if (autoRefreshService != null)
			autoRefreshService.dispose();
		if (mNowPlaying != null)
			mNowPlaying.release();

		super.onTerminate();
	}

	public CacheDatabase cacheDb() {
		return mCacheDb;
	}

	public NotificationHelper notification() {
		return mPlayerNotification;
	}

	public TimeService getTimeService() {
		return ctx().timeService;
	}

	public Alarm getAlarm() {
		return alarm;
	}

	public boolean isForeground() {
		// getMyMemoryState fills the info with this process's state; FOREGROUND or VISIBLE
		// importance counts as foreground, anything lower as background.
		final ActivityManager.RunningAppProcessInfo ai = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(ai);
		return ai.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
			ai.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
	}

	public boolean isBackground() {
		return !isForeground();
	}

	/**
	 * Install an up-to-date security provider.
	 */
	private void installProviders() {
		// Failures only log, so startup goes on with the existing provider.
		try {
			ProviderInstaller.installIfNeeded(this);
		} catch (GooglePlayServicesRepairableException e) {
			Log.e(TAG, "Can't repair Google Play Service", e);
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.e(TAG, "Google Play Services not available.", e);
		}
	}

	/**
	 * Produces "segment/version (model; Android release)"; with an empty segment resource and a
	 * missing package entry this gives "station/ (model; Android release)".
	 */
	public static String getUserAgentAppFlavor() {
		return MessageFormat.format("{0}/{1} ({2}; {3} {4})",
						getUserAgentSegment(),
						getApplicationVersion(),
						Build.MODEL,
						"Android",
						Build.VERSION.RELEASE);
	}

	public static String getUserAgent() {
		return getUserAgentAppFlavor();
	}

	private static String getUserAgentOfSystem() {
		return System.getProperty("http.agent");
	}

	private static String getUserAgentSegment() {
		final String segment = Res.str(R.string.app__user_agent_segment);
		// The "station" fallback keeps the first user-agent token from being empty.
		return segment.isEmpty() ? "station" : segment;
	}

	public AppUidProvider getAppUidProvider() {
		return appUidProvider;
	}

	public static String getApplicationName() {
		return ctx().getString(R.string.app_name);
	}

	public static String getApplicationVersion() {
		try {
			return ctx().getPackageManager().getPackageInfo(ctx().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string leaves the version slot blank in the user agent instead of failing.
			return "";
		}
	}

	public boolean isVisible() {
		return visible;
	}

	void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Deprecated
	public static StationsCacheService getStationsService() {
		return ctx().stationCacheService();
	}

	public static SettingsProvider getSettings() {
		return ctx().settingsProvider;
	}

	/**
	 * The toast is posted to the main looper, so it may be called from any thread; the log line is
	 * written on the caller's thread first.
	 */
	public static void toast(final CharSequence message) {
		Log.d(TAG, "App.toast(\"" + message + "\")");
		new Handler(Looper.getMainLooper()).post(() ->
						Toast.makeText(App.ctx(), message, Toast.LENGTH_SHORT).show());
	}

	/**
	 * Formats the string resource id with args before passing it on to the CharSequence overload.
	 */
	public static void toast(int id, Object... args) {
		toast(ctx().getString(id, args));
	}

	private void initImageLoader() {
		// Images fade in over 500 ms, the view is cleared before each load, and results are kept
		// in both memory and disk caches.
		DisplayImageOptions option = new DisplayImageOptions.Builder()
						.displayer(new FadeInBitmapDisplayer(500))
						.resetViewBeforeLoading(true)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.build();

		// Two loader threads, a 100 MB disk cache and a 10 MB weak memory cache; decoded images
		// kept in memory are capped at 800 by 800 and only one size per image is held.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
						.threadPoolSize(2)
						.diskCacheSize(LangUtils.units.MB(100))
						.denyCacheImageMultipleSizesInMemory()
						.memoryCacheExtraOptions(800, 800)
						.memoryCache(new WeakMemoryCache())
						.memoryCacheSize(LangUtils.units.MB(10))
						.defaultDisplayImageOptions(option)
						.imageDownloader(new Resizer.CustomImageDownloader(this))
						.build();

		ImageLoader.getInstance().init(config);
		// Silences the image loader's own log output.
		L.writeLogs(false);
	}

	public ProgramAlarmManager getProgramAlarmManager() {
		return mProgramAlarmManager;
	}

	@Override
	public Model model() {
		return mModel;
	}

	@Override
	public MetricsModel metrics() {
		return mMetric;
	}

	@Override
	public NowPlayingService nowPlaying() {
		return mNowPlaying;
	}

	@Override
	@Deprecated
	public StationsCacheService stationCacheService() {
		return stationCacheService;
	}

	public StationService stationService() {
		// Reads through pma rather than the injected stationService field, so callers get whatever
		// instance Pma was built with.
		return pma.getStationService();
	}

	@Override
	public Player player() {
		return player;
	}

	public UnderwritingManager getUnderwritingManager() {
		return underwritingManager;
	}

	public NpService nowPlayingLiveData() {
		return npService;
	}

	public Initialization getInitialization() {
		return pma.getInitialization();
	}

	private void startForegroundService() {
		try {
			startService(new Intent(this, ForegroundService.class));
		}
		catch (IllegalStateException ignored) {
			// Starting a service is not allowed while the app is in the background
		}
	}

	@Deprecated
	public static Player getAudioService() {
		return ctx().player;
	}

	public enum Network {MOBILE, WIFI, UNKNOWN}

	public static void restart(Boolean... args) {
		// The second flag gates the toast and the first is passed to close() as its kill flag;
		// each call gives true as the fallback argument.
		if (Arrays.getElement(args, 1, true))
			App.toast("Restarting...");
		App.close(Arrays.getElement(args, 0, true));

		// The relaunch fires on a Timer thread 750 ms later, while close() schedules its exit at
		// 1000 ms, so the new activity is started before the process ends.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent(App.ctx(), InitialActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				App.ctx().startActivity(intent);
			}
		}, 750);
	}

	public static void restart(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
		Activity activity;
		// finishAffinity runs only when the context resolves to an activity; the launch intent is
		// then started and System.exit ends the process at once.
		if (null != (activity = Ctx.activity(context)))
			activity.finishAffinity();
		context.startActivity(intent);
		System.exit(0);
	}

	public static void close(Boolean... args) {
		// The broadcast goes out first, so receivers run before the delayed exit.
		ctx().sendLocalBroadcast(new Intent(App.CLOSE_APPLICATION_EVENT));

		final boolean killApp = Arrays.getElement(args, 0, true);
		// The no-argument Handler binds to the calling thread's looper, so this must be called
		// from a looper thread; the exit follows 1000 ms later.
		if (killApp)
			new Handler().postDelayed(() -> Runtime.getRuntime().exit(0), 1000);
	}

	public static boolean isDeviceOnline() {
		final ConnectivityManager connMgr = (ConnectivityManager)ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// No active network gives false; connecting as well as connected counts as online.
		return (networkInfo != null && connMgr.getActiveNetworkInfo().isConnectedOrConnecting());
	}

	public static boolean isAccessibilityWithTouchEnabled() {
		final AccessibilityManager manager = (AccessibilityManager)ctx().getSystemService(Context.ACCESSIBILITY_SERVICE);
		// A missing AccessibilityManager is treated as enabled, so callers take the accessibility
		// path in that case.
		return (manager == null) || manager.isEnabled();
	}

	public MediaSessionHelper getMediaSessionHelper() {
		return mediaSessionHelper;
	}

	public CloudMessaging getCloudMessaging() {
		return cloudMessaging;
	}

	private static long toPositiveLong(int value) {
		// Non-negative values are returned as they are; a negative value is mapped above the int
		// range, e.g. -1 becomes 2147483647 + 1 = 2147483648.
		return value >= 0 ? value : Integer.MAX_VALUE - (long)value;
	}

	/**
	 * The id is appended as it stands, e.g. action("play") yields
	 * "com.calravel.pra.wbgo.intent.action.play".
	 */
	final public static class keys {
		/** Prefixes {@code id} with {@code "com.calravel.pra.wbgo.intent.action."}.
		 *
		 * @param id Any string id that could be defined using snake case notation
		 * @return A application specific intent action string
		 */
		public static String action(String id) {
			return "com.calravel.pra.wbgo.intent.action." + id;
		}

		/** Prefixes {@code id} with {@code "com.calravel.pra.wbgo.intent.extra."}.
		 *
		 * @param id Any string id that could be defined using snake case notation
		 * @return A application specific intent extra string
		 */
		public static String extra(String id) {
			return "com.calravel.pra.wbgo.intent.extra." + id;
		}
	}
}
