/*
 * Edits the daily window in which pushes may arrive, using two seek bars that count minutes of the
 * day from 0 to 1440. The stored setting has the form "HH:MM,HH:MM" and is loaded into the bars.
 * Each bar's listener turns its progress back into HH:MM, updates its label and refreshes a hint
 * that says whether the end falls on the next day. hasChanged is set only by user drags, and back
 * saves the pair only in that case.
 */
package com.rd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.model.ConfigType;
import com.rd.user.UserSession;
import com.rd.user.UserSettings;
import com.landerix.lib.R;

public class PushSetting extends Activity {

	private TextView hint;
	TextView start;
	TextView end;
	SeekBar advanceSeekBar;
	SeekBar stopSeekBar;
	String startTime;
	String endTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setting);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.push_setting_title);
		hint=(TextView) findViewById(R.id.push_time_hint);
		start=(TextView) findViewById(R.id.push_start_time);
		end=(TextView) findViewById(R.id.push_end_time);
		advanceSeekBar=(SeekBar) findViewById(R.id.push_start_seekbar);
		stopSeekBar=(SeekBar) findViewById(R.id.push_end_seekbar);
		stopSeekBar.setMax(24 * 60);
		advanceSeekBar.setMax(24 * 60);
		advanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(!hasChanged&&fromUser){
					hasChanged=true;
				}
				// Progress is turned into minutes of the day. For example, 545 gives hour 9 and
				// minute 5, shown as "09:05"; the maximum, 1440, shows as "24:00".
				int hour=progress/60;
				int minitu=progress%60;
				startTime=formatTwoDigits(hour)+":"+formatTwoDigits(minitu);
				start.setText(getString(R.string.push_start_time, startTime));
				seekBarProgresShow(progress, stopSeekBar.getProgress());
			}
		});
		stopSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(!hasChanged&&fromUser){
					hasChanged=true;
				}
				int hour=progress/60;
				int minitu=progress%60;
				endTime=formatTwoDigits(hour)+":"+formatTwoDigits(minitu);
				end.setText(getString(R.string.push_end_time, endTime));
				seekBarProgresShow(advanceSeekBar.getProgress(), progress);
			}
		});
		stopSeekBar.setMax(24 * 60);
		advanceSeekBar.setMax(24 * 60);
		
		
		// Program calls to setProgress come with fromUser false, so loading the stored times never
		// sets hasChanged. The start bar is set first, so its listener briefly builds the hint
		// while the end bar is still at 0; the final call below corrects it.
		String time = UserSettings.getInstance().getPushTime();
		String[] times = time.split(",");
		
		String[] st = times[0].split(":");
		int time1=Integer.parseInt(st[0]) * 60 + Integer.parseInt(st[1]);
		advanceSeekBar.setProgress(time1);
		String[] et = times[1].split(":");
		int time2=Integer.parseInt(et[0]) * 60 + Integer.parseInt(et[1]);
		stopSeekBar.setProgress(time2);

		// The labels are set from the stored strings because setProgress does not call the
		// listener when the value equals the current progress, for example a stored "00:00".
		end.setText(getString(R.string.push_end_time, times[1]));
		startTime= times[0];
		start.setText(getString(R.string.push_start_time, startTime));
		endTime= times[1];
		end.setText(getString(R.string.push_end_time, endTime));
		seekBarProgresShow(time1, time2);
	}
	boolean hasChanged=false;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The window is saved only if the user moved a bar, joined as "start,end", the same form
		// that onCreate reads.
		if(hasChanged){
			UserSession.setUserConfig(ConfigType.PUSHTIME, startTime + "," + endTime);
		}
		finish();
	}
	
	/**
	 * p1 is used only to compare; the start text comes from startTime. When the end is earlier
	 * than the start, the end is labelled as the next day. For example, 1320 (22:00) to 420
	 * (07:00) gives a next-day end. Equal values count as the same day.
	 */
	final void seekBarProgresShow(int p1, int p2) {
		String str;
		if(p2 < p1) {
			int t = p2;
			int hour = t / 60;
			int minu = t % 60;
			str = "当日:" + startTime + " - 次日：" + formatTwoDigits(hour) + ":" + formatTwoDigits(minu);
		} else {
			int t = p2;
			int hour = t / 60;
			int minu = t % 60;
			str = "当日:" + startTime + " - 当日：" + formatTwoDigits(hour) + ":" + formatTwoDigits(minu);
		}
		hint.setText(str);
	}
	
	static String formatTwoDigits(int i) {
		// Pads to at least two digits, so 7 becomes "07".
		return String.format("%02d", i);
	}
}
