/*
 * Shows a product list by hosting one ProductListFragment built from the category and search
 * keyword carried in the launching intent. The activity only reads the extras and hands them to
 * the fragment. After a recreation, the fragment already in the container is kept, so the extras
 * are read again but not applied again.
 */
package com.zenlevio.ui.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.zenlevio.entity.CategoryInfo;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;

@ContentView(R.layout.activity_product_list)
public class ProductListActivity extends BaseActivity {
	/**
	 * Extra key for the search keyword; the category travels under the literal key "CategoryInfo"
	 * instead.
	 */
	public static final String KEYWORD = "keyword";
	private ProductListFragment productFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ViewUtils.inject applies the @ContentView layout, which must be in place before the
		// container R.id.fragment can be searched below.
		ViewUtils.inject(this);
		FragmentManager fragmentManager = getSupportFragmentManager();
		Intent intent = getIntent();
		// Either extra may be absent, in which case null is passed on to the fragment.
		CategoryInfo categoryInfo = (CategoryInfo) intent
				.getSerializableExtra("CategoryInfo");
		String searchKeyWord = intent.getStringExtra(KEYWORD);
		productFragment = (ProductListFragment) fragmentManager
				.findFragmentById(R.id.fragment);
		// Null only on first creation; after a configuration change the manager restores the
		// earlier fragment, and replacing it here would throw away its restored state.
		if (productFragment == null) {
			productFragment = ProductListFragment.newInstance(categoryInfo,
					searchKeyWord);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.fragment, productFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}
}
