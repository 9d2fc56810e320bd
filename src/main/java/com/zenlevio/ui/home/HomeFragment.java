/*
 * Drives the home screen: a pull-to-refresh list whose rows are a navigation grid, a looping
 * banner pager, and titled sections of hot and guess-you-like products for the chosen city. Server
 * responses are saved to the local database first, and resetProductList then rebuilds the typed
 * row list from the cached hot and guess-you-like products plus the in-memory banners. The current
 * city comes from preferences, a position lookup or the city picker, and reInitialData reloads all
 * four sections whenever it is set. A counter of finished requests (downStatus against downTotal)
 * decides when the progress dialog and refresh spinner close. A weakly held handler performs
 * delayed UI work such as ending a refresh or wrapping the banner pager.
 */
package com.zenlevio.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.ImageLoaderFactory;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MLDBUtils;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.common.utils.MyStringUtils;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.BannerInfo;
import com.zenlevio.entity.CurrentCity;
import com.zenlevio.entity.HotProductInfo;
import com.zenlevio.entity.NavigationInfo;
import com.zenlevio.entity.Page;
import com.zenlevio.entity.ProductVO;
import com.zenlevio.entity.YouLikeProductInfo;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.GetBannerRequest;
import com.zenlevio.internal.request.GetCityByPositionRequest;
import com.zenlevio.internal.request.GetNavigationRequest;
import com.zenlevio.internal.request.product.GetGuessYouLikeRequest;
import com.zenlevio.internal.request.product.GetHotProductsRequest;
import com.zenlevio.ui.BaseFragment;
import com.zenlevio.ui.MainActivity;
import com.zenlevio.ui.R;
import com.zenlevio.ui.common.MLWebViewActivity;
import com.zenlevio.ui.more.ArroundHospitalActivity;
import com.zenlevio.ui.product.ProductDetailActivity;
import com.zenlevio.ui.product.ProductListActivity;
import com.zenlevio.ui.view.AnimateFirstDisplayListener;
import com.zenlevio.ui.view.ImageViewDelegate;
import com.zenlevio.ui.view.MLHomeNavigationButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ImageViewDelegate so banner clicks arrive in customOnImageClick with the page index
 * into bannerDataList.
 */
public class HomeFragment extends BaseFragment implements ImageViewDelegate {

	@ViewInject(R.id.listview)
	private PullToRefreshListView myPullToRefreshListView;

	@ViewInject(R.id.city_text)
	private TextView cityText;
	
	@ViewInject(R.id.search_btn)
	private Button searchBtn;
	
	@ViewInject(R.id.around_merchant_btn)
	private ImageButton aroundMerchantBtn;

	/**
	 * Local database handle; cached banners, navigation entries, hot and guess-you-like products
	 * are read from and written to it.
	 */
	private DbUtils db;
	/**
	 * Holds the fragment weakly; message 1 ends the refresh animation and message 2 moves the
	 * banner pager to a given page.
	 */
	private MyHandler handler;

	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * City that every request is scoped to; it stays null until one is restored, located or
	 * picked, and the pull handlers refuse to load while it is null.
	 */
	private CurrentCity currentCity;
	
	/**
	 * Square target size, 31dp per side, for navigation button icons.
	 */
	private ImageSize targetImageSize;
	private DisplayImageOptions iconOptions;
	private DisplayImageOptions photoOptions;
	
	private PhotoPagerAdapter pagerAdapter;
	
	/**
	 * Rows of the main list, each tagged with one of the *_TYPE constants; resetProductList
	 * rebuilds it and addYouLikeProductInfo extends it.
	 */
	private List<ProductVO<? extends Object>> productList;
	
	/**
	 * Count of tracked requests that have finished; addDownStatus compares it with downTotal.
	 */
	private int downStatus = 0;
	/**
	 * Number of requests the current load waits for; 0 means no load is tracked and addDownStatus
	 * does nothing.
	 */
	private int downTotal = 0;
	/**
	 * One-based page of guess-you-like products last requested; page 1 replaces the cached list,
	 * and later pages are appended in memory.
	 */
	private int startPage;
	
	private String moneyUnit;
	
	/**
	 * Navigation entries for the current city, shown in order on the grid buttons; at most eight
	 * are used.
	 */
	private List<NavigationInfo> navigationDataList;
	
	/**
	 * Banners in pager order; with more than one banner the last is copied to the front and the
	 * first to the end, so A,B,C is stored as C,A,B,C,A.
	 */
	private List<BannerInfo> bannerDataList;
	
	/**
	 * One ImageView per entry of bannerDataList, in the same order; these views are the pager's
	 * pages.
	 */
	private List<ImageView> bannerImageViewList;
	
	/**
	 * Static weak reference to the header's ViewPager, so the static handler and the banner
	 * callback can reach it without keeping it alive.
	 */
	private static WeakReference<ViewPager> photoPager;
	
