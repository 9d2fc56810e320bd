/*
 * Shows an order confirmation screen for the product passed in the intent, lets the user set a
 * quantity and tick add-on items, keeps a running total, and submits the order. Quantity changes
 * go through the text watcher on the number field, which recomputes the product subtotal and
 * rebuilds the add-on section. The add-on checkboxes feed a shared id set and a per-unit add-on
 * sum. On submit, the stored login values are read and the id set becomes a comma list in the
 * request; a successful reply opens the payment confirmation screen. Result code 304 from a child
 * screen closes this one and is passed back.
 */
package com.zenlevio.ui.product;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.common.utils.MyStringUtils;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.order.PostOrder;
import com.zenlevio.entity.productdetails.Appendant;
import com.zenlevio.entity.productdetails.AppendantDetail;
import com.zenlevio.entity.productdetails.Product;
import com.zenlevio.entity.productdetails.ProductDetailInfo;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.order.PostOrderRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;
import com.zenlevio.ui.member.LoginActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 单项服务订单确认页面
 */

@ContentView(R.layout.activity_order_confirm)
public class OrderConfirmActivity extends BaseActivity {

    @ViewInject(android.R.id.title)
    private TextView titleText;
    @ViewInject(R.id.back_btn)
    private Button backBtn;
    
    @ViewInject(R.id.product_name)
    private TextView productNameText;
    @ViewInject(R.id.product_price)
    private TextView productPriceText;
    
    @ViewInject(R.id.product_num_sub)
    private Button productNumSubBtn;
    @ViewInject(R.id.product_number)
    private EditText productNumEdit;
    @ViewInject(R.id.product_num_add)
    private Button productNumAddBtn;
    
    @ViewInject(R.id.product_appendant_layout)
    private LinearLayout appendantLayout;    
    
    @ViewInject(R.id.total_price)
    private TextView totalPriceText;
    
    @ViewInject(R.id.submit_btn)
    private Button submitBtn;
    
    private LayoutInflater inflater;    
    /**
     * The currency label followed by the full-width colon; it prefixes both the product price and
     * each add-on price.
     */
    private String unitMoney;
    private String separator;
    private String explain;
    
    private ProductDetailInfo productDetailInfo;
    /**
     * The price of a single unit, copied from the product; the subtotal below is this times the
     * quantity.
     */
    private double productUnitPrice;
    private double productTotalPrice;
    /**
     * The sum of the unit prices of the ticked add-on items for one unit; it is multiplied by the
     * quantity only when the total is shown.
     */
    private double appendTotalPrice;
    /**
     * Holds the sids of the ticked add-on items. It survives every view rebuild, restores checkbox
     * state and is sent as the order's add-on list. Because it is a set, each id is counted once.
     */
    private Set<String> appendantDetailIds;
    /**
     * Stays false until the first build of the add-on section finishes, so default items add their
     * price only on that first pass.
     */
    private boolean appendantBuilt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without product details there is nothing to show, so the screen closes before any view
        // is injected.
        productDetailInfo = (ProductDetailInfo) getIntent().getSerializableExtra("ProductDetailInfo");
        
        if (productDetailInfo == null) {
            finish();
            return;
        }
        
        ViewUtils.inject(this);

        inflater = LayoutInflater.from(this);
        separator = "：";
        unitMoney = getString(R.string.money_unit) + separator;
        explain = getString(R.string.explain);
        
        Product product = productDetailInfo.getProduct();
        productNameText.setText(product.getName());
        productPriceText.setText(unitMoney + MyStringUtils.formatToPrice(product.getUnitprice()));
        
        //初始化产品单价和总价
        productUnitPrice = product.getUnitprice();
        // The subtotal starts at one unit's price and is recomputed from the field only when the
        // quantity text changes.
        productTotalPrice = productUnitPrice;
        
        appendantDetailIds = new HashSet<String>();
        
        // The first build ticks the default items and adds their prices to appendTotalPrice, which
        // the next line uses.
        analyAppendantData();
        
        // The initial total adds the add-on sum once, without the quantity factor that
        // updateTotalPrice applies.
        totalPriceText.setText(MyStringUtils.formatToPrice(productTotalPrice + appendTotalPrice));

