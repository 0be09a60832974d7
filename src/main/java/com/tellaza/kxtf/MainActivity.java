/*
 * Hosts an HTML5 game inside a full-screen WebView behind a native loading screen, and answers the
 * game's native calls through the IJni interface by passing them on to SdkTool and JniTool.
 * Loading runs in stages, driven by java.util.Timer tasks that share mPageLoadingProgressBar.
 * initAndroidUI creeps the bar from 10% to 50%. new_init jumps it to 50%, builds the hidden
 * WebView and climbs toward 99%. enterGame then fills the bar and shows the WebView.
 * isFirstEnterGame gates that last stage and the visibility messages sent from onPause and
 * onResume, while lifecycle events are relayed to the Sdk singleton.
 */
package com.tellaza.kxtf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaeger.library.StatusBarUtil;
import com.quicksdk.Sdk;
import com.tellaza.jni.IJni;
import com.tellaza.jni.JniTool;
import com.tellaza.sdk.SdkTool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 增加Js与原生交互
 */

public class MainActivity extends Activity implements IJni {

	private static final String TAG = "MainActivity";
	/**
	 * Stays true until the first enterGame call; onPause and onResume only report page visibility
	 * once it is false.
	 */
	public static boolean isFirstEnterGame = true;

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private String[] permissions;
	/**
	 * Set only when the delayed task in initX5 finds no live instance.
	 */
	public static boolean isLoadX5 = false;
	public ImageView imageView;
	private ProgressBar mPageLoadingProgressBar = null;
	private TextView mTextView = null;
	public Timer newTimer;

	public TextView mTips = null;
	public WebView mWebView = null;
	public Timer mTimer;
	public Timer tipsTimer;
	/**
	 * Progress units added per 100 ms tick in new_init; it drops by one per tick above 90% of the
	 * maximum, down to a floor of 1.
	 */
	public int pressAddSpeed = 10;
	public int tipsIndex = 0;

	public String tipsText = "游戲初始化中,請稍候...";
	public String tipsTextDian = "";

	/**
	 * Its remainder modulo 3 chooses the tip source: 1 picks codeNamelist, 2 picks resNamelist,
	 * and 0 leaves randStr unchanged.
	 */
	public int loadSection = 0;
	public String randStr = "";

	/**
	 * Names shown at random after the loading tip text; the tips timer indexes this list and
	 * codeNamelist with the same random index.
	 */
	public String [] resNamelist = {
			"PVP/1fengyang_1.tmx",
			"Pve/family_2yi.tmx",
			"pve1.tmx",
			"3_a3.png",
			"73434_c11.tmx",
			"72_c4.tmx",
			"76_c5.tmx",
			"5754_c8.tmx",
			"656_c483.tmx",
			"1fengyang_13232.tmx",
			"PVP/1feng_1021.png",
			"Pve/family_201.png",
			"pve1.png",
			"3dfd_ad3.png",
			"1ff_add2.png"
	};

	public String [] codeNamelist = {
			"module.activitys",
			"module.arena",		
			"module.army",
			"module.armyfight",
			"module.bag",
			"module.equiptraining",
			"module.fenxiang",
			"module.guide",
			"module.fulika",
			"common.assets",
			"common.cdmgr",
			"common.layers",
			"common.net",
			"common.scene",
			"common.sound"
	};

	/**
	 * Set in onCreate before initAndroidUI, because setProgressBar and the timer tasks reach the
	 * UI thread through this static reference.
	 */
	public static MainActivity instance;

	public static final String PHONE_OPPO = "OPPO";
	public static final String PHONE_REALME = "realme";

    private Boolean isGetAward=false;
	private boolean mHasShowDownloadActive=false;
	private int requestLimitTimes = 0;
	private boolean isGoToSetting = false;
	private boolean isActiveGetLimit = false;
	private boolean isInitAd = false;
	private Handler topBarHandler = new Handler(Looper.getMainLooper());
	private boolean isExecuted = false;

	private String gameUrl = "https://h5-game.example/game/index.html?log_on_off=0&vconsole=0&qmzgplatform_type=12&version_path=play";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
//		全面屏显示
		Sdk.getInstance().onCreate(this); //应用在进入首个Activity时需调用此方法
		// Window features must be requested before setContentView, which runs later in
		// initAndroidUI.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

