/*
 * Covers the city picker opened from the home tab. The picker shows a current-city row, a hot-city
 * grid row and lettered city rows, supports the index bar and keyword search, and hands the picked
 * city back to MainActivity, whose home tab asks to switch and then reloads. The second test
 * checks that reopening uses stored lists without a progress dialog and that tapping a hot city
 * returns it. Both tests begin from a home tab loaded at the Beijing position.
 */
package com.zenlevio.ui.home;

import static com.zenlevio.ui.home.HomeFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenlevio.TestSupport;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.ui.MainActivity;
import com.zenlevio.ui.R;
import com.zenlevio.ui.view.IndexableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** City choice, opened from the home tab's city name. */
@RunWith(RobolectricTestRunner.class)
public class CitySelectActivityTest {

	/**
	 * The returned intent is reused both to build the picker and to route the picker's result back
	 * to MainActivity.
	 */
	private static Intent openFromHome(MainActivity main) {
		main.findViewById(R.id.city_text).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CitySelectActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Builds fresh row views from the adapter for positions from up to, but not including, to, so
	 * rows outside the viewport can be read too.
	 */
	private static String rows(IndexableListView list, int from, int to) {
		StringBuilder out = new StringBuilder();
		for (int i = from; i < to; i++) {
			out.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString().trim();
	}

	private static void touchBar(IndexableListView list, int section) {
		long t = SystemClock.uptimeMillis();
		// x lies 2px inside the right edge, within the index bar. y is the centre of a cell,
		// assuming 27 equal cells; for section 19 on a 540px list, y = 540 * 19.5 / 27 = 390.
		float x = list.getWidth() - 2, y = list.getHeight() * (section + 0.5f) / 27;
		// Down and up share one point. IndexableListView selects on each, so the up repeats the
		// same selection before it ends indexing.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void search(CitySelectActivity activity, String keyword) {
		((EditText) activity.findViewById(R.id.keyword_edit)).setText(keyword);
		activity.findViewById(R.id.search_btn).performClick();
	}

	@Test
	public void picksACityFromTheLetteredListAndHomeReloadsForIt() {
		MainActivity main = HomeFragmentTest.loaded(HomeFragmentTest.BEIJING, 13);
		Intent intent = openFromHome(main);
		CitySelectActivity activity = Robolectric.buildActivity(CitySelectActivity.class, intent).setup().get();
		final IndexableListView list = (IndexableListView) activity.findViewById(R.id.listview);
		// 12 rows: current city, the hot grid, then five letter headers each followed by one city.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("当前城市：北京", rows(list, 0, 1));
		// The hot grid sits inside adapter row 1. Its own adapter fills later, so the wait is on
		// this one grid instance.
		final GridView hot = (GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.hot_city_grid);
		TestSupport.waitFor(() -> hot.getAdapter().getCount() == 3);
		assertEquals("北京 上海 广州", (texts(hot.getAdapter().getView(0, null, hot)) + texts(hot.getAdapter().getView(1, null, hot))
				+ texts(hot.getAdapter().getView(2, null, hot))).trim());
		assertEquals("B 北京 C 成都 G 广州 H 杭州 S 上海", rows(list, 2, 12));

		// Index bar: "S" scrolls to the end, "B" back up to its group; "D" has no cities and falls back to "C".
		touchBar(list, 19);
		// The jump can only be seen through the visible range; a last visible position of 11 shows
		// the list reached its end.
		assertEquals(11, list.getLastVisiblePosition());
		touchBar(list, 2);
		// Two first positions are accepted. If neither matches, the message shows the actual one.
		assertTrue(String.valueOf(list.getFirstVisiblePosition()), list.getFirstVisiblePosition() == 2 || list.getFirstVisiblePosition() == 3);
		// Section 4 is asked of the adapter directly instead of through a touch.
		assertEquals(4, ((SectionIndexer) list.getAdapter()).getPositionForSection(4));

		search(activity, "州");
		assertEquals("当前城市：北京 搜索结果 广州 杭州", rows(list, 0, list.getAdapter().getCount()));
		// Search results turn the index bar off, so touches at the right edge reach the rows
		// again.
		assertFalse(list.isFastScrollEnabled());
		search(activity, "xyz");
		assertEquals("当前城市：北京 搜索结果 没有找到相关城市", rows(list, 0, list.getAdapter().getCount()));
		search(activity, "");
		// Clearing the keyword restores all 12 rows and the index bar.
		assertEquals(12, list.getAdapter().getCount());
		assertTrue(list.isFastScrollEnabled());

		ViewPager pager = (ViewPager) main.findViewById(R.id.photo_pager);
		// The view of banner page 1 is kept so that, after the switch, the test can show the pager
		// built new pages.
		View beijingBanner = HomeFragmentTest.page(pager, 1);
		// Position 11 is the last city row; clicking it finishes the picker with that city as its
		// result.
		list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
		assertTrue(activity.isFinishing());
		// The picker's result is delivered to MainActivity by hand, using the original request
		// intent.
		shadowOf(main).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否要切换到城市： 上海", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		final TextView city = (TextView) main.findViewById(R.id.city_text);
		// Waits for the new name, the new city's 7 rows and the closed progress dialog, so the row
		// read next comes from the reloaded list.
		TestSupport.waitFor(() -> "上海".equals(city.getText().toString()) && HomeFragmentTest.rows(main).getCount() == 7
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("激光祛斑 皮秒激光，全脸一次 ￥880.00 1600.00 静安区", HomeFragmentTest.row(main, 3));
		// Confirming the switch stores the new city's code in the app's preferences.
		assertEquals(2, Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).getInt("city_code", -1));
		assertNotSame(beijingBanner, HomeFragmentTest.page(pager, 1));

		// Hangzhou has no banners: none stays in the pager.
		main.getSupportFragmentManager().findFragmentByTag("home").onActivityResult(0, 200,
				new Intent().putExtra("city_name", "杭州").putExtra("city_code", 4));
		// Calling the home fragment's onActivityResult directly skips the picker: result code 200
		// with a name and code extra is enough to raise the confirm dialog again.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		TestSupport.waitFor(() -> "杭州".equals(city.getText().toString()) && !ShadowDialog.getLatestDialog().isShowing());
		// An empty banner list leaves the pager adapter at zero instead of keeping the previous
		// city's pages.
		assertEquals(0, pager.getAdapter().getCount());
	}

	@Test
	public void aSecondOpenShowsTheCachedListsAndAHotCityIsPicked() {
		MainActivity main = HomeFragmentTest.loaded(HomeFragmentTest.BEIJING, 13);
		Intent intent = openFromHome(main);
		final CitySelectActivity first = Robolectric.buildActivity(CitySelectActivity.class, intent).setup().get();
		final IndexableListView firstList = (IndexableListView) first.findViewById(R.id.listview);
		// The first open must finish loading the list, the grid and the dialog before it is left,
		// so the second open finds everything already stored.
		TestSupport.waitFor(() -> firstList.getAdapter().getCount() == 12 && !ShadowDialog.getLatestDialog().isShowing()
				&& ((GridView) firstList.getAdapter().getView(1, null, firstList).findViewById(R.id.hot_city_grid)).getAdapter().getCount() == 3);
		first.findViewById(R.id.back_btn).performClick();
		assertTrue(first.isFinishing());

		// The latest dialog is remembered. Any progress dialog shown by the second open would
		// replace it as the latest.
		Dialog before = ShadowDialog.getLatestDialog();
		CitySelectActivity second = Robolectric.buildActivity(CitySelectActivity.class, intent).setup().get();
		IndexableListView list = (IndexableListView) second.findViewById(R.id.listview);
		// Straight from the local database: no progress dialog, no wait for the server.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals("B 北京 C 成都 G 广州 H 杭州 S 上海", rows(list, 2, 12));
		GridView hot = (GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.hot_city_grid);
		// Clicking the grid's row itself picks nothing; only a cell inside the grid does.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertFalse(second.isFinishing());
		// Hot cell 2 finishes the picker with result code 200 and that city's name and code.
		hot.getAdapter().getView(2, null, hot).performClick();
		assertTrue(second.isFinishing());
		assertEquals(200, shadowOf(second).getResultCode());
		assertEquals("广州", shadowOf(second).getResultIntent().getStringExtra("city_name"));
		assertEquals(3, shadowOf(second).getResultIntent().getIntExtra("city_code", -1));
	}
}
