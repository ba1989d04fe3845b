// Stand-in for the LeCloud SDK's request callback: told of a request's parsed result or its error.
package com.lecloud.common.base.net;

import com.android.levolley.prn;

public interface BaseCallback {
	void onSuccess(Object result);

	void onFail(prn error);
}
