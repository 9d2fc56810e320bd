/*
 * Tests the home tab against the stub server and provides helpers that the city picker tests
 * reuse. start stores a device position where the app reads it and launches MainActivity. loaded
 * waits for a given row count with no progress dialog showing, and the row helpers read texts from
 * freshly built adapter views. pull drives the pull-to-refresh list with synthetic touches, and
 * page selects banner pages, so tests can check paging, reloading, navigation buttons and the
 * looping banner pager. The expected row counts follow the stub server's data for each city.
 */
package com.zenlevio.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlevio.TestSupport;
import com.zenlevio.common.utils.MLDBUtils;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.NavigationInfo;
import com.zenlevio.ui.MainActivity;
import com.zenlevio.ui.R;
import com.zenlevio.ui.common.MLWebViewActivity;
import com.zenlevio.ui.more.ArroundHospitalActivity;
import com.zenlevio.ui.product.ProductDetailActivity;
import com.zenlevio.ui.product.ProductListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home tab of MainActivity against the stub server: loading, pulling, and what its rows and buttons open. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/**
	 * Latitude first, then longitude; start stores them as floats in preferences.
	 */
	static final float[] BEIJING = {39.91f, 116.40f};
	static final float[] HANGZHOU = {30.27f, 120.15f};

	/** Starts the app with the device position stored as the position service stores it (null: none). */
	static MainActivity start(float[] position) {
		TestSupport.server();
		if (position != null) {
			// commit writes synchronously, so the activity created next already sees the position.
			Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putFloat("CURRENT_LATITUDE", position[0]).putFloat("CURRENT_LONGITUDE", position[1]).commit();
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static ListAdapter rows(MainActivity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
		// The list may wrap its adapter to add header views. Unwrapping gives positions that count
		// only the fragment's own rows, which is why row 0 here is the navigation row.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static MainActivity loaded(float[] position, int rowCount) {
		MainActivity activity = start(position);
		// rows is read again on every round because the adapter may be set or replaced after
		// start. Waiting for the dialog to close as well avoids reading rows while a load is still
		// running.
		TestSupport.waitFor(() -> rows(activity) != null && rows(activity).getCount() == rowCount
				&& !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	/**
	 * Texts of all TextViews in depth-first order, each followed by a space. An empty text still
	 * adds its space, so callers trim, and an empty view inside a row shows up as a double space.
	 */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	static String row(MainActivity activity, int position) {
		// Passing no convertView builds a new row from the adapter's data instead of reusing
		// whatever is on screen.
		return texts(rows(activity).getView(position, null, (ListView) activity.findViewById(android.R.id.list))).trim();
	}

	static <T> T open(MainActivity activity, Class<T> type) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The raw Class lets buildActivity accept any T; the cast back to T is unchecked.
		return (T) Robolectric.buildActivity((Class) type, next).setup().get();
	}

	static String currentTab(MainActivity activity) {
		// Idling first lets a pending tab switch finish before the tag is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag();
	}

	/** Drags the list by touch past its loading layout, from the top (down) or from the bottom (up). */
	static void pull(MainActivity activity, boolean up) {
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.listview);
		ListView list = ptr.getRefreshableView();
		// Sixty scrolls of 200px, 12000px in all, move the list fully to one end so the pull
		// starts where pull-to-refresh can engage.
		for (int i = 0; i < 60; i++) {
			list.scrollListBy(up ? 200 : -200);
		}
		shadowOf(Looper.getMainLooper()).idle();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f;
		// An upward pull drags toward the top of the screen, so y decreases.
		int sign = up ? -1 : 1;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The moves end 600px from the down point; all events share one timestamp, and the short
		// first moves come before the long one.
		for (int step : new int[] {30, 40, 600}) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + sign * step, 0));
		}
		// The up is sent at the final point. The idle that follows runs whatever the release
		// started, including posted animation frames.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + sign * 600, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows the pager's item and returns its page view. */
	static View page(ViewPager pager, int item) {
		// false skips the scroll animation, so the page is already in place after one idle.
		pager.setCurrentItem(item, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page on screen is the child whose left edge equals the pager's scroll offset.
			// Child order need not match item order, so the child index alone cannot be used.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + item);
	}

	@Test
	public void loadsHomeOfTheCityAtTheStoredPosition() {
		// The 13 Beijing rows include navigation at 0, a header at 2 with hot products at 3 to 5,
		// and a header at 6 followed by six liked products at 7 to 12.
		MainActivity activity = loaded(BEIJING, 13);
		assertEquals("北京", ((TextView) activity.findViewById(R.id.city_text)).getText().toString());
		View navigation = rows(activity).getView(0, null, (ListView) activity.findViewById(android.R.id.list));
		assertEquals("体检 齿科 孕产", texts(navigation).trim());
		// With only three navigation items, the fourth button's label stays hidden and the second
		// button row stays gone.
		assertEquals(View.GONE, navigation.findViewById(R.id.home_top_btn_04).findViewById(R.id.textview).getVisibility());
		assertEquals(View.GONE, navigation.findViewById(R.id.second_navigation_layout).getVisibility());
		// The five pager items are three banners plus a copy at each end.
		assertEquals(5, ((ViewPager) activity.findViewById(R.id.photo_pager)).getAdapter().getCount());
		assertEquals("精品推荐", row(activity, 2));
		assertEquals("入职基础体检套餐 血常规、肝功能、胸透等12项，当天出报告 ￥199.00 380.00 朝阳区", row(activity, 3));
		assertEquals("超声波洗牙 全口洁治，去除牙结石 ￥99.00 200.00 海淀区", row(activity, 5));
		assertEquals("猜你喜欢", row(activity, 6));
		List<String> liked = new ArrayList<String>();
		for (int i = 7; i < 13; i++) {
			liked.add(row(activity, i));
		}
		assertTrue(liked.toString(), liked.contains("进口种植牙 单颗进口种植体，含牙冠 ￥6800.00 12000.00 海淀区"));
	}

	@Test
	public void withNoCityAndNoPositionPullingSaysSo() {
		MainActivity activity = start(null);
		// With no stored city or position there is nothing to load, so waiting for the dialog to
		// close is enough.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", ((TextView) activity.findViewById(R.id.city_text)).getText().toString());
		// A pull from the top asks for a reload, which has no city to load and shows the error
		// toast.
		pull(activity, false);
		assertEquals(activity.getString(R.string.city_location_error), ShadowToast.getTextOfLatestToast());
		// The pull's animation frames move the clock past the one-second close.
		assertFalse(((PullToRefreshListView) activity.findViewById(R.id.listview)).isRefreshing());
	}

	@Test
	public void pullUpPagesUntilTheMoreRowAndPullDownReloads() {
		// Hangzhou: no banners, no hot products, 25 guess-you-like products in pages of 10.
		MainActivity activity = loaded(HANGZHOU, 12);
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.listview);
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		// The stub server fails the next GetGuessYouLike request, so the first pull-up must show a
		// toast and add no rows.
		TestSupport.server().failNext("GetGuessYouLike");
		// The toast count is taken before the pull, so only a new toast ends the wait.
		final int toasts = ShadowToast.shownToastCount();
		pull(activity, true);
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts && !ptr.isRefreshing());
		assertEquals(12, rows(activity).getCount());
		pull(activity, true);
		// 22 = 12 + the second page of 10.
		TestSupport.waitFor(() -> rows(activity).getCount() == 22 && !ptr.isRefreshing());
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		pull(activity, true);
		// The last page adds the remaining 5 products plus the more row at position 27. With
		// nothing left, the mode drops to start-only.
		TestSupport.waitFor(() -> rows(activity).getCount() == 28 && !ptr.isRefreshing());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		View more = rows(activity).getView(27, null, ptr.getRefreshableView());
		assertEquals("查看更多产品", texts(more).trim());
		// In PULL_FROM_START mode a pull from the bottom starts no refresh.
		pull(activity, true);
		assertFalse(ptr.isRefreshing());

		// A pull down reloads from the first page, which drops back to 12 rows and allows both
		// directions again.
		pull(activity, false);
		TestSupport.waitFor(() -> rows(activity).getCount() == 12 && !ptr.isRefreshing());
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());

		// The more row was built before the reload, but its button still switches MainActivity to
		// the product tab.
		more.findViewById(R.id.more_btn).performClick();
		assertEquals("product", currentTab(activity));
	}

	@Test
	public void bannersNavigationRowsAndButtonsOpenTheirTargets() {
		MainActivity activity = loaded(BEIJING, 13);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.photo_pager);
		// Item 1 is the first real banner; item 0 holds a copy of the last.
		assertEquals(1, pager.getCurrentItem());
		page(pager, 1).performClick();
		ProductListActivity keyword = open(activity, ProductListActivity.class);
		assertEquals("体检", ((EditText) keyword.findViewById(R.id.keyword_edit)).getText().toString());
		page(pager, 2).performClick();
		final ProductDetailActivity product = open(activity, ProductDetailActivity.class);
		TestSupport.waitFor(() -> "超声波洗牙".equals(((TextView) product.findViewById(R.id.product_name)).getText().toString()));
		page(pager, 3).performClick();
		MLWebViewActivity web = open(activity, MLWebViewActivity.class);
		assertEquals("健康资讯", ((TextView) web.findViewById(android.R.id.title)).getText().toString());
		assertEquals(TestSupport.server().url() + "/pages/health.html", web.getIntent().getStringExtra("url"));

		activity.findViewById(R.id.home_top_btn_02).performClick();
		ProductListActivity category = open(activity, ProductListActivity.class);
		assertEquals("齿科", ((TextView) category.findViewById(R.id.category_btn)).getText().toString());

		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// performItemClick takes a list position, which counts header views, while getChildAt
		// counts from the first visible row, so adapter row 3 is converted to both.
		int hot = 3 + list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(hot - list.getFirstVisiblePosition()), hot, hot);
		final ProductDetailActivity detail = open(activity, ProductDetailActivity.class);
		TestSupport.waitFor(() -> "入职基础体检套餐".equals(((TextView) detail.findViewById(R.id.product_name)).getText().toString()));

		activity.findViewById(R.id.around_merchant_btn).performClick();
		open(activity, ArroundHospitalActivity.class);

		activity.findViewById(R.id.search_btn).performClick();
		// The search button is checked only by the tab it leaves selected.
		assertEquals("product", currentTab(activity));
	}

	@Test
	public void bannerPagerWrapsWithCopiesOfTheEnds() {
		MainActivity activity = loaded(BEIJING, 13);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.photo_pager);
		// A (keyword), B (product), C (link) are held as C,A,B,C,A.
		page(pager, 0).performClick();
		// Page 0 holds the copy of link banner C, so it opens the web view.
		assertEquals(MLWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// After 500 ms of looper time the pager has moved from the copy to the real C at item 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(3, pager.getCurrentItem());
		page(pager, 4).performClick();
		assertEquals("体检", shadowOf(activity).getNextStartedActivity().getStringExtra("keyword"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Likewise the copy of A at item 4 gives way to the real A at item 1.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void navigationFillsButtonsInOrderAndShowsTheSecondRowOnlyPastFour() {
		TestSupport.server();
		List<NavigationInfo> cached = new ArrayList<NavigationInfo>();
		for (int i = 1; i <= 6; i++) {
			NavigationInfo item = new NavigationInfo();
			item.setSid(String.valueOf(i));
			item.setName("导航" + i);
			item.setIconUrl("/images/n1.png");
			cached.add(item);
		}
		// Six navigation items are stored for city code 1. With the city's code and name also in
		// preferences, the tab is expected to show them straight after setup, since no wait
		// follows.
		NavigationInfo.saveList(MLDBUtils.getDbUtils(RuntimeEnvironment.getApplication()), cached, 1);
		Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("city_code", 1).putString("city_name", "北京").commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View navigation = rows(activity).getView(0, null, (ListView) activity.findViewById(android.R.id.list));
		assertEquals("导航1 导航2 导航3 导航4 导航5 导航6", texts(navigation).trim());
		assertEquals(View.VISIBLE, navigation.findViewById(R.id.second_navigation_layout).getVisibility());
		assertEquals(View.VISIBLE, navigation.findViewById(R.id.home_top_btn_06).findViewById(R.id.textview).getVisibility());
		// Buttons 7 and 8 have no item, so their labels stay hidden.
		assertEquals(View.GONE, navigation.findViewById(R.id.home_top_btn_07).findViewById(R.id.textview).getVisibility());
		assertEquals(View.GONE, navigation.findViewById(R.id.home_top_btn_08).findViewById(R.id.textview).getVisibility());
	}
}
