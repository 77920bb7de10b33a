package com.obbetra.wiccacalendar.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public part of a user: id and name. An id of -1 means no user.
 */
public class UtenteBase implements Serializable
{
	/**
	 * -1 is the "no user" value, and also the default.
	 */
	private long					idUser				= -1;
	private String					nome				= null;

	public long getIdUser()
	{
		return this.idUser;
	}

	public void setIdUser(long idUser)
	{
		this.idUser = idUser;
	}

	public String getNome()
	{
		return this.nome;
	}

	public void setNome(String nome)
	{
		this.nome = nome;
	}

	/**
	 * Requires "iduser" and "name", the same keys Utente.fromJson reads; a missing key throws
	 * JSONException.
	 */
	public static UtenteBase fromJson(JSONObject json) throws JSONException
	{
		// A missing or wrongly typed key throws before any user is returned, so a half-filled user
		// is never handed out.
		UtenteBase user = new UtenteBase();

		user.setIdUser(json.getLong("iduser"));
		user.setNome(json.getString("name"));

		return user;
	}
}
