/*
 * Shows a list of news items read from one RSS feed, under a header with the feed site's logo and
 * name. onCreate builds the header and binds NewsAdapter to the shared news list, then starts an
 * Rss task only when the network is up. The task hands its items back through
 * getListFeedItemListener, which appends them to news and refreshes the adapter. Tapping a row
 * opens that item's link with ACTION_VIEW. With no network, a no-connection message replaces the
 * list and nothing is fetched.
 */
package com.obbetra.wiccacalendar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetra.wiccacalendar.data.FeedItem;
import com.obbetra.wiccacalendar.utils.LinguaUtils;
import com.obbetra.wiccacalendar.utils.ListFeedItemListener;
import com.obbetra.wiccacalendar.utils.Rss;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity implements ListFeedItemListener {

    private static final String LOG_TAG = NewsActivity.class.getSimpleName();

    private ListView listaNews;
    /**
     * Backing list for NewsAdapter; it starts empty and only grows when the feed callback arrives.
     */
    private List<FeedItem> news;

    private TextView noNews;
    private NewsAdapter newsAdapter;

    /**
     * Must be set before Sito is built, because Sito's constructor reads it to choose url, name
     * and logo.
     */
    private int linguaggio;
    private Sito sito;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        findViewById(R.id.sfondo_news).setBackgroundResource(getSfondo());

        TextView title = findViewById(R.id.title);
        title.startAnimation(getFedInAnimation());

        // Runs before new Sito() below so the language-dependent getters see the current language.
        linguaggio = LinguaUtils.getLinguaCorrente();

        sito = new Sito();
        news = new ArrayList<>();

        listaNews = findViewById(R.id.lista_news);

        noNews = findViewById(R.id.no_news);

        View header = LayoutInflater.from(this).inflate(R.layout.header_listnews, null);

        ImageView logo = header.findViewById(R.id.logo_sito);
        TextView nomesito = header.findViewById(R.id.sito_nome);
        TextView collaborazione = header.findViewById(R.id.collaborazione);

        // The logo is fetched asynchronously by Picasso from the URL chosen in Sito.
        Picasso.with(this).load(sito.logo).into(logo);
        nomesito.setText(sito.nome);

        getWiccaApplication().getTemaManager().setColoreTesto(nomesito, collaborazione, noNews);
        setFont(nomesito, title);

        newsAdapter = new NewsAdapter();

        // The header goes in before setAdapter, since older platform releases reject headers added
        // after the adapter is set.
        listaNews.addHeaderView(header);
        listaNews.setAdapter(newsAdapter);
        listaNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position 0 is the header view
                if (position == 0)
                    return;

                // The header shifts every row down by one: tapping the first news row gives
                // position 1, which reads news index 0.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(news.get(position - 1).getLink()));
                startActivity(i);
            }
        });

        // The Rss task gets this activity twice, as context and as the listener that receives the
        // parsed items.
        if (isNetworkAvailable())
            new Rss(this, sito.url, this).execute();
        else {
            noNews.setVisibility(View.VISIBLE);
            noNews.setText(getString(R.string.no_connessione));
            listaNews.setVisibility(View.GONE);
        }

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Runs when the feed is parsed; an empty result shows the no-news text and hides the list,
     * otherwise the reverse.
     */
    @Override
    public void getListFeedItemListener(List<FeedItem> fis) {
        noNews.setVisibility(fis.size() == 0 ? View.VISIBLE : View.GONE);
        listaNews.setVisibility(fis.size() == 0 ? View.GONE : View.VISIBLE);
        noNews.setText("Non ci sono notizie disponibili");
        // Items are appended rather than replacing the list, so a second callback would add to
        // what is already shown.
        news.addAll(fis);
        newsAdapter.notifyDataSetChanged();
    }


    /**
     * Feed source settings resolved once, in the constructor, from linguaggio; each getter returns
     * the same value for every language.
     */
    private class Sito {

        private String url, nome, logo;

        private Sito() {
            this.url = getUrl();
            this.nome = getNomeSito();
            this.logo = getLogo();
        }


        protected String getUrl() {
            switch (linguaggio) {
                case LinguaUtils.IT:
                    return "http://www.athame.it/feed/";
                default:
                    return "http://www.athame.it/feed/";
            }
        }

        protected String getNomeSito() {
            switch (linguaggio) {
                case LinguaUtils.IT:
                    return "Athame - La rivista del Circolo dei Trivi";
                default:
                    return "Athame - La rivista del Circolo dei Trivi";
            }
        }

        protected String getLogo() {
            switch (linguaggio) {
                case LinguaUtils.IT:
                    return "http://www.athame.it/wp-content/uploads/2013/02/logo-athame.png";
                default:
                    return "http://www.athame.it/wp-content/uploads/2013/02/logo-athame.png";
            }
        }
    }


    /**
     * Adapter over the outer news list; rows are recycled through a ViewHolder stored in each
     * row's tag.
     */
    private class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return news.size();
        }

        @Override
        public FeedItem getItem(int position) {
            return news.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the feed item's own id rather than the row position.
            return getItem(position).getId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;

            // Font and theme colours are applied only when a row is first inflated, because
            // recycled rows keep them.
            if (view == null) {
                holder = new ViewHolder();

                view = LayoutInflater.from(NewsActivity.this).inflate(R.layout.singolo_news, viewGroup, false);

                holder.data = view.findViewById(R.id.data);
                holder.titolo = view.findViewById(R.id.titolo);
                holder.anteprima = view.findViewById(R.id.anteprima);

                setFont(holder.titolo);

                getWiccaApplication().getTemaManager().setColoreTesto(holder.data, holder.titolo, holder.anteprima);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Text is rebound on every call, since a recycled row may still show another item's
            // data.
            FeedItem fi = getItem(i);
            holder.data.setText(calendarToDataCompleta(fi.getPub()));
            holder.titolo.setText(getHtmltoString(fi.getTitle()));
            holder.anteprima.setText(getCorrectDescrizione(fi.getDescription()));

            return view;
        }


        /**
         * Cuts the text just after the first "...", so "Intro text... Read more" becomes "Intro
         * text..."; text without "..." is returned whole.
         */
        private String getCorrectDescrizione(String descrizione) {

            // The raw description goes through getHtmltoString before the search for "...".
            String d = getHtmltoString(descrizione);

            if(d.contains("..."))
                return d.substring(0, d.indexOf("...") + 3);

            return d;
        }


        private class ViewHolder {
            TextView data;
            TextView titolo;
            TextView anteprima;
        }

    }
}
