/*
 * Empties the shared image loader's memory and disk caches, then deletes everything under the app
 * cache directory, all on the calling thread.
 */
package com.zenlevio.common.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Clears the image caches and the app's cache directory; returns when done.
 */
public class CacheClearHelper {

	public static void clearCache(Context context) {
		ImageLoader imageLoader = ImageLoaderFactory.getImageLoader();
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();
		deleteContents(context.getCacheDir());
	}

	/**
	 * Recurses first because a directory can be deleted only once it is empty. The dir itself is
	 * kept, and failed deletes are ignored.
	 */
	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}

}
