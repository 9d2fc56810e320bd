/*
 * Shows one merchant's details and its product list, starting from the id passed in the launching
 * intent. onCreate sends requestGetMerchant; its success stores merchantInfo, and initViewData
 * fills the header, adds certification icons and puts the first products into productList, the
 * list that the adapter reads from. Later pages come from pulling up the list: each pull raises
 * startPage and calls requestGetMerchantProducts with the merchant's sid, which appends the page
 * and then enables or disables further pulls from the reported total. Until merchantInfo is set,
 * pull-up, the address row and the phone row do nothing.
 */
package com.zenlevio.ui.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.ImageLoaderFactory;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.common.utils.MyStringUtils;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.MerchantInfo;
import com.zenlevio.entity.Page;
import com.zenlevio.entity.ProductInfo;
import com.zenlevio.entity.productdetails.ProductCertify;
import com.zenlevio.entity.productdetails.ProductMerchant;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.product.GetMerchantProductsRequest;
import com.zenlevio.internal.request.product.GetMerchantRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;
import com.zenlevio.ui.common.LocationActivity;
import com.zenlevio.ui.product.ProductDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院详细信息
 *
 */
@ContentView(R.layout.activity_hospital_detail)
public class HospitalDetailActivity extends BaseActivity {

    @ViewInject(android.R.id.title)
    private TextView titleText;

    @ViewInject(R.id.back_btn)
    private Button backBtn;

    @ViewInject(R.id.listview)
    private PullToRefreshListView myPullToRefreshListView;

    @ViewInject(R.id.empty_text)
    private TextView emptyText;

    // 商家信息层
    @ViewInject(R.id.merchant_name_text)
    private TextView merchantNameText;// 商户名
    @ViewInject(R.id.merchant_address_text)
    private TextView merchantAddressText;// 商户地址
    @ViewInject(R.id.merchant_phone_text)
    private TextView merchantPhoneText;// 商户电话
    @ViewInject(R.id.merchant_worktime_text)
    private TextView merchantWorkTimeText;// 商户工作时间
    @ViewInject(R.id.merchant_score_bar)
    private RatingBar merchantScoreBar;// 商户分数
    @ViewInject(R.id.merchant_score_text)
    private TextView merchantScoreText;// 商户得分
    @ViewInject(R.id.merchant_sales_text)
    private TextView merchantSalesText;// 商户销售量

    @ViewInject(R.id.merchant_certify_view)
    private LinearLayout merchantCertifyLayout;// 商户认证布局

    @ViewInject(R.id.address_layout)
    private LinearLayout addressLayout;
    @ViewInject(R.id.call_phone_layout)
    private LinearLayout callPhoneLayout;

    private MerchantInfo merchantInfo;

    /**
     * Backing data for ListViewAdapter; it only grows, by appending the first batch and then each
     * further page.
     */
    private List<ProductInfo> productList;

    private String id; // 请求ID
    private ImageLoader imageLoader;
    private DisplayImageOptions iconOptions;
    private String moneyUnit; // 货币单位

    private ListViewAdapter listAdapter;
    /**
     * Page 1 arrives inside the merchant response, so the first pull-up raises this to 2 before
     * requesting.
     */
    private int startPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        imageLoader = ImageLoaderFactory.getImageLoader();
        iconOptions = ImageLoaderFactory.getIconImageOptions();

        moneyUnit = getString(R.string.money_unit);
        id = getIntent().getStringExtra("id");

        productList = new ArrayList<ProductInfo>();

        myPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(HospitalDetailActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // The pull header is stamped with the current date and time when each pull starts.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Products are asked for by the merchant's sid, known once the merchant has loaded.
                if (merchantInfo == null) {
                    refreshView.onRefreshComplete();
                    return;
                }
                startPage++;

                requestGetMerchantProducts();
            }
        });
        // Only pulling from the end of the list triggers loading, so the empty pull-down handler
        // is never reached in this mode.
        myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ListView listView = myPullToRefreshListView.getRefreshableView();
        // While productList is empty, the list shows emptyText in its place.
        listView.setEmptyView(emptyText);
        listAdapter = new ListViewAdapter(this, R.layout.product_item_view);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new ListViewOnItemClickListener());
        // Image loading is paused during flings but not during ordinary touch scrolling.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

        requestGetMerchant();

        titleText.setText(R.string.product_merchant);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing to show before the merchant has loaded.
                if (merchantInfo == null) {
                    return;
                }
                // Both coordinates are boxed Doubles; only the latitude is checked for null before
                // the map screen is opened.
                Double latitude = merchantInfo.getProductMerchant().getLatitude();
                Double longitude = merchantInfo.getProductMerchant().getLongitude();

                if (latitude != null) {
                    Intent intent = new Intent(HospitalDetailActivity.this, LocationActivity.class);
                    // The extra keys match the shared-preference keys that ArroundHospitalActivity
                    // reads the current position from.
                    intent.putExtra("CURRENT_LATITUDE", latitude);
                    intent.putExtra("CURRENT_LONGITUDE", longitude);
                    intent.putExtra("address", merchantInfo.getProductMerchant().getName());
                    startActivity(intent);
                }
            }
        });

        callPhoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (merchantInfo == null) {
                    return;
                }
                String phone = merchantInfo.getProductMerchant().getPhone();
                if (phone != null) {
                    // ACTION_DIAL opens the dialer with the number filled in and places no call on
                    // its own.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Opens the product detail screen for the row that was tapped.
     */
    private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView listView = (ListView) parent;
            // The list's positions count header views too; with one header, a tap at position 1
            // gives index 0 in productList.
            int realPosition = position - listView.getHeaderViewsCount();

            ProductInfo productInfo = productList.get(realPosition);

            Intent intent = new Intent(HospitalDetailActivity.this, ProductDetailActivity.class);
            intent.putExtra("id", productInfo.getSid());
            startActivity(intent);
        }
    }

    /**
     * Reads rows straight from productList instead of the ArrayAdapter's own storage, so changes
     * show only after notifyDataSetChanged is called.
     */
    private class ListViewAdapter extends ArrayAdapter<ProductInfo> {
        private LayoutInflater inflater;

        public ListViewAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count comes from productList, so the items stored in the ArrayAdapter itself are
            // ignored.
            return productList.size();
        }

        @Override
        public ProductInfo getItem(int position) {
            return productList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView = null;
            ContentHolderView contentHolderView = null;
            // A recycled row reuses the views found when it was first inflated, through the holder
            // kept in its tag.
            if (convertView == null) {
                rootView = inflater.inflate(R.layout.product_item_view, parent, false);
                contentHolderView = new ContentHolderView();
                contentHolderView.iconImage = (ImageView) rootView.findViewById(R.id.icon_img);
                contentHolderView.titleText = (TextView) rootView.findViewById(R.id.title_text);
                contentHolderView.descriptionText = (TextView) rootView.findViewById(R.id.description_text);
                contentHolderView.marketPriceText = (TextView) rootView.findViewById(R.id.market_price_text);
                contentHolderView.unitPriceText = (TextView) rootView.findViewById(R.id.unit_price_text);
                // The strike-through is set once, when the row is inflated; recycled rows keep the
                // paint flag, so it does not need to be set again.
                contentHolderView.unitPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                contentHolderView.areaText = (TextView) rootView.findViewById(R.id.area_text);

                rootView.setTag(contentHolderView);
            } else {
                rootView = convertView;
                contentHolderView = (ContentHolderView) convertView.getTag();
            }

            ProductInfo productInfo = productList.get(position);
            imageLoader.displayImage(Utils.getFullUrl(productInfo.getImgUrl()), contentHolderView.iconImage, iconOptions);
            contentHolderView.titleText.setText(productInfo.getName());
            contentHolderView.descriptionText.setText(productInfo.getDescription());
            // The market price gets the currency unit in front, while the struck-through unit
            // price is shown without it.
            contentHolderView.marketPriceText.setText(new StringBuilder(moneyUnit).append(
                    MyStringUtils.formatToPrice(productInfo.getMarketUnitprice())).toString());
            contentHolderView.unitPriceText.setText(MyStringUtils.formatToPrice(productInfo.getUnitprice()));

            contentHolderView.areaText.setText(productInfo.getArea());

            return rootView;
        }

        /**
         * Holds the views of one product row so that findViewById runs only when a row is first
         * inflated.
         */
        private class ContentHolderView {
            public ImageView iconImage;
            public TextView titleText;
            private TextView descriptionText;
            private TextView marketPriceText;
            private TextView unitPriceText;
            private TextView areaText;
        }
    }

    /**
     * 获取商户信息
     */
    private void requestGetMerchant() {
        LogUtil.logError("requestGetMerchant starting");
        processShow();
        GetMerchantRequest request = new GetMerchantRequest(this, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.logError("requestGetMerchant finished");
                LogUtil.logError("content:%s", responseInfo.result);
                processDismiss();
                // If parsing yields null, initViewData is skipped and the header and the list stay
                // empty.
                merchantInfo = JSON.parseObject(responseInfo.result, MerchantInfo.class);
                if (merchantInfo != null) {
                    initViewData();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                processDismiss();
                LogUtil.logError(msg, error);
            }
        });
        request.setId(id);
        BaseHttpClient.doRequest(request);
    }

    /**
     * Needs merchantInfo set; it fills the header only when the merchant part is present, but it
     * always adds the product batch and sets the paging mode.
     */
    private void initViewData() {

        ProductMerchant productMerchant = merchantInfo.getProductMerchant();
        if (productMerchant != null) {
            merchantNameText.setText(productMerchant.getName());
            // The same score feeds the rating bar and the text, for example 4.5 shows as "4.5分".
            merchantScoreBar.setRating(productMerchant.getScore().floatValue());
            merchantScoreText.setText(productMerchant.getScore() + "分");
            merchantSalesText.setText("/" + productMerchant.getSales() + "人");
            merchantAddressText.setText(productMerchant.getAddress());
            merchantPhoneText.setText(productMerchant.getPhone());
            merchantWorkTimeText.setText(productMerchant.getWorkTime());

            // 认证信息
            List<ProductCertify> productCertifyList = productMerchant.getCertifyList();
            if (productCertifyList != null && !productCertifyList.isEmpty()) {
                // 20 dp, converted to pixels, is used for both the icon's width and height and its
                // left margin.
                int width = Utils.dip2px(HospitalDetailActivity.this, 20);
                for (ProductCertify productCertify : productCertifyList) {
                    ImageView imageView = new ImageView(HospitalDetailActivity.this);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    params.leftMargin = width;
                    imageView.setLayoutParams(params);
                    imageLoader.displayImage(Utils.getFullUrl(productCertify.getIconUrl()), imageView, iconOptions);
                    // Icons are appended to the layout, one per certification, in list order.
                    merchantCertifyLayout.addView(imageView);
                }
            }
        }

        List<ProductInfo> productInfoList = merchantInfo.getProductList();
        if (productInfoList != null && !productInfoList.isEmpty()) {
            productList.addAll(productInfoList);
        }
        listAdapter.notifyDataSetChanged();
        // A total below one page means there is nothing more to load; for example 15 < 20 disables
        // pulling. With a total of exactly 20, pulling stays on, and the page-2 response then
        // disables it, since 20 > 40 is false.
        if (merchantInfo.getTotal().intValue() < ProductInfo.ROWS) {
            myPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Precondition: merchantInfo and its merchant part are set, because the request id is the
     * merchant's sid and not the id from the intent.
     */
    private void requestGetMerchantProducts() {
        LogUtil.logError("requestGetMerchantProducts starting");
        GetMerchantProductsRequest request = new GetMerchantProductsRequest(this, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.logError("requestGetMerchantProducts finished");
                LogUtil.logError(responseInfo.result);

                Page<ProductInfo> page = ProductInfo.parseArray(responseInfo.result);
                List<ProductInfo> productInfoList = page.getList();
                if (productInfoList != null && !productInfoList.isEmpty()) {
                    // The new page is appended after the rows already shown, so earlier pages keep
                    // their positions.
                    productList.addAll(productInfoList);
                }
                listAdapter.notifyDataSetChanged();
                // The pull indicator is closed before the mode changes, so the next pull can start
                // fresh.
                myPullToRefreshListView.onRefreshComplete();
                int total = page.getTotal();
                // The page size is ProductInfo.ROWS, 20. For example, with total 45 the list
                // can still be pulled at startPage 2, since 45 > 40, but is disabled at startPage
                // 3, since 45 > 60 is false.
                if (total > startPage * ProductInfo.ROWS) {
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                } else {
                    myPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                processDismiss();

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.logError(msg, error);
                // On failure, startPage steps back, and the refresh indicator is closed so the
                // user can pull for the same page again.
                startPage--;
                processDismiss();
                MLDialog.showToast(HospitalDetailActivity.this, getString(R.string.network_error));
                myPullToRefreshListView.onRefreshComplete();
            }
        });
        request.setId(merchantInfo.getProductMerchant().getSid());
        // startPage already holds the raised number for this pull, and the page size matches the
        // check in onSuccess.
        request.setPage(startPage);
        request.setRows(ProductInfo.ROWS);
        BaseHttpClient.doRequest(request);
    }
}