        // 购买数量
        productNumAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer num = MyStringUtils.toInteger(productNumEdit.getText().toString());
                num++;
                // Setting the text fires the watcher below, which recalculates the subtotal and
                // rebuilds the add-ons before this listener makes its own rebuild call.
                productNumEdit.setText(num.toString());
                analyAppendantData();
            }
        });

        productNumSubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer num = MyStringUtils.toInteger(productNumEdit.getText().toString());            	
                num--;
                // This button never takes the quantity below 1; pressing it at 1 writes 1 again.
                if (num.intValue() < 1) {
                    num = 1;
                }
                productNumEdit.setText(num.toString());
                analyAppendantData();
            }
        });
        
        productNumEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogUtil.logWarn("afterTextChanged");
				Integer num = MyStringUtils.toInteger(productNumEdit.getText().toString());
				// Values below 1 are rewritten to 1. That setText re-enters this method with "1",
				// and the outer call then carries on with the clamped value.
				if(num.intValue()<1)
				{
					num = 1;
					productNumEdit.setText(num.toString());
				}
				updateProductTotalPrice(num);
                // The rebuild refreshes each item's "price X quantity" text with the new quantity.
                analyAppendantData();
			}
        });

        // 提交按钮
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPostOrder();
            }
        });
        
        titleText.setText(R.string.order_confirm_title);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A 304 from either screen started here (payment or login, both with request code 0) is
        // forwarded to this screen's caller with its data, and then this screen closes.
        if (resultCode == 304) {
            setResult(304, data);
            finish();
        }
    }
    
	private void analyAppendantData()
	{
		List<Appendant> appendantList = this.productDetailInfo.getAppendantList();
		// Clears the section first, so each rebuild replaces whatever the layout held.
		appendantLayout.removeAllViews();
		for(final Appendant appendant : appendantList)
		{
			createAppendantView(appendant);
		}
		// Set only after the loop, so every item in the first build still sees false.
		appendantBuilt = true;
	}
    
    private void createAppendantView(Appendant appendant)
    {
        View topView = inflater.inflate(R.layout.order_appendant_view, appendantLayout, false);
        TextView appendantText = (TextView) topView.findViewById(R.id.appendant);
        TextView appendantExplainText = (TextView) topView.findViewById(R.id.appendant_explain);        
        appendantText.setText(appendant.getName());
        appendantExplainText.setText(appendant.getName()+explain);
        
        appendantLayout.addView(topView);
        
        //加入项目中的项
        for(final AppendantDetail appendantDetail : appendant.getList())
        {
            View itemView = inflater.inflate(R.layout.order_appendant_item_view, appendantLayout, false);
            CheckBox itemCheck = (CheckBox) itemView.findViewById(R.id.appendant_item_check);        
            itemCheck.setText(appendantDetail.getName()+separator);
            
            // A default item is ticked on the first build only, a locked one on every build; later
            // rebuilds restore an editable item from the id set below.
            if (appendantDetail.getDefaultState() && (!appendantBuilt || appendantDetail.getIsCanEdit() == false)) {
                itemCheck.setChecked(true);
                //更新选择项目的价格（重建视图时不重复累加）
                if (appendantDetailIds.add(appendantDetail.getSid())) {
                    // Set.add returns false for an id already present, so rebuilds don't add the
                    // price again; a default item of 20 adds 20 once, however often the quantity
                    // changes.
                    appendTotalPrice += appendantDetail.getUnitprice();
                }
            }

            //如果不允许修改则无效化，否则加监听器
            if (appendantDetail.getIsCanEdit() == false) {            
                itemCheck.setClickable(false);
            }
            else {
            	
            	// The tick is restored before the listener is attached, so it does not fire a
            	// price update; attaching the listener first would add the price again on every
            	// rebuild.
            	if(appendantDetailIds.contains(appendantDetail.getSid()))
            		itemCheck.setChecked(true);
            	
                itemCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Moves the per-unit add-on sum by the item's price: ticking adds the
                        // price and the sid, unticking subtracts the price and drops the sid. For
                        // example, unticking a 15 item from a sum of 40 leaves 25.
                        Double appendPrice = appendantDetail.getUnitprice();
                        if (isChecked == false) {
                            appendPrice = -appendPrice;
                            appendantDetailIds.remove(appendantDetail.getSid());
                        }
                        else {
                            appendantDetailIds.add(appendantDetail.getSid());
                        }

                        updateAppendTotalPrice(appendPrice);
                    }
                });
            }

            TextView priceDetailText = (TextView) itemView.findViewById(R.id.appendant_item_price);
            // Shows the unit price and the quantity text as read at build time, which is why
            // quantity changes rebuild the whole section.
            priceDetailText.setText(unitMoney + appendantDetail.getUnitprice() + " X " + productNumEdit.getText().toString());
            appendantLayout.addView(itemView);

            //分隔线
            View sepView = inflater.inflate(R.layout.separator_view_2, appendantLayout, false);
            appendantLayout.addView(sepView);
        }
    }
    
    private void updateProductTotalPrice(Integer num) {
        // For example, a unit price of 120 at quantity 3 gives a subtotal of 360.
        productTotalPrice = productUnitPrice*num.intValue();
        updateTotalPrice();
    }
    
    private void updateAppendTotalPrice(Double appendPrice) {
        appendTotalPrice += appendPrice;
        updateTotalPrice();
    }
    
    private void updateTotalPrice() {
        Integer num = MyStringUtils.toInteger(productNumEdit.getText().toString());
        // Add-ons are charged per unit: a subtotal of 360 plus an add-on sum of 25 at quantity 3
        // gives 360 + 75 = 435.
        totalPriceText.setText(MyStringUtils.formatToPrice(productTotalPrice + appendTotalPrice*num));
    }
    
    private void requestPostOrder() {
        // 如果没有登录则跳转到登录页面，否则提交订单

        final SharedPreferences sharedPreferences = Utils.getSharedPreferences(this);
        // All three stored values must be present to submit; if any is missing, the user is sent
        // to login.
        String uid = sharedPreferences.getString("uid", null);
        String token = sharedPreferences.getString("token", null);
        String phoneNo = sharedPreferences.getString("phone_no", null);

        if (uid != null && token != null && phoneNo != null) {
            // Here the quantity is parsed with Integer.valueOf, while the watcher uses
            // MyStringUtils.toInteger. A quantity below 1 shows a message and stops the submit.
            Integer qty = Integer.valueOf(productNumEdit.getText().toString());
            if (qty < 1) {
                MLDialog.showDialog(this, R.string.message_title, getString(R.string.product_number_error));
                return;
            }

            LogUtil.logError("requestPostOrder starting");
            // processShow here is balanced by processDismiss in both callbacks.
            processShow();
            // This only creates the request. Its fields are filled below and doRequest sends it at
            // the end, so the callbacks run after that.
            PostOrderRequest request = new PostOrderRequest(this, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtil.logError("requestPostOrder finished");
                    LogUtil.logError("content:%s", responseInfo.result);

                    processDismiss();

                    // The reply body is parsed into a PostOrder and handed to the payment
                    // confirmation screen. Request code 0 lets its 304 result close this screen
                    // too.
                    PostOrder postOrder = JSON.parseObject(responseInfo.result, PostOrder.class);
                    
                    Intent intent = new Intent(OrderConfirmActivity.this, OrderPayConfirmActivity.class);
                    intent.putExtra("PostOrder", postOrder);
                    startActivityForResult(intent, 0);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    LogUtil.logError(s, e);
                    processDismiss();

                    // A 401 means the stored login was rejected: the three saved values are
                    // removed, so a later submit also goes to login, and the login screen opens
                    // now.
                    if (e.getExceptionCode() == 401) {
                        MLDialog.showToast(OrderConfirmActivity.this, getString(R.string.authorized_error));
                        sharedPreferences.edit().remove("uid")
                                .remove("phone_no").remove("token")
                                .commit();

                        gotoLoginActivity();
                    }
                    else {
                        MLDialog.showDialog(OrderConfirmActivity.this, R.string.message_title, getString(R.string.network_error));
                    }
                }
            }, uid, token);

            //构造追加项目的字符串
            StringBuilder sb = new StringBuilder();
            // Joins the sids with commas and no trailing comma, so two ids give "x,y". The order
            // follows HashSet iteration, not the order of ticking. With nothing ticked the string
            // is empty.
            for (String id : appendantDetailIds) {
            	if(sb.length()>0)
            		sb.append(",");
                sb.append(id);
            }
            
            request.setPhoneNo(phoneNo);
            request.setAppendant(sb.toString());
            request.setProductId(productDetailInfo.getProduct().getSid());
            request.setQty(qty);
            
            LogUtil.logError(phoneNo+":"+sb.toString()+":"+productDetailInfo.getProduct().getSid()+":"+qty);
            
            BaseHttpClient.doRequest(request);
        }
        else {
            gotoLoginActivity();
        }
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(OrderConfirmActivity.this, LoginActivity.class);
        // Request code 0 matches the order path, so onActivityResult forwards a 304 result from
        // login as well.
        startActivityForResult(intent, 0);
    }
}
