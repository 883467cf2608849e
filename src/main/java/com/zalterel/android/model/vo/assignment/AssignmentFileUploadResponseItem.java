package com.zalterel.android.model.vo.assignment;

/**
 * One uploaded file as the uploads endpoint answers it; the id is sent back when the file is
 * attached to a reply.
 */
public class AssignmentFileUploadResponseItem {
	/**
	 * Kept as text, so the id goes back exactly as the endpoint sent it.
	 */
	private String	id;
	private String	name;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}
}
