/*
 * Dialog around a caller-supplied layout, which must contain the password grid and the OK and
 * cancel views under the ids used below.
 */
package com.velvato.common.widget.pwd;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.velvato.common.R;

/**
 * 输入支付密码的对话框：密码框（GridPasswordView，id pay_pwd_gpv）输满即提交，确定（pay_pwd_ok_tv）也提交，
 * 取消（pay_pwd_cancel_tv）关闭。提交时关闭对话框并把密码交给InputDialogListener。
 */
public class PaymentCustomDialog extends Dialog {
	private InputDialogListener mListener;
	private GridPasswordView mPwdView;

	public PaymentCustomDialog(Context context, int theme, int layout) {
		super(context, theme);
		setContentView(layout);
		// These lookups search the given layout; if it lacks the ids, they return null and the
		// calls that follow throw.
		mPwdView = (GridPasswordView) findViewById(R.id.pay_pwd_gpv);
		mPwdView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String psw) {
			}

			@Override
			public void onInputFinish(String psw) {
				submit();
			}
		});
		findViewById(R.id.pay_pwd_ok_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		findViewById(R.id.pay_pwd_cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void submit() {
		// Dismisses before notifying and passes whatever was entered, so pressing OK with fewer
		// than six characters still submits a short password.
		dismiss();
		if (mListener != null) {
			mListener.onOK(mPwdView.getPassWord());
		}
	}

	public void setListener(InputDialogListener listener) {
		mListener = listener;
	}

	public interface InputDialogListener {
		void onOK(String pwd);
	}
}
