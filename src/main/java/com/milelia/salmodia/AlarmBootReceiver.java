package com.milelia.salmodia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not outlive a reboot: this sets the reminder again at the saved time while it is on.
 * NotificationHelper enables it only while the reminder is on.
 */
public class AlarmBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LocalData localData = new LocalData(context);
            if (localData.getReminderStatus()) {
                NotificationHelper.scheduleRepeatingRTCNotification(context, String.valueOf(localData.get_hour()), String.valueOf(localData.get_min()));
            }
        }
    }
}
