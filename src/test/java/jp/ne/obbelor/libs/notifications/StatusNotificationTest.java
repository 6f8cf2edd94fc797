/*
 * Tests local status notifications, which AmbStatusNotification schedules as RTC alarms and
 * records as tag/request-code rows in its SQLite table status_notification. rows() reads that
 * table sorted by tag, alarms() lists the scheduled alarms, and posted() finds a notification by
 * its tag with id 0. A fired alarm reaches AmbNotificationServiceForJobDispatcher, and a broadcast
 * to AmbStatusReceiverForWakeful reaches AmbNotificationServiceForWakeful. Both post the same
 * notification. AmbNotificationService.notify posts from a bundle with is_status, message, tag and
 * is_sound.
 */
package jp.ne.obbelor.libs.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.ne.obbelor.bungomayoi.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Local status notifications, created by the game after the activity starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusNotificationTest {
    private Application app;
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;
    private AmbStatusNotification statusNotification;

    @Before
    public void start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        app = activity.getApplication();
        alarmManager = app.getSystemService(AlarmManager.class);
        notificationManager = app.getSystemService(NotificationManager.class);
        statusNotification = new AmbStatusNotification();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Sorting by tag keeps the expected lists fixed; try-with-resources closes the cursor even
        // when an assertion inside fails.
        try (Cursor cursor = statusNotification.getReadableDatabase().rawQuery(
                "SELECT tag, request_code FROM status_notification ORDER BY tag", null)) {
            while (cursor.moveToNext()) rows.add(cursor.getString(0) + ":" + cursor.getInt(1));
        }
        return rows;
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    private Notification posted(String tag) {
        return shadowOf(notificationManager).getNotification(tag, 0);
    }

    @Test
    public void scheduleSetsAlarmAndRecordsTag() {
        long before = System.currentTimeMillis();
        statusNotification.schedule("stamina", 60.4, "Stamina is full", false);
        long after = System.currentTimeMillis();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC, alarm.type);
        // The expected range shows that 60.4 seconds becomes 60000 ms after the call, with the
        // fraction dropped.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= after + 60000);
        assertEquals(List.of("stamina:1"), rows());

        statusNotification.schedule("stamina", 10, "Again", true);
        statusNotification.schedule("event", 10, "Event", true);
        // Every schedule call uses up a request code, even when the tag keeps its row. Stamina
        // gets 1, the second stamina call uses 2 but its row stays at 1, and event gets 3. The
        // repeated tag replaces its alarm, which gives 2 alarms and not 3.
        assertEquals(List.of("event:3", "stamina:1"), rows());
        assertEquals(2, alarms().size());

        statusNotification.end();
        statusNotification = new AmbStatusNotification();
        statusNotification.schedule("login", 10, "Login bonus", false);
        // After end() and a new instance, numbering goes on at 4, so the counter is not held only
        // by the old object.
        assertEquals(List.of("event:3", "login:4", "stamina:1"), rows());
        assertEquals(3, alarms().size());
    }

    @Test
    public void alarmPostsThroughJobDispatcher() throws Exception {
        statusNotification.schedule("stamina", 1, "Stamina is full", true);
        alarms().get(0).operation.send();
        // Idling the main looper runs the broadcast that the alarm sent; that broadcast is what
        // starts the job service.
        shadowOf(Looper.getMainLooper()).idle();

        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, AmbNotificationServiceForJobDispatcher.class), job.getComponent());
        Robolectric.buildService(AmbNotificationServiceForJobDispatcher.class, job).create().startCommand(0, 1);

        Notification notification = posted("stamina");
        assertEquals("Stamina is full", notification.extras.getString(Notification.EXTRA_TEXT));
        // With no title given, the app name resource is used as the title.
        assertEquals("Bungo Tales", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("default", notification.getChannelId());
    }

    @Test
    public void wakefulRoutePostsTheSameNotification() {
        Intent broadcast = new Intent(app, AmbStatusReceiverForWakeful.class)
                .putExtra("is_status", true).putExtra("message", "Quiet").putExtra("tag", "quiet").putExtra("is_sound", false);
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, AmbNotificationServiceForWakeful.class), service.getComponent());
        // onHandleIntent is called directly on the created service to run the wakeful path
        // synchronously.
        Robolectric.buildService(AmbNotificationServiceForWakeful.class, service).create().get().onHandleIntent(service);

        Notification notification = posted("quiet");
        assertEquals("Quiet", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Bungo Tales", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void cancelCancelAllAndEnd() {
        AmbNotificationService service = new AmbNotificationService();
        // Each tag is both scheduled (codes 1, 2, 3 in the fresh database) and posted at once, so
        // cancel can be checked on the alarm, the row and the posted notification together.
        for (String tag : new String[] {"a", "b", "c"}) {
            statusNotification.schedule(tag, 30, "message " + tag, false);
            Bundle extras = new Bundle();
            extras.putBoolean("is_status", true);
            extras.putString("message", "message " + tag);
            extras.putString("tag", tag);
            service.notify(extras, app);
        }
        assertEquals(3, alarms().size());

        statusNotification.cancel("b");
        // An unknown tag must change nothing.
        statusNotification.cancel("unknown");
        assertEquals(List.of("a:1", "c:3"), rows());
        assertEquals(2, alarms().size());
        assertNull(posted("b"));
        assertNotNull(posted("a"));

        statusNotification.cancelAll();
        assertTrue(rows().isEmpty());
        assertTrue(alarms().isEmpty());
        assertEquals(0, shadowOf(notificationManager).size());
        // A second cancelAll on empty state must not fail.
        statusNotification.cancelAll();

        statusNotification.end();
        // After end(), scheduling is expected to throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> statusNotification.schedule("d", 1, "after end", false));
    }

    @Test
    public void nothingPostedWithoutStatusFlagOrMessage() {
        AmbNotificationService service = new AmbNotificationService();
        // A null bundle, a bundle without is_status, and an empty message must each post nothing.
        service.notify(null, app);
        Bundle noStatus = new Bundle();
        noStatus.putString("message", "hello");
        noStatus.putString("tag", "t");
        service.notify(noStatus, app);
        Bundle noMessage = new Bundle();
        noMessage.putBoolean("is_status", true);
        noMessage.putString("message", "");
        noMessage.putString("tag", "t");
        service.notify(noMessage, app);
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
