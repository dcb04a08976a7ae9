/*
 * Binds a checkable tree row with a label, an expand arrow and a checkbox that starts invisible.
 * The arrow switches the same way as in AllList, and getCheckableViewId names the hidden checkbox
 * for the checkable base binder.
 */
package widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovia.dust.zhhb.R;

import treeview.TreeNode;
import treeview.base.CheckableNodeViewBinder;

public class FirstAllList extends CheckableNodeViewBinder {

    private TextView text_all_Select;
    private ImageView image_arrow;
    private CheckBox check_select_all;

    public FirstAllList(View itemView) {
        super(itemView);
        image_arrow = itemView.findViewById(R.id.image_arrow);
        text_all_Select = itemView.findViewById(R.id.gradingdevice_itemfirst_name);
        check_select_all = itemView.findViewById(R.id.check_select_all);
        // If the layout has no check_select_all view, findViewById returns null and the resulting
        // exception is swallowed, so construction still succeeds.
        try {
            check_select_all.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public void bindView(TreeNode treeNode) {
        text_all_Select.setText(treeNode.getValue() + "");
    }

    @Override
    public void onNodeToggled(TreeNode treeNode, boolean expand) {
        if (expand) {
            image_arrow.setImageResource(R.mipmap.img_catergory_spinner_icon);
        } else {
            image_arrow.setImageResource(R.mipmap.img_catergory_icon);
        }
    }

    /**
     * This is the same checkbox hidden in the constructor, so the checkable base binder finds it
     * even though the user cannot see it.
     */
    @Override
    public int getCheckableViewId() {
        return R.id.check_select_all;
    }

    @Override
    public int getLayoutId() {
        return R.layout.first_all;
    }

}
