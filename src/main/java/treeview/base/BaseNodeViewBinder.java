package treeview.base;

import android.view.View;

import treeview.TreeNode;

/** Binds a node to its row view. */
public abstract class BaseNodeViewBinder {

    /**
     * For the probe binder TreeView makes, this is an empty View, so getLayoutId must not depend
     * on it.
     */
    protected View itemView;

    public BaseNodeViewBinder(View itemView) {
        this.itemView = itemView;
    }

    /** The layout the row is inflated from. */
    public abstract int getLayoutId();

    public abstract void bindView(TreeNode treeNode);

    /** Called when the row is bound and when the node is expanded or collapsed. */
    public void onNodeToggled(TreeNode treeNode, boolean expand) {
    }
}
