/*
 * Shows a centered preview of a video item: its title, its duration, and a thumbnail view that
 * cycles through the item's shot images, plus a play control and two buttons. Images load through
 * an image loader with its own cache, into child views of the thumbnail taken in order. The play
 * image calls the given click listener. The two buttons report 1 and 0 to the action listener
 * without closing the dialog, so that listener decides when to dismiss it.
 */
package com.rd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.image.ImageLoader;
import com.rd.image.ImageLoader2;
import com.rd.image.ImageOptions;
import com.rd.model.IVideoItemInfo;
import com.rd.ui.ByTurnsImageView;
import com.landerix.lib.R;

final class VideoDialog extends Dialog {
    private String title;
    private TextView titleView;
    private View.OnClickListener thumbClickListener;

    private DialogInterface.OnClickListener actionListener;
    
    private View contentView;
    private IVideoItemInfo videoItem;

	public VideoDialog(Context context, View.OnClickListener thumbClickListener, IVideoItemInfo videoItem, DialogInterface.OnClickListener actionlistener) {
        super(context, R.style.dialog);
        
        this.context = context;
        this.thumbClickListener = thumbClickListener;
        this.videoItem = videoItem;
        this.actionListener = actionlistener;
        this.setCanceledOnTouchOutside(true);
	}
	
	private Context context;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_video, null);
        setContentView(contentView);
        
        titleView=(TextView) contentView.findViewById(R.id.message);

        ImageOptions.Builder imgBuilder = new ImageOptions.Builder(this.context, "http_video_thumbnail");
        imgBuilder.setCacheRatio(0.1f);
        ImageLoader imageLoader=new ImageLoader2(context,512,288);
        imageLoader.setLoadingImage(R.drawable.loading_video);
        imageLoader.setImageCache(context, imgBuilder);
        ByTurnsImageView vid_thumb = (ByTurnsImageView)contentView.findViewById(R.id.video_thumb);
        ImageView img_play = (ImageView)contentView.findViewById(R.id.img_play);
        img_play.setOnClickListener(this.thumbClickListener);
        TextView txt_duration = (TextView)contentView.findViewById(R.id.txt_duration);
        txt_duration.setText(videoItem.getDurationFormated());
        if (videoItem.getVideoShots() != null) {
        	// idx counts only non-empty shot URLs, so child views are filled without gaps: shots
        	// {a, "", b} load into views 0 and 1.
        	int idx = 0;
	        for(int i=0;i<videoItem.getVideoShots().length;i++) {
	        	if (!TextUtils.isEmpty(videoItem.getVideoShots()[i])) {
	        		imageLoader.loadImage(videoItem.getVideoShots()[i],vid_thumb.getOrCreateView(idx));
	        		idx++;
	        	}
	        }
	        // Auto-play is turned on whenever the shot array exists, even if every entry was empty
	        // and no view was filled.
	        vid_thumb.setAutoPlay(true);
        } else {
        	// Without a shot array, the loading image is shown as the background instead.
        	vid_thumb.setBackgroundResource(R.drawable.loading_video);
        }

        Button btn_negative = (Button) contentView
                .findViewById(R.id.btn_negative);
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View paramAnonymousView) {
                actionListener.onClick(VideoDialog.this, 1);
            }
        });
        Button btn_positive = (Button) contentView
                .findViewById(R.id.btn_positive);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View paramAnonymousView) {
                actionListener.onClick(VideoDialog.this, 0);
            }
        });
        
        // The title comes from the video item; an empty or null title hides the message view.
        this.title=videoItem.getTitle();
		if(titleView!=null){
	        if(!TextUtils.isEmpty(title)){
	        	titleView.setText(title);
	        	titleView.setVisibility(View.VISIBLE);
	        }else{
	        	titleView.setVisibility(View.GONE);
	        }
	    }
        
        WindowManager.LayoutParams localLayoutParams = getWindow()
        .getAttributes();
	    localLayoutParams.gravity = Gravity.CENTER;
		onWindowAttributesChanged(localLayoutParams);
		
		// Non-cancelable, so back and outside taps leave the dialog open and the touch-outside
		// setting from the constructor has no effect.
		this.setCancelable(false);
    }
}
