/*
 * Edits a text summary: the edit box is filled from an intent extra, and confirm returns the
 * trimmed text under the same extra key with RESULT_OK. The back button finishes with no result,
 * so the caller keeps its old summary.
 */
package com.rd.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rd.user.UserPrefs;
import com.landerix.lib.R;

public class EditSummaryActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_summary);
		
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView) findViewById(R.id.title_text))
		.setText("文本简介");
		
		Button confirmButton = (Button) findViewById(R.id.confirm_button);// 确认按钮,在标题中
		UserPrefs.getInstance();
		// Session state 1 gives the confirm button a different background.
		if (UserPrefs.getSessionState() == 1) {
			confirmButton
					.setBackgroundResource(R.drawable.public_title_sure);
		}
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The same key carries the text in and out, so the caller reads the result under
				// the key it sent.
				intent.putExtra("summary返回字符串", summaryEdit.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		summaryEdit = (EditText) findViewById(R.id.summary_edit);
		// With no extra, the box starts empty.
		summaryEdit.setText(getIntent().getStringExtra("summary返回字符串"));
	}
	
	EditText summaryEdit;
}
