/*
 * One reply to an assignment, holding its id, draft flag, submission time, comment, links and the
 * evaluation attached to it.
 */
package com.zalterel.android.model.vo.assignment;

import java.util.Date;

public class AssignmentReply {
	/**
	 * Stored as a long, unlike the int id of Assignment.
	 */
	private long					id;
	private boolean					isDraft;
	/**
	 * The links block has no setter and is exposed only through getLinks.
	 */
	private AssignmentResponseLinks	_links;
	private Date					submittedAt;
	private String					comment;
	/**
	 * The evaluation has its own comment, separate from this reply's comment field.
	 */
	private AssignmentReplyEvaluation evaluation;

	    public String getComment() {
	        return comment;
	    }

	    public AssignmentReplyEvaluation getEvaluation() {
	        return evaluation;
	    }

	    public long getId() {
	        return id;
	    }

	    public AssignmentResponseLinks getLinks() {
	        return _links;
	    }

	    public Date getSubmittedAt()
	{
		return submittedAt;
	}

	public boolean isDraft()
	{
		return isDraft;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setEvaluation(AssignmentReplyEvaluation evaluation)
	{
		this.evaluation = evaluation;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void setIsDraft(boolean isDraft)
	{
		this.isDraft = isDraft;
	}

	    public void setSubmittedAt(Date submittedAt) {
	        this.submittedAt = submittedAt;
	    }
}
