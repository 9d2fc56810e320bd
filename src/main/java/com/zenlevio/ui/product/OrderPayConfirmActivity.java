/*
 * Shows an order's product, add-ons and total, and starts payment for it through one of two
 * payment SDKs. The order comes either as a serialized PostOrder extra or, given only an "id"
 * extra, is fetched from the server; in both cases resetProductView fills the screen. Submit sends
 * the chosen payway to the server. The returned trade data then goes either to an AliPay call on a
 * worker thread, whose result comes back through MyHandler, or to the UPPay plugin, whose result
 * arrives in onActivityResult. Both paths finish the activity with result code 304.
 */
package com.zenlevio.ui.product;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.android.app.sdk.AliPay;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.alipay.Result;
import com.zenlevio.common.alipay.Rsa;
import com.zenlevio.common.utils.ImageLoaderFactory;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.common.utils.MyStringUtils;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.order.AlipayOrder;
import com.zenlevio.entity.order.ChinapayOrder;
import com.zenlevio.entity.order.Order;
import com.zenlevio.entity.order.PostOrder;
import com.zenlevio.entity.productdetails.Appendant;
import com.zenlevio.entity.productdetails.AppendantDetail;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.order.GetPayOrderRequest;
import com.zenlevio.internal.request.order.GetPayTradeRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

@ContentView(R.layout.activity_pay_confirm)
public class OrderPayConfirmActivity extends BaseActivity {

	@ViewInject(R.id.back_btn)
	private Button backBtn;

	@ViewInject(android.R.id.title)
	private TextView titleText;
	
	@ViewInject(R.id.submit_btn)
	private Button submitBtn;
	
	@ViewInject(R.id.product_photo)
	private ImageView photoImage;
	@ViewInject(R.id.product_name_text)
	private TextView productNameText;
	@ViewInject(R.id.product_area_text)
	private TextView productAreaText;
	@ViewInject(R.id.product_description_text)
	private TextView productDescriptionText;
	@ViewInject(R.id.unit_price_text)
	private TextView unitPriceText;
	@ViewInject(R.id.market_price_text)
	private TextView marketPriceText;
	@ViewInject(R.id.sale_text)
	private TextView saleText;
	
	@ViewInject(R.id.order_no)
	private TextView orderNoText;
	@ViewInject(R.id.order_pay_time)
	private TextView orderPayTimeText;

	@ViewInject(R.id.appendant_layout)
	private LinearLayout appendantLayout;
	
	@ViewInject(R.id.total_price)
	private TextView totalPriceText;
	
	@ViewInject(R.id.product_term_layout)
	private LinearLayout termLayout;
	
	@ViewInject(R.id.pay_method_1)
	private LinearLayout payMethodLayout1;
	@ViewInject(R.id.pay_method_radio_1)
	private RadioButton payMethodRadio1;
	@ViewInject(R.id.pay_method_2)
	private LinearLayout payMethodLayout2;
	@ViewInject(R.id.pay_method_radio_2)
	private RadioButton payMethodRadio2;
	@ViewInject(R.id.pay_method_3)
	private LinearLayout payMethodLayout3;
	@ViewInject(R.id.pay_method_radio_3)
	private RadioButton payMethodRadio3;
	
	/**
	 * Only updatePayMethod changes this after onCreate, so the three radios in separate layouts
	 * behave as one group with a single checked entry.
	 */
	private RadioButton currentMethodRadio;
	
	/**
	 * Set from the intent or from the server reply; requestGetPayTrade will not proceed while this
	 * or its order is null.
	 */
	private PostOrder postOrder;

	private LayoutInflater inflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions photoOptions;
	
	private String separator;
	private String moneyUnit;
	private String explain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The PostOrder extra wins; the "id" extra is used only when no PostOrder was passed, and
		// with neither the activity closes before any view is touched.
		postOrder = (PostOrder)intent.getSerializableExtra("PostOrder");
		String orderId = intent.getStringExtra("id");
		if(postOrder == null && orderId == null){
			finish();
			return;
		}

		imageLoader = ImageLoaderFactory.getImageLoader();
		photoOptions = ImageLoaderFactory.getPhotoImageOptions();

		separator = "：";
		
		moneyUnit = getString(R.string.money_unit) + separator;
		
		explain = getString(R.string.explain);
		
