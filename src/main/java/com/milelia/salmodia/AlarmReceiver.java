/*
 * Builds and posts a notification when the broadcast arrives. onReceive wraps a home-screen launch
 * in a PendingIntent. buildLocalNotification gets a random phrase and psalm from consultarSalmoDia
 * and adds a share action carrying that same text. The result is posted under
 * NotificationHelper.ALARM_TYPE_RTC. The psalm list is read from a raw JSON resource chosen by the
 * R.string.lingua value.
 */
package com.milelia.salmodia;

import Control.Salmo;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

        // Create Notification using NotificationCompat.Builder
        //start to the home activity
        Intent notifyIntent = new Intent(context, ActivityHomeScreen.class);
        // With CLEAR_TOP, an existing home activity in the task is brought forward and the
        // activities above it are closed, rather than another copy being stacked.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NotificationHelper.ALARM_TYPE_RTC, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Set the intent that will fire when the user taps the notification
        NotificationCompat.Builder builder = buildLocalNotification(context, pendingIntent);
        Notification notification = builder.build();
        // The id is fixed, so each alarm replaces the earlier notification from this receiver
        // instead of adding a new one.
        NotificationHelper.getNotificationManager(context).notify(NotificationHelper.ALARM_TYPE_RTC, notification);

    }
	public NotificationCompat.Builder buildLocalNotification(Context context, PendingIntent pendingIntent) {
		// An empty string comes back when reading fails, and the notification is still built, with
		// an empty body.
		String salmoDia = consultarSalmoDia(context);

		//compartilhar salmo
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.app_name) + "\n\n" + salmoDia);
		// The mask keeps the low 28 bits, so the request code is never negative. For example,
		// 0x18F00000001 becomes 1. A changing code keeps FLAG_UPDATE_CURRENT from overwriting an
		// earlier share intent.
		int uniqueInt = (int) (System.currentTimeMillis() & 0xfffffff);
		PendingIntent pd = PendingIntent.getActivity(context, uniqueInt,
				sharingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// BigTextStyle lets the full text expand, while setContentText gives the collapsed line.
		// Auto-cancel removes the notification once it is tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setContentIntent(pendingIntent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(salmoDia))
				.setSmallIcon(R.drawable.salmosdia_small_logo)
				.setContentTitle(context.getResources().getString(R.string.app_name))
				.setContentText(salmoDia)
				.addAction(R.drawable.share, "Compartilhar", pd)
				.setAutoCancel(true);

		return builder;
	}

	//consultar salmo do dia para enviar a notificação
	private String consultarSalmoDia(Context context) {
		String salmoDia;
		try {

            InputStream is = null;
            // Only the values "en_us" and "pt_br" select a file.
            if (context.getResources().getString(R.string.lingua).equals("en_us")) {
                is = context.getResources().openRawResource(R.raw.salmos_en_us);
            }else{
                if (context.getResources().getString(R.string.lingua).equals("pt_br")) {
                    is = context.getResources().openRawResource(R.raw.salmos_pt_br);
                }
            }
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
                // The stream is decoded as UTF-8 in 1024-char chunks, and finally closes it even
                // if a read throws.
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            }finally {
                is.close();
            }

			ArrayList<Salmo> arrayListSalmos = new ArrayList<Salmo>();
			String jsonDados = writer.toString();

			// converte o retorno json em array
			JSONObject jsonObject = new JSONObject(jsonDados);
			// The code expects a top-level "Salmos" array whose items hold string fields "frase"
			// and "salmo". A missing key throws, and the catch below handles it.
			JSONArray jsonArraySalmos = jsonObject.getJSONArray("Salmos");

			// loop sobre o array json
			for (int i = 0; i < jsonArraySalmos.length(); i++) {
				JSONObject jsonObjectSalmo = jsonArraySalmos.getJSONObject(i);
				// adiciona cada salmos ao array
				arrayListSalmos.add(new Salmo(jsonObjectSalmo.getString("frase"), jsonObjectSalmo.getString("salmo")));
			}

			// verifica se o arquivo trouxe algum salmo
			if (arrayListSalmos.size() > 0) {
				// pega salmo/frase aleatoriamente
				int posicao = new Random().nextInt(arrayListSalmos.size());
				// nextInt(size) returns 0 to size-1; with 150 entries it picks 0–149. The size
				// check above keeps nextInt(0) from throwing.
				Salmo salmo = arrayListSalmos.get(posicao);

				// The phrase goes on the first line and the psalm on the second.
				salmoDia = salmo.getFrase() + "\n" + salmo.getSalmo();
			} else {
				salmoDia = "";
			}

		} catch (Exception e) {
		    // Any failure in reading or parsing falls back to an empty text.
		    e.printStackTrace();
		    salmoDia="";
		}
        return salmoDia;
	}
}
