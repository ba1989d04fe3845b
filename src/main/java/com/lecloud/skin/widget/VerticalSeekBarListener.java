/*
 * Callbacks that VerticalSeekBar makes for progress changes and for the start and end of a touch,
 * each passing the bar itself.
 */
package com.lecloud.skin.widget;

public interface VerticalSeekBarListener {  
    // 进度更改时  
   void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);  
  
   // 停止拖动时  
   void onStartTrackingTouch(VerticalSeekBar seekBar);  
  
   //开始拖动时  
   void onStopTrackingTouch(VerticalSeekBar seekBar);  
}
