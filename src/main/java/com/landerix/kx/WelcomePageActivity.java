/*
 * Shows the intro pages. When opened normally it adds a start button and a follow checkbox that
 * starts checked. Pressing start turns off the welcome-page setting and, if following is chosen,
 * shares a bundled image and text to valid Weibo platforms through ShareSDK; it then opens
 * MainActivity without animation and finishes. When opened from the about page, the controls are
 * hidden and the screen goes back as soon as the scroll layout reports that a page has settled.
 */
package com.landerix.kx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.rd.dialog.AppUtils;
import com.rd.dialog.StorageUtil;
import com.rd.lib.ui.ExtButton;
import com.rd.ui.ScrollLayout;
import com.landerix.kx.model.AppSettings;

import java.io.File;
import java.io.IOException;

/**
 * 自定义引导页以及APP特性功能介绍
 */
public class WelcomePageActivity extends Activity {
	
	/** 启动按钮 */
	private ExtButton startButton;
	/** 关注 */
	private CheckBox followCheckBox;
	/** 欢迎页可分享图片文件 */
	private final String imageFileName = "weibo_app_rec.png";
	/** 欢迎页图片文件路径 */
	private final String imagePath = StorageUtil.getCacheDir() + "/"
			+ imageFileName;
	/** 是否关注“快秀客户端” */
	private Boolean followKx = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_page);
		startButton = (ExtButton) this.findViewById(R.id.btnStart);
		followCheckBox = (CheckBox) this.findViewById(R.id.cbFollowKX);
		
		/** 如果是从“关于”进入欢迎页 */
		if (this.getIntent().getBooleanExtra("wel_page_show_in_about_key",
				false)) {
			startButton.setVisibility(View.GONE);
			followCheckBox.setVisibility(View.GONE);
			ScrollLayout sl = (ScrollLayout)this.findViewById(R.id.slWelcomePage);
			sl.setPageListener(new ScrollLayout.OnPageChangeListener() {
	            @Override
	            public void onPageSettled() {
	               onBackPressed();
	            }
	        });
			// Returning here skips attaching the click and checkbox listeners, so the hidden
			// controls stay inert.
			return;
		}

		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareAndEnter();
			}
		});
		followCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						followKx = isChecked;
					}
				});
		// Setting the box after its listener is attached keeps followKx in step with what the box
		// shows.
		followCheckBox.setChecked(true);
	}

	protected final void shareAndEnter() {
		// 1.不再显示欢迎页
		if (AppSettings.isShowWelcomePage()) {
			AppSettings.setShowWelcomePage(false);
		}
		
		// 2.分享并关注
		if (this.followKx) {
			File imgFile = new File(imagePath);
			try {
				// 判断旧图片文件是否需要覆盖
				if (!(imgFile.exists() && imgFile.length() == AppUtils
						.getAssetSize(this.getAssets(), imageFileName)))
					AppUtils.copyAsset(this.getAssets(), imageFileName,
							imagePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// prepare data for ShareSDK
			ShareSDK.initSDK(this);
			Platform[] platforms = ShareSDK.getPlatformList(this);
			SinaWeibo.ShareParams params = new SinaWeibo.ShareParams();
			params.text = "新版快秀客户端全新发布啦! >>> http://app.example/download.html";
			params.imagePath = imagePath;
			
			// 试图分享到微博平台
			for (Platform platform : platforms) {
				// 只有平台有效时才进行分享
				if (platform.isValid()
						&& (platform.getName().equals("SinaWeibo") || platform
								.getName().equals("TencentWeibo"))) {
					platform.share(params);
				}
			}
		}
		
		// 3.跳转到主页
		if (AppSettings.getRecommendApk() == 0) {
			AppSettings.setRecommendApk(1);
		}
		this.startActivity(new Intent(this, MainActivity.class));
		this.overridePendingTransition(0, 0); // 无动画
		this.finish();
	}
}
