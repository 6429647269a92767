package com.lornevo.engine;

import android.media.SoundPool;

//==================================================================================================
public class SoundLoadListener
{
  //------------------------------------------------------------------------------------------------
  void onLoadComplete( SoundPool soundPool, int sampleId, int status )
  {
  }
}
