package testing;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while background threads (network, disk) work. */
public final class Idle
{

    private Idle()
    {
    }

    public static void until(BooleanSupplier condition)
    {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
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
