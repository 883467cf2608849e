/*
 * Top-level shape of an assignment list response, grouping an embedded payload, a links block and
 * a type string.
 */
package com.zalterel.android.model.vo.assignment;

public class AssignmentListResponse {
	/**
	 * These fields are package-private, unlike the other beans, so code in the same package can
	 * read them without the getters.
	 */
	AssignmentListResponseEmbedded _embedded;
	AssignmentListResponseLinks _links;
	String _type;

	public AssignmentListResponseEmbedded get_embedded()
	{
		return _embedded;
	}

	public AssignmentListResponseLinks get_links()
	{
		return _links;
	}

	public String get_type()
	{
		return _type;
	}

	public void set_embedded(AssignmentListResponseEmbedded _embedded)
	{
		this._embedded = _embedded;
	}

	public void set_links(AssignmentListResponseLinks _links)
	{
		this._links = _links;
	}

	public void set_type(String _type)
	{
		this._type = _type;
	}
}
