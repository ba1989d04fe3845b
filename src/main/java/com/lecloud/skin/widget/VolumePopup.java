/*
 * Shows a vertical seek bar in a popup window placed over an anchor view, shared per Context
 * through getInstance. The BasePopup hooks inflate the layout and read the bar's size from
 * dimension resources. show builds a new window of that size on each call, and dismiss and
 * isShowing act on the most recent one.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.lecloud.skin.R;

public class VolumePopup extends BasePopup {
	private PopupWindow popupWindow;
	private static VolumePopup instance;
	private View contentView;
	private VerticalSeekBar seekBar;
	private int seekBarWidth, seekBarHeight;

	/**
	 * Lazy singleton: later calls with the same Context return that same popup; a different
	 * Context gets a new popup bound to it.
	 */
	public static VolumePopup getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new VolumePopup(context);
		}
		return instance;
	}

	public VolumePopup(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		contentView = createView();
		seekBar = (VerticalSeekBar) contentView
				.findViewById(R.id.vertical_Seekbar);
	}

	@Override
	protected void initDimens() {
		seekBarWidth = (int) context.getResources().getDimension(
				R.dimen.volume_seekbar_width);
		seekBarHeight = (int) context.getResources().getDimension(
				R.dimen.volume_seekbar_height);

	}

	/**
	 * The duration argument becomes the bar's progress. The popup is centred on the anchor and
	 * raised so its bottom sits a quarter of the anchor's height below the anchor's top. For
	 * example, a 40-wide bar over a 100-wide view gives xoff -30, so the popup shifts right by 30.
	 */
	public void show(View v, int duration) {
		this.popupWindow = new PopupWindow(contentView, seekBarWidth,
				seekBarHeight, false);
		popupWindow.setBackgroundDrawable(null);
		if (popupWindow != null) {
			seekBar.setProgress(duration);
			int xoff = (seekBarWidth - v.getWidth()) / 2;
			popupWindow
					.showAsDropDown(v, -xoff, -(seekBarHeight + v.getHeight()
							* 3 / 4));
		}
	}

	public void dismiss() {
		if (this.popupWindow != null) {
			this.popupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		return this.popupWindow == null ? false : this.popupWindow.isShowing();
	}

	public View createView() {
		return inflater.inflate(
				R.layout.view_volume_seekbar, null);
	}

	public void setListener(VerticalSeekBarListener listener) {
		seekBar.setListener(listener);
	}

	public void setProgress(int progress) {
		// Ignored if initViews has not yet set the bar.
		if (seekBar != null) {
			seekBar.setProgress(progress);
		}
	}
}
