/*
 * Runs a native game engine inside a full-screen landscape activity and bridges it to the Android
 * platform. onCreate passes the APK and data paths to native code, installs a GL surface view with
 * an absolute-layout overlay for text fields, and starts a handler loop that calls OnTimer.
 * Touches and back and menu keys are queued on the UI thread; SRender later drains them into
 * native calls before updating HttpManager, FBConnect and GameFileDownloader and rendering. Pause,
 * resume and window focus are combined into the AppRealActive flag, which RealOn and RealOff
 * toggle. Static methods reach the activity through the static instance field, so native code can
 * open links, show dialogs, read device state and start Fortumo, Amazon or GetJar payments, with
 * results returned through native callbacks.
 */
package com.lornevo;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.fortumo.android.PaymentActivity;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;
import com.getjar.sdk.ConsumableProduct;
import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.LicensableProduct;
import com.getjar.sdk.License;
import com.getjar.sdk.Localization;
import com.getjar.sdk.Product;
import com.getjar.sdk.listener.RecommendedPriceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extending PaymentActivity makes the Fortumo payment results arrive as the onPayment overrides
 * below; implementing SensorEventListener routes accelerometer readings to onSensorChanged.
 */
public class MysteriezGP extends PaymentActivity implements SensorEventListener 
{	
	public static final int 	GETJAR_PAYMENT_SUCCESS				=	0;
	public static final int 	GETJAR_PAYMENT_CANCEL				=	1;
	public static final int 	GETJAR_PAYMENT_INTERNET_ERROR		=	2;
	public static final int 	GETJAR_PAYMENT_NOT_SUPPORT			=	3;
	public static final int 	GETJAR_PAYMENT_UNKNOWN_ERROR		=	-1;
	
	/**
	 * Set and cleared only by StartAccelerometer and StopAccelerometer; RealOn re-registers the
	 * sensor listener only while this is true, so the accelerometer comes back after a pause only
	 * if native code had started it.
	 */
	static boolean 		 		isAccelerometerStarted 		= 	false;
	public static Application   application = null;
	/**
	 * Filled once in onCreate from the default display's metrics and not updated afterwards.
	 */
	public static int 	 		screenWidth; 
	public static int 	 		screenHeight; 
	private static final String TAG = "MainActivity"; 
	
	private UpdateTimeTask 		mUpdateTimeTask;
	private Timer 				timer;	
	private TextInputsManager   textInputsManager;
	private GamelabGLSurfaceView glView; 	
	private AbsoluteLayout 		frameLayout;
    SensorManager 				mSensorManager;
	
	
    Sensor 						mAccelerometerSensor;  	      
    /**
     * GetJar state is created lazily by the getters near the end of the class; the token and key
     * must be set through InitializeGetJarProducts before getGetJarContext first runs, because the
     * cached context is built from them.
     */
    private static String 		mGjToken;
    private static String 		mGjPublicKey;
    private static GetJarContext       	mGjContext;
    private static GetJarPage       	mGjPage;
    private static Localization        	mGjLocalization;
    private static GetJarRewardsReceiver     mGjRewardsReceiver;

    
	/**
	 * Set first thing in onCreate. Most static entry points dereference it without a check; only
	 * SRender, StartAccelerometer and StopAccelerometer test it for null.
	 */
	static MysteriezGP instance;

	/**
	 * Created in onCreate on the main thread, so anything posted to it runs on the UI thread; the
	 * timer loop, dialogs and Amazon purchase requests rely on this.
	 */
	public Handler 		mHandler;
	
	/**
	 * Set by SRender when native code does not handle the back key; the next OnTimer tick moves
	 * the task to the background and clears it.
	 */
	private boolean 			mIsNeedHide = false;
	/**
	 * UI-thread input is queued here instead of being sent to native code at once; SRender
	 * delivers the queued events and then clears both lists.
	 */
	private ArrayList<TouchInfo> mTouchInfos = new ArrayList<TouchInfo>();
	private ArrayList<KeyInfo> 	 mKeyInfos = new ArrayList<KeyInfo>();
	
	private InAppBillingHelper mBillingHelper;
	private boolean mIsBillingSupported = false;
	
	/**
	 * Polled by OnTimer, so OpenWifiSettings only raises a flag and the settings screen is started
	 * from the handler loop.
	 */
	public boolean mIsNeedOpenWifiSettings = false;
	
