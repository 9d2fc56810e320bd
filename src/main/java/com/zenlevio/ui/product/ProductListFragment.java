/*
 * Shows a paged, pull-to-refresh list of products for the city stored in shared preferences,
 * filtered by category, area, sort order and a typed search term. Categories and areas come from
 * the local database for that city and are fetched from the server only when none are stored.
 * Category, area and order are picked in one shared PopupWindow that dims the activity while it is
 * open. Every filter change or search resets startPage to 1 and calls requestProductInfoList,
 * whose callback replaces or appends to productList, which the list adapter reads directly.
 * onCreateView must run before onResume's first load, since it sets currentCity; a view rebuilt
 * under a different stored city makes onResume reset all selections and reload.
 */
package com.zenlevio.ui.product;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.zenlevio.entity.AreaInfo;
import com.zenlevio.entity.CategoryInfo;
import com.zenlevio.entity.CurrentCity;
import com.zenlevio.entity.Page;
import com.zenlevio.entity.ProductInfo;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.GetAreasRequest;
import com.zenlevio.internal.request.GetCategoriesRequest;
import com.zenlevio.internal.request.product.GetProductsRequest;
import com.zenlevio.ui.BaseFragment;
import com.zenlevio.ui.R;
import com.zenlevio.ui.view.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter selections live in the four list adapters created in onCreate, not in the views, so they
 * survive view recreation along with productList and startPage.
 */
public class ProductListFragment extends BaseFragment {
	
	@ViewInject(R.id.keyword_edit)
	private EditText keywordEdit;
	@ViewInject(R.id.back_btn)
	private Button backBtn;
	@ViewInject(android.R.id.title)
	private TextView titleText;
	@ViewInject(R.id.category_btn)
	private Button categoryBtn;
	@ViewInject(R.id.order_btn)
	private Button orderBtn;
	@ViewInject(R.id.area_btn)
	private Button areaBtn;
	@ViewInject(R.id.search_btn)
	private Button searchBtn;
	@ViewInject(R.id.listview)
	private PullToRefreshListView myPullToRefreshListView;
	private ListViewAdapter listAdapter;
	
	/**
	 * Passed to every displayImage call in the product rows; its list is cleared in onDestroyView.
	 */
	private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Created lazily by whichever filter button is tapped first and then reused by all three, each
	 * tap replacing its size and content view.
	 */
	private PopupWindow popupWindow;
    private DbUtils db;
    /**
     * Display size in pixels, read once in onCreate and used only to size the popup.
     */
    private Point screenSize;
    /**
     * Top-level category given to newInstance; the category popup overwrites it with the adapter's
     * current choice, and onResume clears it after a city change. A non-null value also makes the
     * back button visible.
     */
    private CategoryInfo firstCategory;
    /**
     * Created by the first onCreateView that finds a stored city and stays null otherwise; every
     * request reads its code.
     */
    private CurrentCity currentCity;
    /**
     * Set when onCreateView reads a stored city code that differs from the one already held, which
     * can only happen when the view is rebuilt for the same fragment; onResume consumes and clears
     * it.
     */
    private boolean isCityChanged = false;
    
    private FirstCategoryListAdapter firstCategoryAdapter;
    private SecondCategoryListAdapter secondCategoryListAdapter;
    private AreaInfoListAdapter areaInfoListAdapter;
    private OrderByListAdapter orderByListAdapter;
    
    private DisplayImageOptions iconOptions;
    private List<ProductInfo> productList;
    /**
     * Initial search text from newInstance; it is only copied into keywordEdit, and requests read
     * the edit box instead.
     */
    private String keyword;
    private String moneyUnit;
    
    /**
     * One-based page of the current product request: reset to 1 for every new query, raised by
     * pull-up and lowered again if that page fails.
     */
    private int startPage;
    
