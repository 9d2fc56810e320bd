/*
 * Tests the product list, both as the main screen's search tab and as ProductListActivity opened
 * with a keyword or a category. Helpers save the city in shared preferences, fire the library's
 * pull-up listener through reflection, and click popup rows by their text. They also read titles
 * from the adapter rather than from laid-out rows. The tests cover pages of 20, failed and later
 * pulls, narrowing by category, area and order, keyword search, the empty states, and paging
 * starting again from page 1.
 */
package com.zenlevio.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlevio.TestSupport;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.CategoryInfo;
import com.zenlevio.ui.MainActivity;
import com.zenlevio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The product search/list, from the search tab or as the home screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProductListFragmentTest {

	static void saveCity(int code, String name) {
		// The list screens read city_code and city_name. commit writes at once, so a screen built
		// next sees them.
		Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("city_code", code).putString("city_name", name).commit();
	}

	/** Pulls the list up: runs the refresh listener the screen set, as a finished pull does. */
	@SuppressWarnings("unchecked")
	public static void pullUp(PullToRefreshListView ptr) throws Exception {
		// Reads a private field of the pull-to-refresh library. If the field is renamed,
		// getDeclaredField throws NoSuchFieldException.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
	}

	/** Pulls the list up while the server is down, and waits for the screen to say so. */
	public static void pullUpFailing(PullToRefreshListView ptr, String endpoint) throws Exception {
		TestSupport.server().failNext(endpoint);
		// The toast count is taken before the pull, so the wait ends on the new error toast even
		// when an earlier toast had the same text.
		final int toasts = ShadowToast.shownToastCount();
		pullUp(ptr);
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	/** The titles of the rows the list shows. */
	public static List<String> titles(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps header views, so index i is the i-th product and the count excludes headers and
		// footers.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			out.add(((TextView) a.getView(i, null, list).findViewById(R.id.title_text)).getText().toString());
		}
		return out;
	}

	private static ListView searchTab(MainActivity main) {
		// Tab 1 holds the product fragment. Idling lets the tab switch finish before the lookup by
		// the tag "product".
		main.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		return ((PullToRefreshListView) tab(main, R.id.listview)).getRefreshableView();
	}

	private static View tab(MainActivity main, int id) {
		return main.getSupportFragmentManager().findFragmentByTag("product").getView().findViewById(id);
	}

	private static ProductListActivity openList(Intent intent) {
		return Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
	}

	/** Clicks the row of the shared popup's list (id) that shows the text. */
	private static void pick(Button button, int listId, String text) {
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(listId == R.id.first_category ? R.id.textview : R.id.name_text);
			if (text.equals(name.getText().toString())) {
				// Passing the row and its position calls the popup's item listener just as a tap
				// would.
				list.performItemClick(row, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A label not found fails the test here instead of letting the wrong row be picked.
		throw new AssertionError(text + " not in the popup");
	}

	@Test
	public void searchTabListsTheCityTwentyAPageAndPullUpLoadsTheNext() throws Exception {
		TestSupport.server();
		saveCity(4, "杭州");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = searchTab(main);
		// Waits for the first page of 20 data rows, with headers and footers left out.
		TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 20);
		PullToRefreshListView ptr = (PullToRefreshListView) tab(main, R.id.listview);
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		assertEquals("杭州入职体检套餐", titles(list).get(0));

		// After a failed pull, the next pull adds exactly the last 5 rows, 25 in all, so the
		// failure did not advance the page. Reaching the end switches the mode to PULL_FROM_START.
		pullUpFailing(ptr, "GetProducts");
		pullUp(ptr);
		TestSupport.waitFor(() -> titles(list).size() == 25);
		assertEquals("杭州体检套餐33", titles(list).get(24));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());

		// One past the header count is the second product row, whose product id is "10".
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10", detail.getStringExtra("id"));
	}

	@Test
	public void categoryAreaAndOrderPopupsNarrowReorderAndLabelTheirButtons() {
		TestSupport.server();
		saveCity(1, "北京");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = searchTab(main);
		Button category = (Button) tab(main, R.id.category_btn);
		Button area = (Button) tab(main, R.id.area_btn);
		Button order = (Button) tab(main, R.id.order_btn);
		// The six titles mean the first load for Beijing has finished before any filter is chosen.
		TestSupport.waitFor(() -> titles(list).size() == 6);

		pick(area, R.id.listview, "海淀区");
		assertEquals("海淀区", area.getText().toString());
		TestSupport.waitFor(() -> titles(list).equals(Arrays.asList("超声波洗牙", "进口种植牙")));
		pick(order, R.id.listview, "价格最高");
		assertEquals("价格最高", order.getText().toString());
		TestSupport.waitFor(() -> titles(list).equals(Arrays.asList("进口种植牙", "超声波洗牙")));

		// Picking a first-level category fills the second list from it. The first list starts with
		// the all-categories entry, making 5 in all.
		pick(category, R.id.first_category, "齿科");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListAdapter first = ((ListView) popup.getContentView().findViewById(R.id.first_category)).getAdapter();
		assertEquals("全部分类", ((CategoryInfo) first.getItem(0)).getName());
		assertEquals(5, first.getCount());
		ListAdapter second = ((ListView) popup.getContentView().findViewById(R.id.second_category)).getAdapter();
		assertEquals(Arrays.asList("洗牙", "种植牙"), Arrays.asList(((CategoryInfo) second.getItem(0)).getName(),
				((CategoryInfo) second.getItem(1)).getName()));
		// pick clicks the button again, which reopens the shared popup, this time for its second
		// list.
		pick(category, R.id.second_category, "洗牙");
		assertEquals("洗牙", category.getText().toString());
		TestSupport.waitFor(() -> titles(list).equals(Arrays.asList("超声波洗牙")));
	}

	/** Opened as a home navigation button opens it; "-1" (all) sends no filter, the second level wins. */
	@Test
	public void allSendsNoFilterAndTheSecondLevelWinsOverTheFirst() {
		TestSupport.server();
		saveCity(1, "北京");
		// A category passed as the extra "CategoryInfo" labels the category button and limits the
		// first load to its 3 products.
		CategoryInfo navigation = new CategoryInfo();
		navigation.setSid("1");
		navigation.setName("体检");
		ProductListActivity activity = openList(new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
				.putExtra("CategoryInfo", navigation));
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		Button category = (Button) activity.findViewById(R.id.category_btn);
		Button area = (Button) activity.findViewById(R.id.area_btn);
		assertEquals("体检", category.getText().toString());
		TestSupport.waitFor(() -> titles(list).size() == 3);

		pick(category, R.id.second_category, "入职体检");
		TestSupport.waitFor(() -> titles(list).equals(Arrays.asList("入职基础体检套餐")));
		// Choosing the all entry at both levels sends no category, and all 6 products return.
		pick(category, R.id.first_category, "全部分类");
		pick(category, R.id.second_category, "全部分类");
		TestSupport.waitFor(() -> titles(list).size() == 6);
		pick(area, R.id.listview, "海淀区");
		TestSupport.waitFor(() -> titles(list).size() == 2);
		// The all-areas entry likewise drops the area filter.
		pick(area, R.id.listview, "全部区域");
		TestSupport.waitFor(() -> titles(list).size() == 6);
	}

	@Test
	public void keywordFiltersBySearchButtonAndByEnter() {
		TestSupport.server();
		saveCity(1, "北京");
		ProductListActivity activity = openList(new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
				.putExtra(ProductListActivity.KEYWORD, "体检"));
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		EditText keyword = (EditText) activity.findViewById(R.id.keyword_edit);
		assertEquals("体检", keyword.getText().toString());
		TestSupport.waitFor(() -> titles(list).size() == 3);

		keyword.setText("洗牙");
		activity.findViewById(R.id.search_btn).performClick();
		TestSupport.waitFor(() -> titles(list).equals(Arrays.asList("超声波洗牙")));

		keyword.setText("种植");
		// Both the down and up events are sent here. The paging test below sends only the down
		// event.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		TestSupport.waitFor(() -> titles(list).equals(Arrays.asList("进口种植牙")));
	}

	@Test
	public void saysWhenNoCityIsSavedAndShowsTheEmptyTextWhenNothingIsFound() {
		TestSupport.server();
		// No city is saved, so opening the tab shows the choose-a-city toast.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		searchTab(main);
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());

		saveCity(5, "成都");
		MainActivity chengdu = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = searchTab(chengdu);
		final PullToRefreshListView ptr = (PullToRefreshListView) tab(chengdu, R.id.listview);
		// Chengdu has no products. The mode dropping to PULL_FROM_START signals that the load has
		// finished before the empty state is checked.
		TestSupport.waitFor(() -> ptr.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		assertTrue(titles(list).isEmpty());
		assertEquals(View.VISIBLE, tab(chengdu, R.id.empty_text).getVisibility());
	}

	/** Paging rules: another city or a keyword by Enter after a pull-up starts again at page 1. */
	@Test
	public void anotherCityOrAnEnterSearchAfterAPullUpStartsAtPageOne() throws Exception {
		TestSupport.server();
		saveCity(4, "杭州");
		ProductListActivity activity = openList(new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
				.putExtra(ProductListActivity.KEYWORD, "杭州"));
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> titles(list).size() == 20);
		pullUp((PullToRefreshListView) activity.findViewById(R.id.listview));
		TestSupport.waitFor(() -> titles(list).size() == 25);

		EditText keyword = (EditText) activity.findViewById(R.id.keyword_edit);
		keyword.setText("套餐1");
		// Only the key-down event is sent. The 10 results start at page 1, not page 3.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TestSupport.waitFor(() -> titles(list).size() == 10);
		assertEquals("杭州体检套餐10", titles(list).get(0));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView tabList = searchTab(main);
		TestSupport.waitFor(() -> titles(tabList).size() == 20);
		pullUp((PullToRefreshListView) tab(main, R.id.listview));
		TestSupport.waitFor(() -> titles(tabList).size() == 25);
		// The city changes while another tab shows. Coming back to the search tab reloads page 1
		// for Beijing.
		main.setCurrentTab(0);
		saveCity(1, "北京");
		final ListView beijing = searchTab(main);
		TestSupport.waitFor(() -> titles(beijing).size() == 6);
		assertEquals("入职基础体检套餐", titles(beijing).get(0));
	}
}
