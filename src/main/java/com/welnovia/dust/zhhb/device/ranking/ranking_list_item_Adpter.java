/*
 * Binds ranking rows to the layout passed as textViewResourceId and inflates a new row view for
 * each position. Each row shows the device name, value and rank, with a trophy for ranks 1 to 3
 * and red name text for a zero value. Tapping the device icon opens real_time_main_Activiy with
 * the item's SN under the "sn" extra.
 */
package com.welnovia.dust.zhhb.device.ranking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.device.real_time_main_Activiy;

import java.util.List;

public class ranking_list_item_Adpter extends ArrayAdapter{
    private final int resourceId;

    public ranking_list_item_Adpter(Context context, int textViewResourceId, List<ranking_list_item> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @SuppressWarnings("OverlyLongMethod")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mItem is final, so the click listener below sends the SN of this row's own item.
        final ranking_list_item mItem = (ranking_list_item) getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        final ImageView viewDeviceIco = view.findViewById(R.id.rankeing_viewdevice);
        viewDeviceIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext().getApplicationContext(), real_time_main_Activiy.class);
                intent.putExtra("sn",mItem.getDeviceSn());
                getContext().startActivity(intent);
            }
        });
        ImageView medalIco = view.findViewById(R.id.rankeing_medal);
        // The null check lets a layout without a medal view still bind.
        if (medalIco != null) {
            switch (mItem.getRanking())
            {
                // Ranks come from the fragment, where zero-valued rows get the reply's entry
                // count; in a reply with 2 entries a zero row has rank 2 and also gets a trophy.
                case 1:
                    medalIco.setImageDrawable(getContext().getResources().getDrawable(R.drawable.trophy_1_32));
                    break;
                case 2:
                    medalIco.setImageDrawable(getContext().getResources().getDrawable(R.drawable.trophy_2_32));
                    break;
                case 3:
                    medalIco.setImageDrawable(getContext().getResources().getDrawable(R.drawable.trophy_3_32));
                    break;
                default:
                    // INVISIBLE hides the medal but keeps its space in the row.
                    medalIco.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        TextView DeviceName = view.findViewById(R.id.rankeing_devicename);
        DeviceName.setText(mItem.getDeviceName());
        // The exact comparison with 0 matches the fragment's split of zero-valued rows, which were
        // built from the same float value.
        if(0.0 == mItem.getFraction()){
            DeviceName.setTextColor(Color.rgb(255, 0, 0));
        }
        TextView Fraction = view.findViewById(R.id.rankeing_fraction);
        // String concatenation prints the float in Java's default form, e.g. 12.5 or 3.0.
        Fraction.setText(""+mItem.getFraction());
        TextView Rankeing = view.findViewById(R.id.rankeing_rankeing);
        Rankeing.setText(""+mItem.getRanking());

        return view;
    }

}
