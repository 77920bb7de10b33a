/*
 * User account that extends UtenteBase with a token, an e-mail and a deprecated password field.
 * fromJson and toJson map the keys iduser, name, token and email in both directions, so a round
 * trip keeps those four values. The password is never serialized.
 */
package com.obbetra.wiccacalendar.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Utente extends UtenteBase implements Serializable
{
	private String 					token 				= null;
	private String					mail				= null;
	
	@Deprecated
	private String					password			= null;

	public String getToken()
	{
		return this.token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getMail()
	{
		return this.mail;
	}

	public void setMail(String mail)
	{
		this.mail = mail;
	}
	
	public String getPassword()
	{
		return this.password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
	
	public static Utente fromJson(JSONObject json) throws JSONException
	{
		Utente user = new Utente();
		
		// Every key is required; a missing one aborts with JSONException before a user is
		// returned.
		user.setIdUser(json.getLong("iduser"));
		user.setNome(json.getString("name"));
		user.setToken(json.getString("token"));
		user.setMail(json.getString("email"));
		
		return user;
	}
	
	public static JSONObject toJson(Utente user) throws JSONException
	{
		JSONObject json = new JSONObject();
		
		json.put("iduser", user.getIdUser());
		json.put("name", user.getNome());
		// A null token or mail makes put drop the key, so the output of toJson then fails in
		// fromJson.
		json.put("token", user.getToken());
		json.put("email", user.getMail());
		
		return json;
	}
}
