/*
 * Callback for a click on an image, identified by its flat index.
 */
package com.zenlevio.ui.view;

public interface ImageViewDelegate {
	public void customOnImageClick(int flatIndex);
}