	private boolean mIsUseAmazonBilling = false;
	
	/**
	 * Receives the APK path and the app's data directory; called in onCreate before any view
	 * exists.
	 */
	native void initEngine(String apkPath, String dataPath); 
	   
	static 
	{
		// Loads the native library when the class loads, so every native method below is bound
		// before onCreate runs.
		System.loadLibrary("game");
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		instance = this;
		// instance is assigned before super.onCreate so static helpers reached during the
		// superclass setup already find the activity.
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Window features must be requested before setContentView, which is why these calls come
		// before the views are created.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		application = getApplication();
		ApplicationInfo appInfo = application.getApplicationInfo();
		// The engine is initialised before the GL view and renderer are created.
		initEngine(appInfo.sourceDir, appInfo.dataDir);
		
		glView = new GamelabGLSurfaceView(this);
		glView.setRenderer(new Renderer());
		setContentView(glView);
		
		// The overlay fills the parent on top of the GL view; native text fields are placed in it
		// at absolute pixel positions.
		frameLayout = new AbsoluteLayout(this);
		addContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Keeps the first accelerometer in the list; mAccelerometerSensor stays null if the device
		// reports none.
		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		if (sensors.size() > 0)
		{
			for (Sensor sensor : sensors)
			{
				switch (sensor.getType())
				{
					case Sensor.TYPE_ACCELEROMETER:
						if (mAccelerometerSensor == null)
						{
							mAccelerometerSensor = sensor;
						}
						break;
				}
			}
		}
		
		textInputsManager = new TextInputsManager(this);
		
		mUpdateTimeTask = new UpdateTimeTask(this);
		mHandler = new Handler();
		// The first tick runs after 100 ms; after that UpdateTimeTask reposts itself every 16 ms.
		mHandler.postDelayed(mUpdateTimeTask, 100);
		
		// The billing helper exists only when this flag is true, and onStart, onStop and onDestroy
		// test the same flag before using it.
		if (mIsBillingSupported)
		{
			mBillingHelper = new InAppBillingHelper();
		}
	}

	/**
	 * state is stored as given; SRender acts only on TouchInfo.DOWN, UP, MOVE and DOUBLE_TAP, and
	 * any other value is dropped when the queue is cleared.
	 */
	public void AddTouchInfo(float x, float y, int state)
	{
		mTouchInfos.add(new TouchInfo(x, y, state));
	}
	
	/**
	 * Converts game coordinates into overlay pixels using the native viewport offset and scale.
	 * Example: mX 100, scale 1.5, viewport x 40 gives newX = (int)(150 + 40) = 190, and mWidth 200
	 * gives newWidth 300; the int casts truncate fractions.
	 */
	public TextInputInfo AddTextInput(TextInputInfo aInfo)
	{	
		float aViewportX	  	   = MysteriezGP.GetViewportX();
		float aViewportY	  	   = MysteriezGP.GetViewportY();

		float aViewportScaleX 	   = MysteriezGP.GetViewportScaleX();
		float aViewportScaleY 	   = MysteriezGP.GetViewportScaleY();
		
		int   newX		  		   = (int)(aInfo.mX * aViewportScaleX + aViewportX);
		int   newY		  		   = (int)(aInfo.mY * aViewportScaleY + aViewportY);
		int   newWidth	   		   = (int)(aInfo.mWidth * aViewportScaleX);
		int   newHeight    		   = (int)(aInfo.mHeight * aViewportScaleY);
		
		EditText editText = new EditText(this);
		
		// Setting width, minimum and maximum to the same value pins the field to exactly the
		// scaled size despite the WRAP_CONTENT layout params.
		editText.setWidth(newWidth);
		editText.setMinimumWidth(newWidth);
	    editText.setMaxWidth(newWidth);
		editText.setHeight(newHeight);
		editText.setMinimumHeight(newHeight);
	    editText.setMaxHeight(newHeight);
		editText.setSingleLine();
		editText.setHint(aInfo.mPlaceholder);
		
		// Alignment 2 means right, 1 means centred, and any other value falls back to left.
		if (aInfo.mTextAlignment == 2)
			editText.setGravity(Gravity.RIGHT);
		else 
			if (aInfo.mTextAlignment == 1)
				editText.setGravity(Gravity.CENTER_HORIZONTAL);
			else 
				editText.setGravity(Gravity.LEFT);
			
		editText.setTextSize(aInfo.mFontSize);
			
		// Colour channels are fractions from 0 to 1 scaled to 0 to 255; 0.5 gives (int)127.5 = 127
		// because the cast truncates.
		editText.setTextColor(Color.argb((int)(aInfo.mColorAlpha * 255), 
					  (int)(aInfo.mColorRed * 255), 
					  (int)(aInfo.mColorGreen * 255), 
					  (int)(aInfo.mColorBlue * 255)));
		
		// aInfo acts as both the text watcher and the editor action listener, so it sees every
		// edit and IME action and can read the field through mEditText.
		aInfo.mEditText = editText;
		editText.addTextChangedListener(aInfo);
		editText.setOnEditorActionListener(aInfo);
	    
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, newX, newY);
		
