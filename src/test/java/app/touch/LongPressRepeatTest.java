/*
 * Checks RepeatTouchListener on a plain View, where clicks[0] counts clicks and clicks[1] counts
 * long clicks. Holding the press for 650 ms must give three long clicks and no click. A press
 * released at once must give one click and no long click. After release the looper runs on for 500
 * ms, so a late repeat or click would still be counted.
 */
package app.touch;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

/** A held button repeats its long click every interval; a short press clicks once on release. */
@RunWith(RobolectricTestRunner.class)
public class LongPressRepeatTest
{

    private final int[] clicks = new int[2];

    private View button()
    {
        final View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(v -> clicks[0]++);
        // The post-increment comparison is always true, so each long click reports itself
        // consumed.
        view.setOnLongClickListener(v -> clicks[1]++ >= 0);
        view.setOnTouchListener(new RepeatTouchListener(false, 400, 100)
        {
            @Override
            public void onTap()
            {
            }
        });
        return view;
    }

    private static void touch(View view, int action)
    {
        final long now = SystemClock.uptimeMillis();
        // Each event has its down time equal to its event time, lands at (0, 0) and carries no
        // modifier state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    @Test
    public void holdingRepeatsAndReleaseDoesNotClick()
    {
        final View view = button();
        touch(view, MotionEvent.ACTION_DOWN);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
        touch(view, MotionEvent.ACTION_UP);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, clicks[0]);
        assertEquals(3, clicks[1]);
    }

    @Test
    public void shortPressClicksOnceOnRelease()
    {
        final View view = button();
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, clicks[0]);
        assertEquals(0, clicks[1]);
    }

}
