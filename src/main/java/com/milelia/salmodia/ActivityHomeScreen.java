/*
 * Shows a random psalm quote with its reference, taken without repeats from a raw JSON resource
 * picked by the language string, and lets the user favorite, share, copy or hear it.
 * consultarDados fills the salmos pool and the static favorites list from that resource and from a
 * private JSON file. obterProximaFrase removes a random entry from the pool, sets the heart icon
 * by matching quote text against the favorites, and reloads the pool once it is empty. Toggling a
 * favorite rewrites the whole favorites file as a JSON array. Every fourth quote shows a loaded
 * interstitial ad behind a blocking dialog.
 */
package com.milelia.salmodia;

import Control.Salmo;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.hanks.htextview.fade.FadeTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own TextToSpeech init listener, so onInit receives the engine status some time
 * after the constructor call in onCreate.
 */
public class ActivityHomeScreen extends AppCompatActivity implements TextToSpeech.OnInitListener {
    FadeTextView tvFrase;
    FadeTextView tvSalmo;
    Button btnProxima;
    ImageButton ibCompartilhar;
    ImageButton ibCompartilharWhatsapp;
    ImageButton ibCopiarAreaTransferencia;
    ImageButton ibCompartilharTwitter;
    ImageButton ibFraseFavorita;

    /**
     * The quote on screen; the share, copy, favorite and speak actions all read it, and onCreate
     * picks the first one before any listener is registered.
     */
    Salmo salmo;
    /**
     * Pool of quotes not yet shown in the current cycle; each pick is removed, so no quote repeats
     * until the pool empties and is reloaded.
     */
    ArrayList<Salmo> salmos;

    static AdRequest adRequest;
    AdView adView;
    /**
     * Static interstitial helper, replaced by a new instance after each ad is closed.
     */
    static InterstitialAdShow interstitialAdShow;

    /**
     * Static, so the count of shown quotes survives for the life of the process, not just this
     * activity, and drives the every-fourth-quote ad.
     */
    static int countExibirAnuncio = 0;

    /**
     * Public static favorites list; after each toggle its contents are what gets written to the
     * favorites file.
     */
    public static ArrayList<Salmo> salmosFavoritos;
    /**
     * File name resolved in the app's private files directory through getFileStreamPath.
     */
    final String arquivoSalmosFavoritos = "salmodia_salmosfavoritos.json";

    TextToSpeech tts;
    /**
     * Holds the setLanguage result stored by onInit.
     */
    public static int resultTTS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tvFrase = findViewById(R.id.tvFrase);
        tvSalmo = findViewById(R.id.tvSalmo);
        btnProxima = findViewById(R.id.btnProxima);
        ibCompartilhar = findViewById(R.id.ibCompartilhar);
        ibCompartilharWhatsapp = findViewById(R.id.ibCompartilharWhatsapp);
        ibCopiarAreaTransferencia = findViewById(R.id.ibCopiarAreaTransferencia);
        ibCompartilharTwitter = findViewById(R.id.ibCompartilharTwitter);
        ibFraseFavorita = findViewById(R.id.ibFraseFavorita);

        adView = findViewById(R.id.adView);

        //TTS
        tts = new TextToSpeech(this, this);

        //Consultando somente o Arquivo Json
        consultarDados();

        // Depends on consultarDados having just filled salmos and salmosFavoritos.
        obterProximaFrase();

