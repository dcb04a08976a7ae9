/*
 * Binds realtime_item rows into a list. Each row shows the sensor name, its value with unit passed
 * through Sensor.SensorValue2Enum, and a status circle chosen by the item's image id. Tapping the
 * graph icon opens historical_data_Activiy for that sensor and the device serial given to the
 * constructor, at minute granularity ("分钟").
 */
package com.welnovia.dust.zhhb.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.Sensor;

import java.util.List;

/**
 * 实时数据适配器
 */
public class realtime_item_Adpter extends ArrayAdapter {
    /**
     * Layout inflated anew for every row.
     */
    private final int resourceId;
    private String SN="";

    public realtime_item_Adpter(Context context, int textViewResourceId, String SN, List<realtime_item> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.SN=SN;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final realtime_item mItem = (realtime_item) getItem(position); // 获取当前项的实例
        View view;
        // A fresh view is inflated on each call and convertView is never reused. With a null
        // parent, the root's layout_* attributes from the XML are not applied.
        view = LayoutInflater.from(getContext()).inflate(resourceId, null);


        ImageView img = view.findViewById(R.id.realtime_dataitem_graph);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The intent is built on the application context but started from the adapter's
                // context. The extras travel nested in a Bundle under "Message".
                Intent intent = new Intent(getContext().getApplicationContext(), historical_data_Activiy.class);
                bundle.putString("sensor", mItem.getName());
                bundle.putString("sn", SN);
                bundle.putString("type", "分钟");
                intent.putExtra("Message", bundle);
                getContext().startActivity(intent);
            }
        });


        TextView focta = view.findViewById(R.id.realtime_dataitem_focta);
        TextView value = view.findViewById(R.id.realtime_dataitem_value);
        ImageView status = view.findViewById(R.id.realtime_dataitem_status);

        focta.setText(mItem.getName());
        value.setText(Sensor.SensorValue2Enum(mItem.getName(),mItem.getValue()));
        // 0 gives green and 1 gives yellow; any other value, such as 2 or -1, gives red.
        if (mItem.getImageId() == 0) {
            status.setBackground(getContext().getResources().getDrawable(R.drawable.green_circle_24));
        } else if (mItem.getImageId() == 1) {
            status.setBackground(getContext().getResources().getDrawable(R.drawable.yellow_circle_24));
        }else{
            status.setBackground(getContext().getResources().getDrawable(R.drawable.red_circle_24));
        }

        return view;
    }

}
