/*
 * Fetches the body of an HTTP answer as bytes with the Apache HttpClient, either blocking (Get,
 * Post) or on a new thread per call (GetRequest, PostRequest). The threaded calls register an
 * HttpRequestListener under the caller's id and put the result or error into it. A later call to
 * Update hands the finished results on and drops their listeners. Any status of 400 or more is
 * turned into an exception, which the threads map to the listener's error callbacks.
 */
package com.lornevo.engine;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class HttpManager
{	
	/**
	 * Requests still waiting to be reported; the request methods add to it and Update removes from
	 * it.
	 */
	private static ArrayList<HttpRequestListener> mListeners = new ArrayList<HttpRequestListener>();
	
	/**
	 * Blocks the caller until the whole body has been read into memory; checkStatus throws before
	 * any body is read.
	 */
	public static byte[] Get(String url)
				throws MalformedURLException, IOException, URISyntaxException
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try
		{
			HttpUriRequest request = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(request);
			checkStatus(url, httpResponse);
			HttpEntity entity = httpResponse.getEntity();
			byte[] data = readBytes(entity.getContent());
			// Releases the answer's content once its bytes are copied, before the client is shut
			// down in finally.
			entity.consumeContent();
			return data;
		}
		finally
		{
			// Each request has its own client, and its connections close with it.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Header names and values pair up by index, and the loop runs over the names, so the values
	 * array needs at least as many entries. A null sendData fails at sendData.length; the threaded
	 * caller reports that as an IOException.
	 */
	public static byte[] Post(
			String url, 
			byte[] sendData, 
			String[] aHeaderFieldNames, 
			String[] aHeaderFieldValues)
			throws MalformedURLException, IOException, URISyntaxException
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try
		{
			HttpPost request = new HttpPost(url);
		
			// The buffer's capacity equals the data length, so buffer() returns an array of
			// exactly sendData.length bytes to use as the body.
			ByteArrayBuffer dataBuffer = new ByteArrayBuffer(sendData.length);
			dataBuffer.append(sendData, 0, sendData.length);
			ByteArrayEntity sendEntity = new ByteArrayEntity(dataBuffer.buffer());
		
			// setHeader replaces an earlier header of the same name, so a repeated name keeps only
			// its last value.
			for (int i = 0; i < aHeaderFieldNames.length; i++)
				request.setHeader(aHeaderFieldNames[i], aHeaderFieldValues[i]);
			request.setEntity(sendEntity);
		
			HttpResponse httpResponse = httpClient.execute(request);
			checkStatus(url, httpResponse);
			HttpEntity entity = httpResponse.getEntity();
			byte[] data = readBytes(entity.getContent());
			entity.consumeContent();
			return data;
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * An answer of 400 or more is an error: 404 throws FileNotFoundException and the others
	 * IOException.
	 */
	private static void checkStatus(String url, HttpResponse httpResponse)
			throws IOException
	{
		int status = httpResponse.getStatusLine().getStatusCode();
		// 404 must be tested first, or the >= 400 check below would catch it as a plain
		// IOException. Example: 404 gives FileNotFoundException, 500 gives "HTTP 500 for url", and
		// 200 or 302 pass.
		if (status == HttpStatus.SC_NOT_FOUND)
			throw new FileNotFoundException(url);
		if (status >= HttpStatus.SC_BAD_REQUEST)
			throw new IOException("HTTP " + status + " for " + url);
	}
	
	/**
	 * Copies the stream in 16 KB chunks until read returns -1; an empty body gives a zero-length
	 * array. The stream is not closed here; callers release it with consumeContent.
	 */
	private static byte[] readBytes(InputStream in)
			throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] data = new byte[16384];
		int nRead;
		while ((nRead = in.read(data, 0, data.length)) != -1)
 		{
			buffer.write(data, 0, nRead);
		}
		buffer.flush();
		return buffer.toByteArray();
	}
	
	public static void Update()
	{
		// Walks from the end so that removing index i does not shift the entries not yet visited.
		// A listener returns true once it has passed its data or error to MainActivity.
		for (int i = mListeners.size() - 1; i >= 0 ; --i)
		{
			if (mListeners.get(i).Update())
				mListeners.remove(i);
		}
	}
	
	/**
	 * Returns at once. The listener is added before the thread starts, so Update can see it while
	 * the request is running. The id comes back to MainActivity with the result.
	 */
	public static void PostRequest(final String url, int id, final byte[] sendData, final String[] aHeaderFieldNames, final String[] aHeaderFieldValues)
	{
		Log.e("Java", "PostRequest");
		final HttpRequestListener listener = new HttpRequestListener(id);
		mListeners.add(listener);
		
		Thread thread =new Thread() 
		{
    		@Override
    		public void run() 
    		{
    			try
    			{
    				byte[] data = Post(url, sendData, aHeaderFieldNames, aHeaderFieldValues);
		    		listener.onComplete(data);
    			}
    			catch(FileNotFoundException e)
    			{
    				listener.onFileNotFoundException(e);
    			} 
    			catch(URISyntaxException e) 
    			{
    				listener.onURISyntaxException(e);
				} 
    			catch (IOException e) 
    			{
    				listener.onIOException(e);
				} 
    			catch (RuntimeException e) 
    			{
    				// An address that cannot be sent, or an answer without a body
    				listener.onIOException(new IOException(e));
				} 
    		}
    	};
    	
    	thread.start();
	}	
	
	/**
	 * Works the same as PostRequest, but sends a GET without a body or headers.
	 */
	public static void GetRequest(final String url, int id)
	{
		Log.e("Java", "GetRequest");
		final HttpRequestListener listener = new HttpRequestListener(id);
		mListeners.add(listener);
		
		Thread thread =new Thread() 
		{
    		@Override
    		public void run() 
    		{
    			try
    			{
    				byte[] data = Get(url);
		    		listener.onComplete(data);
    			}
    			catch(FileNotFoundException e)
    			{
    				listener.onFileNotFoundException(e);
    			} 
    			catch(URISyntaxException e) 
    			{
    				listener.onURISyntaxException(e);
				} 
    			catch (IOException e) 
    			{
    				listener.onIOException(e);
				} 
    			catch (RuntimeException e) 
    			{
    				// An address that cannot be sent, or an answer without a body
    				listener.onIOException(new IOException(e));
				} 
    		}
    	};
    	
    	thread.start();
	}	
}
