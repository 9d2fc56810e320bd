/*
 * Base xUtils callback for requests started from a BaseActivity, where subclasses supply
 * onSuccess. Every failure is handled the same way here: the activity's processDismiss is called
 * when the flag is set, and then a dialog shows the network-error text whatever the error code or
 * message.
 */
package com.zenlevio.internal;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;

public abstract class BaseActivityRequestCallBack<T> extends RequestCallBack<T>{
	
	private BaseActivity context;
	private boolean hidenProcess;
	
	public BaseActivityRequestCallBack(BaseActivity context, boolean hidenProcess){
		this.context = context;
		this.hidenProcess = hidenProcess;
	}
	
	@Override
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	@Override
	public void onFailure(HttpException error, String msg) {
		if (hidenProcess) {
			context.processDismiss();
		}
		MLDialog.showDialog(context, R.string.message_title, context.getString(R.string.network_error));
	}

}
