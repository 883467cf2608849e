/*
 * Embedded part of an assignment holding its attachment and reply arrays; the getters of
 * Assignment read both through it.
 */
package com.zalterel.android.model.vo.assignment;

public class AssignmentResponseEmbedded {
	private AssignmentAttachment[]	attachments;
	/**
	 * Assignment treats index 0 of this array as the first reply.
	 */
	private AssignmentReply[]		replies;

	public AssignmentAttachment[] getAttachments()
	{
		return attachments;
	}

	public AssignmentReply[] getReplies()
	{
		return replies;
	}

	public void setAttachments(AssignmentAttachment[] attachments)
	{
		this.attachments = attachments;
	}

	public void setReplies(AssignmentReply[] replies)
	{
		this.replies = replies;
	}
}
