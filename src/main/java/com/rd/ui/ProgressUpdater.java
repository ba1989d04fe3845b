/*
 * A Runnable that pushes a score onto the ScoreView's progress bar. It is posted to the bar, so it
 * runs on that view's thread.
 */
package com.rd.ui;

final class ProgressUpdater implements Runnable {
    final int max;
    final int progress;
    final ScoreView scoreView;

    ProgressUpdater(final ScoreView view, final int max, final int progress) {
	scoreView = view;
	this.max = max;
	this.progress = progress;
    }

    @Override
    public final void run() {
	int max = this.max;
	// A max of 0 is replaced by the progress, which fills the bar.
	if (max == 0) {
	    // 无法获取max时，progressBar满格
	    max = progress;
	}
	scoreView.progressBar.setMax(max);
	int progress = this.progress;
	// The floor is a fifth of the original max: with max 100 and progress 10, the bar shows 20.
	// With max 0, the floor is 0.
	if (progress < this.max / 5) {
	    // smallest value is 1/5 * max
	    progress = this.max / 5;
	}
	scoreView.progressBar.setProgress(progress);
    }
}
