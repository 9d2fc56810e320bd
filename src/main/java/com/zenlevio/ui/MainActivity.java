/*
 * Hosts the app's four tabs (home, search, account and more), each backed by a fragment inside a
 * FragmentTabHost. It also ties a location service to the activity's lifetime. onCreate injects
 * the views, builds the tabs and then starts the service by its action, limited to this package,
 * and onDestroy stops it. The back key asks for confirmation in a custom dialog before finishing.
 */
package com.zenlevio.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.ui.home.HomeFragment;
import com.zenlevio.ui.member.MemberFragment;
import com.zenlevio.ui.more.MoreFragment;
import com.zenlevio.ui.product.ProductListFragment;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Filled in by ViewUtils.inject in onCreate and null until that call.
     */
    @ViewInject(android.R.id.tabhost)
    private FragmentTabHost myTabHost;

    private LayoutInflater layoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupTabView, because it sets the content view from @ContentView and
        // assigns myTabHost.
        ViewUtils.inject(this);
        layoutInflater = LayoutInflater.from(this);
        setupTabView();
        // setPackage limits the action to services in this app's own package.
        startService(new Intent("com.zenlevio.service.MLLocationService").setPackage(getPackageName()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent("com.zenlevio.service.MLLocationService").setPackage(getPackageName()));
    }

    private void setupTabView() {
        // setup must come before any addTab call; R.id.realtabcontent is the container that holds
        // the selected tab's fragment.
        myTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        myTabHost.getTabWidget().setDividerDrawable(null);
        myTabHost.getTabWidget().setStripEnabled(false);
        // The order of the addTab calls fixes the tab indices: 0 is home, 1 is product, 2 is
        // member and 3 is more.
        TabHost.TabSpec tabSpec = myTabHost.newTabSpec("home").setIndicator(
                getTabItemView(R.drawable.tab_home_01, "首页"));
        myTabHost.addTab(tabSpec, HomeFragment.class, null);
        tabSpec = myTabHost.newTabSpec("product").setIndicator(
                getTabItemView(R.drawable.tab_home_02, "搜索"));
        myTabHost.addTab(tabSpec, ProductListFragment.class, null);
        tabSpec = myTabHost.newTabSpec("member").setIndicator(
                getTabItemView(R.drawable.tab_home_03, "我的帐户"));
        myTabHost.addTab(tabSpec, MemberFragment.class, null);
        tabSpec = myTabHost.newTabSpec("more").setIndicator(
                getTabItemView(R.drawable.tab_home_04, "更多"));
        myTabHost.addTab(tabSpec, MoreFragment.class, null);
    }

    /**
     * 设置当前页面
     *
     * @param index
     */
    public void setCurrentTab(int index) {
        // The index follows the order in setupTabView, so 1 selects the product list tab.
        myTabHost.setCurrentTab(index);
    }

    private View getTabItemView(int imageResource, String text) {
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(imageResource);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        // A null label hides the text so only the icon shows; every call in setupTabView passes a
        // label.
        if (text != null) {
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        final Dialog dialog = MLDialog.showDialogWithCustom(this,
                getString(R.string.message_titie_logout), null);
        // Both buttons are found by id in the dialog's custom layout.
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancle);
        cancelBtn.setText(getString(R.string.button_cancel));
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button logoutBtn = (Button) dialog.findViewById(R.id.btn_ok);
        logoutBtn.setText(getString(R.string.button_logout));
        logoutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is cancelled before finish() so it is not left attached to the
                // closing activity.
                dialog.cancel();
                finish();
            }
        });
        dialog.show();
    }
}
