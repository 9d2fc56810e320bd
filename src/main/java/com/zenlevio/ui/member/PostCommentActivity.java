/*
 * Shows one order's product so the user can rate and review it, then posts the review. onCreate
 * takes the order id from the launching intent, wires the buttons and at once requests the order's
 * product. That request's success callback parses the JSON body into OrderBaseInfo, and
 * initViewData fills the views from it. The submit button gathers the four rating bars and the
 * comment text and sends them with the same id. Both requests read uid and token from shared
 * preferences at call time, show the progress indicator before sending and dismiss it in
 * onSuccess.
 */
package com.zenlevio.ui.member;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.ImageLoaderFactory;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.common.utils.MyStringUtils;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.order.OrderBaseInfo;
import com.zenlevio.internal.BaseActivityRequestCallBack;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.order.GetOrderProductRequest;
import com.zenlevio.internal.request.order.PostCommentRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

@ContentView(R.layout.activity_post_comment)
public class PostCommentActivity extends BaseActivity {

	@ViewInject(R.id.back_btn)
	private Button backBtn;
	@ViewInject(android.R.id.title)
	private TextView titleText;
	@ViewInject(R.id.submit_btn)
	private Button submitBtn;
	@ViewInject(R.id.product_photo)
	private ImageView productPhotoImage;
	@ViewInject(R.id.product_name_text)
	private TextView productNameText;
	@ViewInject(R.id.product_area_text)
	private TextView productAreaText;
	@ViewInject(R.id.product_description_text)
	private TextView productDescriptionText;
	@ViewInject(R.id.amount_text)
	private TextView amountText;
	@ViewInject(R.id.qty_text)
	private TextView qtyText;
	@ViewInject(R.id.orderdate_text)
	private TextView orderDateText;
	@ViewInject(R.id.product_score_bar)
	private RatingBar productScoreBar;
	@ViewInject(R.id.comment_edit)
	private EditText commentEdit;
	@ViewInject(R.id.manner_bar)
	private RatingBar mannerBar;
	@ViewInject(R.id.comment_environment_bar)
	private RatingBar commentEnvironmentBar;
	@ViewInject(R.id.comment_arrange_bar)
	private RatingBar commentArrangeBar;
	@ViewInject(R.id.main_layout)
	private LinearLayout mainLayout;

	/**
	 * Image loader and display options are set in onCreate before the product request starts,
	 * because initViewData uses both when the response arrives.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions photoOptions;
	/**
	 * Label prefixes are read once from string resources and put in front of the quantity and
	 * order date in initViewData.
	 */
	private String qtyPre;
	private String orderDatePre;
	/**
	 * Order id from the intent extra named id, or null when that extra is absent. It keys both the
	 * product lookup and the posted comment.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills every @ViewInject field. Each view used below is null until this runs, so it must
		// come before any view access.
		ViewUtils.inject(this);
		imageLoader = ImageLoaderFactory.getImageLoader();
		photoOptions = ImageLoaderFactory.getPhotoImageOptions();
		qtyPre = getString(R.string.number_pre);
		orderDatePre = getString(R.string.order_date_pre);
		id = getIntent().getStringExtra("id");
		titleText.setText(R.string.post_comment_title);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PostCommentActivity.this.finish();
			}
		});
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleSubmitClick(v);
			}
		});
		// Tapping empty space in the main layout hides the keyboard, the same call the submit
		// handler makes first.
		mainLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hiddenKeyboardPanel(v);
			}
		});
		// Issued last so that the loader, options and prefixes read by initViewData are already
		// set whenever the callback runs.
		requestGetOrderProduct();
	}

	/**
	 * Copies one order's fields into the views. The image path goes through Utils.getFullUrl
	 * before it is loaded.
	 */
	private void initViewData(OrderBaseInfo orderBaseInfo) {
		imageLoader.displayImage(
				Utils.getFullUrl(orderBaseInfo.getImgUrl()),
				productPhotoImage, photoOptions);
		productNameText.setText(orderBaseInfo.getProductName());
		productAreaText.setText(orderBaseInfo.getArea());

		// A null description hides its view instead of passing null to Html.fromHtml. Nothing in
		// this screen shows the view again once it is hidden.
		if (orderBaseInfo.getDescription() != null) {
			productDescriptionText.setText(Html.fromHtml(orderBaseInfo
					.getDescription()));
		} else {
			productDescriptionText.setVisibility(View.GONE);
		}

		amountText.setText(MyStringUtils.formatToPrice(orderBaseInfo
				.getAmount()));
		// Plain concatenation: a quantity of 2 shows the quantity prefix followed directly by 2.
		qtyText.setText(qtyPre + orderBaseInfo.getQty());
		// Without this check a missing date would print the prefix followed by the text null; here
		// the prefix stands alone.
		if (orderBaseInfo.getOrderDate() != null) {
			orderDateText.setText(orderDatePre + orderBaseInfo.getOrderDate());
		} else {
			orderDateText.setText(orderDatePre);
		}
	}

