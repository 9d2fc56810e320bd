/*
 * Hands out the ImageLoader singleton and one shared set of display options. The options show the
 * same placeholder while loading, for an empty URI and on failure, and cache both in memory and on
 * disk.
 */
package com.zenlevio.common.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenlevio.ui.R;

/**
 * The ImageLoader set up by MLApplication and the display options of icons and photos.
 */
public class ImageLoaderFactory {

	private static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.empty_holder)
			.showImageForEmptyUri(R.drawable.empty_holder)
			.showImageOnFail(R.drawable.empty_holder)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/**
	 * Icon and photo options are the same object, so a change to IMAGE_OPTIONS affects both.
	 */
	public static DisplayImageOptions getIconImageOptions() {
		return IMAGE_OPTIONS;
	}

	public static DisplayImageOptions getPhotoImageOptions() {
		return IMAGE_OPTIONS;
	}

}
