/*
 * Fills a spinner with assignments behind a placeholder at position 0 whose title comes from the
 * error_select_an_item string, so the real assignments sit at positions 1 to n, one past their
 * index in the array. The closed view and the drop-down rows both show only the title.
 */
package com.zalterel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalterel.android.R;
import com.zalterel.android.model.vo.assignment.Assignment;

/**
 * Lists assignment titles for the share screen, after a placeholder entry at position 0 that the
 * DefaultSpinner shows first but never selects.
 */
public final class AssignmentSpinnerAdapter extends ArrayAdapter<Assignment> {

    public AssignmentSpinnerAdapter(Context context, Assignment[] assignments) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        add(new AssignmentPlaceholder(context.getString(R.string.error_select_an_item)));
        for (Assignment assignment : assignments) {
            add(assignment);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The simple_spinner_item layout is a lone TextView, so the cast holds; the text is
        // replaced because ArrayAdapter would otherwise show the item's toString.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
