/*
 * Builds a serializable category record from a numeric id. The constructor looks up two display
 * names at that index in two parallel string-array resources, then picks an icon drawable and a
 * badge drawable by the same id. Every value is fixed at construction, and only getters are
 * public. Ids 0 to 7 map to their own drawables and any other id falls back to the note drawables,
 * but both name lookups still need the id to be a valid index in both arrays.
 */
package com.obbetra.wiccacalendar.data;

import android.content.Context;

import com.obbetra.wiccacalendar.R;

import java.io.Serializable;

public class CategoriaPagina implements Serializable
{
	private int 	idCategoria			= 0;
	private String 	nome				= "";
	private String 	nomeAll				= "";
	private int 	icona				= -1;
	private int 	badge				= -1;
	
	public CategoriaPagina(int id, Context context)
	{
		this.idCategoria = id;
		// An id outside the array bounds throws ArrayIndexOutOfBoundsException here, so the
		// default drawable case is never reached for such an id.
		this.nome = context.getResources().getStringArray(R.array.categorybook)[id];
		this.nomeAll = context.getResources().getStringArray(R.array.allcategorybook)[id];
		// setIcona and setBadge switch on idCategoria, so they must run after it is assigned
		// above.
		this.icona = setIcona();
		this.badge = setBadge();
	}
	
	public int getIdCategoria()
	{
		return this.idCategoria;
	}
	
	public String getNome()
	{
		return this.nome;
	}
	
	public String getNomeAll()
	{
		return this.nomeAll;
	}
	
	public int getIcona()
	{
		return this.icona;
	}
	
	public int getBadge()
	{
		return this.badge;
	}
	
	private int setIcona()
	{
		switch(this.idCategoria)
		{
			case 0:
				return R.drawable.icon_nocat;
			case 1:
				return R.drawable.icon_erbe;
			case 2:
				return R.drawable.icon_cristalli;
			case 3:
				return R.drawable.icon_divinazione;
			case 4:
				return R.drawable.icon_rituali;
			case 5:
				return R.drawable.icon_canti;
			case 6:
				return R.drawable.icon_sabbath;
			case 7:
				return R.drawable.icon_ricette;
			default:
				return R.drawable.icon_note;
		}
	}
	
	private int setBadge()
	{
		switch(this.idCategoria)
		{
			case 0:
				return R.drawable.badge_nocat;
			case 1:
				return R.drawable.badge_erbe;
			case 2:
				return R.drawable.badge_cristalli;
			case 3:
				return R.drawable.badge_divinazione;
			case 4:
				return R.drawable.badge_rituali;
			case 5:
				return R.drawable.badge_canti;
			case 6:
				return R.drawable.badge_sabbath;
			case 7:
				return R.drawable.badge_ricette;
			default:
				return R.drawable.badge_note;
		}
	}
}
