/*
 * Fragment counterpart of BaseActivity's dialog helpers, plus a shared ImageLoader handle and a
 * root-view lookup. Unlike the activity, processShow does nothing while a dialog is already up, so
 * the first message stays. The dismiss listener clears pd whichever dialog fires it. The fragment
 * is retained across configuration changes, so its fields survive while getActivity() returns the
 * new host.
 */
package com.zenlevio.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseFragment extends Fragment {

    private ProgressDialog pd;
    /**
     * The process-wide singleton, which must be initialized, as the application's onCreate does,
     * before any image is displayed.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        processDismiss();
    }

    protected void processShow(String... text) {
        // While pd is non-null, a second call is ignored even if it passes a different text.
        if (pd == null) {
            if (text != null && text.length > 0) {
                pd = ProgressDialog.show(getActivity(), "", text[0]);
            } else {
                pd = ProgressDialog.show(getActivity(), "",
                        getString(R.string.progress_title));
            }
            pd.setCancelable(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }

            });

            pd.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field lets the next processShow create a fresh dialog.
                    pd = null;
                }
            });
            pd.show();
        }
    }

    protected void processDismiss() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    protected void hiddenKeyboardPanel(View v) {
        // getActivity() is null while the fragment is detached, so call this only while it is
        // attached.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 获取根对象
     */
    protected ViewGroup getRootViewGroup() {
        // Looks the view up by id R.id.content in the host activity's layout and returns null if
        // there is no such view.
        return (ViewGroup)getActivity().findViewById(R.id.content);
    }
}
