/*
 * Checks how another app is opened in two steps. DirectAppOpenerActivity receives a package name
 * in EXTRA_REDIRECT_TARGET, finishes, and starts RedirectActivity. RedirectActivity then starts
 * the target's launcher activity and finishes too. Both steps complete within setup, without the
 * looper being run.
 */
package com.bridetor.after_install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.bridetor.after_core.BaseSplashActivity;
import com.bridetor.after_core.RedirectActivity;
import com.bridetor.after_install.activity.DirectAppOpenerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/** The direct opener shows its splash, then opens its redirect target's launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class DirectOpenerTest
{

    @Test
    public void splashOpensTheTargetApp()
    {
        final Application app = RuntimeEnvironment.getApplication();
        final ComponentName chess = new ComponentName("com.example.chess", "com.example.chess.Main");
        final ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        // Registering the activity with a MAIN/LAUNCHER filter lets the package manager resolve a
        // launch for that package to this component.
        packages.addActivityIfNotPresent(chess);
        final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(chess, launcher);

        // The target is given only as a package name; the component comes back from the launcher
        // filter registered above.
        final DirectAppOpenerActivity splash = Robolectric.buildActivity(DirectAppOpenerActivity.class,
                new Intent(app, DirectAppOpenerActivity.class).putExtra(BaseSplashActivity.EXTRA_REDIRECT_TARGET, "com.example.chess"))
                .setup().get();
        assertTrue(splash.isFinishing());
        final Intent redirect = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(RedirectActivity.class.getName(), redirect.getComponent().getClassName());

        final RedirectActivity opener = Robolectric.buildActivity(RedirectActivity.class, redirect).setup().get();
        // The started intent must name the registered component exactly, both package and class.
        assertEquals(chess, Shadows.shadowOf(opener).getNextStartedActivity().getComponent());
        assertTrue(opener.isFinishing());
    }

}
