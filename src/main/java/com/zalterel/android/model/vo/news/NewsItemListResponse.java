/*
 * Wraps a list of news items together with the status code string returned beside them; toString
 * prints both.
 */
package com.zalterel.android.model.vo.news;

public class NewsItemListResponse {
	private NewsItem[] result;
	/**
	 * The status code is kept as a String, not a number.
	 */
	private String  statusCode;

	public NewsItem[] getResult()
	{
		return result;
	}

	public String getStatusCode()
	{
		return statusCode;
	}

	public void setResult(NewsItem[] result)
	{
		this.result = result;
	}

	public void setStatusCode(String statusCode)
	{
		this.statusCode = statusCode;
	}

	@Override
	public String toString()
	{
		return "ClassPojo [statusCode = " + statusCode + ", result = " + result + "]";
	}

}
