/*
 * Start screen offering two ways to make a video: the auto button opens DateVideosPreviewActivity
 * and the self button opens SelectPhotoActivity. Each forwards a non-empty topic extra and
 * finishes this screen. Leaving through back or either cancel button sets backPressed, so finish
 * plays a different exit animation.
 */
package com.landerix.kx;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.landerix.kx.device.UserSession;

public class CreateActivity extends BaseActivity {

	private Button autoButton;
	private Button selfButton;
	// 通过返回键退出时使用不同的退出动画
	private boolean backPressed;
	
	/**
	 * Null when the intent has no topic; a null or empty topic is left out of the next intent.
	 */
	String topic=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topic=getIntent().getStringExtra("参与话题..");
		setContentView(R.layout.activity_create);

		autoButton = (Button) findViewById(R.id.btnAuto);
		autoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent();
				i.setClass(CreateActivity.this, DateVideosPreviewActivity.class);
				if(!TextUtils.isEmpty(topic))
				{
					i.putExtra("参与话题..", topic);
				}
				startActivity(i);

				CreateActivity.this.finish();
			}
		});

		selfButton = (Button) findViewById(R.id.btnSelf);

		selfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(CreateActivity.this, SelectPhotoActivity.class);
				if(!TextUtils.isEmpty(topic))
				{
					i.putExtra("参与话题..", topic);
				}
				startActivity(i);
				CreateActivity.this.finish();
			}
		});
		UserSession.getInstance().init(getApplicationContext());
	}
	
	@Override
	public void clickView(View v)
	{
		if(v.getId()==R.id.btnCancel)
		{
			onBackPressed();
		}
		else if(v.getId() == R.id.ioncreate_video_btnCancel)
		{
			onBackPressed();
		}
		
	}
	@Override
	public void onBackPressed() {
		backPressed = true;
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		
		
		// backPressed is true only after onBackPressed, which both cancel buttons in clickView
		// also go through. The choice buttons finish directly and get the other transition.
		if (backPressed) {
			overridePendingTransition(R.anim.alpha_in, R.anim.slide_down_out);
		} else {
			overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
		}
	}
	@Override
	public final String getPageName()
	{
		return "开始制作页";
	}
	
}
