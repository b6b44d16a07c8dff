/*
 * Lists the quotes held in ActivityHomeScreen.salmosFavoritos, showing an empty-state text when
 * that list is null or empty, with share, copy and unfavourite actions on each row. The adapter is
 * given the static list object itself, so removing a row removes it from the shared favourites
 * too, and the remaining list is then written to the favourites JSON file in app storage. A banner
 * ad is requested and its listener shows or hides it.
 */
package com.milelia.salmodia;

import Control.Salmo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySalmosFavoritos extends AppCompatActivity {
    RecyclerView rvSalmosFavoritos;
    TextView tvSemFrasesFavoritas;
    AdapterListaSalmosFavoritos adapter;
    /**
     * The same file name as ActivitySalmos, so both screens rewrite one shared favourites file.
     */
    final String arquivoSalmosFavoritos = "salmodia_salmosfavoritos.json";
    AdView adView;
    static AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salmos_favoritos);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        rvSalmosFavoritos = findViewById(R.id.rvSalmosFavoritos);
        tvSemFrasesFavoritas = findViewById(R.id.tvSemFrasesFavoritas);
        adView = findViewById(R.id.adView);

        rvSalmosFavoritos.setHasFixedSize(true);

        rvSalmosFavoritos.setLayoutManager(new LinearLayoutManager(this));

        // Runs before the ad setup so the list or the empty-state text is in place when the layout
        // first shows.
        consultarFrasesFavoritas();
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdFailedToLoad(int erro) {ActivitySalmosFavoritos.this.adView.setVisibility(View.INVISIBLE);}

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLoaded() {
                ActivitySalmosFavoritos.this.adView.setVisibility(View.VISIBLE);
                ActivitySalmosFavoritos.this.adView.setEnabled(true);
            }
        });
    }

    /**
     * An adapter is created only when the shared list has items; when it is null or empty, only
     * the empty-state text is shown and no adapter is attached.
     */
    private void consultarFrasesFavoritas() {
        if(ActivityHomeScreen.salmosFavoritos != null) {
            if(ActivityHomeScreen.salmosFavoritos.size() > 0) {
                // The static list is passed by reference, so the adapter and
                // ActivityHomeScreen.salmosFavoritos share one list object.
                adapter = new AdapterListaSalmosFavoritos(ActivityHomeScreen.salmosFavoritos, this);
                rvSalmosFavoritos.setAdapter(adapter);

                tvSemFrasesFavoritas.setVisibility(View.GONE);
            }
            else {
                tvSemFrasesFavoritas.setVisibility(View.VISIBLE);
            }
        }
        else {
            tvSemFrasesFavoritas.setVisibility(View.VISIBLE);
        }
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
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private class AdapterListaSalmosFavoritos extends RecyclerView.Adapter<AdapterListaSalmosFavoritos.ViewHolder> {
        private ArrayList<Salmo> salmosFavoritos;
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

        public AdapterListaSalmosFavoritos(ArrayList<Salmo> salmosFavoritos, Context context) {
            this.salmosFavoritos = salmosFavoritos;
            this.context = context;
        }

        @Override
        public AdapterListaSalmosFavoritos.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_lista_salmos, parent, false);

            return new AdapterListaSalmosFavoritos.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final AdapterListaSalmosFavoritos.ViewHolder holder, final int position) {
            final Salmo salmo = salmosFavoritos.get(position);

            holder.tvFrase.setText(salmo.getFrase());
            holder.tvSalmo.setText(salmo.getSalmo());
            // Every row on this screen is a favourite, so the filled heart is always shown when
            // binding.
            holder.ibFraseFavorita.setImageResource(R.drawable.heart);

            holder.ibCompartilhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, salmo.getFrase() + " - " + salmo.getSalmo());
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_intent_title)));
                }
            });

            holder.ibCompartilharWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.shareWhatsapp(ActivitySalmosFavoritos.this, salmo.getFrase() + " - " + salmo.getSalmo(), "");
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
                    ShareUtils.shareTwitter(ActivitySalmosFavoritos.this, salmo.getFrase() + " - " + salmo.getSalmo(), "", "", "");
                }
            });

            holder.ibFraseFavorita.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean contem = false;
                    int posicao = -1;

                    if (ActivityHomeScreen.salmosFavoritos == null) {
                        ActivityHomeScreen.salmosFavoritos = new ArrayList<>();
                    }

                    // Because the adapter list is the shared list object, the index found here is
                    // also this quote's index in the adapter list.
                    for (int i = 0; i < ActivityHomeScreen.salmosFavoritos.size(); i++) {
                        if (ActivityHomeScreen.salmosFavoritos.get(i).getFrase().equals(salmo.getFrase())) {
                            contem = true;
                            posicao = i;
                            break;
                        }
                    }

                    // Tapping here can only remove; if the phrase is not found nothing changes in
                    // memory, yet the file is still rewritten below.
                    if (contem) {
                        // Removing from the adapter's list also removes the quote from
                        // ActivityHomeScreen.salmosFavoritos, since they are the same object.
                        salmosFavoritos.remove(posicao);
                        holder.ibFraseFavorita.setImageResource(R.drawable.heart_outline);
                    }

                    try {
                        JSONArray jsonArraySalmosFavoritos = new JSONArray();

                        // Serialises the favourites that remain after the removal, each as an
                        // object with "frase" and "salmo" keys.
                        for (Salmo s : ActivityHomeScreen.salmosFavoritos) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("frase", s.getFrase());
                            jsonObject.put("salmo", s.getSalmo());

                            jsonArraySalmosFavoritos.put(jsonObject);
                        }

                        File file = getBaseContext().getFileStreamPath(arquivoSalmosFavoritos);

                        // A missing file is created; an existing one is truncated before the full
                        // rewrite below.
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

                        // The activity's adapter field holds this adapter, since rows exist only
                        // when consultarFrasesFavoritas created it, so this drops the removed row
                        // from view.
                        adapter.notifyDataSetChanged();
                        // After the last favourite is removed the list shows no rows, so the
                        // empty-state text is made visible again.
                        if (salmosFavoritos.isEmpty()) {
                            tvSemFrasesFavoritas.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (JSONException e) {
                    }
                    catch (IOException ex) {
                        // An I/O failure only shows a toast; the removal from the shared list has
                        // already happened and stays.
                        Toast.makeText(getApplicationContext(), "Error to save favorite quote on file.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return salmosFavoritos.size();
        }
    }
}
