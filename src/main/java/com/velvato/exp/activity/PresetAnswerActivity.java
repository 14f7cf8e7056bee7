/*
 * Shows the user's preset answers fetched from the server and hands a chosen one back to the
 * calling screen as the "text" result extra. A tap or the Send menu item returns the answer's "c"
 * text and finishes. The context menu also offers Edit, which reuses one PresetAnswerDetailDialog,
 * and Delete, which posts the answer's "ai" id. After a save or delete succeeds, the whole list is
 * fetched again and a new adapter replaces the old one.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.adapter.PresetAnswerAdapter;
import com.velvato.exp.config.Config;
import com.velvato.exp.controller.MyApplication;
import com.velvato.exp.utils.Utility;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class PresetAnswerActivity extends Activity {
	private ListView lv;
	private PresetAnswerDetailDialog answerDialog;
	private PresetAnswerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preset_answer);
		MyApplication.getInstance().addActivity(this);
		
		initializeActionBar();
		initialize();
	}
	
	private void initializeActionBar(){
		ActionBar bar = getActionBar();
		// Setting DISPLAY_SHOW_CUSTOM alone clears the other display options, so only the custom
		// view shows.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone);
		
		View cv = bar.getCustomView();
		TextView caption = (TextView) cv.findViewById(R.id.action_title);
		caption.setText(R.string.preset_answer_caption);
		
		View left = cv.findViewById(R.id.action_left);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeWindow();
			}
		});
		
		ImageView right = (ImageView)cv.findViewById(R.id.action_right);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.plus);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAddPresetAnswerDialog();
			}
		});
	}
	
	private void initialize(){
		lv = (ListView)findViewById(R.id.lvAnswer);
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					// Each adapter item is a JSONObject whose "c" key holds the answer text.
					JSONObject json = (JSONObject)parent.getItemAtPosition(position);
					sendPresetAnswer(json.getString("c"));
				}catch(Exception e){
					e.printStackTrace();
				}
			}			
		});
		lv.setOnCreateContextMenuListener(new ListView.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Item ids 0, 1 and 2 are the cases matched in onContextItemSelected.
				menu.add(Menu.NONE, 0, 0, R.string.menu_edit);
		        menu.add(Menu.NONE, 1, 1, R.string.menu_send);
		        menu.add(Menu.NONE, 2, 2, R.string.menu_delete);
			}
		});
		
		bindListView();
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		try{
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	        // The adapter exists only after a successful list load; any exception from this lookup
	        // or the JSON reads is caught below and the item is ignored.
	        JSONObject json = adapter.getItem(info.position);
	        switch (item.getItemId()) {
	        case 0:
	        	// showAddPresetAnswerDialog resets the dialog, so displayPresetAnswer has to come
	        	// after it; in the reverse order reset would zero the id and the edit would save
	        	// as a new answer.
	        	showAddPresetAnswerDialog();
	        	answerDialog.displayPresetAnswer(json);
	        	break;
	        case 1:
	        	sendPresetAnswer(json.getString("c"));
	        	break;
	        case 2:
	        	deletePresetAnswer(json.getInt("ai"));
	        	break;
	        default:
	     	   break;
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
		 
        // Every case falls through to the superclass result.
        return super.onContextItemSelected(item);
    }
	
	private void closeWindow(){
		finish();
	}
	

	private void showAddPresetAnswerDialog(){
		// Created once and reused; its saved listener reloads the list after each successful add
		// or edit.
		if(answerDialog == null){			
			answerDialog = new PresetAnswerDetailDialog(this);
			answerDialog.setOnSavedListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					bindListView();
				}				
			});
		}
		
		// Clears the id and the fields so that Add always starts a new answer.
		answerDialog.reset();
		
		answerDialog.show();
	}

	private void bindListView(){
		try{
			String url = Config.getPresetAnswerListUrl();
			
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			// Authorized GET; on success the response's "s" array becomes the list.
			client.get(this, url, new IJSONCallback() {
				public void onSuccess(JSONObject json) {
					try{
						displayPresetAnswer(json.getJSONArray("s"));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int errCode, String errDescription) {
					ToastUtils.makeText(PresetAnswerActivity.this, errDescription, Toast.LENGTH_SHORT);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void displayPresetAnswer(JSONArray friends){
		// Builds a new adapter on every load, replacing any earlier list.
		adapter = new PresetAnswerAdapter(this, friends);
		lv.setAdapter(adapter);
	}
	
	/**
	 * Returns the answer under "text" with RESULT_OK, then closes.
	 */
	private void sendPresetAnswer(String answer){
		Intent it = new Intent();
		it.putExtra("text", answer);
		setResult(Activity.RESULT_OK, it);
		closeWindow();
	}

	
	
	private void deletePresetAnswer(int ai){//delete no confirm
		// Posts the id as "ai" with authorization; success reloads the list, failure shows a
		// message looked up from the error code.
		try{
			String url = Config.getDeletePresetAnswerUrl();
			
			RequestParams rp = new RequestParams();
			rp.put("ai", ai);
			
			GStoneHttpClient client = new GStoneHttpClient();
			client.setEnableAuthorization(true);
			client.post(this, url, rp, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					bindListView();
				}

				@Override
				public void onFailure(int errCode, String errDescription) {
					ToastUtils.makeText(PresetAnswerActivity.this, Utility.getErrorCodeDescription(errCode), Toast.LENGTH_SHORT);
				}				
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
