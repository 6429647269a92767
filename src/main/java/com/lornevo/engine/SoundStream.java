/*
 * Plays one asset through a MediaPlayer prepared in the constructor. It reconciles two kinds of
 * pause: the game's pause, set through SetPause, and the app's lifecycle pause. The output volume
 * is the stream volume times the group volume, or zero when muted, and each volume change ends in
 * AdjustVolume so mute always wins. Play, SetPause and onApplicationResume share
 * mIsStartedOnResume so that nothing starts while the app is paused. IsPlaying reports game-paused
 * streams as alive so SoundManager.Update keeps them.
 */
package com.lornevo.engine;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

//==================================================================================================
public class SoundStream
{
  //------------------------------------------------------------------------------------------------
  private int            mSoundHandle  = -1;
  /**
   * Wraps one MediaPlayer for a single play of an asset. The player stays null when the asset
   * cannot be opened or played, and every method checks for that.
   */
  private int            mSoundID      = -1;
  private MediaPlayer    mMediaPlayer      ;
  /**
   * Output is this times mGroupVolume, e.g. 0.5 × 0.8 plays at 0.4 on both channels.
   */
  private float          mVolume           ;
  private float          mGroupVolume      ;
  private boolean        mLooped           ;
  private int            mGroup            ;
  /**
   * The game's own pause flag, kept apart from mIsApplicationPaused, which follows the app
   * lifecycle.
   */
  private boolean        mPaused           ;
  /**
   * Starts false; SoundManager sets it through SetMuted before playing, pausing or resuming.
   */
  private boolean        mIsAudioMuted     ;
  private boolean        mIsApplicationPaused     ;
  // Set while the app is paused for a stream that was playing or that the game played meanwhile
  private boolean        mIsStartedOnResume       ;
  
  //------------------------------------------------------------------------------------------------
  public SoundStream( int aSoundHandle, int aSoundID, String aFileName, boolean aIsLooped, int aGroup )
  {
    mSoundHandle = aSoundHandle;
    mSoundID     = aSoundID;
    mLooped      = aIsLooped;
    mVolume      = 1.0f;
    mPaused      = false;
    mIsApplicationPaused    = false;
    mGroup       = aGroup;
    // Both volumes start at 1.0, so a new stream is at full volume until a setter changes it.
    mGroupVolume = 1.0f;
    
    AssetFileDescriptor afd;
    
    try 
    {
      afd = MainActivity.instance.getAssets().openFd( aFileName );
    }
    catch( Exception ex )
    {
      Log.e( "Java Error", "CANNOT FIND SOUND IN ASSETS: " + aFileName );
      // Returns with the player null; IsPlaying then reports false and SoundManager.Update removes
      // the stream.
      return;
    }
    mMediaPlayer = new MediaPlayer();
    mMediaPlayer.reset();
    try {
      mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      // prepare() is synchronous, so Play can start the player right after construction.
      mMediaPlayer.prepare();
      } catch (Exception e) {
        Log.e( "Java Error", "CANNOT READ SOUND FILE IN ASSETS: " + aFileName );
        mMediaPlayer.release();
        // Released and nulled so every later method skips the player.
        mMediaPlayer = null;
        return;
      } finally {
        // The player keeps its own copy of the descriptor.
        try { afd.close(); } catch (Exception e) { }
      }
    
    // A looping player never ends by itself, so it stays in the manager's list until stopped.
    mMediaPlayer.setLooping(mLooped);
  }
  
  //------------------------------------------------------------------------------------------------
  public void Destroy()
  {
    if(mMediaPlayer != null)
    {
      mMediaPlayer.release();
    }
    
    // Nulled after release so a second Destroy or any later call skips the player.
    mMediaPlayer = null;
  }
  
  //------------------------------------------------------------------------------------------------
  public void onApplicationPause()
  {
    mIsApplicationPaused = true;
    
    if(mMediaPlayer != null)
    {
      // A stream paused by the game is not playing here, so it is not marked and stays paused
      // after resume.
      mIsStartedOnResume = mMediaPlayer.isPlaying();
      if(mIsStartedOnResume)
      {
        mMediaPlayer.pause();
      }
    }
  }
  
  //------------------------------------------------------------------------------------------------
  public void onApplicationResume()
  {
    mIsApplicationPaused = false;
    
    if(mMediaPlayer != null)
    {
      // Streams the game paused stay paused after the app resumes. Of the others, only those that
      // were playing at the pause or were played since start again: an ended stream stays ended.
      if(!mPaused && mIsStartedOnResume)
      {
        mMediaPlayer.start();
        // Reapplies the volume after restarting so a mute change made during the pause is heard.
        AdjustVolume();
      }
    }
  }
  
