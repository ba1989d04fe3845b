/*
 * Popup that lists the available streams above an anchor view, best quality first. show ranks the
 * stream keys through DefinitionManager and splits each "key;name" entry. It then adds one row per
 * entry, tagged with its key and wired to the click listener, and draws the current definition in
 * a highlight colour. getInstance hands out one popup per Context.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lecloud.skin.R;
import com.lecloud.skin.a.DefinitionManager;

/**
 *      定义PlayerWindow的Popup子窗口
 *      加载并控制 Popup码流选择界面
 */
public class StreamPopWindow extends BasePopup {
    /**
     * Held by getInstance and replaced when a caller passes a different Context.
     */
    private static StreamPopWindow instance;
    private LinearLayout streamLayout;

    private PopupWindow popup;
    private View contentView;

    private String[] definitions;
    private DefinitionManager definitionManager;
    private View.OnClickListener clickListener;

    private int itemWidth;
    private int itemHeight;
    private int totalHeight;

    @Override
    protected void initViews() {
        contentView = createView();
        streamLayout = (LinearLayout) contentView.findViewById(R.id.streamLayout);
    }

    @Override
    protected void initDimens() {
        definitionManager = DefinitionManager.getInstance();
        itemWidth = (int)context.getResources().getDimension(R.dimen.streams_item_width);
        itemHeight = (int)context.getResources().getDimension(R.dimen.streams_item_height);
    }

    public void show(View anchor, String currentDefinition, String[] streams, boolean extraStream) {
        if (streams == null || streams.length == 0) {
            return;
        }

        // An unknown key makes sortStreams return an empty array, so no rows are added, but the
        // popup is still shown.
        String[] video_definition = definitionManager.sortStreams(streams, extraStream);
        String[] dnames = new String[video_definition.length];
        definitions = new String[video_definition.length];

        for (int i = 0; i < video_definition.length; i++) {
            if (video_definition[i] != null) {
                String[] deftemp = video_definition[i].split(";");
                definitions[i] = deftemp[0];
                dnames[i] = deftemp[1];
            }
        }
        // Uses the number of streams passed in; the y offset below uses this height to raise the
        // popup.
        totalHeight = itemHeight * streams.length;

        streamLayout.removeAllViews();
        for (int i = 0; i < definitions.length; i++) {
            if (definitions[i] != null && !definitions[i].equals("")) {
                LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.item_streams, null);
                // The key is kept as the row's tag, so a listener reading the tag of the clicked
                // view gets the stream key.
                itemLayout.setTag(definitions[i]);
                TextView tv = (TextView) itemLayout.findViewById(R.id.item_stream);
                String rateName = dnames[i];
                Log.d("StreamPopWindow", "RateName:" + rateName);
                tv.setText(rateName);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.letv_dimens_text_5));
                if (TextUtils.equals(currentDefinition, definitions[i])) {
                    tv.setTextColor(context.getResources().getColor(R.color.letv_color_ff00a0e9));
                }
                itemLayout.setVisibility(View.VISIBLE);
                // The listener is attached here, so setClickListener must be called before show; a
                // later call leaves existing rows unchanged.
                itemLayout.setOnClickListener(this.clickListener);
                streamLayout.addView(itemLayout);
            }
        }
        popup = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // Centres the popup on the anchor and lifts it above. With itemWidth 200 and an anchor 100
        // wide, x = -50; with itemHeight 40, three streams and an anchor 50 high, y = -(120 + 50 +
        // 10) = -180.
        int x = -(itemWidth - anchor.getWidth()) / 2;
        int y = -(totalHeight + anchor.getHeight() + 10);
        popup.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public View createView() {
        return inflater.inflate(R.layout.view_streams_layout, null);
    }

    public boolean isShowing() {
        return popup == null ? false : popup.isShowing();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Keeps the popup while the same Context asks; a different Context gets a new popup.
     */
    public static StreamPopWindow getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new StreamPopWindow(context);
        }
        return instance;
    }

    public StreamPopWindow(Context context) {
        super(context);
    }
}
