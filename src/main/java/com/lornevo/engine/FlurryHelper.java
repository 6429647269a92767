/*
 * Wraps Flurry analytics so that nothing is sent unless native code supplies a non-empty Flurry
 * id. onStart fetches the id through GetFlurryId and opens a session with it. Every other method
 * checks the same stored id and returns early without one, so calls made before onStart do
 * nothing. The event and user-attribute methods log their arguments and then forward them to
 * FlurryAgent.
 */
package com.lornevo.engine;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {
	/**
	 * Null until onStart runs; onStop and the logging methods rely on the value from the most
	 * recent onStart.
	 */
	private static String sId = null;
	
	public static void onStart() {
        sId = GetFlurryId();
        Log.e("FlurryHelper", "sId [" + sId + "]");
        if (sId != null && sId.length() != 0)
        {
        	FlurryAgent.onStartSession(MainActivity.instance, sId);
        }
    }

    public static void onStop() {
    	if (sId != null && sId.length() != 0)
	    {
	    	FlurryAgent.onEndSession(MainActivity.instance);
	    }
    }

    public static void LogEvent(String aEventName)
    {
    	if (sId == null || sId.length() == 0)
    	{
    		return;
    	}
    	Log.e("FlurryHelper", "LogEvent [" + aEventName + "]");
    	FlurryAgent.logEvent(aEventName);
    }
    
    /**
     * Names and values are paired by index: values needs at least as many entries as names, extra
     * values are ignored, and a repeated name keeps its last value.
     */
    public static void LogEventWithParameters( String aEventName, String[] aParametersNames, String[] aParametersValues)
    {
    	if (sId == null || sId.length() == 0)
    	{
    		return;
    	}
    	Log.e("FlurryHelper", "LogEventWithParameters [" + aEventName + "] aParametersNames.length "+aParametersNames.length+" aParametersValues.length "+aParametersValues.length);
    	Map<String, String> aParams = new HashMap<String, String>();
    	
    	for (int i = 0; i < aParametersNames.length; ++i)
    	{
    		aParams.put(aParametersNames[i], aParametersValues[i]);
    		Log.e("FlurryHelper", "aParametersNames[i], aParametersValues[i] "+aParametersNames[i]+" "+aParametersValues[i]);
    	}
    	FlurryAgent.logEvent(aEventName, aParams);
    }
    
    public static void LogEventTimed( String aEventName, boolean aTimed )
    {
    	if (sId == null || sId.length() == 0)
    	{
    		return;
    	}
    	Log.e("FlurryHelper", "LogEventTimed [" + aEventName + "] aTimed = " + aTimed);
    	FlurryAgent.logEvent(aEventName, aTimed);
    }
    
    /**
     * Pairs names and values the same way as LogEventWithParameters, and passes aTimed on with
     * them; EndTimedEvent takes the same event name.
     */
    public static void LogEventTimedWithParameters( String aEventName, String[] aParametersNames, String[] aParametersValues, boolean aTimed)
    {
    	if (sId == null || sId.length() == 0)
    	{
    		return;
    	}
    	Log.e("FlurryHelper", "LogEventTimedWithParameters [" + aEventName + "] aTimed = " + aTimed);
    	Log.e("FlurryHelper", "aParametersNames.length "+aParametersNames.length+" aParametersValues.length "+aParametersValues.length);
    	Map<String, String> aParams = new HashMap<String, String>();
    	
    	for (int i = 0; i < aParametersNames.length; ++i)
    	{
    		aParams.put(aParametersNames[i], aParametersValues[i]);
    	}
    	FlurryAgent.logEvent(aEventName, aParams, aTimed);
    }
    
    public static void EndTimedEvent( String aEventName )
    {
    	if (sId == null || sId.length() == 0)
    	{
    		return;
    	}
    	Log.e("FlurryHelper", "EndTimedEvent [" + aEventName + "]");
    	FlurryAgent.endTimedEvent(aEventName);
    }
    
    public static void SetUserID(String aUserID)
	{
    	if (sId == null || sId.length() == 0)
    	{
    		return;
    	}
    	Log.e("FlurryHelper", "SetUserID [" + aUserID + "]");
    	FlurryAgent.setUserId(aUserID);
    }
    
    public static void SetAge(int aAge)
	{
    	if (sId == null || sId.length() == 0)
    	{
    		return;
    	}
    	Log.e("FlurryHelper", "SetAge [" + aAge + "]");
		FlurryAgent.setAge(aAge);
	}
    
    public static void SetGender(boolean aIsMan)
	{		
    	if (sId == null || sId.length() == 0)
    	{
    		return;
    	}
    	
    	Log.e("FlurryHelper", "SetGender [" + aIsMan + "]");
		
		// true is sent as 1 and false as 0.
		if (aIsMan)
		{
			FlurryAgent.setGender((byte)1);
		}
		else
		{
			FlurryAgent.setGender((byte)0);
		}
	}
    
    //JNI
    static native String GetFlurryId();
}
