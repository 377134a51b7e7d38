/*
 * Tests a repeating alarm and the notification it posts. fire() takes the next alarm on the
 * application's AlarmManager and sends its PendingIntent. It then runs the main looper so the
 * receiver can act. The second test turns notifications off through NotificationUtils before
 * firing, so the same alarm must post nothing.
 */
package com.bridetor.periodicnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import ads.utils.notification.NotificationUtils;

/** The app's start schedules the daily reminder; when due it posts its notification unless notifications are off. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest
{

    private final Application app = RuntimeEnvironment.getApplication();

    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void fire() throws Exception
    {
        // Checking that an alarm exists and repeats daily before sending it makes the test fail at
        // the schedule, not later at the notification list.
        final ShadowAlarmManager.ScheduledAlarm alarm =
                Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        alarm.operation.send();
        // Sending only queues the broadcast; idling the main looper runs it before the caller
        // reads what was posted.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void dueReminderPostsItsNotification() throws Exception
    {
        fire();
        // get(0) throws when the list is empty, so a missing notification fails the test here as
        // well.
        final Notification posted = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Maps GPS Navigation", posted.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void noReminderWithNotificationsOff() throws Exception
    {
        NotificationUtils.setNotificationEnabled(app, false);
        fire();
        assertEquals(0, Shadows.shadowOf(notifications).getAllNotifications().size());
    }

}
