/*
 * Evaluation result of a reply, holding a date, a free-text comment, a grade and a status string.
 */
package com.zalterel.android.model.vo.assignment;

import java.util.Date;

public class AssignmentReplyEvaluation {
	private Date	evaluationDate;
	private String	status;
	private String	comment;
	private String	grade;
	/**
	 * Known values for status. Status is a plain String, so compare it with equals against these
	 * constants; setStatus does not reject other values.
	 */
	public static final String STATUS_NOT_EVALUATED = "not_evaluated";
	public static final String STATUS_EVALUATED = "evaluated";
	
	public String getComment() {
		return comment;
	}

	public Date getEvaluationDate() {
		return evaluationDate;
	}

	public String getGrade() {
		return grade;
	}

	public String getStatus() {
		return status;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setEvaluationDate(Date evaluationDate) {
		this.evaluationDate = evaluationDate;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
