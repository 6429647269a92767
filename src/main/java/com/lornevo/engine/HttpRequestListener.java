/*
 * Carries one threaded request's outcome from its worker thread to the thread that calls Update.
 * The worker calls one on* method, which sets state; Update then passes the data or the error to
 * MainActivity under the request's id.
 */
package com.lornevo.engine;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;

public class HttpRequestListener
{
	private static int ST_STARTED = 0;
	private static int ST_COMPLETED = 1;
	private static int ST_ERROR = 2;
	
	private byte[] data;
	private int id;
	// Volatile, and set after data: the thread that calls Update then sees the data with it.
	private volatile int state;
		
	public HttpRequestListener(int aId)
	{
		id = aId;
		state = ST_STARTED;
	}
	
	/**
	 * Returns false while the request is still running. After reporting it returns true but keeps
	 * its state, so a further call would report again; HttpManager removes it for that reason.
	 */
	public boolean Update()
	{
		boolean done = false;
		if (state == ST_COMPLETED)
		{
			MainActivity.onHttpComplete(id, data);
			done = true;
		}
		else if (state == ST_ERROR)
		{
			MainActivity.onHttpError(id);
			done = true;
		}
		return done;
	}

	public void onComplete(byte[] response) 
	{
		Log.e("Java", "HttpRequestListener.onComplete");
		data = response;
		state = ST_COMPLETED;
	}

	public void onIOException(IOException e) 
	{
		Log.e("Java", "HttpRequestListener.onIOException " + e.getMessage());
		state = ST_ERROR;
	}

	public void onFileNotFoundException(FileNotFoundException e) 
	{
		Log.e("Java", "HttpRequestListener.onFileNotFoundException " + e.getMessage());
		state = ST_ERROR;
	}

	public void onURISyntaxException(URISyntaxException e) 
	{
		Log.e("Java", "HttpRequestListener.onURISyntaxException " + e.getMessage());
		state = ST_ERROR;
	}
}
