/*
 * Shows a fixed list of ten apps in a scrolling list, where each row has an icon, a name and a
 * description, and a tap opens that row's link. onCreate builds the list once from string and
 * drawable resources and hands the same list to a private adapter. The adapter inflates a row
 * template, fills it at bind time, and calls the activity's startActivity with an ACTION_VIEW
 * intent. The up arrow and the back key both finish with RESULT_OK and an empty intent.
 */
package com.milelia.salmodia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ActivityAplicativos extends AppCompatActivity {

    RecyclerView rvAplicativos;

    /**
     * The adapter stores this same list instance, not a copy.
     */
    ArrayList<Aplicativo> aplicativos;

    private AdapterListaAplicativos adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aplicativos);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // getSupportActionBar is null-checked because it can return null. Enabling home-as-up
        // shows the arrow that onOptionsItemSelected routes to onBackPressed.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        rvAplicativos = findViewById(R.id.recyclerView);

        // This is valid because the list's own size never depends on adapter content. It lets
        // RecyclerView skip full relayouts when items change.
        rvAplicativos.setHasFixedSize(true);
        rvAplicativos.setLayoutManager(new LinearLayoutManager(this));

        // Insertion order is display order. Each entry pairs localized name and description
        // strings with a drawable resource id and a link.
        aplicativos = new ArrayList<>();
        aplicativos.add(new Aplicativo(getResources().getString(R.string.msgNomeMercador), getResources().getString(R.string.msgDescricaoMercador), R.drawable.mercador_logo_512, "https://play.google.com/store/apps/details?id=com.milelia.mercador"));
        aplicativos.add(new Aplicativo(getResources().getString(R.string.msgNomeFitWeek), getResources().getString(R.string.msgDescricaoFitWeek), R.drawable.fitweek_logo_512, "https://play.google.com/store/apps/details?id=com.milelia.fitweek"));
        aplicativos.add(new Aplicativo(getResources().getString(R.string.msgNomeEuNunca), getResources().getString(R.string.msgDescricaoEuNunca), R.drawable.eununca_logo_512, "https://play.google.com/store/apps/details?id=com.milelia.eununca"));
        aplicativos.add(new Aplicativo(getResources().getString(R.string.msgNomeFormatPC), getResources().getString(R.string.msgDescricaoFormatPC), R.drawable.formatpc_logo_512, "https://play.google.com/store/apps/details?id=com.milelia.formatpc"));
        aplicativos.add(new Aplicativo(getResources().getString(R.string.msgNomeSoccerTeamGenerator), getResources().getString(R.string.msgDescricaoSoccerTeamGenerator), R.drawable.ftg_logo_512, "https://play.google.com/store/apps/details?id=com.milelia.footballteamsgenerator"));
        aplicativos.add(new Aplicativo(getResources().getString(R.string.msgNomeSimpleNotes), getResources().getString(R.string.msgDescricaoSimpleNotes), R.drawable.simplenotes_logo, "https://play.google.com/store/apps/details?id=com.milelia.simplenotes"));
        aplicativos.add(new Aplicativo(getResources().getString(R.string.msgNomeToquesFunk), getResources().getString(R.string.msgDescricaoToquesFunk), R.drawable.toquesfunknotificacao_logo, "https://play.google.com/store/apps/details?id=com.milelia.toquesfunknotificacao"));
        aplicativos.add(new Aplicativo(getResources().getString(R.string.msgNomeTopFunk), getResources().getString(R.string.msgDescricaoTopFunk), R.drawable.playlistmelhoresfunks_logo, "https://play.google.com/store/apps/details?id=com.milelia.playlistmelhoresfunks"));
        aplicativos.add(new Aplicativo(getResources().getString(R.string.msgNomeTopSertanejo), getResources().getString(R.string.msgDescricaoTopSertanejo), R.drawable.topsertanejo_logo, "https://play.google.com/store/apps/details?id=com.milelia.topsertanejo"));
        aplicativos.add(new Aplicativo(getResources().getString(R.string.msgNomeTopGospel), getResources().getString(R.string.msgDescricaoTopGospel), R.drawable.topgospel_logo_512, "https://play.google.com/store/apps/details?id=com.milelia.topgospel"));

        // The activity is passed as context. The click listener still calls the activity's own
        // startActivity.
        adapter = new AdapterListaAplicativos(aplicativos, this);

        rvAplicativos.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow takes the same exit as the back key, so the caller gets the same result
            // either way.
            onBackPressed();
        }
        // super still runs and its return value is passed on.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The intent carries no extras, so the caller learns only RESULT_OK.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Binds the list to rows. Each row reads its Aplicativo by adapter position at bind time.
     */
    private class AdapterListaAplicativos extends RecyclerView.Adapter<AdapterListaAplicativos.ViewHolder>{

        private ArrayList<Aplicativo> aplicativos;

        private Context context;

        public AdapterListaAplicativos(ArrayList<Aplicativo> aplicativos, Context context) {
            this.aplicativos = aplicativos;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // With attachToRoot false, the parent supplies layout params while RecyclerView
            // attaches the view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.template_lista_aplicativos, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // The item is final so the anonymous listener can capture it. The listener is replaced
            // on every bind, so a recycled row opens its current item's link, not an older one.
            final Aplicativo aplicativo = aplicativos.get(position);

            holder.ivIconeAplicativo.setImageResource(aplicativo.getIcone());
            holder.tvNomeAplicativo.setText(aplicativo.getNome());
            holder.tvDescricaoAplicativo.setText(aplicativo.getDescricao());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The link string is parsed into a Uri, and the system picks whatever app
                    // handles ACTION_VIEW for it, such as a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(aplicativo.getLink())));

                }
            });
        }

        @Override
        public int getItemCount() {

            // The count comes from the same list the rows index into, so positions 0 to size-1 are
            // always valid for get.
            return aplicativos.size();
        }

        /**
         * Caches the three child views so findViewById runs once per inflated row rather than on
         * every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView ivIconeAplicativo;
            public TextView tvNomeAplicativo;
            public TextView tvDescricaoAplicativo;

            public ViewHolder(View itemView) {
                super(itemView);

                this.ivIconeAplicativo = itemView.findViewById(R.id.ivIconeAplicativo);
                this.tvNomeAplicativo = itemView.findViewById(R.id.tvNomeAplicativo);
                this.tvDescricaoAplicativo = itemView.findViewById(R.id.tvDescricaoAplicativo);
            }
        }
    }

    /**
     * Row model; icone is a drawable resource id that is passed to setImageResource, not image
     * data.
     */
    private class Aplicativo{

        private String nome;
        private String descricao;
        private int icone;
        private String link;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public int getIcone() {
            return icone;
        }

        public void setIcone(int icone) {
            this.icone = icone;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public Aplicativo(String nome, String descricao, int icone, String link){

            this.nome = nome;
            this.descricao = descricao;
            this.icone = icone;
            this.link = link;
        }
    }
}