    /**
     * Sets fields directly on the new instance, so they are already in place when onCreate
     * preselects the category and onCreateView fills the search box and shows the back button.
     */
    public static ProductListFragment newInstance(CategoryInfo category, String keyword) {
		ProductListFragment fragment = new ProductListFragment();
		fragment.firstCategory = category;
		fragment.keyword = keyword;
		return fragment;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	db = MLDBUtils.getDbUtils(getActivity());
    	startPage = 1;
    	
    	screenSize = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
		iconOptions = ImageLoaderFactory.getIconImageOptions();
		
		productList = new ArrayList<ProductInfo>();
		// Preselecting here means the first product request already filters by the category passed
		// to newInstance.
		firstCategoryAdapter = new FirstCategoryListAdapter(getActivity(), R.layout.category_first_item_view, imageLoader, iconOptions);
		if (firstCategory != null) {
			firstCategoryAdapter.setCurrentCategory(firstCategory);
		}
		secondCategoryListAdapter = new SecondCategoryListAdapter(getActivity(), R.layout.category_second_item_view);
		areaInfoListAdapter = new AreaInfoListAdapter(getActivity(), R.layout.area_item_view);
		orderByListAdapter = new OrderByListAdapter(getActivity(), R.layout.orderby_item_view);
		
		moneyUnit = getString(R.string.money_unit);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.fragment_product_list, container, false);
        ViewUtils.inject(this, rootView);
        
