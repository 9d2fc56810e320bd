/*
 * Drives a start in two launches. The first MainActivity launch must request the location service,
 * which is then run by hand against a fake GPS position, and the second launch reads what the
 * service stored. The second activity is checked tab by tab, its home list is awaited and printed,
 * and finally back plus confirm must finish it.
 */
package com.zenlevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.TestSupport;
import com.zenlevio.service.MLLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: the device has a position, the position service stores it, MainActivity shows its
 * four tabs and the home tab loads the city found for that position. Run alone with -Dtest=AppStartTest
 * and -Dzenlevio.server=URL, it prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startsWithFourTabsAndLoadsHomeForTheDevicePosition() {
		// The server is started before any activity exists, so the app's requests go to it.
		TestSupport.server();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.91);
		fix.setLongitude(116.40);
		// Enabling the provider and setting a last known location gives the service a position
		// without a real GPS.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		// Robolectric only records the start request. The service is therefore built from that
		// intent and given one start command here.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.zenlevio.service.MLLocationService", started.getAction());
		Robolectric.buildService(MLLocationService.class, started).create().startCommand(0, 1);
		// The first activity is torn down so that the second launch reads the stored position, as
		// a fresh start would.
		first.pause().stop().destroy();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		String[] tabs = {"home", "product", "member", "more"};
		// Visiting the tabs from last to first ends on home. Each step idles so the tab switch and
		// fragment transaction complete before the check.
		for (int i = tabs.length - 1; i >= 0; i--) {
			activity.setCurrentTab(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tabs[i], tabHost.getCurrentTabTag());
			assertTrue(activity.getSupportFragmentManager().findFragmentByTag(tabs[i]).isVisible());
		}
		final TextView city = (TextView) activity.findViewById(R.id.city_text);
		// The city name and the list arrive separately, so each is awaited on its own.
		TestSupport.waitFor(() -> city.getText().length() > 0);
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
		StringBuilder shown = new StringBuilder("city: ").append(city.getText()).append('\n');
		// Only the children already laid out are read, so the printout covers the visible rows,
		// not the whole adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			appendTexts(list.getChildAt(i), shown);
			shown.append('\n');
		}
		System.out.println("Home screen:\n" + shown);
		assertEquals("北京", city.getText().toString());

		// Back opens a confirmation dialog instead of finishing; its OK button is what finishes
		// the activity.
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Collects non-empty TextView texts depth-first, each followed by two spaces; empty TextViews
	 * add nothing.
	 */
	private static void appendTexts(View view, StringBuilder out) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append("  ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				appendTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
