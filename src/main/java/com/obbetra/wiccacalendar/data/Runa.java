package com.obbetra.wiccacalendar.data;

import android.graphics.Bitmap;

/**
 * The rune drawn in the rune app. The id stays -1 until a row is read; data is the day of the
 * year of the draw.
 */
public class Runa
{
	/**
	 * -1 means that no row has been read yet.
	 */
	private int			idRuna		= -1;
	private String		nome		= null;
	/**
	 * The day of the year of the draw, and 0 until it is set.
	 */
	private int			data		= 0;
	/**
	 * img is null until an image is set.
	 */
	private Bitmap		img			= null;

	public int getIdRuna()
	{
		return this.idRuna;
	}

	public void setIdRuna(int idRuna)
	{
		this.idRuna = idRuna;
	}

	public String getNome()
	{
		return this.nome;
	}

	public void setNome(String nome)
	{
		this.nome = nome;
	}

	public int getData()
	{
		return this.data;
	}

	public void setData(int data)
	{
		this.data = data;
	}

	public Bitmap getImg()
	{
		return this.img;
	}

	public void setImg(Bitmap img)
	{
		this.img = img;
	}
}
