/*
 * Image-loading listener that fades a view in over 500 ms the first time a URI finishes loading,
 * and remembers each URI it has faded in a list.
 */
package com.zenlevio.ui.view;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fades an image in the first time its URI is shown by this listener.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	private final List<String> displayedImages = new ArrayList<String>();

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A null bitmap or view leaves the URI unrecorded, so a later successful load still fades.
		// contains scans the whole list.
		if (loadedImage != null && view != null && !displayedImages.contains(imageUri)) {
			FadeInBitmapDisplayer.animate(view, 500);
			displayedImages.add(imageUri);
		}
	}

	/**
	 * Forgets every URI, so each one fades once more.
	 */
	public void clearList() {
		displayedImages.clear();
	}
}
