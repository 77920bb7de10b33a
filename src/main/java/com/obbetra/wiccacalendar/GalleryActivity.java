/*
 * Shows a picture gallery split into four categories. leggiImg reads the asset gallery.json and
 * keeps the entries whose CAT matches the chosen category. visualizzaGalleria then swaps in a new
 * MosaicLayout fed by GalleryAdapter, and a tap opens DialogImg with the full picture and its
 * text. listaImgCategoriaCompleta is shared state read by the adapter and the item-click listener,
 * so it is replaced before the adapter is notified. Each category label calls visualizzaGalleria
 * with its constant, and setColoreMenu highlights the matching label.
 */
package com.obbetra.wiccacalendar;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetra.wiccacalendar.data.Gallery;
import com.obbetra.wiccacalendar.widget.MosaicLayout;
import com.obbetra.wiccacalendar.widget.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryActivity extends BaseActivity {

    private  TextView categoria1;
    private  TextView categoria2;
    private  TextView categoria3;
    private  TextView categoria4;

    /**
     * Category ids compared with the CAT field of each JSON entry. Each id is tied to one of the
     * labels categoria1 to categoria4 in onCreate and setColoreMenu.
     */
    private static final int ALTARE = 0;
    private static final int YOU = 1;
    private static final int HOMEMADE = 2;
    private static final int VARIE = 3;

    /**
     * Entries of the category on screen, replaced on each category change. The adapter has no list
     * of its own and reads this field.
     */
    private List<Gallery> listaImgCategoriaCompleta;
    /**
     * Created once and reused for every new MosaicLayout.
     */
    private GalleryAdapter adapter;

    private LinearLayout linearMosaicGallery;
    /**
     * Starts at -1, which matches no category, so the first visualizzaGalleria call always builds
     * the mosaic.
     */
    private int idCategoriaAttuale = -1;
    private MosaicLayout mMosaicLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // imposta lo sfondo dinamico
        LinearLayout sfondo = findViewById(R.id.sfondo_gallery);
        sfondo.setBackgroundResource(getSfondo());

        TextView title = this.findViewById(R.id.title);
        title.startAnimation(this.getFedInAnimation());


        // parti statiche
        categoria1 = this.findViewById(R.id.categoria1);
        categoria2= this.findViewById(R.id.categoria2);
        categoria3= this.findViewById(R.id.categoria3);
        categoria4= this.findViewById(R.id.categoria4);
        linearMosaicGallery = findViewById(R.id.linear_mosaic_gallery);

        setFont(title, categoria1, categoria2, categoria3, categoria4);

        TextView disclaimer = findViewById(R.id.disclaimer_gallery);
        getWiccaApplication().getTemaManager().setColoreTesto(disclaimer);

        // Shows and highlights the ALTARE category when the screen opens.
        visualizzaGalleria(ALTARE);

        this.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        categoria1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               visualizzaGalleria(ALTARE);
            }
        });


        categoria2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                visualizzaGalleria(YOU);
            }
        });

        categoria3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                visualizzaGalleria(HOMEMADE);
            }
        });

        categoria4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                visualizzaGalleria(VARIE);
            }
        });


    }

    /**
     * Rebuilds the gallery only when the category changes. A fresh MosaicLayout replaces whatever
     * was in the container, the filtered list is loaded and reversed so the last JSON entries come
     * first, and the shared adapter is attached and notified. The current id is stored last, after
     * the menu colours, so a repeated tap on the same label returns at the top without doing any
     * work.
     */
    private void visualizzaGalleria(int idCategoriaProposta) {

        if (idCategoriaAttuale == idCategoriaProposta) {
            return;
        }

        mMosaicLayout = null;
        mMosaicLayout = new MosaicLayout(this);
        linearMosaicGallery.removeAllViews();

        listaImgCategoriaCompleta = leggiImg(this, idCategoriaProposta);
        Collections.reverse(listaImgCategoriaCompleta);

        mMosaicLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMosaicLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mMosaicLayout.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onClick(int position) {
                // position indexes the reversed list that the adapter showed, so the same index
                // gives the tapped picture.
                Gallery img = listaImgCategoriaCompleta.get(position);
              DialogImg dialog = new DialogImg(GalleryActivity.this, img);
              dialog.show();
            }
        });
        this.linearMosaicGallery.addView(mMosaicLayout);

        // The adapter's overrides read listaImgCategoriaCompleta directly, so one instance serves
        // every category once the field has been replaced above.
        if (adapter == null) {
            adapter = new GalleryAdapter(this);
        }
        mMosaicLayout.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        setColoreMenu(idCategoriaProposta);
        idCategoriaAttuale = idCategoriaProposta;

    }

    /**
     * Marks one label as selected and the other three as not selected through the theme manager.
     * An id outside 0 to 3 changes no label.
     */
    private void setColoreMenu(int i) {
        switch (i) {

            case ALTARE:
                getWiccaApplication().getTemaManager().setTastoSelezionato(categoria1);
                getWiccaApplication().getTemaManager().setTastoNonSelezionato(categoria2, categoria3, categoria4);
                break;

            case YOU:
                getWiccaApplication().getTemaManager().setTastoSelezionato(categoria2);
                getWiccaApplication().getTemaManager().setTastoNonSelezionato(categoria1, categoria3, categoria4);
                break;

            case HOMEMADE:
                getWiccaApplication().getTemaManager().setTastoSelezionato(categoria3);
                getWiccaApplication().getTemaManager().setTastoNonSelezionato(categoria1, categoria2, categoria4);
                break;

            case VARIE:
                getWiccaApplication().getTemaManager().setTastoSelezionato(categoria4);
                getWiccaApplication().getTemaManager().setTastoNonSelezionato(categoria1, categoria2, categoria3);
                break;
        }



    }

    /**
     * Reads the whole asset into a string in 1024-byte chunks, parses it as a JSON array, and
     * copies ID, IMG, TEXT and CAT of each matching entry into a Gallery. Any exception, such as a
     * missing file or a missing key, is printed, and the entries collected up to that point are
     * returned. The result may therefore be empty or partial, but it is never null.
     */
    private List<Gallery> leggiImg (Context context, int categoria){
        List<Gallery> listaImg = new ArrayList<Gallery>();

        AssetManager manager = context.getAssets();
        StringBuilder jsonBuilder = new StringBuilder();

        try {
            byte buf[] = new byte[1024];
            int len;
            InputStream inputStream = manager.open("gallery.json");
            // read returns -1 at the end of the stream, which ends the loop.
            while((len = inputStream.read(buf)) >= 0) {
                jsonBuilder.append(new String(buf, 0, len));
            }
            inputStream.close();

            final JSONArray galleryArray = new JSONArray(jsonBuilder.toString());
            for (int i = 0; i < galleryArray.length(); i++) {

                final JSONObject galleryObject = galleryArray.getJSONObject(i);
                if (galleryObject.getInt("CAT") == categoria) {
                    Gallery gallery = new Gallery();
                    gallery.setId(galleryObject.getInt("ID"));
                    gallery.setImg(galleryObject.getString("IMG"));
                    gallery.setText(galleryObject.getString("TEXT"));
                    gallery.setCategoria(galleryObject.getInt("CAT"));
                    listaImg.add(gallery);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return listaImg;


    }

    /**
     * The ArrayAdapter is built without data of its own. The overrides below route count, items
     * and ids to listaImgCategoriaCompleta.
     */
    private class GalleryAdapter extends ArrayAdapter<Object> {

        public GalleryAdapter(final Context context) {
            super(context, R.layout.singolo_img_gallery);
        }

        @Override
        public int getCount() {
            return listaImgCategoriaCompleta.size();
        }

        @Override
        public Gallery getItem(final int position) {
            return listaImgCategoriaCompleta.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Item ids are the ID values from the JSON, not positions.
            return listaImgCategoriaCompleta.get(position).getId();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;

            // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.singolo_img_gallery, parent, false);
                viewHolder.immagineGallery = convertView.findViewById(R.id.immagine_gallery);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String nomeImg = listaImgCategoriaCompleta.get(position).getImg();
            // Picasso loads the IMG string of this position. Because rows are recycled, the same
            // ImageView can receive a new request for a different entry.
            Picasso.with(GalleryActivity.this)
                    .load(nomeImg)
                    .into(viewHolder.immagineGallery);


            return convertView;
        }

        private class ViewHolder {
            ImageView immagineGallery;
        }

    }


    /**
     * Dialog showing one gallery entry's image and, when present, its text.
     */
    private class DialogImg extends Dialog {

        private Gallery img;

        public DialogImg(Context context, Gallery img) {
            super(context);
            this.img = img;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must come before setContentView, because Android throws if a
            // window feature is requested after content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.dialog_img);
            Picasso.with(GalleryActivity.this.getApplicationContext())
                    .load(img.getImg())
                    .into((ImageView)findViewById(R.id.imgcompleta));

            // An empty TEXT hides the description view; any other text is shown in it.
            if (img.getText().equals("") || img.getText().equals(null)) {
                findViewById(R.id.descrizioneimg).setVisibility(View.GONE);

            } else {
                findViewById(R.id.descrizioneimg).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.descrizioneimg)).setText(img.getText());

            }

        }

    }


}
