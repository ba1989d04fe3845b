/*
 * Holds one comment panel adapter. dismissCommentPanel closes its comments only if they are
 * visible and then drops the reference, so a repeat call returns false until setCommentPanel is
 * called again.
 */
package com.landerix.kx;

import com.landerix.kx.adapter.VideoListAdapter;

public abstract class CommentTotggleBaseActivity extends BaseActivity
{
	
	 protected VideoListAdapter commentPanel;
	
	 public final void setCommentPanel(VideoListAdapter cp)
	 {
		 commentPanel = cp;
	 }
	
	 /**
	  * 关闭评论窗
	  * @return 是否有评论窗口打开，并关闭，如果没有打开，直接返回false
	  */
	 protected final boolean dismissCommentPanel()
	 {
		 boolean b = commentPanel!=null && commentPanel.isCommentsVisible();
		 if(b)
		 {
			 commentPanel.toggleComments();
			 commentPanel = null;
		 }
		 return b;
	 }
	
}
