/*
 * Plays one audio file at a time through a single static MediaPlayer shared by both methods. play
 * does nothing while a file is already playing. stop releases the player and resets the field to
 * null, so the next play creates a fresh one.
 */
package com.rd.dialog;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public final class AudioPlayer {
    static MediaPlayer player;

    public static void stop(){
	    try{
		    if(player!=null&&player.isPlaying()){
		    	player.stop();
		    	player.release();
		    }
	    }catch(Exception e){
	    	e.printStackTrace();
	    	if(player!=null)player.release();
	    }
	    player=null;
    }
    
    public static void play(Context context, String filePath){
    	// A missing file shows a message and returns before a player is created.
    	if(!new File(filePath).exists()){
	    	AppUtils.showMessage(context, "语音文件不存在");
	    	return;
	    }
        if (player == null || !player.isPlaying()) {
            try {
                player = new MediaPlayer();
                player.setDataSource(filePath);
                player.prepare();
                player.start();
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (SecurityException e) {
                e.printStackTrace();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
