/*
 * Shows psalm quotes read from a raw JSON resource picked by the app's language string, optionally
 * narrowed to one psalm number passed in the launching intent, in a RecyclerView where each row
 * can be shared, copied or toggled as a favourite. onCreate first copies the phrases of
 * ActivityHomeScreen.salmosFavoritos into a local list, and then consultarDados marks each loaded
 * quote as a favourite by matching its phrase against that list. Toggling a favourite updates both
 * the shared static list and the local phrase list, then rewrites the favourites JSON file in app
 * storage. A banner ad is requested and its listener shows or hides it.
 */
package com.milelia.salmodia;

import Control.Salmo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySalmos extends AppCompatActivity {
    RecyclerView rvSalmos;
    FloatingActionButton fabLista;
    AdapterListaSalmos adapter;
    ArrayList<Salmo> salmos;
    /**
     * The same file name is used by ActivitySalmosFavoritos, so both screens read and rewrite one
     * favourites file in the app's private files directory through getFileStreamPath.
     */
    final String arquivoSalmosFavoritos = "salmodia_salmosfavoritos.json";
    /**
     * Holds only the phrase text and is built in the same order as
     * ActivityHomeScreen.salmosFavoritos, because the favourite toggle removes from both lists at
     * the index found in the shared list.
     */
    ArrayList<String> salmosFavoritos;
    /**
     * Both default to an empty string so the equals checks in consultarDados work when the intent
     * carries no extras.
     */
    String tipoSalmo = "", salmoNumero = "";
    AdView adView;
    static AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salmos);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        rvSalmos = findViewById(R.id.rvSalmos);
        fabLista = findViewById(R.id.fabLista);
        adView = findViewById(R.id.adView);

        rvSalmos.setHasFixedSize(true);

        rvSalmos.setLayoutManager(new LinearLayoutManager(this));

        // This list must be filled before consultarDados runs, since that method reads it to set
        // each quote's favourite flag.
        salmosFavoritos = new ArrayList<>();
        for (Salmo s : ActivityHomeScreen.salmosFavoritos) {
            salmosFavoritos.add(s.getFrase());
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tipoSalmo = extras.getString("TipoSalmo");
            // Only the "SalmoNumero" mode reads a psalm number; any other type leaves salmoNumero
            // empty and all quotes are shown.
            if(tipoSalmo.equals("SalmoNumero")) {
                salmoNumero = extras.getString("SalmoNumero");
            }
        }

        // Runs after the intent extras are read, because the filter and the favourite marking
        // depend on tipoSalmo, salmoNumero and salmosFavoritos.
        consultarDados();

        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdFailedToLoad(int erro) {ActivitySalmos.this.adView.setVisibility(View.INVISIBLE);}

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLoaded() {
                ActivitySalmos.this.adView.setVisibility(View.VISIBLE);
                ActivitySalmos.this.adView.setEnabled(true);
            }
        });

        // Opens the psalm list screen and then closes this one through onBackPressed, which also
        // sets RESULT_OK.
        fabLista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySalmos.this, ActivityListaSalmos.class);
                startActivity(intent);
                onBackPressed();
            }
        });
    }

    /**
     * Reads the whole raw resource into a string, parses its "Salmos" array of objects with
     * "frase" and "salmo" keys into Salmo objects, filters and marks favourites, and only then
     * attaches the adapter. Any exception is printed and stops the method before the adapter is
     * set, leaving the list without rows.
     */
    private void consultarDados() {
        try {
            InputStream is = null;
            if(getResources().getString(R.string.lingua).equals("en_us")) {
                is = getResources().openRawResource(R.raw.salmos_en_us);
            }
            else if(getResources().getString(R.string.lingua).equals("pt_br")) {
                is = getResources().openRawResource(R.raw.salmos_pt_br);
            }
            final Writer writer = new StringWriter();
            // The reader copies the resource in chunks of up to 1024 chars until read returns -1
            // at end of stream.
            final char[] buffer = new char[1024];
            try {
                final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            }
            finally {
                // Closing in finally releases the raw resource stream even when reading throws.
                is.close();
            }
            salmos = new ArrayList<>();
            String jsonDados = writer.toString();

            JSONObject jsonObject = new JSONObject(jsonDados);
            JSONArray jsonArraySalmos = jsonObject.getJSONArray("Salmos");

            Salmo salmo;
            JSONObject jsonObjectSalmo;

            for (int i = 0; i < jsonArraySalmos.length(); i++) {
                jsonObjectSalmo = jsonArraySalmos.getJSONObject(i);

                // Every quote starts unfavourited; the flag is set by the later loop over
                // salmosFavoritos.
                salmo = new Salmo(jsonObjectSalmo.getString("frase"), jsonObjectSalmo.getString("salmo"), false);

                salmos.add(salmo);
            }

            if(tipoSalmo.equals("SalmoNumero")) {
                ArrayList<Salmo> salmosNumero = new ArrayList<>();
                for (Salmo s: salmos) {
                    // The psalm number is the text before the first colon of the "salmo" value;
                    // for example "23:1" splits to "23" and matches a salmoNumero of "23", while a
                    // value with no colon is compared whole.
                    if((s.getSalmo().split(":")[0]).equals(salmoNumero)) {
                        salmosNumero.add(s);
                    }
                }
                salmos = salmosNumero;
            }

            // Matching is by phrase text, so any loaded quote whose phrase equals a saved
            // favourite is marked, even if its psalm reference differs.
            for (int i = 0; i < salmos.size(); i++) {
                if (salmosFavoritos.contains(salmos.get(i).getFrase())) {
                    salmos.get(i).setFavorito(true);
                }
            }

            adapter = new AdapterListaSalmos(salmos, this);
            rvSalmos.setAdapter(adapter);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow is handled like the back button, finishing the activity with
        // RESULT_OK.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the default back behaviour so the launching activity always receives RESULT_OK with
     * an empty intent.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Binds the filtered quotes list to rows of template_lista_salmos; the list it holds is the
     * same object as the activity's salmos field.
     */
    private class AdapterListaSalmos extends RecyclerView.Adapter<AdapterListaSalmos.ViewHolder> {
        private ArrayList<Salmo> salmos;
        private Context context;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvFrase, tvSalmo;
            ImageButton ibCompartilhar, ibCompartilharWhatsapp, ibCompartilharTwitter, ibCopiarAreaTransferencia, ibFraseFavorita;

            public ViewHolder(View itemView) {
                super(itemView);

                tvFrase = itemView.findViewById(R.id.tvFrase);
                tvSalmo = itemView.findViewById(R.id.tvSalmo);
                ibCompartilhar = itemView.findViewById(R.id.ibCompartilhar);
                ibCompartilharWhatsapp = itemView.findViewById(R.id.ibCompartilharWhatsapp);
                ibCopiarAreaTransferencia = itemView.findViewById(R.id.ibCopiarAreaTransferencia);
                ibCompartilharTwitter = itemView.findViewById(R.id.ibCompartilharTwitter);
                ibFraseFavorita = itemView.findViewById(R.id.ibFraseFavorita);
            }
        }

        public AdapterListaSalmos(ArrayList<Salmo> listaSalmos, Context context) {
            this.salmos = listaSalmos;
            this.context = context;
        }

        @Override
        public AdapterListaSalmos.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_lista_salmos, parent, false);

            return new AdapterListaSalmos.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final AdapterListaSalmos.ViewHolder holder, final int position) {
            final Salmo salmo = salmos.get(position);

            holder.tvFrase.setText(salmo.getFrase());
            holder.tvSalmo.setText(salmo.getSalmo());

            // Both branches set the icon because recycled rows keep the previous quote's icon
            // otherwise.
            if(salmo.isFavorito()) {
                holder.ibFraseFavorita.setImageResource(R.drawable.heart);
            }
            else {
                holder.ibFraseFavorita.setImageResource(R.drawable.heart_outline);
            }

            holder.ibCompartilhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The shared text joins phrase and reference, for example a phrase followed by
                    // " - 23:1".
                    intent.putExtra(Intent.EXTRA_TEXT, salmo.getFrase() + " - " + salmo.getSalmo());
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_intent_title)));
                }
            });

            holder.ibCompartilharWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.shareWhatsapp(ActivitySalmos.this, salmo.getFrase() + " - " + salmo.getSalmo(), "");
                }
            });

            holder.ibCopiarAreaTransferencia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String textoAreaTransferencia = salmo.getFrase() + " - " + salmo.getSalmo();
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("", textoAreaTransferencia);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCopiadoAreaTransferencia), Toast.LENGTH_SHORT).show();
                }
            });

            holder.ibCompartilharTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.shareTwitter(ActivitySalmos.this, salmo.getFrase() + " - " + salmo.getSalmo(), "", "", "");
                }
            });

            // Looks the quote up by phrase in the shared favourites list, removes it if present or
            // appends it otherwise, then saves the whole list to the favourites file.
            holder.ibFraseFavorita.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean contem = false;
                    int posicao = -1;

                    // A null shared list is replaced by an empty one so the search and the add
                    // below can run.
                    if (ActivityHomeScreen.salmosFavoritos == null) {
                        ActivityHomeScreen.salmosFavoritos = new ArrayList<>();
                    }

                    for (int i = 0; i < ActivityHomeScreen.salmosFavoritos.size(); i++) {
                        if (ActivityHomeScreen.salmosFavoritos.get(i).getFrase().equals(salmo.getFrase())) {
                            contem = true;
                            posicao = i;
                            break;
                        }
                    }

                    if (contem) {
                        ActivityHomeScreen.salmosFavoritos.remove(posicao);
                        // Uses the index found in the shared list, which is correct only while the
                        // local phrase list stays in the same order as the shared list.
                        ActivitySalmos.this.salmosFavoritos.remove(posicao);
                        holder.ibFraseFavorita.setImageResource(R.drawable.heart_outline);
                        // Uses the position captured when the row was bound, so it updates the
                        // quote shown in this row.
                        salmos.get(position).setFavorito(false);
                    }
                    else {
                        ActivityHomeScreen.salmosFavoritos.add(salmo);
                        ActivitySalmos.this.salmosFavoritos.add(salmo.getFrase());
                        holder.ibFraseFavorita.setImageResource(R.drawable.heart);
                        salmos.get(position).setFavorito(true);
                    }

                    // The file always receives the full current favourites array, not just the
                    // change, so its content mirrors the shared list after each toggle.
                    try {
                        JSONArray jsonArraySalmosFavoritos = new JSONArray();

                        for (Salmo s : ActivityHomeScreen.salmosFavoritos) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("frase", s.getFrase());
                            jsonObject.put("salmo", s.getSalmo());

                            jsonArraySalmosFavoritos.put(jsonObject);
                        }

                        File file = getBaseContext().getFileStreamPath(arquivoSalmosFavoritos);

                        // A missing file is created; an existing one is opened once for writing,
                        // which truncates it before the full rewrite below.
                        if(!file.exists()) {
                            file.createNewFile();
                        }
                        else {
                            FileOutputStream writer = new FileOutputStream(file);
                            writer.write(("").getBytes());
                            writer.close();
                        }

                        // OutputStreamWriter here uses the platform default charset to write the
                        // JSON text.
                        FileOutputStream fos = new FileOutputStream(file);
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
                        outputStreamWriter.write(jsonArraySalmosFavoritos.toString());
                        outputStreamWriter.close();
                        fos.flush();
                        fos.close();

                        // Rebinding every row refreshes the heart icons after the flag change.
                        AdapterListaSalmos.this.notifyDataSetChanged();
                    }
                    catch (JSONException e) {
                    }
                    catch (IOException ex) {
                        // An I/O failure only shows a toast; the in-memory toggle has already
                        // happened and is not undone.
                        Toast.makeText(getApplicationContext(), "Error to save favorite quote on file.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return salmos.size();
        }
    }
}
