package com.mimelor.exbase.http.base;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 不管http与https都用这个开建链接
 * 
 * https请求会忽略证书错误与主机名校验。
 */
public class DefaultHttpConnectionFactory implements IHttpConnectionFactory {
	private final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * Trust every server - don't check for any certificate
	 */
	private void trustAllHosts() {
		// Create a trust manager that does not validate certificate chains
		final TrustManager[] trustAllCerts = new TrustManager[] {
		new X509TrustManager() {
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[] {};
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}
		} };

		// Install the all-trusting trust manager
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public HttpURLConnection createConnection(String url) throws Exception {
		if (url.contains("https://")) {
			trustAllHosts();
		}

		HttpURLConnection HttpUrlConn = (HttpURLConnection) new URL(url).openConnection();
		if (HttpUrlConn instanceof HttpsURLConnection) {
			((HttpsURLConnection) HttpUrlConn).setHostnameVerifier(DO_NOT_VERIFY);
		}

		HttpUrlConn.setDoInput(true);
		HttpUrlConn.setUseCaches(false);
		HttpUrlConn.setConnectTimeout(HttpConstant.CONNECT_TIME_OUT);
		HttpUrlConn.setRequestProperty("x-up-calling-line-id", HttpConstant.PHONE_NUMBER);
		return HttpUrlConn;
	}
}
