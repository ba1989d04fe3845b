/*
 * Static facade over View features added at different Android levels: the static initializer picks
 * the deepest ViewImpl the device supports, and each public method forwards to it. The
 * implementations form a chain Base, Api9, Api11, Api14, Api16, Api17, each overriding only what
 * its level adds. On an older device a call therefore falls back to inherited behavior, such as a
 * delayed post instead of an animation-frame post, a fixed return value or a no-op.
 */
package com.landerix.kx.ui.support;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

public final class ViewCompatHelper {
	
	/**
	 * Adds nothing to Api16ViewImpl, so level 17 and up behave the same.
	 */
	static final class Api17ViewImpl extends Api16ViewImpl {
		Api17ViewImpl() {
		}
	}
	
	static class Api16ViewImpl extends Api14ViewImpl {
		Api16ViewImpl() {
		}

		@Override
		public final void postInvalidateOnAnimation(View view) {
			view.postInvalidateOnAnimation();
		}

		@Override
		public final void postOnAnimation(View view, Runnable runnable) {
			view.postOnAnimation(runnable);
		}
		@Override
		public final int getImportantForAccessibility(View view) {
			return view.getImportantForAccessibility();
		}
		@Override
		public final void setImportantForAccessibility(View view) {
			// Takes no value from the caller and always passes the fixed value 1.
			view.setImportantForAccessibility(1);
		}
	}
	
	
	static class Api14ViewImpl extends Api11ViewImpl {
		Api14ViewImpl() {
		}

		@Override
		public final boolean canScrollHorizontally(View view, int i) {
			return view.canScrollHorizontally(i);
		}

		@Override
		public final void setAccessibilityDelegate(View view, DatabaseHelper helper) {
			// The helper's getDelegate result must be a View.AccessibilityDelegate, or the cast
			// throws.
			view.setAccessibilityDelegate((android.view.View.AccessibilityDelegate) helper.getDelegate());
		}
	}

	static class Api11ViewImpl extends Api9ViewImpl {
		Api11ViewImpl() {
		}

		/**
		 * Replaces BaseViewImpl's fixed 10 ms with the animation framework's frame delay; the
		 * inherited delayed-post fallbacks read it on levels 11 to 15, since Api16ViewImpl
		 * overrides those posts.
		 */
		@Override
		final long getFrameDelay() {
			return ValueAnimator.getFrameDelay();
		}

		@Override
		public final void setLayerType(View view, int i) {
			// Passes a null Paint, so the layer gets no custom paint.
			view.setLayerType(i, null);
		}
	}

	static class Api9ViewImpl extends BaseViewImpl {
		Api9ViewImpl() {
		}

		@Override
		public final int getOverScrollMode(View view) {
			return view.getOverScrollMode();
		}
	}

	
	static class BaseViewImpl implements ViewImpl {
		BaseViewImpl() {
		}

		@Override
		public boolean canScrollHorizontally(View view, int direction) {
			return false;
		}

		@Override
		public int getOverScrollMode(View view) {
			// Fixed value returned below level 9, where no view is queried.
			return 2;
		}

		@Override
		public void setAccessibilityDelegate(View view, DatabaseHelper helper) {
		}

		@Override
		public void postInvalidateOnAnimation(View view) {
			// Approximates an animation-frame invalidate by invalidating after one frame delay: 10
			// ms here, or ValueAnimator's delay from level 11.
			view.postInvalidateDelayed(this.getFrameDelay());
		}

		@Override
		public void postOnAnimation(View view, Runnable runnable) {
			view.postDelayed(runnable, this.getFrameDelay());
		}

		/**
		 * Milliseconds, as handed to postDelayed and postInvalidateDelayed.
		 */
		long getFrameDelay() {
			return 10;
		}

		@Override
		public int getImportantForAccessibility(View view) {
			return 0;
		}

		@Override
		public void setImportantForAccessibility(View view) {
		}

		@Override
		public void setLayerType(View view, int layerType) {
		}
	}
	
	
	interface ViewImpl {
		boolean canScrollHorizontally(View view, int i);

		int getOverScrollMode(View view);

		void postOnAnimation(View view, Runnable runnable);

		void postInvalidateOnAnimation(View view);

		int getImportantForAccessibility(View view);

		void setImportantForAccessibility(View view);

		void setAccessibilityDelegate(View view, DatabaseHelper helper);

		void setLayerType(View view, int layerType);
	}
	
	/**
	 * Assigned once when the class loads; every public method reads it.
	 */
	static ViewImpl impl;

	static {
		int version = Build.VERSION.SDK_INT;
		if (version >= 17) {
			impl = new Api17ViewImpl();
		} else if (version >= 16) {
			impl = new Api16ViewImpl();
		} else if (version >= 14) {
			impl = new Api14ViewImpl();
		} else if (version >= 11) {
			impl = new Api11ViewImpl();
		} else if (version >= 9) {
			impl = new Api9ViewImpl();
		} else {
			impl = new BaseViewImpl();
		}
	}
	
	public static boolean canScrollHorizontally(View view, int i) {
		return impl.canScrollHorizontally(view, i);
	}
	public static int getOverScrollMode(View view){
		return impl.getOverScrollMode(view);
	}
	
	
	/**
	 * 设置DelegateView用于辅助功能
	 */
	public static void setAccessibilityDelegate(View view,
			DatabaseHelper val) {
		impl.setAccessibilityDelegate(view, val);
	}
	
	public static void postInvalidateOnAnimation(View view) {
		impl.postInvalidateOnAnimation(view);
	}
	
	
	public static void postOnAnimation(View view, Runnable runnable) {
		impl.postOnAnimation(view, runnable);
	}
	
	public static int getImportantForAccessibility(View view) {
		return impl.getImportantForAccessibility(view);
	}
	public static void setImportantForAccessibility(final View view) {
		impl.setImportantForAccessibility(view);
	}
	
	
	public static void setLayerType(View view, int layerType) {
		impl.setLayerType(view, layerType);
	}
}
