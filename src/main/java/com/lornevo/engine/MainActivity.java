/*
 * Hosts a native game engine in one full-screen landscape activity whose pieces reach each other
 * through the static instance. onCreate passes the APK and data paths to native code, then stacks
 * an absolute-position overlay for EditText inputs on top of a GL surface view. UI-side callbacks
 * queue touches (AddTouchInfo) and back/menu keys (onKeyDown), and SRender drains both queues into
 * native calls before running the HTTP, FBConnect and download updates and calling render. A
 * handler-driven UpdateTimeTask calls OnTimer about every 16 ms for deferred UI work. Lifecycle
 * callbacks pause and resume GL, sensors, sound, text inputs and native code, and maintain the
 * AppResumed and AppRealActive flags.
 */
package com.lornevo.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements SensorEventListener {

    private static final String TAG = "MainActivity";
    /**
     * GL surface; RealOff and RealOn pause and resume it together with the activity.
     */
    private GamelabGLSurfaceView glView;
    
    /**
     * Overlay above the GL view; text inputs are placed in it at absolute pixel positions.
     */
    private AbsoluteLayout frameLayout;
    
    SensorManager mSensorManager;
    /**
     * First accelerometer found by the sensor scan in onCreate; stays null when the device reports
     * none.
     */
    Sensor mAccelerometerSensor;  
    /**
     * Static, so it keeps its value across pause and resume: RealOn re-registers the listener only
     * while this is true, which is how the accelerometer comes back after onPause.
     */
    static boolean isAccelerometerStarted = false;
	    
    /**
     * Set at the start of onCreate; static helpers that dereference it without a null check throw
     * NullPointerException if called before then.
     */
    static MainActivity instance;
	public static MainActivity getInstance() {
		return instance;
	}
	
	 /**
	  * Created in onCreate on the main thread, so every runnable posted here (alerts, dialogs,
	  * purchase requests, the update task) runs on the UI thread.
	  */
	 public Handler mHandler;
	 public Handler getHandler() {
			return mHandler;
		}
	    
	private UpdateTimeTask mUpdateTimeTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		// Set first so static helpers reached during the rest of onCreate already see this
		// activity.
		instance = this;
		
		super.onCreate(savedInstanceState); 
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Must come before setContentView below, or the framework rejects the window feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Pixel size of the default display at creation time; these static values are not
		// refreshed on rotation in this class.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		application = getApplication();
		ApplicationInfo appInfo = application.getApplicationInfo();
	    // The native engine is initialised with the APK path and the private data directory before
	    // the GL view and renderer exist.
	    initEngine(appInfo.sourceDir, appInfo.dataDir);		
	    

		glView = new GamelabGLSurfaceView(this);
		glView.setRenderer(new Renderer());
		setContentView(glView);
		
		frameLayout = new AbsoluteLayout(this);
        // Added after setContentView, so the overlay sits on top of the GL view and fills the
        // window.
        addContentView(frameLayout, new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.FILL_PARENT));
        
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	    // Scans every sensor, keeping only the first accelerometer; later ones are ignored by the
	    // null check.
	    List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);	    
	    if (sensors.size() > 0)	    	 
	      for (Sensor sensor : sensors) {
	        switch (sensor.getType()) {
	          case Sensor.TYPE_ACCELEROMETER:
	            if (mAccelerometerSensor == null) {
	            	mAccelerometerSensor = sensor;
	            } 
	            break;	                          
	        }
	      }
	      
	      // Created after frameLayout, which the text input methods below add views to.
	      textInputsManager = new TextInputsManager(this);
	      
	      mUpdateTimeTask = new UpdateTimeTask(this);
	      mHandler = new Handler();
	      // First tick fires 100 ms after creation; UpdateTimeTask.run then reschedules itself
	      // every 16 ms.
	      mHandler.postDelayed(mUpdateTimeTask, 100);
	     
	      if (mIsBillingSupported) {
			  		mBillingHelper = new InAppBillingHelper();
			  	}
	}
	native void initEngine(String sourcePath, String dataDir);
	
	static {
		 // Runs when the class initialises, so libgame.so is loaded before any native method here
		 // is called; failure throws UnsatisfiedLinkError.
		 System.loadLibrary("game");
	}
	
	static public Application application ;	

	/**
	 * Set by SRender when native code leaves a back press unhandled; OnTimer then sends the task
	 * to the background and clears it.
	 */
	private boolean mIsNeedHide = false;
	
	private InAppBillingHelper mBillingHelper;
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending update task so OnTimer does not run again after destruction.
		mHandler.removeCallbacks(mUpdateTimeTask);
		
		if (mIsBillingSupported) {
			mBillingHelper.onDestroy();
		}
	}
	
	@Override
	public void onStart () {
		Log.e("JAVA", "onStart");
		FlurryHelper.onStart();
		if (mIsBillingSupported) {
			mBillingHelper.onStart();	
		}
		super.onStart();
		
		if (mIsUseAmazonBilling) {
	    	AmazonGameObserver gameObserver = new AmazonGameObserver(this);
	    	PurchasingManager.registerObserver(gameObserver);
	   }
	}
	
	public void onStop () {
		Log.e("JAVA", "onStop");
		FlurryHelper.onStop();
		if (mIsBillingSupported) {
			mBillingHelper.onStop();
		}
		super.onStop();
	}
	
	public static int screenWidth;
	public static int screenHeight;
	
	private ArrayList<TouchInfo> mTouchInfos = new ArrayList<TouchInfo>();
	/**
	 * Touches arriving while AppRealActive is false, i.e. between RealOff and RealOn, are dropped
	 * rather than replayed after resume.
	 */
	public void AddTouchInfo(float x,float y, int state) {
		if (!AppRealActive) {
			Log.e("JAVA", "Add touch info when AppRealActive = false, ignored");
		} else {		
			mTouchInfos.add(new TouchInfo(x,y,state));
		}
	}
	
	/**
	 * Back and menu presses queued by onKeyDown and drained by SRender.
	 */
	private ArrayList<KeyInfo> mKeyInfos = new ArrayList<KeyInfo>();
	
	private TextInputsManager textInputsManager;
	
	static native float GetViewportX();
	static native float GetViewportY();
	static native float GetViewportWidth();
	static native float GetViewportHeight();
	static native float GetViewportScaleX();
	static native float GetViewportScaleY();
	
	/**
	 * Maps an engine-space rectangle to screen pixels: x = mX * scaleX + viewportX. For mX 100,
	 * scaleX 1.5, viewportX 40 the field lands at 190; a width of 200 becomes 300. The casts
	 * truncate toward zero.
	 */
	public TextInputInfo AddTextInput(TextInputInfo aInfo) {		
		float aViewportX = GetViewportX();
		float aViewportY = GetViewportY();
		float aViewportScaleX = GetViewportScaleX();
		float aViewportScaleY = GetViewportScaleY();

		int newX = (int)(aInfo.mX * aViewportScaleX + aViewportX);
		int newY = (int)(aInfo.mY * aViewportScaleY + aViewportY);

		int newWidth = (int)(aInfo.mWidth * aViewportScaleX);
		int newHeight = (int)(aInfo.mHeight * aViewportScaleY);

		
		EditText editText = new EditText(this);
		// Exact, minimum and maximum sizes are all set so the field keeps the scaled size despite
		// WRAP_CONTENT layout params.
		editText.setWidth(newWidth);
		editText.setMinimumWidth(newWidth);
		editText.setMaxWidth(newWidth);
		editText.setHeight(newHeight);
		editText.setMinimumHeight(newHeight);
		editText.setMaxHeight(newHeight);	
		editText.setSingleLine();
		
		editText.setHint(aInfo.mPlaceholder);
		// Alignment: 2 = right, 1 = center, otherwise left
		if (aInfo.mTextAlignment == 2) {
			editText.setGravity(Gravity.RIGHT);
		} else
		if (aInfo.mTextAlignment == 1) {
			editText.setGravity(Gravity.CENTER_HORIZONTAL);
		} else		
			{
			editText.setGravity(Gravity.LEFT);
		}

		// The font size goes through EditText's default sp units and is not multiplied by the
		// viewport scale.
		editText.setTextSize(aInfo.mFontSize);

				// Each colour component is scaled from 0..1 to 0..255 with truncation, so 0.5
				// becomes 127.
				editText.setTextColor(
				Color.argb(
				(int)(aInfo.mColorAlpha * 255),
				(int)(aInfo.mColorRed * 255),
				(int)(aInfo.mColorGreen * 255),
				(int)(aInfo.mColorBlue * 255)				
				));
		

		aInfo.mEditText = editText;
		// aInfo acts as both the TextWatcher and the editor-action listener, so edits and IME
		// actions reach it directly.
		editText.addTextChangedListener(aInfo);
		editText.setOnEditorActionListener(aInfo);
		
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, newX, newY);

		frameLayout.addView(editText, lp);
		aInfo.mEditText = editText;
		// The initial text is set after the listeners are attached, so the TextWatcher receives it
		// too.
		if (aInfo.mText != null)
		editText.setText(aInfo.mText);
		
		// Focus is always requested; the soft keyboard is forced open only when mIsRequestFocus is
		// set.
		editText.requestFocus();
		
		if (aInfo.mIsRequestFocus)
			((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
				.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		
		return aInfo;
	}
	
	public void HideKeyboard(){
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token comes from getCurrentFocus(); nothing happens when no view holds focus.
		View focused = MainActivity.this.getCurrentFocus();
		if (focused != null)
			inputManager.hideSoftInputFromWindow(focused.getWindowToken(),0);
	}
	
	/**
	 * Only detaches the view from the overlay; the TextInputInfo still holds the EditText and
	 * remains its listener.
	 */
	public void DestroyTextInput(EditText editText) {
		frameLayout.removeView(editText);
	}
	
	/**
	 * Takes screen pixels directly, with no viewport conversion; the view is removed and re-added
	 * with new AbsoluteLayout params to move it.
	 */
	public void MoveTextInput(EditText editText, int aX, int aY) {
		frameLayout.removeView(editText);
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
        		AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
        		AbsoluteLayout.LayoutParams.WRAP_CONTENT,aX, aY );
        frameLayout.addView(editText, lp);
	}
	
	public void RequestFocusForTextInput(EditText editText) {				
		((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
		.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}
	
	
	/**
	 * Used as a plain Runnable on mHandler rather than scheduled on a Timer; each run queues the
	 * next.
	 */
	class UpdateTimeTask extends TimerTask{
		private MainActivity game;
		public UpdateTimeTask(MainActivity game) {
			this.game = game;
		}
		
		public void run() {
			game.OnTimer();
			
			// Reschedule on the handler roughly once per frame
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 16);
		}
	}
	private Timer timer;

	/**
	 * Set by OpenWifiSettings from any thread and consumed by OnTimer, so startActivity happens on
	 * the UI thread.
	 */
	public boolean mIsNeedOpenWifiSettings = false;
	
	private boolean mIsBillingSupported = false;

	private boolean mIsUseAmazonBilling = false;
	
	/**
	 * Runs on the UI thread via mHandler; it handles deferred requests, polls text inputs and
	 * FBConnect, and performs any pending hide.
	 */
	public void OnTimer() {	
		if (mIsNeedOpenWifiSettings) {
			mIsNeedOpenWifiSettings = false;
			RealOpenWifiSettings();
		}
		
		textInputsManager.Update();
		FBConnect.STimerUpdate();
		
		
		if (mIsNeedHide) {
			moveTaskToBack(true);
			mIsNeedHide = false;
		}
	}
	
	public void SetUiOrientation(int aOrientation) {
		setRequestedOrientation(aOrientation);
	}
	
	@Override
	protected void onPause() {
		Log.e("JAVA", "onPause");
		super.onPause();
		// AppResumed is cleared before teardown, while AppRealActive is cleared only after RealOff
		// finishes.
		AppResumed = false;
		RealOff();
	}
	
	protected void RealOff() {
		glView.onPause();
		// Removes this listener from all sensors but leaves isAccelerometerStarted untouched, so
		// RealOn can re-register.
		mSensorManager.unregisterListener(this);
		if (SoundManager.instance != null)
			SoundManager.instance.onApplicationPause();
		if (textInputsManager != null)
			textInputsManager.onApplicationPause();		
		onApplicationPause();
		AppRealActive = false;
	}
	
	@Override
	protected void onResume() {
		Log.e("JAVA", "onResume");
		super.onResume();
		AppResumed = true;
		RealOn();
	}
	
	/**
	 * Mirrors RealOff: GL, accelerometer (only if started), sound, text inputs, then native
	 * resume, with AppRealActive set last so touches are accepted only after everything is back.
	 */
	protected void RealOn() {
		glView.onResume();
		if (isAccelerometerStarted)
			mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
		if (SoundManager.instance != null)
			SoundManager.instance.onApplicationResume();

		if (textInputsManager != null)
		textInputsManager.onApplicationResume();	
		
		if (mIsUseAmazonBilling) {
			PurchasingManager.initiateGetUserIdRequest();		
		}
		onApplicationResume();	
		AppRealActive = true;
	}
	
	static native void onTouchDown(float x, float y);
	static native void onTouchMove(float x, float y);
	static native void onTouchUp(float x, float y);
	static native void onOrientationChange(int orientation);
	static native void onDoubleTap(float x, float y);
	static native void onMultipleTouchDown(int finger, float x, float y);
	static native void onMultipleTouchUp(int finger, float x, float y);
	static native void onMultipleTouchMove(int finger, float x, float y);
	static native void onStartMultipleTouchSend();
	static native void onEndMultipleTouchSend();
	static native void onDialogOk(long callbackId);
	static native void onDialogCancel(long callbackId);
	static native void onDialogError(long callbackId);
	static native void onHttpComplete(int aId, byte[] array);
	static native void onHttpError(int aId);	
	static native boolean onMenuKeyDown();
	static native boolean onBackKeyDown();
	
	static native void render();
	
	static native void initWindow(int aWidth, int aHeight);
	static native void onWindowChanged(int aWidth, int aHeight);
	static native void killWindow();
	
	static native void onApplicationPause();
	static native void onApplicationResume();
	
	public static native void amazonPaymentResult(int aResult, String aId);
	
	/**
	 * Gates AddTouchInfo; true only between the end of RealOn and the end of RealOff.
	 */
	public boolean AppRealActive = false;
	public boolean AppResumed = false;
	public boolean AppInFocus = false;
	
	@Override
    public void onSensorChanged(SensorEvent event)  {          
      switch (event.sensor.getType())  {
          case Sensor.TYPE_ACCELEROMETER:        	
        	 // Dividing by standard gravity reports acceleration in g: a reading of 9.80665 m/s²
        	 // becomes 1.0.
        	 onDidAccelerate( event.values[0] / SensorManager.GRAVITY_EARTH, event.values[1] / SensorManager.GRAVITY_EARTH, event.values[2] / SensorManager.GRAVITY_EARTH );
             break;
      }
    }
	@Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      int orientation = newConfig.orientation;
      // Forwards Configuration.orientation (portrait or landscape constant) unchanged to native
      // code.
      onOrientationChange(orientation);      
    }
    
    static native void onDidAccelerate(float x, float y, float z);
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back and menu are consumed and queued for SRender; returning true stops the default back
    	// action of finishing the activity.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU)) {
        	mKeyInfos.add(new KeyInfo(keyCode, event));
        	return true;
        }
    	
    	return super.onKeyDown(keyCode, event);
    }
    
    public static void OpenUrl(String link) {
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	i.setData(Uri.parse(link));
    	// Throws ActivityNotFoundException when no installed app handles the URI.
    	instance.startActivity(i);
    }
    
    public static void Share(String title, String subject, String text) {
    	Intent intent=new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);		
		// Opens a chooser titled with title; subject and text go out as plain-text extras.
		instance.startActivity(Intent.createChooser(intent,title));
    }
    
    /**
     * Posts to the UI handler, so it can be called from any thread; the dialog is built against
     * whatever instance is current when the runnable runs.
     */
    public static void showAlert(final String title, final String text) {
    	class AlertRunnable implements Runnable {
			public void run() {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.getInstance());
				alertBuilder.setTitle(title);
				alertBuilder.setMessage(text);
				alertBuilder.create().show();
			}
		}
		AlertRunnable runnable = new AlertRunnable();
		instance.getHandler().post(runnable);
    }
    
    /**
     * Reports one of three outcomes to native code with handlerId: OK gives onDialogOk, the
     * negative button gives onDialogCancel, and back or outside-touch cancellation (only possible
     * when isCancelable) gives onDialogError. Button handlers call dismiss, which does not fire
     * the cancel listener, so each outcome is reported once.
     */
    public static void showDialog(final String title, final String text, final String okButtonText, final String cancelButtonText, final long handlerId, final boolean isCancelable) {
    	Log.e("JAVA", "showDialog start");
    	
    	class DialogRunnable implements Runnable {
			public void run() {
				Log.e("JAVA", "showDialog run start");
				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.getInstance());  
		        
		    	alertDialog.setTitle(title);  
		    	alertDialog.setMessage(text);  
		    	alertDialog.setCancelable(isCancelable);
		        	        
		        alertDialog.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {  
		            public void onClick(DialogInterface dialog, int id) {  
		            	Log.e("JAVA", "showDialog PositiveButton onClick start");
		            	dialog.dismiss();  
		                onDialogOk(handlerId); 
		                Log.e("JAVA", "showDialog PositiveButton onClick end");
		            }  
		        });  
		        alertDialog.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {  
		            public void onClick(DialogInterface dialog, int id) {  
		            	Log.e("JAVA", "showDialog NegativeButton onClick start");
		            	dialog.dismiss(); 
		                onDialogCancel(handlerId);   
		                Log.e("JAVA", "showDialog NegativeButton onClick end");
		            }  
		        });
		         
		        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					public void onCancel(DialogInterface dialog) {
						Log.e("JAVA", "showDialog onCancel start");
						onDialogError(handlerId);
						Log.e("JAVA", "showDialog onCancel end");
					}
				});
		        
		        Log.e("JAVA", "showDialog before show");
		        alertDialog.create().show();  
	            
		        Log.e("JAVA", "showDialog run end");
			}
		}
		DialogRunnable runnable = new DialogRunnable();
		instance.getHandler().post(runnable);
    	
    	Log.e("JAVA", "showDialog end");
    }
    
    public static String GetDeviceId() {
    	return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    public static String GetLanguage() {
    	// Returns the current locale's language code, such as "en".
    	return instance.getResources().getConfiguration().locale.getLanguage();
    }
    
    public static boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);        
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True when any active network is connected or still connecting.
        return netInfo != null && netInfo.isConnectedOrConnecting();
        
    }
    public static boolean isWifiConnected() {
    	ConnectivityManager connManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	// Unlike isOnline, true only for a fully connected Wi-Fi network.
    	return  ((wifiInfo !=null) && (wifiInfo.isConnected()));
    }
    
    private void RealOpenWifiSettings() {
    	Intent intent = new Intent(Intent.ACTION_MAIN, null);
    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
    	// Targets the system settings app's Wi-Fi screen by explicit component; startActivity
    	// throws ActivityNotFoundException on devices without it.
    	ComponentName cn = new ComponentName("com.android.settings","com.android.settings.wifi.WifiSettings");
    	intent.setComponent(cn);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    }
    
    public static void OpenWifiSettings() {
    	// Only sets a flag; the settings screen opens on the next OnTimer tick.
    	instance.mIsNeedOpenWifiSettings = true;
    }
    
    public void terminate() {
    	super.onDestroy();
		finish();
    }
    
    public static void Exit() {
    	instance.terminate();
    }
    
    public static TextInputsManager GetTextInputsManager() {
    	return instance.textInputsManager;
    }
    
    public static void SSetUiOrientation(int aOrientation) {
    	instance.SetUiOrientation(aOrientation);
    }
    
    public static void StartAccelerometer(int interval) {
    	// Repeated calls are no-ops while started; the rate is always SENSOR_DELAY_GAME.
    	if ((instance != null) && (!isAccelerometerStarted)) {
            //start listening
        	isAccelerometerStarted = true;
    	instance.mSensorManager.registerListener(instance, instance.mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
    	}
    }
    
    public static void StopAccelerometer() {
    	if ((instance != null) && (isAccelerometerStarted)) {
    	isAccelerometerStarted = false;
    	instance.mSensorManager.unregisterListener(instance);
    	}
    }
    
    /**
     * Replays queued touches in arrival order by state; entries with any other state are dropped
     * when the queue is cleared. Then keys: if native onBackKeyDown returns false, the app is
     * marked for hiding, the remaining keys are discarded and this call returns without running
     * the updates or render. Menu presses only notify native code.
     */
    public static void SRender() {
    	if (instance != null) {
			int i;
    		
    		for(i=0;i<instance.mTouchInfos.size();i++) {
				if (instance.mTouchInfos.get(i).state == TouchInfo.DOWN)					
					onTouchDown(instance.mTouchInfos.get(i).x,instance.mTouchInfos.get(i).y);
				else
				if (instance.mTouchInfos.get(i).state == TouchInfo.UP)
					onTouchUp(instance.mTouchInfos.get(i).x,instance.mTouchInfos.get(i).y);
				else
				if (instance.mTouchInfos.get(i).state == TouchInfo.MOVE)
					onTouchMove(instance.mTouchInfos.get(i).x,instance.mTouchInfos.get(i).y);
				else
				if (instance.mTouchInfos.get(i).state == TouchInfo.DOUBLE_TAP)
					onDoubleTap(instance.mTouchInfos.get(i).x, instance.mTouchInfos.get(i).y);
				
			}
    		instance.mTouchInfos.clear();
			
			for(i=0;i<instance.mKeyInfos.size(); i++) {
				if (instance.mKeyInfos.get(i).keyCode == KeyEvent.KEYCODE_BACK) {
					if (! onBackKeyDown()) {
						instance.mIsNeedHide = true;
						
						instance.mKeyInfos.clear();
						
						return;
				}
				} else 
				if (instance.mKeyInfos.get(i).keyCode == KeyEvent.KEYCODE_MENU) {
					onMenuKeyDown();			
				}
			}
			
			instance.mKeyInfos.clear();
			
			HttpManager.Update();
			FBConnect.SRenderUpdate();
			GameFileDownloader.Update();
    		render();
    	}
    }
    
    private void makeConsumablePayment(String serverUrl,String shopId,String productId, String paymentId) {
    }
    
    private void makeNonConsumablePayment(String serverUrl,String shopId,String productId, String paymentId) {
    }
    
    public static void SMakeConsumablePayment(String serverUrl,String shopId,String productId, String paymentId) {    	
    	instance.makeConsumablePayment(serverUrl, shopId, productId, paymentId);
    }
    
    public static void SMakeNonConsumablePayment(String serverUrl,String shopId,String productId, String paymentId) {    	
    	instance.makeNonConsumablePayment(serverUrl, shopId, productId, paymentId);
    }    
    
  @Override
  protected void onActivityResult (int requestCode, int resultCode, Intent data) {
  	Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
  	
  	// The billing helper gets the first chance at every result; only unhandled results reach the
  	// default implementation.
  	if (GooglePlayBilling.getHelper().handleActivityResult(requestCode, resultCode, data)) {
  		Log.d(TAG, "onActivityResult handled by IABUtil.");
  	}
  	else
  	{
  		super.onActivityResult(requestCode, resultCode, data);
  	}
  }
  
  public static boolean hasFeatureTelephony() {
	  boolean hasTelephony = false;	  
	  try {
		  // Any exception from the package manager leaves the answer false.
		  hasTelephony = instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);	  		  
	  } catch (Exception e) {
		
	  }
	  
	  return hasTelephony;
  }
  
  public static String getStringByIdentifier(String aId) {
	  String text = "";
	  Resources res = instance.getResources();
	  
	  try {
		  // An unknown name gives identifier 0; getString then throws, the exception is caught,
		  // and the empty string is returned.
		  int resId = res.getIdentifier(aId, "string", instance.getPackageName());
		  text = res.getString(resId);
	  } catch (Exception e) {
		 
	  }
	  
	  return text;
  }
  
  public static boolean isAudioMuted() {
	  boolean res = false;
	  AudioManager audioManager = (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);	  
	  int aRingerMode = audioManager.getRingerMode();
	  // Silent and vibrate ringer modes both count as muted; the normal mode returns false
	  // whatever the media volume.
	  if ((aRingerMode == AudioManager.RINGER_MODE_SILENT) 
			  || (aRingerMode == AudioManager.RINGER_MODE_VIBRATE)) 
		  res = true;
	  return res; 
  }
  
  
  
  /**
   * Maps each request id returned by PurchasingManager to the product id it was requested for.
   */
  public Map<String, String> amazonRequestIds = new HashMap<String, String>();    
  
  public static void AmazonRequestPayment(final String id) {  	
  	// Posted to the UI handler, so the purchase request and the map write both happen on the UI
  	// thread.
  	instance.mHandler.post(new Runnable() {
  		
  		public void run() {
  			  String requestId = PurchasingManager.initiatePurchaseRequest(id);
  		    MainActivity.instance.amazonRequestIds.put(requestId, id);		    
  		}
  	});
  }
      
  public void OnAmazonPurchaseGotten(String key) {
  	// An unknown key yields a null id, which is still passed on; result 1 reports success.
  	String id = amazonRequestIds.get(key);
  	Log.e("MainActivity", "OnPurchaseGotten " + key + " " + id);
  	amazonPaymentResult(1, id);
  }
  
  public void OnAmazonPurchaseError(String key) {
  	String id = amazonRequestIds.get(key);
  	Log.e("MainActivity", "OnPurchaseError " + key + " " + id);
  	// Same lookup as the success path, reported with result 0.
  	amazonPaymentResult(0, id);
  }
  

}
