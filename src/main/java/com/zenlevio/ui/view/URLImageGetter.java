/*
 * Supplies images for Html.fromHtml from a file cache on external storage and downloads missing
 * ones in the background. getDrawable maps each source to a file named by its MD5 plus an
 * extension. A cached, decodable file is returned directly; otherwise a placeholder is returned
 * and a download is started, at most once per source. When a download succeeds, the stored HTML is
 * parsed into the TextView again, which calls getDrawable again and now finds the file.
 */
package com.zenlevio.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.widget.TextView;

import com.zenlevio.common.utils.Utils;
import com.zenlevio.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class URLImageGetter implements Html.ImageGetter {
	/**
	 * 上下文对象
	 */
	private Context context;

	/**
	 * 显示html文本的textView
	 */
	private TextView textView;

	/**
	 * 需要显示的html文本
	 */
	private String html;

	/**
	 * 保存有所有正在请求的图片名称，以防出现重复请求的现象
	 */
	private Set<String> imageSet;

	/**
	 * 图片保存的路径
	 */
	private String saveDir;

	/**
	 * HTML中图片的方法实现只需要实现{@link Html.ImageGetter}接口即可
	 */
	public URLImageGetter(Context contxt, TextView view, String html) {
		context = contxt;
		textView = view;
		this.html = html;

		imageSet = new HashSet<String>();
		String sdcardPath = Environment.getExternalStorageDirectory()
				.toString();
		// Files go under a folder named after the package at the external storage root.
		saveDir = sdcardPath + "/" + context.getPackageName() + "/";
	}

	@Override
	public Drawable getDrawable(String source) {
		String imageName = Utils.getMd5(source); // 图片名称、没有后缀名
		// The extension is everything from the last dot: "img/a.png" gives ".png", while "a" with
		// no dot, or a dot only at index 0, keeps ".jpg".
		int extIndex = source.lastIndexOf(".");
		String ext = ".jpg"; // 图片后缀名
		if (extIndex > 0) {
			ext = source.substring(extIndex);
		}
		String savePath = saveDir + imageName + ext; // 图片的保存路径
		File imgFile = new File(savePath);
		Drawable d = null;

		if (imgFile.exists()) { // 若图片已存在，则不需要再次网络获取
			d = Drawable.createFromPath(savePath);
		}
		if (d == null) { // 图片不存在或已损坏时重新下载
			// 启动异步任务开始下载图片
			if (addImageName(source)) {
				new ImageGetterAsyncTask().execute(source, savePath);
			}
			d = context.getResources().getDrawable(R.drawable.empty_holder); // 返回一个空白的底图
		}
		// Html needs bounds on the drawable; intrinsic size shows the image unscaled, and the
		// placeholder is treated the same way.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

	/**
	 * synchronized guards the set; the result of add doubles as the "not yet requested" test.
	 */
	private synchronized boolean addImageName(String imageName) {
		return imageSet.add(imageName);
	}

	public class ImageGetterAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread; each successful download triggers a full re-render, so a page
			// with n images may be set up to n more times.
			if (result) { // 如果下载了图片，就重新再次调用setText
				textView.setText(Html.fromHtml(html, URLImageGetter.this, null));
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String source = params[0];
			InputStream in = null;
			try {
				// BufferedHttpEntity holds the whole body in memory, so the stream stays readable
				// after the request completes.
				HttpGet http = new HttpGet(Utils.getFullUrl(source));
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(http);
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
						response.getEntity());
				in = bufferedHttpEntity.getContent();
			} catch (Exception e) {
				if (in != null) {
					try {
						in.close();
					} catch (Exception ex) {
						return false;
					}
				}
			}

			// A null stream means the request failed; no file is written.
			if (in == null) {
				return false;
			}

			try {
				String savePath = params[1];
				File imgFile = new File(savePath);

				File basePathFile = imgFile.getParentFile(); // 基本路径
				// The package folder is created on the first download.
				if (!basePathFile.exists()) { // 基本路径不存在时，创建基本路径
					basePathFile.mkdirs();
				}

				FileOutputStream fileout = new FileOutputStream(imgFile);
				byte[] buffer = new byte[1024];
				try {
					int len;
					// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
					while ((len = in.read(buffer)) != -1) {
						fileout.write(buffer, 0, len);
					}
					fileout.flush();
				} finally {
					if (fileout != null) {
						fileout.close();
					}
				}
				return true; // 下载完成后返回 true
			} catch (Exception e) {
				e.printStackTrace();
				new File(params[1]).delete(); // 不完整的文件不留作缓存
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

	}

}
