/*
 * Sets up process-wide services when the app starts and holds shared state that other screens
 * reach through the static mApp reference. onCreate registers a connectivity receiver, then
 * initializes Firebase, the cache manager, the image loader, the device id, the native library and
 * the cached server addresses, in that order. An activity lifecycle callback counts started minus
 * stopped activities when the language is not "cn". On the first start it starts the push service,
 * the MQTT connection, a login for each stored account and a credential check. When the count
 * returns to zero it tears these down. getCache builds the Cache lazily, and onTerminate drops it.
 */
package com.selnevik;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.base.data.CGI;
import com.base.data.CM;
import com.base.data.Cache;
import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.database.DeviceInfo;
import com.base.database.PushBean;
import com.base.database.SelnevikManager;
import com.base.event.GetDeviceList;
import com.base.jninative.MemoryCache;
import com.base.jninative.NativeAgent;
import com.base.mqttServer.PushMsgService;
import com.base.mqttServer.StartLogin;
import com.base.mqttServer.SystemUy;
import com.base.task.StartModuleActivity;
import com.base.utils.EventBusFactory;
import com.google.firebase.FirebaseApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.module.base.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnevik.k1.bean.HueBean;
import com.selnevik.k1.bean.HueLightBean;
import com.selnevik.k1.bean.HueModeSettingBean;
import com.selnevik.k1.bean.HueSceneBean;
import com.selnevik.k1.bean.HueWhereBean;
import com.selnevik.pt180.utils.PT180Socket;
import com.selnevik.utils.BroadcastMonitor;
import com.selnevik.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash reports are announced with a toast and carry version code and name, Android version, phone
 * model, custom data, stack trace and logcat.
 */
@ReportsCrashes(
		mode = ReportingInteractionMode.TOAST,
		resToastText = R.string.crash_toast_text,
		formKey = "",
		mailTo = "report@vendor.example",
		customReportContent = { ReportField.APP_VERSION_CODE,
				ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
				ReportField.PHONE_MODEL,ReportField.CUSTOM_DATA,
				ReportField.STACK_TRACE ,ReportField.LOGCAT })
public class MainApplication extends MultiDexApplication {
	private static final Log LOG = Log.getLog();
	private String addDevice;
	private String addDeviceModel;
	// Assigned in onCreate and read by getInstance, the lifecycle callbacks and sendLogout; null
	// before onCreate runs.
	public static MainApplication mApp;
	// Filled in onCreate; because this static field has the same name as its type, unqualified
	// AccountManager references in this class resolve to the field.
	public static AccountManager AccountManager;
	public static HashMap<String, PT180Socket> mPT180Socket = new HashMap<>();
	
	public static List<String> mAuthDeviceUpdateList = new ArrayList<>();
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	
	// Only written through setMqttStart; nothing in this class changes it otherwise.
	private boolean mqttStart = Boolean.FALSE;
	

	public static PushBean pBean = new PushBean();

	private int mstatus = 0;

	private Cache mCache;
	private MemoryCache mMemoryCache;
	private Account mAccount;
	// Handed out directly by getMemoryDevice, so callers share and mutate this one map.
	private HashMap<String, DeviceInfo> MemoryDevice = new HashMap<>();
	
	// Applies a log level of 1 to 5 read from the cache. "3" sets LOG_LEVEL to 3, and "0" or "9"
	// return early and leave it unchanged. An unparsable value such as "abc" falls through and
	// sets the default 2. Any other Throwable resets LOG_LEVEL to 2 and is rethrown.
	private void initDebugLevel(){
		mCache = getCache();
		int logLevel = 2;
		try{
			 logLevel = Integer.parseInt(mCache.getLogLevel());
			 if(logLevel <= 0 || logLevel > 5)
			 	return;
		}catch(NumberFormatException e){
			
		}catch(Throwable e){
			Log.LOG_LEVEL = 2;
			throw e;
		}
		Log.LOG_LEVEL = logLevel;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		BroadcastMonitor mNetworkBroadCastReceiver = new BroadcastMonitor();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mNetworkBroadCastReceiver, intentFilter);
		StartModuleActivity.INSTANCE.init();


