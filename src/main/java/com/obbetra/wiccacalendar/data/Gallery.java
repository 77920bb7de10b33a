package com.obbetra.wiccacalendar.data;

/**
 * One entry of gallery.json: img is a URI Picasso loads, text may be empty.
 */
public class Gallery
{
	private int			id				= 0;
	/**
	 * img and text start as empty strings, not null.
	 */
	private String		img				= "";
	private String		text			= "";
	/**
	 * categoria is 0 until it is set.
	 */
	private int			categoria		= 0;

	public int getId()
	{
		return this.id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getImg()
	{
		return this.img;
	}

	public void setImg(String img)
	{
		this.img = img;
	}

	public String getText()
	{
		return this.text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public int getCategoria()
	{
		return this.categoria;
	}

	public void setCategoria(int categoria)
	{
		this.categoria = categoria;
	}
}
