/*
 * Shows the detail screen for one order. onCreate reads an order id from the launching Intent and
 * sends a GetOrderRequest that carries the uid and token saved in shared preferences. On success
 * the JSON reply is parsed into OrderDetailInfo, and initViewData fills the product, order, add-on
 * and merchant sections. Add-on rows and merchant certification icons are created at run time and
 * appended to their containers. Tapping the merchant block opens HospitalDetailActivity.
 */
package com.zenlevio.ui.member;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.ImageLoaderFactory;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MyStringUtils;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.order.Order;
import com.zenlevio.entity.order.OrderDetailInfo;
import com.zenlevio.entity.productdetails.Appendant;
import com.zenlevio.entity.productdetails.AppendantDetail;
import com.zenlevio.entity.productdetails.ProductCertify;
import com.zenlevio.entity.productdetails.ProductMerchant;
import com.zenlevio.internal.BaseActivityRequestCallBack;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.order.GetOrderRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;
import com.zenlevio.ui.more.HospitalDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseActivity {
	
	@ViewInject(android.R.id.title)
	private TextView titleText;
	
	@ViewInject(R.id.back_btn)
	private Button backBtn;
	
	/** 购买的产品图片 */
	@ViewInject(R.id.product_photo)
	private ImageView photoImage;

	/** 产品名称 */
	@ViewInject(R.id.product_name_text)
	private TextView productNameText;
	
	/** 产品描述 */
	@ViewInject(R.id.product_description_text)
	private TextView productDescriptionText;
	
	@ViewInject(R.id.unit_price_text)
	/** 销售价格 */
	private TextView unitPriceText;
	
	@ViewInject(R.id.market_price_text)
	/** 市场价格 */
	private TextView marketPriceText;
	
	
	/** 附加项 */
	@ViewInject(R.id.appendant_layout)
	private LinearLayout appendantLayout;
	
	
	/** 订单编号 */
	@ViewInject(R.id.order_no)
	private TextView orderNoText;

	/** 订单时间 */
	@ViewInject(R.id.order_pay_time)
	private TextView orderPayTimeText;

	/** 支付数量 */
	@ViewInject(R.id.order_pay_num)
	private TextView orderPayNumText;

	/** 订单金额 */
	@ViewInject(R.id.order_pay_price)
	private TextView orderPriceText;
	
	
	/** 提供该产品的医院 */
	@ViewInject(R.id.merchant_layout)
	private RelativeLayout merchantLayout;
	
	/** 商家logo */
	@ViewInject(R.id.merchant_img)
	private ImageView merchantImage;
	
	
	/** 商家名称 */
	@ViewInject(R.id.merchant_name_text)
	private TextView merchantNameText;

	/** 商家评分 */
	@ViewInject(R.id.merchant_score_bar)
	private RatingBar merchantScoreBar;

	@ViewInject(R.id.merchant_score_text)
	/** 商家评分文字 */
	private TextView merchantScoreText;

	@ViewInject(R.id.merchant_certify_view)
	/** 商家认证view */
	private LinearLayout merchantCertifyLayout;

	@ViewInject(R.id.merchant_address_text)
	/** 商家地址 */
	private TextView merchantAddressText;

	@ViewInject(R.id.merchant_area_text)
	/** 商家区域 */
	private TextView merchantAreaText;

	

	/**
	 * Order id taken from the Intent's "id" extra; it is null when the extra is missing or blank,
	 * and it is passed unchanged to the request.
	 */
	private String id;
	private ImageLoader imageLoader;
	private DisplayImageOptions photoOptions; 
	

	@ViewInject(R.id.product_term_layout)
	/** 附加条款view容器 */
	private LinearLayout termLayout;

	private String separator; // 分隔符
	/**
	 * Label pieces built once in onCreate and reused for every price, add-on and score text.
	 */
	private String moneyUnit, explain, scoreUnit;
	
	
	private LayoutInflater inflater;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fills every @ViewInject field, so it must run before any view field below is read or the
		// request callback touches them.
		ViewUtils.inject(this);
		
		inflater = LayoutInflater.from(this);
		
		imageLoader = ImageLoaderFactory.getImageLoader();
		photoOptions = ImageLoaderFactory.getPhotoImageOptions();
		
		
		// Full-width colon, used after add-on item names and appended to the money label.
		separator = "：";
		// For example, a money_unit string "X" gives moneyUnit "X：", which prefixes price texts.
		moneyUnit = getString(R.string.money_unit) + separator;
		explain = getString(R.string.explain);
		scoreUnit = getString(R.string.score_unit);


		// A whitespace-only extra becomes null here rather than an empty id.
		id = MyStringUtils.trimToNull(getIntent().getStringExtra("id"));
		
		titleText.setText(R.string.order_detail_title);
		
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Started only after the labels and views above are ready, because the success callback
		// reads them in initViewData.
		requestGetOrderData();
	}
	
	private void requestGetOrderData() {
		LogUtil.logError("requestGetOrderData starting");
		
		SharedPreferences sp = Utils.getSharedPreferences(this);
		
		// Either value is null when the key was never saved, and it is still passed to the
		// request.
		String uid = sp.getString("uid", null);
		String token = sp.getString("token", null);
		
		// Paired with processDismiss in onSuccess below; only the success path shown here calls
		// it.
		processShow();
		
		
		GetOrderRequest request = new GetOrderRequest(this , new BaseActivityRequestCallBack<String>(this, true) {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logError("requestGetOrderData finished");
				LogUtil.logError("content:%s", responseInfo.result);
				
				OrderDetailActivity.this.processDismiss();
				
				
				// The whole response body is mapped onto OrderDetailInfo before any view is
				// filled.
				initViewData(JSON.parseObject(responseInfo.result, OrderDetailInfo.class));
			}
		}, uid, token);
		
		
		LogUtil.logError("id:%s", id);
		
		// The id is set after construction and before doRequest, so the request is sent with it.
		request.setId(id);
		
		BaseHttpClient.doRequest(request);
	}
	
	/**
	 * 初始化/刷新界面数据
	 * @param orderDetailInfo
	 */
	private void initViewData(OrderDetailInfo orderDetailInfo) {
		
		
		
		// 设置product基本数据
		Order order = orderDetailInfo.getOrder();
		// Without an order object the product and order fields keep their layout defaults, but
		// add-ons and the merchant are still filled.
		if(null != order) {
			
			imageLoader.displayImage(Utils.getFullUrl(order.getImgUrl()), photoImage, photoOptions);
			productNameText.setText(order.getProductName());
			// The description is rendered as HTML markup, not plain text.
			if(null != order.getDescription())
			       productDescriptionText.setText(Html.fromHtml(order.getDescription()));
			unitPriceText.setText(moneyUnit + MyStringUtils.formatToPrice(order.getMarketUnitPrice()));
			marketPriceText.setText(MyStringUtils.formatToPrice(order.getUnitPrice()));
			// This draws the price in this view struck through.
			marketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			
			// 订单信息
			orderNoText.setText(order.getSid());
			// The order's sid is shown as the order number.
			orderPayTimeText.setText(order.getOrderDate());  // 支付时间取订单时间
			// Quantity and amount are boxed values, so they are checked for null before toString.
			if(order.getQty() != null)  // 支付数量取订单数量
			      orderPayNumText.setText(order.getQty().toString());
			if(order.getAmount() != null)
			       orderPriceText.setText(order.getAmount().toString());
			
		}
		
		
		// 处理附加条款
		List<Appendant> appendantList = orderDetailInfo.getAppendantList();
		if(null != appendantList && !appendantList.isEmpty()) {
			// Each appendant adds one header view plus one row per detail, in list order.
			for (Appendant appendant : appendantList) {
				createAppendantView(appendant);
			}
		}
		
		
		
		
		// 设置merchant数据
		final ProductMerchant merchant = orderDetailInfo.getMerchant(); 
		// The merchant is declared final so the click listener below can capture it.
		if(null != merchant) {
			
			
			// The merchant's sid is forwarded as the "id" extra, the same key this screen reads
			// its own id from.
			merchantLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailActivity.this, HospitalDetailActivity.class);
					intent.putExtra("id", merchant.getSid());
					startActivity(intent);
				}
			});
			
			
			imageLoader.displayImage(Utils.getFullUrl(merchant.getImgUrl()), merchantImage, photoOptions);
			merchantNameText.setText(merchant.getName());
			// A score of 4.5 sets the bar to 4.5 and the text to "4.5" followed by score_unit; a
			// null score leaves both untouched.
			if(null != merchant.getScore()) {
				merchantScoreBar.setRating(merchant.getScore().floatValue());
				merchantScoreText.setText(merchant.getScore() + scoreUnit);
			}
			
			List<ProductCertify> certifyList = merchant.getCertifyList();
			if(null != certifyList && !certifyList.isEmpty()) {
				// 20dp converted to pixels serves as both the icon's side length and its left
				// margin.
				int width = Utils.dip2px(this, 20f);
				for (ProductCertify productCertify : certifyList) {
					ImageView iv = new ImageView(this);
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, width);
					rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					rlp.leftMargin = width;
					iv.setLayoutParams(rlp);
					
					// Each icon loads asynchronously into its own new ImageView, which is appended
					// in list order.
					imageLoader.displayImage(Utils.getFullUrl(productCertify.getIconUrl()), iv, photoOptions);
					
					merchantCertifyLayout.addView(iv);
				}
			}
			
			// The address_pre string is prepended; a null address would show as the text "null".
			merchantAddressText.setText(getString(R.string.address_pre) + merchant.getAddress());
			merchantAreaText.setText(merchant.getArea());
		}
		
		
		
	}
	
	/**
	 * 动态添加附加项view
	 * @param appendant
	 */
	private void createAppendantView(Appendant appendant) {
		
		
		
		// Inflating against appendantLayout without attaching keeps the XML layout params, and
		// addView then attaches the view exactly once.
		View v = inflater.inflate(R.layout.order_appendant_view_2, appendantLayout, false);
		TextView titleText = (TextView) v.findViewById(R.id.appendant);
		TextView explainText = (TextView) v.findViewById(R.id.appendant_explain);
		titleText.setText(appendant.getName());
		// The explanation line is the add-on name followed by the explain string.
		explainText.setText(appendant.getName() + explain);
		
		appendantLayout.addView(v);
		
		// An add-on with a null list still shows its header views, just with no item rows.
		if(null != appendant.getList()) {
			for (AppendantDetail appendantDetail : appendant.getList()) {
				View itemView = inflater.inflate(R.layout.order_appendant_item_view_2, appendantLayout, false);
				TextView nameText = (TextView) itemView.findViewById(R.id.appendant_item_name);
				nameText.setText(appendantDetail.getName() + separator);
				TextView priceText = (TextView) itemView.findViewById(R.id.appendant_item_price);
				// Quantity is fixed at 1. For example, a unit price of 50 gives "X：50 X 1" when
				// money_unit is "X".
				priceText.setText(moneyUnit + appendantDetail.getUnitprice() + " X 1");
				
				appendantLayout.addView(itemView);
			}
		}
		
		
		
	}
	
	
}
