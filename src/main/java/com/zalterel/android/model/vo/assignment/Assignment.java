/*
 * Holds one assignment as a mutable bean, with plain fields for its id, dates and flags, plus an
 * embedded part that carries its attachments and replies. The attachment, reply and reply-state
 * getters all read through _embedded. So _embedded must be set, by set_embedded or by
 * deserialization, before any of them is called.
 */
package com.zalterel.android.model.vo.assignment;

import java.util.Date;

public class Assignment {
	private int				id;
	private int				assigneeId;
	private String			title;
	private String			description;
	private Date			openFrom;
	private Date			openUntil;
	private boolean			isGroupAssignment;
	private boolean			isOneTryOnly;
	private boolean			isEvaluated;
	private String			roomTitle;
	/**
	 * This block holds the attachments and replies. If it is never set it stays null, and then
	 * getAttachments, getReplies, isReplied and getFirstReply throw NullPointerException.
	 */
	private AssignmentResponseEmbedded _embedded;

	public int getAssigneeId()
	{
		return assigneeId;
	}

	public AssignmentAttachment[] getAttachments()
	{
		return _embedded.getAttachments();
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Returns replies[0] only when isReplied is true, so a null or empty array yields null instead
	 * of an index error. For example, two replies give the first one.
	 */
	public AssignmentReply getFirstReply()
	{
		return isReplied() ? getReplies()[0] : null;
	}

	public int getId()
	{
		return id;
	}

	public Date getOpenFrom()
	{
		return openFrom;
	}

	public Date getOpenUntil()
	{
		return openUntil;
	}

	public AssignmentReply[] getReplies()
	{
		return _embedded.getReplies();
	}

	public String getRoomTitle()
	{
		return roomTitle;
	}

	public String getTitle()
	{
		return title;
	}

	public AssignmentResponseEmbedded get_embedded()
	{
		return _embedded;
	}

	public boolean isEvaluated()
	{
		return isEvaluated;
	}

	public boolean isGroupAssignment()
	{
		return isGroupAssignment;
	}

	public boolean isOneTryOnly()
	{
		return isOneTryOnly;
	}

	public boolean isReplied()
	{
		// A null or empty replies array gives false.
		return _embedded.getReplies() != null && _embedded.getReplies().length > 0;
	}

	public void setAssigneeId(int assigneeId)
	{
		this.assigneeId = assigneeId;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setIsEvaluated(boolean isEvaluated)
	{
		this.isEvaluated = isEvaluated;
	}

	public void setIsGroupAssignment(boolean isGroupAssignment)
	{
		this.isGroupAssignment = isGroupAssignment;
	}

	public void setIsOneTryOnly(boolean isOneTryOnly)
	{
		this.isOneTryOnly = isOneTryOnly;
	}

	public void setOpenFrom(Date openFrom)
	{
		this.openFrom = openFrom;
	}

	public void setOpenUntil(Date openUntil)
	{
		this.openUntil = openUntil;
	}

	public void setRoomTitle(String roomTitle)
	{
		this.roomTitle = roomTitle;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void set_embedded(AssignmentResponseEmbedded _embedded)
	{
		this._embedded = _embedded;
	}
}
