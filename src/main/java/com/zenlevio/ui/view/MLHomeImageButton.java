/*
 * Image button that swaps between two remotely loaded bitmaps to show a pressed state.
 * downloadImage starts both loads at one shared target size, and each callback stores its bitmap.
 * The touch listener is installed only once both bitmaps are present. The normal bitmap is shown
 * as soon as it arrives, so the button can display before the pressed image is ready.
 */
package com.zenlevio.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.zenlevio.common.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MLHomeImageButton extends ImageButton {
	private Bitmap normalBitmap;
	private Bitmap selectedBitmap;
	/**
	 * Shared by both loads so the two states are decoded to the same size.
	 */
	private ImageSize targetImageSize= new ImageSize(50, 77);
	
	public MLHomeImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void downloadImage(String normalPic, String pickedPic,ImageLoader imageLoader,DisplayImageOptions options){
		imageLoader.loadImage(Utils.getFullUrl(normalPic), targetImageSize, options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri,
					View view, Bitmap loadedImage) {
				normalBitmap=loadedImage;
				setImageBitmap(normalBitmap);
				setOnTouchWhenLoaded();
			}
		});
		imageLoader.loadImage(Utils.getFullUrl(pickedPic), targetImageSize, options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri,
					View view, Bitmap loadedImage) {
				selectedBitmap=loadedImage;
				setOnTouchWhenLoaded();
			}
		});
	}
	
	/**
	 * Called from both callbacks because either load may finish last; the listener is set only on
	 * the call that finds both fields non-null.
	 */
	private void setOnTouchWhenLoaded(){
		if(normalBitmap!=null&&selectedBitmap!=null){
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Pressing shows the selected bitmap; release or cancel restores the normal
					// one, so an aborted press does not leave the button highlighted.
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						setImageBitmap(selectedBitmap);
					}else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
						setImageBitmap(normalBitmap);
					}
					// Returning false leaves the event unconsumed, so the button's own click
					// handling still runs.
					return false;
				}
			});
		}
	}
}
