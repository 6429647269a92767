/*
 * Shows a single-choice list dialog for the native side and reports the outcome through native
 * callbacks. The OK button reports the last index tapped, or the default index if none was tapped.
 * The Cancel button, back or a touch outside reports a cancel. Show only posts the build to the
 * activity's handler and returns at once. The selected index and the current dialog are held in
 * static fields, so one dialog at a time is tracked and a new Show overwrites both.
 */
package com.lornevo.engine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

//==================================================================================================
public class SingleChoiceDialog{
  //------------------------------------------------------------------------------------------------
  static private String LOG_TAG = "SingleChoiceDialog";
  /**
   * Last dialog created; Hide dismisses it, and it is not reset to null afterwards.
   */
  static private Dialog mSingleChoiceDialog = null;
  /**
   * Show overwrites this with def before the dialog appears, so the initial 1 is never reported by
   * a dialog shown through Show.
   */
  static private int mSelectedItem = 1;
  //------------------------------------------------------------------------------------------------
  native static void onSingleChoiceDialogOk          ( int selectedItem     );
  /**
   * These callbacks are implemented in native code and run on the handler's thread that handles
   * the button press.
   */
  native static void onSingleChoiceDialogError       (                      );
  native static void onSingleChoiceDialogCanceled    (                      );
  
  //------------------------------------------------------------------------------------------------
  public static void Show(final String title, final String ok, final String cancel, final String[] items, final int def){
    // Set on the caller's thread before posting, so pressing OK without tapping an item reports
    // def, e.g. def 2 gives onSingleChoiceDialogOk(2).
    mSelectedItem = def;
    
    // the dialog is built and shown on the activity's handler thread
    class DialogRunnable implements Runnable
    {
      public void run()
      {
     // Built inside run so the dialog is created on the handler's thread with the activity as
     // context.
     AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( MainActivity.getInstance()   );
     
     alertDialogBuilder.setTitle( title )
        .setSingleChoiceItems( items, def, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
              Log.d( LOG_TAG, "SingleChoiceItems onClick which = " + which  );
              // Each tap only overwrites the stored index; nothing reaches native code until OK is
              // pressed.
              mSelectedItem = which;
            }
        }
    ).setPositiveButton (    ok,new DialogInterface.OnClickListener()
        {
          public void onClick (DialogInterface dialog, int id )
          {
              Log.d( LOG_TAG, "PositiveButton onClick id = " +  id );
              
              // The dialog is dismissed before native code learns the result, so the callback
              // never runs with the dialog still on screen.
              Hide();
              
              onSingleChoiceDialogOk( mSelectedItem );
          }
        }
    ).setNegativeButton( cancel ,new DialogInterface.OnClickListener()
        {
          public void onClick (DialogInterface dialog, int id )
          {
              Log.d( LOG_TAG, "NegativeButton onClick id = " +  id );
              
              Hide();
              
              // dismiss() does not fire the cancel listener, so pressing Cancel reports
              // onSingleChoiceDialogCanceled once, not twice.
              onSingleChoiceDialogCanceled();
          }
        }
    ).setOnCancelListener(        new DialogInterface.OnCancelListener()
        {
          public void onCancel( DialogInterface dialog )
          {
              Log.d( LOG_TAG, "CancelListener onCancel" );
              // Reached for back or an outside touch; these dismiss the dialog themselves, so Hide
              // is not needed here.
              onSingleChoiceDialogCanceled();
          }
        }
    );
            
            // Stored so Hide, which can be called from outside, can reach the dialog now on
            // screen.
            mSingleChoiceDialog = alertDialogBuilder.create();
            mSingleChoiceDialog.show();
      }
        

    }
                  
    // Show returns before the dialog exists, so a Hide issued straight after Show finds the
    // previous dialog or null.
    MainActivity.getInstance().getHandler().post( new DialogRunnable() );
  }
                  
  //------------------------------------------------------------------------------------------------
  public static void Hide()
  {
    // Before any dialog has been created this does nothing.
    if(mSingleChoiceDialog != null)mSingleChoiceDialog.dismiss();
  }
}
