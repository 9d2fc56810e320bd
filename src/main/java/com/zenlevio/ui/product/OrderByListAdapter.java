/*
 * Lists five fixed sort options whose items are string resource ids, shown as their text. The rows
 * never change; position indexes ITEMS in getCount, getItem and getView alike. The chosen option
 * is only stored for callers and is not highlighted.
 */
package com.zenlevio.ui.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlevio.ui.R;

public class OrderByListAdapter extends ArrayAdapter<Integer>
{

	/**
	 * The order here is the row order, and getItem returns the resource id itself, so callers tell
	 * options apart by id.
	 */
	public static final int[] ITEMS =
	{ R.string.order_default, R.string.order_highscore, R.string.order_highsale, R.string.order_highprice,
			R.string.order_lowprice};
	
	/**
	 * Boxed so that null can mean no option chosen yet.
	 */
	private Integer currentOrderBy;

	public OrderByListAdapter(Context context, int resource)
	{
		super(context, resource);
	}

	@Override
	public int getCount()
	{
		return ITEMS.length;
	}

	@Override
	public Integer getItem(int position)
	{
		return ITEMS[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HolderView holderView;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.orderby_item_view, parent, false);
			holderView = new HolderView();

			holderView.nameText = (TextView) convertView.findViewById(R.id.name_text);
			convertView.setTag(holderView);
		}
		else
		{
			holderView = (HolderView) convertView.getTag();
		}
		int nameId = ITEMS[position];
		// setText with an int looks up the string resource, which is the intent here.
		holderView.nameText.setText(nameId);

		return convertView;
	}

	
	public Integer getCurrentOrderBy()
	{
		return currentOrderBy;
	}

	public void setCurrentOrderBy(Integer currentOrderBy)
	{
		this.currentOrderBy = currentOrderBy;
	}

	private class HolderView
	{
		public TextView nameText;
	}

}
