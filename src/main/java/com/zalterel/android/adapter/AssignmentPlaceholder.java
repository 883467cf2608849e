package com.zalterel.android.adapter;

import com.zalterel.android.model.vo.assignment.Assignment;

/**
 * The "select" entry at position 0 of the assignment selector. It stands for "nothing selected"
 * and is never uploaded to.
 */
public final class AssignmentPlaceholder extends Assignment {

    /**
     * Only the title is set; every other field keeps Assignment's defaults.
     */
    public AssignmentPlaceholder(String title) {
        setTitle(title);
    }
}
