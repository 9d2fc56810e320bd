// Small working replacement of xUtils 2, written for this project from the app's calls.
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
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/** Nothing is cached here, so there is nothing to configure. */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	/**
	 * Sends on a background thread and calls back on the main thread: onSuccess with the body for
	 * a 2xx answer, else onFailure with the status (0 when nothing answered) and the body or reason.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// The onStart and onLoading callbacks are never called, unlike xUtils 2.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String query = params.getQueryString();
				int status;
				String text;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(query.isEmpty() ? url
							: url + (url.indexOf('?') < 0 ? '?' : '&') + query).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod(method.name());
					// Only the query string and headers are sent, never a body, unlike xUtils 2,
					// which writes body parameters as the request entity.
					for (String[] header : params.getHeaders()) {
						conn.addRequestProperty(header[0], header[1]);
					}
					status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					text = in == null ? "" : read(in);
					if (!(status >= 200 && status < 300) && text.isEmpty()) {
						text = conn.getResponseMessage();
					}
					conn.disconnect();
				} catch (IOException e) {
					status = 0;
					text = e.toString();
				}
				final int code = status;
				final String body = text;
				handler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (code >= 200 && code < 300) {
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						} else {
							callBack.onFailure(new HttpException(code, body), body);
						}
					}
				});
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
