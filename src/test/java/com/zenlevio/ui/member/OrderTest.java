/*
 * Walks an order from a product's buy button through the confirm screen, login, payment and the
 * member's order lists, against the server that TestSupport starts. Each screen is built on its
 * own from the intent the previous screen started, and each result is passed back with
 * receiveResult, so the tests play the back stack themselves. Totals are read as the confirm
 * screen's text: the unit price plus the ticked appendants, times the quantity. The list helpers
 * unwrap the pull-to-refresh adapter and render rows directly, so row buttons can be clicked
 * without a layout pass.
 */
package com.zenlevio.ui.member;

import static com.zenlevio.ui.member.MemberSteps.click;
import static com.zenlevio.ui.member.MemberSteps.started;
import static com.zenlevio.ui.member.MemberSteps.text;
import static com.zenlevio.ui.member.MemberSteps.waitForMessage;
import static com.zenlevio.ui.member.MemberSteps.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.unionpay.uppay.PayActivity;
import com.zenlevio.TestSupport;
import com.zenlevio.entity.order.OrderInfo;
import com.zenlevio.ui.MainActivity;
import com.zenlevio.ui.R;
import com.zenlevio.ui.product.OrderConfirmActivity;
import com.zenlevio.ui.product.OrderPayConfirmActivity;
import com.zenlevio.ui.product.ProductDetailActivity;
import com.zenlevio.ui.product.ProductListFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Ordering from a product's buy button, paying, and the member's order lists, detail and comment. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/** The intent a product detail's buy button starts, once the detail has loaded. */
	private static Intent buyIntent(String productId, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", productId);
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		// Waiting for the product name ties the buy click to a detail whose request has returned.
		TestSupport.waitFor(() -> name.equals(text(detail, R.id.product_name)));
		click(detail, R.id.buy_btn);
		return started(detail);
	}

	private static CheckBox appendant(Activity confirm, String name) {
		ViewGroup layout = (ViewGroup) confirm.findViewById(R.id.product_appendant_layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			CheckBox box = (CheckBox) layout.getChildAt(i).findViewById(R.id.appendant_item_check);
			// Matching on a prefix lets the box text carry more after the name, and rows without
			// the check box are skipped.
			if (box != null && box.getText().toString().startsWith(name)) {
				return box;
			}
		}
		// Throws instead of returning null, so a missing appendant fails with its name.
		throw new AssertionError("no appendant " + name);
	}

	/** MainActivity's member tab, logged in; clicking an order button opens that order list. */
	private static OrderListActivity orderList(MainActivity main, int button) {
		// Needs the member fragment attached under the tag member, which the idle in memberTab
		// ensures.
		main.getSupportFragmentManager().findFragmentByTag("member").getView().findViewById(button).performClick();
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, started(main)).setup().get();
		// The list shows a progress dialog while it loads, so once the latest dialog hides, the
		// first page is in the adapter.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return list;
	}

	private static MainActivity memberTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper runs the pending tab change so the member fragment's view exists.
		main.setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static ListView rows(OrderListActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
	}

	private static OrderListAdapter adapter(OrderListActivity list) {
		// The pull-to-refresh list wraps the order adapter in a HeaderViewListAdapter for its
		// extra views, so it is unwrapped here.
		return (OrderListAdapter) ((android.widget.HeaderViewListAdapter) rows(list).getAdapter()).getWrappedAdapter();
	}

	private static int indexOf(OrderListActivity list, String sid) {
		for (int i = 0; i < adapter(list).getCount(); i++) {
			if (sid.equals(adapter(list).getItem(i).getSid())) {
				return i;
			}
		}
		// -1 means the order is not in the loaded rows, which the delete and comment checks rely
		// on.
		return -1;
	}

	private static Button rowButton(OrderListActivity list, int index, int id) {
		// A freshly built row with no recycled view carries the row's click handlers, even though
		// the ListView has laid nothing out.
		return (Button) adapter(list).getView(index, null, rows(list)).findViewById(id);
	}

	/**
	 * The locked appendant is ticked and cannot be clicked, so the base 209.00 includes it.
	 * Ticking the second appendant adds 80, giving 289.00. Two increments give 3 × 289 = 867.00
	 * and keep the tick. Three decrements from 3 stop at 1. Quantity 2 with the second appendant
	 * unticked then gives 2 × 209 = 418.00.
	 */
	@Test
	public void totalIsUnitPricePlusChosenAppendantsTimesQuantity() {
		TestSupport.server();
		OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, buyIntent("1", "入职基础体检套餐")).setup().get();
		CheckBox locked = appendant(confirm, "体检报告快递");
		assertTrue(locked.isChecked());
		assertFalse(locked.isClickable());
		assertFalse(appendant(confirm, "幽门螺杆菌检测").isChecked());
		assertEquals("209.00", text(confirm, R.id.total_price));

		appendant(confirm, "幽门螺杆菌检测").performClick();
		assertEquals("289.00", text(confirm, R.id.total_price));
		click(confirm, R.id.product_num_add);
		click(confirm, R.id.product_num_add);
		assertEquals("3", text(confirm, R.id.product_number));
		assertEquals("867.00", text(confirm, R.id.total_price));
		assertTrue(appendant(confirm, "幽门螺杆菌检测").isChecked());
		for (int i = 0; i < 3; i++) {
			click(confirm, R.id.product_num_sub);
		}
		assertEquals("1", text(confirm, R.id.product_number));
		assertEquals("289.00", text(confirm, R.id.total_price));
		click(confirm, R.id.product_num_add);
		appendant(confirm, "幽门螺杆菌检测").performClick();
		assertEquals("418.00", text(confirm, R.id.total_price));
		assertTrue(appendant(confirm, "体检报告快递").isChecked());
	}

	/** A default appendant the member unticked stays unticked, and out of both totals, when the quantity changes. */
	@Test
	public void untickedDefaultAppendantStaysOutWhenTheQuantityChanges() {
		TestSupport.logIn();
		OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, buyIntent("7", "激光祛斑")).setup().get();
		// 1000.00 includes the default mask, and unticking it gives 880.00, so the mask costs 120.
		// Quantity 2 gives 2 × 880 = 1760.00 and re-ticking gives 2 × 1000 = 2000.00. Unticking
		// again and adding a third unit gives 3 × 880 = 2640.00.
		assertEquals("1000.00", text(confirm, R.id.total_price));
		appendant(confirm, "修复面膜").performClick();
		assertEquals("880.00", text(confirm, R.id.total_price));
		click(confirm, R.id.product_num_add);
		assertEquals("1760.00", text(confirm, R.id.total_price));
		assertFalse(appendant(confirm, "修复面膜").isChecked());
		appendant(confirm, "修复面膜").performClick();
		assertEquals("2000.00", text(confirm, R.id.total_price));
		appendant(confirm, "修复面膜").performClick();
		click(confirm, R.id.product_num_add);
		assertEquals("2640.00", text(confirm, R.id.total_price));
		assertFalse(appendant(confirm, "修复面膜").isChecked());

		click(confirm, R.id.submit_btn);
		// The member is already logged in, so submit goes straight to the pay screen, which must
		// show the same total.
		OrderPayConfirmActivity pay = Robolectric.buildActivity(OrderPayConfirmActivity.class, waitStarted(confirm)).setup().get();
		assertEquals("2640.00", text(pay, R.id.total_price));
	}

	/** Each appendant group shows its items, and the defaults of every group count. */
	@Test
	public void everyAppendantGroupShowsOnTheConfirmScreen() {
		TestSupport.server();
		OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, buyIntent("6", "进口种植牙")).setup().get();
		assertTrue(appendant(confirm, "消炎药包").isChecked());
		// 6860.00 counts the defaults of every group. Ticking the upgrade at quantity 2 gives
		// 16120.00, which is 2 × 8060, so the upgrade adds 1200.
		assertEquals("6860.00", text(confirm, R.id.total_price));
		appendant(confirm, "全瓷冠升级").performClick();
		click(confirm, R.id.product_num_add);
		assertTrue(appendant(confirm, "全瓷冠升级").isChecked());
		assertEquals("16120.00", text(confirm, R.id.total_price));
	}

	@Test
	public void orderIsPlacedAfterLoginAndThePayStandInsLeaveItUnpaid() {
		TestSupport.server();
		Intent buy = buyIntent("1", "入职基础体检套餐");
		OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, buy).setup().get();
		appendant(confirm, "幽门螺杆菌检测").performClick();
		click(confirm, R.id.product_num_add);
		click(confirm, R.id.submit_btn);
		// With no member logged in, submit starts the login screen first. After registering, the
		// login result passed back must leave the confirm screen open for a second submit.
		Intent loginIntent = started(confirm);
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		MemberSteps.register(login, "paypw1", false);
		shadowOf(confirm).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertFalse(confirm.isFinishing());

		click(confirm, R.id.submit_btn);
		Intent payIntent = waitStarted(confirm);
		OrderPayConfirmActivity pay = Robolectric.buildActivity(OrderPayConfirmActivity.class, payIntent).setup().get();
		String sid = text(pay, R.id.order_no);
		assertFalse(sid.isEmpty());
		assertEquals("入职基础体检套餐", text(pay, R.id.product_name_text));
		// 578.00 is 2 × 289.00, the unit total of the locked appendant plus the 80 one.
		assertEquals("578.00", text(pay, R.id.total_price));

		click(pay, R.id.submit_btn);
		// With the default pay method selected, submit only shows the not-open message.
		waitForMessage(pay.getString(R.string.pay_method_not_open));

		click(pay, R.id.pay_method_2);
		click(pay, R.id.submit_btn);
		// The second method ends with a cancel toast and leaves the pay screen open.
		TestSupport.waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());

		click(pay, R.id.pay_method_3);
		click(pay, R.id.submit_btn);
		Intent unionIntent = waitStarted(pay);
		PayActivity union = Robolectric.buildActivity(PayActivity.class, unionIntent).setup().get();
		// The third method starts PayActivity. Its result is passed back here, and the pay screen
		// answers with a message dialog.
		shadowOf(pay).receiveResult(unionIntent, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("用户取消了支付", String.valueOf(shadowOf(told).getMessage()));
		// The negative button makes the pay screen finish with 304, and the confirm screen then
		// finishes with the same code.
		told.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(304, shadowOf(pay).getResultCode());
		shadowOf(confirm).receiveResult(payIntent, 304, shadowOf(pay).getResultIntent());
		assertTrue(confirm.isFinishing());
		assertEquals(304, shadowOf(confirm).getResultCode());

		// The cancelled order stays in the unpaid list, found by the number the pay screen showed.
		OrderListActivity unpaid = orderList(memberTab(), R.id.unpaid_order_btn);
		assertTrue(indexOf(unpaid, sid) >= 0);
	}

	@Test
	public void orderListsPageAndAnUnpaidOrderIsDeletedOrPaid() throws Exception {
		TestSupport.server();
		MainActivity main = memberTab();
		Intent loginIntent = started(main);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		MemberSteps.register(login, "listpw1", false);
		// Main receives login's result intent with code 302, and the member tab is used as logged
		// in from then on.
		shadowOf(main).receiveResult(loginIntent, 302, shadowOf(login).getResultIntent());
		Intent buy = buyIntent("5", "超声波洗牙");
		// Each of the 21 orders counts as placed once its pay screen starts, so the unpaid list is
		// one longer than the 20-row first page.
		for (int i = 0; i < 21; i++) {
			OrderConfirmActivity confirm = Robolectric.buildActivity(OrderConfirmActivity.class, buy).setup().get();
			click(confirm, R.id.submit_btn);
			waitStarted(confirm);
		}

		OrderListActivity all = orderList(main, R.id.all_order_btn);
		assertEquals(20, adapter(all).getCount());
		OrderListActivity unpaid = orderList(main, R.id.unpaid_order_btn);
		PullToRefreshListView ptr = (PullToRefreshListView) unpaid.findViewById(R.id.listview);
		assertEquals(20, adapter(unpaid).getCount());
		// The mode is BOTH while another page may follow. After a failing pull-up and then a good
		// one, the 21st order arrives and the mode drops to PULL_FROM_START.
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		ProductListFragmentTest.pullUpFailing(ptr, "GetUnPaidOrders");
		ProductListFragmentTest.pullUp(ptr);
		TestSupport.waitFor(() -> adapter(unpaid).getCount() == 21);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());

		OrderInfo gone = adapter(unpaid).getItem(1);
		// An unpaid row shows its delete button. Confirming the custom dialog removes that order,
		// leaving 20 rows.
		Button delete = rowButton(unpaid, 1, R.id.delete_btn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否要删除该订单", dialogText(ask, R.id.dialog_message));
		ask.findViewById(R.id.btn_ok).performClick();
		waitForMessage(unpaid.getString(R.string.delete_success));
		assertEquals(20, adapter(unpaid).getCount());
		assertEquals(-1, indexOf(unpaid, gone.getSid()));

		String sid = adapter(unpaid).getItem(0).getSid();
		Button pay = rowButton(unpaid, 0, R.id.pay_btn);
		// An unpaid row's pay button reads order_status_task and opens the pay screen for that
		// row's order number.
		assertEquals(unpaid.getString(R.string.order_status_task), pay.getText().toString());
		pay.performClick();
		OrderPayConfirmActivity payScreen = Robolectric.buildActivity(OrderPayConfirmActivity.class, started(unpaid)).setup().get();
		TestSupport.waitFor(() -> sid.equals(text(payScreen, R.id.order_no)));
		assertEquals("超声波洗牙", text(payScreen, R.id.product_name_text));
	}

	/** A reload that starts while the first load still shows its progress leaves no dialog up. */
	@Test
	public void aReloadDuringTheFirstLoadLeavesNoProgressUp() {
		TestSupport.logIn();
		MainActivity main = memberTab();
		main.getSupportFragmentManager().findFragmentByTag("member").getView().findViewById(R.id.uncomment_order_btn).performClick();
		// Only create() runs, so the first load is still under way when onActivityResult with 303
		// starts another. Every dialog shown by either load must end up hidden.
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, started(main)).create().get();
		list.onActivityResult(0, 303, null);
		TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/**
	 * The delete question uses a custom layout, so its text is read from the dialog's own view.
	 */
	private static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The member 13800000000's paid order 10000002 and uncommented order(s), as the data file has them. */
	@Test
	public void orderDetailShowsAPaidOrderAndCommentingDropsAnOrderFromTheUncommentedList() {
		TestSupport.logIn();
		MainActivity main = memberTab();

		OrderListActivity unused = orderList(main, R.id.unuse_order_btn);
		// Order 10000002 is in the unused list. Its pay_btn reads order_status_pay and opens the
		// detail, and its delete button is gone.
		int row = indexOf(unused, "10000002");
		Button detailBtn = rowButton(unused, row, R.id.pay_btn);
		assertEquals(unused.getString(R.string.order_status_pay), detailBtn.getText().toString());
		assertEquals(View.GONE, rowButton(unused, row, R.id.delete_btn).getVisibility());
		detailBtn.performClick();
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started(unused)).setup().get();
		TestSupport.waitFor(() -> "10000002".equals(text(detail, R.id.order_no)));
		assertEquals("超声波洗牙", text(detail, R.id.product_name_text));
		assertEquals("2", text(detail, R.id.order_pay_num));
		// The detail shows 298.0 here, not the two-decimal form of the confirm and pay totals.
		assertEquals("298.0", text(detail, R.id.order_pay_price));
		ViewGroup appendants = (ViewGroup) detail.findViewById(R.id.appendant_layout);
		assertEquals("喷砂抛光：", ((TextView) appendants.getChildAt(1).findViewById(R.id.appendant_item_name)).getText().toString());
		assertFalse(text(detail, R.id.merchant_name_text).isEmpty());

		OrderListActivity uncommented = orderList(main, R.id.uncomment_order_btn);
		// Commenting removes an order from this list, so an empty list fails here with a message
		// rather than an index error.
		assertTrue("no uncommented order left in the data", adapter(uncommented).getCount() > 0);
		String sid = adapter(uncommented).getItem(0).getSid();
		Button commentBtn = rowButton(uncommented, 0, R.id.pay_btn);
		assertEquals(uncommented.getString(R.string.order_status_confirm), commentBtn.getText().toString());
		commentBtn.performClick();
		Intent commentIntent = started(uncommented);
		PostCommentActivity comment = Robolectric.buildActivity(PostCommentActivity.class, commentIntent).setup().get();
		// The ratings and text are set only after the comment screen's product name shows.
		TestSupport.waitFor(() -> !text(comment, R.id.product_name_text).isEmpty());
		((RatingBar) comment.findViewById(R.id.product_score_bar)).setRating(4);
		((RatingBar) comment.findViewById(R.id.manner_bar)).setRating(5);
		((RatingBar) comment.findViewById(R.id.comment_environment_bar)).setRating(4);
		((RatingBar) comment.findViewById(R.id.comment_arrange_bar)).setRating(3);
		MemberSteps.type(comment, R.id.comment_edit, "检查很细致");
		click(comment, R.id.submit_btn);
		TestSupport.waitFor(comment::isFinishing);
		assertEquals(comment.getString(R.string.comment_message_ok), ShadowToast.getTextOfLatestToast());
		// Passing 303 back to the list makes it reload, after which the commented order is absent.
		assertEquals(303, shadowOf(comment).getResultCode());
		shadowOf(uncommented).receiveResult(commentIntent, 303, shadowOf(comment).getResultIntent());
		TestSupport.waitFor(() -> indexOf(uncommented, sid) == -1);
	}
}
