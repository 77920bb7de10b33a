/*
 * Shows the online community pages in a list that grows as the user scrolls, filtered by a row of
 * category chips. Each fetch asks the HTTP manager for pages of the current category after a
 * cursor: the id of the last page already shown, or -1 for a fresh start. Scrolling to the last
 * fully visible row appends a null placeholder, which the page adapter draws as a loading row, and
 * requests the next batch. The answer removes that placeholder and appends the new pages. Tapping
 * a chip clears the list and starts over, and a request counter drops answers that arrive after a
 * newer request.
 */
package com.obbetra.wiccacalendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbetra.wiccacalendar.data.CategoriaPagina;
import com.obbetra.wiccacalendar.data.PaginaComune;
import com.obbetra.wiccacalendar.data.PaginaPropria;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the page list, the paging flags and the category filter as shared state. The scroll
 * listener, the request callbacks and both adapters read and change that state on the UI thread.
 */
public class LibroCommunityActivity extends BaseLibroActivity {

    /**
     * Size of a full batch from the server. A batch of exactly this many pages means more may
     * follow, and any other count ends paging.
     */
    public static final int MAX_NUM_PAGINE_ONLINE = 20;
    private static final String LOG_TAG = LibroCommunityActivity.class.getSimpleName();
    private RecyclerView listPagine;
    private RecyclerView listCategorie;
    private FloatingActionButton cerca;
    private FloatingActionButton aggiungi;
    /**
     * Pages shown by the list, in server order, plus at most one trailing null while a further
     * batch is being fetched. Adapter positions map one to one onto this list.
     */
    private List<PaginaComune> listaPagineComuniOnline;
    private PageRecyclerViewAdapter pagineAdapter;
    private CategorieRecyclerViewAdapter categorieAdapter;
    private TextView noPages;
    private TextView categoria;
    /**
     * Category id sent with every page request. A chip tap replaces it, and 0 is the starting
     * value.
     */
    private int idCategoriaOnline = 0;
    /**
     * True while a request is outstanding, so the scroll listener does not start another one.
     */
    private boolean isLoading = false;
    /**
     * Set back to true at every fresh load. A short or empty batch sets it to false, which stops
     * the scroll listener from asking for more.
     */
    private boolean altrePagineDaScaricare = true;
    /**
     * Number of the latest page request. A response to an older one, such as a batch of the
     * previous category, is stale and dropped.
     */
    private int ultimaRichiesta = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_librocommunity);
        TextView title = findViewById(R.id.title);
        this.noPages = findViewById(R.id.no_pages);
        this.cerca = findViewById(R.id.cercalibro);
        this.aggiungi = findViewById(R.id.aggiungilibro);
        this.listPagine = findViewById(R.id.listalibro);
        this.listCategorie = findViewById(R.id.categories);
        this.categoria = findViewById(R.id.categorie_filtro);

        this.categoria.setVisibility(View.GONE);
        this.noPages.setVisibility(View.GONE);
        // Background resource comes from the inherited getSfondo, so it follows the same choice as
        // the other book screens.
        findViewById(R.id.sfondo_librocommunity).setBackgroundResource(getSfondo());

        this.listaPagineComuniOnline = new ArrayList<>();

        this.pagineAdapter = new PageRecyclerViewAdapter();
        this.listPagine.setAdapter(this.pagineAdapter);

        // Categories scroll horizontally as a strip of chips above the page list.
        this.listCategorie.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.categorieAdapter = new CategorieRecyclerViewAdapter();
        this.listCategorie.setAdapter(this.categorieAdapter);

        // visualizzazione caratteri predefinita
        setFont(title);

        // imposta il colore del testo in base al tema scelto
        getWiccaApplication().getTemaManager().setColoreTesto(this.noPages);

        // effetto animato dissolvenza in apertura
        title.startAnimation(getFedInAnimation());

        cerca.hide();

        // pulsante torna indietro
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        cerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cerca nel libro
                startActivity(new Intent(LibroCommunityActivity.this, LibroCercaActivity.class));
            }
        });

        aggiungi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // aggiungi nuova pagina
                startActivity(new Intent(LibroCommunityActivity.this, LibroPaginaActivity.class)
                        .putExtra("PAGINA", new PaginaPropria()));
            }
        });

        // The listener is attached before the first load starts, so paging works as soon as the
        // first batch arrives.
        initScrollListener();

        // The first load is a fresh one: it shows the load dialog, and the empty list gives the
        // cursor -1.
        makeRequestVolleyGetPagine(false);
    }

    private void initScrollListener() {
        this.listPagine.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (LibroCommunityActivity.this.altrePagineDaScaricare) {

                    // The cast expects the page list to use a LinearLayoutManager or a subclass of
                    // it. Any other manager would throw here.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (!LibroCommunityActivity.this.isLoading) {
                        // Fires when the last row is fully on screen. With 20 pages loaded, the
                        // size is 20, so the next batch is requested when position 19 is fully
                        // visible.
                        if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == listaPagineComuniOnline.size() - 1) {
                            makeRequestVolleyGetPagine(true);

                            // Set right after the request so further onScrolled events, which fire
                            // many times per gesture, don't queue duplicate requests for the same
                            // cursor. It is cleared again when the answer or an error arrives.
                            LibroCommunityActivity.this.isLoading = true;
                        }
                    }
                }

            }
        });
    }

    /**
     * Fetches one batch of pages for idCategoriaOnline. With loadMore true it appends the batch
     * after a loading row; with loadMore false it starts from the beginning behind the load
     * dialog.
     */
    private void makeRequestVolleyGetPagine(final boolean loadMore) {

        if (loadMore) {
            // The null entry becomes the loading row through getItemViewType. Because it is added
            // first, the cursor below must skip it.
            LibroCommunityActivity.this.listaPagineComuniOnline.add(null);
            LibroCommunityActivity.this.pagineAdapter.notifyItemInserted(LibroCommunityActivity.this.listaPagineComuniOnline.size() - 1);
        } else {
            showLoadDialog();
            LibroCommunityActivity.this.altrePagineDaScaricare = true;
            // A fresh load jumps back to the top so the new first batch is visible.
            LibroCommunityActivity.this.listPagine.scrollToPosition(0);
        }

        // Cursor sent to the server, meaning "pages after this id". It stays -1 when nothing has
        // been loaded yet.
        long lastPaginaCaricata = -1;
        if (this.listaPagineComuniOnline.size() != 0)
            lastPaginaCaricata = loadMore ? this.listaPagineComuniOnline.get(this.listaPagineComuniOnline.size() - 2).getId(): this.listaPagineComuniOnline.get(this.listaPagineComuniOnline.size() - 1).getId();

        // Each call takes a new number. A chip tap during a pending fetch bumps it, so the older
        // answer fails the check in both callbacks and cannot mix pages of two categories.
        final int richiesta = ++this.ultimaRichiesta;
        getWiccaApplication().getHttpManager().getPages(this.idCategoriaOnline, lastPaginaCaricata, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject serverResp) {
                if (richiesta != LibroCommunityActivity.this.ultimaRichiesta)
                    return;
                // rimuove il caricamento successivo
                if (loadMore) {
                    // The placeholder is dropped before the new pages are appended, so they follow
                    // the previous batch directly.
                    if (LibroCommunityActivity.this.listaPagineComuniOnline.size() > 1)
                        LibroCommunityActivity.this.listaPagineComuniOnline.remove(LibroCommunityActivity.this.listaPagineComuniOnline.size() - 1);
                    LibroCommunityActivity.this.pagineAdapter.notifyItemRemoved(LibroCommunityActivity.this.listaPagineComuniOnline.size());
                } else {
                    dismissLoadDialog();
                }


                try {
                    Log.d(LOG_TAG, "json:  " + serverResp);


                    // Read the JSON response and parse out the data array.
                    JSONArray pagineCommunity = serverResp.optJSONArray("data");

                    // If there are results in the response, add them to the list.
                    if (pagineCommunity != null && pagineCommunity.length() > 0) {

                        for (int i = 0; i < pagineCommunity.length(); i++) {
                            // Each JSON object becomes a PaginaComune. Title and description are
                            // then turned from HTML into plain text before they are shown.
                            PaginaComune paginaOnline = PaginaComune.fromJson(pagineCommunity.getJSONObject(i), LibroCommunityActivity.this);
                            paginaOnline.setTitolo(getHtmltoString(paginaOnline.getTitolo()));
                            paginaOnline.setDescrizione(getHtmltoString(paginaOnline.getDescrizione()));
                            LibroCommunityActivity.this.listaPagineComuniOnline.add(paginaOnline);
                        }

                        // show first x items, if below MAX_NUM_PAGINE_ONLINE no more items to download
                        LibroCommunityActivity.this.altrePagineDaScaricare = pagineCommunity.length() != MAX_NUM_PAGINE_ONLINE ? false : true;
                        // The empty-state label shows only if the list is still empty after adding
                        // the batch.
                        LibroCommunityActivity.this.noPages.setVisibility(LibroCommunityActivity.this.listaPagineComuniOnline.size() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        // No data -> no more items to download
                        LibroCommunityActivity.this.altrePagineDaScaricare = false;
                        // An empty extra batch leaves the pages already shown in place and hides
                        // the empty-state label.
                        if (loadMore) {
                          LibroCommunityActivity.this.noPages.setVisibility(View.GONE);
                        } else {
                            if (LibroCommunityActivity.this.listaPagineComuniOnline.size() == 0)
                                LibroCommunityActivity.this.noPages.setVisibility(View.VISIBLE);
                            // On a fresh load with no results, the list ends up empty and the
                            // empty-state label is shown.
                            LibroCommunityActivity.this.listaPagineComuniOnline.clear();
                        }
                    }

                    // informa all'adapter che i dati sono stati aggiornati
                    LibroCommunityActivity.this.pagineAdapter.notifyDataSetChanged();

                    // avvisa che non ci sono più altre pagine da scaricare
                    if (!LibroCommunityActivity.this.altrePagineDaScaricare && LibroCommunityActivity.this.listaPagineComuniOnline.size() != 0)
                        Toast.makeText(LibroCommunityActivity.this, getString(R.string.no_more_page), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared even when parsing threw, because the exception is caught above. Without
                // this, scrolling could never request another batch.
                LibroCommunityActivity.this.isLoading = false;
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (richiesta != LibroCommunityActivity.this.ultimaRichiesta)
                    return;
                // Drops the loading row and lets scrolling ask again.
                if (loadMore) {
                    // Removes the placeholder added before this request. The cursor is unchanged,
                    // so the next scroll to the bottom retries the same batch.
                    LibroCommunityActivity.this.listaPagineComuniOnline.remove(LibroCommunityActivity.this.listaPagineComuniOnline.size() - 1);
                    LibroCommunityActivity.this.pagineAdapter.notifyItemRemoved(LibroCommunityActivity.this.listaPagineComuniOnline.size());
                }
                LibroCommunityActivity.this.isLoading = false;
                // Either branch closes the load dialog. A non-null error is also shown through the
                // HTTP manager's message and logged.
                if (error == null) {
                    Toast.makeText(LibroCommunityActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                    dismissLoadDialog();
                } else {
                    Toast.makeText(LibroCommunityActivity.this, getWiccaApplication().getHttpManager().getCompleteError(error), Toast.LENGTH_SHORT).show();

                    dismissLoadDialog();
                    Log.e(LOG_TAG, error.getLocalizedMessage() + " " + error.toString());
                }
            }
        });

    }

    /**
     * Draws two kinds of rows from the shared list: a page card for each PaginaComune and a
     * loading row for the null placeholder.
     */
    private class PageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_TYPE_PAGE = 0;
        private final int VIEW_TYPE_LOADING = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == VIEW_TYPE_PAGE) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.singolo_libro_list, parent, false);
                return new PageViewHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(itemView);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            if (viewHolder instanceof PageViewHolder) {
                PageViewHolder holder = (PageViewHolder) viewHolder;
                // The position indexes straight into the shared list. This is safe only because
                // page rows are never null; null rows get the loading view type.
                final PaginaComune paginaComune = LibroCommunityActivity.this.listaPagineComuniOnline.get(position);
                holder.titoloLibro.setText(setFontCarattereLibro(paginaComune.getTitolo()));
                holder.anteprima.setText(paginaComune.getDescrizione());
                holder.creatoLibro.setText(visualizzaData(paginaComune.getCreazione()));
                // Pages without a category, id 0, get a transparent image, so the icon slot keeps
                // its space but stays blank.
                if (paginaComune.getCategoria().getIdCategoria() != 0) {
                    holder.categoryIcon.setImageResource(paginaComune.getCategoria().getIcona());
                } else {
                    holder.categoryIcon.setImageResource(android.R.color.transparent);
                }

                holder.anteprima.setVisibility(View.VISIBLE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listaPagineComuniOnline != null) {
                            // visualizza dati pagina
                            Intent i = new Intent(LibroCommunityActivity.this, LibroPaginaComuneActivity.class);

                            Bundle b = new Bundle();
                            b.putBoolean(LibroPaginaComuneActivity.BUNDLE_ISONLINE, true);
                            // Only the page id and the online flag are passed. The detail screen
                            // gets no PaginaComune object from here.
                            b.putSerializable(LibroPaginaComuneActivity.BUNDLE_PAGE_ID, paginaComune.getId());
                            i.putExtras(b);

                            startActivityForResult(i, 1);
                        }
                    }
                });
            } else if (viewHolder instanceof LoadingViewHolder) {
                showLoadingView((LoadingViewHolder) viewHolder, position);
            }

        }

        @Override
        public int getItemCount() {
            return LibroCommunityActivity.this.listaPagineComuniOnline == null ? 0 : LibroCommunityActivity.this.listaPagineComuniOnline.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The null placeholder is the only thing that yields the loading view type.
            return LibroCommunityActivity.this.listaPagineComuniOnline.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_PAGE;
        }

        private class PageViewHolder extends RecyclerView.ViewHolder {

            TextView titoloLibro;
            TextView anteprima;
            TextView creatoLibro;
            View linea;
            ImageView categoryIcon;

            public PageViewHolder(View itemView) {
                super(itemView);
                this.titoloLibro = itemView.findViewById(R.id.titololibro);
                this.anteprima = itemView.findViewById(R.id.anteprima);
                this.creatoLibro = itemView.findViewById(R.id.creatolibro);
                // The creation date uses the app's configured font. The title text instead goes
                // through setFontCarattereLibro when bound.
                this.creatoLibro.setTypeface(getWiccaApplication().getFontManager().getFont());
                this.linea = itemView.findViewById(R.id.linea_separatrice);
                this.categoryIcon = itemView.findViewById(R.id.category_icon);

                // colore personalizzato in base al tema
                getWiccaApplication().getTemaManager().setColoreTesto(this.titoloLibro, this.anteprima, this.creatoLibro);
                getWiccaApplication().getTemaManager().setColoreView(this.linea);
                getWiccaApplication().getTemaManager().setColoreIcone(this.categoryIcon);

            }
        }

        private class LoadingViewHolder extends RecyclerView.ViewHolder {

            ProgressBar progressBar;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                this.progressBar = itemView.findViewById(R.id.progressBar);
            }
        }

        private void showLoadingView(LoadingViewHolder holder, int position) {

        }

    }

    /**
     * Shows one chip per entry of the categories list. It keeps the selected position and reloads
     * the pages when a chip is tapped.
     */
    private class CategorieRecyclerViewAdapter extends RecyclerView.Adapter<CategorieRecyclerViewAdapter.CategorieViewHolder> {

        /**
         * The first chip is highlighted until the user picks another.
         */
        private int positionSelected = 0;

        @Override
        public CategorieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_category_bos, parent, false);
            return new CategorieViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategorieViewHolder holder, final int position) {

            final CategoriaPagina categoria = categories.get(position);
            holder.name.setText(categoria.getNomeAll());
            holder.icon.setImageResource(categoria.getBadge());

            // The selected chip gets white text and a white icon, and all others get black. Both
            // branches must set the colours, because a recycled holder keeps its previous state.
            if (position == positionSelected) {
                holder.itemView.setSelected(true);
                holder.name.setTextColor(ContextCompat.getColor(LibroCommunityActivity.this, android.R.color.white));
                holder.icon.setColorFilter(Color.WHITE);
            } else {
                holder.itemView.setSelected(false);
                holder.name.setTextColor(ContextCompat.getColor(LibroCommunityActivity.this, android.R.color.black));
                holder.icon.setColorFilter(Color.BLACK);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters: clearing the list before the request makes the cursor -1, so
                    // the new category starts from its first page. Setting isLoading keeps the
                    // scroll listener from firing while the list is empty. notifyDataSetChanged
                    // then redraws every chip so the highlight moves to the new position.
                    idCategoriaOnline = categoria.getIdCategoria();
                    listaPagineComuniOnline.clear();
                    isLoading = true;
                    makeRequestVolleyGetPagine(false);
                    positionSelected = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One chip for each entry in categories.
            return categories.size();
        }

        private class CategorieViewHolder extends RecyclerView.ViewHolder {

            TextView name;
            ImageView icon;

            public CategorieViewHolder(View menuItem) {
                super(menuItem);
                this.name = menuItem.findViewById(R.id.category_name);
                this.icon = menuItem.findViewById(R.id.category_icon);
                getWiccaApplication().getTemaManager().setColoreTesto(this.name);
                getWiccaApplication().getTemaManager().setColoreIcone(this.icon);
            }

        }

    }


}
