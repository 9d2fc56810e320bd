/*
 * Shows top-level categories, each row with an icon, name and count, and highlights the row whose
 * sid matches the current category. Rows come from the adapter's own list, which refreshData
 * replaces before redrawing; getCount, getItem and getView all read it. Icons are loaded through
 * the ImageLoader and DisplayImageOptions passed in the constructor, using the full URL built by
 * Utils.getFullUrl. setCurrentCategory only stores the choice, so the highlight changes on the
 * next redraw.
 */
package com.zenlevio.ui.product;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.CategoryInfo;
import com.zenlevio.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FirstCategoryListAdapter extends ArrayAdapter<CategoryInfo>
{

	/**
	 * Rows come only from this list; items added through ArrayAdapter's own methods are not
	 * counted.
	 */
	private List<CategoryInfo> categoryList;
	private CategoryInfo currentCategory;
	protected ImageLoader imageLoader;
	private DisplayImageOptions iconOptions;

	public FirstCategoryListAdapter(Context context, int resource, ImageLoader imageLoader, DisplayImageOptions iconOptions)
	{
		super(context, resource);
		this.imageLoader = imageLoader;
		this.iconOptions = iconOptions;
		
		categoryList = new ArrayList<CategoryInfo>();
	}

	@Override
	public int getCount()
	{
		return categoryList.size();
	}

	@Override
	public CategoryInfo getItem(int position)
	{
		return categoryList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HolderView holderView = null;
		// Inflate only when nothing is recycled; views are cached in the tag for reuse.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.category_first_item_view, parent, false);
			holderView = new HolderView();
			holderView.mainLayout = (LinearLayout)convertView.findViewById(R.id.category_item);
			holderView.iconImage = (ImageView) convertView.findViewById(R.id.imageview);
			holderView.titleText = (TextView) convertView.findViewById(R.id.textview);
			holderView.qtyText = (TextView) convertView.findViewById(R.id.qty_text);
			convertView.setTag(holderView);
		}
		else
		{
			holderView = (HolderView) convertView.getTag();
		}
		CategoryInfo itemData = categoryList.get(position);
		// Matched by sid, not by reference, so a new object with the same sid still highlights;
		// the item's sid must not be null or equals throws.
		if (currentCategory != null && itemData.getSid().equals(currentCategory.getSid()))
		{
			holderView.mainLayout.setBackgroundColor(getContext().getResources().getColor(R.color.sub_category_bg));
		}
		else
		{
			// Recycled rows keep their old background, so the non-matching case must reset it
			// explicitly.
			holderView.mainLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// ImageLoader loads the icon asynchronously with the shared options.
		imageLoader.displayImage(Utils.getFullUrl(itemData.getImageUrl()), holderView.iconImage, iconOptions);
		holderView.titleText.setText(itemData.getName());
		// Turned into a String first, because setText with a bare int would treat it as a resource
		// id.
		holderView.qtyText.setText(""+itemData.getQty());

		return convertView;
	}

	/**
	 * Copies itemList into the adapter's list, so later changes to itemList are not seen; a null
	 * list throws from addAll.
	 */
	public void refreshData(List<CategoryInfo> itemList)
	{
		categoryList.clear();
		categoryList.addAll(itemList);
		notifyDataSetChanged();
	}

	public CategoryInfo getCurrentCategory()
	{
		return currentCategory;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must trigger a redraw for the highlight to
	 * move.
	 */
	public void setCurrentCategory(CategoryInfo currentCategory)
	{
		this.currentCategory = currentCategory;
	}

	private class HolderView
	{
		public LinearLayout mainLayout;
		public ImageView iconImage;
		public TextView titleText;
		public TextView qtyText;
	}

}
