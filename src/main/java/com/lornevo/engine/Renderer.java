/*
 * Runs the game's frame loop on a GLSurfaceView and hands each surface event to MainActivity.
 * Creating the surface sets up the window at the activity's stored screen size. Each resize
 * records the new size and passes it on. Each frame renders only once both stored dimensions are
 * nonzero. load_texture separately decodes a named application asset into a Bitmap, or gives null.
 */
package com.lornevo.engine;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//--------------------------------------------------------------------------------------------------
public class Renderer implements GLSurfaceView.Renderer
{
  //------------------------------------------------------------------------------------------------
  
  private int mWidth;
  /**
   * Both stay 0 until the first onSurfaceChanged, and onDrawFrame uses them only as a guard.
   */
  private int mHeight;

  //------------------------------------------------------------------------------------------------  
  public void onDrawFrame(GL10 gl)
  {
    // Frames drawn before any size arrives, or after a resize to zero width or height, skip
    // rendering entirely.
    if ((mWidth != 0) && (mHeight != 0))
    {
      MainActivity.SRender();
    }
  }

  //------------------------------------------------------------------------------------------------  
  public void onSurfaceChanged(GL10 gl, int width, int height)
  {
    Log.e("Java", "onSurfaceChanged width " + width +" height " + height);

    mWidth = width;
    mHeight = height;

    MainActivity.onWindowChanged(mWidth, mHeight);
  }

  //------------------------------------------------------------------------------------------------  
  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    Log.e("Java", "onSurfaceCreated");

    // Uses the activity's stored screen size, not a surface size; the real surface size arrives
    // later through onSurfaceChanged.
    MainActivity.initWindow(MainActivity.screenWidth, MainActivity.screenHeight);
  }

  //------------------------------------------------------------------------------------------------  
  public static Bitmap load_texture(String fname)
  {
    Log.e( "load_texture", fname );
    Bitmap bitmap = null;

    AssetManager am = MainActivity.application.getAssets();
    InputStream is = null;

    try
    {
      // loads from the application assets
      is = am.open(fname);

      // decodeStream returns null for data it cannot decode, so the result can be null even when
      // no exception occurs.
      bitmap = BitmapFactory.decodeStream(is);
      is.close();
    }
    catch (IOException e)
    {
      Log.e( "load_texture:open() fail", "load_texture:open() fail");
      // Callers get null both for a missing asset and for undecodable data, so they must check
      // before using the bitmap.
      bitmap = null;
    }
    
    return bitmap;
  }
}
