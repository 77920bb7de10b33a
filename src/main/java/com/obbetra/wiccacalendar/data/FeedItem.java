package com.obbetra.wiccacalendar.data;

import java.util.Calendar;

/**
 * One item of an RSS feed. The id is the item's position in the feed; pub stays null when the
 * feed gives no readable date.
 */
public class FeedItem
{
	/**
	 * The id is the 0-based position of the item in the feed.
	 */
	private int			id				= 0;
	/**
	 * Rss sets title, link and description to "" when the item lacks that tag, so they are never
	 * null after a read.
	 */
	private String		title			= null;
	private String		link			= null;
	private String		description		= null;
	/**
	 * pub is null both before it is set and when the date is unreadable, so check it before use.
	 */
	private Calendar	pub				= null;

	public int getId()
	{
		return this.id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getLink()
	{
		return this.link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Calendar getPub()
	{
		return this.pub;
	}

	public void setPub(Calendar pub)
	{
		this.pub = pub;
	}
}
