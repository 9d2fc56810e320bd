/*
 * Posts a review for one order to the PostComment endpoint for a signed-in member. The caller sets
 * the order id, a product score and comment, and three optional merchant ratings; check() applies
 * rules only to the first three. getTextParams then writes all six values under snake_case keys
 * and hands the map to signRequest. Every value is read when the map is built, so all setters must
 * run before sending.
 */
package com.zenlevio.internal.request.order;

import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenlevio.common.utils.MLHashMap;
import com.zenlevio.internal.ApiRuleException;
import com.zenlevio.internal.RequestCheckUtils;
import com.zenlevio.internal.request.member.MemberBaseRequest;

import java.util.Map;

public class PostCommentRequest extends MemberBaseRequest<String> {
	private String id;
	/**
	 * Held as a String, unlike the Double merchant ratings, and sent as "product_score".
	 */
	private String productScore;
	private String productComment;
	/**
	 * No rule in check() covers this or the two ratings below, so each may still be null when it
	 * is put into the map.
	 */
	private Double merchantService;
	private Double merchantEnvironment;
	private Double merchantArrange;

	public PostCommentRequest(Context context,
			RequestCallBack<String> requestCallBack, String uid, String token) {
		super(context, requestCallBack, uid, token);
	}

	@Override
	public HttpRequest.HttpMethod getRequestMethod() {
		return HttpRequest.HttpMethod.POST;
	}

	@Override
	public String getApiMethodName() {
		return "/api/mobile/service/PostComment";
	}

	@Override
	public Map<String, String> getTextParams() {
		MLHashMap bizParams = new MLHashMap();
		// Each camelCase field goes out under a snake_case key, for example merchantEnvironment as
		// "merchant_environment".
		bizParams.put("id", this.id);
		bizParams.put("product_score", this.productScore);
		bizParams.put("product_comment", this.productComment);
		bizParams.put("merchant_service", this.merchantService);
		bizParams.put("merchant_environment", this.merchantEnvironment);
		bizParams.put("merchant_arrange", this.merchantArrange);
		// Signing runs only after all six puts, so the signed map holds every rating field,
		// including any left null.
		signRequest(bizParams);
		return bizParams;
	}

	@Override
	public void check() throws ApiRuleException {
		RequestCheckUtils.checkNotEmpty(this.id, "id");
		RequestCheckUtils.checkNotEmpty(this.productScore, "productScore");
		RequestCheckUtils.checkNotEmpty(this.productComment, "productComment");
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setProductScore(String productScore) {
		this.productScore = productScore;
	}

	public void setProductComment(String productComment) {
		this.productComment = productComment;
	}

	public void setMerchantService(Double merchantService) {
		this.merchantService = merchantService;
	}

	public void setMerchantEnvironment(Double merchantEnvironment) {
		this.merchantEnvironment = merchantEnvironment;
	}

	public void setMerchantArrange(Double merchantArrange) {
		this.merchantArrange = merchantArrange;
	}
}
