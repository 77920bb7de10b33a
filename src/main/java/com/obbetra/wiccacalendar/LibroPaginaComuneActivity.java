/*
 * Shows a single community book page and lets the user save it locally, report it by email, or
 * copy or delete a locally saved copy. onCreate reads the online flag. It then either fetches the
 * page by id through makeRequestGetPage, whose response fills paginaComune and calls initPageView,
 * or takes the page object from the intent extras and calls initPageView directly. The isOnline
 * flag chooses the controls: save and report for server pages, the functions menu for local
 * copies. The three inner dialogs read paginaComune and the activity's views.
 */
package com.obbetra.wiccacalendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obbetra.wiccacalendar.data.PaginaComune;
import com.obbetra.wiccacalendar.db.DbClass;
import com.obbetra.wiccacalendar.utils.CustomFont;

import org.json.JSONException;
import org.json.JSONObject;

public class LibroPaginaComuneActivity extends BaseLibroActivity{
public static final String BUNDLE_PAGINA="bundle.pagina";
public static final String BUNDLE_PAGE_ID="bundle.pagina.id";
public static final String BUNDLE_ISONLINE="bundle.isonline";
private static final String LOG_TAG=LibroPaginaComuneActivity.class.getSimpleName();
private TextView titoloPagina,corpoPagina,nomeCreatore,dataCreazionePagina,categoria;
private ImageView salva,funzioni,segnala;
private DbClass db;
private PaginaComune paginaComune;
private boolean isSaved;
private boolean isOnline;


 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_libropaginacomune);
  db=getWiccaApplication().getDb();
  titoloPagina=findViewById(R.id.titolo_libro);
  corpoPagina=findViewById(R.id.scrivi_libro);
  nomeCreatore=findViewById(R.id.nomecreatore);
  dataCreazionePagina=findViewById(R.id.datacreazionepagina);
  categoria=findViewById(R.id.categoria_pagina);
  salva=findViewById(R.id.salva);
  funzioni=findViewById(R.id.funzioni);
  ImageView indietro=findViewById(R.id.indietro);
  segnala=findViewById(R.id.segnala);
  // The extras bundle must exist. getBoolean returns false when the key is absent, so such a page
  // is treated as a local copy.
  isOnline=getIntent().getExtras().getBoolean(BUNDLE_ISONLINE);
  // On the id path the views stay empty until the network response arrives and initPageView runs
  // from the callback.
  if(getIntent().getExtras().containsKey(BUNDLE_PAGE_ID)){
   // The extra must hold a non-null Long, because the cast result is unboxed to long for the call.
   makeRequestGetPage((Long)getIntent().getExtras().getSerializable(BUNDLE_PAGE_ID));
  }else{
   paginaComune=(PaginaComune)getIntent().getExtras().getSerializable(BUNDLE_PAGINA);
   initPageView();
  }
  findViewById(R.id.sfondo_paginalibro).setBackgroundResource(getSfondo());
  categoria.setTypeface(getFontLibro());
  // Caps the title view at 40 characters.
  titoloPagina.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40)});
  getWiccaApplication().getTemaManager().setColoreTesto( dataCreazionePagina,categoria,corpoPagina,nomeCreatore);
   indietro.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     onBackPressed();
    }
   });
 segnala.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // Until the page has loaded there is nothing to report.
    if(paginaComune==null){
     return;
    }
    new DialogSegnala().show();
   }
  });
  salva.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // Saving applies only to pages viewed from the server, since local copies are already stored.
    if(!isOnline){
     return;
    }
    if(isSaved){
     Toast.makeText(LibroPaginaComuneActivity.this, getString(R.string.already_saved), Toast.LENGTH_LONG).show();
    }else{
     if(paginaComune!=null){
      db.insertLibroComunity(paginaComune);
      Toast.makeText(LibroPaginaComuneActivity.this, getString(R.string.salvato), Toast.LENGTH_LONG).show();
      // Flipping to true makes a second tap show the already-saved message instead of inserting
      // the same page again.
      isSaved=!isSaved;
      salva.setImageResource(R.drawable.page_saved);
     }
    }

   }
  });
  funzioni.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // The functions menu belongs to local copies only; initPageView also hides it for online
    // pages.
    if(isOnline){
     return;
    }
    new DialogFunction().show();
   }
  });
 }


 /**
  * Does nothing while paginaComune is null, for example when the fetch failed or the response
  * lacked a data object. For online pages the saved state is re-read from the database here, so
  * the save icon matches what is stored. Local copies are marked saved and lose the save and
  * report buttons.
  */
 private void initPageView(){
  if(paginaComune!=null){

   if(isOnline){
    isSaved=db.isSavedLibroComune(paginaComune.getId());
    salva.setImageResource(isSaved?R.drawable.page_saved:R.drawable.page_to_save);
    funzioni.setVisibility(View.GONE);
   }else{
    isSaved=true;
    funzioni.setVisibility(View.VISIBLE);
    salva.setVisibility(View.GONE);
    segnala.setVisibility(View.GONE);

   }
   if(paginaComune.getCreazione()!=null){
    dataCreazionePagina.setText(calendarToDataCompleta(paginaComune.getCreazione()));
   }
   if(paginaComune.getUser()!=null){
    nomeCreatore.setText(paginaComune.getUser().getNome());
   }
   titoloPagina.setText(paginaComune.getTitolo());
   try{
    // The first character gets the book font and the testo_35 size, a drop-cap effect. Span range
    // 0..1 needs at least one character, so an empty description throws and the catch below shows
    // the plain text instead.
    SpannableStringBuilder ssb = new SpannableStringBuilder(paginaComune.getDescrizione());
    ssb.setSpan(new CustomFont("",getFontLibro()),0,1,
      Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    int sizeInPixel=(int)getResources().getDimension(R.dimen.testo_35);
    ssb.setSpan(new AbsoluteSizeSpan(sizeInPixel), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    corpoPagina.setText(ssb);
   }catch(Exception e){
    corpoPagina.setText(paginaComune.getDescrizione());
    e.printStackTrace();
   }
   // The page must carry a category, because its name is read without a null check.
   categoria.setText(paginaComune.getCategoria().getNome());
  }

 }


 /**
  * The load dialog shown here is dismissed on every path of both listeners. On success the data
  * object is parsed, the title and description are converted from HTML to plain strings, and the
  * saved flag is taken from the database. initPageView then runs even after a JSONException, so a
  * partly built page can still be displayed. On a network error only a toast and a log entry
  * follow, and the page stays empty.
  */
 private void makeRequestGetPage(final long pageId){
  showLoadDialog();
  getWiccaApplication().getHttpManager().getPage( pageId,
    new Response.Listener<JSONObject>() {
     @Override
     public void onResponse(JSONObject response) {
      try {
       JSONObject body=response.optJSONObject("data");
       if(body!=null){
        paginaComune=PaginaComune.fromJson(body,LibroPaginaComuneActivity.this);
        paginaComune.setTitolo(getHtmltoString(paginaComune.getTitolo()));
        paginaComune.setDescrizione(getHtmltoString(paginaComune.getDescrizione()));
        // initPageView re-queries the database for the activity's own isSaved, so this flag only
        // updates the page object.
        paginaComune.setSaved(db.isSavedLibroComune(pageId));
       }

      } catch (JSONException e) {
       e.printStackTrace();
       Toast.makeText(LibroPaginaComuneActivity.this,"Generic Error",Toast.LENGTH_SHORT).show();
      }
      dismissLoadDialog();
       initPageView();

     }
    }, new Response.ErrorListener() {
     @Override
     public void onErrorResponse(VolleyError error) {
      if(error==null){
       Toast.makeText(LibroPaginaComuneActivity.this,"Generic Error",Toast.LENGTH_SHORT).show();
       dismissLoadDialog();
       return;
      }
      Toast.makeText(LibroPaginaComuneActivity.this, getWiccaApplication().getHttpManager().getCompleteError(error), Toast.LENGTH_SHORT).show();
      dismissLoadDialog();
      // getLocalizedMessage can be null; string concatenation then prints "null" rather than
      // failing.
      Log.e(LibroPaginaComuneActivity.LOG_TAG, error.getLocalizedMessage()+" "+error.toString());
     }
    });
 }



 //-----------------------DIALOG_FUNCTION----------------------------------//
 private class DialogFunction extends Dialog {

  public DialogFunction() {
   super(LibroPaginaComuneActivity.this);
  }
  /**
   * Builds a small menu that offers only delete and copy; the share, image, calendar and
   * last-modified entries are hidden.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   requestWindowFeature(Window.FEATURE_NO_TITLE);
   setContentView(R.layout.dialog_page_function);
   setPosition();
   ImageView eliminaIcon=findViewById(R.id.elimina_icon);
   View eliminaLinearDialog=findViewById(R.id.elimina_linear_dialog);
   TextView elimina=findViewById(R.id.elimina);
   TextView copyText=findViewById(R.id.copy_text);
   TextView shareText=findViewById(R.id.share_text);
   TextView imageText=findViewById(R.id.image_text);
   TextView calendarText=findViewById(R.id.calendar_text);
   TextView info=findViewById(R.id.info);
   TextView creation=findViewById(R.id.creation);
   TextView lastModify=findViewById(R.id.last_modify);
   LinearLayout shareLinearDialog = findViewById(R.id.share_linear_dialog);
   setFont(elimina,copyText,shareText,imageText,calendarText);
   setFontBold(info);
   eliminaIcon.setColorFilter(Color.WHITE);
   lastModify.setVisibility(View.GONE);
   shareText.setVisibility(View.GONE);
   shareLinearDialog.setVisibility(View.GONE);
   findViewById(R.id.calendar_linear_dialog).setVisibility(View.GONE);
   findViewById(R.id.image_linear_dialog).setVisibility(View.GONE);
   // Shows the creation date of the current page, so paginaComune must already be set when the
   // menu opens.
   creation.setText(getString(R.string.creazione)+" "+calendarToDataCompleta(paginaComune.getCreazione()));
   eliminaLinearDialog.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     // Deletion goes through a confirmation dialog instead of happening on the first tap.
     new DialogElimina().show();
    }
   });
   findViewById(R.id.copy_linear_dialog).setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
     // An empty body means nothing to copy. Otherwise the clip is the title, a space and the body,
     // labelled with the LibroPaginaActivity class name.
     if(TextUtils.isEmpty(corpoPagina.getText().toString())){
      Toast.makeText(LibroPaginaComuneActivity.this, getString(R.string.no_copia), Toast.LENGTH_SHORT).show();
     }else{
      ClipData clip =ClipData.newPlainText(LibroPaginaActivity.class.getSimpleName(),
        titoloPagina.getText().toString()+" "+corpoPagina.getText().toString());
      // getSystemService may return null, in which case nothing is copied and no toast appears.
      if(clipboard!=null){
       clipboard.setPrimaryClip(clip);
       Toast.makeText(LibroPaginaComuneActivity.this, getString(R.string.copiato), Toast.LENGTH_SHORT).show();
      }
     }}
   });
  }
  /**
   * Anchors the menu near the bottom-end corner, offset 20 by 140 pixels, and removes background
   * dimming so the page stays visible behind it.
   */
  private void setPosition(){
   Window window = getWindow();
   WindowManager.LayoutParams wlp = window.getAttributes();
   wlp.windowAnimations=R.style.DialogAnimation;
   wlp.gravity = Gravity.BOTTOM | Gravity.END;
   wlp.x = 20;   //x position
   wlp.y = 140;   //y position
   window.setAttributes(wlp);
   window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
  }

 }//end_dlg_function

 //-----------------------DIALOG_SEGNALA-----------------------------------//
 private class DialogSegnala extends Dialog {
  private DialogSegnala() {
   super(LibroPaginaComuneActivity.this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   requestWindowFeature(Window.FEATURE_NO_TITLE);
   setContentView(R.layout.dialog_conferma);
   // The dialog cannot be dismissed by back or outside touch, so the user must pick yes or no.
   // Both choices close the dialog and leave the activity.
   setCancelable(false);

   TextView titoloDialog=findViewById(R.id.titolo_dialog);
   TextView no=findViewById(R.id.no_dialog);
   TextView si=findViewById(R.id.si_dialog);
   titoloDialog.setText(getString(R.string.segnala_pagina));
   setFontBold(no,si);

   no.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     dismiss();
     onBackPressed();
    }
   });

   si.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     // The message/rfc822 type restricts the chooser to email-capable apps. The body carries the
     // page title and author name, ready for the user to add a reason.
     Intent email = new Intent(Intent.ACTION_SEND);
     email.setType("message/rfc822");
     email.putExtra(Intent.EXTRA_EMAIL  , new String[]{"report@mail.example"});
     email.putExtra(Intent.EXTRA_SUBJECT, "Report page");
     // A page without a user is reported with an empty user name.
     email.putExtra(Intent.EXTRA_TEXT, "Title page: "+paginaComune.getTitolo()+"\n"+"User: "+(paginaComune.getUser()!=null?paginaComune.getUser().getNome():"")+"\n\n"+"Why:  ");

     // When no app can handle the intent, the dialog stays open and the activity is not left.
     try {
      startActivity(Intent.createChooser(email, "Send mail..."));
     } catch (ActivityNotFoundException ex) {
      Log.i(LOG_TAG,"Non è presente nessun client mail");
      return;
     }
     dismiss();
     onBackPressed();
    }
   });
  }
 }//end dialog_segnala

 //-------------------------------DIALOG_ELIMINA----------------------------//
 private class DialogElimina extends Dialog {

  public DialogElimina() {
   super(LibroPaginaComuneActivity.this);
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   requestWindowFeature(Window.FEATURE_NO_TITLE);
   setContentView(R.layout.dialog_conferma);
   TextView titoloDialog=findViewById(R.id.titolo_dialog);
   TextView sottotitoloDialog=findViewById(R.id.sottotitolo_dialog);
   TextView si=findViewById(R.id.si_dialog);
   TextView no=findViewById(R.id.no_dialog);
   setFontBold(si,no);
   titoloDialog.setText(getString(R.string.titolo_dialog_eliminapag));

   si.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     // Deletes the stored copy by page id.
     db.deleteLibroComunity(paginaComune.getId());
     Toast.makeText(LibroPaginaComuneActivity.this, getString(R.string.cancellato), Toast.LENGTH_LONG).show();
     dismiss();
     // The DELETE_PAGE result code tells the calling screen that the page is gone, so it can
     // refresh its list.
     setResult(LibroCommunitySavedActivity.DELETE_PAGE,new Intent());
     finish();
    }
   });
   no.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     // Unlike the report dialog's no button, this only closes the dialog and keeps the page open.
     DialogElimina.this.dismiss();
    }
   });

  }
 }//end dialog_elimina
}
