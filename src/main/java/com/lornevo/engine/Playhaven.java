/*
 * Static entry points that each only write a debug log line through Tools.logDebug; the two native
 * methods carry request results into the loaded library.
 */
package com.lornevo.engine;

public class Playhaven {
	private static String LOG_TAG = "Playhaven";

	/**
	 * Read once when the class initialises, so it is null if that happens before
	 * MainActivity.onCreate.
	 */
	private static MainActivity sActivity = MainActivity.getInstance();
	
    public static void Init(String token, String secret) {
        Tools.logDebug(LOG_TAG, "Init");
    }

    public static void SendOpenApp() {
        Tools.logDebug(LOG_TAG, "SendOpenApp");
    }

    public static void SendContentRequest(String placement) {
        Tools.logDebug(LOG_TAG, "SendContentRequest");
    }

    public static void PreloadContentRequest(String placement) {
        Tools.logDebug(LOG_TAG, "PreloadContentRequest");
    }
 
    public static native void onPHRequestDidFail(String error);
    public static native void onPHRequestDidGetContent(String jsonBody);    
}
