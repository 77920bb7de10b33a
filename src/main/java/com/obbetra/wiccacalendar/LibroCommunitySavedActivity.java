/*
 * Shows the community pages saved on the device as a scrolling list, optionally filtered by
 * category, reading them from the local database in batches. onCreate wires the views, the
 * category dialog and the buttons, then makes the first load. getLocalCommunityPages either
 * restarts the list or appends the batch after the last shown page's id, and the scroll listener
 * asks for the next batch when the last row is fully visible. The flags isLoading and
 * altrePagineDaScaricare are shared by these paths to stop overlapping or useless requests. Rows
 * open a page viewer with request code 1, and a DELETE_PAGE result reloads the list from its
 * start.
 */
package com.obbetra.wiccacalendar;

import android.content.Intent;
import android.os.Bundle;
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

import com.obbetra.wiccacalendar.data.PaginaComune;
import com.obbetra.wiccacalendar.data.PaginaPropria;
import com.obbetra.wiccacalendar.db.DbClass;
import com.obbetra.wiccacalendar.widget.DialogCategoria;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class LibroCommunitySavedActivity extends BaseLibroActivity {

    private static final String LOG_TAG = LibroCommunitySavedActivity.class.getSimpleName();

    /**
     * Result code checked in onActivityResult for request code 1; when it comes back, the whole
     * list is reloaded and scrolled to the top.
     */
    public static final int DELETE_PAGE = 6;

    /**
     * A batch of exactly this many rows is taken to mean more pages may follow; any other size,
     * including zero, ends paging.
     */
    public static final int MAX_NUM_PAGINE_SALVATE = 30;

    //Views
    private TextView categoria;
    private TextView noPages;
    private FloatingActionButton cerca;
    private FloatingActionButton aggiungi;
    private RecyclerView listPagine;
    private RecyclerView listCategorie;

    //Variabili
    private List<PaginaComune> listaPagineComuni;
    /**
     * Reads listaPagineComuni directly, so every change to that list must be followed by a notify
     * call, as getLocalCommunityPages does.
     */
    private PageRecyclerViewAdapter pagineAdapter;

    private DbClass dbClass;

    /**
     * Zero means no category filter, so the unfiltered query is used; any other value selects the
     * category query.
     */
    private int idCategoriaLocale = 0;

    /**
     * True while a batch is being requested, so the scroll listener does not start a second
     * request at the same time.
     */
    private boolean isLoading = false;
    /**
     * Cleared as soon as a batch comes back short; while false, scrolling to the end requests
     * nothing.
     */
    private boolean altrePagineDaScaricare = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_librocommunity);

        //Prendiamo tutte le Views
        TextView titolo = findViewById(R.id.title);
        noPages = findViewById(R.id.no_pages);
        cerca = findViewById(R.id.cercalibro);
        aggiungi = findViewById(R.id.aggiungilibro);
        listPagine = findViewById(R.id.listalibro);
        listCategorie = findViewById(R.id.categories);
        categoria = findViewById(R.id.categorie_filtro);

        // The inline category list stays hidden; categories are picked through the dialog opened
        // from the category label instead.
        listCategorie.setVisibility(View.GONE);

        findViewById(R.id.sfondo_librocommunity).setBackgroundResource(getSfondo());

        //Inizializziamo variabili
        listaPagineComuni = new ArrayList<>();
        dbClass = getWiccaApplication().getDb();
        pagineAdapter = new PageRecyclerViewAdapter();

        //Settiamo Adapter
        listPagine.setAdapter(pagineAdapter);

        //Settiamo i font
        categoria.setTypeface(getFontLibro());
        setFont(titolo);

        //Settiamo il colore
        getWiccaApplication().getTemaManager().setColoreTesto(categoria, noPages);

        //Facciamo fade in del titolo
        titolo.startAnimation(getFedInAnimation());

        //Richiediamo le pagine comunitarie
        categoria.setText(getString(R.string.categoria_pagina, ""));

        // The empty-list message is set before the first load, which then decides whether it is
        // shown.
        noPages.setText(getString(R.string.no_pages_offline));

        // The first load restarts from an empty list with no category filter, because
        // idCategoriaLocale starts at 0.
        getLocalCommunityPages(false);

        //Settiamo i Listeners per passere alle altre Activities
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Settiamo il listener per mostrare le categorie
        categoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog lists categories; picking one updates the label and the filter id and
                // reloads from the first batch.
                DialogCategoria.showDialogCategoria(LibroCommunitySavedActivity.this,
                        categories,
                        getWiccaApplication(),
                        true,
                        new DialogCategoria.OnCategoriaClickListener() {
                            @Override
                            public void OnCategoriaClickListener(int pos) {

                                categoria.setText(categories.get(pos).getNomeAll());
                                idCategoriaLocale = categories.get(pos).getIdCategoria();

                                //Settiamo che sta caricando e richiediamo le pagine
                                isLoading = true;
                                // loadingMore false clears the old rows, so pages from the
                                // previous category are not mixed with the new ones.
                                getLocalCommunityPages(false);

                            }
                        });
            }
        });


        cerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LibroCommunitySavedActivity.this, LibroCercaActivity.class));
            }
        });

        aggiungi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new empty PaginaPropria is handed to LibroPaginaActivity under the "PAGINA"
                // extra.
                PaginaPropria paginaVuota = new PaginaPropria();

                startActivity(new Intent(LibroCommunitySavedActivity.this,
                        LibroPaginaActivity.class)
                        .putExtra("PAGINA", paginaVuota));
            }
        });

        // The scroll listener is attached after the adapter and the first batch are in place.
        initScrollListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one used when a row opens LibroPaginaComuneActivity; other results
        // from it leave the list unchanged.
        if (requestCode == 1){
            if (resultCode == DELETE_PAGE){
                //Una pagina è stata eliminata, ricarichiamo tutto
                getLocalCommunityPages(false);
                //Scrolliamo in cima
                listPagine.scrollToPosition(0);
            }
        }
    }

    private void initScrollListener() {
        listPagine.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Paging is tried only while more pages may exist and no load is running.
                super.onScrolled(recyclerView, dx, dy);
                //Controlliamo se ci sono più pagine
                if (altrePagineDaScaricare){
                    //Prendiamo il layout manager
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    if (!isLoading && layoutManager != null) {
                        // Fires when the last loaded row is completely on screen; e.g. with 30
                        // rows, position 29 fully visible asks for the next batch. An empty list
                        // cannot get here, since an empty batch has already cleared
                        // altrePagineDaScaricare.
                        if (layoutManager.findLastCompletelyVisibleItemPosition() == listaPagineComuni.size() - 1) {
                            // Set before the call, which is synchronous and resets the flag
                            // itself once the batch is shown.
                            isLoading = true;
                            getLocalCommunityPages(true);
                        }
                    }

                }
            }
        });
    }

    /**
     * Loads one batch synchronously: with loadingMore true it appends the pages after the last
     * shown page's id, otherwise it clears the list and starts again with id -1. It then updates
     * the empty message, the end-of-list toast and the adapter, and resets isLoading.
     */
    private void getLocalCommunityPages(boolean loadingMore){
        //E' il primo ad essere richiesto
        long idMaxLibro = -1;
        // Requires a non-empty list, because it reads the id of the last row.
        if (loadingMore){
            //Ci sono già pagine visualizzate, andiamo a prendere l'id dell'ultima
            idMaxLibro = listaPagineComuni.get(listaPagineComuni.size()-1).getId();
        }
        else {
            //Settiamo che ci sono altre pagine per lo scroll
            altrePagineDaScaricare = true;
            //Cancelliamo le pagine comunitarie precedenti
            listaPagineComuni.clear();
            //Scrolliamo il RecyclerView a 0
            listPagine.scrollToPosition(0);
        }

        List<PaginaComune> listaTemp;
        // The query is chosen by the current category filter, and both queries receive the same
        // starting id.
        if (idCategoriaLocale == 0){
            listaTemp = dbClass.getListaPagineComunity(idMaxLibro);
        }
        else {
            listaTemp = dbClass.getListaPagineComunityCategoria(idCategoriaLocale, idMaxLibro);
        }
        // New rows go after the existing ones, so positions already bound in the adapter keep
        // their pages.
        listaPagineComuni.addAll(listaTemp);
        //Controlliamo quante paginescaricate
        if (listaTemp.size() != MAX_NUM_PAGINE_SALVATE){
            // E.g. a batch of 30 rows keeps paging on, while a batch of 12 marks the end of the
            // list.
            altrePagineDaScaricare = false;
        }

        // Checked on the whole list, not the batch, so an empty later batch does not show the
        // empty message.
        if (listaPagineComuni.size() == 0)
            noPages.setVisibility(View.VISIBLE);
        else
            noPages.setVisibility(View.GONE);

        // Also shown after a first load shorter than a full batch, because that load already
        // reaches the end.
        if (!altrePagineDaScaricare && listaPagineComuni.size() != 0 ){
            Toast.makeText(this, getString(R.string.no_more_page), Toast.LENGTH_SHORT).show();
        }

        //Aggiorniamo gli item dell'adapter
        pagineAdapter.notifyDataSetChanged();
        // Reset only after the adapter is notified, which re-enables the scroll listener for the
        // next batch.
        isLoading = false;
    }

    /**
     * Every row reads the outer activity's listaPagineComuni, so getItemCount and binding always
     * follow the current list.
     */
    private class PageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * A page row, or a loading row used when the list holds a null entry.
         */
        private final int VIEW_TYPE_PAGE = 0, VIEW_TYPE_LOADING = 1;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_PAGE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.singolo_libro_list, parent, false);
                return new PageViewHolder(view);
            }
            else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PageViewHolder) {
                PageViewHolder holderPagina = (PageViewHolder) holder;

                // Captured as final so the click listener opens the page bound at this moment, not
                // whatever later takes this position.
                final PaginaComune pagina = listaPagineComuni.get(position);

                holderPagina.titoloLibro.setText(setFontCarattereLibro(pagina.getTitolo()));
                holderPagina.creatoLibro.setText(visualizzaData(pagina.getCreazione()));

                // Category id 0 means no category, so the icon is cleared to transparent rather
                // than keeping a recycled holder's old icon.
                if (pagina.getCategoria().getIdCategoria() != 0){
                    holderPagina.categoryIcon.setImageResource(pagina.getCategoria().getIcona());
                }
                else {
                    holderPagina.categoryIcon.setImageResource(android.R.color.transparent);
                }

                //Settiamo il listener
                holderPagina.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the viewer with the offline flag false and the serialized page;
                        // request code 1 lets onActivityResult catch a deletion.
                        if (listaPagineComuni != null){
                            //Apriamo la pagina di visualizzazione e passiamo gli elementi
                            Intent intent = new Intent(LibroCommunitySavedActivity.this, LibroPaginaComuneActivity.class);

                            //Creiamo il bundle
                            Bundle pacchetto = new Bundle();
                            pacchetto.putBoolean(LibroPaginaComuneActivity.BUNDLE_ISONLINE, false);
                            pacchetto.putSerializable(LibroPaginaComuneActivity.BUNDLE_PAGINA, pagina);

                            intent.putExtras(pacchetto);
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
            // A null list reports zero rows instead of failing.
            return (listaPagineComuni == null) ? 0 : listaPagineComuni.size();
        }

        @Override public int getItemViewType(int position) {
            // A null entry gets the loading row; any real page gets the page row.
            return listaPagineComuni.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_PAGE;
        }

        private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        }

        private class PageViewHolder extends RecyclerView.ViewHolder{

            TextView titoloLibro;
            TextView creatoLibro;
            View linea;
            ImageView categoryIcon;

            /**
             * Fonts and theme colours are set once when the holder is created, and recycled
             * holders keep them across bindings.
             */
            public PageViewHolder(@NonNull View itemView) {
                super(itemView);

                titoloLibro = itemView.findViewById(R.id.titololibro);
                creatoLibro = itemView.findViewById(R.id.creatolibro);
                creatoLibro.setTypeface(getWiccaApplication().getFontManager().getFont());
                linea = itemView.findViewById(R.id.linea_separatrice);
                categoryIcon = itemView.findViewById(R.id.category_icon);

                //Settiamo i colori
                getWiccaApplication().getTemaManager().setColoreTesto(titoloLibro, creatoLibro);
                getWiccaApplication().getTemaManager().setColoreView(linea);
                getWiccaApplication().getTemaManager().setColoreIcone(categoryIcon);
            }
        }

        private class LoadingViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            /**
             * Keeps a reference to the progress bar from the loading row layout.
             */
            public LoadingViewHolder(@NonNull View itemView) {
                super(itemView);
                progressBar = itemView.findViewById(R.id.progressBar);
            }
        }
    }
}
