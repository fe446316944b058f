/*
 * Shows groups of catalogue devices in a RecyclerView as one flat sequence, with one expanded flag
 * per group. Every position-based call goes through locate, which walks the groups to turn a flat
 * position into a group index and a child index. Because of that walk, item count, view type and
 * binding always agree with the current flags. toggleGroup flips a flag and notifies the range
 * right after the group row. Taps on child rows find the fragment in the host activity's content
 * container to explain greyed devices.
 */
package com.torvevan.homee.smartphone.addDevice;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.fragments.Setup.homeeAddDeviceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of device groups. Positions are flat: a group row, then its children while it
 * is expanded. A tap on a group row expands or collapses it; a tap on a greyed device (no
 * matching cube on the hub) explains why it is grey.
 */
public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int GROUP = 0;
    private static final int CHILD = 1;

    private final ArrayList<DeviceGroup> groups;
    /**
     * Indexed like groups; its length is fixed at construction, and every group starts collapsed.
     */
    private final boolean[] expanded;
    private final Context context;
    /**
     * Must be a FragmentActivity, since the child row's click handler casts it to one.
     */
    private final Activity activity;

    public DeviceAdapter(ArrayList<DeviceGroup> groups, Context context, Activity activity) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
        this.context = context;
        this.activity = activity;
    }

    public List<? extends DeviceGroup> getGroups() {
        return groups;
    }

    /**
     * True only for a group row whose group is expanded; a child position gives false, and a
     * position past the end throws from locate.
     */
    public boolean isGroupExpanded(int position) {
        int[] at = locate(position);
        return at[1] < 0 && expanded[at[0]];
    }

    /**
     * Returns false without any change when the position is a child row; otherwise returns the
     * group's new expanded state.
     */
    public boolean toggleGroup(int position) {
        int[] at = locate(position);
        if (at[1] >= 0) {
            return false;
        }
        // The flag is flipped before notifying, because RecyclerView then reads the new item count
        // through locate. Example: a group row at 3 with 4 children, when expanded, notifies
        // positions 4 to 7 as inserted; collapsing it notifies the same range as removed.
        int count = groups.get(at[0]).getItems().size();
        expanded[at[0]] = !expanded[at[0]];
        if (expanded[at[0]]) {
            notifyItemRangeInserted(position + 1, count);
        } else {
            notifyItemRangeRemoved(position + 1, count);
        }
        return expanded[at[0]];
    }

    /** Returns {group index, child index or -1 for the group row} of a flat position. */
    private int[] locate(int position) {
        // Counts one position per group row plus that group's children when it is expanded.
        // Example: group A is expanded with 2 children and group B follows. Position 0 gives
        // {0,-1}, 1 gives {0,0}, 2 gives {0,1}, 3 gives {1,-1}, and 4 throws.
        int flat = 0;
        for (int g = 0; g < groups.size(); g++) {
            if (flat == position) {
                return new int[]{g, -1};
            }
            flat++;
            if (expanded[g]) {
                int size = groups.get(g).getItems().size();
                if (position < flat + size) {
                    return new int[]{g, position - flat};
                }
                flat += size;
            }
        }
        // Reached when the position is at or past getItemCount().
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        // Same tally that locate walks: one per group plus the children of each expanded group.
        int count = groups.size();
        for (int g = 0; g < groups.size(); g++) {
            if (expanded[g]) {
                count += groups.get(g).getItems().size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? GROUP : CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == GROUP ? R.layout.add_device_group_row : R.layout.add_device_child_row;
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract. Views are
        // looked up with findViewById on each bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        DeviceGroup group = groups.get(at[0]);
        View row = holder.itemView;
        if (at[1] < 0) {
            ((TextView) row.findViewById(R.id.add_device_group_title)).setText(group.getTitle());
            ((ImageView) row.findViewById(R.id.add_device_group_icon)).setImageResource(group.getIconResId());
            // Reads the position when the tap happens, not the bound one, because toggling an
            // earlier group shifts this row after it was bound.
            row.setOnClickListener(v -> toggleGroup(holder.getAdapterPosition()));
            return;
        }
        final DeviceChild child = group.getItems().get(at[1]);
        TextView name = row.findViewById(R.id.add_device_child_name);
        name.setText(child.getDeviceName());
        // Unavailable devices keep their row but get the grey text colour.
        name.setTextColor(ContextCompat.getColor(context, child.isAvailable() ? R.color.black : R.color.device_unavailable_color));
        row.findViewById(R.id.add_device_child_color).setBackgroundColor(child.getColor());
        row.setOnClickListener(v -> {
            // Looks up the fragment currently in the activity's content container. The info layout
            // is shown only when the device is unavailable and that fragment is a
            // homeeAddDeviceFragment, so taps on available devices do nothing here.
            Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (!child.isAvailable() && fragment instanceof homeeAddDeviceFragment) {
                ((homeeAddDeviceFragment) fragment).showInfoLayout();
            }
        });
    }
}
