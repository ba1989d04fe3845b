package com.landerix.kx.http;

import com.rd.net2.TextResponseHandler;

/**
 * A text reply callback delivered on the main thread, as com.rd.net2.TextResponseHandler.
 */
public class HttpCallback extends TextResponseHandler {
}
