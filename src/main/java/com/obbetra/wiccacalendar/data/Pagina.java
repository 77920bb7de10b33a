/*
 * Abstract base for a page record: id, title, description, creation time and category, all mutable
 * through setters. Two shared static comparators sort pages by title, in case-sensitive String
 * order, or by creation Calendar. Subclasses add their own fields and JSON conversion.
 */
package com.obbetra.wiccacalendar.data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;

public abstract class Pagina implements Serializable
{
	private	long				id					= 0;
	private	String				titolo				= "";
	private	String				descrizione			= "";
	private	Calendar			creazione			= null;
	private CategoriaPagina 	categoria 			= null;
	
	/**
	 * Throws NullPointerException if either title is null; titles start as an empty string, so
	 * only an explicit setTitolo(null) causes it.
	 */
	public static Comparator<Pagina> libroTitoloComparator = new Comparator<Pagina>() {
		public int compare(Pagina obj1, Pagina obj2) {
			String titolo1 = obj1.getTitolo();
			String titolo2 = obj2.getTitolo();

			return titolo1.compareTo(titolo2);
		}
	};
	
	/**
	 * creazione starts null, so every page must have had setCreazione called before being sorted
	 * with this comparator.
	 */
	public static Comparator<Pagina> libroCreazioneComparator = new Comparator<Pagina>() {
		public int compare(Pagina obj1, Pagina obj2) {
			Calendar creazione1 = obj1.getCreazione();
			Calendar creazione2 = obj2.getCreazione();

			return creazione1.compareTo(creazione2);
		}
	};
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public String getTitolo()
	{
		return this.titolo;
	}

	public void setTitolo(String titolo)
	{
		this.titolo = titolo;
	}

	public String getDescrizione()
	{
		return this.descrizione;
	}

	public void setDescrizione(String descrizione)
	{
		this.descrizione = descrizione;
	}

	public Calendar getCreazione()
	{
		return this.creazione;
	}

	public void setCreazione(Calendar creazione)
	{
		this.creazione = creazione;
	}
	
	public CategoriaPagina getCategoria() {
		return categoria;
	}

	public void setCategoria(CategoriaPagina categoria) {
		this.categoria = categoria;
	}
}