	/**
	 * Row types; the values 0 to 5 double as adapter view types, so TOTAL_TYPE_COUNT must stay one
	 * more than the largest.
	 */
	private static final int NAVIGATION_TYPE=0;
	private static final int HEADER_TYPE=1;
	private static final int TITLE_TYPE=2;
	private static final int HOT_CONTENT_TYPE=3;
	private static final int LIKE_CONTENT_TYPE=4;
	private static final int BOTTOM_MORE_TYPE=5;
	private static final int TOTAL_TYPE_COUNT = 6;
	
	private ListViewAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		db=MLDBUtils.getDbUtils(getActivity());
		handler=new MyHandler(this);
		
		// Navigation icon size: 31dp converted to pixels for this screen.
		int wh=Utils.dip2px(getActivity(), 31);
		targetImageSize = new ImageSize(wh, wh);
		iconOptions = ImageLoaderFactory.getIconImageOptions();
		photoOptions = ImageLoaderFactory.getPhotoImageOptions();
		bannerDataList = new ArrayList<BannerInfo>(4);
		bannerImageViewList = new ArrayList<ImageView>(4);
		// Cached banners are loaded before any view exists so the header can show at once; the
		// wrap-around copies are added exactly as in the banner request callback.
		List<BannerInfo> bannerList = BannerInfo.findAll(db);
		if(bannerList!=null && !bannerList.isEmpty()){
			if(bannerList.size()>1) bannerDataList.add(bannerList.get(bannerList.size()-1));
			bannerDataList.addAll(bannerList);
			if(bannerList.size()>1) bannerDataList.add(bannerList.get(0));
			resetBannerData();
		}
		pagerAdapter = new PhotoPagerAdapter();
		navigationDataList = new ArrayList<NavigationInfo>(4);
		SharedPreferences sp = Utils.getSharedPreferences(getActivity());
		// A saved city counts only when its code is positive and its name is present; otherwise
		// currentCity stays null and onCreateView starts a position lookup.
		int cityCode = sp.getInt("city_code", -1);
		String cityName = sp.getString("city_name", null);
		if(cityCode>0 && cityName!=null){
			currentCity = new CurrentCity();
			currentCity.setCode(cityCode);
			currentCity.setName(cityName);
			// Navigation entries are cached per city code.
			List<NavigationInfo> list = NavigationInfo.findAll(db, cityCode);
			if(list!=null && !list.isEmpty()) navigationDataList.addAll(list);
		}
		productList=new ArrayList<ProductVO<? extends Object>>();
		// Prefix placed before market prices in product rows.
		moneyUnit = getString(R.string.money_unit);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		ViewUtils.inject(this,view);
		
