/*
 * Binds a checkable tree row that shows a node's value and a coloured status dot chosen from the
 * node's status code. The selection checkbox is hidden once in the constructor, while the status
 * image is looked up again on every bind.
 */
package widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovia.dust.zhhb.R;

import treeview.TreeNode;
import treeview.base.CheckableNodeViewBinder;

public class FirstItemList extends CheckableNodeViewBinder {

    private TextView item_name;
    private CheckBox item_choice;

    public FirstItemList(View itemView) {
        super(itemView);
        item_name = itemView.findViewById(R.id.gradingdevice_item_name);
        item_choice = itemView.findViewById(R.id.gradingdevice_item_choice);
        // The null check covers layouts without the checkbox, so no exception is raised in that
        // case.
        try {
            if (item_choice != null) {
                item_choice.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void bindView(TreeNode treeNode) {
        try {
            item_name.setText(treeNode.getValue() + "");
            // Only 0 and 1 have their own colours: 0 gives green, 1 gives yellow, and any other
            // code, such as 2 or -1, falls through to red.
            int status = treeNode.getStatus();
            ImageView imageView=itemView.findViewById(R.id.gradingdevice_item_status);
            if(status == 0){
                imageView.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.green_circle_24));
            }else if(status == 1){
                imageView.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.yellow_circle_24));
            }else{
                imageView.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.red_circle_24));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getCheckableViewId() {
        return R.id.gradingdevice_item_choice;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_list;
    }
}
