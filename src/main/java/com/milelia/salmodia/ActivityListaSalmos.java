/*
 * Builds the numbers as strings in an ArrayAdapter over the platform's single-line row. On a tap
 * it passes two extras to ActivitySalmos: "TipoSalmo" set to "SalmoNumero" picks the by-number
 * mode, and "SalmoNumero" carries the tapped text. The back button, the toolbar's up arrow and the
 * tap all end in the overridden onBackPressed, which finishes the screen with RESULT_OK.
 */
package com.milelia.salmodia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the psalm numbers 1 to 150. A tap opens ActivitySalmos with that psalm's phrases only and
 * closes this list.
 */
public class ActivityListaSalmos extends AppCompatActivity {
    /**
     * Package-visible, so tests in the same package can reach the list and its adapter.
     */
    ListView lvListaSalmos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_salmos);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        lvListaSalmos = findViewById(R.id.lvListaSalmos);

        // Final so the listener can read it. Position p holds String.valueOf(p + 1), so tapping
        // position 22 sends "23".
        final ArrayList<String> numeros = new ArrayList<>();
        for (int i = 1; i <= 150; i++) {
            numeros.add(String.valueOf(i));
        }
        lvListaSalmos.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, numeros));

        lvListaSalmos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityListaSalmos.this, ActivitySalmos.class);
                intent.putExtra("TipoSalmo", "SalmoNumero");
                intent.putExtra("SalmoNumero", numeros.get(position));
                startActivity(intent);
                // Runs the override below, which finishes this screen right after the next one
                // starts, so the list does not stay behind it.
                onBackPressed();
            }
        });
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
        // Every way out of the screen sends RESULT_OK with an empty result intent.
        setResult(RESULT_OK, intent);
        finish();
    }
}
