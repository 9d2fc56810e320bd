/*
 * Supplies the rows of the more list from one static table of SettingItems rather than from
 * ArrayAdapter's own storage: count, item lookup and view type all index ITEMS by position. Each
 * item's type picks one of two layouts, a heading that cannot be clicked or an icon-and-text
 * entry. A holder kept in the view's tag avoids repeated view lookups when rows are recycled.
 */
package com.zenlevio.ui.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.ui.R;

public class MoreListAdapter extends ArrayAdapter<SettingItem> {
	
	private LayoutInflater inflater;
	
    /**
     * Array order is display order. getItemViewType reads each entry's type, which must be 0 for a
     * heading or 1 for an entry with an icon and the action that MoreFragment switches on.
     */
    private static SettingItem[] ITEMS = { 
    	new SettingItem(0, R.string.utility_tool), // 实用工具
    	new SettingItem(1, R.drawable.more_jqzs, R.string.period, SettingItem.ACTION_PERIOD),
    	new SettingItem(1, R.drawable.more_map, R.string.arround_hospital, SettingItem.ACTION_ARROUND_HOSPITAL),
    	new SettingItem(0, R.string.setting), // 设置
    	new SettingItem(1, R.drawable.more_gclean, R.string.clear_cache, SettingItem.ACTION_CLEAR_CACHE),
    	new SettingItem(0, R.string.other), // 其他
    	new SettingItem(1, R.drawable.more_gx, R.string.check_version, SettingItem.ACTION_CHECK_VERTION),
    	new SettingItem(1, R.drawable.more_gywm, R.string.about_us, SettingItem.ACTION_ABOUT_US),
    	new SettingItem(1, R.drawable.more_mzsm, R.string.disclaimer, SettingItem.ACTION_DISCLAIMER)
    	
    };

    /**
     * ListView keeps one recycle pool per type, so every type in ITEMS must be below this count.
     */
    private static final int TOTAL_TYPE_COUNT = 2;
    private static final int TITLE_TYPE = 0;
    private static final int CONTENT_TYPE = 1;

	public MoreListAdapter(Context context, int resource) {
		super(context, resource);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
        // Items added through ArrayAdapter's add methods are not counted, because the count comes
        // from ITEMS.
        return ITEMS.length;
	}

	@Override
	public SettingItem getItem(int position) {
		return ITEMS[position];
	}

	@Override
	public boolean isEnabled(int position) {
		// Headings return false, so the ListView neither highlights them nor reports clicks on
		// them.
		int type = getItemViewType(position);
		if (type == TITLE_TYPE) {
			return false;
		}
		return true;
	}

	@Override
	public int getItemViewType(int position) {
		return ITEMS[position].type;
	}

	@Override
	public int getViewTypeCount() {
		return TOTAL_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            // Views are recycled per type, so a convertView reaching this branch came from the
            // heading layout and its tag is a TitleHolderView.
            case TITLE_TYPE: {
                TitleHolderView holder = null;
                if (convertView == null) {
                	convertView = inflater.inflate(R.layout.more_title_item_view, parent, false);
                    holder = new TitleHolderView();
                    holder.titleText = (TextView)convertView.findViewById(R.id.title_text);
                    convertView.setTag(holder);
                } else {
                	holder = (TitleHolderView) convertView.getTag();
                }
                SettingItem item = ITEMS[position];

                holder.titleText.setText(item.textId);
                break;
            }
            // Every type other than 0 is drawn as an entry with an icon and text.
            default: {
                ContentHolderView holder = null;
                if (convertView == null) {
                	convertView = inflater.inflate(R.layout.more_content_item_view, parent, false);
                    holder = new ContentHolderView();
                    holder.iconImage = (ImageView)convertView.findViewById(R.id.imageview);
                    holder.titleText = (TextView)convertView.findViewById(R.id.textview);
                    convertView.setTag(holder);
                } else {
                	holder = (ContentHolderView) convertView.getTag();
                }
                SettingItem item = ITEMS[position];

                holder.iconImage.setImageResource(item.iconId);
                holder.titleText.setText(item.textId);
                break;
            }
        }
        return convertView;
	}
	
	/**
	 * Caches the two child views of an entry row so that reuse skips findViewById.
	 */
	private class ContentHolderView {
		public ImageView iconImage;
		public TextView titleText;
	}
	
	private class TitleHolderView {
		public TextView titleText;
	}

}
