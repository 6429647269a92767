/*
 * Shows and hides progress dialogs for callers that refer to them by integer id. ShowSpinneredView
 * creates the static manager on first use and gives out ids 1, 2 and so on from a counter. Each
 * SpinneredView posts the creation of its dialog to the activity's handler. HideSpinneredView
 * drops every view with that id and posts its dismissal. Show and hide go through the same handler
 * in posting order, so a hide issued right after a show runs after the dialog exists.
 */
package com.lornevo.engine;

import android.app.ProgressDialog;
import android.util.Log;

import java.util.ArrayList;

//--------------------------------------------------------------------------------------------------
public class SpinneredViewManager
{
  //------------------------------------------------------------------------------------------------
  public static SpinneredViewManager instance = null;
  //------------------------------------------------------------------------------------------------
  class SpinneredView
  {
    //----------------------------------------------------------------------------------------------
    private int            id;
    /**
     * Assigned only when the posted runnable runs, so it is null until then.
     */
    private ProgressDialog progressDialog;
    
    //----------------------------------------------------------------------------------------------
    SpinneredView( int aId, final String text )
    {
      id = aId;
      
      class DialogRunnable implements Runnable
      {
        public void run()
        {
          // Created on the handler's thread, the same thread on which Hide's runnable reads it.
          progressDialog = ProgressDialog.show( MainActivity.instance, "", text, false );
        }
      }
      
      // The constructor returns before the dialog exists; its creation is queued on the handler.
      MainActivity.instance.mHandler.post(new DialogRunnable());
    }
    
    //----------------------------------------------------------------------------------------------
    void Hide()
      {
        class DialogRunnable implements Runnable
        {
          public void run()
          {
        
            // Covers a view whose dialog was never assigned.
            if(progressDialog != null)progressDialog.dismiss();
          }
        }
      
        // Queued behind the creation runnable posted earlier, so the dismissal sees the created
        // dialog.
        MainActivity.instance.mHandler.post(new DialogRunnable());
      }
    //----------------------------------------------------------------------------------------------
    int GetId()
    {
      return( id );
    }
  }
  
  //------------------------------------------------------------------------------------------------
  private ArrayList <SpinneredView> mSpinneredViews;
  /**
   * Incremented before use, so the first id is 1; ids are never reused.
   */
  private int counter = 0;
  
  //------------------------------------------------------------------------------------------------
  public SpinneredViewManager()
  {
    // Each construction becomes the static instance, replacing any earlier manager along with its
    // list of views.
    instance = this;
    mSpinneredViews = new ArrayList <SpinneredView>();
  }
  
  //------------------------------------------------------------------------------------------------
  private int AddSpinneredView( String text )
  {
    counter++;
    SpinneredView spinneredView = new SpinneredView( counter, text );
    mSpinneredViews.add( spinneredView );
    
    return( counter );
  }
  
  //------------------------------------------------------------------------------------------------
  private void RemoveSpinneredView( int id )
  {
    // Walks backwards so removal does not skip entries; an unknown id removes nothing.
    for(int i = mSpinneredViews.size() - 1; i >= 0; i--)
    {
      if(id == mSpinneredViews.get( i ).GetId())
      {
        mSpinneredViews.get( i ).Hide();
        mSpinneredViews.remove ( i ) ;
      }
    }
  }
  
  //------------------------------------------------------------------------------------------------
  public static int ShowSpinneredView( String text )
  {
    Log.e("SpinneredViewManager", "ShowSpinneredView [" + text + "]" );
    // Created on first use, so callers need no setup before showing a spinner.
    if(instance == null)instance = new SpinneredViewManager();
    
    return( instance.AddSpinneredView( text ) );
  }
  
  //------------------------------------------------------------------------------------------------
  public static void HideSpinneredView( int id )
  {
    Log.e("SpinneredViewManager", "HideSpinneredView" );
    // Before any spinner has been shown there is no manager, and this does nothing.
    if(instance != null)instance.RemoveSpinneredView( id );
  }
}
