/*
 * Compound view showing one navigation entry as an icon and a label; a click opens the product
 * list for that entry. initialView stores the entry, makes both children visible, starts an
 * asynchronous icon load and installs the click listener. setEmptyView clears the entry and hides
 * both children. The click handler reads the field at click time, so after setEmptyView a click
 * does nothing.
 */
package com.zenlevio.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.CategoryInfo;
import com.zenlevio.entity.NavigationInfo;
import com.zenlevio.ui.R;
import com.zenlevio.ui.product.ProductListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MLHomeNavigationButton extends LinearLayout {
	private ImageView imageView;
	private TextView textView;
	private NavigationInfo navigationInfo;

	public MLHomeNavigationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this layout with true makes the inflated children descendants of this view,
		// so the findViewById calls below resolve.
		LayoutInflater.from(context).inflate(R.layout.custom_navigation_btn,
				this, true);
		imageView=(ImageView)findViewById(R.id.imageview);
		textView=(TextView)findViewById(R.id.textview);
	}

	public void initialView(NavigationInfo navigationInfo, ImageLoader imageLoader,
			ImageSize imageSize, DisplayImageOptions options,
			ImageLoadingListener listener) {
		this.navigationInfo=navigationInfo;
		// Visibility is restored here because setEmptyView may have hidden these views when the
		// button is reused.
		imageView.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
		// The icon changes only when the loader reports completion; until then any previously set
		// image stays visible.
		imageLoader.loadImage(Utils.getFullUrl(this.navigationInfo.getIconUrl()),
				imageSize, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						LogUtil.logError("导航图片下载完成");
						imageView.setImageBitmap(loadedImage);
					}
				});
		textView.setText(this.navigationInfo.getName());
		// setOnClickListener replaces any earlier listener, so repeated calls leave a single
		// handler.
		setNavigationOnClickListener();
	}

	private void setNavigationOnClickListener() {
		 setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navigationInfo != null) {
					Intent intent = new Intent(getContext(),
							ProductListActivity.class);
					// Only sid and name are copied, and the object goes under the same key
					// ProductListActivity reads.
					CategoryInfo categoryInfo = new CategoryInfo();
					categoryInfo.setSid(navigationInfo.getSid());
					categoryInfo.setName(navigationInfo.getName());
					intent.putExtra("CategoryInfo", categoryInfo);
					getContext().startActivity(intent);
				}
			}
		});
	}
	
	public void setEmptyView(){
		navigationInfo=null;
		imageView.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
	}
}
