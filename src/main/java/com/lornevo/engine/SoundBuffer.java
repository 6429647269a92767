/*
 * Ties one sound file name to the id that its SoundManager returns on loading, and tracks a loaded
 * flag. Load asks the manager for an id and sets the flag. Unload returns the id to the manager
 * and resets both fields.
 */
package com.lornevo.engine;

import android.util.Log;

//==================================================================================================
public class SoundBuffer
{
  //------------------------------------------------------------------------------------------------
  private SoundManager mSoundManager;
  private String       mFileName;
  /**
   * -1 means no id is held.
   */
  private int          mSoundId  = -1;
  private boolean      mLoaded   = false;
  
  //------------------------------------------------------------------------------------------------
  public SoundBuffer( SoundManager aSoundManager, String aFileName )
  {
    mSoundManager = aSoundManager ;
    mFileName     = aFileName     ;
  }
  
  //------------------------------------------------------------------------------------------------
  public void Load()
  {
    Log.e( "JAVA", "SoundBuffer Load " + mFileName );

    mSoundId = mSoundManager.LoadSound( mFileName );
    // The flag is set whatever id LoadSound returned, so IsLoaded does not show whether loading
    // succeeded.
    mLoaded  = true;
  }
  
  //------------------------------------------------------------------------------------------------
  public void Unload()
  {
    // The current id is passed even if Load was never called, in which case it is -1.
    mSoundManager.UnloadSound( mSoundId );
    mSoundId = -1;
    mLoaded  = false;
  }
  
  //------------------------------------------------------------------------------------------------
  public boolean IsLoaded()
  {
    return( mLoaded );
  }
  
  //------------------------------------------------------------------------------------------------
  public int SoundId()
  {
    return( mSoundId );
  }
  
  //------------------------------------------------------------------------------------------------
  public SoundManager GetSoundManager()
  {
    return( mSoundManager );
  }
  
  //------------------------------------------------------------------------------------------------
  public String FileName()
  {
    return( mFileName );
  }
}