		frameLayout.addView(editText, lp);

		aInfo.mEditText = editText;
	    
		// The initial text is set after the listeners are attached, so the watcher also sees this
		// first change; a null mText leaves only the hint.
		if (aInfo.mText != null)
			editText.setText(aInfo.mText);
	    
		// Focus is always requested, but the soft keyboard is forced open only when
		// mIsRequestFocus is set.
		editText.requestFocus();
		
		if (aInfo.mIsRequestFocus)
		{
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    	}
	
		return aInfo;
	}

	public void HideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is hidden through the focused view's window token; when nothing has focus
		// the call does nothing.
		View focused = this.getCurrentFocus();
		if (focused != null)
		{
			inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}
	public void DestroyTextInput(EditText editText)
	{
		frameLayout.removeView(editText);
	}

	/**
	 * AbsoluteLayout takes positions only from layout params, so the view is removed and re-added
	 * with new params; x and y are overlay pixels and are not passed through the viewport
	 * conversion used in AddTextInput.
	 */
	public void MoveTextInput(EditText editText, int x, int y)
	{
		frameLayout.removeView(editText);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
		
		frameLayout.addView(editText, lp);
	}
	
	public void RequestFocusForTextInput(EditText editText)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Runs on the UI thread on every handler tick; a pending Wi-Fi request is served first, then
	 * text inputs and FBConnect are updated, then a pending hide is performed.
	 */
	public void OnTimer() 
	{
		if (mIsNeedOpenWifiSettings) 
		{
			mIsNeedOpenWifiSettings = false;			
			RealOpenWifiSettings();
		}
   		textInputsManager.Update();
   		FBConnect.STimerUpdate();
   		if (mIsNeedHide) 
   		{
   			// Sends the whole task to the background instead of finishing the activity when native
   			// code leaves the back key unhandled.
   			moveTaskToBack(true);
   			mIsNeedHide = false;
   		}
    }
	

	public void SetUiOrientation(int orientation) 
	{
		this.setRequestedOrientation(orientation);
    }
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Removing the pending callback stops the self-reposting timer loop once the activity is
		// destroyed.
		mHandler.removeCallbacks(mUpdateTimeTask);
	    if (mIsBillingSupported)
	    {
	    	mBillingHelper.onDestroy();
	    }
	}	
	
	@Override
	public void onStart() 
	{
	    Log.e("JAVA", "onStart");
		FlurryHelper.onStart();
	    // FlurryHelper and the billing helper are started before super.onStart.
	    if (mIsBillingSupported)
	    {
		    mBillingHelper.onStart();
	    }
		super.onStart();
		// When Amazon billing is enabled a new observer is registered on every onStart.
		if (mIsUseAmazonBilling)
		{
    		AmazonGameObserver gameObserver = new AmazonGameObserver(this);
		    PurchasingManager.registerObserver(gameObserver);
		}
	}
	
	@Override
	public void onStop() 
	{
	    Log.e("JAVA", "onStop");
		FlurryHelper.onStop();
		if (mIsBillingSupported)
	    {
			mBillingHelper.onStop();
	    }
		super.onStop();
	}
	

	@Override
	protected void onPause() 
	{
		super.onPause();
		// AppResumed is cleared even when already inactive, so a later focus change alone decides
		// nothing about onResume.
		AppResumed = false;
		if (AppRealActive)
		{
			RealOff();
		}
	}
	
	/**
	 * Shuts down everything that runs while active: GL rendering, all sensor listeners registered
	 * for this activity, sound, text inputs and then native code. AppRealActive is cleared last,
	 * so onPause and focus loss do not repeat the work.
	 */
	protected void RealOff()
	{
	    glView.onPause();
	    mSensorManager.unregisterListener(this);
	    if (SoundManager.instance != null)
	    {
	    	SoundManager.instance.onApplicationPause();
	    }
	    if (textInputsManager != null) 
	    {
	    	textInputsManager.onApplicationPause();
	    }
	    onApplicationPause();
	    AppRealActive = false;
	}
	
	@Override
	protected void onResume() 
	{		
		super.onResume();
		AppResumed = true;
		// Turning on waits for window focus as well: if onResume comes before focus, RealOn is
		// deferred until onWindowFocusChanged(true) arrives.
		if (!AppRealActive && AppInFocus)
		{
			RealOn();
		}
	}
	
	/**
	 * Mirrors RealOff in the opposite order of concern; the accelerometer is re-registered only if
	 * native code had started it, and with Amazon billing a user-id request is sent on every
	 * activation.
	 */
	protected void RealOn()
	{
		glView.onResume();
		if (isAccelerometerStarted) 
		{
	    	mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
	    }
	    if (SoundManager.instance != null)
	    {
	    	SoundManager.instance.onApplicationResume();
	    }
	    if (textInputsManager != null) 
	    {
	    	textInputsManager.onApplicationResume();
	    }	    
	    if (mIsUseAmazonBilling)
	    {
	    	PurchasingManager.initiateGetUserIdRequest();
	    }
	    onApplicationResume();
	    AppRealActive = true;
	}
	
	/**
	 * AppRealActive records whether RealOn last ran; AppResumed and AppInFocus track the two
	 * conditions that onResume and onWindowFocusChanged check.
	 */
	public boolean AppRealActive = false;
	public boolean AppResumed = false;
	public boolean AppInFocus = false;
		
	@Override
	public void onSensorChanged(SensorEvent event) 
	{		
        switch(event.sensor.getType()) 
        {
            case Sensor.TYPE_ACCELEROMETER: 
            {                              
            	// Raw readings in m/s² are divided by standard gravity so native code gets values
            	// in g; a device lying flat gives z close to 1, since 9.81 / 9.80665 ≈ 1.0. Axes
            	// are passed through without remapping for the landscape orientation.
            	onDidAccelerate( (event.values[0]/SensorManager.GRAVITY_EARTH), 
                				 (event.values[1]/SensorManager.GRAVITY_EARTH), 
                				 (event.values[2]/SensorManager.GRAVITY_EARTH)  );
                break;
            }
        }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);		
	    // The new orientation constant from the configuration is forwarded unchanged to native
	    // code.
	    onOrientationChange(newConfig.orientation);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean isHandled = false;
		// Back and menu are always reported as handled here; whether they take effect is decided
		// later when SRender asks native code. All other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU ) 
		{
			mKeyInfos.add(new KeyInfo(keyCode, event));
			isHandled = true;		
		} 
		else 
		{
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
		Log.e("JAVA", "onWindowFocusChanged" + hasFocus);
		Log.e("JAVA", "AppRealActive = " + AppRealActive);
		
		AppInFocus = hasFocus;

		// Gaining focus turns the app on without checking AppResumed, and losing focus turns it
		// off whether or not the activity is paused.
		if (hasFocus)
		{
			if (!AppRealActive)
			{
				RealOn();
			}
		}
		else
			if (AppRealActive)
			{
				RealOff();
			}
			
		super.onWindowFocusChanged(hasFocus);
    }
	
	
	public static void OpenUrl(String url) 
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // Starts the view intent from the current activity; which app opens the URI is decided by
        // the system.
        instance.startActivity(i);
	}
	
	public static void Share(String title, String subject, String text) 
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);	
		// Wraps the plain-text send intent in a chooser titled with title, so the user always
		// picks the target app.
		instance.startActivity(Intent.createChooser(intent,title));
	}
	
	public static void showAlert(final String title, final String text) 
	{
		class AlertRunnable implements Runnable
		{
			public void run() 
			{
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MysteriezGP.instance);
				alertBuilder.setTitle(title);
				alertBuilder.setMessage(text);
				AlertDialog alertDialog = alertBuilder.create();
				alertDialog.show();
			}
		}
		// Posted to the UI-thread handler so native code can call this from any thread; the alert
		// has only a title and message and no buttons.
		instance.mHandler.post(new AlertRunnable());
	}

	/**
	 * handlerId is passed back unchanged so native code can tell which dialog answered: the
	 * positive button calls onDialogOk, the negative calls onDialogCancel, and a cancel by back or
	 * outside touch, possible only when isCancelable is true, calls onDialogError.
	 */
	public static void showDialog(final String title, final String text, final String okButtonText, final String cancelButtonText, final int handlerId, final boolean isCancelable) 
	{
		instance.mHandler.post(new Runnable() 
		{
			public void run() 
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(instance);
				alertDialog.setTitle(title);
				alertDialog.setMessage(text);
				alertDialog.setCancelable(isCancelable);
				alertDialog.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.dismiss();
						MysteriezGP.onDialogOk(handlerId);
					}
				});
				alertDialog.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.dismiss();
						MysteriezGP.onDialogCancel(handlerId);
					}
				});
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						MysteriezGP.onDialogError(handlerId);
						
					}
				});
				AlertDialog alert = alertDialog.create();
				alert.show();
			}
		});
	}

	public static String GetDeviceId()
	{
		return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static String GetLanguage()
	{
		return instance.getResources().getConfiguration().locale.getLanguage();
	}
	
	public static boolean isOnline() 
	{
	    ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // Counts a network that is connected or still connecting; with no active network the
	    // result is false.
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	public static boolean isWifiConnected() 
	{
	    ConnectivityManager connManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    // Unlike isOnline, only a fully connected Wi-Fi network counts, and a device without Wi-Fi
	    // returns false.
	    return wifiInfo != null && wifiInfo.isConnected();
	}
	
	private void RealOpenWifiSettings()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Targets the system Settings Wi-Fi screen by explicit component name; the new-task flag
		// makes it open as a separate task.
		ComponentName cn = new ComponentName("com.android.settings","com.android.settings.wifi.WifiSettings");
		intent.setComponent(cn);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public static void OpenWifiSettings()
	{
		// Only sets the flag; the screen opens on the next OnTimer tick, at most about 16 ms
		// later.
		instance.mIsNeedOpenWifiSettings = true;	
	}

	public void terminate() 
	{
        super.onDestroy();
        finish();
    }
	
	public static void Exit()
	{
		instance.terminate();
	}

	public static TextInputsManager GetTextInputsManager() 
	{
		return instance.textInputsManager;
    }

	public static void SSetUiOrientation(int orientation) 
	{
		instance.SetUiOrientation(orientation);
    }

    public static void StartAccelerometer(int aInterval) 
    {
    	// The flag prevents double registration; the rate is always SENSOR_DELAY_GAME, and
    	// aInterval does not change it.
    	if (instance != null && !isAccelerometerStarted) 
    	{
    		isAccelerometerStarted = true;
    		instance.mSensorManager.registerListener(instance, instance.mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
    	}
    }
    
    public static void StopAccelerometer() 
    {
    	if (instance != null && isAccelerometerStarted)
    	{
    		isAccelerometerStarted = false;
    		instance.mSensorManager.unregisterListener(instance);
    	}
    }    
	    
	/**
	 * Touches are delivered in queue order and cleared, then keys. If native code returns false
	 * for a back key, the activity is marked for hiding, remaining keys are dropped and the method
	 * returns without running the updates and render. Example: keys [MENU, BACK, MENU] with back
	 * unhandled deliver only the first menu press.
	 */
	public static void SRender() 
	{		 
		if (instance != null) 
		{ 			
			int i;
			for (i = 0; i < instance.mTouchInfos.size(); ++i) 
			{
				if (instance.mTouchInfos.get(i).state == TouchInfo.DOWN)
				{
					onTouchDown(instance.mTouchInfos.get(i).x, instance.mTouchInfos.get(i).y); 
				}
				else
					if (instance.mTouchInfos.get(i).state == TouchInfo.UP)
					{
						onTouchUp(instance.mTouchInfos.get(i).x, instance.mTouchInfos.get(i).y);
					}
					else
						if (instance.mTouchInfos.get(i).state == TouchInfo.MOVE)
						{
							onTouchMove(instance.mTouchInfos.get(i).x, instance.mTouchInfos.get(i).y);
						}
						else
							if (instance.mTouchInfos.get(i).state == TouchInfo.DOUBLE_TAP)
							{
								onDoubleTap(instance.mTouchInfos.get(i).x, instance.mTouchInfos.get(i).y);
							}
			}
			instance.mTouchInfos.clear();
			
			for (i = 0; i < instance.mKeyInfos.size(); ++i) 
			{
				if (instance.mKeyInfos.get(i).keyCode == KeyEvent.KEYCODE_BACK) 
				{
					if (!onBackKeyDown()) 
					{
						instance.mIsNeedHide = true;						
						instance.mKeyInfos.clear();
						return;
					}
				} 
				else 
				{			
					if (instance.mKeyInfos.get(i).keyCode == KeyEvent.KEYCODE_MENU) 
					{
						onMenuKeyDown();
					}
				}
			}
			instance.mKeyInfos.clear();
			HttpManager.Update();
			FBConnect.SRenderUpdate();
			GameFileDownloader.Update();
			render();
		}
	}
	
	/**
	 * Builds a Fortumo request with the given service id and secret; makePayment is inherited from
	 * PaymentActivity, and the result arrives through one of the onPayment overrides below.
	 */
	private void makeConsumablePayment(String productName, String serviceId, String appSecret, String displayString)
	{
	    PaymentRequestBuilder builder = new PaymentRequestBuilder();
	    
	    builder.setConsumable(true);
	    builder.setProductName(productName);
	    builder.setService(serviceId, appSecret);
	    builder.setDisplayString(displayString);
	    
	    makePayment(builder.build());
	}
	
	private void makeNonConsumablePayment(String productName, String serviceId, String appSecret, String displayString)
	{
	    PaymentRequestBuilder builder = new PaymentRequestBuilder();
	    
	    builder.setConsumable(false);
	    builder.setProductName(productName);
	    builder.setService(serviceId, appSecret);
	    builder.setDisplayString(displayString);
	    
	    makePayment(builder.build());
	}
	
	/**
	 * Static wrappers let native code start payments through instance without holding an activity
	 * reference.
	 */
	public static void SMakeConsumablePayment(String productName, String serviceId, String appSecret, String displayString)
	{
		instance.makeConsumablePayment(productName, serviceId, appSecret, displayString);
	}
	
	public static void SMakeNonConsumablePayment(String productName, String serviceId, String appSecret, String displayString)
	{
		instance.makeNonConsumablePayment(productName, serviceId, appSecret, displayString);
	}
	
	 @Override
	 protected void onPaymentCanceled(PaymentResponse aResponse) 
	 {
	     Log.e("JAVA", "onPaymentCanceled");
		 // Each Fortumo outcome is forwarded to FortumoHelper keyed by service id; pending
		 // payments also pass the message id.
		 FortumoHelper.onPaymentCanceled(aResponse.getServiceId());
	 }

	 @Override
	 protected void onPaymentSuccess(PaymentResponse aResponse) 
	 {
	     Log.e("JAVA", "onPaymentSuccess");
		 FortumoHelper.onPaymentSuccess(aResponse.getServiceId(), 
				 aResponse.getPriceAmount(), aResponse.getPriceCurrency(),
				 aResponse.getCreditAmount(), aResponse.getCreditName());
	 }

	 @Override
	 protected void onPaymentFailed(PaymentResponse aResponse) 
	 {
	     Log.e("JAVA", "onPaymentFailed");
		 FortumoHelper.onPaymentFailed(aResponse.getServiceId());
	 } 
	 
	 @Override 
	 protected void onPaymentPending(PaymentResponse aResponse) 
	 {
		 Log.e("JAVA", "onPaymentPending");
		 FortumoHelper.onPaymentPending(aResponse.getMessageId(), aResponse.getServiceId());
	 }
	 	 
	 public static boolean hasFeatureTelephony() 
	 {
		 boolean hasTelephony = false;
		 try
		 {
			 // Any exception during the feature check leaves the result false.
			 hasTelephony = instance.getPackageManager()
                     .hasSystemFeature("android.hardware.telephony");
		 }
		 catch(Exception e)
		 {}
		 
		 return hasTelephony;
	 }
	 
	 public static String getStringByIdentifier(String aId)
	 {
		String text = "";
		Resources res = instance.getResources();
		try 
		{
			// getIdentifier returns 0 for an unknown name, and getString then throws, so a missing
			// resource yields the empty string.
			int resId = res.getIdentifier(aId, "string", instance.getPackageName());
			text = res.getString(resId);
		} catch(Exception e)
		{}
		
		return text;
	 }
	 
	 public static boolean isAudioMuted() 
	 {
		 boolean res = false;
		 AudioManager audioManager = (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);
		 int aRingerMode = audioManager.getRingerMode();
		 // Both silent and vibrate ringer modes are reported as muted.
		 if (aRingerMode == AudioManager.RINGER_MODE_SILENT ||
				 aRingerMode == AudioManager.RINGER_MODE_VIBRATE)
		 {
			 res = true;
		 }			 
		 return res;
	 }

	 /**
	  * Maps each Amazon request id to the product id that started it, so observer callbacks that
	  * only carry the request id can report the right product; entries are never removed.
	  */
	 public Map<String,String> amazonRequestIds = new HashMap<String,String>();
	 
	 public static void AmazonRequestPayment(final String id)
	 {
		 instance.mHandler.post(new Runnable() 
		 {
			 public void run() 
			 {
				 // Sent from the UI thread through the handler, so the map is written on the same
				 // thread as the request.
				 String requestId = PurchasingManager.initiatePurchaseRequest(id);
				 instance.amazonRequestIds.put(requestId, id);
			 }
		 });
	 }
	 
	 public void OnAmazonPurchaseGotten(String key)
	 {
		 String id = amazonRequestIds.get(key);
		 Log.e(TAG, "OnPurchaseGotten " + key + " " + id);
		 // 1 reports success and 0 reports an error to native code; an unknown key passes a null
		 // product id.
		 amazonPaymentResult(1 , id); 
	 }
	 
	 public void OnAmazonPurchaseError(String key)
	 {
		 String id = amazonRequestIds.get(key);
		 Log.e(TAG, "OnPurchaseError " + key + " " + id);
		 amazonPaymentResult(0, id);	
	 }
	 
	 public static native void amazonPaymentResult(int result, String productId);
	 
	 static native void initWindow(int width, int height);
	 static native void killWindow();
	 static native void render();
	 static native void onTouchDown(float x, float y); 
	 static native void onTouchUp(float x, float y);
	 static native void onTouchMove(float x, float y);
	 static native void onDoubleTap(float x, float y);
	 static native void onMultipleTouchDown(int id, float x, float y); 
	 static native void onMultipleTouchMove(int id, float x, float y); 
	 static native void onMultipleTouchUp(int id, float x, float y); 
	 static native void onStartMultipleTouchSend();
	 static native void onEndMultipleTouchSend();
	 static native void onDidAccelerate(float x, float y, float z);
	 static native void onWindowChanged(final int width, final int height);
	 static native void onApplicationPause();
	 static native void onApplicationResume();
	 static native void onOrientationChange(int orientation);
	 static native void onHttpComplete(int requestId, byte[] data);
	 static native void onHttpError(int requestId);
	 static native boolean onBackKeyDown();
	 static native boolean onMenuKeyDown();
	 static native void onDialogOk(int handlerId);
	 static native void onDialogCancel(int handlerId);
	 static native void onDialogError(int handlerId);
	 static native float GetViewportX();
	 static native float GetViewportY();
	 static native float GetViewportWidth();
	 static native float GetViewportHeight();
	 static native float GetViewportScaleX();
	 static native float GetViewportScaleY();
	 
	 
	    /**
	     * Shared id for showDialog and dismissDialog, so the price callback can close the wait
	     * dialog opened by GetJarRequestPayment.
	     */
	    private static final int DIALOG_PLEASE_WAIT = 732;
	    
	    public static void InitializeGetJarProducts(String gjToken, String gjPublicKey) 
	    {
	        // Only stored; they take effect when getGetJarContext first creates the cached
	        // context, and later calls do not change an existing context.
	        mGjToken = gjToken;
	        mGjPublicKey = gjPublicKey;
	    }
	    
	    /**
	     * Keyed by the caller's config key; pushing the same key again replaces the earlier
	     * product.
	     */
	    private Map<String, Product> mGetJarProducts = new HashMap<String, Product>();
	    
	    public static void PushGetJarProduct(String configKey, String id, String name, String description, long amount, boolean consumable)
	    {
	    	// Consumable products can be bought repeatedly; others become device-scoped licensable
	    	// products.
	    	if (consumable)
	    		instance.mGetJarProducts.put(configKey, new ConsumableProduct(id, name, description, amount));
	    	else
	    		instance.mGetJarProducts.put(configKey, new LicensableProduct(id, name, description, amount, License.LicenseScope.DEVICE));
	    }
	    
	    /**
	     * Asks for the recommended price asynchronously and shows a wait dialog; the callback then
	     * closes the dialog and opens the rewards page for the product.
	     */
	    public static void GetJarRequestPayment(String configKey) throws Exception 
	    { 
	    	Product product = instance.mGetJarProducts.get(configKey);
	        getLocalization().getRecommendedPriceAsync(product.getAmount(), new LaunchRewardsPageCallback(product));
	        instance.showDialog(DIALOG_PLEASE_WAIT);
	    }
	    

	    /**
	     * The recommended price itself is ignored. The work is moved onto the UI thread, and every
	     * exception is swallowed, so a failure leaves the wait dialog closed and no page shown.
	     */
	    static class LaunchRewardsPageCallback implements RecommendedPriceListener 
	    {
	        final Product mProduct;

	        LaunchRewardsPageCallback(final Product product) {
	            this.mProduct = product;
	        }

	        @Override
	        public void recommendedPriceEvent(final long recommendedPrice) {
	            try {
	                instance.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        try {
	                            instance.dismissDialog(DIALOG_PLEASE_WAIT);
	                        } catch (Exception e) {
	                        }

	                        try {
	                        // The receiver gets the activity as its UI interface before the page
	                        // opens, so the purchase result can be reported back through
	                        // onGetJarReceiveResult.
	                        getGjRewardsReceiver().setUIInterface(instance);
	                            getGetJarPage().setProduct(mProduct);
	                            getGetJarPage().showPage();
	                        } catch (Exception e) {
	                        }
	                    }
	                });
	            } catch (Exception ex) {
	            }
	        }
	    }
	    
        public static void onGetJarReceiveResult(int result, String productName)
        {
        	onGetJarPaymentResult(result, productName);	
        }

	    
        protected static GetJarRewardsReceiver getGjRewardsReceiver() 
        {
            // Created once and reused; getGetJarContext passes this same receiver into the
            // context.
            if (mGjRewardsReceiver == null) {
                mGjRewardsReceiver = new GetJarRewardsReceiver(instance);
            }
            return mGjRewardsReceiver;
        }

	    protected static GetJarContext getGetJarContext() throws InterruptedException {
	        if (mGjContext == null)
	        {
	            // Reads the token and key stored by InitializeGetJarProducts; the context is built
	            // once and reused by the localization and page getters.
	            mGjContext = GetJarManager.createContext(mGjToken, mGjPublicKey, instance, getGjRewardsReceiver());
	        }
	        return mGjContext;
	    }

	    protected static Localization getLocalization() throws InterruptedException {
	        if (mGjLocalization == null)
	            mGjLocalization = new Localization(getGetJarContext());
	        return mGjLocalization;
	    }

	    protected static GetJarPage getGetJarPage() throws InterruptedException {
	        if (mGjPage == null)
	            mGjPage = new GetJarPage(getGetJarContext());
	        return mGjPage;
	    }
	    
	    public static native void onGetJarPaymentResult(int result, String productName);

	    // Runs the game timer on the handler and reschedules itself every 16 ms
	    class UpdateTimeTask extends TimerTask
	    {
	        private MysteriezGP game;

	        public UpdateTimeTask(MysteriezGP game)
	        {
	            this.game = game;
	        }

	        @Override
	        public void run()
	        {
	            game.OnTimer();
	            // Removing any pending copy before reposting keeps exactly one scheduled tick, so
	            // the loop cannot double up.
	            mHandler.removeCallbacks(mUpdateTimeTask);
	            mHandler.postDelayed(mUpdateTimeTask, 16);
	        }
	    }
}
