/*
 * Binds each device_list_item to a newly inflated row: the name goes into a text view, a status
 * dot is chosen from the status code, and a click on the row's linear layout opens
 * real_time_main_Activiy with the item's SN. The layout id passed to the constructor is stored and
 * used for every row.
 */
package com.welnovia.dust.zhhb.device;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovia.dust.zhhb.R;

import java.util.List;

public class device_list_item_Adpter extends ArrayAdapter {
    private final int resourceId;
    /**
     * Set again on every getView call, so it only refers to the clickable layout of the row built
     * most recently.
     */
    View clkList=null;

    //构造方法
    public device_list_item_Adpter(Context context, int textViewResourceId, List<device_list_item> objects){
        super(context,textViewResourceId,objects);
        resourceId = textViewResourceId;
    }


    //获取position位置输出内容
    public View getView(int position, View convertView, ViewGroup parent){
            final device_list_item item = (device_list_item)getItem(position);
         // convertView is ignored, so every call inflates a new row. With a null parent, layout
         // params on the row's root element are not applied by a parent.
         View view = LayoutInflater.from(getContext()).inflate(
                resourceId, null);
        TextView textView1 = view.findViewById(R.id.device_list_item_name);
        textView1.setText(item.getName());
        ImageView imageView = view.findViewById(R.id.device_list_item_status);
        // Status 0 gives a green dot and 1 a yellow dot. Any other value, such as 2 or -1, falls
        // through to red.
        if(item.getStatus()==0)
        {
            imageView.setBackground(getContext().getResources().getDrawable(R.drawable.green_circle_24));
        }
        else if(item.getStatus()==1)
        {
            imageView.setBackground(getContext().getResources().getDrawable(R.drawable.yellow_circle_24));
        }
        else
        {
            imageView.setBackground(getContext().getResources().getDrawable(R.drawable.red_circle_24));
        }
        clkList = view.findViewById(R.id.device_list_item_linear);
        clkList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the final item from this row, so each row sends its own SN
                // under the "sn" extra.
                Intent intent = new Intent(getContext().getApplicationContext(), real_time_main_Activiy.class);
                intent.putExtra("sn", item.getSN());//设备SN号
                getContext().startActivity(intent);
            }
        });
        return view;
    }
}
