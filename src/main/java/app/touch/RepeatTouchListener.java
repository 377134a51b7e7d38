/*
 * Turns touches on a view into a click plus repeating long clicks while the finger is held. A down
 * event schedules a task on a main-thread handler after initialDelay. Each run marks the press as
 * long, reschedules itself after repeatInterval and calls performLongClick on the pressed view,
 * until an up or cancel event removes it. A release before the first repeat clicks once, unless
 * the click was already made on down.
 */
package app.touch;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

public abstract class RepeatTouchListener
        implements View.OnTouchListener
{

    private Handler handler;

    private Runnable longPressTask;

    private View pressedView;

    private boolean longPressed;

    private final boolean performClickOnDown;

    private final int initialDelay;

    private final int repeatInterval;

    public RepeatTouchListener(boolean flag, int initialDelay, int repeatInterval)
    {
        super();
        handler = new Handler(Looper.getMainLooper());
        // Rescheduling comes before the long click so the chain keeps going tick after tick; only
        // removeCallbacks in onTouch stops it.
        longPressTask = new Runnable()
        {
            @Override
            public void run()
            {
                longPressed = true;
                handler.postDelayed(this, RepeatTouchListener.this.repeatInterval);
                pressedView.performLongClick();
            }

        };
        // Zero is accepted for both values; a repeatInterval of 0 reposts the task with no delay.
        if (initialDelay < 0 || repeatInterval < 0)
        {
            throw new IllegalArgumentException("negative interval");
        }
        else
        {
            this.performClickOnDown = flag;
            this.initialDelay = initialDelay;
            this.repeatInterval = repeatInterval;
            return;
        }
    }

    public abstract void onTap();

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        // The cases are MotionEvent action codes: 0 down, 1 up, 2 move, 3 cancel.
        switch (motionevent.getAction())
        {
            case 0:
                view.setPressed(true);
                // Removing first means a second down never leaves two repeat chains running.
                handler.removeCallbacks(longPressTask);
                handler.postDelayed(longPressTask, initialDelay);
                pressedView = view;
                if (performClickOnDown)
                {
                    view.performClick();
                }
                // Setting this to performClickOnDown keeps the release from clicking a second time
                // after the click made on down.
                longPressed = performClickOnDown;
                return true;

            case 1:
                view.setPressed(false);
                if (!longPressed)
                {
                    if (pressedView != null)
                    {
                        pressedView.performClick();
                    }
                    else
                    {
                        // onTap runs only when no view is recorded, such as an up arriving after
                        // cleanup with no new down.
                        onTap();
                    }
                }
                break;

            case 2:
            default:
                // Move and unknown actions return false and leave any scheduled repeat running.
                return false;

            case 3:
                break;
        }
        // Shared cleanup for up and cancel: clears the pressed state, stops the repeat and forgets
        // the view.
        view.setPressed(false);
        handler.removeCallbacks(longPressTask);
        pressedView = null;
        return true;
    }

}
