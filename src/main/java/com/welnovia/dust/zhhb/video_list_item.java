/*
 * Holds one video's name and URL together with its playing flag and the row views the adapter last
 * bound to it. The adapter uses these views to restyle the row when playback starts, stops or
 * fails. The view fields stay null until the row is first built.
 */
package com.welnovia.dust.zhhb;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class video_list_item {
    String Name;
    String Url;
    TextView NameText = null;
    ImageView Icoimg = null;
    /**
     * Set by setPalyStyle and cleared by StopPaly.
     */
    boolean IsPaly;
    View BackView;


    public video_list_item(String Name, String url) {
        this.Name = Name;
        this.Url = url;
    }

    public String getUrl(){
        return Url;
    }

    public void setName(String name){
        Name=name;
    }

    public void setUrl(String url){
        Url=url;
    }

    public String getName() {
        return Name;
    }

    public TextView getNameText() {
        return NameText;
    }

    public void setIcoimg(ImageView imageView) {
        Icoimg = imageView;
    }

    public void setNameText(TextView textView) {
        NameText = textView;
    }

    public ImageView getIcoimg() {
        return Icoimg;
    }

    public void setIsPaly(boolean paly) {
        IsPaly = paly;
    }

    public boolean getIsPaly() {
        return IsPaly;
    }


    public void setBackView(View view) {
        BackView = view;
    }

    public View getBackView() {
        return BackView;
    }


}
