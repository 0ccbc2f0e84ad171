/*
 * Stand-in for the expandable RecyclerView library, written for this project on AndroidX
 * RecyclerView (the served 1.0 is built on the support library): only what the app calls.
 */
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.BitSet;
import java.util.List;

/**
 * Shows groups as a flat list: each group's header, followed by its items while the group is
 * expanded. Groups start collapsed. Positions are flat adapter positions; the expanded state is
 * kept by group index, so it survives a refill of the same list.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    private final List<? extends ExpandableGroup> groups;
    private final BitSet expanded = new BitSet();

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    /**
     * @return {group index, item index within it or -1 for the header}
     */
    private int[] locate(int flatPosition) {
        int position = 0;
        for (int g = 0; g < groups.size(); g++) {
            if (flatPosition == position) {
                return new int[]{g, -1};
            }
            int rows = expanded.get(g) ? groups.get(g).getItemCount() : 0;
            if (flatPosition <= position + rows) {
                return new int[]{g, flatPosition - position - 1};
            }
            position += rows + 1;
        }
        throw new IndexOutOfBoundsException("No row at position " + flatPosition);
    }

    /**
     * The flat position of a group's header; for the index past the last group, the row count.
     */
    private int headerPosition(int groupIndex) {
        int position = 0;
        for (int g = 0; g < groupIndex; g++) {
            position += 1 + (expanded.get(g) ? groups.get(g).getItemCount() : 0);
        }
        return position;
    }

    /**
     * Whether the group that holds the row at this flat position is expanded.
     */
    public boolean isGroupExpanded(int flatPosition) {
        return expanded.get(locate(flatPosition)[0]);
    }

    /**
     * Expands or collapses the group that holds the row at this flat position.
     *
     * @return true if the group is now expanded
     */
    public boolean onGroupClick(int flatPosition) {
        int group = locate(flatPosition)[0];
        int header = headerPosition(group);
        int count = groups.get(group).getItemCount();
        boolean expand = !expanded.get(group);
        expanded.set(group, expand);
        if (expand) {
            notifyItemRangeInserted(header + 1, count);
        } else {
            notifyItemRangeRemoved(header + 1, count);
        }
        return expand;
    }

    @Override
    public int getItemCount() {
        return headerPosition(groups.size());
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setAdapter(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = locate(position);
        ExpandableGroup group = groups.get(row[0]);
        if (row[1] < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, row[1]);
        }
    }
}
