/*
 * Keeps a registry of playable sounds and a list of live SoundStreams, each found by an integer
 * handle from a counter. The static methods forward to one static instance and return 0 or false
 * when none exists, so callers need CreateSoundManager first. PlaySound builds a stream for a
 * registered ID and applies the current mute state and group volume. StopSound releases a stream
 * at once. Streams that end on their own are released only by Update, so it must be called
 * regularly. Group volumes are stored per index and applied to new streams and to live streams of
 * that group. App pause and resume are passed to every stream.
 */
package com.lornevo.engine;

import android.util.Log;

import java.util.ArrayList;

//==================================================================================================
public class SoundManager
{
  //------------------------------------------------------------------------------------------------
  public  static SoundManager    instance              = null     ;
  
  //------------------------------------------------------------------------------------------------
  private int                    mCurHandleIndex       = 0        ;
  /**
   * A sound ID is a position in this list, so the first AddInfo registers ID 0 and the second ID
   * 1.
   */
  private ArrayList <SoundInfo>  mSoundInfos                       ;
  /**
   * Live streams in creation order; all per-handle lookups search this list linearly.
   */
  private ArrayList <SoundStream>mSoundStreams                     ;
  /**
   * One volume per group, indexed by group number.
   */
  private ArrayList <Float>      mGroupVolumes                     ;
  
  //------------------------------------------------------------------------------------------------
  public SoundManager( int aNumGroups )
  {
    mSoundInfos   = new ArrayList <SoundInfo   >();
    mSoundStreams = new ArrayList <SoundStream >();
    mGroupVolumes = new ArrayList <Float       >();
    
    // Every group starts at full volume 1.0; SetMasterVolume rejects groups at or beyond
    // aNumGroups.
    for(int i = 0; i < aNumGroups; i++) mGroupVolumes.add( 1.0f );
  }
  
  //------------------------------------------------------------------------------------------------
  public void onApplicationPause()
  {
    for(int i = 0; i < mSoundStreams.size(); i++)
    {
      // Each stream records whether it was playing so resume can restart only those.
      mSoundStreams.get( i ).onApplicationPause();
    }
  }
  
  //------------------------------------------------------------------------------------------------
  public void onApplicationResume()
  {
    // Read once at resume, so a mute change made while paused takes effect as streams restart.
    boolean aIsAudioMuted = MainActivity.isAudioMuted();
    
    for(int i = 0; i < mSoundStreams.size(); i++)
    {
      // Mute is set before resuming so the AdjustVolume call inside onApplicationResume applies
      // it.
      mSoundStreams.get( i ).SetMuted( aIsAudioMuted );
      mSoundStreams.get( i ).onApplicationResume();
    }
  }
  
  //------------------------------------------------------------------------------------------------
  public void AddInfo( final String aFileName, final int aGroup )
  {
    SoundInfo si = new SoundInfo( this, aFileName, aGroup );
    
    // Duplicate file names are not merged; each call gets its own ID.
    mSoundInfos.add( si );
  }
  
  //------------------------------------------------------------------------------------------------
  public int GetNumBuffers()
  {
    return( mSoundInfos.size() );
  }
  
  //------------------------------------------------------------------------------------------------
  public int LoadSound( String filename )
  {
    Log.e( "JAVA", "LoadSound " + filename );
    return -1;
  }
  
  //------------------------------------------------------------------------------------------------
  public void UnloadSound( int soundID )
  {
  }
  
  //------------------------------------------------------------------------------------------------
  public void LoadSoundBuffer( int aSoundID )
  {
  }
  
  //------------------------------------------------------------------------------------------------
  public void UploadSoundBuffer( int aSoundID )
  {
  }
  
