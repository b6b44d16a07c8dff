/*
 * Exercises the daily reminder under Robolectric: switching it on and off in
 * ActivityConfiguracoes, keeping a picked time through reopening and recreation, the notification
 * AlarmReceiver posts, and re-arming at boot. Alarms are read from the shadow AlarmManager, and
 * the boot receiver's on/off state from the package manager. launch and next come from
 * HomeScreenTest.
 */
package com.milelia.salmodia;

import static com.milelia.salmodia.HomeScreenTest.launch;
import static com.milelia.salmodia.HomeScreenTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // Same static reset as in the other test classes, so favourites and the ad counter start
        // fresh.
        ActivityHomeScreen.salmosFavoritos = null;
        ActivityHomeScreen.countExibirAnuncio = 0;
        app = RuntimeEnvironment.getApplication();
        // The shadow records every alarm set on the app's AlarmManager, including those set by
        // NotificationHelper.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private int bootReceiverState() {
        // Returns COMPONENT_ENABLED_STATE_DEFAULT until the app enables or disables the receiver.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AlarmBootReceiver.class));
    }

    private ActivityConfiguracoes openSettings(ActivityHomeScreen home) {
        shadowOf(home).clickMenuItem(R.id.action_configuracoes);
        return next(home, ActivityConfiguracoes.class);
    }

    private void assertOneAlarmAt(int hour, int minute) {
        // Exactly one alarm must be pending, so a save that set a second alarm, or none, fails
        // here.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        // The trigger time is read back in the default time zone, the same one the scheduler used,
        // so hour and minute can be compared.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // A future trigger shows that a time already past today was moved to tomorrow.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void settingsSaveTheReminderAndComeBackOnReopen() throws Exception {
        ActivityHomeScreen home = launch();
        ActivityConfiguracoes settings = openSettings(home);
        // Off by default, since nothing has been saved in a fresh app.
        assertFalse(settings.tbNotificacao.isChecked());

        settings.tbNotificacao.performClick();
        // Switching on opens a time picker. Confirming 7 and 5 fills the field zero-padded as
        // "07:05".
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", settings.etHoraNotificacao.getText().toString());

        settings.fabSalvar.performClick();
        LocalData localData = new LocalData(app);
        assertTrue(localData.getReminderStatus());
        assertEquals(7, localData.get_hour());
        assertEquals(5, localData.get_min());
        assertOneAlarmAt(7, 5);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        assertEquals(app.getString(R.string.msgConfiguracoesSalvas), ShadowToast.getTextOfLatestToast());
        // Saving shows a toast and closes the settings screen.
        assertTrue(settings.isFinishing());

        ActivityConfiguracoes reopened = openSettings(home);
        assertTrue(reopened.tbNotificacao.isChecked());
        assertEquals("07:05", reopened.etHoraNotificacao.getText().toString());

        // Switching off and saving cancels the alarm and disables the boot receiver.
        reopened.tbNotificacao.performClick();
        reopened.fabSalvar.performClick();
        assertFalse(new LocalData(app).getReminderStatus());
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    @Test
    public void timePickedBeforeARotationIsTheOneSaved() throws Exception {
        ActivityHomeScreen home = launch();
        shadowOf(home).clickMenuItem(R.id.action_configuracoes);
        // The controller is kept so the same screen can be recreated, as on a rotation.
        ActivityController<ActivityConfiguracoes> controller = Robolectric.buildActivity(ActivityConfiguracoes.class, shadowOf(home).getNextStartedActivity()).setup();
        controller.get().tbNotificacao.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 40);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The picked time has not been saved yet, so "21:40" must come back from the saved
        // instance state.
        ActivityConfiguracoes rotated = controller.recreate().get();
        assertEquals("21:40", rotated.etHoraNotificacao.getText().toString());
        rotated.fabSalvar.performClick();
        assertEquals(21, new LocalData(app).get_hour());
        assertOneAlarmAt(21, 40);
    }

    @Test
    public void alarmPostsNotificationWithPhraseThatOpensHomeAndShares() throws Exception {
        // The alarm's PendingIntent is sent at once instead of waiting for 9:30. Idling then lets
        // AlarmReceiver post its notification before the checks.
        NotificationHelper.scheduleRepeatingRTCNotification(app, "9", "30");
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = NotificationHelper.getNotificationManager(app);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // The notification id is ALARM_TYPE_RTC, the same value used as the alarm request code.
        Notification notification = shadowOf(manager).getNotification(NotificationHelper.ALARM_TYPE_RTC);
        String texto = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text is the phrase, a newline, then the reference; (?s) lets the phrase part match
        // across line breaks.
        assertTrue(texto, texto.matches("(?s).+\\n\\d+:\\d+"));
        String frase = texto.split("\n")[0];
        // The \A delimiter reads the whole raw resource as one token. The phrase and reference
        // must appear in it as one frase/salmo pair.
        String json = new java.util.Scanner(app.getResources().openRawResource(R.raw.salmos_en_us), "UTF-8").useDelimiter("\\A").next();
        assertTrue(json.contains("\"frase\":\"" + frase + "\",\"salmo\":\"" + texto.split("\n")[1] + "\""));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityHomeScreen.class.getName(), tap.getComponent().getClassName());
        // The first action is the share button, whose ACTION_SEND text ends with the notification
        // text.
        Notification.Action share = notification.actions[0];
        assertEquals("Compartilhar", share.title.toString());
        Intent shareIntent = shadowOf(share.actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SEND, shareIntent.getAction());
        assertTrue(shareIntent.getStringExtra(Intent.EXTRA_TEXT).endsWith(texto));
    }

    @Test
    public void bootSetsTheAlarmAgainOnlyWhileTheReminderIsOn() {
        LocalData localData = new LocalData(app);
        // Called directly while the reminder is off, so no alarm is set.
        new AlarmBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, alarms.getScheduledAlarms().size());

        localData.setReminderStatus(true);
        localData.set_hour(6);
        localData.set_min(45);
        // The receiver is enabled, as saving the reminder does. This time the boot broadcast goes
        // through the system path and sets 6:45.
        NotificationHelper.enableBootReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertOneAlarmAt(6, 45);
    }
}
