package treeview.base;

import android.view.View;
import android.widget.CompoundButton;

import treeview.TreeNode;

/** A binder whose row has a checkable view that shows and sets the node's checked state. */
public abstract class CheckableNodeViewBinder extends BaseNodeViewBinder {

    public CheckableNodeViewBinder(View itemView) {
        super(itemView);
    }

    /** The id of the CompoundButton in the row. */
    public abstract int getCheckableViewId();

    /**
     * Sets the checkable view from the node and writes later changes back to the node. Does
     * nothing if the row has no such view.
     */
    public void bindCheckable(final TreeNode treeNode) {
        // Looked up in the row on each bind, since TreeView inflates a fresh row on every rebuild.
        View view = itemView.findViewById(getCheckableViewId());
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            // Drop any old listener so setting the initial state is not written back.
            button.setOnCheckedChangeListener(null);
            button.setChecked(treeNode.isChecked());
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes only this node; its parent and children keep their own checked state.
                    treeNode.setChecked(isChecked);
                }
            });
        }
    }
}
