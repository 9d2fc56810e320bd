/*
 * Tests the product detail screen, reached from a list row or by id, along with its all-comments
 * list and its information page. open() builds the screen and waits for its asynchronously loaded
 * content, so each test can assert right away. The tests check each section's text, the pinned
 * header that follows scrolling, the buttons that pass the product id to the next screen, layout
 * rules for menus and terms, comment paging that survives a failed pull-up, and the HTML handed to
 * the WebView.
 */
package com.zenlevio.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlevio.TestSupport;
import com.zenlevio.ui.R;
import com.zenlevio.ui.more.HospitalDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Product detail, all comments and the product information page. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

	/** The detail screen for the id a product row or banner passes, once its content shows. */
	public static ProductDetailActivity open(Intent intent) {
		// setup() runs the lifecycle, but the content arrives later. The wait ends once the scroll
		// view is visible and the product name has text.
		final ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> activity.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE
				&& text(activity, R.id.product_name).length() > 0);
		return activity;
	}

	public static ProductDetailActivity open(String id) {
		// The product id travels as the string extra "id", the same key the buttons below pass on.
		return open(new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", id));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Looks up through the window's decor view, so an activity and a plain view share one lookup
	 * path.
	 */
	static String text(android.app.Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Every child must be a TextView, or the cast throws.
	 */
	static List<String> texts(ViewGroup group) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			out.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return out;
	}

	@Test
	public void productRowOpensTheDetailWithAllItsSections() {
		TestSupport.server();
		ProductListFragmentTest.saveCity(1, "北京");
		ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra(ProductListActivity.KEYWORD, "入职"))
				.setup().get();
		final ListView rows = (ListView) list.findViewById(android.R.id.list);
		TestSupport.waitFor(() -> ProductListFragmentTest.titles(rows).size() == 1);
		// ListView positions count header views, so the header count is the first product row.
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		ProductDetailActivity activity = open(shadowOf(list).getNextStartedActivity());

		assertEquals("入职基础体检套餐", text(activity, R.id.product_name));
		assertEquals("199.00", text(activity, R.id.unitprice_text));
		TextView market = (TextView) activity.findViewById(R.id.mark_unitprice_text);
		assertEquals("380.00", market.getText().toString());
		assertTrue((market.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("4.5分", text(activity, R.id.product_score_text));
		// The rating bar is expected at 4 while the text shows a score of 4.5.
		assertEquals(4f, ((RatingBar) activity.findViewById(R.id.product_score_bar)).getRating(), 0);
		assertEquals("1260人已购买", text(activity, R.id.sales_text));
		assertEquals("朝阳区", text(activity, R.id.area_text));
		GridView promises = (GridView) activity.findViewById(R.id.promise_grid);
		assertEquals(2, promises.getAdapter().getCount());
		// The adapter's view is built directly to read the second promise cell.
		assertEquals("过期退", text(promises.getAdapter().getView(1, null, promises), R.id.promise_text));
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.product_menu_layout)).getChildCount());
		assertEquals("有效期：购买后90天内有效", texts((ViewGroup) activity.findViewById(R.id.product_term_layout)).get(0));
		assertEquals("北京安康健康体检中心", text(activity, R.id.merchant_name_text));
		assertEquals("地址：北京市朝阳区建国路88号", text(activity, R.id.merchant_address_text));
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.merchant_certify_view)).getChildCount());
		ViewGroup comments = (ViewGroup) activity.findViewById(R.id.product_comment_layout);
		assertEquals("赵女士", text(comments.getChildAt(0), R.id.comment_name_text));
		assertEquals("2024-03-02", text(comments.getChildAt(1), R.id.comment_date_text));
		assertEquals("查看全部2条评价", text(activity, R.id.comment_more_btn));

		// At rest, the sticky layout sits at the placeholder's top. Scrolled 40 pixels past the
		// placeholder, it moves down by the same amount and stays at the top of the visible area.
		View sticky = activity.findViewById(R.id.sticky_layout);
		int top = activity.findViewById(R.id.placeholder).getTop();
		assertTrue(top > 0);
		assertEquals(top, sticky.getTranslationY(), 0);
		activity.findViewById(R.id.scroll_view).scrollTo(0, top + 40);
		assertEquals(top + 40, sticky.getTranslationY(), 0);

		// Each button starts its own screen and always passes the product's id, "1".
		activity.findViewById(R.id.comment_more_btn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductCommentListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
		activity.findViewById(R.id.product_information_btn).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductInformationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
		activity.findViewById(R.id.merchant_layout).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HospitalDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
	}

	@Test
	public void missingIdClosesWithAMessage() {
		TestSupport.server();
		ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)).setup().get();
		// With no id extra, the screen closes itself and shows a toast.
		assertTrue(activity.isFinishing());
		assertEquals("产品不存在", ShadowToast.getTextOfLatestToast());
	}

	/** Menu cells and term lines; no menus hides the section, a term without content is left out. */
	@Test
	public void menuAndTermLayoutRules() {
		TestSupport.server();
		ProductDetailActivity activity = open("1");
		// Row 1 of the menu table has four cells: name, content, a count, and the price with one
		// decimal place and 元.
		TableRow row = (TableRow) ((ViewGroup) activity.findViewById(R.id.product_menu_layout)).getChildAt(1);
		assertEquals(Arrays.asList("实验室检查", "血常规、肝功能", "6", "220.0元"), texts(row));
		assertEquals(Arrays.asList("有效期：购买后90天内有效", "预约：", "· 请提前1天电话预约", "· 体检前一晚请空腹"),
				texts((ViewGroup) activity.findViewById(R.id.product_term_layout)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.product_menu_main_layout).getVisibility());

		// Product 9 has no menus, so the whole menu section is GONE.
		activity = open("9");
		assertEquals(View.GONE, activity.findViewById(R.id.product_menu_main_layout).getVisibility());
		assertEquals(Arrays.asList("有效期：购买后30天内有效", "提示："),
				texts((ViewGroup) activity.findViewById(R.id.product_term_layout)));
	}

	@Test
	public void allCommentsArePagedAndTheInformationPageShowsItsHtml() throws Exception {
		TestSupport.server();
		ProductDetailActivity detail = open("9");
		// Product 9 has 21 comments, one more than the 20 that load as the first page.
		assertEquals("查看全部21条评价", text(detail, R.id.comment_more_btn));
		detail.findViewById(R.id.comment_more_btn).performClick();
		ProductCommentListActivity comments = Robolectric.buildActivity(ProductCommentListActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) comments.findViewById(android.R.id.list);
		final PullToRefreshListView ptr = (PullToRefreshListView) comments.findViewById(R.id.listview);
		// Counts only data rows by taking headers and footers out of the refreshable view's total.
		TestSupport.waitFor(() -> ptr.getRefreshableView().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 20);
		// BOTH while more pages remain. After the last page loads, the mode is PULL_FROM_START.
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		// The screen's adapter sits inside a HeaderViewListAdapter and has to be unwrapped.
		ProductCommentListAdapter adapter = (ProductCommentListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Newest first: row 0 is the 21st comment and row 20 the 1st.
		assertEquals("第21条评价", text(adapter.getView(0, null, list), R.id.comment_content_text));
		// A failed pull-up followed by one that works still brings the total to exactly 21. So a
		// failure neither skips nor repeats a page.
		ProductListFragmentTest.pullUpFailing(ptr, "GetProductComments");
		ProductListFragmentTest.pullUp(ptr);
		TestSupport.waitFor(() -> adapter.getCount() == 21);
		assertEquals("第1条评价", text(adapter.getView(20, null, list), R.id.comment_content_text));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());

		detail.findViewById(R.id.product_information_btn).performClick();
		ProductInformationActivity information = Robolectric.buildActivity(ProductInformationActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		final WebView web = (WebView) information.findViewById(R.id.content);
		// The shadow records loadDataWithBaseURL calls. It stays null until the page's content has
		// arrived.
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("<h3>杭州入职体检套餐</h3>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}
}
