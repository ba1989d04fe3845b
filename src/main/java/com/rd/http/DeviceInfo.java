/*
 * Sends form POST requests on daemon worker threads through one shared HTTP client, and reports
 * each outcome to an AuthCallback as start, then success or failure, then finish. post registers a
 * task that has a Context under weak references so cancelRequests can reach it later. The task
 * checks a volatile cancelled flag before starting, right after building the request and again
 * after the response, and cancel also aborts a connection already open. readBody turns the
 * response entity into text, for failure reports as well as successes.
 */
package com.rd.http;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Asynchronous HTTP client: each request is a url-encoded UTF-8 form POST run on a worker
 * thread, with its outcome handed to an {@link AuthCallback}. Requests sent with a Context can
 * be cancelled together through {@link #cancelRequests(Context)}; a cancelled request reports
 * nothing more.
 */
public class DeviceInfo {
	/**
	 * Twenty seconds in milliseconds, used alike for the pool wait, the connect timeout and the
	 * socket read timeout.
	 */
	private static final int DEFAULT_TIMEOUT = 20 * 1000;

	private final DefaultHttpClient httpClient;
	private final ExecutorService threadPool;
	/**
	 * The keys are weak, so a Context no longer referenced elsewhere drops out together with its
	 * list, and the task references are weak, so this map never keeps a task alive. All access
	 * holds this map's own monitor.
	 */
	private final Map<Context, List<WeakReference<RequestTask>>> requestMap =
			new WeakHashMap<Context, List<WeakReference<RequestTask>>>();

	public DeviceInfo() {
		BasicHttpParams params = new BasicHttpParams();
		ConnManagerParams.setTimeout(params, DEFAULT_TIMEOUT);
		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT);
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUserAgent(params, getUserAgent());
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe manager lets many pool threads share this one client at the same time.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
		// A cached pool starts a new thread whenever none is idle, so requests never wait behind
		// each other; daemon threads do not keep the process alive.
		threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "DeviceInfo-request");
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * For example "Mozilla/5.0 (Linux; U; Android 15; Pixel 8)".
	 */
	public static String getUserAgent() {
		return "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Sets the connect and read timeouts of later requests, in milliseconds.
	 */
	public void setTimeout(int timeout) {
		// Changes the params of the shared client in place, so the new values apply to every
		// caller of this instance, not just one request.
		HttpParams params = httpClient.getParams();
		ConnManagerParams.setTimeout(params, timeout);
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
	}

	public void post(String url, RequestParams params, AuthCallback callback) {
		// Without a Context the request is not registered and cannot be cancelled through
		// cancelRequests.
		post(null, url, params, callback);
	}

	/**
	 * The same as {@link #post(String, RequestParams, AuthCallback)}; the upload classes call it
	 * by this name.
	 */
	public void request(String url, RequestParams params, AuthCallback callback) {
		post(null, url, params, callback);
	}

	public void post(Context context, String url, RequestParams params, AuthCallback callback) {
		RequestTask task = new RequestTask(url, params, callback);
		// Only requests with a Context are tracked; with null the task is simply run.
		if (context != null) {
			synchronized (requestMap) {
				List<WeakReference<RequestTask>> list = requestMap.get(context);
				if (list == null) {
					list = new ArrayList<WeakReference<RequestTask>>();
					requestMap.put(context, list);
				}
				// Prunes entries whose task was collected or has finished, so the list of a
				// long-lived Context does not grow by one entry per request.
				Iterator<WeakReference<RequestTask>> it = list.iterator();
				while (it.hasNext()) {
					RequestTask old = it.next().get();
					if (old == null || old.done) {
						it.remove();
					}
				}
				list.add(new WeakReference<RequestTask>(task));
			}
		}
		// Executed only after registration, so a cancelRequests call made after post returns
		// always finds the task.
		threadPool.execute(task);
	}

	/**
	 * Cancels the requests sent with this context that have not finished yet; their callbacks get
	 * no further calls.
	 */
	public void cancelRequests(Context context) {
		List<WeakReference<RequestTask>> list;
		synchronized (requestMap) {
			// The list is removed under the lock but cancelled outside it, so post is not blocked
			// while connections abort; a request posted afterwards starts a fresh list.
			list = requestMap.remove(context);
		}
		if (list != null) {
			for (WeakReference<RequestTask> ref : list) {
				RequestTask task = ref.get();
				if (task != null) {
					task.cancel();
				}
			}
		}
	}

	private final class RequestTask implements Runnable {
		private final String url;
		private final RequestParams params;
		private volatile HttpPost post;
		private final AuthCallback callback;
		/**
		 * Written by cancel from any thread and read by the worker at each checkpoint in run.
		 */
		volatile boolean cancelled;
		/**
		 * Set in the finally block of run on every path; post reads it to prune finished tasks.
		 */
		volatile boolean done;

		RequestTask(String url, RequestParams params, AuthCallback callback) {
			this.url = url;
			this.params = params;
			this.callback = callback;
		}

		void cancel() {
			cancelled = true;
			// Reads post once into a local because the worker may assign it at any moment; if no
			// request exists yet, the worker's check after creating it returns instead.
			HttpPost p = post;
			if (p != null) {
				p.abort();
			}
		}

		@Override
		public void run() {
			try {
				if (cancelled) {
					return;
				}
				if (callback != null) {
					callback.sendStartMessage();
				}
				int status = 0;
				String body = null;
				Throwable error = null;
				try {
					// Assigned before the cancelled check, so a racing cancel either finds this
					// request and aborts it or is seen by the check below, since both fields are
					// volatile.
					post = new HttpPost(url);
					if (cancelled) {
						return;
					}
					if (params != null) {
						post.setEntity(new UrlEncodedFormEntity(params.getParamsList(), HTTP.UTF_8));
					}
					// readBody unpacks the answer when the response declares gzip encoding.
					post.addHeader("Accept-Encoding", "gzip");
					HttpResponse response = httpClient.execute(post);
					StatusLine statusLine = response.getStatusLine();
					status = statusLine.getStatusCode();
					// The body is read for error statuses too, so a failure report carries the
					// server's text.
					body = readBody(response.getEntity());
					// Statuses of 300 and above count as failures, for example 404 becomes an
					// HttpResponseException with code 404 and the reason phrase.
					if (status >= 300) {
						error = new HttpResponseException(status, statusLine.getReasonPhrase());
					}
				} catch (IOException e) {
					// Network failures, aborts and read errors land here with body still null.
					error = e;
				} catch (RuntimeException e) {
					// For example an empty URL or one without a host: reported like any failed
					// request.
					error = e;
				}
				// A cancel that arrived while the request ran suppresses every report, including
				// finish.
				if (cancelled || callback == null) {
					return;
				}
				if (error == null) {
					callback.sendSuccessMessage(status, body);
				} else {
					callback.sendFailureMessage(error, body);
				}
				callback.sendFinishMessage();
			} finally {
				// Runs on every path, including the early returns, so a cancelled task is marked
				// done as well.
				done = true;
			}
		}
	}

	/**
	 * Reads the whole body as text, unpacking gzip; "" when there is no body.
	 */
	private static String readBody(HttpEntity entity) throws IOException {
		if (entity == null) {
			return "";
		}
		Header encoding = entity.getContentEncoding();
		// Only a gzip Content-Encoding is unpacked; any other encoding is read as it is.
		if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
			entity = new GzipDecompressingEntity(entity);
		}
		// UTF-8 is only the fallback charset, used when the entity names none.
		String text = EntityUtils.toString(entity, HTTP.UTF_8);
		// A null result from EntityUtils becomes an empty string, so callers always get text.
		return text == null ? "" : text;
	}
}
