/*
 * Dictionary-style entry with a first-letter string, a name, a definition and an optional icon
 * code, where 0 means no icon. getIconaResource turns the code into a drawable. Codes 1 to 48 come
 * in pairs that share one rune drawable, codes 49 to 52 each map to their own drawable, and any
 * other code gives 0. iconaRotateRune reads the same code to tell callers when a paired rune
 * drawable is to be shown turned.
 */
package com.obbetra.wiccacalendar.data;

import com.obbetra.wiccacalendar.R;

import java.io.Serializable;

public class Voce implements Serializable
{
	private String primalettera = null;
	private String nome = null;
	private String definizione = null;
	private int icona = 0;

	public String getPrimalettera() {
		return primalettera;
	}

	public void setPrimalettera(String primalettera) {
		this.primalettera = primalettera;
	}

	public String getNome()
	{
		return this.nome;
	}

	public void setNome(String nome)
	{
		this.nome = nome;
	}

	public String getDefinizione()
	{
		return this.definizione;
	}

	public void setDefinizione(String definizione)
	{
		this.definizione = definizione;
	}
	
	public boolean isIcona() {
		return (icona != 0);
	}

	public void setIcona(int icona) {
		this.icona = icona;
	}
	
	public int getIcona() {
		return icona;
	}
	
	// rune icons come in pairs; the even one of each pair is the reversed rune
	public boolean iconaRotateRune() {
		// A code of 0 means no icon, so there is nothing to rotate.
		if(!isIcona())
			return false;
		
		// Codes above 48 name the single drawables, which are never rotated; for example, 50
		// returns false here.
		if(icona > 48)
			return false;
		
		// Example: codes 3 and 4 both map to ansuz in getIconaResource; 3 is odd and returns
		// false, while 4 is even and returns true.
		if(icona % 2 == 0)
			return true;
		
		return false;
	}
	
	public int getIconaResource() {
		switch(icona)
		{
			case 1:
			case 2:
				return R.drawable.algiz;
			case 3:
			case 4:
				return R.drawable.ansuz;
			case 5:
			case 6:
				return R.drawable.berkana;
			case 7:
			case 8:
				return R.drawable.dagaz;
			case 9:
			case 10:
				return R.drawable.ehwaz;
			case 11:
			case 12:
				return R.drawable.eihwaz;
			case 13:
			case 14:
				return R.drawable.fehu;
			case 15:
			case 16:
				return R.drawable.gebo;
			case 17:
			case 18:
				return R.drawable.hagalaz;
			case 19:
			case 20:
				return R.drawable.inguz;
			case 21:
			case 22:
				return R.drawable.isa;
			case 23:
			case 24:
				return R.drawable.jera;
			case 25:
			case 26:
				return R.drawable.kenaz;
			case 27:
			case 28:
				return R.drawable.laguz;
			case 29:
			case 30:
				return R.drawable.mannaz;
			case 31:
			case 32:
				return R.drawable.nauthiz;
			case 33:
			case 34:
				return R.drawable.othila;
			case 35:
			case 36:
				return R.drawable.perthro;
			case 37:
			case 38:
				return R.drawable.raido;
			case 39:
			case 40:
				return R.drawable.sowulo;
			case 41:
			case 42:
				return R.drawable.teiwaz;
			case 43:
			case 44:
				return R.drawable.thurisaz;
			case 45:
			case 46:
				return R.drawable.uruz;
			case 47:
			case 48:
				return R.drawable.wunjo;
			case 49:
				return R.drawable.broom;
			case 50:
				return R.drawable.gemstone;
			case 51:
				return R.drawable.knife2;
			case 52:
				return R.drawable.pawprint;
			// Unknown codes, 0 included, return 0, which callers must treat as having no drawable.
			default:
				return 0;
		}
	}
}
