/*
 * Turns each workorder_list_item into one row of workorder_list_item_layout for the work-order
 * ListViews. getView fills in the site, the message and the status text, picks the status badge
 * style from the numeric status, and shows the report time as two lines. getDateStr formats those
 * times and is static, so it can be called without an adapter.
 */
package com.welnovia.dust.zhhb.worklist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovia.dust.zhhb.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Workorder_list_item_Adpter extends ArrayAdapter {

    /**
     * The row layout passed in by the fragments, inflated for every row.
     */
    private final int resourceId;


    public Workorder_list_item_Adpter(Context context, int textViewResourceId, List<workorder_list_item> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because both fragments build this adapter over a List of
        // workorder_list_item.
        final workorder_list_item mItem = (workorder_list_item) getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);


        view.findViewById(R.id.layout_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a row shows only that row's site name as a short toast.
                Toast.makeText(getContext(),mItem.getSiteName(),Toast.LENGTH_SHORT).show();
            }
        });

        TextView textViewSite = view.findViewById(R.id.text_site);
        textViewSite.setText(mItem.getSiteName());
        TextView textViewMsg = view.findViewById(R.id.text_msg);
        textViewMsg.setText(mItem.getMsg());

        TextView textViewStruct = view.findViewById(R.id.text_repstruts);
        textViewStruct.setText(mItem.getReport());

        // Status 1 gets the "read" background, statuses 2 and 3 share the green one, and any other
        // value gets the plain background. Only status 1 uses the first text color.
        switch (mItem.getStrutct()) {
            case 1:
                textViewStruct.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_elliptical_bottom_read));
                textViewStruct.setTextColor(Color.parseColor("#00FFFF"));
                break;
            case 2:
            case 3:
                textViewStruct.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_elliptical_bottom_green));
                textViewStruct.setTextColor(Color.parseColor("#FF00FF"));
                break;
            default:
                textViewStruct.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.text_elliptical_bottom));
                textViewStruct.setTextColor(Color.parseColor("#FF00FF"));
                break;
        }

        TextView textViewDate = view.findViewById(R.id.text_repdate);
        // A null date (the server's text did not parse) shows as an empty time.
        Date dateDta = mItem.getReportTime();
        // For example, day 05 of month 03 at 14:07 shows "03:05" above "14:07". The month and day
        // are joined with a colon because of the "MM:dd" pattern.
        textViewDate.setText(getDateStr(dateDta, "MM:dd") + "\r\n" + getDateStr(dateDta, "HH:mm"));


        return view;
    }

    /**
     * A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss"; the device's default time zone
     * is used. A null date gives an empty text.
     */
    public static String getDateStr(Date date, String dateFormat) {
        if (date == null)
            return "";
        if (dateFormat == null || dateFormat.isEmpty())
            dateFormat = "yyyy-MM-dd HH:mm:ss";
        // parseServerTime reads server text as GMT+8, but this formats in the device's zone. So on
        // a GMT+0 device, a server "08:30" shows as "00:30".
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(date);
    }
}
