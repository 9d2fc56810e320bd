/*
 * Shows one product's detail page. After the id from the intent is checked, a progress indicator
 * appears, the scroll view is hidden and a detail request is sent. When the response arrives it is
 * parsed into productDetailInfo, and resetProductView builds the product, service menu, terms,
 * merchant and first comments sections from it. The buy button passes that field as it stands at
 * click time, which is null before parsing. A sticky header inside the scroll view is moved on
 * every scroll and layout pass by onScrollChanged.
 */
package com.zenlevio.ui.product;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.ImageLoaderFactory;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.common.utils.MyStringUtils;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.Page;
import com.zenlevio.entity.productdetails.Product;
import com.zenlevio.entity.productdetails.ProductCertify;
import com.zenlevio.entity.productdetails.ProductComment;
import com.zenlevio.entity.productdetails.ProductDetailInfo;
import com.zenlevio.entity.productdetails.ProductItem;
import com.zenlevio.entity.productdetails.ProductMenu;
import com.zenlevio.entity.productdetails.ProductMerchant;
import com.zenlevio.entity.productdetails.ProductPromise;
import com.zenlevio.internal.BaseActivityRequestCallBack;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.product.GetProductDetailRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;
import com.zenlevio.ui.more.HospitalDetailActivity;
import com.zenlevio.ui.view.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@ContentView(R.layout.activity_product_detail)
public class ProductDetailActivity extends BaseActivity implements ObservableScrollView.Callbacks {
    @ViewInject(android.R.id.title)
    private TextView titleText;

    @ViewInject(R.id.back_btn)
    private Button backBtn;

    @ViewInject(R.id.buy_btn)
    private Button buyBtn;

    @ViewInject(R.id.product_information_btn)
    private Button productInformationBtn;

    // 商家部分
    @ViewInject(R.id.merchant_layout)
    private RelativeLayout merchantLayout;

    @ViewInject(R.id.merchant_img)
    private ImageView merchantImage;

    @ViewInject(R.id.merchant_name_text)
    private TextView merchantNameText;

    @ViewInject(R.id.merchant_score_bar)
    private RatingBar merchantScoreBar;

    @ViewInject(R.id.merchant_score_text)
    private TextView merchantScoreText;

    @ViewInject(R.id.merchant_certify_view)
    private LinearLayout merchantCertifyLayout;

    @ViewInject(R.id.merchant_address_text)
    private TextView merchantAddressText;

    @ViewInject(R.id.merchant_area_text)
    private TextView merchantAreaText;

    // 商品部分

    @ViewInject(R.id.photo_image)
    private ImageView photoImage;

    @ViewInject(R.id.unitprice_text)
    private TextView unitpriceText;

    @ViewInject(R.id.mark_unitprice_text)
    private TextView marketUnitpriceText;

    @ViewInject(R.id.product_name)
    private TextView productNameText;

    @ViewInject(R.id.product_score_bar)
    private RatingBar productScoreBar;

    @ViewInject(R.id.product_score_text)
    private TextView productScoreText;

    @ViewInject(R.id.sales_text)
    private TextView salesText;

    @ViewInject(R.id.area_text)
    private TextView areaText;

    @ViewInject(R.id.promise_grid)
    private GridView promiseGrid;

    /**
     * 服务项目
     */
    @ViewInject(R.id.product_menu_main_layout)
    private LinearLayout mainMenuLayout;

    @ViewInject(R.id.product_menu_layout)
    private TableLayout menuLayout;

    // 服务条款
    @ViewInject(R.id.product_term_layout)
    private LinearLayout termLayout;

    // 产品评论
    @ViewInject(R.id.product_comment_layout)
    private LinearLayout commentLayout;

    @ViewInject(R.id.comment_more_btn)
    private Button commentMoreBtn;

    /**
     * Product id from the intent, trimmed; when it is null the page closes at once.
     */
    private String id;

    /**
     * Parsed response; null until onSuccess parses it.
     */
    private ProductDetailInfo productDetailInfo;

    /**
     * Suffix appended to the product and merchant scores, loaded from resources in onCreate.
     */
    private String scoreUnit;

    @ViewInject(R.id.scroll_view)
    private ObservableScrollView mObservableScrollView;