		//这一句是用来隐藏 虚拟按键导航菜单
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp =getWindow().getAttributes();
		// Short-edge cutout mode lets the layout extend into a display cutout; the attribute
		// exists only from API 28.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

			getWindow().setAttributes(lp);
		}

        Log.d("TBSX5", "onCreate Began");

		// Must precede initAndroidUI, whose first setProgressBar call dereferences instance.
		instance = this;
		isFirstEnterGame = true;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		//使状态栏透明
		setStatusBarTranslucent();

		initAndroidUI();

		permissions = new String[]{
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE"
		};

		Log.d("TBSX5","permissionsS");
		Log.d("TBSX5","checkPermission");

		initAdSystem();
		SdkTool.getInstance().initSDK();

		isEmulator();
        DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);

        Display[] displays = dm.getDisplays();
        // Records the ID of the first display whose state is ON and stops there; if none is on,
        // m_curDisplayID keeps its initial 0.
        for (int i = 0; i < displays.length; i++) {
            Display display = displays[i];
            if (display.getState() ==Display.STATE_ON) {
                m_curDisplayID = display.getDisplayId();
				break;
            }
        }
	}

	public void setStatusBarTranslucent() {
		StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
		StatusBarUtil.setLightMode(this);
	}

    /**
     * From API 19 it adds the immersive flag so the hidden navigation and status bars stay hidden
     * while the user interacts; older releases only hide the navigation bar.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        int uiOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                      | View.SYSTEM_UI_FLAG_FULLSCREEN
                      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                      | View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

	/**
	 * 判断是否有某项权限
	 * @param permission
	 * @return
	 */
	private boolean checkPermission(String permission){
		return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * An empty array grants trivially and returns true.
	 */
	private boolean checkPermissionAllGranted(String[] permissions) {
		// 只要有一个权限没有被授予, 则直接返回 false
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取权限
	 * @param permission
	 * @param permissionARR
	 */
	private void getPermission(String permission, String[] permissionARR){
		// Records that a request was made from inside the app before the system prompt appears.
		isActiveGetLimit = true;
		// 申请权限
		ActivityCompat.requestPermissions(this,permissionARR, REQUEST_EXTERNAL_STORAGE);
		// 当上次拒绝后，会返回 true
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			// 提示用户去手动开启
			Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 打开应用详情设置页
	 * @param context
	 */
	private void openSettingActivity(Activity context, String key) {
		Intent intent=new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		Log.d(TAG, "getPackageName(): "+context.getPackageName());
		Uri uri=Uri.fromParts("package", context.getPackageName(), null);
		intent.setData(uri);
		// Flags that the user left for the system settings screen.
		isGoToSetting = true;
		context.startActivity(intent);
	}

	/**
	 * 弹出对话框提示用户去手动打开
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("获取权限提示");
		builder.setMessage("请开通相关权限，否则无法正常使用本应用！");
		builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openSettingActivity(instance, "");
			}
		});
		builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				instance.finish();
			}
		});
		AlertDialog alertDialog = builder.create();
		// Only the two buttons close the dialog: one opens the app's settings page, the other
		// finishes the activity.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * 申请权限结果返回处理
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void initAndroidUI()
	{
		// Layout and view IDs are resolved by name at runtime through getIdByName, so a renamed
		// resource yields ID 0 instead of a build error.
		setContentView(getIdByName("activity_main","layout",this.getPackageName(),this));
		imageView =  findViewById(getIdByName("imageView1","id",this.getPackageName(),this));
		mPageLoadingProgressBar  =  findViewById(getIdByName("progressBar1","id",this.getPackageName(),this));

		mTextView =  findViewById(getIdByName("textView2","id",this.getPackageName(),this));
		mTextView.setTextColor(Color.parseColor("#000000"));
		mTips =  findViewById(getIdByName("tips","id",this.getPackageName(),this));
		// With a maximum of 1000, the starting value 100 shows as 10%.
		mPageLoadingProgressBar.setMax(1000);
		setProgressBar(mPageLoadingProgressBar.getMax()/10);// 初始设定为1/10
		mTimer = new Timer();
		// After one second it adds 1 unit every 600 ms until progress reaches 500 (half of 1000),
		// so climbing from 100 to 500 takes about four minutes.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				int currentProgress = mPageLoadingProgressBar.getProgress();

				if(currentProgress < mPageLoadingProgressBar.getMax()/2)
				{
					setProgressBar(++currentProgress);
					Log.d(TAG, "initAndroidUI mTimer:progress = "+currentProgress);
				}

			}
		}, 1000, 600);
		tipsTimer = new Timer();

		// Every 100 ms it redraws the tip line on the UI thread as tipsText, a colon and a
		// randomly chosen name; enterGame cancels it.
		tipsTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				tipsTextDian = "";
				// randomIndex indexes both name lists, so each list must hold at least 15 entries.
				// Math.abs of Integer.MIN_VALUE stays negative, so in that one case randomIndex is
				// negative and the array access throws.
				int randomIndex = (Math.abs(new Random().nextInt())%15);
				if(loadSection%3 == 1)
					randStr = codeNamelist[randomIndex];
				else if(loadSection%3 == 2)
					randStr = resNamelist[randomIndex];
				instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// This is a reference comparison with the literal, not an equals check.
						if(randStr != "")
						{
							mTips.setGravity(Gravity.START);
							mTips.setText(tipsText+":"+randStr);	
						}
					}
				});
				tipsIndex++;
			}
		}, 1000, 100);
	}
/*
	* 更新进度条及百分比文字
*/
	private void setProgressBar(final int value) {
		// The bar value is set on the calling thread; only the percentage label is updated through
		// runOnUiThread.
		mPageLoadingProgressBar.setProgress(value);
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int maxProgress = mPageLoadingProgressBar.getMax();
			    // value * 100 / maxProgress is integer division before the float conversion, so
			    // 505 of 1000 gives 50 and the label reads "50.0%".
			    float percent = value * 100 / maxProgress;
			    String percentStr = percent+"%";
				mTextView.setText(percentStr );	
			}
		});
	}

	public void initX5()
	{
		Log.d("TBSX5", "initX5 Began");

		newTimer = new Timer();

		// Runs once, one second after the call, and hands new_init to the UI thread, since it
		// builds views.
		newTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(instance != null)
						{
							instance.new_init();
						}else{
							isLoadX5 = true;
							Log.d("TBSX5", "set isLoadX5 = true");
						}
					}
				});	
			}
		},1000);
	}

	public void initAdSystem()
	{
		isInitAd = true;
	}

	public void loadAd(String adId,int size,String orientation,String name,String serverData)
	{
	}

	public void showAD()
	{

	}
	
	public void new_init()
	{	
		Log.d("MainActivity", "new_init");
		// Jumps the bar to 500 whatever the first timer reached, then replaces that timer with a
		// faster one.
		setProgressBar(mPageLoadingProgressBar.getMax()/2);
		mTimer.cancel();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				int currentProgress = mPageLoadingProgressBar.getProgress();
				
					// Climbs by pressAddSpeed every 100 ms while progress is below 990. For
					// example, at 905 the speed drops from 10 to 9 and progress reaches 914; each
					// later tick lowers the speed until it is 1. The logged value is
					// currentProgress + 1, not the step actually applied.
					if( currentProgress < mPageLoadingProgressBar.getMax()*0.99)
					{
						if(pressAddSpeed > 1){
							if(currentProgress > mPageLoadingProgressBar.getMax()*0.90)
								pressAddSpeed --;
						}
						setProgressBar(currentProgress+pressAddSpeed);
						Log.d("MainActivity", "new_init mTimer:progress = "+(currentProgress+1));
					}
			}
		}, 1000, 100);


		// The WebView is layered full size over the loading layout and kept invisible until
		// enterGame reveals it.
		mWebView = new WebView(this,null);

		//设置布局大小
		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		rlParam.setMargins(0,0,0,0);
		addContentView(mWebView,rlParam);

		//设置隐藏
		mWebView.setVisibility(View.INVISIBLE);

		//设置WebView的客户端
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every navigated URL itself instead of
				// handing it to another app.
				return false;
			}

		});


		//WebChromeClient主要辅助WebView处理Javascript的对话框、网站图标，网站标题，加载进度等
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
									   final JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			//监听js中的alert并弹出dialog
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {
				return super.onJsAlert(null, url, message, result);
			}

			@Override
			public void onShowCustomView(View view,
										 CustomViewCallback callback) {
			}
			@Override
			public void onHideCustomView() {
			}
		});
		mWebView.setDownloadListener(new DownloadListener(){
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype, long contentLength) {
			}

		});

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAllowFileAccess(true);
		//7.使支持屏幕缩放：
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);

		//8.启动缓存
		webSettings.setSupportMultipleWindows(false);//不支持多窗口
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		//9. 支持JS
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		// Cache, database and geolocation stores live in private app directories created by
		// getDir.
		webSettings.setAppCachePath(instance.getDir("appcache", Context.MODE_PRIVATE).getPath());
		Log.d("MainActivity","---------path-----"+instance.getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSettings.setDatabasePath(instance.getDir("databases", Context.MODE_PRIVATE).getPath());
		Log.d("MainActivity","---------path-----"+instance.getDir("databases", Context.MODE_PRIVATE).getPath());
		webSettings.setGeolocationDatabasePath(instance.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		// JniTool is given the WebView before the game page loads.
		JniTool.initJSCallAndroid(mWebView);

		// Recorded here but not read again within this method.
		long webViewLoadTime = System.currentTimeMillis();
		mWebView.loadUrl(gameUrl);

		// CookieSyncManager needs createInstance before getInstance; sync then pushes cookies to
		// persistent storage.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();

	}


	/**
	 * Lowercases the joined Build fields and reports true if any listed substring appears; for
	 * example, a model string "Android SDK built for x86" matches both "sdk" and "x86". onCreate
	 * calls it only for the log output.
	 */
	public boolean isEmulator() {
		String buildDetails = (Build.FINGERPRINT + Build.DEVICE + Build.MODEL + Build.BRAND + Build.PRODUCT + Build.MANUFACTURER + Build.HARDWARE).toLowerCase();
		boolean res = buildDetails.contains("keyshlteatt")||buildDetails.contains("kot49h")||buildDetails.contains("generic")
            ||buildDetails.contains("unknown")
            || buildDetails.contains("emulator")
            || buildDetails.contains("sdk")
            || buildDetails.contains("genymotion")
            || buildDetails.contains("x86")
            || buildDetails.contains("goldfish")
            || buildDetails.contains("test-keys");


		Log.d(TAG, "isEmulator:buildDetails = "+buildDetails);
		Log.d(TAG, "isEmulator:res = "+res);

		return res;
	}

	/**
	 * Every field holds the same fixed string; no device property is read.
	 */
	public String getPhoneInfo() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("UA", "000000000000000");
			ret.put("IMSI", "000000000000000");
			ret.put("IMEI", "000000000000000");
			ret.put("OperatorName", "000000000000000");
			ret.put("NetworkState", "000000000000000");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret.toString();
	}

	//登录
	@Override
	public void login(JSONObject params) {
		SdkTool.getInstance().getLoginInfo();
	}


	//登出
	@Override
	public void logout(JSONObject params) {
		SdkTool.getInstance().logout();
	}

	// 监测登录状态
	@Override
	public void loginState(JSONObject params) {
		// Reports the login info currently cached by SdkTool, without a new SDK request.
		JniTool.loginStateResult(SdkTool.getInstance().loginInfo);
	}

	//支付
	@Override
	public void pay(JSONObject params) {
		Log.d("MainActivity", "-------pay---"+params);
		// A null params is only logged; the call still goes to SdkTool on the UI thread.
		if(params == null)
		{
			Log.d("MainActivity", "null--------------");
		}
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			SdkTool.getInstance().pay(params);
			}
		});
	}

	//使用SDK角色登陆
	@Override
	public void enterGame(JSONObject params) 
	{

		// Only the first call after the activity is created, or after a logout, does any work.
		if(isFirstEnterGame == false)
			return;
		
		isFirstEnterGame = false;
	    // The remaining range divides 1000; with progress at 990 this gives 100.
	    final int bossspeed = 1000/(mPageLoadingProgressBar.getMax() - mPageLoadingProgressBar.getProgress());

		// Stopping the tips and new_init timers before starting the final one keeps them from
		// overwriting the bar after it is filled.
		tipsTimer.cancel();
		mTimer.cancel();
		mTimer = new Timer();
		// Starting at once, the first tick sets the bar to its maximum. A later tick sees the
		// maximum and, on the UI thread, cancels this timer and makes the WebView visible.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				int currentProgress = mPageLoadingProgressBar.getProgress();
				if( currentProgress < mPageLoadingProgressBar.getMax())
				{
					setProgressBar(mPageLoadingProgressBar.getMax());
					Log.d("MainActivity", "enterGame "+currentProgress+" mTimer:progress = "+mPageLoadingProgressBar.getMax());
				}else{
					instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mTimer.cancel();
							mWebView.setVisibility(View.VISIBLE);
						}
					});	
				}

			}
		}, 0, 100);
	}

	@Override
	public void report(JSONObject params) 
	{
		// Reads the static SdkTool.instance field directly, unlike the other calls that go through
		// getInstance.
		SdkTool.instance.report(params);
	}

	@Override
	public void openURL(JSONObject params) {
		Log.d("MainActivity", "openURL");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);    
		String url = "";
		
		try {
			Log.d("MainActivity", params.getString("url"));
			// If "url" is absent, url stays "" and an empty VIEW intent is still started. A null
			// params throws before the try block.
			url = params.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The parsed URL goes into an ACTION_VIEW intent, so the system picks the app that opens
		// it.
		Uri contentUrl = Uri.parse(url); 
		intent.setData(contentUrl); 
		startActivity(intent);
	}

	@Override
	public void openHuaweiGameBBS() {
		Log.d("MainActivity", "openHuaweiGameBBS");
	}

	@Override
	public void deletePlatformAccount() {
		Log.d("MainActivity", "deletePlatformAccount");
	}

	/**
	 * getIdentifier returns 0 when no resource matches, so callers get 0 both for a missing name
	 * and for the caught-exception path.
	 */
	public static int getIdByName(String res,String type,String packageName,Context context)
	{
		int id = 0;
		try {		
			id = context.getResources().getIdentifier(res, type, packageName);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println( " TYPE:"+type +",RES:"+ res + " NOT FOUND!");
		}
		return id;
	}


    @Override
    public void onBackPressed() {
		// super.onBackPressed is not called, so the activity does not finish here; leaving is left
		// to SdkTool.exitApp.
		SdkTool.getInstance().exitApp();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
//		继承SDK生命周期
		Sdk.getInstance().onStart(this);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
//		继承SDK生命周期
		Sdk.getInstance().onRestart(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
//		继承SDK生命周期
		Sdk.getInstance().onPause(this);

		// Visibility is reported to the page only after enterGame has run.
		if( !isFirstEnterGame)
		{
			Log.d("MainActivity", "onPause");
			JSONObject args = new JSONObject();
			try {
				args.put("visible", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			  JniTool.pageVisibility(args);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
//		继承SDK生命周期
		Sdk.getInstance().onResume(this);

		if( !isFirstEnterGame)
		{
			Log.d("MainActivity", "onResume");
			JSONObject args = new JSONObject();

			try {
				args.put("visible", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			  JniTool.pageVisibility(args);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
//		继承SDK生命周期
		Sdk.getInstance().onStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
//		继承SDK生命周期
		Sdk.getInstance().onDestroy(this);
	}

	@Override
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		Sdk.getInstance().onNewIntent(intent);
	}
	
	//SDK生命周期回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Filled in onCreate from the first display that is on.
	 */
	private int m_curDisplayID = 0;
	
	private void topBarByOppo(final int barHeight)
	{
		Log.d("MainActivity", "topBarByOppo: "+Build.BRAND);
		// Acts only when Build.BRAND equals one of the two brand constants (case-sensitive) or the
		// foldable check passes; on other devices the layout stays as it is.
		if(Build.BRAND.equals(PHONE_OPPO)|| Build.BRAND.equals(PHONE_REALME)||isOPPOFold())
		{
			Log.d("MainActivity", "topBarByOppo1: "+Build.BRAND);
			Log.d("MainActivity", "topBarByOppo2: "+Build.BRAND);
			// Removing and re-adding the WebView is how the new top margin takes effect; a
			// barHeight of 0 puts it back at the top edge.
			ViewGroup parentView = (ViewGroup) mWebView.getParent();
			parentView.removeView(mWebView);

			RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
			    rlParam.setMargins(0,barHeight,0,0);
			//任意View添加到该Activity中
			instance.addContentView(mWebView ,rlParam);

			ImageView headTopImg = findViewById(getIdByName("imageView0","id",this.getPackageName(),this));
			headTopImg.setPaddingRelative(0,barHeight, 0, 0);
		}
	}

	/**
	 * Looks up a vendor feature-manager class by name and asks it for a fold feature through
	 * reflection. It returns false when the class or method is missing, the call fails, or the
	 * result is not a Boolean.
	 */
	public static boolean  isOPPOFold() {
		boolean isFoldable = false;
		try {
			Class<?> cls = Class.forName("com.oplus.content.OplusFeatureConfigManager");
			Object manager = cls.getMethod("getInstance").invoke(null);
			Method hasFeature = cls.getDeclaredMethod("hasFeature", String.class);
			Object ret = hasFeature.invoke(manager, "oplus.hardware.type.fold");

			if(ret instanceof Boolean){
				isFoldable = (Boolean)ret;
			}
		} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
			e.printStackTrace();
		}
		return isFoldable;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Reads the platform's status_bar_height dimension in pixels, or 0 if it is missing, and also
	 * sends it to SdkTool as {"barHeight": height}.
	 */
	public int getStatusBarHeight()
	{
		//应用可显示区域
		Resources resources = this.getBaseContext().getResources();
		//获取状态栏高度的资源id
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
		}

		JSONObject ret = new JSONObject();
		try {
			ret.put("barHeight", height);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkTool.instance.showADResult(ret);

		return height;
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
		super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// setWindowOppo goes through topBarByOppo, which dereferences mWebView, so nothing happens
		// before new_init has created it.
		if (mWebView != null) setWindowOppo();
	}

	private void setWindowOppo() {
		int  windowHeight=0,windowWidth=0;
		// Up to API 29 the window size comes from DisplayMetrics; later releases read the current
		// window bounds, leaving 0 when none are returned.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			windowHeight = displayMetrics.heightPixels;
			windowWidth = displayMetrics.widthPixels;
		} else {
			WindowManager wmManager = getSystemService(WindowManager.class);
			WindowMetrics currentWindowMetrics = wmManager.getCurrentWindowMetrics();
			if (currentWindowMetrics!=null) {
				Log.i(TAG, "onConfigurationChanged:" + currentWindowMetrics.getBounds());
				Rect bounds = currentWindowMetrics.getBounds();
				windowHeight = bounds.height();
				windowWidth = bounds.width();
			}
		}
		Log.i(TAG, "onConfigurationChanged:浮框"+windowWidth+":"+windowHeight);
		int  screenWidth=0,screenHeight=0;
		// Screen size is the default display's size up to API 29 and the maximum window bounds
		// afterwards.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();
		} else {
			WindowManager wmManager = getWindowManager();
			WindowMetrics maxWindowMetrics = wmManager.getMaximumWindowMetrics();//获得当前设备支持的最大的窗口边界
			Rect rect = maxWindowMetrics.getBounds();
			 screenWidth = rect.width();
			 screenHeight = rect.height();
		}
		Log.i(TAG, "onConfigurationChanged:屏幕"+screenWidth+":"+screenHeight);
		// 窗口小于屏幕时为网页留出状态栏高度
		if (windowHeight>0&&windowWidth>0&&windowHeight < screenHeight && windowWidth <= screenWidth) {
			int barHeight = getStatusBarHeight();
			Log.i(TAG, "onConfigurationChanged:触发" + barHeight);
			topBarByOppo(barHeight);
		}else {
			topBarByOppo(0);
		}
	}
}
