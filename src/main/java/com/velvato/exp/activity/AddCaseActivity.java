/*
 * Lets the user add a new representative case or edit an existing one, where a case is a
 * year-month plus a description. The caller passes the whole case list as two parallel string
 * lists, "CT" for timestamps and "CD" for descriptions. The "what" extra picks add mode; any other
 * value picks edit mode, which also uses a "position" index. Tapping the time field opens a dialog
 * that picks only a year and month. Tapping the action bar's save text validates both fields and
 * posts the complete updated list to the server as a JSON array; on success the lists are cleared
 * and the screen closes.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.MyInputFilter;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.utils.Utility;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCaseActivity extends Activity{

	
	private EditText cTime,cDescription;
	
	/**
	 * Parallel lists: index i of ctimeList and index i of cdescriptionList together form one case,
	 * so every add, set or remove must touch both lists at the same index.
	 */
	private ArrayList <String> ctimeList = new ArrayList<String>();
	private ArrayList <String> cdescriptionList = new ArrayList<String>();
	/**
	 * Index of the case being edited. It is set only in edit mode and must be a valid index into
	 * both lists.
	 */
	private int position;
	/**
	 * Current time in the GMT+8 zone, used only as the date dialog's initial year, month and day.
	 */
	private Time time;
	private DatePicker datePicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcase);
		time = new Time("GMT+8"); 
		time.setToNow();
		cTime = (EditText) findViewById(R.id.et_cTime);
		cDescription = (EditText) findViewById(R.id.et_cDescription);
		cDescription.setFilters(new InputFilter[] { new MyInputFilter(200,AddCaseActivity.this) });
		Intent intent = getIntent();
		// The caller must supply a "what" extra, since equals is called on it directly.
		if(intent.getStringExtra("what").equals("add")){
			ctimeList = intent.getStringArrayListExtra("CT");
			cdescriptionList = intent.getStringArrayListExtra("CD");
			cTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomerDatePickerDialog datePickerDialog = new CustomerDatePickerDialog(AddCaseActivity.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									// DatePicker months are zero-based, so a monthOfYear of 2 is
									// shown as "3月".
									cTime.setText(new StringBuilder().append(String.valueOf(year)).append("年")
											.append(String.valueOf(monthOfYear + 1)).append("月").toString());
								}
							}, time.year, time.month, time.monthDay);
					datePicker = datePickerDialog.getDatePicker();
					// Capping the picker at the current moment keeps future months from being
					// chosen.
					datePicker.setMaxDate(System.currentTimeMillis());
					datePickerDialog.show();
					// Walks the dialog's decor view after show() to find the DatePicker it
					// contains.
					DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
					// Hide the day spinner so only year and month can be picked
					try {
						// Reads the picker's private "mDaySpinner" field by reflection. If that
						// lookup fails, the catch block hides a child found by its position in the
						// layout instead.
						Field daySpinner = datePicker.getClass().getDeclaredField("mDaySpinner");
						daySpinner.setAccessible(true);
						((View)daySpinner.get(datePicker)).setVisibility(View.GONE);
					} catch (Exception e) {

						// Fallback: hides the third child of the picker's first nested layout.
						e.printStackTrace();
					((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
					}
				}
			});
		}else{
			position = intent.getIntExtra("position", -1);
			ctimeList = intent.getStringArrayListExtra("CT");
			cdescriptionList = intent.getStringArrayListExtra("CD");
			// Edit mode fills both fields from the entry at position, converting the stored
			// timestamp to display text with Util.ts2Date2.
			cTime.setText(Util.ts2Date2(ctimeList.get(position)));
			cDescription.setText(cdescriptionList.get(position));
			cTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomerDatePickerDialog datePickerDialog = new CustomerDatePickerDialog(AddCaseActivity.this,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear,
										int dayOfMonth) {
									cTime.setText(new StringBuilder().append(String.valueOf(year)).append("年")
											.append(String.valueOf(monthOfYear + 1)).append("月").toString());
								}
							}, time.year, time.month, time.monthDay);
					datePicker = datePickerDialog.getDatePicker();
					datePicker.setMaxDate(System.currentTimeMillis()); 
					datePickerDialog.show();
					DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
					// The position-based hiding runs only when a DatePicker was found in the
					// dialog's view tree.
					if (dp != null) {
						((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
					}
				}
			});
			
		}
		initActionBar();
	}


	/**
	 * Date dialog whose title shows only the year and month while the user scrolls.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			// For example, a month of 11 produces a title ending in "12月".
			setTitle(new StringBuilder().append(year).append("年").append(month + 1).append("月").toString());
		}
	}
	/**
	 * Depth-first search that returns the first DatePicker under group, or null if group is null
	 * or contains none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	// 初始化标题栏
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);
			actionBarLayout.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView title = (TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv);
			title.setText("代表性案例");
			TextView editsave = (TextView)actionBarLayout.findViewById(R.id.actionbar_custom_right_tv);
			editsave.setText("保存");
			editsave.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = getIntent();
					// Re-reads "what" to choose between appending a case and replacing one. Both
					// paths run only after check() passes.
					if(intent.getStringExtra("what").equals("add")){
						if(check()){
							add();
						}
					}
					else{
						if(check()){
							save();
						}
					}
				}
			});
		}
	}

	private boolean check() {
		boolean flag = true;
		String cTimeText = cTime.getText().toString().trim();
		String cDescriptionText = cDescription.getText().toString().trim();
		// The values are trimmed first, so text made only of spaces counts as empty and triggers
		// the toast.
		if (cTimeText == null || cTimeText.equals("") || cDescriptionText == null || cDescriptionText.equals("")) {
			ToastUtils.makeText(getApplicationContext(), "输入不能为空！");
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Appends the new case to both lists and posts every case, old and new, under the single "cs"
	 * key.
	 */
	private void add() {
		String url = "https://api.example/exp/ModifyInfo.do?v=2.2.2";
		// 初始化一个GStoneHttpClient
		GStoneHttpClient mGStoneHttpClient = new GStoneHttpClient();
		mGStoneHttpClient.setEnableAuthorization(true);
		RequestParams params = new RequestParams();
		String ts;
		String cd;
		ts = cTime.getText().toString().trim();
		cd = cDescription.getText().toString().trim();
		// Parses the "yyyy年MM月" text written by onDateSet back into a timestamp string, matching
		// the format of the other entries in ctimeList.
		ctimeList.add(Util.date2TimeStamp(ts, "yyyy年MM月"));
		cdescriptionList.add(cd);
		try {
			JSONArray jsonarray = new JSONArray();
			for (int i = 0; i < ctimeList.size(); i++) {
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("t", ctimeList.get(i));
				jsonobject.put("cd", cdescriptionList.get(i));
				jsonarray.put(jsonobject);
				params.put("cs", jsonarray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			mGStoneHttpClient.post(this, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// The lists are cleared only on success. On failure the new entry is taken
					// out again, so pressing save again sends it once.
					ctimeList.clear();
					cdescriptionList.clear();
					finish();
					ToastUtils.makeText(getApplicationContext(), "保存成功!");
				}

				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(getApplicationContext(), Utility.getErrorCodeDescription(code));
					// Delegates to the no-argument onFailure so the lists are rolled back after
					// the error toast is shown.
					onFailure();
				}

				@Override
				public void onFailure() {
					// Removes the last element of each list, which is the pair appended just
					// before the request was sent.
					ctimeList.remove(ctimeList.size() - 1);
					cdescriptionList.remove(cdescriptionList.size() - 1);
				}
			}, true);
		} catch (MalformedURLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Replaces the case at position and posts the full list in the same "cs" format that add uses.
	 */
	private void save() {
		String url = "https://api.example/exp/ModifyInfo.do?v=2.2.2";
		// 初始化一个GStoneHttpClient
		GStoneHttpClient mGStoneHttpClient = new GStoneHttpClient();
		mGStoneHttpClient.setEnableAuthorization(true);
		RequestParams params = new RequestParams();
		String cTimeText = cTime.getText().toString().trim();
		String cDescriptionText = cDescription.getText().toString().trim();
		String str = ctimeList.get(position);
		// Converts the edited year-month text into a timestamp string in the same way add() does.
		String ts = Util.date2TimeStamp(cTimeText, "yyyy年MM月");
		String cd = cdescriptionList.get(position);
		try {
			JSONArray jsonarray = new JSONArray();
			for (int i = 0; i < ctimeList.size(); i++) {
				JSONObject jsonobject = new JSONObject();
				// Only the entry at position is overwritten, and it is changed in the lists
				// themselves before sending, so pressing save again sends the edited values.
				if (i == position) {
					ctimeList.set(i, ts);
					cdescriptionList.set(i, cDescriptionText);
					jsonobject.put("t", ctimeList.get(i));
					jsonobject.put("cd", cdescriptionList.get(i));
				}
				else {
					jsonobject.put("t", ctimeList.get(i));
					jsonobject.put("cd", cdescriptionList.get(i));
				}
				jsonarray.put(jsonobject);
			}
			// The array is attached once, after it holds one object per case.
			params.put("cs", jsonarray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			mGStoneHttpClient.post(this, url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					ctimeList.clear();
					cdescriptionList.clear();
					finish();
					ToastUtils.makeText(getApplicationContext(), "保存成功!", Toast.LENGTH_LONG);
				}

				@Override
				public void onFailure(int code, String description) {
					// Only a toast is shown here; the lists keep the values set before the
					// request.
					ToastUtils.makeText(getApplicationContext(), Utility.getErrorCodeDescription(code));
				}
			}, true);
		} catch (MalformedURLException e) {

			e.printStackTrace();
		}
	}

}
