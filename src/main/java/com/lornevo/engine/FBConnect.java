/*
 * Bridges Facebook login and Graph requests to native code, passing work between threads through
 * two locked queues. Each instance gets an id and joins a static list, and STimerUpdate and
 * SRenderUpdate poll every instance in that list. Login only queues a command; TimerUpdate later
 * runs it as realLogin, whose listener reports the outcome to native callbacks by connect id.
 * Graph requests run on their own threads and queue results, which RenderUpdate hands to the
 * native load or error callbacks.
 */
package com.lornevo.engine;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;

public class FBConnect {

	private static enum CommandType
	{
		LOGIN,
		LOGOUT,
	}
	
	/**
	 * Holds every live instance: the constructor adds each one and Destroy removes it, so a
	 * destroyed instance stops receiving the static updates.
	 */
	private static ArrayList<FBConnect> sConnects = new ArrayList<FBConnect>();
	private static int sIdCounter = 0;
	private int mId;
	private Facebook mFacebook;
	
	private class Command
	{
		public CommandType commandType;
		public String param1;
		public String[] params1;
	}
	
	private class RequestData
	{
		public String stringData = "";
		public byte[] binaryData = null;
		public int handlerId = -1;
		public boolean isError = false;
		public String errorText = "";
	}
	
	private ArrayList<Command> mCommands = new ArrayList<Command>();
	private ArrayList<RequestData> mRequestDatas = new ArrayList<RequestData>();
	
	public FBConnect()
	{
		Log.e("FBConnect", "FBConnect_Created");
		
		// Ids come from a counter that only grows, so the first instance is 0 and the next is 1;
		// ids are not reused after Destroy.
		mId = sIdCounter++;
		sConnects.add(this);
	}
	
	public void Destroy()
	{
		sConnects.remove(this);
	}
	
	public static FBConnect CreateFBConnect()
	{
		return new FBConnect();
	}
	
	public void Test()
	{
		Log.e("FBConnect", "FBConnect_Test");
	}
	
	public int GetId()
	{
		return mId;
	}
	
	/**
	 * Only queues the login so it runs later from TimerUpdate; appId and permissions pass
	 * unchanged to realLogin.
	 */
	public void Login(String appId, String[] permissions)
	{
		Log.e("FBConnect", "FBConnect_Login");
		
		Command aCommand = new Command();
		aCommand.commandType = CommandType.LOGIN;
		aCommand.param1 = appId;
		aCommand.params1 = permissions;
		synchronized (mCommands) { mCommands.add(aCommand); }
	}
	
	/**
	 * Creates the Facebook object that requestWithGraphPath uses, so requests depend on a login
	 * that TimerUpdate has already processed.
	 */
	public void realLogin(String appId, String[] permissions)
	{
		Log.e("FBConnect", "FBConnect_realLogin");
		
		mFacebook = new Facebook(appId);
		
		mFacebook.authorize(MainActivity.instance, permissions, new FBSessionListener(this));
	}
	
	/**
	 * Runs the request on a new thread and never blocks the caller; the result reaches native code
	 * later through RenderUpdate, or directly from the worker on a URL or I/O failure.
	 */
	public void requestWithGraphPath(final String aGraphPath, final int aHandlerId)
	{
		Log.e("FBConnect", "FBConnect_requestWithGraphPath");
		
		Runnable aRunnable = new Runnable()
		{
			public void run() 
			{
				byte[] aResult;
				try {
						aResult = mFacebook.request(aGraphPath);
					} 
				catch (MalformedURLException e) {
						Log.e("FBConnect", "e = " + e.getMessage());
						// Unlike the parse outcomes below, URL and I/O failures call
						// onRequestError at once from the worker thread instead of queuing.
						onRequestError(GetId(), aHandlerId, e.getMessage());
						return;
					
					} 
				catch (IOException e) {
						Log.e("FBConnect", "e = " + e.getMessage());
						onRequestError(GetId(), aHandlerId, e.getMessage());
						return;
					}
				
				String aStringResult = new String(aResult);
				
				try 
				{
					// Parsing only checks the body, and its result is discarded while the raw text
					// is queued; a FacebookError raised here is queued as an error carrying its
					// message.
					Util.parseJson(aStringResult);
					
					RequestData aRequestData = new RequestData();
					aRequestData.stringData = aStringResult;
					aRequestData.handlerId = aHandlerId;
					aRequestData.isError = false;
					synchronized (mRequestDatas) { mRequestDatas.add(aRequestData); }
				} 
				catch (JSONException e) 
				{
					Log.e("FBConnect", "json error");
					final RequestData aRequestData = new RequestData();
					aRequestData.binaryData = aResult;
					aRequestData.handlerId = aHandlerId;
					// A body that is not JSON is not an error. RenderUpdate sends it to
					// onRequestLoadBynary because binaryData is non-null.
					aRequestData.isError = false;
					synchronized (mRequestDatas) { mRequestDatas.add(aRequestData); }
				} 
				catch (FacebookError e) 
				{
					Log.e("FBConnect", "facebook error");
					RequestData aRequestData = new RequestData();
					aRequestData.handlerId = aHandlerId;
					aRequestData.isError = true;
					aRequestData.errorText = e.getMessage();
					synchronized (mRequestDatas) { mRequestDatas.add(aRequestData); }
				}
			}
	    };
		
		Thread aThread = new Thread(aRunnable);
		aThread.start();
	}
	
