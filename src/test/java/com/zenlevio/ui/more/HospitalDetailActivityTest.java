/*
 * Opens the hospital page from a product detail's merchant block and checks the merchant fields
 * and the paged product list. It also checks that the address row leads to a map with one marker
 * and the phone row leads to the dialer. A second test fails the merchant request and checks that
 * the rows and the pull-up then start nothing. Each screen is built from the intent the previous
 * one started, read with getNextStartedActivity.
 */
package com.zenlevio.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlevio.TestSupport;
import com.zenlevio.ui.R;
import com.zenlevio.ui.common.LocationActivity;
import com.zenlevio.ui.product.ProductDetailActivity;
import com.zenlevio.ui.product.ProductDetailActivityTest;
import com.zenlevio.ui.product.ProductListFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The hospital page opened from a product's merchant block. */
@RunWith(RobolectricTestRunner.class)
public class HospitalDetailActivityTest {

	private static String text(HospitalDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void merchantBlockOpensTheHospitalWithItsProductsMapAndDialer() throws Exception {
		TestSupport.server();
		ProductDetailActivity detail = ProductDetailActivityTest.open("9");
		detail.findViewById(R.id.merchant_layout).performClick();
		final HospitalDetailActivity activity = Robolectric.buildActivity(HospitalDetailActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// An empty name means the merchant request has not returned, and every field check below
		// depends on it.
		TestSupport.waitFor(() -> text(activity, R.id.merchant_name_text).length() > 0);
		assertEquals("杭州康宁体检中心", text(activity, R.id.merchant_name_text));
		assertEquals("4.0分", text(activity, R.id.merchant_score_text));
		assertEquals(4f, ((RatingBar) activity.findViewById(R.id.merchant_score_bar)).getRating(), 0);
		assertEquals("/604人", text(activity, R.id.merchant_sales_text));
		assertEquals("杭州市西湖区文三路100号", text(activity, R.id.merchant_address_text));
		assertEquals("0571-88000004", text(activity, R.id.merchant_phone_text));
		assertEquals("周一至周五 08:00-16:00", text(activity, R.id.merchant_worktime_text));
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.merchant_certify_view)).getChildCount());

		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.listview);
		assertEquals(20, ProductListFragmentTest.titles(list).size());
		// PULL_FROM_END with 20 products means more may follow. After a failing pull-up and then a
		// good one, the list holds 25 and pulling is disabled.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, ptr.getMode());
		ProductListFragmentTest.pullUpFailing(ptr, "GetMerchantProducts");
		ProductListFragmentTest.pullUp(ptr);
		TestSupport.waitFor(() -> ProductListFragmentTest.titles(list).size() == 25);
		assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());

		activity.findViewById(R.id.address_layout).performClick();
		LocationActivity location = Robolectric.buildActivity(LocationActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("杭州康宁体检中心", ((TextView) location.findViewById(android.R.id.title)).getText().toString());
		BaiduMap map = ((MapView) location.findViewById(R.id.map_view)).getMap();
		// The map shows only this hospital, at its coordinates, and is centred on it.
		assertEquals(1, map.getMarkers().size());
		assertEquals(30.28, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(120.13, map.getMarkers().get(0).getPosition().longitude, 1e-9);
		assertEquals(30.28, map.getCenter().latitude, 1e-9);

		activity.findViewById(R.id.call_phone_layout).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		// ACTION_DIAL fills in the dialer without placing a call. The tel URI keeps the number as
		// shown, dash included.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88000004", dial.getData().toString());
	}

	/** Before the merchant has loaded (here its request failed), the address, phone and pull-up do nothing. */
	@Test
	public void withoutTheMerchantItsRowsAndPullUpDoNothing() throws Exception {
		// failNext fails only the merchant request, so the page finishes loading without any
		// merchant data.
		TestSupport.server().failNext("GetMerchant");
		HospitalDetailActivity activity = Robolectric.buildActivity(HospitalDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HospitalDetailActivity.class).putExtra("id", "4")).setup().get();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		activity.findViewById(R.id.address_layout).performClick();
		activity.findViewById(R.id.call_phone_layout).performClick();
		ProductListFragmentTest.pullUp((PullToRefreshListView) activity.findViewById(R.id.listview));
		// A null here means none of the three actions queued a start.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
