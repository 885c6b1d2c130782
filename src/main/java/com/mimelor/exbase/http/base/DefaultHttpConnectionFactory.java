package com.mimelor.exbase.http.base;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 不管http与https都用这个开建链接
 * 
 * https请求按系统信任的证书与系统的主机名校验。
 */
public class DefaultHttpConnectionFactory implements IHttpConnectionFactory {
	/**
	 * The platform's host name check, taken before this class sets the default
	 */
	private static final HostnameVerifier SYSTEM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Trust the servers the system trusts: certificate chains are checked by the system's trust managers
	 */
	private void trustSystemHosts() {
		// Install a context with the system's trust managers
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(SYSTEM_VERIFIER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public HttpURLConnection createConnection(String url) throws Exception {
		if (url.contains("https://")) {
			trustSystemHosts();
		}

		HttpURLConnection HttpUrlConn = (HttpURLConnection) new URL(url).openConnection();
		if (HttpUrlConn instanceof HttpsURLConnection) {
			((HttpsURLConnection) HttpUrlConn).setHostnameVerifier(SYSTEM_VERIFIER);
		}

		HttpUrlConn.setDoInput(true);
		HttpUrlConn.setUseCaches(false);
		HttpUrlConn.setConnectTimeout(HttpConstant.CONNECT_TIME_OUT);
		HttpUrlConn.setRequestProperty("x-up-calling-line-id", HttpConstant.PHONE_NUMBER);
		return HttpUrlConn;
	}
}
