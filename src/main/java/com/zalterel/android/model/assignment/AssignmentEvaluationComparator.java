/*
 * Sorts assignments with no usable evaluation before evaluated ones, and orders evaluated
 * assignments newest evaluation first. An assignment counts as evaluated only when isEvaluated()
 * is true and its first reply carries an evaluation. Two unevaluated assignments compare equal.
 */
package com.zalterel.android.model.assignment;

import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.model.vo.assignment.AssignmentReplyEvaluation;

import java.util.Comparator;

/**
 * This comparator orders assignments without an evaluation first,
 * then evaluated assignments in descending order of their evaluation dates
 *
 */
public final class AssignmentEvaluationComparator implements Comparator {
	@Override
	public final int compare(final Object o1, final Object o2) {
		Assignment assignment1 = (Assignment) o1;
		Assignment assignment2 = (Assignment) o2;

		// Only the first reply's evaluation is read, and isReplied() is relied on to mean the
		// replies array has at least one element.
		AssignmentReplyEvaluation eval1 = assignment1.isReplied() ? assignment1.getReplies()[0].getEvaluation() : null;
		AssignmentReplyEvaluation eval2 = assignment2.isReplied() ? assignment2.getReplies()[0].getEvaluation() : null;

		if (assignment1.isEvaluated() && eval1 != null) {
			// The dates are compared as eval2 against eval1, which reverses the natural order so
			// the later evaluation sorts first.
			return assignment2.isEvaluated() && eval2 != null ? eval2.getEvaluationDate().compareTo(eval1.getEvaluationDate()) : 1;
		} else if (assignment2.isEvaluated() && eval2 != null) {
			return -1;
		} else {
			return 0;
		}
	}
}
