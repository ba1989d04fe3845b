// Stand-in for the ad SDK's action: one request to the ad service and the result it brought back.
package com.jallatix.android;

import android.os.Bundle;

public class JallaTixAction {
	public final Bundle result = new Bundle();
}
