package com.obbetra.wiccacalendar.data;

/**
 * One entry of temi.json. The name and the menu colour stay null until a theme is found.
 */
public class Tema
{
	private int			idTema			= 0;
	/**
	 * The name and the menu colour are null until a theme is found, so callers check them before
	 * use.
	 */
	private String		nomeTema		= null;
	private String		coloreMenu		= null;

	public int getIdTema()
	{
		return this.idTema;
	}

	public void setIdTema(int idTema)
	{
		this.idTema = idTema;
	}

	public String getNomeTema()
	{
		return this.nomeTema;
	}

	public void setNomeTema(String nomeTema)
	{
		this.nomeTema = nomeTema;
	}

	public String getColoreMenu()
	{
		return this.coloreMenu;
	}

	public void setColoreMenu(String coloreMenu)
	{
		this.coloreMenu = coloreMenu;
	}
}