        btnProxima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obterProximaFrase();
            }
        });

        ibFraseFavorita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contem and posicao record whether the current quote is already a favorite and
                // where it sits in the list.
                boolean contem = false;
                int posicao = -1;

                //Garante que a lista de favoritos exista
                if (salmosFavoritos == null) {
                    salmosFavoritos = new ArrayList<>();
                }

                // Favorites are matched by quote text only, and the first match wins, so a removal
                // takes out just that one entry.
                for (int i = 0; i < salmosFavoritos.size(); i++) {
                    if (salmosFavoritos.get(i).getFrase().equals(salmo.getFrase())) {
                        contem = true;
                        posicao = i;
                        break;
                    }
                }

                // Toggles the favorite: removes the match and shows the outline heart, or adds the
                // current object and shows the filled heart.
                if (contem) {
                    salmosFavoritos.remove(posicao);
                    ibFraseFavorita.setImageResource(R.drawable.heart_outline);
                } else {
                    salmosFavoritos.add(salmo);
                    ibFraseFavorita.setImageResource(R.drawable.heart);
                }

                // Converte o Objeto de String para Json (do frases) para preparar antes de salvar no arquivo
                try {
                    // Serializes the whole list, not just the change, as objects with "frase" and
                    // "salmo" keys, the same shape consultarDados reads back.
                    JSONArray jsonArraySalmosFavoritos = new JSONArray();

                    for (Salmo s : salmosFavoritos) {
                        JSONObject jsonFrasesFavoritos = new JSONObject();
                        jsonFrasesFavoritos.put("frase", s.getFrase());
                        jsonFrasesFavoritos.put("salmo", s.getSalmo());

                        jsonArraySalmosFavoritos.put(jsonFrasesFavoritos);
                    }

                    File inFile = getBaseContext().getFileStreamPath(arquivoSalmosFavoritos);
                    // Either creates the file or empties it before the full array is written
                    // below.
                    if (!inFile.exists()) {
                        inFile.createNewFile();
                    } else {
                        //Para limpar todo o conteúdo do arquivo
                        FileOutputStream outputStreamLimpar = new FileOutputStream(inFile);
                        outputStreamLimpar.write("".getBytes());
                        outputStreamLimpar.close();
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(inFile);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                    // The file ends up holding one line of JSON, which the line-joining read in
                    // consultarDados relies on.
                    outputStreamWriter.write(jsonArraySalmosFavoritos.toString());
                    outputStreamWriter.close();

                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (JSONException e) {

                } catch (IOException e) {
                    // On an I/O failure only a toast appears; the in-memory list and the icon
                    // already reflect the toggle.
                    Toast.makeText(getApplicationContext(), "Error to save favorite quote on file.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ibCompartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // Shared text is quote, " - ", reference, then the string resource; for quote "X"
                // and reference "Salmo 23:1" it starts "X - Salmo 23:1".
                share.putExtra(Intent.EXTRA_TEXT, salmo.getFrase() + " - " + salmo.getSalmo() + getResources().getString(R.string.msgCompartilharSalmo));
                share.setType("text/plain");
                share = Intent.createChooser(share, getResources().getText(R.string.share_intent_title));
                startActivity(share);
            }
        });

        ibCompartilharWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same text as the generic share, handed to the helper with an empty extra
                // argument.
                ShareUtils.shareWhatsapp(ActivityHomeScreen.this, salmo.getFrase() + " - " + salmo.getSalmo() + getResources().getString(R.string.msgCompartilharSalmo), "");
            }
        });

        ibCompartilharTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareTwitter(ActivityHomeScreen.this, salmo.getFrase() + " - " + salmo.getSalmo() + getResources().getString(R.string.msgCompartilharSalmo), "", "", "");
            }
        });

        ibCopiarAreaTransferencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textoAreaTransferencia = salmo.getFrase() + " - " + salmo.getSalmo() + getResources().getString(R.string.msgCompartilharSalmo);
                ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip gets an empty label; only the text matters when pasting.
                ClipData clipText = ClipData.newPlainText("", textoAreaTransferencia);
                manager.setPrimaryClip(clipText);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCopiadoAreaTransferencia), Toast.LENGTH_SHORT).show();
            }
        });

        //Anúncios - Admob
        //Banner
        adRequest = new AdRequest.Builder().build();
        // Built on the Application context, and here and after each ad close it is followed by
        // createWallAd and then requestNewInterstitial.
        interstitialAdShow = new InterstitialAdShow(getApplication());

        //InterstitialAd
        interstitialAdShow.createWallAd();
        interstitialAdShow.requestNewInterstitial();

        // Banner visibility follows load results: hidden when loading fails, shown and enabled
        // once an ad loads.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int erro) {
                adView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                adView.setEnabled(true);
            }
        });
    }

    /**
     * Takes the next quote from the pool, updates both text views and the heart icon, and counts
     * the quote for the interstitial schedule; it does nothing if the pool was never created.
     */
    private void obterProximaFrase() {
        if (salmos != null) {
            if (salmos.size() > 0) { //Quando a lista esvaziar, será recarregada
                Random random = new Random();
                // nextInt(size) gives an index from 0 to size-1; with 150 entries it picks from 0
                // to 149 and the removal leaves 149.
                int posicao = random.nextInt(salmos.size());
                salmo = salmos.get(posicao);
                salmos.remove(posicao);
                tvFrase.animateText(salmo.getFrase());
                tvSalmo.animateText(salmo.getSalmo());

                //Marcará como favorito o ícone "Coração"
                boolean contem = false;
                // Needs salmosFavoritos to be non-null, which consultarDados ensures when its
                // loading gets that far.
                for (int i = 0; i < salmosFavoritos.size(); i++) {
                    if (salmosFavoritos.get(i).getFrase().equals(salmo.getFrase())) {
                        contem = true;
                        break;
                    }
                }

                if (contem) {
                    ibFraseFavorita.setImageResource(R.drawable.heart);
                } else {
                    ibFraseFavorita.setImageResource(R.drawable.heart_outline);
                }

                //Anúncio inter
                countExibirAnuncio = countExibirAnuncio + 1;

                // A cada 4 frases tentará mostrar o interstitial
                if (countExibirAnuncio != 0 && countExibirAnuncio % 4 == 0) {
                    // The ad is shown only if it has already loaded; otherwise this turn is
                    // skipped and the next try comes at the next multiple of four, such as 8 after
                    // 4.
                    if (interstitialAdShow.isAdLoaded()) {
                        // A full-screen, non-cancelable dialog covers the screen for 3000 ms
                        // before the ad is shown, and stays until the ad closes.
                        final Dialog dialog = new Dialog(ActivityHomeScreen.this, android.R.style.Theme_DeviceDefault_NoActionBar_TranslucentDecor);
                        dialog.setCancelable(false);
                        dialog.setContentView(R.layout.dialog_layout);
                        dialog.show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                interstitialAdShow.displayLoadedAd();
                                // The close listener is set right after the ad is displayed; it
                                // dismisses the dialog and loads a new interstitial for the next
                                // turn.
                                interstitialAdShow.mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        dialog.dismiss();
                                        interstitialAdShow = new InterstitialAdShow(getApplication());
                                        interstitialAdShow.createWallAd();
                                        interstitialAdShow.requestNewInterstitial();
                                    }
                                });
                            }
                        }, 3000);
                    }
                }
            } else {
                // An empty pool is refilled from the resource, and the recursive call then picks
                // from the full list.
                consultarDados();
                obterProximaFrase();
            }
        }
    }

    /**
     * Rebuilds the quote pool from the language-specific raw resource, then loads saved favorites
     * from the private file into the static list.
     */
    private void consultarDados() {
        try {
            InputStream is = null;

            // The resource depends on the R.string.lingua value: "en_us" picks the English file
            // and "pt_br" the Portuguese one.
            if (getResources().getString(R.string.lingua).equals("en_us")) {
                is = getResources().openRawResource(R.raw.salmos_en_us);
            } else if (getResources().getString(R.string.lingua).equals("pt_br")) {
                is = getResources().openRawResource(R.raw.salmos_pt_br);
            }

            // Reads the whole resource as UTF-8 in 1024-char chunks into a StringWriter.
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];

            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                // Closing in finally releases the raw resource even when reading throws.
                is.close();
            }

            // A new list replaces the pool, so a reload brings back every quote, including those
            // already shown.
            salmos = new ArrayList<>();

            String jsonDados = writer.toString();
            JSONObject jsonObject = new JSONObject(jsonDados);
            // Expected shape: an object whose "Salmos" array holds objects with string fields
            // "frase" and "salmo".
            JSONArray jsonArraySalmos = jsonObject.getJSONArray("Salmos");

            for (int i = 0; i < jsonArraySalmos.length(); i++) {
                JSONObject jsonObjectSalmo = jsonArraySalmos.getJSONObject(i);

                salmos.add(new Salmo(jsonObjectSalmo.getString("frase"), jsonObjectSalmo.getString("salmo")));
            }

            //Preparação para carregar os arquivos já salvos anteriormente (para consultar se já é um Parágrafo Favorito)
            File inFile = getBaseContext().getFileStreamPath(arquivoSalmosFavoritos);
            // Creating an empty file on first run means the read below gives an empty string, so
            // parsing is skipped.
            if (!inFile.exists()) {
                inFile.createNewFile();
            }

            InputStream inputStream = new FileInputStream(inFile);

            BufferedReader bfReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            boolean done = false;
            // Lines are joined with no separator; this works because the file holds one line of
            // JSON.
            while (!done) {
                String line = bfReader.readLine();
                done = (line == null);

                if (line != null) {
                    stringBuilder.append(line);
                }
            }
            bfReader.close();
            inputStream.close();

            //Fim da preparação para carregar os arquivos já salvos anteriormente (para consultar se já é um Parágrafo Favorito)

            String jsonSalmosFavoritos = stringBuilder.toString();

            //Carregará os dados já salvos anteriormente
            if (salmosFavoritos == null) {
                // An existing static list is kept, so state is shared across activity instances.
                salmosFavoritos = new ArrayList<>();
            }

            //Lendo os salmos favoritos salvos anteriormente
            if (!jsonSalmosFavoritos.isEmpty()) {
                JSONArray jsonArraySalmosFavoritos = new JSONArray(jsonSalmosFavoritos);

                // Clearing before the refill stops repeated loads from duplicating entries; an
                // empty file leaves the list as it is.
                salmosFavoritos.clear();

                for (int i = 0; i < jsonArraySalmosFavoritos.length(); i++) {
                    JSONObject jsonObjectSalmoFavorito = jsonArraySalmosFavoritos.getJSONObject(i);

                    salmosFavoritos.add(new Salmo(jsonObjectSalmoFavorito.getString("frase"), jsonObjectSalmoFavorito.getString("salmo")));
                }
                //Fim da Lendo os salmos favoritos salvos anteriormente
            }

            //Fim da consulta

        } catch (Exception ex) {
            // Any failure is only printed, and both lists keep whatever state they had reached.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch handled here leaves tratado true; the last branch takes its value from the
        // superclass.
        boolean tratado = true;
        int id = item.getItemId();

        if (id == R.id.action_salmos) {
            Intent intent = new Intent(this, ActivitySalmos.class);
            intent.putExtra("TipoSalmo", "Salmos");
            // The "TipoSalmo" extra is set to "Salmos" for the list screen.
            startActivityForResult(intent, 0);
        } else if (id == R.id.action_salmos_favoritos) {
            Intent intent = new Intent(this, ActivitySalmosFavoritos.class);

            startActivityForResult(intent, 0);
        } else if (id == R.id.action_configuracoes) {
            Intent intent = new Intent(this, ActivityConfiguracoes.class);
            startActivityForResult(intent, 0);
        } else if (id == R.id.action_compartilhar) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBodyText = getResources().getString(R.string.msgCompartilharAplicativo);
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject/Title");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
            startActivity(Intent.createChooser(sharingIntent, "Choose sharing method"));
        } else if (id == R.id.action_enviar_sugestoes) {
            // Opens a mail chooser with a fixed subject and an empty body.
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
            email.putExtra(Intent.EXTRA_SUBJECT, "Psalm of the Day - Suggestions - Android App");
            email.putExtra(Intent.EXTRA_TEXT, "");

            startActivity(Intent.createChooser(email, "Send e-mail..."));
        } else if (id == R.id.action_sobre) {
            Intent intent = new Intent(this, ActivitySobre.class);
            startActivityForResult(intent, 0);
        } else if (id == R.id.action_mais_aplicativos) {
            Intent intent = new Intent(this, ActivityAplicativos.class);
            startActivityForResult(intent, 0);
        } else {
            // The speak item reads the current quote aloud and still goes on to the superclass,
            // whose return value is used.
            if (id == R.id.action_ouvir) {
                // QUEUE_FLUSH stops any speech in progress before the new text is spoken.
                tts.speak(salmo.getFrase() + " " + salmo.getSalmo(), TextToSpeech.QUEUE_FLUSH, null);
            }
            tratado = super.onOptionsItemSelected(item);
        }

        return tratado;
    }

    @Override
    protected void onDestroy() {
        // Shuts the speech engine down before the activity is torn down.
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // The engine uses the device's default locale, and the result is kept in the static
            // resultTTS.
            resultTTS = tts.setLanguage(Locale.getDefault());

            if (resultTTS != TextToSpeech.LANG_MISSING_DATA && resultTTS == TextToSpeech.LANG_NOT_SUPPORTED) {
            }
        } else {
            // Any init status other than SUCCESS shows a long toast.
            Toast.makeText(getApplicationContext(), "TTS Initializatio Failed!", Toast.LENGTH_LONG).show();
        }
    }
}
