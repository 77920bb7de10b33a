/*
 * Builds the home screen. Icon taps lead to the other screens, the rune of the day is read from a
 * separate rune app's content provider, and a horizontal strip previews the user's own book pages.
 * Most taps store their target in nextIntent and call startNewActivityWithAd. That method either
 * starts the target at once or shows an interstitial, and the close listener set in onCreate then
 * starts the same nextIntent. onCreate binds views and listeners once, onStart reloads the rune,
 * and onResume reapplies colors, the welcome text and the page preview, so these refresh each time
 * the screen comes back to the foreground.
 */
package com.obbetra.wiccacalendar;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetra.wiccacalendar.data.PaginaPropria;
import com.obbetra.wiccacalendar.data.Runa;
import com.obbetra.wiccacalendar.utils.LinguaUtils;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity {

    /**
     * Pending navigation target shared by the icon and card listeners, startNewActivityWithAd and
     * the ad close listener. It must be assigned before startNewActivityWithAd runs. A closed ad
     * opens whatever value was set last.
     */
    private Intent nextIntent;
    /**
     * Rebuilt on each onStart and filled from the provider's first row. When the cursor has no
     * rows it keeps whatever values a new Runa starts with.
     */
    private Runa runa;
    private ImageView runagiorno;
    private ImageView ruotaIcon;
    private ImageView fasiIcon;
    private ImageView libroIcon;
    private ImageView glossarioIcon;
    private TextView bentornato;
    private TextView title;
    private TextView ruotaAnnoLabel;
    private TextView fasiLabel;
    private TextView libroLabel;
    private TextView glossarioLabel;
    private TextView galleriaLabel;
    private TextView temiLabel;
    private TextView nomeruna,tileBosReclycler;
    private ImageView galleriaIcon;
    private ImageView temiIcon;
    private ImageView news;
    private View vaiAppRune;
    private static final String AUTHORITYRUNE = "com.paganway.wiccarune.db";
    /**
     * Content URI of the rune app's provider table. Only its first row is read, in onStart.
     */
    private static final Uri CONTENT_URI_RUNAGIORNO = Uri.parse("content://" + AUTHORITYRUNE+ "/runagiorno");
    private RecyclerView bosRecyclerView;
    /**
     * Created once in onCreate. onResume only hands it a new page list and never replaces the
     * adapter.
     */
    private BosReclyclerAdapter bosReclyclerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        title = findViewById(R.id.title);
        bentornato = findViewById(R.id.bentornato);
        ruotaAnnoLabel = findViewById(R.id.ruotaanno_label);
        fasiLabel = findViewById(R.id.fasi_label);
        libroLabel = findViewById(R.id.libro_label);
        glossarioLabel = findViewById(R.id.glossario_label);
        galleriaLabel = findViewById(R.id.galleria_label);
        temiLabel= findViewById(R.id.temi_label);
        nomeruna = findViewById(R.id.nomeruna);
        runagiorno = findViewById(R.id.runagiorno);
        ruotaIcon = findViewById(R.id.ruota_icon);
        fasiIcon = findViewById(R.id.fasi_icon);
        libroIcon = findViewById(R.id.libro_icon);
        glossarioIcon = findViewById(R.id.glossario_icon);
        galleriaIcon = findViewById(R.id.galleria_icon);
        temiIcon = findViewById(R.id.temi_icon);
        news = findViewById(R.id.news);
        vaiAppRune = findViewById(R.id.vaiapprune);
        tileBosReclycler = findViewById(R.id.tile_bos_reclycler);
        bosRecyclerView = findViewById(R.id.bos_recyclerView);

        // Applies the custom font to the header and menu labels. nomeruna gets the font later in
        // onStart, and only when a rune is shown.
        TextView[] textView = {title,bentornato,ruotaAnnoLabel,fasiLabel,libroLabel,glossarioLabel,galleriaLabel,temiLabel};
        setFont(textView);

        // Horizontal and not reversed, so position 0 (the add tile) sits at the start of the
        // strip.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bosRecyclerView.setLayoutManager(layoutManager);
        bosReclyclerAdapter = new BosReclyclerAdapter();
        bosRecyclerView.setAdapter(bosReclyclerAdapter);


        // Listener on the shared interstitial. When the ad is dismissed, the screen chosen before
        // the ad was shown opens. The null check covers a close with no pending target.
        getWiccaApplication().getInterstitialAds().setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (nextIntent!=null){
                    startActivity(nextIntent);
                }
            }
        });

        ruotaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(MainActivity.this,RuotaAnnoActivity.class);
                startNewActivityWithAd();
            }
        });
        fasiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(MainActivity.this,FasiLunariActivity.class);
                startNewActivityWithAd();
            }
        });
        libroIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The book screen opens directly, skipping the ad path, and leaves nextIntent
                // unchanged.
                Intent intentLibro = new Intent(MainActivity.this,LibroActivity.class);
                startActivity(intentLibro);
            }
        });
        glossarioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(MainActivity.this,GlossarioActivity.class);
                startNewActivityWithAd();
            }
        });
        galleriaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(MainActivity.this,GalleryActivity.class);
                startNewActivityWithAd();
            }
        });
        temiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(MainActivity.this,TemiActivity.class);
                startNewActivityWithAd();
            }
        });


        //crediti
        findViewById(R.id.crediti_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextIntent = new Intent(MainActivity.this,CreditiActivity.class);
                startNewActivityWithAd();
            }
        });

        //logo fb
        findViewById(R.id.fblike_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Throws NameNotFoundException when the native social app's package is absent,
                    // which drops to the browser fallback in the catch.
                    ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                    // If the package is installed but disabled, neither the deep link nor the
                    // fallback runs, so the tap does nothing.
                    if (applicationInfo.enabled) {
                        Intent likePageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/examplepage"));
                        startActivity(likePageIntent);
                    }
                } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
                    e.printStackTrace();
                    Intent likePageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
                    startActivity(likePageIntent);
                }
            }
        });


        // Visibility is decided once here. The click handler checks the same condition again
        // before opening the news screen.
        news.setVisibility(getNewsVisibility() ? View.VISIBLE : View.GONE);
        news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getNewsVisibility()) 	{
                    Intent newsIntent = new Intent(MainActivity.this,NewsActivity.class);
                    startActivity(newsIntent);
                }
            }
        });


        //VAI APP RUNE
        if (getWiccaApplication().isRuneInstallato()){
            // Listener is attached only when the rune app is installed, and otherwise the view is
            // hidden. The launch intent could still be null if that app has no launcher activity;
            // then the tap does nothing.
            vaiAppRune.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Asks the package manager for the rune app's launcher intent. The result is
                    // null when that app has no launchable activity.
                    Intent intent = MainActivity.this.getPackageManager().getLaunchIntentForPackage("com.paganway.wiccarune");
                    if (intent != null)
                        MainActivity.this.startActivity(intent);
                }
            });
        }
        else {
            // Without the rune app the shortcut is hidden. onStart also skips reading the rune in
            // that case.
            vaiAppRune.setVisibility(View.GONE);
        }

        // Ottieni i dati utente dal db
        getWiccaApplication().getUtenteFromDb();

        //alert di spiegazione del funzionamento della funzione cambio emisfero
        primoAvvioSpiegaCambioEmisfero();

    }

    @Override
    public void onStart() {
        super.onStart();

        // The whole rune block runs only when the rune app is installed. Any exception, such as a
        // missing provider or a column lookup failure, is only logged and leaves the rune views as
        // they were.
        if (getWiccaApplication().isRuneInstallato()){
            try {
                runa = new Runa();

                // Calling loadInBackground directly runs the query on the calling thread and
                // returns the cursor at once, without a LoaderManager.
                CursorLoader cl = new CursorLoader(this, CONTENT_URI_RUNAGIORNO, null, null, null, null);
                Cursor cur = cl.loadInBackground();

                if (cur!=null){
                    if (cur.getCount()>0){
                        // Only the first row is used, even if the provider returns more.
                        cur.moveToFirst();



                        // A null image column stores a null bitmap instead of decoding bytes.
                        if (!cur.isNull(cur.getColumnIndex("immagineruna"))){
                            byte[] img = cur.getBlob(cur.getColumnIndex("immagineruna"));;
                            runa.setImg(BitmapFactory.decodeByteArray(img, 0, img.length));
                        }
                        else {
                            runa.setImg(null);
                        }

                        runa.setIdRuna(cur.getInt(cur.getColumnIndex("idrunaestratta")));
                        runa.setNome(cur.getString(cur.getColumnIndex("nomeruna")));
                        // The draw date is stored as a plain int and compared below with today's
                        // day of the year.
                        runa.setData(cur.getInt(cur.getColumnIndex("dataestrazioneruna")));
                    }
                    cur.close();
                }

                Calendar cal = Calendar.getInstance();
                // Day of the year in the default calendar, from 1 to 366.
                int oggi = cal.get(Calendar.DAY_OF_YEAR);
                // The rune is shown only when its id is not -1 and its stored day matches today.
                // For example, a rune stored with 32 shows only while today's day of the year is
                // also 32, which is 1 February.
                if (runa.getIdRuna()!=-1 && runa.getData()==oggi){
                    // Ids of 24 and above are shown reversed: the label gets the reversed string
                    // through componiTestoEstrazione and the image is rotated 180 degrees. For
                    // example, id 24 is drawn upside down and id 23 upright.
                    nomeruna.setText(runa.getIdRuna()>=24?componiTestoEstrazione(runa.getNome()):runa.getNome());
                    setFont(nomeruna);
                    runagiorno.setImageBitmap(runa.getImg());
                    runagiorno.setRotation(runa.getIdRuna()>=24?180:0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        //imposto il layout
        findViewById(R.id.sfondo_home).setBackgroundResource(getSfondo());
        // Theme colors are reapplied on every resume, so a theme changed on another screen shows
        // when the user returns here.
        getWiccaApplication().getTemaManager().setColoreTesto(bentornato, ruotaAnnoLabel, fasiLabel, libroLabel, glossarioLabel, galleriaLabel, temiLabel, nomeruna,tileBosReclycler);
        getWiccaApplication().getTemaManager().setColoreIcone(ruotaIcon, fasiIcon, libroIcon, glossarioIcon, galleriaIcon, temiIcon, runagiorno);

        // The welcome line appears only for a connected user, with that user's name filled into
        // the format string.
        if (getWiccaApplication().isUtenteConnected()){
            bentornato.setText(getResources().getString(R.string.welcome,getWiccaApplication().getUtente().getNome()));
            bentornato.setVisibility(View.VISIBLE);
        }
        else {
            bentornato.setVisibility(View.GONE);
        }

        if (bosReclyclerAdapter != null) {
            // The preview is reloaded on each resume, so pages saved in the editor appear on
            // return. LIMIT_PREVIEW_PAGE is passed as the third argument, and the adapter adds its
            // "more" tile only when exactly that many pages come back.
            List<PaginaPropria> pagineList = getWiccaApplication().getDb().getListLibroFromId(-1L, false, BosReclyclerAdapter.LIMIT_PREVIEW_PAGE);
            if (pagineList.size() > 0) {
                lastFromYourBOSVisibility(true);
                bosReclyclerAdapter.setPagineList(pagineList);
            } else {
                // With no pages, both the strip and its title are hidden, and the add tile with
                // them.
                lastFromYourBOSVisibility(false);
            }
        }
    }

    /**
     * Toggles the preview list and its heading together, so neither is shown without the other.
     */
    private void lastFromYourBOSVisibility(boolean visible){
        bosRecyclerView.setVisibility(visible?View.VISIBLE:View.GONE);
        tileBosReclycler.setVisibility(visible?View.VISIBLE:View.GONE);
    }
    /**
     * Avvio la pagina richiesta con o senza l'inserzione dell'ad
     */
    private void startNewActivityWithAd(){

        // The interstitial is shown only while the application's ad counter is zero and an ad is
        // loaded. Showing it calls updateCountAds, and navigation then happens in the onAdClosed
        // listener. Every other case starts nextIntent immediately.
        if (getWiccaApplication().getCountAds()==0){
            if (getWiccaApplication().getInterstitialAds().isLoaded()){
                getWiccaApplication().updateCountAds();
                getWiccaApplication().getInterstitialAds().show();
            }
            else {
                startActivity(nextIntent);
            }
        }
        else {
            startActivity(nextIntent);
        }
    }

    private void primoAvvioSpiegaCambioEmisfero(){

        // Locale.equals compares language, country and variant, so only exactly en_AU or pt_BR
        // qualify. A default of plain "en" or "pt" does not.
        if ((Locale.getDefault().equals(new Locale("en","AU")) ||
            Locale.getDefault().equals(new Locale("pt","BR")))){

            boolean primoAvvio = getSharedPreferences("PRIMOAVVIOWICCA",Context.MODE_PRIVATE).getBoolean("primoavvio", true);
            if (primoAvvio) {
                // The flag is cleared before the dialog is shown, so the explanation appears on
                // the first qualifying start only, however the dialog is later closed.
                getSharedPreferences("PRIMOAVVIOWICCA",Context.MODE_PRIVATE).edit().putBoolean("primoavvio", false).apply();
                Dialog alertSpiegaEmisfero = new DialogPrimoAvvioSpiegaCambioEmisfero();
                alertSpiegaEmisfero.show();
            }
        }
    }

    private String componiTestoEstrazione(String nome){
        String testoNuovo = "";

        // Only a default locale equal to Locale.ENGLISH or Locale.US puts the reversed label
        // first. For example, en_GB matches neither, so it gets the name, a newline, then the
        // label.
        if (!Locale.getDefault().equals(Locale.ENGLISH) && !Locale.getDefault().equals(Locale.US)){
            // la lingua è diversa dall'inglese
            testoNuovo = nome + "\n" + getResources().getString(R.string.rovesciata);
        }
        else {
            testoNuovo = getResources().getString(R.string.rovesciata) + "\n" + nome;
        }

        return testoNuovo;
    }

    /**
     * Le news:
     * 	^ vengono visualizzate solo per la lingua corrente con codice 1
     *
     * @return - true - Visualizzo le news
     * 			 false - Non visualizzo le news
     */
    private boolean getNewsVisibility(){

        // News are enabled only when LinguaUtils reports language code 1. Every other code hides
        // the icon and ignores taps.
        if (LinguaUtils.getLinguaCorrente() == 1){
            return true;
        }
        else {
            return false;
        }
    }


    public void startActivityForResult(Intent intent, int requestCode) {

        // A null intent is replaced with an empty Intent before reaching the framework call.
        if (intent==null) intent = new Intent();
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * One-time dialog on the hemisphere setting, with both choices dismissing it. North only
     * closes the dialog, while south also stores a preference.
     */
    private class DialogPrimoAvvioSpiegaCambioEmisfero extends Dialog{

        public DialogPrimoAvvioSpiegaCambioEmisfero() {
            super(MainActivity.this);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // requestWindowFeature must run before setContentView, or the framework rejects the
            // window feature request.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_primoavviocambioemisfero);

            TextView titolo = findViewById(R.id.titolo_avviocambiaemisfero);
            // Each of the four text views loads the same font asset with its own createFromAsset
            // call.
            titolo.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "norse.otf"));
            TextView sud = findViewById(R.id.sud_avviocambiaemisfero);
            sud.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "norse.otf"));
            TextView nord = findViewById(R.id.nord_avviocambiaemisfero);
            nord.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "norse.otf"));
            TextView spiega = findViewById(R.id.spiega_avviocambiaemisfero);
            spiega.setTypeface(Typeface.createFromAsset(MainActivity.this.getAssets(), "norse.otf"));

            findViewById(R.id.nord_avviocambiaemisfero).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            findViewById(R.id.sud_avviocambiaemisfero).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the southern hemisphere choice is stored
                    // before the dialog closes. The key is set to true only here, and the north
                    // button never writes it.
                    getSharedPreferences("EMISFEROPREFERITO",Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("EMISFERO",true)
                            .commit();
                    dismiss();
                }
            });
        }
    }

    /**
     * Adapter for the book preview strip, with three view types: an add tile first, then page
     * cards, then an optional "more" tile.
     */
    private class BosReclyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_TYPE_ADD = 0;
        private final int VIEW_TYPE_PAGE = 1;
        private final int VIEW_TYPE_MORE = 2;
        public static final int LIMIT_PREVIEW_PAGE = 10;
        private int previewPageCount=0;
        private List<PaginaPropria> paginaPropriaList;

        public BosReclyclerAdapter() {
            paginaPropriaList = new ArrayList<PaginaPropria>();
        }

        public void setPagineList(List<PaginaPropria> paginaPropriaList) {
            // Builds a fresh list: null at index 0 for the add tile, then the pages, then a second
            // null for the more tile only when exactly LIMIT_PREVIEW_PAGE pages arrived. For
            // example, 10 pages give 12 items (0 add, 1–10 pages, 11 more), while 3 pages give 4
            // items.
            this.paginaPropriaList = new ArrayList<PaginaPropria>();
            this.paginaPropriaList.add(null);
            this.paginaPropriaList.addAll(paginaPropriaList);
            if (paginaPropriaList.size()==LIMIT_PREVIEW_PAGE){
                this.paginaPropriaList.add(null);
            }
            // Counts the pages passed in, not the adapter items. getItemViewType uses it to decide
            // whether the last slot is the more tile.
            previewPageCount = paginaPropriaList.size();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_PAGE) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.singola_card_bos_page, parent, false);
                return new PageViewHolder(view);
            }
            else if (viewType == VIEW_TYPE_MORE) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.singola_card_bos_more, parent, false);
                return new MorePageViewHolder(view);
            }
            else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.singola_card_bos_new, parent, false);
                return new NewPageViewHolder(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            int result = VIEW_TYPE_PAGE;
            if (position==0){
                result = VIEW_TYPE_ADD;
            }
            else if (previewPageCount==LIMIT_PREVIEW_PAGE && position == paginaPropriaList.size()-1){
                result = VIEW_TYPE_MORE;
            }
            return result;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Only page holders are bound here. The add and more holders set their listeners in
            // their constructors, so the null entries at those positions are never read.
            if (holder instanceof PageViewHolder) {
                final PageViewHolder pageViewHolder = (PageViewHolder)holder;
                final PaginaPropria pagina = paginaPropriaList.get(position);

                pageViewHolder.titoloPagina.setText(pagina.getTitolo());
                pageViewHolder.bodyPagina.setText(pagina.getDescrizione());
                pageViewHolder.categoryIconPage.setImageResource(pagina.getCategoria().getIcona());

                pageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Opening a page goes through the same ad path as the menu icons. The
                        // selected page and -1 travel as extras.
                        nextIntent = new Intent(MainActivity.this, LibroPaginaActivity.class)
                                .putExtra("PAGINA", pagina)
                                .putExtra("LASTIDPAGINA", -1);
                        startNewActivityWithAd();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return paginaPropriaList.size();
        }

        private class NewPageViewHolder extends RecyclerView.ViewHolder {

            View addPage;

            public NewPageViewHolder(View itemView) {
                super(itemView);
                addPage = itemView.findViewById(R.id.add_bos_page);
                addPage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The add tile opens the page screen with a new, empty PaginaPropria
                        // instead of an existing page.
                        nextIntent = new Intent(MainActivity.this, LibroPaginaActivity.class)
                                .putExtra("PAGINA", new PaginaPropria())
                                .putExtra("LASTIDPAGINA", -1);
                        startNewActivityWithAd();
                    }
                });
            }
        }

        private class PageViewHolder extends RecyclerView.ViewHolder {

            TextView titoloPagina;
            TextView bodyPagina;
            ImageView categoryIconPage;

            public PageViewHolder(View itemView) {
                super(itemView);
                titoloPagina = itemView.findViewById(R.id.title_page);
                bodyPagina = itemView.findViewById(R.id.body_page);
                categoryIconPage = itemView.findViewById(R.id.category_icon_page);
            }
        }

        private class MorePageViewHolder extends RecyclerView.ViewHolder {

            ImageView viewMore;

            public MorePageViewHolder(View itemView) {
                super(itemView);
                viewMore = itemView.findViewById(R.id.more_bos_page);
                viewMore.setImageResource(R.drawable.more);
                // The drawable is rotated 90 degrees to point along the horizontal strip.
                viewMore.setRotation(90f);
                viewMore.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The more tile opens the full list of the user's pages through the ad
                        // path.
                        nextIntent = new Intent(MainActivity.this, LibroTuoActivity.class);
                        startNewActivityWithAd();
                    }
                });
            }
        }

    }
}
