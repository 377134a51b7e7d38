package testing;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Presses a button of the dialog shown last, an AppCompat or a platform one, as a user would.
 */
public final class Dialogs
{

    private Dialogs()
    {
    }

    public static void press(int which)
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog)
        {
            ((AlertDialog) dialog).getButton(which).performClick();
        }
        else
        {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

}
