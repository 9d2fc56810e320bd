/*
 * Backs a list of second-level categories, each row showing a name and a quantity. Rows come from
 * a private list that refreshData replaces wholesale and clearData empties, each followed by a
 * redraw notice. getCount, getItem and getView read that list rather than the storage ArrayAdapter
 * keeps itself. The current category is only held here for callers and plays no part in rendering.
 */
package com.zenlevio.ui.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlevio.entity.CategoryInfo;
import com.zenlevio.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SecondCategoryListAdapter extends ArrayAdapter<CategoryInfo> {
	/**
	 * Sole source for count, item lookup and row binding; changed only through refreshData and
	 * clearData.
	 */
	private List<CategoryInfo> categoryList = new ArrayList<CategoryInfo>();
	private CategoryInfo currentCategory;

	public SecondCategoryListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public CategoryInfo getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		// A freshly inflated row stores its two TextViews in its tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.category_second_item_view, parent, false);
			holderView = new HolderView();
			holderView.nameText = (TextView) convertView
					.findViewById(R.id.name_text);
			holderView.qtyText = (TextView) convertView
					.findViewById(R.id.qty_text);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		CategoryInfo info = categoryList.get(position);
		holderView.nameText.setText(info.getName());
		// getQty must be non-null here, since toString is called on it directly.
		holderView.qtyText.setText(info.getQty().toString());
		return convertView;
	}

	/**
	 * Copies the given elements, so later changes to the caller's list show only after the next
	 * call. A null argument throws from addAll after the old rows are already cleared.
	 */
	public void refreshData(List<CategoryInfo> categoryInfos) {
		categoryList.clear();
		categoryList.addAll(categoryInfos);
		notifyDataSetChanged();
	}

	public void clearData() {
		categoryList.clear();
		notifyDataSetChanged();
	}

	private class HolderView {
		public TextView nameText;
		public TextView qtyText;
	}

	public CategoryInfo getCurrentCategory() {
		return currentCategory;
	}

	public void setCurrentCategory(CategoryInfo currentCategory) {
		this.currentCategory = currentCategory;
	}
}