		// Every new view starts guess-you-like paging again from page 1.
		startPage = 1;
		if(currentCity!=null) cityText.setText(currentCity.getName());
		cityText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The picker's result returns through onActivityResult, which does not check the
				// request code 0 used here.
				Intent intent = new Intent(getActivity(),CitySelectActivity.class);
				intent.putExtra("cityName", cityText.getText());
				startActivityForResult(intent, 0);
			}});
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search switches MainActivity to tab 1; under any other host activity the click
				// does nothing.
				Activity activity=getActivity();
				if(activity instanceof MainActivity)
					((MainActivity)activity).setCurrentTab(1);
			}});
		
		aroundMerchantBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),ArroundHospitalActivity.class);
				startActivity(intent);
			}
		});

		myPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Without a city nothing is requested; message 1, sent after one second, ends the
				// refresh animation that would otherwise keep running.
				if(currentCity==null){
					MLDialog.showToast(getActivity(),
							getString(R.string.city_location_error));
					handler.sendEmptyMessageDelayed(1, 1000);
				}else{
					// Pull-down tracks three requests (banners, hot, guess-you-like); navigation
					// is not reloaded here, and page 1 replaces the cached guess-you-like list.
					downStatus=0;
					downTotal=3;
					startPage=1;
					requestBannerInfoData();
					requestHotProductData();
					requestYouLikeProductData();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if(currentCity==null){
					MLDialog.showToast(getActivity(),
							getString(R.string.city_location_error));
					handler.sendEmptyMessageDelayed(1, 1000);
				}else{
					// Pull-up is untracked: downTotal 0 makes addDownStatus ignore the call, and
					// the guess-you-like callback ends the refresh itself.
					downTotal=0;
					startPage++;
					requestYouLikeProductData();
				}
			}

		});
		
		// Starts in BOTH; the guess-you-like callback switches to PULL_FROM_START once the last
		// page has arrived.
		myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView listView=myPullToRefreshListView.getRefreshableView();
		listAdapter=new ListViewAdapter(getActivity(),R.layout.viewpager);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
		// Image loading pauses during a fling but not during a touch scroll.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false,
				true));

		// No saved city: show the progress dialog and look the city up from the stored position; a
		// valid answer then starts the full load through reInitialData.
		if(currentCity==null){
			processShow(getString(R.string.initial_data));
			requestCityInfoData();
		}
		// Builds rows from whatever the database already caches, so the list is filled before any
		// response arrives.
		if(productList.isEmpty()) resetProductList();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only sections that are still empty are fetched. These requests do not set downTotal, so
		// they count toward a tracked load only if one is already in progress.
		if (currentCity != null) {
			if (navigationDataList.isEmpty())
				requestNavigationInfoData();
			if (bannerDataList.isEmpty())
				requestBannerInfoData();
			if (productList.isEmpty()) {
				requestHotProductData();
				requestYouLikeProductData();
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		animateFirstListener.clearList();
	}

	@Override
	public void customOnImageClick(int position) {
		// position indexes bannerDataList including the wrap copies; a copy holds the same
		// BannerInfo as its original, so it opens the same target. Types are matched ignoring
		// case: KeyWord opens a keyword product list, ProductCode opens a product detail, and
		// anything else opens a web page with the banner's title and link.
		BannerInfo info=bannerDataList.get(position);
		if("KeyWord".equalsIgnoreCase(info.getType())){
			Intent intent=new Intent(getActivity(),ProductListActivity.class);
			intent.putExtra("keyword", info.getKeyword());
			startActivity(intent);
		}else if("ProductCode".equalsIgnoreCase(info.getType())){
			Intent intent=new Intent(getActivity(),ProductDetailActivity.class);
			intent.putExtra("id",info.getProductId());
			startActivity(intent);
		}else{
			Intent intent=new Intent(getActivity(),MLWebViewActivity.class);
			intent.putExtra("title", info.getTitle());
			intent.putExtra("url", info.getLinkUrl());
			startActivity(intent);
		}
	}

	/** 获取城市信息 **/
	private void requestCityInfoData() {
		// The position is read from preferences, -1 when missing, and sent to the server, which
		// answers with a city.
		LogUtil.logError("requestCityInfoData starting");
		SharedPreferences sp = Utils.getSharedPreferences(getActivity());
		float lat = sp.getFloat("CURRENT_LATITUDE", -1f);
		float lng = sp.getFloat("CURRENT_LONGITUDE", -1f);
		LogUtil.logError("current location:%f,%f",lat,lng);
		GetCityByPositionRequest request = new GetCityByPositionRequest(
				getActivity(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.logError("requestCityInfoData finished");
						LogUtil.logError("content:%s",responseInfo.result);
						final CurrentCity city = CurrentCity
								.parseCityInfo(responseInfo.result);
						// A usable answer has a positive code and a name; anything else only
						// closes the progress dialog and leaves the city unset.
						if(city.getCode()>0 && city.getName()!=null){
							if (currentCity == null) {
								reInitialData(city.getName(), city.getCode());
							} else {
								// A city different from the current one asks the user first;
								// cancelling reloads the current city, confirming switches to the
								// new one, and both paths go through reInitialData.
								if (city.getCode() != currentCity.getCode()) {
									final Dialog dialog = MLDialog.showDialogWithCustom(
											getActivity(),"是否要切换到城市："+city.getName(),null);
									Button cancleBtn = (Button) dialog.findViewById(R.id.btn_cancle);
									cancleBtn.setText(getString(R.string.button_cancel));
									cancleBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											dialog.cancel();
											reInitialData(currentCity.getName(), currentCity.getCode());
										}
									});

									Button sureBtn = (Button) dialog.findViewById(R.id.btn_ok);
									sureBtn.setText(getString(R.string.button_ok));
									sureBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											dialog.cancel();
											reInitialData(city.getName(), city.getCode());
										}
									});
									dialog.show();
								}else{
									// Same city: close the progress dialog and reload it.
									processDismiss();
									reInitialData(city.getName(), city.getCode());
								}
							}
						}else{
							processDismiss();
						}
					}

					@Override
					public void onFailure(HttpException exception, String error) {
						LogUtil.logError(error);
						// Failure closes the progress dialog; currentCity keeps its value, so a
						// null city keeps later pulls from loading.
						processDismiss();
						MLDialog.showToast(getActivity(),
								getString(R.string.network_error));
					}
				});
		request.setLat(lat);
		request.setLng(lng);
		BaseHttpClient.doRequest(request);
	}
	
	/** 获取轮播广告 **/
	private void requestBannerInfoData(){
		// Counts as one tracked request whether it succeeds or fails.
		LogUtil.logError("requestBannerInfoData starting");
		GetBannerRequest request = new GetBannerRequest(getActivity(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.logError("requestBannerInfoData finished");
						LogUtil.logError(responseInfo.result);
						List<BannerInfo> list = BannerInfo.parseArray(responseInfo.result);
						// A non-empty answer equal to the cache is ignored and leaves the pager
						// untouched; a different one is saved and the wrapped list and pages are
						// rebuilt.
						if(!list.isEmpty()){
							if (!BannerInfo.isSame(db, list)) {
								BannerInfo.saveList(db, list);
								bannerDataList.clear();
								if(list.size()>1) bannerDataList.add(list.get(list.size()-1));
								bannerDataList.addAll(list);
								if(list.size()>1) bannerDataList.add(list.get(0));
								resetBannerData();
								pagerAdapter.notifyDataSetChanged();
								// Page 1 is the first real banner, because page 0 holds the copy
								// of the last.
								if (list.size() > 1 && photoPager != null) {
									ViewPager pager = photoPager.get();
									if (pager != null)
										pager.setCurrentItem(1);
								}
							}
						}else{
							// An empty answer clears the cache and the pager; resetProductList
							// then drops the header row.
							BannerInfo.saveList(db, list);
							bannerDataList.clear();
							resetBannerData();
							pagerAdapter.notifyDataSetChanged();
						}
						// Rebuilt in every success case so the header row follows whether any
						// banner exists.
						resetProductList();
						addDownStatus();
					}

					@Override
					public void onFailure(HttpException exception, String error) {
						addDownStatus();
						LogUtil.logError(error);
					}
				});
		// currentCity must be non-null here; every caller checks or sets it first.
		request.setCity(currentCity.getCode());
		BaseHttpClient.doRequest(request);
	}
	
	/** 获取首页导航 **/
	private void requestNavigationInfoData() {
		LogUtil.logError("requestNavigationInfoData starting");
		GetNavigationRequest request = new GetNavigationRequest(getActivity(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.logError("requestNavigationInfoData finished");
						LogUtil.logError(responseInfo.result);
						List<NavigationInfo> list = NavigationInfo
								.parseArray(responseInfo.result);
						// An empty answer keeps the previous navigation entries; only a non-empty
						// one is cached for the city and shown.
						if (!list.isEmpty()) {
							NavigationInfo.saveList(db, list,
									currentCity.getCode());
							navigationDataList.clear();
							navigationDataList.addAll(list);
							// Redraws the navigation row, whose getView refills the buttons from
							// navigationDataList.
							listAdapter.notifyDataSetChanged();
						}
						addDownStatus();
					}

					@Override
					public void onFailure(HttpException exception, String error) {
						LogUtil.logError(error);
						addDownStatus();
					}
				});
		request.setCity(currentCity.getCode());
		BaseHttpClient.doRequest(request);
	}

	/** 获取热销产品 **/
	private void requestHotProductData(){
		LogUtil.logError("requestHotProductData starting");
		GetHotProductsRequest request=new GetHotProductsRequest(getActivity(),new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException exception, String error) {
				addDownStatus();
				LogUtil.logError(error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logError("requestHotProductData finished");
				List<HotProductInfo> list=HotProductInfo.parseArray(responseInfo.result);
				// Saved first, because resetProductList reads hot products from the database.
				HotProductInfo.saveList(db, list);
				resetProductList();
				addDownStatus();
			}
		});
		request.setCity(currentCity.getCode());
		BaseHttpClient.doRequest(request);
	}
	
	/** 获取猜你喜欢 **/
	private void requestYouLikeProductData(){
		LogUtil.logError("requestYouLikeProductData starting");
		GetGuessYouLikeRequest request=new GetGuessYouLikeRequest(getActivity(),new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException exception, String error) {
				LogUtil.logError(error);
				// Only a failed later page is rolled back; a failed page 1 counts as a finished
				// tracked request instead.
				if(startPage>1){
					// The failed page is asked for again by the next pull-up.
					startPage--;
					MLDialog.showToast(getActivity(),getString(R.string.loading_error));
					myPullToRefreshListView.onRefreshComplete();
				}else{
					addDownStatus();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logError("requestYouLikeProductData finished");
				// Counted before parsing; on page 1 of a tracked load this may close the progress,
				// and onRefreshComplete is called anyway for untracked pull-ups.
				addDownStatus();
				myPullToRefreshListView.onRefreshComplete();
				
				Page<YouLikeProductInfo> page=YouLikeProductInfo.parseArray(responseInfo.result);
				int total = page.getTotal();
				// More rows remain while total exceeds the rows fetched so far; with 10 rows per
				// page, for example, a total of 25 at page 2 gives 25 > 20 and keeps pull-up,
				// while page 3 gives 25 > 30, false, and disables it.
				if(total>startPage*YouLikeProductInfo.ROWS){
					myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
					myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				List<YouLikeProductInfo> list = page.getList();
				// Page 1 replaces the cached list (an empty page 1 deletes it) and the rows are
				// rebuilt from the database; later pages are only appended in memory.
				if(startPage==1){
					if(!list.isEmpty()){
						YouLikeProductInfo.saveList(db, list);
					}else{
						YouLikeProductInfo.deleteAll(db);
					}
					resetProductList();
				}else{
					// Runs after setMode, so addYouLikeProductInfo sees the final mode when
					// deciding on the bottom row.
					if(!list.isEmpty()) addYouLikeProductInfo(list);
				}
			}
		});
		request.setCity(currentCity.getCode());
		request.setPage(startPage);
		request.setRows(YouLikeProductInfo.ROWS);
		BaseHttpClient.doRequest(request);
	}
	
	private void resetProductList(){
		// Row order: navigation always, the banner header when any banner exists, then a titled
		// hot section and a titled guess-you-like section, each only when the database has
		// entries. Two banners, three hot products and no liked ones give six rows: navigation,
		// header, title and three hot rows.
		if(!productList.isEmpty()) productList.clear();
		productList.add(new ProductVO<String>(NAVIGATION_TYPE));
		if(bannerDataList!=null && bannerDataList.size()>0) 
			productList.add(new ProductVO<String>(HEADER_TYPE));
		List<HotProductInfo> hotPlist = HotProductInfo.findAll(db);
		if (hotPlist != null && !hotPlist.isEmpty()) {
			productList.add(new ProductVO<String>(TITLE_TYPE,getString(R.string.fine_plans)));
			for (HotProductInfo item : hotPlist) {
				productList.add(new ProductVO<HotProductInfo>(HOT_CONTENT_TYPE, item));
			}
		}
		List<YouLikeProductInfo> likePlist = YouLikeProductInfo.findAll(db);
		if (likePlist != null && !likePlist.isEmpty()) {
			productList.add(new ProductVO<String>(TITLE_TYPE,getString(R.string.star_product)));
			for (YouLikeProductInfo item : likePlist) {
				productList.add(new ProductVO<YouLikeProductInfo>(
						LIKE_CONTENT_TYPE, item));
			}
		}
		listAdapter.notifyDataSetChanged();
	}
	
	private void addYouLikeProductInfo(List<YouLikeProductInfo> list){
		// Appends a later page in memory; once pull-up has been switched off, a bottom row with a
		// more button marks the end of the list.
		for (YouLikeProductInfo item : list) {
			productList.add(new ProductVO<YouLikeProductInfo>(LIKE_CONTENT_TYPE,item));
		}
		if(myPullToRefreshListView.getMode() ==PullToRefreshBase.Mode.PULL_FROM_START) productList.add(new ProductVO<String>(BOTTOM_MORE_TYPE));
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Synchronized counter: when downStatus reaches downTotal, for example the third of three
	 * pull-down replies, it closes the progress dialog, ends the refresh and sets downTotal to 0
	 * so that late or extra calls are ignored.
	 */
	private synchronized void addDownStatus(){
		if(downTotal!=0){
			downStatus=downStatus+1;
			if(downStatus==downTotal){
				downTotal=0;
				processDismiss();
				myPullToRefreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Both extras must be present, and -1 marks a missing code. Picking the current city again
		// does nothing, a different city asks first, and with no city yet it switches directly.
		if(data!=null){
			final String city_name=data.getStringExtra("city_name");
			final int city_code=data.getIntExtra("city_code", -1);
			if(city_name!=null && city_code!=-1){
				if(currentCity!=null){
					if(city_code!=currentCity.getCode()){
						final Dialog dialog = MLDialog.showDialogWithCustom(
								getActivity(),"是否要切换到城市： "+city_name,null);
						Button cancleBtn = (Button) dialog.findViewById(R.id.btn_cancle);
						cancleBtn.setText(getString(R.string.button_cancel));
						cancleBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.cancel();
							}
						});
						Button sureBtn = (Button) dialog.findViewById(R.id.btn_ok);
						sureBtn.setText(getString(R.string.button_ok));
						sureBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.cancel();
								reInitialData(city_name, city_code);
							}
						});
						dialog.show();
					}
				}else{
					reInitialData(city_name, city_code);
				}
			}
		}
	}
	
	private void reInitialData(String cityName,int cityCode){
		// Creates the city on first use, updates the label and stores code and name with commit,
		// so onCreate can restore them next time.
		if(currentCity==null) currentCity=new CurrentCity();
		currentCity.setCode(cityCode);
		currentCity.setName(cityName);
		cityText.setText(cityName);
		SharedPreferences sp = Utils.getSharedPreferences(getActivity());
		sp.edit().putInt("city_code", currentCity.getCode()).putString("city_name", currentCity.getName()).commit();
		processShow(getString(R.string.initial_data));
		// Tracks all four section requests; addDownStatus closes the progress dialog once each of
		// them has answered or failed.
		startPage = 1;
		downStatus = 0;
		downTotal = 4;
		requestNavigationInfoData();
		requestBannerInfoData();
		requestHotProductData();
		requestYouLikeProductData();
	}
	
	
	/******************************广告******************************/
	private class PhotoPagerAdapter extends PagerAdapter {
		/**
		 * Pages are the prebuilt views of bannerImageViewList; the pager adds and removes them
		 * directly, and each view serves as its own key.
		 */
		@Override
		public int getCount() {
			return bannerImageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/** Rebuilt banners replace every page, so no old page is kept. */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			ImageView imageView = bannerImageViewList.get(position);
			view.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView((View) object);
		}
	}
	
	private void resetBannerData() {
		// Builds one clickable page per bannerDataList entry, copies included; each click passes
		// its own index, captured in pos, to customOnImageClick.
		bannerImageViewList.clear();
		int position=0;
		for (BannerInfo item: bannerDataList) {
			final int pos=position;
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(Utils.getFullUrl(item.getImgUrl()), imageView,
					photoOptions);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(HomeFragment.this!=null) customOnImageClick(pos);
				}
			});
			bannerImageViewList.add(imageView);
			position++;
		}
	}
	
	/****************************************************************/
	
	
	
	private class ListViewAdapter extends ArrayAdapter<ProductVO<? extends Object>>
	{
		/**
		 * Renders productList directly rather than ArrayAdapter's own storage; getView picks a
		 * layout by row type and reuses holders kept in view tags.
		 */
		private LayoutInflater inflater;

		public ListViewAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public ProductVO<? extends Object> getItem(int position) {
			return productList.get(position);
		}

		@Override
		public boolean isEnabled(int position) {
			// Only product rows can be clicked, which lets the item click listener treat every row
			// it receives as a product.
			boolean flag=false;
			int type=getItemViewType(position);
			if(type==HOT_CONTENT_TYPE || type==LIKE_CONTENT_TYPE) flag=true;
			return flag;
		}

		@Override
		public int getItemViewType(int position) {
			return productList.get(position).getType();
		}

		@Override
		public int getViewTypeCount() {
			return TOTAL_TYPE_COUNT;
		}

		@SuppressLint("CutPasteId")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (type == HEADER_TYPE) {
				// The pager is set up only when the header row is first inflated; a reused row
				// keeps its pager and adapter, and photoPager points at the newest pager.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.viewpager, parent,
							false);
					ViewPager pager = (ViewPager) convertView
							.findViewById(R.id.photo_pager);
					pager.setAdapter(pagerAdapter);
					// Starts on page 1, the first real banner, when wrap copies exist.
					if(bannerDataList.size()>1) pager.setCurrentItem(1);
					pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							// Wrap around: the first and last pages are copies of the opposite ends
							if(bannerDataList.size()>1){
								// With A,B,C stored as C,A,B,C,A (size 5), landing on page 0 jumps
								// to 3, the real C, and landing on page 4 jumps to 1, the real A.
								int newPosition=position;
								if(position==0){
									newPosition=bannerDataList.size()-2;
								}else if(position==bannerDataList.size()-1){
									newPosition=1;
								}
								if (position!=newPosition) {
									Message msg=new Message();
									Bundle data=new Bundle();
									data.putInt("pageIndex", newPosition);
									msg.what=2;
									msg.setData(data);
									// The jump is delayed 500 ms through message 2 and made
									// without animation, so the swipe onto the copy finishes
									// first.
									handler.sendMessageDelayed(msg, 500);
								}
							}
							LogUtil.logWarn("position:%d",position);
						}

						@Override
						public void onPageScrolled(int position, float positionOffset,	int positionOffsetPixels) {
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}});
					HomeFragment.photoPager = new WeakReference<ViewPager>(pager);
				}
			} else if(type==NAVIGATION_TYPE){
				NavigationHolderView navigationHolderView;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.navigation_item_view, parent, false);
					navigationHolderView=new NavigationHolderView();
					navigationHolderView.imageBtn01=(MLHomeNavigationButton) convertView.findViewById(R.id.home_top_btn_01);
					navigationHolderView.imageBtn02=(MLHomeNavigationButton) convertView.findViewById(R.id.home_top_btn_02);
					navigationHolderView.imageBtn03=(MLHomeNavigationButton) convertView.findViewById(R.id.home_top_btn_03);
					navigationHolderView.imageBtn04=(MLHomeNavigationButton) convertView.findViewById(R.id.home_top_btn_04);
					navigationHolderView.imageBtn05=(MLHomeNavigationButton) convertView.findViewById(R.id.home_top_btn_05);
					navigationHolderView.imageBtn06=(MLHomeNavigationButton) convertView.findViewById(R.id.home_top_btn_06);
					navigationHolderView.imageBtn07=(MLHomeNavigationButton) convertView.findViewById(R.id.home_top_btn_07);
					navigationHolderView.imageBtn08=(MLHomeNavigationButton) convertView.findViewById(R.id.home_top_btn_08);
					navigationHolderView.secondNavigationLayout=(LinearLayout) convertView.findViewById(R.id.second_navigation_layout);
					convertView.setTag(navigationHolderView);
				}else{
					navigationHolderView = (NavigationHolderView) convertView.getTag();
				}
				// The buttons are refilled from navigationDataList on every bind, including reused
				// rows.
				requestNavigationImage(navigationHolderView);
			}else if(type==BOTTOM_MORE_TYPE){
				BottomHolderView holderView;
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.home_bottom_item_view, parent, false);
					holderView = new BottomHolderView();
					holderView.morBtn = (Button) convertView
							.findViewById(R.id.more_btn);
					convertView.setTag(holderView);
				} else {
					holderView = (BottomHolderView) convertView.getTag();
				}
				// Set on every bind; like the search button it switches MainActivity to tab 1.
				holderView.morBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Activity activity=getActivity();
						if(activity instanceof MainActivity)
							((MainActivity)activity).setCurrentTab(1);
					}});
			} else if (type == TITLE_TYPE) {
				TitleHolderView holderView;
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.home_title_item_view, parent, false);
					holderView = new TitleHolderView();
					holderView.titleText = (TextView) convertView
							.findViewById(R.id.title_text);
					convertView.setTag(holderView);
				} else {
					holderView = (TitleHolderView) convertView.getTag();
				}
				// Title rows carry their heading string as content.
				ProductVO<String> item = (ProductVO<String>) productList
						.get(position);
				holderView.titleText.setText(item.getContent());
			} else {
				ContentHolderView holderView;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.product_item_view,
							parent, false);
					holderView = new ContentHolderView();
					holderView.iconImage = (ImageView) convertView
							.findViewById(R.id.icon_img);
					holderView.titleText = (TextView) convertView
							.findViewById(R.id.title_text);
					holderView.descriptionText = (TextView) convertView
							.findViewById(R.id.description_text);
					holderView.marketPriceText = (TextView) convertView
							.findViewById(R.id.market_price_text);
					holderView.unitPriceText = (TextView) convertView
							.findViewById(R.id.unit_price_text);
					// Strike-through is applied once, when the row is inflated, to unitPriceText.
					holderView.unitPriceText.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
					holderView.areaText = (TextView) convertView
							.findViewById(R.id.area_text);
					convertView.setTag(holderView);
				} else {
					holderView = (ContentHolderView) convertView.getTag();
				}
				ProductVO<Object> item = (ProductVO<Object>) productList
						.get(position);
				// Hot and guess-you-like rows share this layout and fill the same fields; the
				// market price text gets the money unit prefix, and the unit price text does not.
				if (item.getType() == HOT_CONTENT_TYPE) {
					HotProductInfo info = (HotProductInfo) item.getContent();
					imageLoader.displayImage(Utils.getFullUrl(info.getImgUrl()),
							holderView.iconImage, iconOptions,
							animateFirstListener);
					holderView.titleText.setText(info.getName());
					holderView.descriptionText.setText(info.getDescription());
					holderView.marketPriceText.setText(moneyUnit+MyStringUtils
							.formatToPrice(info.getMarketUnitprice()));
					holderView.unitPriceText.setText(MyStringUtils
								.formatToPrice(info.getUnitprice()));
					holderView.areaText.setText(info.getArea());
				} else {
					YouLikeProductInfo info = (YouLikeProductInfo) item
							.getContent();
					imageLoader.displayImage(Utils.getFullUrl(info.getImgUrl()),
							holderView.iconImage, iconOptions,
							animateFirstListener);
					holderView.titleText.setText(info.getName());
					holderView.descriptionText.setText(info.getDescription());
					holderView.marketPriceText.setText(moneyUnit+MyStringUtils
							.formatToPrice(info.getMarketUnitprice()));
					holderView.unitPriceText.setText(MyStringUtils
								.formatToPrice(info.getUnitprice()));
					holderView.areaText.setText(info.getArea());
				}
			}
			return convertView;
		}
		
		
		

		private class ContentHolderView {
			public ImageView iconImage;
			public TextView titleText;
			private TextView descriptionText;
			private TextView marketPriceText;
			private TextView unitPriceText;
			private TextView areaText;
		}

		private class TitleHolderView {
			public TextView titleText;
		}
		
		private class BottomHolderView {
			public Button morBtn;
		}
	}
	
	/**
	 * Holds the eight navigation buttons in order, and the layout that is hidden when four or
	 * fewer entries exist.
	 */
	private class NavigationHolderView{
		public MLHomeNavigationButton imageBtn01;
		public MLHomeNavigationButton imageBtn02;
		public MLHomeNavigationButton imageBtn03;
		public MLHomeNavigationButton imageBtn04;
		public MLHomeNavigationButton imageBtn05;
		public MLHomeNavigationButton imageBtn06;
		public MLHomeNavigationButton imageBtn07;
		public MLHomeNavigationButton imageBtn08;
		public LinearLayout secondNavigationLayout;
	}
	
	private void requestNavigationImage(NavigationHolderView navigationHolderView){
		// With no entries the buttons keep whatever they showed before.
		if(!navigationDataList.isEmpty()){
			int index=1;
			// Entries fill buttons 1 to 8 in order; entries past the eighth hit the default case,
			// but index still advances and ends at count + 1.
			for (NavigationInfo item : navigationDataList) {
				switch (index) {
				case 1:
					navigationHolderView.imageBtn01.initialView(item,imageLoader,targetImageSize,iconOptions,animateFirstListener);
					break;
				case 2:
					navigationHolderView.imageBtn02.initialView(item,imageLoader,targetImageSize,iconOptions,animateFirstListener);
					break;
				case 3:
					navigationHolderView.imageBtn03.initialView(item,imageLoader,targetImageSize,iconOptions,animateFirstListener);
					break;
				case 4:
					navigationHolderView.imageBtn04.initialView(item,imageLoader,targetImageSize,iconOptions,animateFirstListener);
					break;
				case 5:
					navigationHolderView.imageBtn05.initialView(item,imageLoader,targetImageSize,iconOptions,animateFirstListener);
					break;
				case 6:
					navigationHolderView.imageBtn06.initialView(item,imageLoader,targetImageSize,iconOptions,animateFirstListener);
					break;
				case 7:
					navigationHolderView.imageBtn07.initialView(item,imageLoader,targetImageSize,iconOptions,animateFirstListener);
					break;
				case 8:
					navigationHolderView.imageBtn08.initialView(item,imageLoader,targetImageSize,iconOptions,animateFirstListener);
					break;
				default:
					break;
				}
				index++;
			}
			// Clear the unused buttons from index onwards (intentional fall-through)
			if(index<6){
				if(index<5){
					switch (index) {
					case 1:
						navigationHolderView.imageBtn01.setEmptyView();
					case 2:
						navigationHolderView.imageBtn02.setEmptyView();
					case 3:
						navigationHolderView.imageBtn03.setEmptyView();
						navigationHolderView.imageBtn04.setEmptyView();
						break;
					case 4:
						navigationHolderView.imageBtn04.setEmptyView();
						break;
					default:
						break;
					}
				}
				navigationHolderView.secondNavigationLayout.setVisibility(View.GONE);
			}else{
				// Five or more entries: the second layout shows and buttons from index through 8
				// are blanked. Five entries leave index 6 and blank 6, 7 and 8; eight or more
				// leave index 9 or higher and blank nothing.
				if(index<9){
					switch (index) {
					case 6:
						navigationHolderView.imageBtn06.setEmptyView();
					case 7:
						navigationHolderView.imageBtn07.setEmptyView();
						navigationHolderView.imageBtn08.setEmptyView();
						break;
					case 8:
						navigationHolderView.imageBtn08.setEmptyView();
						break;
					default:
						break;
					}
				}
				navigationHolderView.secondNavigationLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	static class MyHandler extends Handler
	{
		/**
		 * Weak reference, so queued delayed messages do not keep the fragment alive.
		 */
		private WeakReference<HomeFragment> myFragment;

		public MyHandler(HomeFragment fragment) {
			myFragment = new WeakReference<HomeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			final HomeFragment fragment = this.myFragment.get();
			if (fragment != null) {
				if (msg.what == 1) {
					fragment.myPullToRefreshListView.onRefreshComplete();
				}else if(msg.what==2){
					// Both references are checked because the header row and its pager may already
					// be gone when the delayed message runs.
					if(photoPager!=null){
						ViewPager pager=photoPager.get();
						if(pager!=null){
							int position=msg.getData().getInt("pageIndex");
							pager.setCurrentItem(position, false);
						}
					}
				}
			}
		}
	}

	private class ListViewOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			ListView listView = (ListView) adapterView;
			// Converts the list position to a productList index by removing the ListView's header
			// views. Only enabled rows reach here, so any row that is not HOT_CONTENT_TYPE is
			// taken as a guess-you-like product.
			int newPosition = position - listView.getHeaderViewsCount();
			ProductVO<Object> item = (ProductVO<Object>) productList
					.get(newPosition);
			Intent intent = new Intent(getActivity(),
					ProductDetailActivity.class);
			if (item.getType() == HOT_CONTENT_TYPE) {
				intent.putExtra("id", ((HotProductInfo) item.getContent())
						.getSid());
			}else {
				intent.putExtra("id", ((YouLikeProductInfo) item.getContent())
						.getSid());
			} 
			startActivity(intent);
		}
	}
}