	private void requestGetOrderProduct() {
		LogUtil.logError("requestGetOrderProduct starting");
		// uid and token are whatever is stored at this moment, possibly null, and go to the
		// request unchanged.
		SharedPreferences preferences = Utils.getSharedPreferences(this);
		String uid = preferences.getString("uid", null);
		String token = preferences.getString("token", null);

		processShow();

		GetOrderProductRequest request = new GetOrderProductRequest(this,
				new BaseActivityRequestCallBack<String>(this, true) {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.logError("requestGetOrderProduct finished");
						LogUtil.logError("content:%s", responseInfo.result);
						processDismiss();
						OrderBaseInfo orderBaseInfo = JSON.parseObject(
								responseInfo.result, OrderBaseInfo.class);
						// If parsing yields null, the views keep their layout defaults; the
						// progress indicator has already been dismissed above.
						if (orderBaseInfo != null) {
							initViewData(orderBaseInfo);
						}
					}
				}, uid, token);
		request.setId(id);
		BaseHttpClient.doRequest(request);
	}

	/**
	 * Hides the keyboard, then reads the inputs with no validation, so an untouched bar and an
	 * empty comment are sent as they are.
	 */
	private void handleSubmitClick(View v) {
		hiddenKeyboardPanel(v);
		// The product score is sent as text, so a rating of 4.5 becomes the string 4.5. The three
		// merchant ratings stay numeric, widened from float to double.
		String productScore = String.valueOf(productScoreBar.getRating());
		String productComment = commentEdit.getText().toString();
		double merchantService = mannerBar.getRating();
		double merchantEnvironment = commentEnvironmentBar.getRating();
		double merchantArrange = commentArrangeBar.getRating();
		requestPostComment(productScore, productComment, merchantService,
				merchantEnvironment, merchantArrange);
	}

	/**
	 * Posts the review for the order id. The setters run after the callback is attached but before
	 * doRequest, so every value is in place when the request is sent.
	 */
	private void requestPostComment(String productScore, String productComment,
			double merchantService, double merchantEnvironment,
			double merchantArrange) {
		LogUtil.logError("requestPostComment starting");
		SharedPreferences preferences = Utils.getSharedPreferences(this);
		String uid = preferences.getString("uid", null);
		String token = preferences.getString("token", null);

		processShow();

		PostCommentRequest request = new PostCommentRequest(this,
				new BaseActivityRequestCallBack<String>(this, true) {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.logError("requestPostComment finished");
						LogUtil.logError("content:%s", responseInfo.result);
						processDismiss();

						// Only a body exactly equal to true counts as success. Any other body
						// leaves the screen open, and this callback shows nothing for it.
						if ("true".equals(responseInfo.result)) {
							// 评论成功
							MLDialog.showToast(PostCommentActivity.this,
									getString(R.string.comment_message_ok));
							// Returns result code 303 with the launching intent so the caller can
							// tell that a review was posted, then closes.
							PostCommentActivity.this.setResult(
									303,
									PostCommentActivity.this.getIntent());
							PostCommentActivity.this.finish();
						}
					}
				}, uid, token);
		request.setId(id);
		request.setProductScore(productScore);
		request.setProductComment(productComment);
		request.setMerchantService(merchantService);
		request.setMerchantEnvironment(merchantEnvironment);
		request.setMerchantArrange(merchantArrange);
		BaseHttpClient.doRequest(request);
	}

}
