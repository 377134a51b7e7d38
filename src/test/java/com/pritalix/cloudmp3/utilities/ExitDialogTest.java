/*
 * Checks AppUtils.showAlertExit on a plain AppCompatActivity. Each test reaches the shown dialog
 * through ShadowDialog.getLatestDialog and presses a button. It then drains the main looper before
 * asserting, because the click's effects may be posted rather than run at once.
 */
package com.pritalix.cloudmp3.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The exit question finishes the activity on Yes, and is not shown on a finishing activity. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest
{

    @Test
    public void yesFinishesTheActivity()
    {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppUtils.showAlertExit(activity);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button is Yes, and pressing it must lead to finish(), which isFinishing
        // then reports.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noQuestionOnAFinishingActivity()
    {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.finish();
        AppUtils.showAlertExit(activity);
        // Robolectric clears its record of shown dialogs between tests, so null here means
        // showAlertExit opened no dialog for the finishing activity.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noKeepsTheActivity()
    {
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppUtils.showAlertExit(activity);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The negative button dismisses the dialog and leaves the activity running.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

}
