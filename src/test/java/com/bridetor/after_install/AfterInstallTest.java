/*
 * Checks the package-added path. install registers a labelled package with the shadow package
 * manager and broadcasts ACTION_PACKAGE_ADDED for it, using EXTRA_REPLACING to mark an update
 * rather than a fresh install. BroadcastReceiverService is created first so that a receiver hears
 * the broadcast. An update posts no notification. A fresh install posts one titled "<label> is
 * installed" under id 2211300, and sending its content intent opens AfterInstallActivity showing
 * the same text.
 */
package com.bridetor.after_install;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.bridetor.after_battery.BroadcastReceiverService;
import com.bridetor.after_install.activity.AfterInstallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A fresh install gives the "is installed" notification, whose tap opens that app's screen; an update gives none. */
@RunWith(RobolectricTestRunner.class)
public class AfterInstallTest
{

    private final Application app = RuntimeEnvironment.getApplication();

    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void install(String packageName, String label, boolean replacing)
    {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the package its label without a string resource, and that label
        // becomes the name in the title.
        info.applicationInfo.nonLocalizedLabel = label;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        // The data URI takes the form "package:" plus the package name, which is the usual shape
        // of this broadcast's data.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        // Idling lets the receiver run before the test checks the notifications.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freshInstallNotifiesAndOpensItsScreen() throws Exception
    {
        Robolectric.buildService(BroadcastReceiverService.class, Shadows.shadowOf(app).getNextStartedService()).create();
        install("com.example.chess", "Chess", true);
        assertEquals(0, Shadows.shadowOf(notifications).size());

        install("com.example.chess", "Chess", false);
        final Notification notification = Shadows.shadowOf(notifications).getNotification(2211300);
        assertEquals("Chess is installed", notification.extras.getString(Notification.EXTRA_TITLE));

        notification.contentIntent.send();
        final Intent screen = Shadows.shadowOf(app).getNextStartedActivity();
        final AfterInstallActivity activity = Robolectric.buildActivity(AfterInstallActivity.class, screen).setup().get();
        assertEquals("Chess is installed", ((TextView) activity.findViewById(R.id.installedAppName)).getText().toString());
    }

}