  //------------------------------------------------------------------------------------------------
  public int GetSoundHandle()
  {
    return( mSoundHandle );
  }

  //------------------------------------------------------------------------------------------------
  public int GetSoundID()
  {
    return( mSoundID );
  }
  
  //------------------------------------------------------------------------------------------------
  public int Group()
  {
    return( mGroup );
  }
  
  //------------------------------------------------------------------------------------------------
  public void SetGroupVolume( float aGroupVolume )
  {
    mGroupVolume = aGroupVolume;
    // AdjustVolume runs last, so a muted stream is set back to zero right after this line.
    if(mMediaPlayer != null) mMediaPlayer.setVolume( mVolume*mGroupVolume, mVolume*mGroupVolume );
    
    AdjustVolume();
  }
  
  //------------------------------------------------------------------------------------------------
  public void SetVolume( float aVolume )
  {
    mVolume = aVolume;
    if(mMediaPlayer != null) mMediaPlayer.setVolume( mVolume*mGroupVolume, mVolume*mGroupVolume );
    
    AdjustVolume();
  }
  
  //------------------------------------------------------------------------------------------------
  public void AdjustVolume()
  {
    if(mMediaPlayer != null)
    {
      if(mIsAudioMuted)
      {
        // Only the player is silenced; mVolume and mGroupVolume keep their values, so unmuting
        // restores e.g. 0.4.
        mMediaPlayer.setVolume    (  0.0f,   0.0f );
      }
      else
      {
        mMediaPlayer.setVolume( mVolume*mGroupVolume, mVolume*mGroupVolume );
      }
    }
  }
  
  //------------------------------------------------------------------------------------------------
  public void Play()
  {
    mPaused = false;
    // While the app is paused, Play only clears mPaused and marks the stream;
    // onApplicationResume does the actual start.
    if(!mIsApplicationPaused)
    {
      if(mMediaPlayer != null)
      {  
        // With a null player, Play only clears mPaused.
        mMediaPlayer.start();
        AdjustVolume();
      }
    }
    else
    {
      // Nothing starts here; onApplicationResume starts the player only if mPaused is still false
      // then.
      mIsStartedOnResume = true;
    }
  }
  
  //------------------------------------------------------------------------------------------------
  public void Stop()
  {
    mPaused = false;
    // StopSound in SoundManager destroys the stream right after this, so a stopped stream is not
    // played again.
    if(mMediaPlayer != null) mMediaPlayer.stop();
  }
  
  //------------------------------------------------------------------------------------------------
  void SetPause( boolean aIsPause )
  {
    // A repeated call with the same value changes nothing.
    if(mPaused != aIsPause)
    {
      mPaused = aIsPause;
      if(mMediaPlayer != null)
      {
        if(mPaused)
        {
          // Pausing leaves mIsStartedOnResume alone; resume checks mPaused first, so the stream
          // stays paused.
          mMediaPlayer.pause();
        }
        else if(mIsApplicationPaused)
        {
          // As in Play, the app's resume starts it.
          mIsStartedOnResume = true;
        }
        else
        {
            mMediaPlayer.start();
            // Volume is reapplied after restarting so the current mute state holds.
            AdjustVolume();
        }
      }
    }
  }
  
  //------------------------------------------------------------------------------------------------
  void SetMuted( boolean aMuted )
  {
    mIsAudioMuted = aMuted;
    // The mute state takes effect at once, not only on the next start.
    AdjustVolume();
  }
  
  //------------------------------------------------------------------------------------------------
  boolean IsPaused()
  {
    return( mPaused );
  }
  
  //------------------------------------------------------------------------------------------------
  boolean IsLooped()
  {
    return( mLooped );
  }
  
  //------------------------------------------------------------------------------------------------
  boolean IsPlaying()
  {
    boolean retCode = false;
    
    if(mMediaPlayer == null)
    {
      // A stream without a player reports false so SoundManager.Update releases it.
      retCode = false;
    }
    
    else
    {
      // a paused stream still counts as playing so it is not cleaned up
      if(mPaused)
      {
        retCode = true;
      }
      
      else
      {
        // A finished non-looping player reports false here, and SoundManager.Update then releases
        // it.
        retCode = mMediaPlayer.isPlaying();
      }
    }
    
    return( retCode );
  }
}
