/*
 * Lets the user switch a repeating reminder on or off and choose its hour and minute. onCreate
 * loads the saved status and time from LocalData. It keeps the pending choice in mHour and
 * mMinute, which survive recreation through the instance state bundle. Nothing is stored or
 * scheduled until the save button is pressed. Then the old alarm and boot receiver are cleared
 * first, and, if the toggle is on, a new alarm is scheduled and the boot receiver enabled.
 */
package com.milelia.salmodia;

import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Locale;

public class ActivityConfiguracoes extends AppCompatActivity {

    String TAG = "RemindMe";
    ToggleButton tbNotificacao;
    EditText etHoraNotificacao;
    FloatingActionButton fabSalvar;
    ClipboardManager myClipboard;
    /**
     * Persistent store for reminder status, hour and minute. It is built on the application
     * context, so it does not hold this activity.
     */
    LocalData localData;

    /**
     * These hold the pending time in 24-hour form, since the picker is created with is24Hour true.
     * They reach LocalData only on save.
     */
    private int mHour;
    private int mMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configuracoes);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        tbNotificacao = findViewById(R.id.tbNotificacao);
        etHoraNotificacao = findViewById(R.id.etHoraNotificacao);
        fabSalvar = findViewById(R.id.fabSalvar);

        localData = new LocalData(getApplicationContext());

        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        if (localData.getReminderStatus()) {

            mHour = localData.get_hour();
            mMinute = localData.get_min();
            // The toggle is checked here, before its listener is registered below, so restoring a
            // saved reminder does not pop up the time picker.
            tbNotificacao.setChecked(true);
            // %02d pads each part, so hour 7 and minute 5 display as "07:05".
            etHoraNotificacao.setText(String.format("%02d", mHour) + ":" + String.format("%02d", mMinute));

        } else {

            // Default reminder time: 08:00
            mHour = 8;
            mMinute = 0;
            // The toggle is left unchecked, and the field stays disabled until the toggle is
            // switched on.
            etHoraNotificacao.setEnabled(false);

        }

        // After a rotation, the time picked but not yet saved comes back with the field's text.
        if (savedInstanceState != null) {
            mHour = savedInstanceState.getInt("mHour");
            mMinute = savedInstanceState.getInt("mMinute");
        }

        tbNotificacao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking the toggle opens the picker at once. Unchecking keeps mHour and
                // mMinute, so turning it back on starts the picker at the last choice.
                if (isChecked) {
                    showTimePickerDialog();
                    etHoraNotificacao.setEnabled(true);
                } else {
                    etHoraNotificacao.setEnabled(false);
                }
            }
        });

        etHoraNotificacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog();
            }
        });

        fabSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toggle state, not the stored status, decides what is saved.
                if (tbNotificacao.isChecked()) {

                    localData.setReminderStatus(true);
                    localData.set_hour(mHour);
                    localData.set_min(mMinute);

                    // The existing alarm and boot receiver are cleared before scheduling, so a
                    // previous time does not stay active beside the new one.
                    NotificationHelper.cancelAlarmRTC();
                    NotificationHelper.disableBootReceiver(getApplicationContext());

                    // Hour and minute are passed as unpadded strings: 8 and 0 become "8" and "0".
                    NotificationHelper.scheduleRepeatingRTCNotification(getApplicationContext(), String.valueOf(mHour), String.valueOf(mMinute));
                    NotificationHelper.enableBootReceiver(getApplicationContext());

                } else {

                    localData.setReminderStatus(false);

                    NotificationHelper.cancelAlarmRTC();
                    NotificationHelper.disableBootReceiver(getApplicationContext());

                }

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgConfiguracoesSalvas), Toast.LENGTH_LONG).show();

                // Leaves through onBackPressed, so saving also ends with RESULT_OK.
                onBackPressed();

            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the reads in onCreate, which override the LocalData or default values after
        // recreation.
        outState.putInt("mHour", mHour);
        outState.putInt("mMinute", mMinute);
    }

    /**
     * Opens a 24-hour picker preset to the pending time. Confirming updates the fields and the
     * displayed text only; cancelling changes nothing.
     */
    private void showTimePickerDialog() {

            TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {

                    mHour = hour;
                    mMinute = minute;

                    etHoraNotificacao.setText(String.format("%02d", mHour) + ":" + String.format("%02d", mMinute));

                }

            }, mHour, mMinute, true);

            timePickerDialog.show();

    }

    /**
     * On API 24 and later, this returns the first locale of the configuration's locale list; older
     * versions use the single locale field. TargetApi silences lint for the guarded getLocales
     * call.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public Locale getCurrentLocale() {

        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                getResources().getConfiguration().getLocales().get(0) :
                getResources().getConfiguration().locale;

        return locale;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The result intent is empty, so the caller receives only RESULT_OK, whether or not
        // anything was saved.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
}
