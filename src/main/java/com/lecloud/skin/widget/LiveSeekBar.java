/*
 * Seek bar for shifting live playback time. It wraps one SeekBar with range 0 to 4799 that rests
 * at the centre, 2399. A SeekHolder shared between bars keeps the elapsed and set times. When a
 * drag ends, the bar updates those times, moves every bar registered in the holder to one
 * progress, and calls onTimeChanged. setHolder must run before any touch, since both drag
 * callbacks read the holder.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lecloud.skin.R;

import java.util.Date;

public class LiveSeekBar extends RelativeLayout implements SeekBar.OnSeekBarChangeListener{

    private SeekBar seekBar;
    private SeekHolder holder;
    private long startTime;
    private int dragOrigin = 0;
    private Context context;

    public LiveSeekBar(Context context) {
        this(context, null);
    }

    public LiveSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSeekBar();
    }

    private void initSeekBar() {
        seekBar = (SeekBar)inflate(context, R.layout.live_seek_bar_view, null);
        seekBar.setMax(4799);
        seekBar.setProgress(2399);
        LayoutParams seekParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seekParams.addRule(CENTER_IN_PARENT);
        addView(seekBar, seekParams);

        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragOrigin = seekBar.getProgress();
        // startTime is refreshed only while setTime is 0 or more; otherwise the earlier start is
        // kept.
        if(holder.setTime >=0){
            startTime = new Date().getTime();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Example with elapsedTime 0: dragging from 2399 to 2299 and holding 2 s since startTime
        // gives -100, then -102. That negative setTime keeps progress at 2299, while a result of 0
        // or more snaps back to 2399 and zeroes both times.
        holder.elapsedTime += seekBar.getProgress() - dragOrigin;
        holder.setTime = updateDragTime();
        int realProgress;
        if(holder.setTime>=0){
            holder.setTime = 0;
            holder.elapsedTime = 0;
            realProgress = 2399;
        }else if(seekBar.getProgress()<=599){
            realProgress = seekBar.getProgress() + 4799 - 600;
        }else if(seekBar.getProgress()>=4199){
            realProgress = seekBar.getProgress() - 4799 + 600;
        }else{
            realProgress = seekBar.getProgress();
        }

        for(SeekBar sekBar:holder.seekBars){
            sekBar.setProgress(realProgress);
        }
        holder.onTimeChanged(holder.setTime);
        Log.e("LiveSeekBar","当前的设定时间是"+holder.setTime+";当前的拖动时间是："+holder.elapsedTime);
    }

    private int updateDragTime(){
        // Integer division truncates toward zero, so holding for 3.5 s subtracts 3.
        holder.elapsedTime += (startTime - new Date().getTime())/1000;
        return holder.elapsedTime;
    }

    public void setHolder(SeekHolder holder) {
        if(holder == null){
            Log.e("LiveSeekBar","这里使用了默认的Holder，这在大多数情况下是错误的");
            this.holder = new DefaultSeekHolder(this);
        } else {
            this.holder = holder;
        }
        // Registers this bar so that later drags on any bar sharing the holder move it too.
        this.holder.seekBars.add(seekBar);
    }
}
