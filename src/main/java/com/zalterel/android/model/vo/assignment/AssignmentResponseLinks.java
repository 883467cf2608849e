/*
 * Link strings of a reply; with no setters, its fields are filled only by reflection such as Gson.
 */
package com.zalterel.android.model.vo.assignment;

public class AssignmentResponseLinks {
	private String	attachments;
	private String	self;

	    public String getAttachmentsUrl() {
	        return attachments;
	    }

	    public String getSelf() {
	        return self;
	    }
}
