package treeview;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import treeview.base.BaseNodeViewBinder;
import treeview.base.BaseNodeViewFactory;
import treeview.base.CheckableNodeViewBinder;

/**
 * Shows the visible descendants of a root node as rows of a vertical list: the root's children
 * and, recursively, the children of expanded nodes. Tapping a row whose node has item click
 * enabled expands or collapses it.
 */
public class TreeView {

    /**
     * Per indent step: indentation 2 at density 2 adds 2 × 20 × 2 = 80 px.
     */
    private static final int INDENTATION_DP = 20;

    private final TreeNode root;
    private final Context context;
    private final BaseNodeViewFactory factory;
    private NestedScrollView view;
    private LinearLayout rows;

    public TreeView(TreeNode root, Context context, BaseNodeViewFactory factory) {
        this.root = root;
        this.context = context;
        this.factory = factory;
    }

    /**
     * Returns the tree's view. It is a NestedScrollView so that, placed inside a
     * SwipeRefreshLayout, pull-to-refresh only starts once the list is scrolled to the top.
     */
    public View getView() {
        // Built once; later calls return the same view.
        if (view == null) {
            rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            view = new NestedScrollView(context);
            view.addView(rows, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            refresh();
        }
        return view;
    }

    /** Rebuilds all rows from the tree. */
    private void refresh() {
        // Every toggle rebuilds every row with new binders, so no binder state survives a toggle.
        rows.removeAllViews();
        addRows(root);
    }

    private void addRows(TreeNode parent) {
        for (TreeNode node : parent.getChildren()) {
            View row = createRow(node);
            // A node with no binder gets no row, but its expanded children are still shown.
            if (row != null) {
                rows.addView(row);
            }
            // Children follow their parent's row, so rows are depth-first; a collapsed node hides
            // its whole subtree.
            if (node.isExpanded()) {
                addRows(node);
            }
        }
    }

    private View createRow(final TreeNode node) {
        int level = node.getLevel();
        // A binder is made from a view, so a first binder on an empty view gives the layout id.
        BaseNodeViewBinder probe = factory.getNodeViewBinder(new View(context), level);
        if (probe == null) {
            return null;
        }
        // Passing rows as parent without attaching gives the row LinearLayout params from its
        // layout.
        View row = LayoutInflater.from(context).inflate(probe.getLayoutId(), rows, false);
        BaseNodeViewBinder binder = factory.getNodeViewBinder(row, level);

        int indent = Math.round(node.getIndentation() * INDENTATION_DP
                * context.getResources().getDisplayMetrics().density);
        row.setPadding(row.getPaddingLeft() + indent, row.getPaddingTop(),
                row.getPaddingRight(), row.getPaddingBottom());

        // Order per row: bindView, then the checkable view, then the arrow state.
        binder.bindView(node);
        if (binder instanceof CheckableNodeViewBinder) {
            ((CheckableNodeViewBinder) binder).bindCheckable(node);
        }
        if (node.isItemClickEnable()) {
            // Show the arrow for the current state.
            binder.onNodeToggled(node, node.isExpanded());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    node.setExpanded(!node.isExpanded());
                    // The rebuilt row's binder gets onNodeToggled with the new state.
                    refresh();
                }
            });
        }
        return row;
    }
}
