package com.landerix.kx.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.image.cache.ClassifyEventListener;
import com.landerix.kx.BaseActivity;
import com.landerix.kx.R;
import com.landerix.kx.device.AppHelper;
import com.landerix.kx.manager.LikeManager;
import com.landerix.kx.model.VideoItem;
import com.rd.model.IVideoItemInfo;
import com.rd.ui.ByTurnsImageView;

import java.util.ArrayList;

/**
 * Grid of videos for the older home, feed and nearby pages: thumbnail (its shots play by turns
 * while the grid rests), title, like and comment counts, and optionally author, topic and
 * distance. A tap opens the video's detail page. A keyword shows only the videos whose title or
 * description holds it.
 */
public class NearVideoAdapter extends BaseAdapter implements View.OnClickListener {

    private final BaseActivity activity;
    private final ClassifyEventListener imageLoader;
    private final ClassifyEventListener headLoader;
    private final ArrayList<IVideoItemInfo> items = new ArrayList<IVideoItemInfo>();
    private final ArrayList<IVideoItemInfo> shown = new ArrayList<IVideoItemInfo>();
    private final ArrayList<ByTurnsImageView> thumbnails = new ArrayList<ByTurnsImageView>();
    private boolean showDistance, showAuthor, showTopic, showComment;
    private String keyword;
    private int position = -1;

    public NearVideoAdapter(BaseActivity activity, ClassifyEventListener imageLoader, ClassifyEventListener headLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.headLoader = headLoader;
    }

    public void setShowDistance(boolean show) {
        showDistance = show;
    }

    public void setShowAuthor(boolean show) {
        showAuthor = show;
    }

    public void setShowTopic(boolean show) {
        showTopic = show;
    }

    public void setShowComment(boolean show) {
        showComment = show;
    }

    public void initData() {
        clear();
    }

    public void addData(ArrayList<IVideoItemInfo> list) {
        addItems(list);
    }

    public void clearData() {
        clear();
    }

    public void addItems(ArrayList<IVideoItemInfo> list) {
        if (list != null) {
            items.addAll(list);
        }
        filter();
    }

    public void clear() {
        stopPlayback();
        items.clear();
        filter();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        filter();
    }

    private void filter() {
        shown.clear();
        for (IVideoItemInfo item : items) {
            if (TextUtils.isEmpty(keyword) || contains(item.getTitle(), keyword) || contains(item.getDescription(), keyword)) {
                shown.add(item);
            }
        }
        notifyDataSetChanged();
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    /** The grid scrolls to this item at its next scroll report. */
    public void setPosition(int position) {
        this.position = position;
    }

    public void refreshLikeState() {
        notifyDataSetChanged();
    }

    public void updateLayout() {
        notifyDataSetChanged();
    }

    /** While the grid rests, the thumbnails of the fully visible cells play their shots by turns. */
    public void updateScroll(AbsListView grid, int scrollState) {
        if (position >= 0 && position < getCount()) {
            grid.setSelection(position);
            position = -1;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            View thumb = cell.findViewById(R.id.vvMainVideoThumbnail);
            if (thumb instanceof ByTurnsImageView) {
                boolean inside = cell.getTop() >= 0 && cell.getBottom() <= grid.getHeight();
                ((ByTurnsImageView) thumb).setAutoPlay(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && inside);
            }
        }
    }

    public void stopPlayback() {
        for (ByTurnsImageView thumb : thumbnails) {
            thumb.setAutoPlay(false);
        }
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.classify_video_list_view_item, parent, false);
            thumbnails.add((ByTurnsImageView) convertView.findViewById(R.id.vvMainVideoThumbnail));
            convertView.setOnClickListener(this);
        }
        IVideoItemInfo item = shown.get(position);
        convertView.setTag(item);

        ByTurnsImageView thumb = (ByTurnsImageView) convertView.findViewById(R.id.vvMainVideoThumbnail);
        thumb.setAutoPlay(false);
        thumb.clearViews();
        String[] shots = item.getVideoShots();
        if (shots != null && shots.length > 1) {
            for (int i = 0; i < shots.length && i < 3; i++) {
                imageLoader.loadImage(shots[i], thumb.getOrCreateView(i));
            }
        } else {
            imageLoader.loadImage(item.getValidThumbnailUrl(), thumb.getOrCreateView(0));
        }

        headLoader.loadImage(item.getHead(), (ImageView) convertView.findViewById(R.id.ivMainVideoHead));
        setText(convertView, R.id.tvMainVideoAuthor, showAuthor ? item.getAuthor("") : null);
        setText(convertView, R.id.tvdistance, showDistance ? item.getdistance() : null);
        String title = item.getTitle("");
        if (showTopic && !TextUtils.isEmpty(item.getVideoTypes())) {
            title = "#" + item.getVideoTypes() + "# " + title;
        }
        setText(convertView, R.id.tvMainVideoTitle, title);
        Button zan = (Button) convertView.findViewById(R.id.btnItemZan);
        zan.setText(String.valueOf(item.getZan()));
        zan.setSelected(LikeManager.getInstance().isLiked(item));
        setText(convertView, R.id.btnItemCmt, showComment ? String.valueOf(item.getCmtCount()) : null);
        return convertView;
    }

    private static void setText(View cell, int id, String text) {
        TextView view = (TextView) cell.findViewById(id);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    @Override
    public void onClick(View cell) {
        Object item = cell.getTag();
        if (item instanceof VideoItem) {
            AppHelper.openVideoDetail(activity, (VideoItem) item);
        }
    }
}
