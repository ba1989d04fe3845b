/*
 * Wraps one Apache HttpClient that speaks HTTP on port 80 and TLS on port 443 through a pooled,
 * thread-safe connection manager, and sends GET requests with it. Callers usually take the shared
 * object from getInstance and then call fetch, fetchWithParams or upload. Each of these returns
 * the response body as text read by HttpUtil.readStream. Failures during a request are rethrown as
 * UploadException. upload differs from the others by retrying against a second address when the
 * first request fails.
 */
package com.media.upload.sdk.core.http;

import android.util.Log;

import com.media.upload.sdk.core.common.Config;
import com.media.upload.sdk.core.common.UploadException;
import com.media.upload.sdk.core.util.HttpUtil;

import java.security.KeyStore;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class SecureHttpClient {
    /**
     * Created lazily by getInstance on the first call and reused by every later call to it.
     */
    private static SecureHttpClient instance = null;

    /**
     * Connect and read timeouts in milliseconds, applied last in the constructor.
     */
    private final int connectTimeout = 5000;
    private final int readTimeout = 15000;
    
    private HttpClient client;
    private HttpParams params;

    public SecureHttpClient() {
        try {
            // load(null, null) yields an empty key store for the parent factory; the certificate
            // checks on layered sockets come from the trust managers set up inside
            // TlsSocketFactory.
            KeyStore localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            localTrustStore.load(null, null);
            SSLSocketFactory sslfactory = new TlsSocketFactory(localTrustStore);
            // Server hostnames are matched against the certificate with the library's
            // browser-compatible verifier.
            sslfactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            //HttpParams
            params = new BasicHttpParams();
            // These 10-second values are overwritten below on the same params object, before the
            // client is built.
            HttpConnectionParams.setConnectionTimeout(params, 10000); //前10秒连接超时
            HttpConnectionParams.setSoTimeout(params, 10000); //之后10秒响应时间

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            //Protocol Register
            SchemeRegistry schemeReg = new SchemeRegistry();
            schemeReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeReg.register(new Scheme("https", sslfactory, 443));

            // The pool lets one client serve callers on several threads at once.
            ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(params, schemeReg);
			//keep the connect timeout       
	        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);  
	        //set the socket timeout        
	        HttpConnectionParams.setSoTimeout(params, readTimeout);        
	        
            // The client gets the same params object, so the 5000 ms connect and 15000 ms read
            // timeouts are the ones in effect. The retry handler then resends a failed request up
            // to 3 times, even after it was already sent.
            this.client = new DefaultHttpClient(mgr, params);
            ((AbstractHttpClient)client).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, true));
        } catch (Exception e) {
            // Any setup error, such as a key store or TLS context failure, leaves a default client
            // that has none of the timeouts, schemes or retry settings above.
            this.client = new DefaultHttpClient();
            Log.d("uploadsdk", e.toString());
        }
    }
    
    public static SecureHttpClient getInstance() {
        if (instance == null) {
            instance = new SecureHttpClient();
        }
        
        return instance;
    }
    
    /**
     * Sends a plain GET to url and returns the body whatever the HTTP status is. A network error,
     * or a reply with no entity, surfaces as UploadException.
     */
    public final String fetch(String url) throws UploadException {
        try { 
            HttpGet httpget = new HttpGet(url);
            HttpResponse response = this.client.execute(httpget);

            int state = response.getStatusLine().getStatusCode();
            return HttpUtil.readStream(response.getEntity().getContent());

        } catch (Exception e) {
            throw new UploadException(e);
        }
    }
    
    /**
     * The encoded pairs go into the query string after '?' on Config.uploadUrl. Building the URL
     * happens outside the try block, so errors there are not wrapped.
     */
    public final String upload(List<NameValuePair> pairs) throws UploadException {
        String paramstr = HttpUtil.encodeParams(pairs);
        String url = Config.uploadUrl+"?"+paramstr;
        
        HttpGet httpget = new HttpGet(url);
        Log.d("uploadsdk"," upload url : " + httpget.getURI().toString());
        HttpResponse response;
        try {
            response = this.client.execute(httpget);
            Log.d("uploadsdk"," http response: " + response.getStatusLine().getStatusCode());
            
            int state = response.getStatusLine().getStatusCode();
            return HttpUtil.readStream(response.getEntity().getContent()).toString();
        } catch (Exception e){	
			e.getLocalizedMessage();
			Log.d("uploadsdk"," http exception : " + e.getLocalizedMessage());

        	// retry against the fallback address, sending the parameters as headers
        	try {
        		// Fallback: the same pairs are sent to Config.mobileUrl as request headers instead
        		// of query parameters. The body is returned for 200 and for any other status
        		// alike, and only a second failure becomes UploadException, carrying that second
        		// exception.
        		HttpGet mobileHttpGet = new HttpGet(Config.mobileUrl);
        		for (NameValuePair pair : pairs) {
        			 mobileHttpGet.addHeader(pair.getName(), pair.getValue());
                }
	            response = this.client.execute(mobileHttpGet);
	            if (response.getStatusLine().getStatusCode() == 200) {
		            return HttpUtil.readStream(response.getEntity().getContent());
	            } else {
		            return HttpUtil.readStream(response.getEntity().getContent());
	            }
            } catch (Exception exc) {
                throw new UploadException(exc);
            }
        }
    }

    /**
     * Works like upload without the fallback: it appends the encoded pairs to the caller's url
     * after '?' and returns the body.
     */
    public final String fetchWithParams(String url, List<NameValuePair> pairs) throws UploadException {

        String paramstr = HttpUtil.encodeParams(pairs);
        String realurl = url+"?"+paramstr;
        HttpGet httpget = new HttpGet(realurl);
        HttpResponse response;
        try {
            response = this.client.execute(httpget);
            int state = response.getStatusLine().getStatusCode();
            return HttpUtil.readStream(response.getEntity().getContent()).toString();
        } catch (Exception e){
            throw new UploadException(e);
        }
    }
}
