/*
 * Captures the generic type ArrayList of Assignment so Gson can deserialize the list that
 * AssignmentListFragment keeps in its arguments.
 */
package com.zalterel.android.fragment;

import com.zalterel.android.model.vo.assignment.Assignment;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class AssignmentListTypeToken extends TypeToken<ArrayList<Assignment>> {
    final AssignmentListFragment fragment;

    AssignmentListTypeToken(AssignmentListFragment assignmentListFragment) {
        this.fragment = assignmentListFragment;
    }
}
