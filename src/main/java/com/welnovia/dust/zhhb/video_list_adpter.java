/*
 * Binds video_list_item entries to list rows and drives playback in one shared VideoView. A row
 * click starts that item's URL after stopping whatever played before, or stops the item if it is
 * already playing; noPaly tracks the one playing item. Each item keeps references to the views of
 * its latest row, so StopPaly, PalyError and setPalyStyle restyle the row directly. The Loadimg
 * spinner is shown or hidden alongside.
 */
package com.welnovia.dust.zhhb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.List;

public class video_list_adpter extends ArrayAdapter {

    private final int resourceId;
    VideoView videoView=null;
    /**
     * The item currently playing, or null; StopPaly clears it and a row click sets it after
     * starting playback.
     */
    video_list_item noPaly=null;
    ImageView Loadimg=null;

    public video_list_adpter(Context context, int textViewResourceId, List<video_list_item> objects, VideoView videoView) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.videoView=videoView;
    }

    /**
     * Resets the playing row to the play icon and a transparent background, then hides the
     * spinner, stops the player and paints it black until rendering starts again; exceptions are
     * swallowed.
     */
    public void StopPaly(){
        try{
            if(noPaly!=null){
                if(noPaly.getNameText()!=null&&noPaly.getIcoimg()!=null) {
                    noPaly.getIcoimg().setImageDrawable(getContext().getResources().getDrawable(R.drawable.play_32px));
                }
                noPaly.setIsPaly(false);
                noPaly.getBackView().setBackground(new ColorDrawable(0));
                noPaly=null;
            }
            LoadimgStop();

            // Stopped even while still preparing or buffering, when isPlaying() is false.
            if(videoView!=null){
                videoView.stopPlayback();
                videoView.setBackgroundColor(Color.BLACK);
            }
        }
        catch (Exception ex){

        }

    }

    /**
     * StopPaly does not reset the red name, so it marks the failed row until the item is played
     * again and setPalyStyle turns it black.
     */
    public void PalyError(){
        try{
            if(noPaly!=null){
                noPaly.getNameText().setTextColor(getContext().getResources().getColor(R.color.red));
            }
        }
        catch (Exception ex){
        }
         StopPaly();
    }

    public void setPalyStyle(video_list_item item){
        try{
        item.getIcoimg().setImageDrawable(getContext().getResources().getDrawable(R.drawable.pause_32px));
        item.setIsPaly(true);
        item.getBackView().setBackgroundColor(getContext().getResources().getColor(R.color.blue_1));
        item.getNameText().setTextColor(Color.BLACK);
        LoadimgStart();
        }
        catch (Exception ex){

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final video_list_item mItem = (video_list_item) getItem(position);
        // A fresh row is inflated on every call and the item's view references are rebound to it,
        // so they point at the last row built for that item.
        View view= LayoutInflater.from(getContext()).inflate(resourceId,null);
        view.findViewById(R.id.layout_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoView!=null){
                    try{
                        if(mItem.getIsPaly()){
                            StopPaly();
                        }
                        else{
                            // StopPaly runs first, so the previous item is restyled and noPaly
                            // cleared before the new item takes its place.
                            StopPaly();
                            if(videoView.isPlaying()){
                                videoView.stopPlayback();
                            }
                            videoView.setVideoURI(Uri.parse(mItem.getUrl()));
                            videoView.start();
                            setPalyStyle(mItem);
                            noPaly=mItem;
                        }
                    }
                    catch (Exception ex){
                    }
                }
            }
        });

        View layout_back=view.findViewById(R.id.layout_back);
        mItem.setBackView(layout_back);
         // Rows start transparent; the playing look is applied again below.
         layout_back.setBackground(new ColorDrawable(0));

        TextView nameText=view.findViewById(R.id.list_name);
        nameText.setText(mItem.getName());
        mItem.setNameText(nameText);

        ImageView icoImage=view.findViewById(R.id.list_ico);
        mItem.setIcoimg(icoImage);
        // Rebuilt rows for the playing item get the playing look back; the spinner stays as it
        // was.
        if(mItem.getIsPaly()){
            // Saved before setPalyStyle, which always starts the spinner.
            boolean loading = Loadimg != null && Loadimg.getVisibility() == View.VISIBLE;
            setPalyStyle(mItem);
            if(!loading)
                LoadimgStop();
        }
        return  view;
    }

    public void setLoadimg(ImageView view){
        Loadimg=view;
    }

    public ImageView getLoadimg(){
        return Loadimg;
    }

    /**
     * Restarts the animation on each call, with a linear interpolator for a constant rate.
     */
    public void LoadimgStart(){
        if(Loadimg!=null){
            Animation animation= AnimationUtils.loadAnimation(getContext(),R.anim.img_animation);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            Loadimg.startAnimation(animation);
            Loadimg.setVisibility(View.VISIBLE);
        }
    }

    public void LoadimgStop(){
        if(Loadimg!=null){
            Loadimg.setVisibility(View.INVISIBLE);
             Loadimg.clearAnimation();
        }
    }
}