		// Must come before the listener and view setup below, which all dereference injected
		// fields.
		ViewUtils.inject(this);
		
		inflater = LayoutInflater.from(this);

		// Option 1 starts as the selection, and requestGetPayTrade maps it to no payway, so
		// submitting without picking another option shows the pay_method_not_open dialog.
		currentMethodRadio = payMethodRadio1;
		payMethodLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePayMethod(payMethodRadio1);
			}
		});
		payMethodLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePayMethod(payMethodRadio2);
			}
		});
		payMethodLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePayMethod(payMethodRadio3);
			}
		});
		
		titleText.setText(R.string.pay_title);
		
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSubmit();
			}
		});
		
		// A passed order is drawn at once; otherwise the screen stays blank until
		// requestGetPayOrder answers.
		if(postOrder!= null){
			resetProductView();
		} else {
			requestGetPayOrder(orderId);
		}
	}
	
	private void resetProductView(){

		Order order = postOrder.getOrder();
		if(order != null){
			imageLoader.displayImage(Utils.getFullUrl(order.getImgUrl()), photoImage, photoOptions);
			productNameText.setText(order.getProductName());
			productAreaText.setText(order.getArea());
			if(order.getDescription() != null)
				productDescriptionText.setText(Html.fromHtml(order.getDescription()));
			unitPriceText.setText(moneyUnit + MyStringUtils.formatToPrice(order.getMarketUnitPrice()));
			marketPriceText.setText(MyStringUtils.formatToPrice(order.getUnitPrice()));
			marketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			saleText.setText(getString(R.string.sale_ok) + " " + order.getSales());
			
			orderNoText.setText(order.getSid());
			orderPayTimeText.setText(order.getDate());
		}
		
		// Rows are only appended to appendantLayout, never cleared, so each call of
		// resetProductView adds another copy of them.
		List<Appendant> appendantList = postOrder.getAppendantList();
		if(appendantList != null && !appendantList.isEmpty()){
			Iterator<Appendant> iterator = appendantList.iterator();
			while(iterator.hasNext()){
				Appendant appendant = iterator.next();
				createAppendantView(appendant);
			}
		}
		
		// The total is the order's amount as given and is not summed from the add-on rows.
		if(order != null){
			totalPriceText.setText(MyStringUtils.formatToPrice(order.getAmount()));
		}

	}
	
	/**
	 * Adds one header view for the add-on, then one row per detail; appendant.getList() must be
	 * non-null, because it is iterated without a check.
	 */
	private void createAppendantView(Appendant appendant){
		
		View topView = inflater.inflate(R.layout.order_appendant_view_2, appendantLayout, false);
		TextView appendantText= (TextView)topView.findViewById(R.id.appendant);
		TextView appendantExplainText= (TextView)topView.findViewById(R.id.appendant_explain);
		appendantText.setText(appendant.getName());
		appendantExplainText.setText(appendant.getName() + explain);
		appendantLayout.addView(topView);
		
		List<AppendantDetail> appendantDetailList = appendant.getList();
		Iterator<AppendantDetail> iterator = appendantDetailList.iterator();
		while(iterator.hasNext()){
			AppendantDetail appendantDetail = iterator.next();
			View itemView = inflater.inflate(R.layout.order_appendant_item_view_2, appendantLayout, false);
			TextView itemNameText = (TextView)itemView.findViewById(R.id.appendant_item_name);
			itemNameText.setText(appendantDetail.getName() + separator);
			TextView priceDetailText = (TextView)itemView.findViewById(R.id.appendant_item_price);
			// For unit price 30 and quantity 2 this shows the money unit, the colon, then "30 X
			// 2"; the line amount itself is never computed here.
			priceDetailText.setText(moneyUnit + appendantDetail.getUnitprice() + " X " + appendantDetail.getQty() );
			appendantLayout.addView(itemView);
		}
	}
	
	/**
	 * Clicking the row that is already selected does nothing; otherwise the old radio is unchecked
	 * before the new one is checked and stored.
	 */
	private void updatePayMethod(RadioButton radioButton){
		if(currentMethodRadio != radioButton){
			currentMethodRadio.setChecked(false);
			radioButton.setChecked(true);
			currentMethodRadio = radioButton;
		}
	}
	
	/**
	 * uid and token default to null when absent from shared preferences and are passed to the
	 * request unchanged; the progress shown here is dismissed in both callbacks.
	 */
	private void requestGetPayOrder(String sid){
	
		SharedPreferences sharedPreferences = Utils.getSharedPreferences(this);
		String uid = sharedPreferences.getString("uid", null);
		String token = sharedPreferences.getString("token", null);
		
		LogUtil.logError("requestGetPayOrder starting");
		processShow();
		
		GetPayOrderRequest request = new GetPayOrderRequest(this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logError("requestGetPayOrder finished");
				LogUtil.logError("content:%s", responseInfo.result); // ==>,result,请求服务器返回的内容
				processDismiss();
				// If parsing yields null, the screen stays blank and no message is shown.
				postOrder = JSON.parseObject(responseInfo.result, PostOrder.class);
				if(postOrder!= null){
					resetProductView();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logError(msg, error);
				processDismiss();
				// After a failure the fields stay empty, and a later submit stops at the
				// order_info_null dialog.
				MLDialog.showToast(OrderPayConfirmActivity.this, getString(R.string.network_error));
			}
		}, uid, token);
		request.setId(sid);
		BaseHttpClient.doRequest(request);
	}

	private void handleSubmit(){

		requestGetPayTrade();
	}
	
	private void requestGetPayTrade(){
		
		if(postOrder == null || postOrder.getOrder() == null){
			MLDialog.showDialog(this, R.string.message_title, getString(R.string.order_info_null));
			return;
		}

		// Radio 2 gives "alipay", radio 3 "chinapay" and radio 1 null; payway is final so the
		// callback below can read it.
		final String payway;
		if(currentMethodRadio == payMethodRadio2) {
			payway = "alipay";
		} else if(currentMethodRadio == payMethodRadio3) {
			payway = "chinapay";
		} else {
			payway = null;
		}

		if(payway == null){
			MLDialog.showDialog(this, R.string.message_title, getString(R.string.pay_method_not_open));
			return;
		}
		
		SharedPreferences sharedPreferences = Utils.getSharedPreferences(this);
		String uid = sharedPreferences.getString("uid", null);
		String token = sharedPreferences.getString("token", null);
		
		LogUtil.logError("requestGetPayTrade starting");
		processShow();
		
		GetPayTradeRequest request = new GetPayTradeRequest(this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logError("requestGetPayTrade finished");
				LogUtil.logError("content:%s", responseInfo.result); // ==>,result,请求服务器返回的内容
				processDismiss();
				
				// Every other payway reaching this callback is "chinapay", the only other value
				// that passes the null check.
				if(payway == "alipay")
				{
				    AlipayOrder alipayOrder = JSON.parseObject(responseInfo.result, AlipayOrder.class);
				    if(alipayOrder!= null){
				    	String info = getNewOrderInfo(alipayOrder);
				    	
						// The signature covers exactly the unsigned string built so far; sign,
						// URL-encoded, and sign_type are appended only afterwards, so the signed
						// text is everything before "&sign".
						String sign = Rsa.sign(info, "YOUR_RSA_PRIVATE_KEY");//PKCS8私钥
						sign = URLEncoder.encode(sign);
						info += "&sign=\"" + sign + "\"&" + getSignType();
		
						final String orderInfo = info;
					    // AliPay.pay blocks until the payment client returns, so it runs off the
					    // UI thread and hands its result string to mHandler tagged RQF_PAY.
					    new Thread() {
					        // 此处使用线程的方式调用AliPay客户端支付
					        @Override
							public void run() {
					            AliPay alipay = new AliPay(OrderPayConfirmActivity.this,
					                    mHandler);
					            String result = alipay.pay(orderInfo);
					            Message msg = new Message();
					            msg.what = RQF_PAY;
					            msg.obj = result;
					            mHandler.sendMessage(msg);
					        }
					    }.start();
				    }
				} 
				else {
				    ChinapayOrder chinapayOrder = JSON.parseObject(responseInfo.result, ChinapayOrder.class);
				    if(chinapayOrder!= null){
				    	// The plugin is started with the server's tn and trans type; its outcome
				    	// comes back later as the "pay_result" extra in onActivityResult.
				    	UPPayAssistEx.startPayByJAR(OrderPayConfirmActivity.this, PayActivity.class, null, null, chinapayOrder.getTn(), chinapayOrder.getTransType());
				    }
				}
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// Only the progress is dismissed; unlike requestGetPayOrder, no message tells the
				// user the call failed.
				LogUtil.logError(msg, error);
				processDismiss();
			}
		}, uid, token);
		request.setId(postOrder.getOrder().getSid());
		request.setPayway(payway);
		BaseHttpClient.doRequest(request);
	}
	

	/**
	 * Static and holding only a weak reference, so a message still queued from the pay thread does
	 * not keep a closed activity alive; if the activity is gone, the message is dropped.
	 */
	static class MyHandler extends Handler {

		private WeakReference<OrderPayConfirmActivity> myActivity;

		public MyHandler(OrderPayConfirmActivity activity) {
			myActivity = new WeakReference<OrderPayConfirmActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			OrderPayConfirmActivity activity = myActivity.get();
			if (activity == null) {
				return;
			}

			// The result string is parsed for every message before the switch on what.
			Result result = new Result((String) msg.obj);
			result.parseResult();

			switch (msg.what) {
				case RQF_PAY:
				{
				    // Only result code "9000" sets result 304 and closes the screen; any other
				    // code shows the same text but leaves the screen open for another attempt.
				    if ("9000".equals(result.getResultCode())) {
				    	Toast.makeText(activity, result.getResult(), Toast.LENGTH_SHORT).show();
						activity.setResult(304, activity.getIntent());
						activity.finish();
				    } else {
						Toast.makeText(activity, result.getResult(), Toast.LENGTH_SHORT).show();
				    }
					break;
				}
			}
		}
	}

	/**
	 * Builds key="value" pairs joined by "&" with fixed service, payment_type "1" and it_b_pay
	 * "1h"; only the two URLs are URL-encoded, and all other values are inserted as the server
	 * sent them.
	 */
	private String getNewOrderInfo(AlipayOrder alipayOrder) {
		
	    StringBuilder sb = new StringBuilder();

	    sb.append("service=\"mobile.securitypay.pay\"");

	    sb.append("&partner=\"");
	    sb.append(alipayOrder.getPartner());
	    sb.append("\"");

	    sb.append("&_input_charset=\"");
	    sb.append(alipayOrder.getInputCharset());
	    sb.append("\"");

	    sb.append("&notify_url=\"");
	    // Encoded so any "&" or "=" inside the URL cannot split the pair list.
	    String notifyUrl= URLEncoder.encode(alipayOrder.getNotifyUrl());
	    sb.append(notifyUrl);
	    sb.append("\"");

	    sb.append("&out_trade_no=\"");
	    sb.append(alipayOrder.getOutTradeNo());
	    sb.append("\"");

	    sb.append("&subject=\"");
	    sb.append(alipayOrder.getSubject());
	    sb.append("\"");

	    sb.append("&payment_type=\"1\"");

	    sb.append("&seller_id=\"");
	    sb.append(alipayOrder.getSellerEmail());
	    sb.append("\"");

	    sb.append("&total_fee=\"");
	    sb.append(alipayOrder.getTotalFee());
	    sb.append("\"");

	    sb.append("&body=\"");
	    sb.append(alipayOrder.getBody());
	    sb.append("\"");

	    sb.append("&it_b_pay=\"1h\"");
	    
	    sb.append("&return_url=\"");
	    String returnUrl= URLEncoder.encode(alipayOrder.getReturnUrl());
	    sb.append(returnUrl);
	    sb.append("\"");
	    
	    return sb.toString();
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	private static final int RQF_PAY = 1;
	/**
	 * Created during activity construction, so it handles messages on the thread that built the
	 * activity.
	 */
	private MyHandler mHandler = new MyHandler(this);

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// With no data returned, no dialog is shown and the screen stays open.
		if (data == null) {
			return;
		}
		
		String msg = "";
		/*
		 *  支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String payResult = data.getExtras().getString("pay_result");
		// "success", "fail" and "cancel" each pick a message; any other value leaves msg empty,
		// but the dialog is still shown.
		if (payResult.equalsIgnoreCase("success")) {
			msg = "支付成功！";
			
		} else if (payResult.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
			
		} else if (payResult.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		// Confirming sets result 304 and closes the screen whatever the outcome, unlike the AliPay
		// path, which closes only on code "9000".
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(304, getIntent());
				finish();
			}
		});
		builder.create().show();
	}

}
