/*
 * Installs itself as the process default uncaught-exception handler. On a crash it turns the
 * throwable into its printed stack trace and posts it as form fields, together with device and
 * version data. init must run first, because it stores the Context and the previous handler.
 * uncaughtException calls handleException, which starts the upload on a new thread through
 * sendCrashLogMessage and postFrom. postFrom's callback counts down a latch that the crashing
 * thread waits on. Other private helpers build a multipart file upload, a library-based file
 * upload and an XML post.
 */
package com.mimelor.module.masp.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.mimelor.exbase.http.base.FileRange;
import com.mimelor.exbase.http.base.FormFile;
import com.mimelor.exbase.http.base.HttpClient;
import com.mimelor.exbase.http.base.HttpRequest;
import com.mimelor.exbase.http.base.HttpResponse;
import com.mimelor.exbase.http.bean.FSResultBean;
import com.mimelor.exbase.utils.DateUtil;
import com.mimelor.module.masp.bean.config.SettingBean;
import com.mimelor.module.masp.config.SettingBus;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide uncaught-exception handler. It prints the stack trace, posts it to the URL stored
 * under "new:logUrl" (waiting for the reply at most 3 seconds), then hands the exception on to the
 * previous handler, which on Android ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * Receives the response body on success, or the string "FAIL" when postFrom catches an
	 * exception.
	 */
	public interface ExceptionLog
	{
		public void postFinish(String result);
	}

	/**
	 * Holds whatever handler was installed before init, possibly null. When it is null,
	 * uncaughtException returns after the upload wait without passing the exception on.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;// 系统默认的UncaughtException处理类
	private static CrashHandler INSTANCE = new CrashHandler();// CrashHandler实例
	/**
	 * Set by init. handleException reads preferences through it and postFrom reads settings
	 * through it, so init must run before any crash is handled.
	 */
	private Context mContext;// 程序的Context对象
	/**
	 * Written by upload from the server's SAVEDBYTECOUNT after an HTTP 200 reply.
	 */
	long serverFileLength = 0;

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler()
	{
	}

	public static CrashHandler getInstance()
	{
		return INSTANCE;
	}

	/**
	 * 初始化
	 *
	 * @param context
	 */
	public void init(Context context)
	{
		mContext = context;
		// The previous handler is captured before this one replaces it, so crashes still reach it
		// afterwards.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// The upload runs on its own thread; the crashing thread waits for it (at most 3000 ms)
		// before the previous handler ends the process.
		CountDownLatch posted = new CountDownLatch(1);
		// The latch is awaited only when an upload was started; otherwise control goes straight to
		// the previous handler.
		if (handleException(ex, posted))
		{
			// await returns false on timeout, and that result is ignored. A slow or unreachable
			// server therefore delays the handoff by up to 3 seconds.
			try
			{
				// 最多等待3秒
				posted.await(3000, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the wait early; the exception is still passed on below.
				e.printStackTrace();
			}
		}
		if (mDefaultHandler != null)
		{
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 *
	 * @param ex
	 * @param posted 上传结束时计数
	 * @return 是否开始上传崩溃日志
	 */
	private boolean handleException(Throwable ex, final CountDownLatch posted)
	{
		if (ex == null)
		{
			return false;
		}

		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		// printStackTrace writes the full trace, including any "Caused by" chains, into the
		// string.
		ex.printStackTrace(printWriter);

		final String result = stringWriter.toString();
		System.err.println(result);

		// The URL comes from key "new:logUrl" in the "ExJsCustomParam" preferences. An empty or
		// absent value means no upload and a false return.
		String logUrl = mContext.getSharedPreferences("ExJsCustomParam", Context.MODE_PRIVATE).getString("new:logUrl","");
		if (!TextUtils.isEmpty(logUrl))
		{
			sendCrashLogMessage(result, logUrl, new ExceptionLog() {
				@Override
				public void postFinish(String result)
				{
					// Counts down on success and on failure alike, because postFrom calls
					// postFinish in both its try and catch paths.
					posted.countDown();
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * 拼装崩溃日志的标题和内容
	 *
	 * @param ex 异常信息
	 */
	private void saveCrashLogInSdcard(final String ex)
	{
		SettingBus settingBus = SettingBus.getInstance();
		SettingBean bean = settingBus.getmSettingBean(mContext);
		// Builds a title of the form deviceName___clientVersion___yyyy-MM-dd-HH-mm-ss, followed by
		// a text body with version, SDK and error.
		String deviceName = "___" + bean.getClientVersion()
				+ "___" + DateUtil.getCurrentTime("yyyy-MM-dd-HH-mm-ss");
		final String title = bean.getDeviceName() + deviceName;
		final String content = "Title: " + title + "\nVersion: "
				+ bean.getClientVersion() + "\nSDK: " + bean.getSdkVersion()
				+ "\nError: " + ex;
	}

	/**
	 * 在新线程中上传崩溃日志
	 *
	 * @param logText  log 内容
	 * @param url      上传的 url.
	 * @param callBack 回调
	 */
	public void sendCrashLogMessage(final String logText, final String url, final ExceptionLog callBack)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// Gives the new thread a Looper before postFrom runs on it.
				Looper.prepare();
				CrashHandler.this.postFrom(url, logText, callBack);
				// loop() is entered only after postFrom returns, so the callback has already fired
				// by then.
				Looper.loop();
			}
		}.start();
	}

	private void uploadFile(String actionUrl, String uploadFilePath)
	{
		try
		{
			URL url = new URL(actionUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			/* 设置传送的Method=POST */
			conn.setRequestMethod("POST");
			/* 设置请求头 */
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// The boundary in this header must match the delimiters written below. The closing
			// delimiter adds a trailing "--".
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "---------7d4a6d158c9--------");

			/* 设置DataOutputStream */
			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			ds.writeBytes("--" + "---------7d4a6d158c9--------" + "\r\n");
			// The part is always named crash_log.txt, whatever the local file path is.
			ds.writeBytes("Content-Disposition: form-data;"
					+ "name=\"file\";"
					+ "filename=\"" + "crash_log.txt\"" + "\r\n");
			ds.writeBytes("\r\n");
			/* 取得文件的FileInputStream */
			FileInputStream fStream = new FileInputStream(uploadFilePath);
			/* 每次读取1KB的数据 */
			int bufferSize = 1024;
			// The file is copied into the request in 1 KB chunks until read returns -1.
			byte[] buffer = new byte[bufferSize];
			int length = -1;

			/* 从文件读取数据至缓冲区 */
			while ((length = fStream.read(buffer)) != -1)
			{
				/* 将资料写入DataOutputStream中 */
				ds.write(buffer, 0, length);
			}
			ds.writeBytes("\r\n");
			ds.writeBytes("--" + "---------7d4a6d158c9--------" + "--" + "\r\n");

			/* close streams */
			fStream.close();
			ds.flush();
			ds.close();

			// getInputStream throws on an error status. The catch then prints the failure, so only
			// an HTTP 200 prints the response.
			InputStream in = conn.getInputStream();
			int res = conn.getResponseCode();
			if (res == HttpURLConnection.HTTP_OK)
			{
				String response = readStream(in);
				System.out.println(response);
				System.out.println("上传成功");
			}
			in.close();
			conn.disconnect();

		}
		catch (Exception e)
		{
			System.out.println("上传失败" + e.getMessage());
		}

	}

	private boolean upload(String uploadPath, String filePath)
	{
		boolean result = false;
		HttpRequest request = new HttpRequest(uploadPath, null, FSResultBean.class);
		// The range passed is 0 to 524288 (1024 * 512).
		FileRange fileRange = new FileRange(0, 1024 * 512);
		FormFile formFile = new FormFile(filePath, fileRange);
		List<FormFile> fileParams = new ArrayList<FormFile>();
		fileParams.add(formFile);
		request.setFiles(fileParams);
		request.setListener(new HttpRequest.DoRequestListener()
		{
			@Override
			public void processData(int responseCode)
			{
			}

		});

		HttpResponse response = HttpClient.doHttpPostRequest(request);
		// On HTTP 200 the parsed FSResultBean's SAVEDBYTECOUNT is stored and true is returned;
		// otherwise the result stays false.
		if (HttpURLConnection.HTTP_OK == response.getResponseCode())
		{
			serverFileLength = ((FSResultBean) response.getResponseData()).SAVEDBYTECOUNT;
			result = true;
		}
		return result;
	}

	private void postFrom(String actionUrl, String newVerInfo, ExceptionLog callBack)
	{
		SettingBean bean = SettingBus.getInstance().getmSettingBean(mContext);

		URL url = null;
		HttpURLConnection httpConnection = null;

		try
		{
			url = new URL(actionUrl);
			// 此URL的连接
			httpConnection = (HttpURLConnection) url.openConnection();

			httpConnection.setRequestMethod("POST");
			httpConnection.setDoOutput(true);
			httpConnection.setDoInput(true);
			httpConnection.setUseCaches(false);

			// Both the read and the connect limits are 5 seconds.
			httpConnection.setReadTimeout(5000);       //设置读取数据时的超时时长
			httpConnection.setConnectTimeout(5000);     //设置连接时的超时时长
			httpConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");  //设置参数类型是urlencoded
			OutputStream outStream = httpConnection.getOutputStream();
			// HashMap iteration order is unspecified, so the fields may appear in any order in the
			// body.
			Map<String, String> params = new HashMap<String, String>();
			params.put("appLog.device_id", bean.getDeviceUniqueId());
			params.put("appLog.device_version", bean.getSdkVersion());
			params.put("appLog.app_version", bean.getClientVersion());
			params.put("appLog.error_time", DateUtil.getCurrentTime("yyyy-MM-dd-HH-mm-ss"));
			params.put("appLog.error_content", newVerInfo);

			StringBuilder sb = new StringBuilder();
			if (!params.isEmpty())
			{
				for (Map.Entry<String, String> entry : params.entrySet())
				{
					sb.append(entry.getKey()).append("=");
					// Only the values are URL-encoded. A null value makes encode throw
					// NullPointerException, which the catch turns into a "FAIL" callback.
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
				}
				// Removes the trailing '&', so "a=1&b=2&" becomes "a=1&b=2".
				sb.deleteCharAt(sb.length() - 1);
			}

			// The encoded form is ASCII, so the platform default charset used by getBytes yields
			// the same bytes.
			outStream.write(sb.toString().getBytes());
			outStream.flush();
			outStream.close();

			// getOutputStream has already connected, so this call has no further effect.
			httpConnection.connect();
			String strVal = readStream(httpConnection.getInputStream());
			// The callback receives the server's whole response body as text.
			callBack.postFinish(strVal);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			callBack.postFinish("FAIL");
		}
		finally
		{
			if (httpConnection != null)
			{
				httpConnection.disconnect();
			}
		}
	}

	private static byte[] postXml(String uploadPath, final String xml, final String encode) throws Exception
	{
		// Content-Length uses the byte count in the given encoding, not the character count; in
		// UTF-8, "é" counts as 2 bytes.
		byte[] data = xml.getBytes(encode);
		URL url = new URL(uploadPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);// 不使用缓存
		conn.setRequestProperty("Content-Type", "text/xml; charset=" + encode);// 告诉服务器，发送的是xml数据
		conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		OutputStream outStream = conn.getOutputStream();
		outStream.write(data);
		outStream.flush();
		outStream.close();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
		{
			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * 从输入流中读取数据
	 *
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	private static String readStream(InputStream inputStream) throws Exception
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Reads 1 KB at a time until end of stream, then closes both streams. toString decodes the
		// bytes with the platform default charset.
		while ((len = inputStream.read(buffer)) != -1)
		{
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inputStream.close();
		return outStream.toString();
	}
}
