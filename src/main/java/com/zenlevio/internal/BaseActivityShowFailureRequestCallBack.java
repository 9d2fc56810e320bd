/*
 * Variant of the activity callback whose onFailure first calls processDismiss when the flag is
 * set. It then chooses the dialog text from the HttpException code.
 */
package com.zenlevio.internal;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;

public abstract class BaseActivityShowFailureRequestCallBack<T> extends RequestCallBack<T> {

	private BaseActivity context;
	private boolean hidenProcess;
	
	public BaseActivityShowFailureRequestCallBack(BaseActivity context, boolean hidenProcess){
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
		// Only code 400 shows the exception's own message. Any other code falls back to the
		// generic network-error string, including the 0 that BaseHttpClient uses for a request
		// rejected by check().
		if (error.getExceptionCode() == 400){
			MLDialog.showDialog(context, R.string.message_title, error.getMessage());
		} else {
			MLDialog.showDialog(context, R.string.message_title, context.getString(R.string.network_error));
		}
	}

}
