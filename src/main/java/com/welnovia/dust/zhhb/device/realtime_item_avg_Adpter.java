/*
 * Binds realtime_item_avg rows: the name, three averaged values passed through
 * Sensor.SensorValue2Enum, and the unit. All value cells share one text colour from the
 * adapter-wide ImageId, not a per-item status. Each value cell opens historical_data_Activiy with
 * the sensor name, the device serial and a granularity of "分钟", "小时" or "天". setImageId affects
 * only rows drawn after it is called.
 */
package com.welnovia.dust.zhhb.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnovia.dust.zhhb.R;
import com.welnovia.dust.zhhb.app.Sensor;

import java.util.List;

/**
 * 实时数据平均值适配器
 */
public class realtime_item_avg_Adpter extends ArrayAdapter {
    private final int resourceId;
    private boolean IsOffLine=false;
    /**
     * Defaults to 0, which gives blue text.
     */
    private int ImageId;
    private String SN="";

    public realtime_item_avg_Adpter(Context context, int textViewResourceId, String SN, List<realtime_item_avg> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.IsOffLine=false;
        this.SN=SN;
    }

    public void setImageId(int imageId) {
        ImageId = imageId;
    }

    public void setOffLine(boolean offLine) {
        IsOffLine = offLine;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final realtime_item_avg mItem = (realtime_item_avg) getItem(position); // 获取当前项的实例
        View view;
        // As in realtime_item_Adpter: a new view on every call, with no parent given to the
        // inflater.
        view = LayoutInflater.from(getContext()).inflate(resourceId, null);

        // Colours are opaque ARGB ints. Only 2 (red) and 1 (yellow) are checked, so 0, 3 or any
        // other value keeps blue.
        int textcolor = 0xff0000ff;  //蓝色
        if (this.ImageId == 2) {
            textcolor = 0xffff0000;    //红色
        } else if (this.ImageId == 1) {
            textcolor = 0xffffff00;     //黄色
        }
        TextView name = view.findViewById(R.id.text_name);
        name.setText(mItem.getName());

        TextView minuta = view.findViewById(R.id.text_minuta);
        minuta.setTextColor(textcolor);
        // The three cell listeners differ only in the "type" string; all pass sensor, serial and
        // type nested under "Message".
        minuta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext().getApplicationContext(), historical_data_Activiy.class);
                bundle.putString("sensor", mItem.getName());
                bundle.putString("sn", SN);
                bundle.putString("type", "分钟");
                intent.putExtra("Message", bundle);
                getContext().startActivity(intent);
            }
        });
        minuta.setText(Sensor.SensorValue2Enum(mItem.getName(),mItem.getMinutaValue()));

        TextView hodinu = view.findViewById(R.id.text_hodinu);
        hodinu.setTextColor(textcolor);
        hodinu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext().getApplicationContext(), historical_data_Activiy.class);
                bundle.putString("sensor", mItem.getName());
                bundle.putString("sn", SN);
                bundle.putString("type", "小时");
                intent.putExtra("Message", bundle);
                getContext().startActivity(intent);
            }
        });
        hodinu.setText(Sensor.SensorValue2Enum(mItem.getName(),mItem.getHodinuValue()));

        TextView day = view.findViewById(R.id.text_day);
        day.setTextColor(textcolor);
        day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getContext().getApplicationContext(), historical_data_Activiy.class);
                bundle.putString("sensor", mItem.getName());
                bundle.putString("sn", SN);
                bundle.putString("type", "天");
                intent.putExtra("Message", bundle);
                getContext().startActivity(intent);
            }
        });
        day.setText(Sensor.SensorValue2Enum(mItem.getName(),mItem.getDayValue()));

        // The unit is shown once in its own cell, since the value getters carry no unit.
        TextView unit = view.findViewById(R.id.text_unit);
        unit.setText(mItem.getUnit());



        return view;
    }

}
