/*
 * Adapts a list of institutions for a spinner, using the same caller-given layout for the closed
 * view and for the drop-down rows.
 */
package com.zalterel.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalterel.android.model.vo.user.Institution;

import java.util.List;

/**
 * Shows each institution by its name on the given item layout, a TextView.
 */
public final class InstitutionSpinnerAdapter extends ArrayAdapter<Institution> {

    public InstitutionSpinnerAdapter(Context context, int resource, List<Institution> institutions) {
        super(context, resource, institutions);
        setDropDownViewResource(resource);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The cast and ArrayAdapter itself both need the resource to be a bare TextView; setText
        // puts the institution name in place of the default toString text.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
