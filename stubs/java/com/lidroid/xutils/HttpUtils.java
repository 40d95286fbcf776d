// Stand-in replacing xUtils 2 (written from the app's calls): sends a request on a background thread, reports on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	public HttpUtils() {
	}

	/**
	 * POST sends params as a url-encoded form, or as multipart/form-data once a File was added.
	 * GET appends the text params to the url. The callback runs on the main thread.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		// Returns nothing, where xUtils 2 hands back an HttpHandler that can cancel the request.
		// Only onSuccess or onFailure reach the callback here, never onStart or onLoading as in
		// xUtils 2.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final int[] code = new int[1];
				try {
					final String result = request(method, url, params, code);
					post(new Runnable() {
						@Override
						public void run() {
							if (callBack != null) {
								callBack.onSuccess(new ResponseInfo<String>(code[0], result));
							}
						}
					});
				} catch (Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
					post(new Runnable() {
						@Override
						public void run() {
							if (callBack != null) {
								callBack.onFailure(error, msg);
							}
						}
					});
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static String request(HttpRequest.HttpMethod method, String url, RequestParams params, int[] code)
			throws IOException, HttpException {
		boolean get = method == HttpRequest.HttpMethod.GET;
		if (params == null) {
			params = new RequestParams();
		}
		String target = url;
		if (get) {
			String query = params.toQueryString();
			if (query.length() > 0) {
				target = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestMethod(get ? "GET" : "POST");
			if (!get) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", params.getContentType());
				conn.setFixedLengthStreamingMode((int) params.getContentLength());
				OutputStream out = conn.getOutputStream();
				try {
					params.writeTo(out);
				} finally {
					out.close();
				}
			}
			code[0] = conn.getResponseCode();
			if (code[0] < 200 || code[0] >= 300) {
				String reason = conn.getResponseMessage();
				throw new HttpException(code[0], "HTTP " + code[0] + (reason != null ? " " + reason : ""));
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				return decode(bytes.toByteArray(), conn.getContentType());
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static String decode(byte[] body, String contentType) {
		String charset = "UTF-8";
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase(Locale.US).startsWith("charset=")) {
					charset = part.substring(8).replace("\"", "").trim();
				}
			}
		}
		try {
			return new String(body, charset);
		} catch (Exception e) {
			try {
				return new String(body, "UTF-8");
			} catch (IOException impossible) {
				throw new RuntimeException(impossible);
			}
		}
	}
}
