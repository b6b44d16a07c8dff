/*
 * Checks the screens reached from the home menu under Robolectric. These are the full phrase list
 * with per-row favourite and copy buttons, the number list that narrows it to one psalm, the
 * favourites list, the about screen and the other-apps list. Rows are read from RecyclerView
 * holders, which exist only after a measure and layout pass, so row() lays each list out at a
 * fixed size first.
 */
package com.milelia.salmodia;

import static com.milelia.salmodia.HomeScreenTest.clipboard;
import static com.milelia.salmodia.HomeScreenTest.drawableOf;
import static com.milelia.salmodia.HomeScreenTest.favoritesFile;
import static com.milelia.salmodia.HomeScreenTest.launch;
import static com.milelia.salmodia.HomeScreenTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void resetStatics() {
        ActivityHomeScreen.salmosFavoritos = null;
        ActivityHomeScreen.countExibirAnuncio = 0;
    }

    private static View row(RecyclerView list, int position) {
        // A 1080 by 4000 pixel layout binds the positions read here; an unbound position gives a
        // null holder. Calling row() again after a click picks up the rebound view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(View row) {
        // Same "phrase - reference" form the copy button puts on the clipboard.
        return ((TextView) row.findViewById(R.id.tvFrase)).getText() + " - " + ((TextView) row.findViewById(R.id.tvSalmo)).getText();
    }

    private static ActivitySalmos salmosFor(ActivityListaSalmos lista, String numero) {
        ListView numeros = lista.lvListaSalmos;
        // The list holds the numbers in order from 1, so "23" sits at position 22.
        int position = Integer.parseInt(numero) - 1;
        assertEquals(numero, numeros.getAdapter().getItem(position));
        // The item listener reads only the position, so a null view is enough.
        numeros.performItemClick(null, position, position);
        // The list closes itself on a tap.
        assertTrue(lista.isFinishing());
        return next(lista, ActivitySalmos.class);
    }

    @Test
    public void psalmListShowsAllAndTogglesAndCopiesRows() throws Exception {
        ActivityHomeScreen home = launch();
        shadowOf(home).clickMenuItem(R.id.action_salmos);
        ActivitySalmos salmos = next(home, ActivitySalmos.class);
        assertEquals(HomeScreenTest.PHRASES, salmos.rvSalmos.getAdapter().getItemCount());

        View row = row(salmos.rvSalmos, 0);
        String frase = ((TextView) row.findViewById(R.id.tvFrase)).getText().toString();
        // The first tap adds the row's phrase as the first favourite and writes it to the file.
        // The re-fetched row then shows the filled heart.
        row.findViewById(R.id.ibFraseFavorita).performClick();
        assertEquals(frase, ActivityHomeScreen.salmosFavoritos.get(0).getFrase());
        assertTrue(favoritesFile().contains(frase));
        assertEquals(R.drawable.heart, drawableOf((ImageButton) row(salmos.rvSalmos, 0).findViewById(R.id.ibFraseFavorita)));
        // A second tap removes it, leaving an empty list and "[]" in the file.
        row(salmos.rvSalmos, 0).findViewById(R.id.ibFraseFavorita).performClick();
        assertTrue(ActivityHomeScreen.salmosFavoritos.isEmpty());
        assertEquals("[]", favoritesFile());

        row = row(salmos.rvSalmos, 0);
        row.findViewById(R.id.ibCopiarAreaTransferencia).performClick();
        assertEquals(rowText(row), clipboard());
    }

    @Test
    public void pickingAPsalmNumberShowsOnlyItsPhrases() throws Exception {
        ActivityHomeScreen home = launch();
        shadowOf(home).clickMenuItem(R.id.action_salmos);
        ActivitySalmos todos = next(home, ActivitySalmos.class);
        // The list button opens the number list and closes the full list.
        todos.fabLista.performClick();
        assertTrue(todos.isFinishing());
        ActivityListaSalmos lista = next(todos, ActivityListaSalmos.class);
        assertEquals(150, lista.lvListaSalmos.getAdapter().getCount());

        ActivitySalmos salmo23 = salmosFor(lista, "23");
        // Psalm 23 yields two phrases, 23:1 and 23:4. Psalm 150 has none, so its list is empty.
        assertEquals(2, salmo23.rvSalmos.getAdapter().getItemCount());
        assertTrue(rowText(row(salmo23.rvSalmos, 0)).endsWith(" - 23:1"));
        assertTrue(rowText(row(salmo23.rvSalmos, 1)).endsWith(" - 23:4"));

        salmo23.fabLista.performClick();
        ActivitySalmos salmo150 = salmosFor(next(salmo23, ActivityListaSalmos.class), "150");
        assertEquals(0, salmo150.rvSalmos.getAdapter().getItemCount());
    }

    @Test
    public void favouritesShowEmptyMessageOrRowsThatCanBeRemoved() throws Exception {
        ActivityHomeScreen home = launch();
        shadowOf(home).clickMenuItem(R.id.action_salmos_favoritos);
        ActivitySalmosFavoritos vazio = next(home, ActivitySalmosFavoritos.class);
        assertEquals(View.VISIBLE, vazio.tvSemFrasesFavoritas.getVisibility());

        // Favourites the launch phrase, then the next one. The rows keep that order, so row 1
        // holds the one removed below.
        home.ibFraseFavorita.performClick();
        String mantida = home.salmo.getFrase();
        home.btnProxima.performClick();
        home.ibFraseFavorita.performClick();
        String removida = home.salmo.getFrase();
        shadowOf(home).clickMenuItem(R.id.action_salmos_favoritos);
        ActivitySalmosFavoritos favoritos = next(home, ActivitySalmosFavoritos.class);
        assertEquals(View.GONE, favoritos.tvSemFrasesFavoritas.getVisibility());
        assertEquals(2, favoritos.rvSalmosFavoritos.getAdapter().getItemCount());

        // Removing row 1 leaves one row that starts with the kept phrase, and drops the other
        // phrase from the file.
        row(favoritos.rvSalmosFavoritos, 1).findViewById(R.id.ibFraseFavorita).performClick();
        assertEquals(1, favoritos.rvSalmosFavoritos.getAdapter().getItemCount());
        assertTrue(rowText(row(favoritos.rvSalmosFavoritos, 0)).startsWith(mantida));
        assertTrue(favoritesFile().contains(mantida));
        assertFalse(favoritesFile().contains(removida));
    }

    @Test
    public void aboutOpensFromMenuAndUpArrowClosesIt() throws Exception {
        ActivityHomeScreen home = launch();
        shadowOf(home).clickMenuItem(R.id.action_sobre);
        ActivitySobre sobre = next(home, ActivitySobre.class);
        shadowOf(sobre).clickMenuItem(android.R.id.home);
        assertTrue(sobre.isFinishing());
        // The up arrow goes through onBackPressed, which finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(sobre).getResultCode());
    }

    @Test
    public void moreAppsListsTenRowsThatOpenTheirStoreLinks() throws Exception {
        ActivityHomeScreen home = launch();
        shadowOf(home).clickMenuItem(R.id.action_mais_aplicativos);
        ActivityAplicativos aplicativos = next(home, ActivityAplicativos.class);
        // Ten app rows; the last one, at position 9, is read and tapped.
        assertEquals(10, aplicativos.rvAplicativos.getAdapter().getItemCount());

        View row = row(aplicativos.rvAplicativos, 9);
        assertEquals(aplicativos.getString(R.string.msgNomeTopGospel), ((TextView) row.findViewById(R.id.tvNomeAplicativo)).getText().toString());
        assertEquals(aplicativos.getString(R.string.msgDescricaoTopGospel), ((TextView) row.findViewById(R.id.tvDescricaoAplicativo)).getText().toString());
        row.performClick();
        Intent store = shadowOf(aplicativos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the app's package in its id query parameter.
        assertEquals("com.milelia.topgospel", store.getData().getQueryParameter("id"));
    }
}
