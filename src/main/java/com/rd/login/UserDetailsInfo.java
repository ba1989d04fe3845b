/*
 * Activity that shows the profile passed in its launching intent and lets the user edit nickname,
 * gender, birthday, address, summary, avatar image and an audio clip played through AudioPlayer.
 * Edits only change the on-screen views until the save button is pressed. On save, a pending
 * cropped image is first written to a temp file and uploaded, then submitUserInfo reads every view
 * back and posts the profile. Picker and child-screen results return through onActivityResult by
 * request code, and the fields pendingBitmap, addressCodes and avatarUrl carry them to the save
 * path. A successful save sets infoChanged, so leaving the screen reports result code 50.
 */
package com.rd.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.image.ImageLoader2;
import com.rd.image.ImageOptions;
import com.rd.dialog.AppUtils;
import com.rd.dialog.AudioPlayer;
import com.rd.dialog.BitmapHelper;
import com.rd.dialog.Dialogs;
import com.rd.dialog.DownloadUtil;
import com.rd.dialog.ErrorLogger;
import com.rd.dialog.FileHelper;
import com.rd.dialog.ImagePicker;
import com.rd.dialog.StringUtils;
import com.rd.dialog.TaskExecutor;
import com.rd.user.UserInfo;
import com.rd.user.UserPrefs;
import com.rd.user.UserSession;
import com.rd.lib.ui.ExtButton;
import com.rd.net2.HttpUtil;
import com.rd.net2.SafeJsonObject;
import com.rd.net2.TextResponseHandler;
import com.rd.ui.CircleImageView;
import com.landerix.lib.R;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class UserDetailsInfo extends Activity implements View.OnClickListener{
	public static String CHANGE_DATA_HINT = "是否更改数据";
	
	TextView nicknameView; 
	TextView genderView;
	TextView summaryView;
	private TextView addressView;
	private TextView detailView;
	private TextView birthdayView;
	private TextView idView;
	/**
	 * Area codes from the address screen (request 58). They stay null until that screen returns;
	 * once set, the save path reads indexes 0 to 2, so the array must hold at least three entries.
	 */
	int[] addressCodes; 
	private ExtButton backButton;
	ImageView thumbnailView;
   private String address;
   private String birthday;
   private String nickname;
   private String summary;
   private int sexIndex;
	private Button saveButton; 
	private TextView titleView;
	CircleImageView avatarView;
	UserInfo userInfo;  
 	private ImageLoader2 imageLoader;
 	ExtButton editAudioButton;
 	/**
 	 * Cropped avatar waiting to be uploaded on save; this activity owns it and recycles it in
 	 * onDestroy.
 	 */
 	private Bitmap pendingBitmap;
 	private File cameraFile;//相机拍照文件
 	 private final int REQUEST_CAMERA = 6;
 	 private final int REQUEST_GALLERY = 2;
 	 private final int REQUEST_CROP = 3;  
 	/**
 	 * Local path returned by DownloadUtil.downloadThumbnail for the stored audio URL. Tapping the
 	 * thumbnail plays it; it is null while a download runs or when no audio exists.
 	 */
 	String avatarUrl = null;
 	 /**
 	  * Set once the avatar upload or the profile post succeeds; back() turns it into result code
 	  * 50.
 	  */
 	 boolean infoChanged = false;
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_user_details);
 		// Profile passed by the caller under this extra key; later reads of the user come from
 		// this object.
 		userInfo = (UserInfo) getIntent().getSerializableExtra("传递信息");
 		
 	    // Avatars decode at 150 by 150 with a 0.1 sample ratio, and the default head image shows
 	    // until a download lands.
 	    ImageOptions.Builder options = new ImageOptions.Builder(this, "http_user_thumbnail");
	    	options.setSampleRatio(0.1f); 
	   imageLoader =  new ImageLoader2(this,150,150);
	   imageLoader.init();
	   imageLoader.setDefaultImage(R.drawable.main_video_head_def);
	   imageLoader.setOptions(this, options);

 		infoChanged = false;
 		nicknameView = (TextView)findViewById(R.id.user_nickname);
 		genderView = (TextView)findViewById(R.id.user_sex);
 		birthdayView = (TextView)findViewById(R.id.user_birthday);
 		addressView = (TextView)findViewById(R.id.user_address);
 		summaryView = (TextView)findViewById(R.id.user_summary);
 		detailView = (TextView)findViewById(R.id.user_phone);
 		idView = (TextView)findViewById(R.id.user_id);
 		avatarView = (CircleImageView)findViewById(R.id.user_avatar);
 		backButton = (ExtButton)findViewById(R.id.btn_back);
 		saveButton = (Button)findViewById(R.id.btn_save);
 		
 		// Session state 1 switches the save button to the confirm background; the button is shown
 		// in every state.
 		if(UserPrefs.getInstance().getSessionState()==1){
 			 saveButton.setBackgroundResource(R.drawable.public_title_sure);
 		 }
 		saveButton.setOnClickListener(this);
 		saveButton.setVisibility(View.VISIBLE);
 		
 		titleView = (TextView)findViewById(R.id.title);
 		backButton.setOnClickListener(this);
 		
 		thumbnailView = (ImageView)findViewById(R.id.user_audio_thumbnail);
 		thumbnailView.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				// Nothing plays until refreshThumbnail's download has stored a path; playback
 				// errors are only printed.
 				if(!TextUtils.isEmpty(avatarUrl)){
 					try{
 						AudioPlayer.play(UserDetailsInfo.this, avatarUrl);
 					}catch(Exception e){
 						e.printStackTrace();
 					}
 					
 				}
 				
 			}
 		});
 		
 		findViewById(R.id.layout_sex).setOnClickListener(this);
 		findViewById(R.id.layout_birthday).setOnClickListener(this);
 		findViewById(R.id.layout_address).setOnClickListener(this);
 		findViewById(R.id.layout_nickname).setOnClickListener(this);
 		findViewById(R.id.layout_summary).setOnClickListener(this);
 		findViewById(R.id.layout_avatar).setOnClickListener(this);
 		
 		avatarView = (CircleImageView)findViewById(R.id.user_avatar);
 		avatarView.setOnClickListener(this);
 		
 		editAudioButton = (ExtButton)findViewById(R.id.btn_edit_audio);
 		editAudioButton.setOnClickListener(this);
 		editAudioButton.setVisibility(View.VISIBLE);

 		titleView.setText(R.string.user_details_title);
 		
 		if(userInfo!=null){
 			nicknameView.setText(userInfo.getUname());
 			// Sex 0 shows male text and any other value female, matching the 0/1 mapping used when
 			// saving.
 			genderView.setText(userInfo.getSex()==0?"男":"女");
 			addressView.setText(userInfo.getAddress());
 			String birthday = userInfo.getBirthday();
 			// An empty birthday or the literal text null falls back to 1970-01-01, which the
 			// birthday picker can then parse.
 			if(TextUtils.isEmpty(birthday)||"null".equals(birthday))
 				birthdayView.setText("1970-01-01");
 			else
 				birthdayView.setText(birthday);
 			
 			String avstar = userInfo.getAvstar();
 			if(!TextUtils.isEmpty(avstar))
 				imageLoader.displayImage(avstar, avatarView);
 			
 			idView.setText("ID:"+userInfo.getId());
 			summaryView.setText(userInfo.getInfo());
 			detailView.setText(StringUtils.formatPhone(userInfo.getPhone()));
 			
 			refreshThumbnail();
 		}
 	}
 	
 	 
 
 	
 	private void refreshThumbnail(){
 		// Cleared first so a tap during a new download plays nothing stale. The worker thread
 		// writes the field, then posts the visibility change to the UI thread, where views must be
 		// changed.
 		avatarUrl = null;
 		final String audio = UserPrefs.getInstance().getAudioUrl();
 		if(!TextUtils.isEmpty(audio)){
 			TaskExecutor.execute(new Runnable() {
 				@Override
 				public void run() {
 					avatarUrl = DownloadUtil.downloadThumbnail(audio);
 					if(!TextUtils.isEmpty(avatarUrl)){
 						runOnUiThread(new Runnable() {
 							
 							@Override
 							public void run() {
 								thumbnailView.setVisibility(View.VISIBLE); 
 							}
 						});  
 					}else{
 						runOnUiThread(new Runnable() {
 							
 							@Override
 							public void run() {
                                 thumbnailView.setVisibility(View.GONE); 
 							}
 						});
 					}
 				} 
 			});
 			 
 		}else{
 			thumbnailView.setVisibility(View.GONE);
 		}
 	}
 	
 	 @Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		 super.onActivityResult(requestCode, resultCode, data);
 		// Cancelled results are ignored; each case hands its data to the view or field the save
 		// path reads later.
 		if(resultCode == Activity.RESULT_OK){
 			switch(requestCode){
 			 case REQUEST_CAMERA:
 				// The capture went to cameraFile; if that field is null, a fresh camera path is
 				// cropped instead.
 				FileHelper.startCrop(this, cameraFile != null ? cameraFile.getAbsolutePath() : FileHelper.createCameraFilePath());
 				break;
 			 case REQUEST_GALLERY:
					String newCamerFile = ImagePicker.getPathFromIntent(this,data);
					if(!TextUtils.isEmpty(newCamerFile))
	             FileHelper.startCrop(this, newCamerFile);
 				break;
 			case REQUEST_CROP:
 				try {
					// The cropped image is shown at once but uploaded only on save. A null result
					// clears the pending image, while an exception leaves the previous one.
					pendingBitmap = ImagePicker.getBitmapFromIntent(data);
					if(pendingBitmap != null)
					 avatarView.setImageBitmap(pendingBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
 				break;
 			case 56:
 				// Summary text comes back from EditSummaryActivity under the same key it was sent
 				// with.
 				summaryView.setText(data.getStringExtra("summary返回字符串"));
 				break;
 			case 58:
 				if(data!=null){
 					String addressStr = data.getStringExtra("address");
 					// Keep the area codes so submitUserInfo can send them; only the address text
 					// goes to the view.
 					addressCodes = (int[])data.getIntArrayExtra("addressarr");
 					addressView.setText(addressStr);
 				}
 				break; 
 			case 36:
 				// Returning from the audio editor reloads the audio path stored in UserPrefs.
 				refreshThumbnail();
 				break;
 			}
 		}
 		}
 	 
 	  
 		@Override
 		public void onBackPressed() {
 			// The result is set before finish so the caller receives code 50 when something was
 			// saved.
 			AudioPlayer.stop();
 			back();
 			finish();
 		}
 		
 		@Override
 		protected void onDestroy() {
 			// Free the loader and the pending bitmap; nothing reads the bitmap after this.
 			imageLoader.release();
 			if(pendingBitmap != null)
 				pendingBitmap.recycle();
 			super.onDestroy();
 		}
 		
 		@Override
 		public void onPause() {
 			AudioPlayer.stop();
 			// Image loading stays halted until onResume clears the paused flag.
 			imageLoader.setPaused(true);
 			imageLoader.pause();
 			super.onPause();
 		}
 		
 		@Override
 		public void onResume() {
 			imageLoader.setPaused(false);
 			super.onResume();
 		}


 		private void back(){
 			// Result 50 tells the caller the profile changed; otherwise no result is set here.
 			if(infoChanged)
 				setResult(50);//如果更新了信息
 		}
 		
 		@Override
 		public void onClick(View view) {
 			int id = view.getId();
 			if(id == R.id.btn_back){
 				onBackPressed();
 			}else if(id == R.id.layout_sex){
 				// The dialog's true answer means male and false means female.
 				Dialogs.showBoolDialog(this,new Dialogs.BoolCallback() {
 					@Override
 					public void onResult(boolean result) {
 						if(result){
 							genderView.setText("男");
 						}else{
 							genderView.setText("女");
 						}
 					}
 				});
 				
 			}else if(id == R.id.layout_birthday){
 				String  birth = StringUtils.getText(birthdayView);
  				// Text such as 1990-05-17 splits into 1990, 5 and 17, and the month is passed
  				// minus one, as 4. Text without a dash falls back to 1970, 1, 1.
  				String[] birthday = null;
				if(birth.contains("-"))
 					birthday = birth.split("-");
 				else{
 					birthday = new String[3];
 					birthday[0] = "1970";
 					birthday[1] = "1";
 					birthday[2] = "1";
 				} 			
 				net.simonvt.datepicker.aux_2 datePickerDialog = new net.simonvt.datepicker.aux_2(this,
 						dateSetListener, Integer.parseInt(birthday[0]), Integer.parseInt(birthday[1])-1,Integer.parseInt(birthday[2]));
 				datePickerDialog.show();
 				
 			}else if(id == R.id.user_avatar){
 				 showPhotoPicker();
 			}else if(id == R.id.layout_avatar){
 				showPhotoPicker(); 
 			}else if(id == R.id.btn_edit_audio){
 				Intent recordVideo = new Intent(this, EditAudioActivity.class); 
 				startActivityForResult(recordVideo, 36); 
 			}else if(id == R.id.btn_save){
 				// The button stays disabled until the request finishes or the upload fails, so a
 				// second tap cannot start a parallel save.
 				saveButton.setEnabled(false);
 				Dialogs.showLoading(this, "修改资料...");
 				if(pendingBitmap!=null){
 					// A new image is saved to a temp file and uploaded off the UI thread. The
 					// profile is posted only after the upload returns a URL, which is stored on
 					// userInfo.
 					TaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							final String avatarFile = FileHelper.createTempFilePath();
				            BitmapHelper.saveBitmap(pendingBitmap, avatarFile);
				            UserSession.uploadAvatar(avatarFile, new UserSession.AvatarCallback() {
								@Override
								public void onSuccess(String url) {
									infoChanged = true;
									userInfo.setAvstar(url);
									submitUserInfo(); 
								}
								@Override
								public void onFailure() {
									// Re-enabling goes through the UI thread because views must be
									// changed there.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											saveButton.setEnabled(true);
										}
									});
									Dialogs.dismissLoading();
									AppUtils.showMessage(UserDetailsInfo.this, "修改失败,稍后重试");
								}
							});
 						 
 						}
 					});
 				}else
 					submitUserInfo(); 
 			} 
 			
 			else if(id == R.id.layout_address){
 				Intent addressIntent = new Intent(this, AddressActivity.class);
 				startActivityForResult(addressIntent, 58);
 			}else if(id == R.id.layout_nickname){
 				Dialogs.showInputDialog(this,"修改昵称" ,new Dialogs.TextCallback() {
 					@Override
 					public void onSubmit(String text) {
 						nicknameView.setText(text);
 					}
 				});
 				
 			}else if(id == R.id.layout_summary){
 				Intent intent = new Intent(this, EditSummaryActivity.class);
 				// The current summary goes to the editor under the key its result comes back with
 				// in onActivityResult.
 				intent.putExtra("summary返回字符串", summaryView.getText().toString().trim());
 				startActivityForResult(intent, 56);
 				
 			}
 		}

 	    private void showPhotoPicker() {
			// Choice 0 opens the gallery. Any other choice first creates a new cameraFile, so
			// onActivityResult can crop that exact file.
			Dialogs.showChoiceDialog(this,"", new String[] { "相册", "拍照" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which==0){
							ImagePicker.openGallery(UserDetailsInfo.this);
						}
						else{
							cameraFile = new File(FileHelper.createCameraFilePath());
							ImagePicker.openCamera(UserDetailsInfo.this, Uri.fromFile(cameraFile));
					}
						}
					});
		}
 	    
 		private net.simonvt.datepicker.aux_2.aux_3 dateSetListener = new net.simonvt.datepicker.aux_2.aux_3() {
 			@Override
 			public void a(int year, int mo, int day) {
 				// mo is zero-based, so year 2001, mo 2, day 7 builds 2001-03-07. The month is
 				// padded while mo is below 9 (months 1 to 9), and the day while it is 9 or less.
 				String date = year +"-";
 				if(mo<9)
 					date += "0";
 				date += (mo+1)+ "-";
 				if(day<=9)
 					date += "0";
 				date += day;
 				
 				selectedDate = date;
 				birthdayView.setText(date);
 			} 
 		}; 
 		String selectedDate;
  		

 		 final void submitUserInfo(){
 			 				 
 			// Every view is copied into fields before posting, so the request parameters and the
 			// success handler store the same values.
 			nickname = StringUtils.getText(nicknameView);
 			// Only the exact male text maps to 0; anything else sends 1.
 			sexIndex = StringUtils.getText(genderView).equals("男")?0:1;
 			address = StringUtils.getText(addressView);
 			birthday = StringUtils.getText(birthdayView);
 			summary = StringUtils.getText(summaryView);
 			
 			HttpUtil.postAsync("http://api.example/app/openapi/mutual/usermodify", new TextResponseHandler(){
 				@Override
 				public void onFinish() {
 					// onFinish re-enables the button and hides loading; onSuccess and onFailure
 					// hide loading as well.
 					if(saveButton!=null)
 						saveButton.setEnabled(true);
 					Dialogs.dismissLoading();
 				}
 					@Override
 					public void onFailure(Throwable t) {
 						super.onFailure(t);
 						Dialogs.dismissLoading();
 						AppUtils.showMessage(UserDetailsInfo.this, "修改失败,稍后重试");
 						ErrorLogger.logError("updateuserinfo___" + t.getMessage());
 					}
 					@Override
 					public void onSuccess(String t) {
 						Dialogs.dismissLoading();
 						try {
 							SafeJsonObject json = new SafeJsonObject(t);
 							int result = json.getInt("result");
 							// Result 1 means saved: the profile goes to UserPrefs and userInfo,
 							// AppUtils is notified of the change, and onBackPressed closes the
 							// screen with result 50. Any other result shows the server's data
 							// text.
 							if(1 ==result ){
 								infoChanged = true;
 								String areacode = "";
 								// Codes {1,2,3} become 1-2-3. Without new codes, the stored area
 								// code is written empty while the request sends the existing area.
 								if(addressCodes!=null)
 									areacode = addressCodes[0]+"-"+addressCodes[1]+"-"+addressCodes[2];
 								UserPrefs.getInstance().updateProfile(nickname, sexIndex, birthday, address, summary, areacode);
 								AppUtils.notifyLoginChanged(UserDetailsInfo.this);
 								userInfo.setAddress(address);
 								userInfo.setSex(sexIndex);
 								userInfo.setBirthday(birthday);
 								userInfo.setInfo(summary);
 								userInfo.setAudioUrl(UserPrefs.getInstance().getAudioUrl());
 								onBackPressed();
 							} else{
 								String reason = json.getString("data");
 								AppUtils.showMessage(UserDetailsInfo.this, reason);
 							}
 						} catch (JSONException e) { 
 							e.printStackTrace();
 						}
 					}
 				}
 					,
 					new BasicNameValuePair("guid", userInfo.getGuid()),
 					new BasicNameValuePair("nickname", nickname),
 					new BasicNameValuePair("sex", Integer.toString(sexIndex)),
 					new BasicNameValuePair("area", addressCodes==null?userInfo.getArear():(addressCodes[0]+"-"+addressCodes[1]+"-"+addressCodes[2])),
 					new BasicNameValuePair("birthday", birthday),
 					new BasicNameValuePair("summary", summary)
 			);
 		} 
}
