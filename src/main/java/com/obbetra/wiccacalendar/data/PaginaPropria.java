/*
 * Page subclass that adds a modification time, image bytes, a shared flag and a plant id. toJson
 * and fromJson convert a list to and from a JSON array using the keys id, data, titolo, corpo,
 * categoria and idpianta. The image, shared flag and modification time are not written. Title and
 * body are HTML-escaped on the way out; on the way in they are converted back through
 * getHtmltoString only when the context is a BaseActivity.
 */
package com.obbetra.wiccacalendar.data;

import android.content.Context;
import android.text.TextUtils;

import com.obbetra.wiccacalendar.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaginaPropria extends Pagina
{
	
	private	Calendar		modifica			= null;
	private	byte[] 			img					= null;
	private	boolean 		shared				= false;
	private	int				idPianta			= 0;
	
	/**
	 * Hides Pagina's comparator of the same name for PaginaPropria lists, with the same need for a
	 * non-null creation time.
	 */
	public static Comparator<PaginaPropria> libroCreazioneComparator = new Comparator<PaginaPropria>() {
		public int compare(PaginaPropria obj1, PaginaPropria obj2) {
			Calendar creazione1 = obj1.getCreazione();
			Calendar creazione2 = obj2.getCreazione();

			return creazione1.compareTo(creazione2);
		}
	};
	
	/**
	 * modifica starts null, so sorting pages that never had setModifica called throws
	 * NullPointerException.
	 */
	public static Comparator<PaginaPropria> libroModificaComparator = new Comparator<PaginaPropria>() {
		public int compare(PaginaPropria obj1, PaginaPropria obj2) {
			Calendar modifica1 = obj1.getModifica();
			Calendar modifica2 = obj2.getModifica();

			return modifica1.compareTo(modifica2);
		}
	};

	public Calendar getModifica()
	{
		return this.modifica;
	}
	
	public void setModifica(Calendar modifica)
	{
		this.modifica = modifica;
	}
	
	public byte[] getImg()
	{
		return this.img;
	}
	
	public void setImg(byte[] img)
	{
		this.img = img;
	}
	
	public boolean isShared()
	{
		return this.shared;
	}
	
	public void setShared(boolean shared)
	{
		this.shared = shared;
	}
	
	public int getIdPianta()
	{
		return this.idPianta;
	}

	public void setIdPianta(int idPianta)
	{
		this.idPianta = idPianta;
	}
	
	public static JSONArray toJson(List<PaginaPropria> lp) throws JSONException
	{
		JSONArray array = new JSONArray();
		
		// The title and body are written with HTML escaping and br tags; the list items
		// themselves keep their text.
		for(PaginaPropria p : lp)
		{
			// Escaping runs before the newline replacement, so the inserted br tags are not
			// escaped themselves. For example, "a<b" followed by a newline and "c" becomes
			// "a&lt;b<br>c".
			String titolo = TextUtils.htmlEncode(p.getTitolo()).replace("\n", "<br>");
			String descrizione = TextUtils.htmlEncode(p.getDescrizione()).replace("\n", "<br>");
			
			JSONObject json = new JSONObject();
			json.put("id", p.getId());
			// Creation time and category must both be set on every page, or these lines throw
			// NullPointerException.
			json.put("data", p.getCreazione().getTimeInMillis());
			json.put("titolo", titolo);
			json.put("corpo", descrizione);
			json.put("categoria", p.getCategoria().getIdCategoria());
			json.put("idpianta", p.getIdPianta());
			
			array.put(json);
		}
		
		return array;
	}
	
	public static List<PaginaPropria> fromJson(JSONArray array, Context context) throws JSONException
	{
		List<PaginaPropria> lp = new ArrayList<PaginaPropria>();
		
		for(int i=0; i < array.length(); i++)
		{
			JSONObject json = array.getJSONObject(i);
			PaginaPropria p = new PaginaPropria();
			p.setId(json.getInt("id"));
			Calendar creationDate = Calendar.getInstance();
			creationDate.setTimeInMillis(json.getLong("data"));
			p.setCreazione(creationDate);
			// Without a BaseActivity context, the escaped text, br tags included, is stored
			// exactly as read.
			if(context instanceof BaseActivity)
			{
				BaseActivity base = (BaseActivity)context;
				
				p.setTitolo(base.getHtmltoString(json.getString("titolo")));
				p.setDescrizione(base.getHtmltoString(json.getString("corpo")));
			}
			else
			{
				p.setTitolo(json.getString("titolo"));
				p.setDescrizione(json.getString("corpo"));
			}
			// The category id must be a valid index into the category string arrays, because
			// CategoriaPagina's constructor reads them.
			p.setCategoria(new CategoriaPagina(json.getInt("categoria"), context));
			p.setIdPianta(json.getInt("idpianta"));
			
			lp.add(p);
		}
		
		return lp;
	}
}
