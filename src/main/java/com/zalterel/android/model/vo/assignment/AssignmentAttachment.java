package com.zalterel.android.model.vo.assignment;

/**
 * One file attached to an assignment; its self link serves the file.
 */
public class AssignmentAttachment {
	private String					name;
	/**
	 * The underscore name matches the _links key in the JSON.
	 */
	private AssignmentResponseLinks	_links;

	public String getName()
	{
		return name;
	}

	public AssignmentResponseLinks get_links()
	{
		return _links;
	}
}