  //------------------------------------------------------------------------------------------------
  public int PlaySound( int aSoundID, boolean aIsLooped )
  {
    // The counter rises before the range check, so handles start at 1, and an out-of-range ID
    // still uses up and returns a handle that has no stream: e.g. after handle 1, an invalid ID
    // returns 2, and IsSoundHandleValid(2) is false.
    mCurHandleIndex++;    
    if(aSoundID < mSoundInfos.size()){
      SoundStream aSoundStream = new  SoundStream(                       mCurHandleIndex,
                   aSoundID                 ,
                   mSoundInfos.get( aSoundID ).FileName(),
                   aIsLooped                ,
                   mSoundInfos.get( aSoundID ).Group()  );

      // Mute is set before Play so the AdjustVolume that Play calls already silences a muted
      // stream.
      boolean aIsAudioMuted    = MainActivity.isAudioMuted();
      aSoundStream.SetMuted( aIsAudioMuted );
    
      mSoundStreams.add   ( aSoundStream);
      aSoundStream.Play();
      // Applied after Play; SetGroupVolume ends in AdjustVolume, so a muted stream stays at zero.
      // The sound's group must be below the group count given at construction.
      aSoundStream.SetGroupVolume(mGroupVolumes.get(mSoundInfos.get(aSoundID).Group()));
    }
    return( mCurHandleIndex );
  }
  
  //------------------------------------------------------------------------------------------------
  void StopSound( int aSoundHandle )
  {
    // Unknown or already removed handles are ignored.
    int aIndex = GetIndexByHandle( aSoundHandle );
    if(aIndex != -1)
    {
      mSoundStreams.get( aIndex ).Stop   ();
      // Destroy releases the MediaPlayer, and removal makes the handle invalid for later calls.
      mSoundStreams.get( aIndex ).Destroy();
      mSoundStreams.remove( aIndex );
    }
  }
  
  //------------------------------------------------------------------------------------------------
  boolean IsSoundPlaying( int aSoundHandle )
  {
    boolean retCode = false;
    
    int aIndex = GetIndexByHandle( aSoundHandle );
    // A stream paused through SetSoundPause counts as playing here, because SoundStream.IsPlaying
    // reports paused streams as true.
    if(aIndex != -1)retCode = mSoundStreams.get( aIndex ).IsPlaying();
   
    return( retCode );
  }
  
  //------------------------------------------------------------------------------------------------
  void SetSoundPause( int aSoundHandle, boolean aIsPause )
  {
    int aIndex = GetIndexByHandle( aSoundHandle );
    if(aIndex != -1)
    {
      // Mute is refreshed because unpausing restarts audio and must use the current mute state.
      boolean aIsAudioMuted = MainActivity.isAudioMuted();

      mSoundStreams.get( aIndex ).SetMuted( aIsAudioMuted );
      mSoundStreams.get( aIndex ).SetPause( aIsPause );
    }
  }
    
  //------------------------------------------------------------------------------------------------
  public void Update()
  {
    int i;
    // Walks backwards so remove(i) shifts only elements already checked. Streams that finished, or
    // whose player never opened, are released; paused and looping streams are kept.
    for(i = mSoundStreams.size() - 1; i >= 0; i--)
    {
      if(!mSoundStreams.get( i ).IsPlaying())
      {
        mSoundStreams.get( i ).Destroy();
        mSoundStreams.remove( i );
      }
    }
    
  }
  
  //------------------------------------------------------------------------------------------------
  int GetIndexByHandle( int aSoundHandle )
  {
    int retCode = -1;
    // Returns the first match; handles do not repeat because the counter only increases.
    for(int i = 0; i < mSoundStreams.size(); i++){if(mSoundStreams.get( i ).GetSoundHandle() == aSoundHandle){retCode = i;break;}}
    return( retCode );
  }
  
  //------------------------------------------------------------------------------------------------
  void SetSoundVolume( int aSoundHandle, float aVolume )
  {
    int aIndex = GetIndexByHandle( aSoundHandle );
    if(aIndex != -1)
    {
      mSoundStreams.get( aIndex ).SetVolume( aVolume );
    }
  }
  
  //------------------------------------------------------------------------------------------------
  void SetMasterVolume( int aGroup, float aVolume )
  {
    // Only the upper bound is checked; the stored value also applies to streams of this group
    // started later.
    if(aGroup < mGroupVolumes.size())
    {
      mGroupVolumes.set( aGroup, aVolume );
      for(int i = 0; i < mSoundStreams.size(); i++)
      {
        // Only streams of this group change; each keeps its own volume, which multiplies the group
        // value.
        if(mSoundStreams.get( i ).Group() == aGroup)mSoundStreams.get( i ).SetGroupVolume( aVolume );
      }
    }
    else
    {
      Log.e( "JAVA ERROR", "SetMasterVolume group: " + aGroup );
    }
  }
  
