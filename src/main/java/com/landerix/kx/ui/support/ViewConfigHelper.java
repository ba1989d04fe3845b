/*
 * Returns a touch slop from a ViewConfiguration, with the variant chosen by SDK level when the
 * class loads: the scaled paging touch slop from level 11, otherwise the scaled touch slop.
 */
package com.landerix.kx.ui.support;

import android.os.Build;
import android.view.ViewConfiguration;

public final class ViewConfigHelper {

	private static ConfigImpl impl;
	static {
        if (Build.VERSION.SDK_INT >= 11) {
            impl = new Api11ConfigImpl();
        } else {
            impl = new BaseConfigImpl();
        }
	}
	
	public static final int getTouchSlop(ViewConfiguration configuration) {
        return impl.getTouchSlop(configuration);
	}
	
    static interface ConfigImpl {
    	int getTouchSlop(ViewConfiguration configuration);
    }
    
    static final class Api11ConfigImpl implements ConfigImpl {

    	@Override
    	public final int getTouchSlop(ViewConfiguration configuration) {
    		// Uses the paging-specific threshold where the platform offers one, rather than the
    		// general touch slop.
    		return configuration.getScaledPagingTouchSlop();
    	}
    }
    
    static final class BaseConfigImpl implements ConfigImpl {

    	@Override
    	public final int getTouchSlop(
    			ViewConfiguration configuration) {
    		return configuration.getScaledTouchSlop();
    	}
    }
}
