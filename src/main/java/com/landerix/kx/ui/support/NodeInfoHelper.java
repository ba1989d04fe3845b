/*
 * Wraps an accessibility node held as a plain Object and forwards addAction, setClassName and
 * setScrollable to a NodeImpl chosen once by SDK level in the static initializer. Only
 * Api14NodeImpl casts the object to AccessibilityNodeInfo, so below level 14 every call falls to
 * BaseNodeImpl and does nothing. Equality and hash code are delegated to the wrapped object, so
 * two wrappers around equal nodes compare equal.
 */
package com.landerix.kx.ui.support;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class NodeInfoHelper{

	/**
	 * Adds nothing to Api14NodeImpl, so level 16 and up get the same direct calls.
	 */
	static final class Api16NodeImpl extends Api14NodeImpl{
		
	}
	
	/**
	 * Each method casts the wrapped object to AccessibilityNodeInfo, which throws
	 * ClassCastException if the wrapper holds any other type.
	 */
	static class Api14NodeImpl extends BaseNodeImpl{

		@Override
		public final void addAction3(Object obj, int action) {
			((AccessibilityNodeInfo) obj).addAction(action);
		}

		@Override
		public final void setClassName3(Object obj, CharSequence charSequence) {
			((AccessibilityNodeInfo) obj).setClassName(charSequence);
		}

		@Override
		public final void setScrollable3(Object obj, boolean scroll) {
			((AccessibilityNodeInfo) obj).setScrollable(scroll);
		}
	};

	
	/**
	 * Fallback for levels below 14: every method ignores its arguments.
	 */
	static class BaseNodeImpl implements NodeImpl{

		@Override
		public void addAction3(Object obj, int action) {
			
		}

		@Override
		public void setClassName3(Object obj, CharSequence className) {
			
		}

		@Override
		public void setScrollable3(Object obj, boolean scrollable) {
			
		}		
	}
	
	
	interface NodeImpl {

		/**
		 * 添加action
		 */
		void addAction3(Object object, int action);


		void setClassName3(Object object, CharSequence className);

		void setScrollable3(Object object, boolean scrollable);

	}

	private static NodeImpl impl;
	static {
		int version = Build.VERSION.SDK_INT;
		if (version >= 16) {
			impl = new Api16NodeImpl();
		} else
		if (version >= 14) {
			impl = new Api14NodeImpl();
		} else {
			impl = new BaseNodeImpl();
		}
	}
	
	public NodeInfoHelper(Object info) {
		this.info = info;
	}

	public final Object getInfo(){
		return info;
	}
	
	public final void addAction2(int action) {
		impl.addAction3(info, action);
	}
	
	
	public final void setClassName2(CharSequence charSequence) {
		impl.setClassName3(info, charSequence);
	}

	
	public final void setScrollable2(boolean scroll) {
		impl.setScrollable3(info, scroll);
	}

	
	private final Object info;
	@Override
	public final int hashCode() {
		// A null node hashes to 0, which matches equals treating two null-wrapping helpers as
		// equal.
		return this.info == null ? 0 : this.info.hashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		boolean equals = true;
		if (this != obj) {
			if (obj == null) {
				return false;
			}

			if (this.getClass() != obj.getClass()) {
				return false;
			}
			
			NodeInfoHelper other = (NodeInfoHelper) obj;
			if (this.info == null) {
				if (other.info != null) {
					return false;
				}
			} else if (!this.info.equals(other.info)) {
				return false;
			}
		}

		return equals;
	}
}
