package com.zalterel.android.model.assignment;

import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.model.vo.assignment.AssignmentReply;

import java.util.Comparator;

/**
 * This comparator orders assignments without a reply first,
 * then assignments in descending order of their first reply's submission date
 *
 */
public final class AssignmentReplyComparator implements Comparator {
	/**
	 * Assignments that are not replied to sort first. Replied assignments sort by their first
	 * reply's submission date, newest first.
	 */
	@Override
	public final int compare(final Object o1, final Object o2) {
		Assignment assignment1 = (Assignment) o1;
		Assignment assignment2 = (Assignment) o2;

		// getReplies()[0] assumes isReplied() implies at least one reply.
		AssignmentReply reply1 = assignment1.isReplied() ? assignment1.getReplies()[0] : null;
		AssignmentReply reply2 = assignment2.isReplied() ? assignment2.getReplies()[0] : null;

		if (reply1 == null) {
			return reply2 == null ? 0 : -1;
		} else {
			// reply2 compared to reply1 reverses the natural order, so a reply submitted on the
			// 10th sorts before one submitted on the 5th.
			return reply2 == null ? 1 : reply2.getSubmittedAt().compareTo(reply1.getSubmittedAt());
		}
	}
}
