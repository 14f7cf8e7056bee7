/*
 * Dialog for entering a preset answer's title and text and posting them to the add-answer URL. The
 * id field decides the request: 0 sends only "t" and "c", while a nonzero id loaded by
 * displayPresetAnswer is sent as "ai" too. A successful post calls the saved listener and then
 * dismisses; a failure leaves the dialog open with a toast. reset or displayPresetAnswer sets the
 * state before each showing.
 */
package com.velvato.exp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.config.Config;
import com.velvato.exp.utils.TextUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class PresetAnswerDetailDialog extends Dialog {
	private Context context;
	
	/**
	 * Server id of the answer being edited; 0 means a new answer.
	 */
	private int id;
	private EditText txtTitle;
	private EditText txtText;
	private DialogInterface.OnClickListener onSaved;

	
	public PresetAnswerDetailDialog(Context context) {
		super(context);
		this.context = context;
		// Must run before setContentView, since Android accepts requestWindowFeature only before
		// content is set.
		setWindowStyle();
		
		setContentView(R.layout.activity_preset_answer_add);
		
		initialize();
	}

	public PresetAnswerDetailDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setWindowStyle();
		
		setContentView(R.layout.activity_preset_answer_add);
		
		initialize();
	}

	private void setWindowStyle(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window wnd = getWindow();
		wnd.setGravity(Gravity.CENTER);
		wnd.setBackgroundDrawableResource(R.color.transparent);
	}
	
	private void initialize(){
		txtTitle = (EditText)findViewById(R.id.txtTitle);
		txtText = (EditText)findViewById(R.id.txtText);
		
		View vCancel = findViewById(R.id.tvCancel);
		vCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		View vSave = findViewById(R.id.tvSave);
		vSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				savePresetAnswer();
			}
		});
	}
	
	private void showToast(int msgId){
		ToastUtils.makeText(getContext(), msgId, Toast.LENGTH_SHORT);
	}
	
	private void showToast(String msg){
		ToastUtils.makeText(getContext(), msg, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Returns null after a toast if the title or the text is empty, checking the title first;
	 * otherwise builds "t" and "c", plus "ai" when editing.
	 */
	private RequestParams getRequestParams(){
		RequestParams rp = null;
		
		String title = txtTitle.getText().toString();
		String text = txtText.getText().toString();
		
		if(TextUtil.isEmpty(title)) showToast(R.string.msg_answer_title_empty);
		else if(TextUtil.isEmpty(text)) showToast(R.string.msg_answer_content_empty);
		else{
			rp = new RequestParams();
			if(id != 0) rp.put("ai", id);
			rp.put("t", title);
			rp.put("c", text);
		}
		
		return rp;
	}
	
	private void savePresetAnswer(){
		try{
			String url = Config.getAddPresetAnswerUrl();
			
			RequestParams rp = getRequestParams();
			// A null result means validation failed, so nothing is sent.
			if(rp == null) return;
			
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.post(getContext(), url, rp, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// The listener receives BUTTON_POSITIVE as its which value before the dialog
					// dismisses.
					if(onSaved != null) onSaved.onClick(PresetAnswerDetailDialog.this, DialogInterface.BUTTON_POSITIVE);
					dismiss();
				}

				@Override
				public void onFailure(int errCode, String errDescription) {
					showToast(errDescription);
				}			
			}, true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public void setOnSavedListener(DialogInterface.OnClickListener onSaved){
		this.onSaved = onSaved;
	}
	
	public void displayPresetAnswer(JSONObject json){
		try{
			// A missing key stops the fill at that point and logs the exception, leaving the later
			// fields as they were.
			id = json.getInt("ai");
			txtTitle.setText(json.getString("t"));
			txtText.setText(json.getString("c"));
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	public void reset(){
		// Zeroing the id makes the next save create a new answer.
		id = 0;
		try{
			txtTitle.setText("");
			txtText.setText("");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
