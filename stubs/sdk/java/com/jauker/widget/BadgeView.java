// Stand-in for com.jauker.widget.BadgeView: the app only declares fields of this type.
package com.jauker.widget;

import android.content.Context;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
    }
}