		FirebaseApp.initializeApp(this);

		// Runs before the getCache calls further down, since getCache builds its Cache through CM.
		CM.Companion.initCacheManager(this);


		// Must be set before the lifecycle callbacks fire, because they reach the cache and
		// services through mApp.
		mApp = this;

		// Writes each report to IPCamLogInfo under SD_SAVE_PIC_PATH, naming the file
		// IPCamCrashInfo-<formatted time>-<millis>.log. It returns silently when external storage
		// is not mounted, and I/O errors are only printed.
		ReportSender emailReportSender = new ReportSender() {
			@Override
			public void send(CrashReportData report) throws ReportSenderException {
				long time = System.currentTimeMillis();
				String fileName = "IPCamCrashInfo-"+ format.format(new Date()) + "-" + time + ".log";;
				if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				return;

				FileOutputStream fos;
				File fileDir = new File(SystemUtility.SD_SAVE_PIC_PATH + File.separator + "IPCamLogInfo");
				try {

					if(!fileDir.exists()){
						fileDir.mkdirs();
					}
					fos = new FileOutputStream(new File(fileDir, fileName));
					fos.write(report.toString().getBytes());
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		// Shows empty_photo for both an empty URI and a failed load, and caches images in memory
		// and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(com.module.cloud.R.drawable.empty_photo)
				.showImageOnFail(com.module.cloud.R.drawable.empty_photo)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// Uses three loader threads and a weak-reference memory cache. The disk cache is capped at
		// 50 * 1024 * 1024 = 52,428,800 bytes and 50 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(3)
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(defaultOptions)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(50)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		// Falls back to the MAC-based id when GetUUID.id returns null. The fixed suffix is
		// appended in either case, and the result goes to CGI.
		SystemUtility.uniqueId = GetUUID.id(this);
		if (SystemUtility.uniqueId == null){
			SystemUtility.uniqueId = GetUUID.getMac(this);
		}
		SystemUtility.uniqueId += "-com.selnevik.selnevik";
		CGI.INSTANCE.setUUID(SystemUtility.uniqueId);


		// Libraries must be loaded before initNative and the callback registration can call into
		// native code.
		NativeAgent.LoadLibraries();
		NativeAgent.initNative();
		NativeAgent.getInstance().NativeSetCallBack();

		//取出缓存的服务器地址
		SystemUtility.AMuacIP = getCache().getAMuacIP();
		// The server address and token are restored from the cache before doDownloadUacToken runs
		// below.
		SystemUtility.AMToken = getCache().getAMToken();
		SystemUtility.AMpsbIP =getCache().getAMpsbIP();

		SystemUtility.doDownloadUacToken(this,false);

		AccountManager = SelnevikManager.getAccountManager();
		// Captured once here; the start and stop callbacks compare this startup value against
		// "cn".
		myLanguage = SystemUtility.getLanguage();

		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			@Override
			public void onActivityStarted(Activity activity) {
				if (!myLanguage.equals("cn")){
					// Both counter updates happen only when the startup language is not "cn", so
					// the start and stop counts stay paired.
					mFinalCount++;
					// Only the transition from zero to one started activity, meaning the app has
					// come to the foreground, runs this block.
					if (mFinalCount == 1){
						SystemUy.isSendGCMNotifiaction = "1";
						Intent mIntent = new Intent(mApp, PushMsgService.class);
						// From Android O, a service launched this way must use
						// startForegroundService.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							startForegroundService(mIntent);
						}else{
							startService(mIntent);
						}
						PushMsgService.onConnectUserMqtt();
						//启动 账号登录监听
						ArrayList<Account> mAccountList = AccountManager.getAccountList();
						for (int i = 0; i< mAccountList.size() ;i++){
							Account mAppAccount = mAccountList.get(i);
							StartLogin.getInstance().onStartLogin(mAppAccount);
						}
						//页面重新显示,检查session是否有效
						final String mEmail = mApp.getCache().getUsername();

						String mPassword = mApp.getCache().getPassword();
						// The session check runs only when both stored username and password are
						// non-empty.
						if (mEmail != null && mEmail.length() != 0 && mPassword != null && mPassword.length() != 0) {
							//  httpClient登录服务器
							String url = SystemUtility.userLogin3(mEmail, mPassword);
							AsyncHttpClient client = new AsyncHttpClient();
							try {
								// On an encoding failure the raw password is kept. The encoded
								// value is what both the header and GetDeviceList receive.
								mPassword = URLEncoder.encode(mPassword, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							client.addHeader("dcsn", mPassword);
							client.setURLEncodingEnabled(true);
							client.setSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
							// mPassword is reassigned above, so it is copied into a final local
							// for use inside the anonymous handler.
							final String finalMPassword = mPassword;
							client.get(url, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
									String mResponse = new String(responseBody);
									String status = null;
									try {
										status = new JSONObject(mResponse).getString("status");
										boolean remember = mApp.getCache().isRemember();
										if (status == null) {
											status = new JSONObject(mResponse).getString("status");
										}
										// Only a "200" status with "remember" enabled reloads the
										// device list, and it is posted with a 1000 ms delay.
										if (status.equals("200") && remember) {
											EventBusFactory.getInstance().postDelayed(new GetDeviceList(mApp, mEmail, finalMPassword),1000L);
										}
									} catch (JSONException e1) {
									}
								}
								@Override
								public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
									// A 462 or 466 status in the failure body logs the user out.
									// It clears "remember", the credentials, the gid and the
									// accounts, stops MQTT and closes the login activities.
									if (responseBody != null) {
										String bodyResponse = new String(responseBody);
										String status = null;
										try {
											status = new JSONObject(bodyResponse).getString("status");
											if (status == null) {
												status = new JSONObject(bodyResponse).getString("status");
											}
											if("462".equals(status) || "466".equals(status)){
												mApp.getCache().setRemember(false);
												SystemUy.isLogout = true;//接收到462就不要连接了
												NativeAgent.destroyAllMqtt();

												mApp.AccountManager.clear();
												mApp.AccountManager.clear();
												mApp.getCache().setUsername("");
												mApp.getCache().setPassword("");
												mApp.getCache().setGid("");
												SystemUy.isSendGCMNotifiaction = null;
												AppManager.getAppManager().finishLoginAllActivity();
											}
										} catch (JSONException e1) {
										}
									}
								}
							});
						}
					}
				}
			}
			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
				// Counting is skipped when the language is "cn", matching onActivityStarted.
				if (!myLanguage.equals("cn")){
					// 程序切换到后台
					mFinalCount--;
					Log.e("onActivityStopped",mFinalCount+" "+activity.getLocalClassName());
					//断开所有连接
					String callActivityName = activity.getLocalClassName();

					// Stopping either of these two activities never triggers teardown. For
					// example, if the count falls from 1 to 0 as CallActivity stops, MQTT and the
					// push service stay up.
					if (callActivityName.equals("com.belrazo.activity.CallActivity")||callActivityName.equals("com.selnevik.activity.DB20MainActivity")){
						Log.e("callActivityName",callActivityName);
					}else{
						if (mFinalCount == 0){
							// This reads the current language again rather than the value captured
							// at startup.
							if(!SystemUtility.getLanguage().equals("cn")){
								NativeAgent.destroyAllMqtt();
								Intent mIntent2 = new Intent(mApp, PushMsgService.class);
								stopService(mIntent2);
							}
							SystemUy.isSendGCMNotifiaction = null;
						}
					}
				}

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}
		});

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so classes in secondary dex files are loadable once onCreate
		// begins.
		MultiDex.install(this);
	}

	public static MainApplication getInstance() {
		return mApp;
	}

	// Synchronized, so concurrent first calls build a single Cache. After onTerminate clears the
	// field, the next call builds a new one.
	public final synchronized Cache getCache() {
		if (mCache == null)
			mCache = CM.Companion.initCache(this);
		return mCache;
	}

	// Sends the logout request and returns; both the success and failure responses are ignored.
	public void sendLogout(){
		String email = mApp.getCache().getUsername();
		mApp.getCache().getPassword();
		/*
		 * httpClient登出服务器
		 */
		String url = SystemUtility.userLogout2(email);
		AsyncHttpClient client = new AsyncHttpClient();
		SSLSocketFactory sslf = SystemUtility.getMySSLSocketFactory();
		client.setSSLSocketFactory(sslf);

		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {

			}

			@Override
			public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody,
								  final Throwable error) {

			}
		});
	}

	// Lazily takes the MemoryCache singleton under the same lock as getCache.
	public final synchronized MemoryCache getMemoryCache() {
		if (mMemoryCache == null)
			mMemoryCache = MemoryCache.getInstance();
		return mMemoryCache;
	}


	//获取分享设备列表
	public Map<String,List<AMShareDevice>> getSareList(){
		// Returns the live map, not a copy; getSareUserList returns this same map.
		return myShareList;
	}
	public final void setMqttStart(boolean start) {
		mqttStart = start;
	}

	//获取某个用户的分享设备列表
	public Map<String, List<AMShareDevice>> getSareUserList() {
		// This is the same map as getSareList, with no filtering by user.
		return myShareList;
	}

	@Override
	public final void onTerminate() {
		mCache = null;
		super.onTerminate();
	}

	public final boolean isMqttStart() {
		return mqttStart;
	}

	public final synchronized void setAccount(Account account) {
		mAccount = account;
	}

	public final synchronized Account getAccount() {
		return mAccount;
	}

	public final void setAddDev(String uId) {
		addDevice = uId;
	}

	public final String getAddDev() {
		return addDevice;
	}

	
	public void setAddDevModel(String model) {
		addDeviceModel = model;
	}

	public final String getAddDevModel() {
		return addDeviceModel;
	}

	public HashMap<String, DeviceInfo> getMemoryDevice(){
		return MemoryDevice;
	}

	// Set in onCreate and null before it.
	private String myLanguage;
	
	public boolean LANmode = false;
	public ArrayList<Account> LANAccountList = new ArrayList<>();
	public ArrayList<Account> LANAccountList_Current = new ArrayList<>();

	private Map<String, List<AMShareDevice>> myShareList = new HashMap<>();
	public List<String> addShareDeviceList = new ArrayList<>();

	public boolean APsetCamera = false;

	public boolean isSetWifiFromSetting = false;
	public boolean isSetWifi = false;
	
	public static String SHARE_USER = "";
	public static String SHARE_NAME = "";
	public static String SHARE_GID = "";

	// A key-to-Serializable store used by putCache and getCache(String); it is separate from the
	// Cache returned by getCache().
	private Map<String, Object> cache = new HashMap<>();

	public static boolean isK1Auth = false;
	// Written by isBackground each time it runs, holding its latest result.
	public static boolean isImportance;
	public HueBean K1HueBean = new HueBean();
	public HueModeSettingBean k1HueSettingBean = null;
	public Map<String, HueWhereBean> k1HueWhereMap = new HashMap<>();
	public Map<String, HueLightBean> k1HueLightMap = new HashMap<>();
	public List<HueSceneBean> k1HueSceneList = new ArrayList<>();
	//用来判断app是否切换到后台
	private int mFinalCount = 0;

	// Finds the running process whose name equals the package name. It returns true when that
	// process's importance is anything but IMPORTANCE_FOREGROUND and false when it is foreground
	// or no process matches. The result is also stored in isImportance.
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				LOG.i("此app" + "importace =" + appProcess.importance+","+"context.getClass().getName()="+context.getClass().getName());

				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					LOG.i("处于后台" + appProcess.processName);
					isImportance = true;
					return isImportance;
				} else {
					LOG.i("处于前台" + appProcess.processName);
					isImportance = false;
					return isImportance;
				}
			}
		}
		isImportance = false;
		return isImportance;
	}



	public void putCache(String key, Serializable value) {

		cache.put(key, value);

	}

	public Serializable getCache(String key) {
		return (Serializable) cache.get(key);
	}

}