    @ViewInject(R.id.sticky_layout)
    private RelativeLayout stickyLayout;

    @ViewInject(R.id.placeholder)
    private View placeholderView;

    private ImageLoader imageLoader;

    private DisplayImageOptions iconOptions;

    private DisplayImageOptions photoOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared loader; photo options serve the product and merchant pictures, and icon options
        // serve the certification badges.
        imageLoader = ImageLoaderFactory.getImageLoader();
        iconOptions = ImageLoaderFactory.getIconImageOptions();
        photoOptions = ImageLoaderFactory.getPhotoImageOptions();
        ViewUtils.inject(this);
        mObservableScrollView.setCallbacks(this);
        // After every layout pass the sticky header is placed again at the current scroll, because
        // the placeholder's top can move as sections are filled in, while onScrollChanged
        // otherwise fires only on scrolling.
        mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onScrollChanged(mObservableScrollView.getScrollY());
                    }
                });
        // trimToNull turns a missing, empty or blank id into null.
        id = StringUtils.trimToNull(getIntent().getStringExtra("id"));
        scoreUnit = getString(R.string.score_unit);
        // Closing here returns before any listener is set or any request is sent.
        if (id == null) {
            MLDialog.showToast(this, getString(R.string.product_id_not_exist));
            finish();
            return;
        }

        buyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetailActivity.this, OrderConfirmActivity.class);
                // Sends the detail object as it is at click time; before the response is parsed it
                // is null.
                intent.putExtra("ProductDetailInfo", productDetailInfo);
                startActivity(intent);
            }
        });

        productInformationBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetailActivity.this, ProductInformationActivity.class);
                // Passes the same trimmed id, which ProductInformationActivity sends with its term
                // request.
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });

        titleText.setText("产品明细");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mObservableScrollView.setCallbacks(this);
        // Content stays hidden behind the progress indicator until the response callback makes it
        // visible.
        mObservableScrollView.setVisibility(View.GONE);
        processShow();
        requestProductDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One listener instance serves every image load on this page (product, merchant and
        // badges), so its list is cleared once here.
        animateFirstListener.clearList();
    }

    /**
     * Builds every section from productDetailInfo, which is read without a null check, so this
     * must run only after parsing succeeds. It appends views rather than replacing them, so each
     * call adds another set of menu rows, terms, badges and comments.
     */
    private void resetProductView() {
        Product product = productDetailInfo.getProduct();
        if (product != null) {
            imageLoader.displayImage(Utils.getFullUrl(product.getImgUrl()), photoImage, photoOptions,
                    animateFirstListener);
            unitpriceText.setText(MyStringUtils.formatToPrice(product.getUnitprice()));
            marketUnitpriceText.setText(MyStringUtils.formatToPrice(product.getMarketUnitprice()));
            // Strike-through is added to the paint's flags, so anti-aliasing stays.
            marketUnitpriceText.getPaint().setFlags(marketUnitpriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            productNameText.setText(product.getName());
            // The rating bar gets whole stars (4.7 gives 4) while the text keeps the full value,
            // such as 4.7 followed by scoreUnit; a null score leaves both as laid out.
            if (product.getScore() != null) {
                productScoreBar.setRating(product.getScore().intValue());
                productScoreText.setText(product.getScore() + scoreUnit);
            }
            if (product.getSales() != null) {
                // Sales count followed by the person unit string; skipped when null.
                salesText.setText(product.getSales() + getString(R.string.person_unit));
            }
            areaText.setText(product.getArea());

            List<ProductPromise> promiseList = product.getPromiseList();
            // No grid adapter is set for a null or empty promise list.
            if (promiseList != null && !promiseList.isEmpty()) {
                ProductDetailPromiseAdapter adapter = new ProductDetailPromiseAdapter(this, promiseList);
                promiseGrid.setAdapter(adapter);
            }
        }
        List<ProductMenu> menuList = productDetailInfo.getMenuList();
        // Each menu entry becomes one table row of four cells: content, description, total and
        // price. A null or empty list hides the whole menu block instead.
        if (menuList != null && !menuList.isEmpty()) {
            int backgroundColor = getResources().getColor(R.color.white);
            int textColor = getResources().getColor(R.color.product_menu_text);
            // Shared by the content, total and price cells, which wrap their text; every cell gets
            // a 1px margin on each side.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.setMargins(1, 1, 1, 1);
            for (ProductMenu productMenu : menuList) {
                TableRow tableRow = new TableRow(this);

                TextView contentText = new TextView(this);
                contentText.setText(productMenu.getContent());
                contentText.setPadding(8, 8, 8, 8);
                contentText.setBackgroundColor(backgroundColor);
                contentText.setTextColor(textColor);
                contentText.setGravity(Gravity.CENTER);
                tableRow.addView(contentText, lp);

                TextView descriptionText = new TextView(this);
                descriptionText.setText(productMenu.getDescription());
                descriptionText.setPadding(8, 8, 8, 8);
                descriptionText.setBackgroundColor(backgroundColor);
                descriptionText.setTextColor(textColor);
                // Zero width with weight 1 makes the description cell take the row width the other
                // three cells leave.
                TableRow.LayoutParams descriptionLp = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                descriptionLp.setMargins(1, 1, 1, 1);
                tableRow.addView(descriptionText, descriptionLp);

                TextView totalText = new TextView(this);
                // %d requires getTotal to return an integer type.
                totalText.setText(String.format("%d", productMenu.getTotal()));
                totalText.setPadding(8, 8, 8, 8);
                totalText.setBackgroundColor(backgroundColor);
                totalText.setTextColor(textColor);
                totalText.setGravity(Gravity.CENTER);
                tableRow.addView(totalText, lp);

                TextView priceText = new TextView(this);
                // One decimal followed by 元, so 12.5 shows as 12.5元 and 128 as 128.0元.
                priceText.setText(String.format("%.1f元", productMenu.getPrice()));
                priceText.setPadding(8, 8, 8, 8);
                priceText.setBackgroundColor(backgroundColor);
                priceText.setTextColor(textColor);
                priceText.setGravity(Gravity.CENTER);
                tableRow.addView(priceText, lp);
                TableLayout.LayoutParams trLP = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                menuLayout.addView(tableRow, trLP);
            }
        } else {
            mainMenuLayout.setVisibility(View.GONE);
        }
        List<ProductItem> termList = productDetailInfo.getTermList();
        // Terms are added only when present; unlike the menu, this section is not hidden when the
        // list is empty.
        if (termList != null && !termList.isEmpty()) {
            for (ProductItem productTerm : termList) {
                List<String> contentList = productTerm.getContent();
                // A term with null content is skipped entirely, title included.
                if (contentList != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    // A single item shows inline as title：item; any other count, zero included,
                    // shows the title on its own line followed by one "· item" line per entry.
                    if (contentList.size() == 1) {
                        TextView contentText = new TextView(this);
                        contentText.setPadding(5, 5, 5, 5);
                        contentText.setText(productTerm.getTitle() + "：" + contentList.get(0));
                        termLayout.addView(contentText, lp);
                    } else {
                        TextView titleText = new TextView(this);
                        titleText.setPadding(5, 5, 5, 5);
                        titleText.setText(productTerm.getTitle() + "：");
                        termLayout.addView(titleText, lp);
                        for (String s : contentList) {
                            TextView contentText = new TextView(this);
                            contentText.setPadding(5, 5, 5, 5);
                            contentText.setText("· " + s);
                            termLayout.addView(contentText, lp);
                        }
                    }
                }
            }
        }

        final ProductMerchant merchant = productDetailInfo.getMerchant();
        // Without a merchant the block keeps its layout defaults and gets no click handler.
        if (merchant != null) {
            merchantLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ProductDetailActivity.this, HospitalDetailActivity.class);
                    // The merchant's sid is the id the hospital detail page receives.
                    intent.putExtra("id", merchant.getSid());
                    startActivity(intent);
                }
            });
            imageLoader.displayImage(Utils.getFullUrl(merchant.getImgUrl()), merchantImage, photoOptions,
                    animateFirstListener);
            merchantNameText.setText(merchant.getName());
            if (merchant.getScore() != null) {
                // Unlike the product score, the merchant score keeps its fraction on the bar
                // rather than being cut to whole stars.
                merchantScoreBar.setRating(merchant.getScore().floatValue());
                merchantScoreText.setText(merchant.getScore() + scoreUnit);
            }
            List<ProductCertify> certifyList = merchant.getCertifyList();
            if (certifyList != null && !certifyList.isEmpty()) {
                // Badges are 20dp squares converted to pixels, each with a left margin equal to
                // its size.
                final int imageSize = Utils.dip2px(this, 20);
                for (ProductCertify certify : certifyList) {
                    ImageView certifyImage = new ImageView(this);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageSize, imageSize);
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    lp.leftMargin = imageSize;
                    certifyImage.setLayoutParams(lp);
                    imageLoader.displayImage(Utils.getFullUrl(certify.getIconUrl()), certifyImage, iconOptions,
                            animateFirstListener);
                    merchantCertifyLayout.addView(certifyImage);
                }
            }
            merchantAddressText.setText(getString(R.string.address_pre) + merchant.getAddress());
            merchantAreaText.setText(merchant.getArea());
        }

        final Page<ProductComment> commentPage = productDetailInfo.getCommentPage();
        // commentPage is read without a null check. A positive total inflates one row per entry in
        // this page's list, using the same row layout as ProductCommentListAdapter; otherwise the
        // comment block is hidden.
        if (commentPage.getTotal() > 0) {
            for (ProductComment item : commentPage.getList()) {
                View view = LayoutInflater.from(this).inflate(R.layout.product_comment_view, commentLayout, false);
                TextView nameText = (TextView) view.findViewById(R.id.comment_name_text);
                nameText.setText(item.getName());
                TextView dateText = (TextView) view.findViewById(R.id.comment_date_text);
                // The same ten-character cut as in the comment list adapter, so a shorter date
                // throws here too.
                dateText.setText(item.getDate().substring(0, 10));
                if (item.getScore() != null) {
                    RatingBar commentBar = (RatingBar) view.findViewById(R.id.comment_score_bar);
                    commentBar.setRating(item.getScore().intValue());
                }
                TextView contentText = (TextView) view.findViewById(R.id.comment_content_text);
                contentText.setText(Html.fromHtml(item.getContent()));
                commentLayout.addView(view);
            }
        } else {
            commentLayout.setVisibility(View.GONE);
        }
        // The ## marker in the resource text is replaced by the total, so 37 comments puts 37 in
        // its place; the button is set up even when the total is zero.
        commentMoreBtn.setText(getString(R.string.comment_more_text).replace("##", String.valueOf(commentPage.getTotal())));
        commentMoreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProductDetailActivity.this, ProductCommentListActivity.class);
                // Opens the full comment list for this product's sid; the product is read here
                // without a null check.
                intent.putExtra("id", productDetailInfo.getProduct().getSid());
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the detail request for id. On success the progress indicator is dismissed and the
     * content shown before parsing, so a JSONException is swallowed and leaves the page visible
     * but unfilled.
     */
    private void requestProductDetail() {
        LogUtil.logError("requestProductDetail starting");
        GetProductDetailRequest request = new GetProductDetailRequest(this,
                new BaseActivityRequestCallBack<String>(this, true) {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtil.logError("requestProductDetail finished");
                        LogUtil.logError("content:%s", responseInfo.result);
                        ProductDetailActivity.this.processDismiss();
                        mObservableScrollView.setVisibility(View.VISIBLE);
                        try {
                            productDetailInfo = JSON.parseObject(responseInfo.result, ProductDetailInfo.class);
                            resetProductView();
                        } catch (JSONException e) {

                        }
                    }
                });
        // The id must be set before doRequest sends the request.
        request.setId(id);
        BaseHttpClient.doRequest(request);
    }

    /**
     * Created with the activity, before onCreate runs, so every image load in resetProductView
     * shares it.
     */
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    public void onScrollChanged(int scrollY) {
        // Keeps the sticky header at the placeholder until the scroll passes it, then holds it at
        // the top: with a placeholder top of 300, scrollY 100 gives 300 and scrollY 450 gives 450.
        stickyLayout.setTranslationY(Math.max(placeholderView.getTop(), scrollY));
    }

    /**
     * Touch events need no handling here; only scroll offsets move the header.
     */
    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent() {
    }
}
