/*
 * Lists the user's own book pages in a RecyclerView, reading them from the local database in
 * batches of MAX_NUM_PAGINE. getPages(true) appends the next batch after the cursor lastIdPagina,
 * and getPages(false) clears the list and reloads it. The scroll listener asks for the next batch
 * when the last row becomes fully visible, guarded by isLoading and altrePagineDaScaricare. New or
 * existing pages open in LibroPaginaActivity with request code 1. An AGGIORNA_LISTA result hands
 * back a new lastIdPagina and triggers a reload, while the inner adapter reads listaPagine
 * directly.
 */
package com.obbetra.wiccacalendar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetra.wiccacalendar.data.PaginaPropria;
import com.obbetra.wiccacalendar.db.DbClass;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class LibroTuoActivity extends BaseLibroActivity {

    /**
     * Result code checked in onActivityResult; only this value, together with request code 1,
     * causes the list to be reloaded.
     */
    public final static int AGGIORNA_LISTA = 6;
    /**
     * Batch size passed to the database query and also used as the "more pages" test: a batch of
     * exactly 30 means another batch may follow, while a shorter one ends paging.
     */
    public final static int MAX_NUM_PAGINE = 30;
    private static final String LOG_TAG = LibroTuoActivity.class.getSimpleName();
    private List<PaginaPropria> listaPagine;
    private RecyclerView recyclerView;
    private PageRecyclerViewAdapter pageRecyclerAdapter;
    private DbClass db;
    private FloatingActionButton cercaLibro;
    private TextView spiegazioneLibroVuoto;
    /**
     * Paging cursor: the creation time in milliseconds of the last page of the latest appended
     * batch, -1 until a non-empty batch arrives; it is also sent to LibroPaginaActivity and
     * replaced by the value that activity returns.
     */
    private long lastIdPagina = -1;
    /**
     * Set true by the scroll listener just before getPages(true) and reset at the end of getPages,
     * so repeated onScrolled calls do not start another load while one is running.
     */
    private boolean isLoading = false;
    // controllo se ci sono altre pagine da scaricare
    private boolean altrePagineDaScaricare = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_librotuo);

        TextView titolo = findViewById(R.id.title);

        recyclerView = findViewById(R.id.listalibro);

        // aggiungi libro
        FloatingActionButton aggiungiLibro = findViewById(R.id.aggiungilibro);
        // cerca un libro
        cercaLibro = findViewById(R.id.cercalibro);

        // se non ci sono pagine nel libro
        spiegazioneLibroVuoto = findViewById(R.id.spiegazionelibrovuoto);

        // imposta lo sfondo generale
        View sfondo = findViewById(R.id.sfondo_librotuo);
        sfondo.setBackgroundResource(getSfondo());

        setFont(titolo);

        // imposta l'animazione al titolo
        titolo.startAnimation(getFedInAnimation());

        // imposto il font del libro
        spiegazioneLibroVuoto.setTypeface(getFontLibro());

        // colore of text
        getWiccaApplication().getTemaManager().setColoreTesto(spiegazioneLibroVuoto);

        // Must be assigned before the getPages call below, which queries the database at once.
        db = getWiccaApplication().getDb();

        // la prima volta è true e quindi scarica 30 pagine
        getPages(true);

        // chiudo l'activity
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // avviare LibroPaginaActivity
        aggiungiLibro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nuova pagina vuota
                Intent intent = new Intent(LibroTuoActivity.this, LibroPaginaActivity.class)
                        .putExtra("PAGINA", new PaginaPropria())
                        .putExtra("LASTIDPAGINA", lastIdPagina);

                // Request code 1 is the one onActivityResult matches, so saving this new page can
                // refresh the list.
                startActivityForResult(intent, 1);
            }
        });

        // cercare una pagina
        cercaLibro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // avviare LibroCercaActivity per cercare una pagine del libro
                Intent intent = new Intent(LibroTuoActivity.this, LibroCercaActivity.class);
                startActivity(intent);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves the list and the cursor unchanged.
        if (requestCode == 1 && resultCode == LibroTuoActivity.AGGIORNA_LISTA) {
            Log.i(LOG_TAG, "onActivityResult AGGIORNA_LISTA");
            // ultimo id univoco delle pagine scaricate
            lastIdPagina = data.getLongExtra("LASTIDPAGINA", -1);
            // ricarica le prime pagine
            getPages(false);

        }
    }

    /**
     * Example: first call, lastIdPagina -1, download true, 30 pages returned, so the cursor
     * becomes the 30th page's creation millis and more pages are expected; a later scroll returns
     * 12, the list grows to 42, paging stops and the "no more pages" toast appears.
     */
    private void getPages(boolean download) {

        List<PaginaPropria> pagine = db.getListLibroFromId(lastIdPagina, download, MAX_NUM_PAGINE);

        if (listaPagine == null)
            listaPagine = new ArrayList<>();

        //preparo per una nuova lista
        if (!download) {
            // Reload path: drop the old rows, allow paging again and jump to the top so the
            // refilled list is shown from its start.
            listaPagine.clear();
            altrePagineDaScaricare = true;
            recyclerView.scrollToPosition(0);
        } else {
            // mi salvo l'ultimo id delle pagine scaricate
            if (pagine.size() > 0)
                lastIdPagina = pagine.get(pagine.size() - 1).getCreazione().getTimeInMillis();
        }

        // On the download path the batch is appended after the rows already shown, keeping adapter
        // positions equal to list indexes.
        listaPagine.addAll(pagine);

        // controllo se ci sono altre pagine da scaricare. Mi limito a scaricare
        // MAX_NUM_PAGINE ogni volta
        altrePagineDaScaricare = (pagine.size() == MAX_NUM_PAGINE);

        // se non ci sono pagine
        spiegazioneLibroVuoto.setVisibility(listaPagine.isEmpty() ? View.VISIBLE : View.GONE);
        // Exactly one of the empty-book explanation and the list is visible, depending only on
        // whether any page is loaded.
        recyclerView.setVisibility(!listaPagine.isEmpty() ? View.VISIBLE : View.GONE);

        // se non ci sono altre pagine visualizza il messaggio
        if (!altrePagineDaScaricare && listaPagine.size() != 0)
            Toast.makeText(this, getString(R.string.no_more_page), Toast.LENGTH_SHORT).show();

        // Searching only makes sense with pages, so the search button is hidden on an empty book.
        if (listaPagine.isEmpty())
            cercaLibro.hide();
        else
            cercaLibro.show();

        // Cleared here, after the list has been updated, so the next scroll can trigger another
        // batch.
        isLoading = false;

        // creo l'adapter della recyclerview per la prima volta
        if (pageRecyclerAdapter == null) {
            // Only the first call creates the adapter and adds the scroll listener; later calls
            // just notify, so the listener is never added twice.
            pageRecyclerAdapter = new PageRecyclerViewAdapter();
            recyclerView.setAdapter(pageRecyclerAdapter);
            // imposto il comportamento della recyclerview quando scrollo
            initScrollListener();

        } else {
            // recyclerView non è null. Faccio una refresh
            pageRecyclerAdapter.notifyDataSetChanged();
        }

    }

    // rileva la posizione e scarica altre pagine
    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // se ci sono altre pagine da scaricare
                if (altrePagineDaScaricare) {
                    // The cast assumes the list uses a LinearLayoutManager; the null check covers
                    // a list with no layout manager yet.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    if (!isLoading) {
                        // Loads more only when the last row is completely visible, e.g. with 30
                        // pages when position 29 is fully on screen.
                        if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == listaPagine.size() - 1) {
                            isLoading = true;
                            getPages(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds listaPagine from the enclosing activity, so every change made in getPages is seen here
     * after notifyDataSetChanged.
     */
    private class PageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // The loading View is a spinner shown while more pages are being loaded.
        private final int VIEW_TYPE_PAGE = 0, VIEW_TYPE_LOADING = 1;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Page rows use singolo_libro_list; the other view type inflates item_loading.
            if (viewType == VIEW_TYPE_PAGE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.singolo_libro_list, parent, false);
                return new PageViewHolder(view);

            } else {
                // loading view
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof PageViewHolder) {

                PageViewHolder pageViewHolder = (PageViewHolder) holder;
                // gli passo gli elementi della lista per riempirlo
                final PaginaPropria pagina = listaPagine.get(position);

                pageViewHolder.titoloLibro.setText(setFontCarattereLibro(pagina.getTitolo()));
                pageViewHolder.anteprima.setText(getAnteprima(pagina.getDescrizione()));
                pageViewHolder.creatoLibro.setText(visualizzaData(pagina.getCreazione()));

                // imposto l'icona se id categoria è diverso da 0 = categoria non definita
                if (pagina.getCategoria().getIdCategoria() != 0) {
                    pageViewHolder.categoryIcon.setImageResource(pagina.getCategoria().getIcona());
                } else {
                    pageViewHolder.categoryIcon.setImageResource(android.R.color.transparent);
                }

                // imposto l'azione click
                pageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listaPagine != null) {
                            Intent intent = new Intent(LibroTuoActivity.this, LibroPaginaActivity.class)
                                    .putExtra("PAGINA", pagina)
                                    .putExtra("LASTIDPAGINA", lastIdPagina);
                            // il risultato AGGIORNA_LISTA arriva in onActivityResult
                            startActivityForResult(intent, 1);
                        }
                    }
                });

            } else if (holder instanceof LoadingViewHolder) {
                showLoadingView((LoadingViewHolder) holder, position);
            }
        }

        @Override
        public int getItemCount() {
            return listaPagine == null ? 0 : listaPagine.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry would produce a loading row; getPages only adds what the database
            // returns.
            return listaPagine.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_PAGE;
        }

        private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        }

        private String getAnteprima(String stringa) {
            // Example: a 60-character description becomes its first 50 characters plus "...", and
            // one of exactly 50 characters also gets "..." because the test is >=.
            if (stringa.length() >= 50)
                stringa = stringa.substring(0, 50) + "...";
            return stringa;
        }

        private class LoadingViewHolder extends RecyclerView.ViewHolder {

            ProgressBar progressBar;

            public LoadingViewHolder(@NonNull View itemView) {
                super(itemView);

                progressBar = itemView.findViewById(R.id.progressBar);

            }
        }

        private class PageViewHolder extends RecyclerView.ViewHolder {
            TextView titoloLibro, anteprima, creatoLibro;
            ImageView categoryIcon;
            View linea;

            /**
             * Theme colours are applied once per created holder rather than on every bind, since
             * recycled holders keep them.
             */
            public PageViewHolder(@NonNull View itemView) {
                super(itemView);
                titoloLibro = itemView.findViewById(R.id.titololibro);
                anteprima = itemView.findViewById(R.id.anteprima);
                creatoLibro = itemView.findViewById(R.id.creatolibro);
                linea = itemView.findViewById(R.id.linea_separatrice);
                categoryIcon = itemView.findViewById(R.id.category_icon);

                // visualizza lo spoiler
                anteprima.setVisibility(View.VISIBLE);

                // imposto il colore scelto dall'utente
                getWiccaApplication().getTemaManager().setColoreTesto(titoloLibro, creatoLibro, anteprima);
                getWiccaApplication().getTemaManager().setColoreView(linea);
                getWiccaApplication().getTemaManager().setColoreIcone(categoryIcon);
            }
        }
    }
}
