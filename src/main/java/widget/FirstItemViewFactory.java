/*
 * Picks a row binder by view type code. Code 0 gives AllList, 1 gives FirstAllList and 2 gives
 * FirstItemList.
 */
package widget;

import android.view.View;

import treeview.base.BaseNodeViewBinder;
import treeview.base.BaseNodeViewFactory;

public class FirstItemViewFactory extends BaseNodeViewFactory {

    @Override
    public BaseNodeViewBinder getNodeViewBinder(View view, int viewType) {
        switch (viewType) {
            case 0:
                return new AllList(view);
            case 1:
                return new FirstAllList(view);
            case 2:
                return new FirstItemList(view);
            // Any other code returns null, so callers must only pass 0, 1 or 2.
            default:
                return null;
        }
    }
}