        SharedPreferences preferences = Utils.getSharedPreferences(getActivity());
        // -1 when no city is stored; only a positive code together with a name counts as a
        // selected city.
        int cityCode = preferences.getInt("city_code", -1);
        String cityName = preferences.getString("city_name", null);
        if (cityCode > 0 && cityName != null) {
        	// The first view creates currentCity; on a later view a different code marks the city
        	// as changed so onResume can reset the filters.
        	if (currentCity == null) {
        		currentCity = new CurrentCity();
        	} else if(cityCode != currentCity.getCode()){
        		isCityChanged = true;
        	}
        	currentCity.setCode(cityCode);
        	currentCity.setName(cityName);
        	
        	// Top-level categories are the ones stored under parent sid "0" for this city. An
        	// empty cache triggers a fetch, which saves the result and then runs this same query.
        	List<CategoryInfo> list = CategoryInfo.findWithCityId(db, currentCity.getCode(), "0");
            if (list == null || list.isEmpty()) {
            	requestCategoryList();
            } else {
            	firstCategoryAdapter.refreshData(list);
            }
            
            // Areas are cached per city code and fetched only when none are stored.
            List<AreaInfo> areaList = AreaInfo.findAll(db, currentCity.getCode());
            if (areaList == null || areaList.isEmpty()) {
            	requestAreaInfoList();
            } else {
            	areaInfoListAdapter.refreshData(areaList);
            }
            
            if (keyword != null) {
    			keywordEdit.setText(keyword);
    		}
            
            // Enter on key-down starts a new search from page 1 and returns true to consume the
            // key. Other keys, and Enter on key-up, return false so the edit box handles them.
            keywordEdit.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean doSearch = false;
					if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
						hiddenKeyboardPanel(v);
						startPage = 1;
						requestProductInfoList();
						doSearch = true;
					} 
					return doSearch;
				}
			});
            
            // Labels are restored from the adapters because the view may be rebuilt while
            // selections persist. The second-level category wins, just as it does in
            // requestProductInfoList.
            if (secondCategoryListAdapter.getCurrentCategory() != null) {
            	categoryBtn.setText(secondCategoryListAdapter.getCurrentCategory().getName());
            } else if (firstCategoryAdapter.getCurrentCategory() != null) {
            	categoryBtn.setText(firstCategoryAdapter.getCurrentCategory().getName());
            }
            if (areaInfoListAdapter.getCurrentAreaInfo() != null) {
            	areaBtn.setText(areaInfoListAdapter.getCurrentAreaInfo().getName());
            }
            if (orderByListAdapter.getCurrentOrderBy() != null) {
            	// getCurrentOrderBy holds an index into ITEMS, the same position the order popup
            	// stores.
            	orderBtn.setText(OrderByListAdapter.ITEMS[orderByListAdapter.getCurrentOrderBy()]);
            }
            
            myPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Both directions stamp the current time as the last-updated label. Pull-down
					// restarts at page 1 and replaces the list; pull-up asks for the next page and
					// appends to it.
					String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					startPage = 1;
					requestProductInfoList();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					startPage += 1;
					requestProductInfoList();
				}
			});
            // Both pulls stay allowed until a response shows that the last page has been reached.
            myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            ListView listView = myPullToRefreshListView.getRefreshableView();
            // Shown by the ListView whenever productList is empty.
            listView.setEmptyView(rootView.findViewById(R.id.empty_text));
            listAdapter = new ListViewAdapter(getActivity(), R.layout.product_item_view);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(new ListViewOnItemClickListener());
            // Pauses image loading during a fling but not during an ordinary touch scroll.
            listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
            
            categoryBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without categories (their request failed) a tap asks for them again.
					if (firstCategoryAdapter.getCount() == 0) {
						requestCategoryList();
						return;
					}
					// The dismiss listener restores full window alpha, undoing the 0.5 dim set
					// just before the popup is shown.
					if (popupWindow == null) {
						popupWindow = new PopupWindow();
				        popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
				        popupWindow.setFocusable(true);
				        popupWindow.setOutsideTouchable(true);
				        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popbgimage));
				        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
								lp.alpha = 1.0f;
								getActivity().getWindow().setAttributes(lp);
							}
						});
					}
					View subView = inflater.inflate(R.layout.pop_category, getRootViewGroup(), false);
					// 30 px narrower than the screen. The height is 60% of screen height in whole
					// tenths: for example, 1794 px gives 179 * 6 = 1074.
					popupWindow.setWidth(screenSize.x - 30);
					popupWindow.setHeight(screenSize.y / 10 * 6);
					popupWindow.setContentView(subView);
					
					// The guard above ensures at least one item. This first item becomes the only
					// entry of the second list when the current top-level category has sid "-1" or
					// none is chosen.
					final CategoryInfo defaultCategoryInfo = firstCategoryAdapter.getItem(0);

					ListView secondList = (ListView) subView.findViewById(R.id.second_category);
					// Refreshed from the adapter so the field reflects choices made in earlier
					// popups.
					firstCategory = firstCategoryAdapter.getCurrentCategory();
					List<CategoryInfo> secondCategoryList = null;
					if (firstCategory != null) {
						// Sid "-1" has no stored children to look up, so the second list holds
						// just the first top-level item.
						if (firstCategory.getSid().equals("-1")) {
							secondCategoryList = new ArrayList<CategoryInfo>(1);
							secondCategoryList.add(defaultCategoryInfo);
			            } else {
			            	secondCategoryList = CategoryInfo.findWithCityId(db, currentCity.getCode(), firstCategory.getSid());
			            }
			            secondCategoryListAdapter.refreshData(secondCategoryList);
					} else {
						// With nothing chosen yet, the first item becomes current so the first
						// list highlights it.
						firstCategoryAdapter.setCurrentCategory(defaultCategoryInfo);
						
						secondCategoryList = new ArrayList<CategoryInfo>(1);
						secondCategoryList.add(defaultCategoryInfo);
			            secondCategoryListAdapter.refreshData(secondCategoryList);
					}
					ListView firstList = (ListView) subView.findViewById(R.id.first_category);
					firstList.setAdapter(firstCategoryAdapter);
					// Picking a top-level item only moves the highlight and swaps the second list;
					// no request is sent until a second-level item is picked.
					firstList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							CategoryInfo category = firstCategoryAdapter.getItem(position);
							firstCategoryAdapter.setCurrentCategory(category);
							
							List<CategoryInfo> list = null;
							if (category.getSid().equals("-1")) {
								list = new ArrayList<CategoryInfo>(1);
								list.add(defaultCategoryInfo);
				            } else {
				            	list = CategoryInfo.findWithCityId(db, currentCity.getCode(), category.getSid());
				            } 
							// Redraws the first list so the highlight follows the new current
							// category.
							firstCategoryAdapter.notifyDataSetChanged();
			            	secondCategoryListAdapter.refreshData(list);
						}
					});
					secondList.setAdapter(secondCategoryListAdapter);
					secondList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Stored in the second-level adapter, which requestProductInfoList
							// checks before the top-level one.
							CategoryInfo category = secondCategoryListAdapter.getItem(position);
							secondCategoryListAdapter.setCurrentCategory(category);
							
							popupWindow.dismiss();
							categoryBtn.setText(category.getName());
							
							startPage = 1;
							processShow();
							requestProductInfoList();
						}
					});
					
					// Dims the activity behind the popup; the dismiss listener set when the popup
					// was created puts alpha back to 1.0.
					WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
					lp.alpha = 0.5f;
					getActivity().getWindow().setAttributes(lp);
					popupWindow.showAsDropDown(v);
					popupWindow.update();
				}
			});
            
            searchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request reads keywordEdit itself, so whatever text is in the box at tap
					// time is used.
					hiddenKeyboardPanel(searchBtn);
					startPage = 1;
					processShow();
					requestProductInfoList();
				}
			});
            
            areaBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow == null) {
						popupWindow = new PopupWindow();
				        popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
				        popupWindow.setFocusable(true);
				        popupWindow.setOutsideTouchable(true);
				        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popbgimage));
				        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
								lp.alpha = 1.0f;
								getActivity().getWindow().setAttributes(lp);
							}
						});
					}
					View subView = inflater.inflate(R.layout.pop_area_order, getRootViewGroup(), false);
					// Half the screen wide; this layout is shared with the order button, which
					// fills it with a different adapter.
					popupWindow.setWidth(screenSize.x / 2);
					popupWindow.setHeight(screenSize.y / 10 * 6);
					popupWindow.setContentView(subView);
					
					ListView listView = (ListView) subView.findViewById(R.id.listview);
					listView.setAdapter(areaInfoListAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							AreaInfo areaInfo = areaInfoListAdapter.getItem(position);
							// Kept in the adapter; an area whose sid is "-1" sends no area filter
							// with the request.
							areaInfoListAdapter.setCurrentAreaInfo(areaInfo);
							
							popupWindow.dismiss();
							areaBtn.setText(areaInfo.getName());
							startPage = 1;
							processShow();
							requestProductInfoList();
						}
					});
					
					WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
					lp.alpha = 0.5f;
					getActivity().getWindow().setAttributes(lp);
					popupWindow.showAsDropDown(v);
					popupWindow.update();
				}
			});
            
            orderBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow == null) {
						popupWindow = new PopupWindow();
				        popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
				        popupWindow.setFocusable(true);
				        popupWindow.setOutsideTouchable(true);
				        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popbgimage));
				        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
								lp.alpha = 1.0f;
								getActivity().getWindow().setAttributes(lp);
							}
						});
					}
					View subView = inflater.inflate(R.layout.pop_area_order, getRootViewGroup(), false);
					popupWindow.setWidth(screenSize.x / 2);
					popupWindow.setHeight(screenSize.y / 10 * 6);
					popupWindow.setContentView(subView);
					
					ListView listView = (ListView) subView.findViewById(R.id.listview);
					listView.setAdapter(orderByListAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The tapped position serves both as the ITEMS index for the label and
							// as the order value sent with the request.
							orderByListAdapter.setCurrentOrderBy(position);
							
							popupWindow.dismiss();
							orderBtn.setText(OrderByListAdapter.ITEMS[position]);
							
							startPage = 1;
							processShow();
							requestProductInfoList();
						}
					});
					
					WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
					lp.alpha = 0.5f;
					getActivity().getWindow().setAttributes(lp);
					popupWindow.showAsDropDown(v);
					popupWindow.update();
				}
			});
        } else {
        	// Without a stored city no listeners are attached and currentCity stays null, so
        	// onResume never requests products.
        	MLDialog.showToast(getActivity(), getString(R.string.not_city));
        }
        
        // When opened with a category or a keyword, the back button is shown and it finishes the
        // hosting activity.
        if (firstCategory != null || keyword != null) {
        	backBtn.setVisibility(View.VISIBLE);
        	backBtn.setText(R.string.button_back); 
        	backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
        	});
        }
        titleText.setText(R.string.product_title);

		return rootView;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Clears every filter and restores the default labels for the new city; startPage 1 makes
    	// the following request replace the list rather than append.
    	if(isCityChanged) {
    		firstCategory = null;
    		startPage = 1;
    		
    		firstCategoryAdapter.setCurrentCategory(null);
    		secondCategoryListAdapter.setCurrentCategory(null);
    		areaInfoListAdapter.setCurrentAreaInfo(null);
    		orderByListAdapter.setCurrentOrderBy(null);
    		
    		categoryBtn.setText(R.string.category_btn);
    		areaBtn.setText(R.string.area_btn);
    		orderBtn.setText(R.string.order_default);
    	}
    	// without a selected city there is nothing to request
    	if ((productList.isEmpty() || isCityChanged) && currentCity != null) {
			// Cleared before the request so a later resume does not reset the filters again.
			isCityChanged = false;
			processShow();
			requestProductInfoList();
		}
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Clears the listener's list together with the views it was serving.
    	animateFirstListener.clearList();
    }
    
    //请求接口
    private void requestProductInfoList() {
    	// Builds a product query from the current selections and sends it. The callback either
    	// replaces productList (page 1) or appends to it, then decides which pulls stay allowed.
    	// Callers set startPage first, and currentCity must be non-null.
    	LogUtil.logError("requestProductInfoList starting");
	    GetProductsRequest request = new GetProductsRequest(getActivity(), new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logError("requestProductInfoList finished");
				LogUtil.logError(responseInfo.result);
				Page<ProductInfo> page = ProductInfo.parseArray(responseInfo.result);	
				List<ProductInfo> productInfoList = page.getList();
				
				// Page 1 clears the list even when it brings no items, so an empty result shows
				// the empty view.
				if (startPage == 1) {
					productList.clear();
				}
				if (productInfoList != null && !productInfoList.isEmpty()) {
					productList.addAll(productInfoList);
				}
				// The adapter reads productList directly, so this notify is what makes the new
				// rows appear.
				listAdapter.notifyDataSetChanged();
				myPullToRefreshListView.onRefreshComplete();
	            int total = page.getTotal();
	            // The page size is ProductInfo.ROWS (20), as sent by setRows below. With total 45:
	            // page 2 gives 45 > 40, so pull-up stays on; page 3 gives 45 > 60 false, so only
	            // pull-down remains and no further page is asked for.
	            if (total > startPage * ProductInfo.ROWS) {
	            	myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	            } else {
	            	myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	            }
	            processDismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logError(msg, error);
				processDismiss();
				// A failed page is asked for again by the next pull-up.
				if (startPage > 1) {
					startPage--;
				}
				MLDialog.showToast(getActivity(), getString(R.string.network_error));
				myPullToRefreshListView.onRefreshComplete();
			}
		});
	    
	    // The city is always sent; the other filters are added only when chosen.
	    request.setCity(currentCity.getCode());
	    // A second-level choice takes precedence over the top-level one. If the chosen level has
	    // sid "-1", no category is sent at all, and the other level is not consulted.
	    if (secondCategoryListAdapter.getCurrentCategory() != null) {
	    	if (!secondCategoryListAdapter.getCurrentCategory().getSid().equals("-1")) {
		    	request.setCategory(secondCategoryListAdapter.getCurrentCategory().getSid());
		    }
	    } else if(firstCategoryAdapter.getCurrentCategory() != null) {
	    	if (!firstCategoryAdapter.getCurrentCategory().getSid().equals("-1")) {
	    		request.setCategory(firstCategoryAdapter.getCurrentCategory().getSid());
		    }
	    }
	    
	    if (areaInfoListAdapter.getCurrentAreaInfo() != null) {
	    	if(!areaInfoListAdapter.getCurrentAreaInfo().getSid().equals("-1")) {
	    		request.setArea(areaInfoListAdapter.getCurrentAreaInfo().getSid());
	    	}
	    }
	    
	    if (orderByListAdapter.getCurrentOrderBy() != null) {
	    	request.setOrderBy(orderByListAdapter.getCurrentOrderBy());
	    }
	    
	    // Read from the edit box rather than the keyword field; empty text sends no search term.
	    String searchterm = keywordEdit.getText().toString();
	    if (searchterm != null && searchterm.length() > 0) {
	    	request.setSearchterm(searchterm);
	    }
	    
	    request.setPage(startPage);
	    // The same ROWS value is used by the success callback to decide whether more pages remain.
	    request.setRows(ProductInfo.ROWS);
	    
	    BaseHttpClient.doRequest(request);
    }
    
    //请求分类列表
    private void requestCategoryList() {
    	// Fetches every category for the city, caches it, then rereads only the top level from the
    	// database; the popup later reads children by parent sid from that cache.
    	LogUtil.logError("requestCategoryList starting");
    	
    	processShow();
    	GetCategoriesRequest request = new GetCategoriesRequest(getActivity(), new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logError("requestCategoryList finished");
				LogUtil.logError("category content:%s", responseInfo.result);
				
				List<CategoryInfo> list = CategoryInfo.parseArray(responseInfo.result);
				// Stored under the city code so findWithCityId can later select by city and
				// parent.
				CategoryInfo.saveList(db, list, currentCity.getCode());
				
				List<CategoryInfo> firstList = CategoryInfo.findWithCityId(db, currentCity.getCode(), "0");
				firstCategoryAdapter.refreshData(firstList);
				processDismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logError(msg, error);
				// Only the progress indicator is dismissed; the adapter keeps whatever it already
				// held.
				processDismiss();
			}
		});
	    request.setCity(currentCity.getCode());
	    
	    BaseHttpClient.doRequest(request);
    }
    
    //请求区域列表
    private void requestAreaInfoList() {
    	// Fetches the city's areas, caches them and shows the parsed list directly, without
    	// rereading the database.
    	LogUtil.logError("requestAreaInfoList starting");
    	
    	processShow();
    	GetAreasRequest request = new GetAreasRequest(getActivity(), new RequestCallBack<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logError("requestAreaInfoList finished");
				LogUtil.logError("area content:%s", responseInfo.result);
				
				List<AreaInfo> list = AreaInfo.parseArray(responseInfo.result);
				AreaInfo.saveList(db, list, currentCity.getCode());
				
				areaInfoListAdapter.refreshData(list);
				processDismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logError(msg, error);
				// The area adapter keeps its previous contents after a failure.
				processDismiss();
			}
		});
	    request.setCity(currentCity.getCode());
	    
	    BaseHttpClient.doRequest(request);
    }

    //列表适配器
    private class ListViewAdapter extends ArrayAdapter<ProductInfo> {

		private LayoutInflater inflater;
		
		/**
		 * ArrayAdapter's own storage stays empty; getCount and getItem read the fragment's
		 * productList instead.
		 */
		public ListViewAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return productList.size();
		}
		
		@Override
		public ProductInfo getItem(int position) {
			return productList.get(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated once per row and their children cached in a holder kept as the
			// tag, so recycled rows skip findViewById.
			ContentHolderView viewHolder = null;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.product_item_view, parent, false);
				viewHolder = new ContentHolderView();
				viewHolder.iconImage = (ImageView)convertView.findViewById(R.id.icon_img);
				viewHolder.titleText = (TextView)convertView.findViewById(R.id.title_text);
				viewHolder.descriptionText = (TextView)convertView.findViewById(R.id.description_text);
				viewHolder.marketPriceText = (TextView)convertView.findViewById(R.id.market_price_text);
				viewHolder.unitPriceText = (TextView)convertView.findViewById(R.id.unit_price_text);
				// The strike-through is set once at inflation, and recycled rows keep it.
				viewHolder.unitPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				viewHolder.areaText = (TextView)convertView.findViewById(R.id.area_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ContentHolderView) convertView.getTag();
			}
			ProductInfo productInfo = productList.get(position);
			// Image paths from the product are turned into full URLs by Utils.getFullUrl before
			// loading.
			imageLoader.displayImage(Utils.getFullUrl(productInfo.getImgUrl()), viewHolder.iconImage, iconOptions, animateFirstListener);
			viewHolder.titleText.setText(productInfo.getName());
			viewHolder.descriptionText.setText(productInfo.getDescription());
			// The market price gets the money-unit prefix; the unit price is shown without it and
			// struck through.
			viewHolder.marketPriceText.setText(new StringBuilder(moneyUnit).append(MyStringUtils.formatToPrice(productInfo.getMarketUnitprice())).toString());
			viewHolder.unitPriceText.setText(MyStringUtils.formatToPrice(productInfo.getUnitprice()));
			viewHolder.areaText.setText(productInfo.getArea());
			
			return convertView;
		}
		
		private class ContentHolderView {
			public ImageView iconImage;
			public TextView titleText,descriptionText,unitPriceText,marketPriceText,areaText;
		}
    }
    
    private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView listView = (ListView)parent;
			// Positions include the pull-to-refresh header rows, so the header count is subtracted
			// before indexing productList.
			int pos = position - listView.getHeaderViewsCount();
			ProductInfo productInfo = productList.get(pos);
			
			Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
			// Only the product sid is passed, under the "id" extra.
			intent.putExtra("id", productInfo.getSid());
			startActivity(intent);
		}
	}
}
