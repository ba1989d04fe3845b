/*
 * Presents privacy settings as five collapsible rows, each with a panel of radio-style text
 * options whose checked state is shown by a right-hand radio_checked drawable. onCreate reads the
 * current values from the UserSettings singleton to mark the initial choices. It then wires row
 * clicks to onClick, which toggles panel visibility, and option clicks to one listener per group.
 * Each group listener moves the checked drawable to the tapped option and writes that option's
 * one-letter code through UserSession.setUserConfig under its ConfigType. The observer and chat
 * groups remember their checked view in observerSelected and chatSelected, while each two-option
 * group simply clears its sibling.
 */
package com.rd.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.user.UserSession;
import com.rd.user.UserSettings;
import com.rd.model.ConfigType;
import com.landerix.lib.R;

public class YinSiActivity extends Activity implements OnClickListener {

	/**
	 * Expandable option panels, each switched between VISIBLE and GONE by onClick when its header
	 * row is tapped.
	 */
	LinearLayout observerPanel, chatPanel, idolPanel, friendPanel, favPanel;
	/**
	 * Option views, suffixed by the code each one saves: A, F, G or J for observer, F or J for
	 * chat, and F or T for idol, friend and fav.
	 */
	TextView observerA, observerF, observerG, observerJ, chatF, chatJ, idolF,
			idolT, friendF, friendT, favF, favT;
	/**
	 * Header rows; a tap on one toggles the panel beneath it.
	 */
	LinearLayout observerRow, chatRow, idolRow, friendRow, favRow;
	/**
	 * The option that currently shows radio_checked in the four-way observer group and the two-way
	 * chat group, kept so the next tap can clear its marker; stays null when the stored code
	 * matches none of the options.
	 */
	View observerSelected, chatSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yinsi);

		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.yinsi_title);

		observerPanel = (LinearLayout) findViewById(R.id.observer_panel);
		chatPanel = (LinearLayout) findViewById(R.id.chat_panel);
		idolPanel = (LinearLayout) findViewById(R.id.idol_panel);
		friendPanel = (LinearLayout) findViewById(R.id.friend_panel);
		favPanel = (LinearLayout) findViewById(R.id.fav_panel);

		observerA = (TextView) findViewById(R.id.observer_a);
		observerF = (TextView) findViewById(R.id.observer_f);
		observerG = (TextView) findViewById(R.id.observer_g);
		observerJ = (TextView) findViewById(R.id.observer_j);

		chatF = (TextView) findViewById(R.id.chat_f);
		chatJ = (TextView) findViewById(R.id.chat_j);

		idolT = (TextView) findViewById(R.id.idol_t);
		idolF = (TextView) findViewById(R.id.idol_f);

		friendF = (TextView) findViewById(R.id.friend_f);
		friendT = (TextView) findViewById(R.id.friend_t);
		favF = (TextView) findViewById(R.id.fav_f);
		favT = (TextView) findViewById(R.id.fav_t);

		chatRow = (LinearLayout) findViewById(R.id.chat_row);
		idolRow = (LinearLayout) findViewById(R.id.idol_row);
		friendRow = (LinearLayout) findViewById(R.id.friend_row);
		observerRow = (LinearLayout) findViewById(R.id.observer_row);
		favRow = (LinearLayout) findViewById(R.id.fav_row);

		observerRow.setOnClickListener(this);
		chatRow.setOnClickListener(this);
		idolRow.setOnClickListener(this);
		friendRow.setOnClickListener(this);
		favRow.setOnClickListener(this);

		// Both options of a group share one listener, which tells them apart by view id.
		favT.setOnClickListener(favListener);
		favF.setOnClickListener(favListener);

		idolT.setOnClickListener(idolListener);
		idolF.setOnClickListener(idolListener);

		chatJ.setOnClickListener(chatListener);
		chatF.setOnClickListener(chatListener);

		friendF.setOnClickListener(friendListener);
		friendT.setOnClickListener(friendListener);

		observerA.setOnClickListener(observerListener);
		observerF.setOnClickListener(observerListener);
		observerG.setOnClickListener(observerListener);
		observerJ.setOnClickListener(observerListener);

		// Each boolean setting marks the T option when true and the F option otherwise, so exactly
		// one option of each pair starts checked.
		if (UserSettings.getInstance().isFriendOpen()) {
			friendT.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.radio_checked, 0);
		} else {
			friendF.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.radio_checked, 0);
		}
		if (UserSettings.getInstance().isFav()) {
			favT.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.radio_checked, 0);
		} else {
			favF.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.radio_checked, 0);
		}
		if (UserSettings.getInstance().isIdolOpen()) {
			idolT.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.radio_checked, 0);
		} else {
			idolF.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.radio_checked, 0);
		}
		// getChat and getObserver must return non-null because equals is called on the result; a
		// code other than the listed letters leaves that group with nothing checked and its
		// selected field null.
		String tmp = UserSettings.getInstance().getChat();
		if (tmp.equals("F")) {
			chatF.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.radio_checked, 0);
			chatSelected = chatF;
		} else if (tmp.equals("J")) {
			chatJ.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.radio_checked, 0);
			chatSelected = chatJ;
		}

		tmp = UserSettings.getInstance().getObserver();
		if (tmp.equals("A")) {
			observerA.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.radio_checked, 0);
			observerSelected = observerA;
		} else if (tmp.equals("F")) {
			observerF.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.radio_checked, 0);
			observerSelected = observerF;
		} else if (tmp.equals("G")) {
			observerG.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.radio_checked, 0);
			observerSelected = observerG;
		} else if (tmp.equals("J")) {
			observerJ.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.radio_checked, 0);
			observerSelected = observerJ;
		}

	}

	// Shows or hides the options panel that belongs to the clicked row.
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.chat_row) {
			if (chatPanel.getVisibility() != View.VISIBLE) {
				chatPanel.setVisibility(View.VISIBLE);
			} else {
				chatPanel.setVisibility(View.GONE);
			}
		} else if (id == R.id.friend_row) {
			if (friendPanel.getVisibility() != View.VISIBLE) {
				friendPanel.setVisibility(View.VISIBLE);
			} else {
				friendPanel.setVisibility(View.GONE);
			}
		} else if (id == R.id.idol_row) {
			if (idolPanel.getVisibility() != View.VISIBLE) {
				idolPanel.setVisibility(View.VISIBLE);
			} else {
				idolPanel.setVisibility(View.GONE);
			}
		} else if (id == R.id.observer_row) {
			if (observerPanel.getVisibility() != View.VISIBLE) {
				observerPanel.setVisibility(View.VISIBLE);
			} else {
				observerPanel.setVisibility(View.GONE);
			}
		} else if (id == R.id.fav_row) {
			if (favPanel.getVisibility() != View.VISIBLE) {
				favPanel.setVisibility(View.VISIBLE);
			} else {
				favPanel.setVisibility(View.GONE);
			}
		}
	}

	OnClickListener observerListener = new OnClickListener() {
		public void onClick(View v) {
			final int id = v.getId();
			// The old marker is cleared only when a different option was checked; tapping the
			// already-checked option just reapplies the drawable and saves the same code again.
			// Example: with observerA checked, tapping observerG clears A, marks G and saves "G".
			if (observerSelected != null
					&& id != observerSelected.getId()) {
				((TextView) observerSelected)
						.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			// Recorded before the id branch so the next tap can clear this view.
			observerSelected = v;
			if (id == R.id.observer_a) {
				((TextView) observerA).setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.radio_checked, 0);
				UserSession.setUserConfig(ConfigType.OBSERVER, "A");
			} else if (id == R.id.observer_g) {
				((TextView) observerG).setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.radio_checked, 0);
				UserSession.setUserConfig(ConfigType.OBSERVER, "G");
			} else if (id == R.id.observer_f) {
				((TextView) observerF).setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.radio_checked, 0);
				UserSession.setUserConfig(ConfigType.OBSERVER, "F");
			} else if (id == R.id.observer_j) {
				((TextView) observerJ).setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.radio_checked, 0);
				UserSession.setUserConfig(ConfigType.OBSERVER, "J");
			}
		}
	};

	OnClickListener chatListener = new OnClickListener() {
		public void onClick(View v) {
			final int id = v.getId();
			// Same pattern as the observer group: clear the previous choice only if it differs
			// from the tapped one.
			if (chatSelected != null
					&& id != chatSelected.getId()) {
				((TextView) chatSelected)
						.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			chatSelected = v;
			if (id == R.id.chat_j) {
				chatJ.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.radio_checked, 0);
				UserSession.setUserConfig(ConfigType.CHAT, "J");
			} else if (id == R.id.chat_f) {
				chatF.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.radio_checked, 0);
				UserSession.setUserConfig(ConfigType.CHAT, "F");
			}
		}
	};

	OnClickListener friendListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Any id other than friend_f is treated as the T option; only friendF and friendT use
			// this listener, so that branch means friendT.
			if (id == R.id.friend_f) {
				friendF.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.radio_checked, 0);
				friendT.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				UserSession.setUserConfig(ConfigType.FRIENDOPEN, "F");
			} else {
				friendT.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.radio_checked, 0);
				friendF.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				UserSession.setUserConfig(ConfigType.FRIENDOPEN, "T");
			}

		}

	};

	OnClickListener idolListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// As with friends, every id other than idol_f counts as idolT.
			if (id == R.id.idol_f) {
				idolF.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.radio_checked, 0);
				idolT.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				UserSession.setUserConfig(ConfigType.IDOLOPEN, "F");
			} else {
				idolT.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.radio_checked, 0);
				idolF.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				UserSession.setUserConfig(ConfigType.IDOLOPEN, "T");
			}

		}

	};

	OnClickListener favListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Unlike the friend and idol listeners, both ids are checked explicitly, so a view
			// with any other id changes nothing.
			if (id == R.id.fav_f) {
				favF.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.radio_checked, 0);
				favT.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				UserSession.setUserConfig(ConfigType.FAV, "F");
			} else if (id == R.id.fav_t) {
				favT.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.radio_checked, 0);
				favF.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				UserSession.setUserConfig(ConfigType.FAV, "T");
			}

		}

	};
}
