/*
 * Page subclass with an optional author and a saved flag that starts true. fromJson builds one
 * from a JSON object: keys read with get calls are required and throw JSONException when absent,
 * while keys read with opt calls may be missing.
 */
package com.obbetra.wiccacalendar.data;

import android.content.Context;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PaginaComune extends Pagina
{
	
	private UtenteBase				utente				= null;
	private boolean					isSaved				= true;
	
	public UtenteBase getUser() {
		return utente;
	}
	
	public void setUtenteBase(UtenteBase utente) {
		this.utente = utente;
	}
	
	public boolean isSaved() {
		return isSaved;
	}

	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}
	
	public static PaginaComune fromJson(JSONObject json, Context context) throws JSONException
	{
		PaginaComune p = new PaginaComune();
		Calendar creationDate = Calendar.getInstance();
		// "data" holds epoch milliseconds; if it is missing, the exception is thrown before any
		// field is set.
		creationDate.setTimeInMillis(json.getLong("data"));
		
		p.setId(json.getLong("idpagina"));
		// With no author object, utente stays null, so getUser may return null.
		if(json.optJSONObject("author") != null)
			p.setUtenteBase(UtenteBase.fromJson(json.optJSONObject("author")));
		
		p.setCategoria(new CategoriaPagina(json.getInt("idcategoria"), context));
		p.setCreazione(creationDate);
		p.setTitolo(json.getString("titolo"));
		
		// optString gives an empty string when "corpo" is absent, so a page without a body is not
		// an error.
		p.setDescrizione(json.optString("corpo"));
		
		return p;
	}
}