  //------------------------------------------------------------------------------------------------
  boolean IsSoundHandleValid( int aSoundHandle )
  {
    return( GetIndexByHandle( aSoundHandle ) != -1 );
  }
  
  //------------------------------------------------------------------------------------------------
  boolean IsSoundPaused( int aSoundHandle )
  {
    boolean retCode = false;
    
    int aIndex = GetIndexByHandle( aSoundHandle );
    if(aIndex != -1)
    {
      retCode = mSoundStreams.get( aIndex ).IsPaused();
    }
    
    return( retCode );
  }

 //==================================================================================================
  // STATIC METHODS
  //==================================================================================================
  
  //------------------------------------------------------------------------------------------------
  public static void CreateSoundManager( int aNumGroups )
  {
    Log.e("JAVA", "CreateSoundManager" );
    // A second call replaces the instance, with its registry, group volumes and stream list.
    instance = new SoundManager( aNumGroups );
  }
  
  //------------------------------------------------------------------------------------------------
  public static void DestroySoundManager()
  {
    Log.e("JAVA", "DestroySoundManager" );
    // After this, the static wrappers do nothing and return 0 or false.
    instance = null;
  }
  
  //------------------------------------------------------------------------------------------------
  public static void AddSoundInfo( String aFileName, int aGroup )
  {
    if(instance != null) instance.AddInfo( aFileName, aGroup );
  }
  
  //------------------------------------------------------------------------------------------------
  public static void LoadSound( int aSoundID )
  {
    if(instance != null) instance.LoadSoundBuffer( aSoundID );
  }
  
  //------------------------------------------------------------------------------------------------
  public static void UploadSound( int aSoundID )
  {
    if(instance != null) instance.UploadSoundBuffer( aSoundID );
  }
  
  //------------------------------------------------------------------------------------------------
  public static int GetNumSounds()
  {
    int retCode = 0;
    if(instance != null)retCode = instance.GetNumBuffers();
    return( retCode );
  }
  
  //------------------------------------------------------------------------------------------------
  public static int SPlaySound( int aSoundID, boolean aIsLooped )
  { 
    // 0 is returned without a manager; a real handle is never 0 because handles start at 1.
    int retCode = 0;
    if(instance != null) retCode = instance.PlaySound( aSoundID, aIsLooped );
    
    return( retCode );
  }

  //------------------------------------------------------------------------------------------------
  public static void SUpdate()
  {
    if(instance != null) instance.Update();
  }
  //------------------------------------------------------------------------------------------------
  public static void SSetMasterVolume( int aGroup, float aVolume )
  {
    if(instance != null) instance.SetMasterVolume( aGroup, aVolume );
  }
  
  //------------------------------------------------------------------------------------------------
  public static void SSetSoundVolume( int aSoundHandle, float aVolume )
  {
    if(instance != null) instance.SetSoundVolume( aSoundHandle, aVolume );
  }
  
  //------------------------------------------------------------------------------------------------
  public static void SStopSound( int aSoundHandle )
  {
    if(instance != null) instance.StopSound( aSoundHandle );
  }
  
  //------------------------------------------------------------------------------------------------
  public static boolean SIsSoundPlaying( int aSoundHandle )
  {
    boolean retCode = false;
    if(instance != null) retCode = instance.IsSoundPlaying( aSoundHandle );
    return( retCode );
  }
  
  //------------------------------------------------------------------------------------------------
  public static void SSetSoundPause( int aSoundHandle, boolean aIsPause )
  {
    if(instance != null) instance.SetSoundPause( aSoundHandle, aIsPause );
  }
  
  //------------------------------------------------------------------------------------------------
  public static boolean SIsSoundHandleValid( int aSoundHandle )
  {
    boolean retCode = false;
    if(instance != null)retCode = instance.IsSoundHandleValid( aSoundHandle );
    return( retCode );
  }
  
  //------------------------------------------------------------------------------------------------
  public static boolean SIsSoundPaused( int aSoundHandle )
  {
    boolean retCode = false;
    if(instance != null)retCode = instance.IsSoundPaused( aSoundHandle );
    return( retCode );
  }
}
