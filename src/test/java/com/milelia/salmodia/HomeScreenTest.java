/*
 * Drives the home screen under Robolectric through its fields and menu items. It covers phrases
 * that rotate without repeats, favourites written to a JSON file and read back, sharing, copying,
 * speech, the menu choosers and the ads. The static helpers here start the app, build the activity
 * a screen started, and read the favourites file, the clipboard and button icons; the other test
 * classes reuse them. ActivityHomeScreen keeps state in statics that outlive one test, so that
 * state is cleared before each one.
 */
package com.milelia.salmodia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Number of phrases the home screen rotates through; the rotation and phrase-list checks
     * depend on it.
     */
    static final int PHRASES = 13;

    /** Starts the app as the launcher does: the package's launch intent. */
    @SuppressWarnings("unchecked")
    static ActivityHomeScreen launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class comes from the manifest's launch intent, so the cast below fails if
        // the launcher is not ActivityHomeScreen.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityHomeScreen home = (ActivityHomeScreen) Robolectric.buildActivity(launcher, intent).setup().get();
        // Runs messages posted to the main looper during setup before any assertion reads the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Builds the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the recorded queue, so each started
        // screen can be taken only once. A null here means nothing was started.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String favoritesFile() throws Exception {
        File file = RuntimeEnvironment.getApplication().getFileStreamPath("salmodia_salmosfavoritos.json");
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    static String clipboard() {
        ClipboardManager manager = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static int drawableOf(ImageButton button) {
        // The resource id the drawable was created from tells which heart icon is showing.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    static Intent chooserTarget(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Shares go through a chooser, so the intent that carries the text sits in its
        // EXTRA_INTENT extra.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Before
    public void resetStatics() {
        // A null favourites list is reloaded from the file on the next launch, and a zero counter
        // puts the interstitial on a known click.
        ActivityHomeScreen.salmosFavoritos = null;
        ActivityHomeScreen.countExibirAnuncio = 0;
    }

    private static String shared(ActivityHomeScreen home) {
        // Expected shared text: the phrase, " - ", the reference, then the app's suffix string.
        return home.salmo.getFrase() + " - " + home.salmo.getSalmo() + home.getString(R.string.msgCompartilharSalmo);
    }

    @Test
    public void phrasesDoNotRepeatUntilAllShownThenReload() throws Exception {
        ActivityHomeScreen home = launch();
        Set<String> seen = new HashSet<>();
        // Pass 0 reads the launch phrase and each later pass clicks next. After 13 distinct
        // phrases the remaining list is empty; one more click reloads all 13 and takes one,
        // leaving 12.
        for (int i = 0; i < PHRASES; i++) {
            if (i > 0) home.btnProxima.performClick();
            assertTrue(home.tvSalmo.getText().toString().matches("\\d+:\\d+"));
            assertTrue("repeated: " + home.tvFrase.getText(), seen.add(home.tvFrase.getText().toString()));
        }
        assertEquals(0, home.salmos.size());
        home.btnProxima.performClick();
        assertTrue(seen.contains(home.tvFrase.getText().toString()));
        assertEquals(PHRASES - 1, home.salmos.size());
    }

    @Test
    public void heartSavesFavoriteAndReadsItBackOnStart() throws Exception {
        ActivityHomeScreen home = launch();
        String frase = home.salmo.getFrase();
        assertEquals(R.drawable.heart_outline, drawableOf(home.ibFraseFavorita));
        home.ibFraseFavorita.performClick();
        assertEquals(R.drawable.heart, drawableOf(home.ibFraseFavorita));
        assertTrue(favoritesFile().contains(frase));

        // Clearing the static list forces the second launch to read the favourite from the file.
        ActivityHomeScreen.salmosFavoritos = null;
        ActivityHomeScreen again = launch();
        assertEquals(1, ActivityHomeScreen.salmosFavoritos.size());
        // Ends because the rotation refills once all phrases were shown, so the saved phrase comes
        // up again.
        while (!again.salmo.getFrase().equals(frase)) {
            again.btnProxima.performClick();
        }
        assertEquals(R.drawable.heart, drawableOf(again.ibFraseFavorita));
        again.ibFraseFavorita.performClick();
        assertEquals(R.drawable.heart_outline, drawableOf(again.ibFraseFavorita));
        // With no favourites left, the file holds an empty JSON array.
        assertEquals("[]", favoritesFile());
    }

    @Test
    public void shareAndCopyCarryPhraseReferenceAndSuffix() throws Exception {
        ActivityHomeScreen home = launch();
        String texto = shared(home);

        home.ibCompartilhar.performClick();
        assertEquals(texto, chooserTarget(home).getStringExtra(Intent.EXTRA_TEXT));

        home.ibCopiarAreaTransferencia.performClick();
        assertEquals(texto, clipboard());
        assertEquals(home.getString(R.string.msgCopiadoAreaTransferencia), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsappAndTwitterCarryTheSameText() throws Exception {
        ActivityHomeScreen home = launch();
        String texto = shared(home);

        home.ibCompartilharWhatsapp.performClick();
        // No WhatsApp package is installed at first, so no activity starts and only the toast
        // shows.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.msgWhatsappNaoInstalado), ShadowToast.getTextOfLatestToast());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering the package makes the installed check pass.
        shadowOf(home.getPackageManager()).installPackage(whatsapp);
        home.ibCompartilharWhatsapp.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(texto, intent.getStringExtra(Intent.EXTRA_TEXT));

        home.ibCompartilharTwitter.performClick();
        Uri tweet = shadowOf(home).getNextStartedActivity().getData();
        assertEquals("/intent/tweet", tweet.getPath());
        // getQueryParameter decodes the value, so equality shows the encoded text comes back
        // unchanged.
        assertEquals(texto, tweet.getQueryParameter("text"));
    }

    @Test
    public void listenSpeaksPhraseAndReference() throws Exception {
        ActivityHomeScreen home = launch();
        shadowOf(home).clickMenuItem(R.id.action_ouvir);
        // The shadow text-to-speech records the last utterance: the phrase, a space, then the
        // reference.
        assertEquals(home.salmo.getFrase() + " " + home.salmo.getSalmo(), shadowOf(home.tts).getLastSpokenText());
    }

    @Test
    public void shareAppAndSuggestionsOpenChoosers() throws Exception {
        ActivityHomeScreen home = launch();
        shadowOf(home).clickMenuItem(R.id.action_compartilhar);
        assertEquals(home.getString(R.string.msgCompartilharAplicativo), chooserTarget(home).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(home).clickMenuItem(R.id.action_enviar_sugestoes);
        Intent email = chooserTarget(home);
        // Suggestions open a mail composer through ACTION_SENDTO with a mailto URI.
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
    }

    @Test
    public void bannerShowsAndEveryFourthPhraseShowsTheInterstitial() throws Exception {
        ActivityHomeScreen home = launch();
        assertEquals(View.VISIBLE, home.adView.getVisibility());

        InterstitialAdShow first = ActivityHomeScreen.interstitialAdShow;
        // The launch phrase counts as the first, so the third click shows the fourth phrase and,
        // with it, the interstitial dialog. The first two clicks leave no dialog.
        home.btnProxima.performClick();
        home.btnProxima.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        home.btnProxima.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Advancing the clock three seconds closes the dialog. A new interstitial object is then
        // loaded for the next round, and the phrase view is filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());
        assertNotSame(first, ActivityHomeScreen.interstitialAdShow);
        assertTrue(ActivityHomeScreen.interstitialAdShow.isAdLoaded());
        assertNotEquals(0, home.tvFrase.getText().length());
    }
}
