/*
 * Checks the rows of MainActivity's More tab: the map of nearby hospitals, clearing the image
 * caches, the version check and two HTML pages. clickMoreRow switches to tab 3, clicks a list row
 * through its adapter and returns what the tab started. The map tests first write a position to
 * shared preferences, which the hospitals screen reads for its centre. Delayed work runs only when
 * a test idles the main looper, so each test controls the timing.
 */
package com.zenlevio.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenlevio.TestSupport;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.stubserver.StubServer;
import com.zenlevio.ui.MainActivity;
import com.zenlevio.ui.R;
import com.zenlevio.ui.common.MLWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/**
 * The More tab of MainActivity: around hospitals, clear cache, check version, about us and disclaimer.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

	/**
	 * Set by the instance clickMoreRow, which builds a new MainActivity on every call.
	 */
	private MainActivity main;

	/** Opens the More tab and clicks the list row at the position; returns the intent it started, if any. */
	static Intent clickMoreRow(MainActivity main, int position) {
		main.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("more").getView().findViewById(R.id.listview);
		// performItemClick with a freshly built row runs the item listener without a layout pass.
		// The next idle lets any posted start run before the intent is read.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the row started nothing, as with clear cache.
		return shadowOf(main).getNextStartedActivity();
	}

	private Intent clickMoreRow(int position) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return clickMoreRow(main, position);
	}

	private static void storePosition(float latitude, float longitude) {
		// The values are stored as floats, so 39.91 comes back as about 39.9099998, which is why
		// the centre checks allow 1e-5. commit writes before the screen reads.
		Utils.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putFloat("CURRENT_LATITUDE", latitude).putFloat("CURRENT_LONGITUDE", longitude).commit();
	}

	@Test
	public void aroundHospitalsShowsMarkersAndOpensTheTappedHospital() {
		TestSupport.server();
		storePosition(39.91f, 116.46f);
		Intent intent = clickMoreRow(2);
		ArroundHospitalActivity activity = Robolectric.buildActivity(ArroundHospitalActivity.class, intent).setup().get();
		MapView mapView = (MapView) activity.findViewById(R.id.map_view);
		BaiduMap map = mapView.getMap();
		assertEquals(39.91, map.getCenter().latitude, 1e-5);
		assertEquals(116.46, map.getCenter().longitude, 1e-5);
		// The centre and zoom are set from the stored position before any hospital loads.
		assertEquals(14f, map.getZoom(), 0f);
		// the two Beijing hospitals lie near, the Shanghai one does not
		TestSupport.waitFor(() -> map.getMarkers().size() == 2);
		LatLng first = map.getMarkers().get(0).getPosition();
		assertEquals(39.9087, first.latitude, 1e-6);
		assertEquals(116.4605, first.longitude, 1e-6);
		assertEquals(39.9834, map.getMarkers().get(1).getPosition().latitude, 1e-6);

		Marker marker = map.getMarkers().get(0);
		// The marker's screen point must lie inside the map, or the touch would miss. A down and
		// an up at the same point with no move form a tap.
		android.graphics.Point p = map.getProjection().toScreenLocation(marker.getPosition());
		assertTrue(p.x >= 0 && p.x < mapView.getWidth() && p.y >= 0 && p.y < mapView.getHeight());
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mapView.getChildCount());
		// The info window is the map's only child: a button with the hospital's name, placed above
		// the tapped point.
		Button window = (Button) mapView.getChildAt(0);
		assertEquals("北京安康健康体检中心", window.getText().toString());
		assertTrue(window.getBottom() <= p.y);

		window.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(HospitalDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		// Clicking the window opens hospital 1 and removes the window.
		assertEquals(0, mapView.getChildCount());
	}

	/** A position south of the equator and west of Greenwich is asked about like any other. */
	@Test
	public void aroundHospitalsAsksForAPositionSouthAndWest() {
		TestSupport.server();
		storePosition(-33.45f, -70.66f);
		ArroundHospitalActivity activity = Robolectric.buildActivity(ArroundHospitalActivity.class, clickMoreRow(2)).setup().get();
		assertEquals(-33.45, ((MapView) activity.findViewById(R.id.map_view)).getMap().getCenter().latitude, 1e-5);
		// Negative coordinates still centre the map, and the closing progress dialog shows that
		// the request finished.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aroundHospitalsWithoutStoredPositionAsksNothing() {
		TestSupport.server();
		Intent intent = clickMoreRow(2);
		ArroundHospitalActivity activity = Robolectric.buildActivity(ArroundHospitalActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Dialogs from other contexts may show, but none was created on this activity, so it
		// showed no progress.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertTrue(((ContextWrapper) dialog.getContext()).getBaseContext() != activity);
		}
		BaiduMap map = ((MapView) activity.findViewById(R.id.map_view)).getMap();
		assertTrue(map.getMarkers().isEmpty());
		// With no stored position, the map keeps a zero centre and no markers.
		assertEquals(0, map.getCenter().latitude, 0);
	}

	@Test
	public void clearCacheShowsProgressThenDoneAndEmptiesImageCaches() throws Exception {
		TestSupport.server();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageLoader loader = ImageLoader.getInstance();
		// The memory key carries a size suffix, here _4x4 for the 4 by 4 bitmap, while the disk
		// entry is saved under the bare URL.
		loader.getMemoryCache().put("http://127.0.0.1/a.png_4x4", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		loader.getDiskCache().save("http://127.0.0.1/a.png", new ByteArrayInputStream(new byte[] {1, 2, 3}), null);
		File diskDir = loader.getDiskCache().getDirectory();
		assertTrue(diskDir.list().length > 0);

		clickMoreRow(main, 4);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(main.getString(R.string.clear_cache_start),
				((TextView) progress.findViewById(android.R.id.message)).getText().toString());
		// The caches are already empty while the progress dialog still shows.
		assertTrue(loader.getMemoryCache().keys().isEmpty());
		// Only the cache's own journal stays, unless the disk cache lies in the app's cache directory, which is emptied too.
		boolean inAppCacheDir = diskDir.getCanonicalPath().startsWith(main.getCacheDir().getCanonicalPath());
		assertEquals(inAppCacheDir ? Arrays.asList() : Arrays.asList("journal"), Arrays.asList(diskDir.list()));

		// The done step is delayed. Idling 2000 ms runs it, which hides the progress and shows the
		// finish toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertFalse(progress.isShowing());
		assertEquals(main.getString(R.string.clear_cache_finish), ShadowToast.getTextOfLatestToast());
	}

	/** Leaving before the delayed "done" drops it. */
	@Test
	public void clearCacheThenLeavingBeforeDoneShowsNothing() {
		TestSupport.server();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		clickMoreRow(controller.get(), 4);
		// Destroying the activity before the 2000 ms pass must drop the delayed done step.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertFalse(controller.get().getString(R.string.clear_cache_finish).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void checkVersionOpensTheServersUrlInABrowser() {
		StubServer server = TestSupport.server();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent[] started = {clickMoreRow(main, 6)};
		// The browser may start only after the version reply, so the wait keeps polling. The
		// short-circuit keeps an intent the click already returned, since reading it again would
		// give null.
		TestSupport.waitFor(() -> started[0] != null || (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		Intent view = started[0];
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The URL is the server's base URL plus the version page path.
		assertEquals(server.url() + "/pages/version.html", view.getDataString());
	}

	@Test
	public void aboutUsAndDisclaimerShowTheServersTitleAndHtml() {
		TestSupport.server();
		// Each pair holds the expected title and HTML for rows 7 and 8.
		String[][] pages = {
				{"关于我们", "<h3>关于我们</h3><p>我们为您提供体检、齿科、医美等医疗服务的在线预约。</p>"},
				{"免责声明", "<h3>免责声明</h3><p>本应用所列服务由合作医疗机构提供，具体诊疗以机构为准。</p>"}};
		for (int i = 0; i < 2; i++) {
			Intent intent = clickMoreRow(7 + i);
			Activity web = Robolectric.buildActivity(MLWebViewActivity.class, intent).setup().get();
			WebView content = (WebView) web.findViewById(R.id.content);
			// The HTML comes from the server, so the test waits for loadDataWithBaseURL before
			// checking the data and the title.
			TestSupport.waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
			assertEquals(pages[i][1], shadowOf(content).getLastLoadDataWithBaseURL().data);
			assertEquals(pages[i][0], ((TextView) web.findViewById(android.R.id.title)).getText().toString());
		}
	}
}
