/*
 * Mutable bean for one news entry, holding its id, active date range, author, room, link, image
 * with caption, and title and text. Apart from plain getters and setters, the only logic is
 * toString, which prints every field in declaration order.
 */
package com.zalterel.android.model.vo.news;

import java.util.Date;

public class NewsItem {
	/**
	 * The id is a String here, unlike the numeric ids of the assignment classes.
	 */
	private String	id;
	/**
	 * activeFrom and activeUntil bound the period the item is active, and no code here checks that
	 * one precedes the other.
	 */
	private Date activeFrom;
	private Date activeUntil;
	private String	authorFullName;
	private String	roomId;
	private String	roomName;
	private String	url;
	private String	imageUrl;
	private String	imageText;
	private String	newsText;
	private String	newsTitle;

	public Date getActiveFrom()
	{
		return activeFrom;
	}

	public Date getActiveUntil()
	{
		return activeUntil;
	}

	public String getAuthorFullName()
	{
		return authorFullName;
	}

	public String getId()
	{
		return id;
	}

	public String getImageText()
	{
		return imageText;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public String getNewsText()
	{
		return newsText;
	}

	public String getNewsTitle()
	{
		return newsTitle;
	}

	public String getRoomId()
	{
		return roomId;
	}

	public String getRoomName()
	{
		return roomName;
	}

	public String getUrl()
	{
		return url;
	}

	public void setActiveFrom(Date activeFrom)
	{
		this.activeFrom = activeFrom;
	}

	public void setActiveUntil(Date activeUntil)
	{
		this.activeUntil = activeUntil;
	}

	public void setAuthorFullName(String authorFullName)
	{
		this.authorFullName = authorFullName;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setImageText(String imageText)
	{
		this.imageText = imageText;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public void setNewsText(String newsText)
	{
		this.newsText = newsText;
	}

	public void setNewsTitle(String newsTitle)
	{
		this.newsTitle = newsTitle;
	}

	public void setRoomId(String roomId)
	{
		this.roomId = roomId;
	}

	public void setRoomName(String roomName)
	{
		this.roomName = roomName;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * Builds NewsItem{...} with strings wrapped in single quotes and dates printed via
	 * Date.toString. A null field prints as null, quoted for strings, so id "7" with no author
	 * gives id='7' and authorFullName='null'.
	 */
	@Override
	public String toString()
	{
		// @formatter:off
		 return "NewsItem{" +
                 "id='" + id + '\'' +
                 ", activeFrom=" + activeFrom +
                 ", activeUntil=" + activeUntil +
                 ", authorFullName='" + authorFullName + '\'' +
                 ", roomId='" + roomId + '\'' +
                 ", roomName='" + roomName + '\'' +
                 ", url='" + url + '\'' +
                 ", imageUrl='" + imageUrl + '\'' +
                 ", imageText='" + imageText + '\'' +
                 ", newsText='" + newsText + '\'' +
                 ", newsTitle='" + newsTitle + '\'' +
                 '}';
         // @formatter:on
	}

}
