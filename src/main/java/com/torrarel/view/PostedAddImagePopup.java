/*
 * Builds a full-width photo-source popup with take-photo, album, optional delete and cancel
 * entries over a translucent black background. One caller listener serves the three action
 * entries, so it must tell them apart by view id; cancel only dismisses.
 */
package com.torrarel.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrarel.R;

public class PostedAddImagePopup  extends PopupWindow {

    public PostedAddImagePopup(Context context, View.OnClickListener clickListener,boolean show_delete ) {
        super(context);
        init(context,clickListener,show_delete);
    }



    private void init(Context context,View.OnClickListener clickListener,boolean show_delete ){
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_add_image, null);
        TextView delete =rootView.findViewById(R.id.delete);
        TextView takePhotos =rootView.findViewById(R.id.takePhotos);
        TextView photoAlbum =rootView.findViewById(R.id.photoAlbum);
        TextView cancel =rootView.findViewById(R.id.cancel);
        // GONE rather than INVISIBLE, so a hidden delete entry takes no space.
        if (show_delete){
            delete.setVisibility(View.VISIBLE);
        }else {
            delete.setVisibility(View.GONE);
        }

        // A null listener leaves the three actions inert; a given listener must dismiss the popup
        // itself, since these clicks do not.
        if (clickListener!=null){
            takePhotos.setOnClickListener(clickListener);
            photoAlbum.setOnClickListener(clickListener);
            delete.setOnClickListener(clickListener);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(rootView);
        //设置宽高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // ARGB 0xB0000000: alpha 0xB0 is 176 of 255, about 69% opaque black.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }



}
