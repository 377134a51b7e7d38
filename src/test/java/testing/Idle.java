package testing;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, and the clock that all loopers share, until a condition holds, while
 * background threads (network, disk, players) work.
 */
public final class Idle
{

    private Idle()
    {
    }

    public static void until(BooleanSupplier condition)
    {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try
            {
                Thread.sleep(25);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

}
