/*
 * Feeds the worklist's RecyclerView from the public assignments list. Rows are inflated from the
 * worklist item layout and bound by position to the title, room and due-date text, and a tap on a
 * row opens the details screen. The adapter is the click listener of every row, so onClick maps
 * the tapped view back to a position through the RecyclerView captured in
 * onAttachedToRecyclerView. Callers change assignments directly and must send the notify calls
 * themselves, since nothing here does.
 */
package com.zalterel.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalterel.android.R;
import com.zalterel.android.activity.DetailAssignmentActivity;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.util.DateFormatter;

import java.util.ArrayList;

/**
 * One row per assignment with its title, room and due date. A tap opens the assignment screen.
 */
public final class AssignmentAdapter extends RecyclerView.Adapter<AssignmentAdapter.AssignmentViewHolder> implements View.OnClickListener {
    final Context context;
    /**
     * Set on attach and read only by onClick to turn a row view into an adapter position; it stays
     * null until the adapter is attached.
     */
    RecyclerView recyclerView;
    /**
     * Public so the owning screen can fill it; getItemCount and binding read it by index, so the
     * rows only match it after a notify call.
     */
    public ArrayList<Assignment> assignments = new ArrayList<Assignment>();

    public AssignmentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return assignments.size();
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public final AssignmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.worklist_item, parent, false);
        // One listener serves all rows; the holder keeps no position, so onClick looks it up from
        // the view at tap time, which stays right after rows move.
        rowLayout.setOnClickListener(this);
        return new AssignmentViewHolder(rowLayout,
                (TextView) rowLayout.findViewById(R.id.assignment_title),
                (TextView) rowLayout.findViewById(R.id.assignment_room_title),
                (TextView) rowLayout.findViewById(R.id.assignment_due_date));
    }

    @Override
    public final void onBindViewHolder(AssignmentViewHolder holder, int position) {
        Assignment assignment = assignments.get(position);
        holder.title.setText(assignment.getTitle());
        // The room title is formatted into the room_colon string resource, so the label text comes
        // from resources, not from code.
        holder.room.setText(context.getString(R.string.room_colon, assignment.getRoomTitle()));
        // A null openUntil means there is no due date, as on the details page.
        if (assignment.getOpenUntil() == null) {
            holder.dueDate.setText(context.getString(R.string.no_due));
        } else {
            holder.dueDate.setText(context.getString(R.string.due_colon, DateFormatter.formatDateWithYear(context, assignment.getOpenUntil())));
        }
    }

    /**
     * The assignment goes to the details screen as JSON under "ASSIGNMENT_OBJECT". It is started
     * from the row's own context (the activity), so back returns to the worklist.
     */
    @Override
    public final void onClick(View view) {
        // NO_POSITION comes back while a row is being removed or before a data change is laid out;
        // the tap is then dropped instead of reading a wrong index.
        int position = recyclerView.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Intent intent = new Intent(view.getContext(), DetailAssignmentActivity.class);
        intent.putExtra("ASSIGNMENT_OBJECT", GsonFactory.getGsonObject().toJson(assignments.get(position)));
        view.getContext().startActivity(intent);
    }

    /**
     * Keeps the three text views found once at creation, so each bind does no view lookups.
     */
    static final class AssignmentViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView room;
        final TextView dueDate;

        AssignmentViewHolder(View itemView, TextView title, TextView room, TextView dueDate) {
            super(itemView);
            this.title = title;
            this.room = room;
            this.dueDate = dueDate;
        }
    }
}
