/*
 * Renders order rows for OrderListActivity from its own dataList, which getCount and getItem read
 * in place of ArrayAdapter's internal storage. getView fills each recycled row through a view
 * holder and picks the action button's label and target screen by the order's status string. The
 * delete button reports back through the context, which must implement ButtonOnClickDelegate.
 * addList and removeOrderInfo change dataList and notify the list view.
 */
package com.zenlevio.ui.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevio.common.utils.ImageLoaderFactory;
import com.zenlevio.common.utils.MyStringUtils;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.order.OrderInfo;
import com.zenlevio.ui.R;
import com.zenlevio.ui.common.ButtonOnClickDelegate;
import com.zenlevio.ui.product.OrderPayConfirmActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends ArrayAdapter<OrderInfo> {
	private List<OrderInfo> dataList;
	/**
	 * Holds the context weakly; handleDelete drops the click when the reference has been cleared.
	 */
	private WeakReference<ButtonOnClickDelegate<OrderInfo>> delegate;
	private LayoutInflater inflater;
	private String numberPre;
	private ImageLoader imageLoader;
	private DisplayImageOptions iconOptions;

	public OrderListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		// The context must implement ButtonOnClickDelegate<OrderInfo>, or this cast throws
		// ClassCastException; the generic type itself is not checked at run time.
		delegate = new WeakReference<ButtonOnClickDelegate<OrderInfo>>(
				(ButtonOnClickDelegate<OrderInfo>) context);
		dataList = new ArrayList<OrderInfo>();
		inflater = LayoutInflater.from(context);
		// Prefix placed before the quantity, so a quantity of 3 shows as the prefix followed by
		// "3".
		numberPre = context.getString(R.string.number_pre);
		imageLoader = ImageLoaderFactory.getImageLoader();
		iconOptions = ImageLoaderFactory.getIconImageOptions();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public OrderInfo getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContentHolderView holder = null;
		// A new row is inflated only when there is no view to recycle; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_item_view, parent,
					false);
			holder = new ContentHolderView();
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.icon_img);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.title_text);
			holder.totalPriceText = (TextView) convertView
					.findViewById(R.id.total_price_text);
			holder.numberText = (TextView) convertView
					.findViewById(R.id.number_text);
			holder.payBtn = (Button) convertView.findViewById(R.id.pay_btn);
			holder.deleteBtn = (Button) convertView
					.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ContentHolderView) convertView.getTag();
		}
		// Captured by the click listeners below, which are set again on every call, so a recycled
		// row always acts on the order now shown in it.
		final OrderInfo orderInfo = dataList.get(position);
		imageLoader.displayImage(Utils.getFullUrl(orderInfo.getImgUrl()),
				holder.iconImage, iconOptions);
		holder.titleText.setText(orderInfo.getProductName());
		holder.totalPriceText.setText(MyStringUtils.formatToPrice(orderInfo
				.getAmount()));
		holder.numberText.setText(numberPre + orderInfo.getQty());
		// "Take" shows the delete button, and every other status hides it explicitly, so a
		// recycled row never keeps a delete button from an earlier order.
		if ("Take".equals(orderInfo.getStatus())) {
			holder.payBtn.setText(R.string.order_status_task);
			holder.deleteBtn.setVisibility(View.VISIBLE);
		} else if ("Confirm".equals(
				orderInfo.getStatus())) {
			holder.payBtn.setText(R.string.order_status_confirm);
			holder.deleteBtn.setVisibility(View.GONE);
		} else {
			holder.payBtn.setText(R.string.order_status_pay);
			holder.deleteBtn.setVisibility(View.GONE);
		}
		holder.payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("Take".equals(
						orderInfo.getStatus())) {

					Intent itemIntent = new Intent(getContext(),
							OrderPayConfirmActivity.class);
					itemIntent.putExtra("id", orderInfo.getSid());
					getContext().startActivity(itemIntent);
				} else if ("Confirm".equals(
						orderInfo.getStatus())) {
					Intent itemIntent = new Intent(getContext(),
							PostCommentActivity.class);
					itemIntent.putExtra("id", orderInfo.getSid());
					((Activity) getContext())
							.startActivityForResult(itemIntent, 0);
				} else {
					Intent itemIntent = new Intent(getContext(),
							OrderDetailActivity.class);
					itemIntent.putExtra("id", orderInfo.getSid());
					getContext().startActivity(itemIntent);
				}
			}
		});

		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row position becomes the tag that OrderListActivity later passes to
				// removeOrderInfo.
				handleDelete(position, orderInfo);
			}
		});

		return convertView;
	}

	/**
	 * With isClear true the new rows replace the current ones; otherwise they are appended after
	 * them.
	 */
	public void addList(List<OrderInfo> resultList, boolean isClear) {
		if (isClear) {
			dataList.clear();
		}
		dataList.addAll(resultList);
		notifyDataSetChanged();
	}

	public void removeOrderInfo(int tag) {
		// Removes only when tag is below the list size, so a position that is now past the end is
		// ignored.
		if (dataList.size() > tag) {
			dataList.remove(tag);
			notifyDataSetChanged();
		}
	}

	private class ContentHolderView {
		public ImageView iconImage;
		public TextView titleText;
		public TextView totalPriceText;
		public TextView numberText;
		public Button payBtn;
		public Button deleteBtn;
	}

	/**
	 * Forwards the delete only while the context is still reachable through the weak reference.
	 */
	private void handleDelete(int position, OrderInfo orderInfo) {
		if (delegate != null) {
			ButtonOnClickDelegate<OrderInfo> delegateObject = delegate.get();
			if (delegateObject != null) {
				delegateObject.buttonOnClick(position, orderInfo);
			}
		}
	}
}
