/*
 * Binds a list of Node objects to inflated RecyclerView rows and keeps each row's check box in
 * step with its node's selected flag. The list is kept by reference, so the caller's later changes
 * show after a notify call. Every bind rebuilds the row's listeners, because recycled rows still
 * hold the handlers of the node they showed before.
 */
package com.torvevan.homee.smartphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvevan.homee.smartphone.R;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.helperclasses.Functions;

import java.util.ArrayList;

/**
 * Rows of nodes with a check box showing node.isSelected(); the node with ID -2 is a blank footer.
 * A row tap goes to the listener, which toggles the box; the node follows its box.
 */
public class SelectNodeListAdapter extends RecyclerView.Adapter<SelectNodeListAdapter.Row> {

    public interface OnItemClickListener {
        void onItemClick(Node node, CheckBox checkbox);
    }

    static class Row extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final TextView name;

        Row(View view) {
            super(view);
            checkBox = view.findViewById(R.id.select_node_list_row_checkbox);
            name = view.findViewById(R.id.select_node_list_row_name);
        }
    }

    private final Context context;
    private final ArrayList<Node> nodes;
    private final OnItemClickListener listener;

    public SelectNodeListAdapter(Context context, ArrayList<Node> nodes, OnItemClickListener listener) {
        this.context = context;
        this.nodes = nodes;
        this.listener = listener;
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(context).inflate(R.layout.select_node_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        Node node = nodes.get(position);
        boolean footer = node.getNodeID() == -2;
        // The listener is cleared before setChecked because a recycled row still carries the
        // previous node's listener. Without this, setting the box would write this node's state
        // into the old node.
        row.checkBox.setOnCheckedChangeListener(null);
        row.checkBox.setChecked(node.isSelected());
        // From here on, any change to the box, whether by the user or by the click listener, is
        // written into this node.
        row.checkBox.setOnCheckedChangeListener((box, checked) -> node.setSelected(checked));
        // INVISIBLE rather than GONE hides the footer's box but keeps its space in the layout.
        row.checkBox.setVisibility(footer ? View.INVISIBLE : View.VISIBLE);
        row.name.setText(footer ? "" : Functions.decodeUTF(node.getName()));
        // The footer gets an explicit null listener so a recycled row drops the previous node's
        // click handler. The listener receives this row's own check box.
        row.itemView.setOnClickListener(footer ? null : v -> listener.onItemClick(node, row.checkBox));
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }
}