	// in game thread; Login adds to mCommands under its lock
	public void TimerUpdate()
	{
		// realLogin runs while the lock is held, so Login calls from other threads wait until the
		// batch is done; clearing afterwards means each queued command runs once.
		synchronized (mCommands)
		{
			for (int i = 0; i < mCommands.size(); ++i)
			{
				switch (mCommands.get(i).commandType)
				{
				case LOGIN:
					realLogin(mCommands.get(i).param1, mCommands.get(i).params1);
					break;
				// LOGOUT commands are dropped without any action.
				case LOGOUT:
					break;
				default:
					break;
				}
			}
			mCommands.clear();
		}
	}
	
	// in render thread; the request threads add to mRequestDatas under its lock
	public void RenderUpdate()
	{
		synchronized (mRequestDatas)
		{
			for (int i = 0; i < mRequestDatas.size(); ++i)
			{
				// Entries are dispatched in arrival order; the error flag is checked first, then
				// text versus binary by whether binaryData is set.
				if (mRequestDatas.get(i).isError)
				{
					onRequestError(GetId(),
							mRequestDatas.get(i).handlerId,
							mRequestDatas.get(i).errorText);
				}
				else
				{
					if (mRequestDatas.get(i).binaryData == null)
					{
						onRequestLoad(GetId(),
									mRequestDatas.get(i).handlerId,
									mRequestDatas.get(i).stringData);
					}
					else
					{
						onRequestLoadBynary(GetId(),
								mRequestDatas.get(i).handlerId,
								mRequestDatas.get(i).binaryData);
					}
				}
			}
			mRequestDatas.clear();
		}
	}
	
	public static void STimerUpdate()
	{
		for (int i = 0; i < sConnects.size(); ++i)
		{
			sConnects.get(i).TimerUpdate();
		}
	}
	
	public static void SRenderUpdate()
	{
		for (int i = 0; i < sConnects.size(); ++i)
		{
			sConnects.get(i).RenderUpdate();
		}
	}
	
	
	public static native void onLoginCompleted(int connectId);
	public static native void onLoginError(int connectId);
	public static native void onLoginCanceled(int connectId);
	
	public static native void onRequestError(int connectId, int handlerId, String errorText);
	public static native void onRequestLoad(int connectId, int handlerId, String allData);
	public static native void onRequestLoadBynary(int connectId, int handlerId, byte[] allData);
	
	/**
	 * Maps the four dialog outcomes to native callbacks tagged with the owning connect id:
	 * completion to onLoginCompleted, both error kinds to onLoginError, and cancel to
	 * onLoginCanceled.
	 */
	class FBSessionListener implements Facebook.DialogListener {

		private FBConnect mFBConnect;
		
		public FBSessionListener(FBConnect aFBConnect)
		{
			mFBConnect = aFBConnect;
		}
		
		public void onComplete(Bundle values) {
			Log.e("FBConnect", "FBSessionListener_onComplete");
			onLoginCompleted(mFBConnect.GetId());
		}
		
		public void onFacebookError(FacebookError e) {
			Log.e("FBConnect", "FBSessionListener_onFacebookError " + e.getMessage() );
			onLoginError(mFBConnect.GetId());
		}
		
		public void onError(DialogError e) {
			Log.e("FBConnect", "FBSessionListener_onError " + e.getMessage() );
			onLoginError(mFBConnect.GetId());
		}
		
		public void onCancel() {
			Log.e("FBConnect", "FBSessionListener_onCancel");
			onLoginCanceled(mFBConnect.GetId());
		}
	}
}
