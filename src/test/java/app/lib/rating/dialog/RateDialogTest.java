/*
 * Exercises RateDialog's counter and its answers under Robolectric. Each showIfNeeded call with
 * key "menu_click", 3 and 5 either shows an AlertDialog or shows nothing, and the callback appends
 * "rated/later/stars" to results on every call. Over thirteen calls the dialog appears on calls 3,
 * 8 and 13. A five-star rating sent with the positive button starts the store page and silences
 * later calls.
 */
package app.lib.rating.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The menu's rate dialog: shown on the 3rd call then every 5th, each call answered once. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest
{

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private final List<String> results = new ArrayList<>();

    /**
     * Each answer becomes one string such as "false/true/0", so results.size() counts the calls
     * answered and an index picks out one call.
     */
    private final RateDialog rateDialog = new RateDialog(activity,
            (rated, later, stars) -> results.add(rated + "/" + later + "/" + stars));

    private AlertDialog showMenuClick()
    {
        // Clearing the shadow first makes getLatestDialog return null when this call shows
        // nothing, rather than returning an earlier dialog.
        ShadowDialog.reset();
        rateDialog.showIfNeeded("menu_click", 3, 5);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void counterShowsOnTheThirdThenEveryFifthCall()
    {
        final List<Integer> shown = new ArrayList<>();
        for (int call = 1; call <= 13; call++)
        {
            final AlertDialog dialog = showMenuClick();
            if (dialog != null)
            {
                shown.add(call);
                // The negative button gives the "later" answer; idling then runs any work the
                // press posted before the next call.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(List.of(3, 8, 13), shown);
        assertEquals(13, results.size());
        assertEquals("false/true/0", results.get(2));
        // Index 3 is call 4, which showed no dialog but still answered, with later false.
        assertEquals("false/false/0", results.get(3));
    }

    @Test
    public void fiveStarsOpenTheStoreAndStopLaterQuestions()
    {
        showMenuClick();
        showMenuClick();
        final AlertDialog dialog = showMenuClick();
        // The RatingBar is the first child of the dialog's custom-view frame.
        final RatingBar bar = (RatingBar) ((FrameLayout) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        bar.setRating(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true/false/5", results.get(2));
        final Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // The counter would show again on call 8, but after five stars none of calls 4 to 8 shows
        // a dialog, though each still answers.
        for (int call = 4; call <= 8; call++)
        {
            assertNull(showMenuClick());
        }
        assertEquals(8, results.size());
    }

}
