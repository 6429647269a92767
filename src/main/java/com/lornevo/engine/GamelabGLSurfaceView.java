/*
 * Renders through GLSurfaceView and turns touch input into two streams for the game.
 * Primary-pointer events go straight to MainActivity.instance.AddTouchInfo on the UI thread as
 * DOWN, UP, MOVE or DOUBLE_TAP, with MOVE gated by is_touch and thinned by a distance threshold.
 * Each handled event also queues a batch on the render thread that reports every pointer's id and
 * position between onStartMultipleTouchSend and onEndMultipleTouchSend. The GestureDetector
 * receives the same copied events, and only its double-tap callback does any work.
 */
package com.lornevo.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GamelabGLSurfaceView extends GLSurfaceView implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener
{
    /**
     * Position of the last reported MOVE. It starts at -1 and is not reset on a new touch, so the
     * first move is compared with the last reported point of the previous gesture.
     */
    private float prev_move_x = -1;
    private float prev_move_y = -1;
    /**
     * True between a primary DOWN and its UP or CANCEL. MOVE reaches AddTouchInfo only while this
     * is set.
     */
    private boolean is_touch = false;
    
    /**
     * Receives every copied event at the end of onTouchEvent. It is registered as both the gesture
     * listener and the double-tap listener.
     */
    private GestureDetector mGestureDetector;

    public GamelabGLSurfaceView(Context context)
    {
        super(context);
    
        mGestureDetector = new GestureDetector(context, this);
        // Set the gesture detector as the double tap
        // listener.
        mGestureDetector.setOnDoubleTapListener(this);
    }

    /**
     * Gesture callbacks that do nothing; returning false leaves these events unconsumed by this
     * listener.
     */
    @Override
    public boolean onDown(MotionEvent e) { return false; }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }

    @Override
    public void onLongPress(MotionEvent e) { }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }

    @Override
    public void onShowPress(MotionEvent e) { }

    @Override
    public boolean onSingleTapUp(MotionEvent e) { return false; }
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) { return false; }

    /**
     * Reports the position of the first tap's down event as DOUBLE_TAP and returns true to mark
     * the double tap handled.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event)
    {
        Log.e("JAVA", "onDoubleTap");
    
        float x = event.getX();
        float y = event.getY();
    
        MainActivity.instance.AddTouchInfo(x, y, TouchInfo.DOUBLE_TAP);
        
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) { return false; }
    
    @Override
    public boolean onTouchEvent(final MotionEvent aEvent)
    {
        boolean flag = false;
        // The tasks queued below run later on the render thread, after the caller has recycled
        // aEvent, so they read a copy of it.
        final MotionEvent event = MotionEvent.obtain(aEvent);
    
        final float x = event.getX();
        final float y = event.getY();
    
        // getAction keeps the pointer-index bits, so the pointer cases below match only pointer
        // indexes 0 to 2 going down or up. Any other action returns false.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
            case MotionEvent.ACTION_POINTER_3_DOWN:
            
                // Only the first finger feeds AddTouchInfo. Extra fingers reach native code only
                // through the queued batch.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    MainActivity.instance.AddTouchInfo(x, y, TouchInfo.DOWN);
                    is_touch = true;
                }
            
                queueEvent(new Runnable()
                {
                    public void run()
                    {
                        MainActivity.onStartMultipleTouchSend();
                    
                        // The batch lists every pointer in the event, not only the one that
                        // changed.
                        for (int i = 0; i < event.getPointerCount(); i++)
                            MainActivity.onMultipleTouchDown(event.getPointerId(i), event.getX(i), event.getY(i));
                    
                        MainActivity.onEndMultipleTouchSend();
                    }
                });
                flag = true;
                break;
        
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP:
            
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    MainActivity.instance.AddTouchInfo(x, y, TouchInfo.UP);
                    is_touch = false;
                }
            
                queueEvent(new Runnable()
                {
                    public void run()
                    {
                        MainActivity.onStartMultipleTouchSend();
                    
                        // When one pointer lifts, every pointer still in the event is reported as
                        // up, including the ones that stay down.
                        for (int i = 0; i < event.getPointerCount(); i++)
                            MainActivity.onMultipleTouchUp(event.getPointerId(i), event.getX(i), event.getY(i));
                    
                        MainActivity.onEndMultipleTouchSend();
                    }
                });
                flag = true;
                break;
        
            case MotionEvent.ACTION_MOVE:
                if (is_touch)
                {
                    // Threshold example: with the last report at (100, 100), a move to (103, 104)
                    // is dropped. A move to (106, 100) is reported and becomes the new reference
                    // point.
                    if ((Math.abs(prev_move_x - x) > 5) || (Math.abs(prev_move_y - y) > 5))
                    {
                        MainActivity.instance.AddTouchInfo(x, y, TouchInfo.MOVE);
                
                        prev_move_x = x;
                        prev_move_y = y;
                    }
                }
            
                queueEvent(new Runnable()
                {
                    public void run()
                    {
                        MainActivity.onStartMultipleTouchSend();
                    
                        for (int i = 0; i < event.getPointerCount(); i++)
                            MainActivity.onMultipleTouchMove(event.getPointerId(i), event.getX(i), event.getY(i));
                    
                        MainActivity.onEndMultipleTouchSend();
                    }
                });
                flag = true;
                break;
        
            // A cancel is reported to AddTouchInfo as UP and to the batch as up for all pointers,
            // so the game sees the touch end.
            case MotionEvent.ACTION_CANCEL:
                if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    MainActivity.instance.AddTouchInfo(x, y, TouchInfo.UP);
                    is_touch = false;
                }
            
                queueEvent(new Runnable()
                {
                    public void run()
                    {
                        MainActivity.onStartMultipleTouchSend();
                    
                        for (int i = 0; i < event.getPointerCount(); i++)
                            MainActivity.onMultipleTouchUp(event.getPointerId(i), event.getX(i), event.getY(i));
                    
                        MainActivity.onEndMultipleTouchSend();
                    }
                });
                flag = true;
                break;
        }
        
        // The detector gets the copy, so it is fed even for actions that return false.
        mGestureDetector.onTouchEvent(event);
        
        // Returning true for DOWN keeps the later events of the gesture coming to this view.
        return flag;
    }
}
