/*
 * Read-only record of a sound's asset file name and volume group. SoundManager keeps these records
 * in a list, and a record's position in that list is the sound ID that PlaySound takes.
 */
package com.lornevo.engine;

//==================================================================================================
public class SoundInfo
{
  //------------------------------------------------------------------------------------------------
  private        String       mFileName ;
  private        int          mGroup    ;
  
  //------------------------------------------------------------------------------------------------
  public SoundInfo( SoundManager aSoundManager, String aFileName, int aGroup )
  {
    mFileName = aFileName;
    // Used by PlaySound as an index into the manager's group volumes; no range check happens here.
    mGroup    = aGroup   ;
  }
  
  //------------------------------------------------------------------------------------------------
  public String FileName()
  {
    return( mFileName );
  }
  
  //------------------------------------------------------------------------------------------------
  public int Group()
  {
    return( mGroup );
  }
}
