/*
 * A centred DialogFragment with a title and an editable text field, both preset from the "title"
 * and "text" arguments, that returns the entered text when OK is pressed. On OK it first delivers
 * the text to the host Activity through FragmentCallback.onFragmentResult with request code 1 and
 * RESULT_OK, if the Activity implements that interface. It then dismisses and calls any listener
 * set by setOnOKClickListener. Cancel only dismisses and calls its own optional listener; nothing
 * is sent to the Activity.
 */
package com.velvato.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velvato.common.FragmentCallback;
import com.velvato.common.R;

/**
 * 输入信息对话框
 */
public class InputDialog extends DialogFragment {

	private View thisView;

	private View vOK, vCancel;
	private TextView tvTitle;
	private EditText txtText;

	private OnClickListener onOKClick, onCancelClick;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.dialog_input, container, false);

		// Runs inside onCreateView, before the returned view becomes the dialog's content, so the
		// no-title request on the dialog comes early enough.
		initializeActionBar();
		initialize();

		return thisView;
	}

	private void initializeActionBar(){
		Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window wnd = dialog.getWindow();
		// 允许弹出软键盘
		wnd.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Asks for the soft keyboard to be shown when the window gains focus.
		wnd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		wnd.setGravity(Gravity.CENTER);
		
		// A touch outside does not close the dialog, so typed text is not lost by a stray tap.
		dialog.setCanceledOnTouchOutside(false);
	}

	private void initialize(){
		Bundle args = getArguments();
		tvTitle = (TextView)thisView.findViewById(R.id.tvTitle);
		txtText = (EditText)thisView.findViewById(R.id.txtText);

		vOK = thisView.findViewById(R.id.tvOK);
		vOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = txtText.getText().toString();
				
				Activity activity = getActivity();
				if(activity instanceof FragmentCallback){
					Intent data = new Intent();
					data.putExtra("text", str);
					((FragmentCallback)activity).onFragmentResult(1, Activity.RESULT_OK, data);
				}

				// The Activity already has the text before dismiss runs, and the OK listener is
				// called only after it.
				InputDialog.this.dismiss();

				if(onOKClick != null){
					onOKClick.onClick(v);
				}
			}
		});

		vCancel = thisView.findViewById(R.id.tvCancel);
		vCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputDialog.this.dismiss();

				if(onCancelClick != null){
					onCancelClick.onClick(v);
				}
			}
		});

		if(args != null){
			String title = args.getString("title", "");
			tvTitle.setText(title);
			
			String text = args.getString("text", "");
			txtText.setText(text);
			// Places the cursor after the preset text so typing appends to it.
			txtText.setSelection(text.length());
		}
	}

	public void setOnOKClickListener(OnClickListener onclick){
		this.onOKClick = onclick;
	}

	public void setOnCancelClickListener(OnClickListener onclick){
		this.onCancelClick = onclick;
	}

}
