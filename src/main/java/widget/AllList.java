/*
 * Binds a tree row that shows a node's value as text and an arrow icon reflecting expansion. Views
 * are looked up once in the constructor, so bindView and onNodeToggled only update them.
 */
package widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovia.dust.zhhb.R;

import treeview.TreeNode;
import treeview.base.BaseNodeViewBinder;

public class AllList extends BaseNodeViewBinder {

    private TextView all_name;
    private ImageView image_arrow;

    public AllList(View itemView) {
        super(itemView);
        image_arrow = itemView.findViewById(R.id.image_arrow);
        all_name = itemView.findViewById(R.id.all_name);
    }

    @Override
    public void bindView(TreeNode treeNode) {
        // Concatenating with "" turns any value into text, so a null value shows as "null".
        all_name.setText(treeNode.getValue() + "");
    }

    @Override
    public void onNodeToggled(TreeNode treeNode, boolean expand) {
        // Expanded nodes get the spinner arrow; collapsed nodes get the plain category icon.
        if (expand) {
            image_arrow.setImageResource(R.mipmap.img_catergory_spinner_icon);
        } else {
            image_arrow.setImageResource(R.mipmap.img_catergory_icon);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.all_item;
    }
}
