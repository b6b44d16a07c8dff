/*
 * Both methods hand the text to another app by starting an activity from the given Activity.
 * WhatsApp gets an ACTION_SEND intent pinned to its package, and Twitter gets an ACTION_VIEW on a
 * web intent URL built from encoded query parameters.
 */
package com.milelia.salmodia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * Sends a text to WhatsApp or to the tweet composer. The extra arguments are added only when not
 * empty.
 */
public class ShareUtils {

    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    public static void shareWhatsapp(Activity activity, String text, String url) {
        try {
            // Throws NameNotFoundException when the package is absent, which ends in a toast and
            // no intent. Flags 0 asks for no extra details.
            activity.getPackageManager().getPackageInfo(WHATSAPP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.msgWhatsappNaoInstalado), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(WHATSAPP_PACKAGE);
        // Text "Salmo" with url "" gives "Salmo"; with url "x" it gives "Salmo x".
        intent.putExtra(Intent.EXTRA_TEXT, url.isEmpty() ? text : text + " " + url);
        activity.startActivity(intent);
    }

    public static void shareTwitter(Activity activity, String text, String url, String via, String hashtags) {
        // Uri.encode percent-escapes each value, so a space becomes %20 and an & in the text
        // cannot start a new parameter.
        StringBuilder tweet = new StringBuilder("https://twitter.com/intent/tweet?text=").append(Uri.encode(text));
        if (!url.isEmpty()) {
            tweet.append("&url=").append(Uri.encode(url));
        }
        if (!via.isEmpty()) {
            tweet.append("&via=").append(Uri.encode(via));
        }
        if (!hashtags.isEmpty()) {
            tweet.append("&hashtags=").append(Uri.encode(hashtags));
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tweet.toString())));
    }
}
