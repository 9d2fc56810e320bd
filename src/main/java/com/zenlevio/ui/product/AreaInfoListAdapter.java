/*
 * Shows areas in a list, each row giving the name and, in parentheses, the count. Rows come from
 * the adapter's own list rather than ArrayAdapter's storage: getCount, getItem and getView all
 * read areaInfoList, and refreshData replaces its contents and redraws. The current area is only
 * stored here for callers; rendering never reads it.
 */
package com.zenlevio.ui.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlevio.entity.AreaInfo;
import com.zenlevio.ui.R;

import java.util.ArrayList;
import java.util.List;

public class AreaInfoListAdapter extends ArrayAdapter<AreaInfo>
{

	/**
	 * The only source of rows; filled by refreshData, and items added through ArrayAdapter's own
	 * methods are not counted.
	 */
	private List<AreaInfo> areaInfoList = new ArrayList<AreaInfo>();
	/**
	 * Held for callers only; getView does not highlight it.
	 */
	private AreaInfo currentAreaInfo;

	public AreaInfoListAdapter(Context context, int resource)
	{
		super(context, resource);
	}

	@Override
	public int getCount()
	{
		return areaInfoList.size();
	}

	@Override
	public AreaInfo getItem(int position)
	{
		return areaInfoList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HolderView holderView = null;
		// A new row is inflated only when no recycled view is given; its TextViews are cached in
		// the tag so recycled rows skip findViewById.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.area_item_view, parent, false);
			holderView = new HolderView();

			holderView.nameText = (TextView) convertView.findViewById(R.id.name_text);
			holderView.qtyText = (TextView) convertView.findViewById(R.id.qty_text);

			convertView.setTag(holderView);
		}
		else
		{
			holderView = (HolderView) convertView.getTag();
		}
		AreaInfo areaInfo = areaInfoList.get(position);
		holderView.nameText.setText(areaInfo.getName());
		// The count is wrapped in parentheses, so 12 shows as "(12)".
		holderView.qtyText.setText("(" + areaInfo.getQty() + ")");
		
		
		return convertView;
	}

	/**
	 * Copies the contents of areaList, so later changes to areaList are not seen. A null areaList
	 * throws from addAll.
	 */
	public void refreshData(List<AreaInfo> areaList)
	{
		areaInfoList.clear();
		areaInfoList.addAll(areaList);
		notifyDataSetChanged();
	}

	public AreaInfo getCurrentAreaInfo()
	{
		return currentAreaInfo;
	}

	public void setCurrentAreaInfo(AreaInfo currentAreaInfo)
	{
		this.currentAreaInfo = currentAreaInfo;
	}

	
	private class HolderView
	{
		public TextView nameText;
		public TextView qtyText;
	}
	

}
