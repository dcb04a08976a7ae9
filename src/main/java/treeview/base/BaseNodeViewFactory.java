package treeview.base;

import android.view.View;

/** Makes the binder for a row; the view type is the node's level. */
public abstract class BaseNodeViewFactory {

    /**
     * Called twice per row. Returning null leaves that level's nodes without rows.
     */
    public abstract BaseNodeViewBinder getNodeViewBinder(View view, int viewType);
}
