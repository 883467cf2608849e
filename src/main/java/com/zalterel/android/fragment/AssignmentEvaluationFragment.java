/*
 * Shows the grade, comment and date of an assignment's evaluation. newInstance stores the
 * assignment as JSON in the fragment's arguments, and onCreate rebuilds it from there. The
 * fragment therefore works on its own deserialized copy, and the data is still available when the
 * system re-creates the fragment. onCreateView relies on onCreate having filled assignment, which
 * the fragment lifecycle ensures.
 */
package com.zalterel.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterel.android.R;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.model.vo.assignment.AssignmentReplyEvaluation;
import com.zalterel.android.util.DateFormatter;

public final class AssignmentEvaluationFragment extends BaseFragment {

    private Assignment assignment;

    public static AssignmentEvaluationFragment newInstance(Assignment assignment) {
        com.google.gson.Gson gson = GsonFactory.getGsonObject();

        Bundle assignmentBundle = new Bundle();
        assignmentBundle.putString("assignment_json", gson.toJson(assignment));

        AssignmentEvaluationFragment fragment = new AssignmentEvaluationFragment();
        fragment.setArguments(assignmentBundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String jsonAssignment = getArguments().getString("assignment_json");
        com.google.gson.Gson gson = GsonFactory.getGsonObject();
        assignment = gson.fromJson(jsonAssignment, Assignment.class);
        screenTitle = "Assignment evaluation fragment";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.assignment_detail_evaluation_page, container, false);
        // Unless the assignment is both replied and evaluated, the inflated layout is returned
        // with its text fields as the layout defines them.
        if (assignment.isReplied() && assignment.isEvaluated()) {
            // Only the first reply's evaluation is displayed.
            AssignmentReplyEvaluation ev = assignment.getReplies()[0].getEvaluation();
            // The evaluation date is shown as its day and year.
            String evaluationDate = DateFormatter.formatDateWithYear(getActivity().getApplicationContext(), ev.getEvaluationDate());
            ((TextView) root.findViewById(R.id.assignment_evaluation_date)).setText(evaluationDate);
            ((TextView) root.findViewById(R.id.assignment_evaluation_grade)).setText(ev.getGrade());
            ((TextView) root.findViewById(R.id.assignment_evaluation_comment)).setText(ev.getComment());
        }
        return root;
    }
}
