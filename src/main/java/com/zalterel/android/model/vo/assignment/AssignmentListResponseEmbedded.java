package com.zalterel.android.model.vo.assignment;

/**
 * The field is named in the singular to match the JSON key.
 */
public class AssignmentListResponseEmbedded {
	private Assignment[]	assignment;

	/**
	 * Returns the array itself, so a caller's changes show in this object.
	 */
	public Assignment[] getAssignment()
	{
		return assignment;
	}
}
