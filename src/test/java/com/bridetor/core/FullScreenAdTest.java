/*
 * Opens FullScreenNativeActivity with key "full_native" and a closeTimeToHide of 3000 ms, and
 * expects the app name "Music Player" with the close button hidden. The main looper then runs to
 * 2900 ms, where the button is still hidden, and on to 3100 ms, where it shows. Tapping close
 * finishes the activity.
 */
package com.bridetor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

/** The full-screen ad shows the app's name; its close button appears after the delay and closes it. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest
{

    @Test
    public void closeAppearsAfterTheDelayAndCloses()
    {
        // closeTimeToHide is put as a long extra, hence 3000L.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenNativeActivity.class)
                .putExtra("key", "full_native")
                .putExtra("closeTimeToHide", 3000L);
        final FullScreenNativeActivity activity = Robolectric.buildActivity(FullScreenNativeActivity.class, intent).setup().get();
        assertEquals("Music Player", ((TextView) activity.findViewById(R.id.app_name)).getText().toString());
        final View close = activity.findViewById(R.id.close);
        assertEquals(View.INVISIBLE, close.getVisibility());

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.INVISIBLE, close.getVisibility());
        // The extra 200 ms crosses the 3000 ms mark, so the delay is bracketed to within 100 ms on
        // each side.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertTrue(activity.isFinishing());
    }

}
