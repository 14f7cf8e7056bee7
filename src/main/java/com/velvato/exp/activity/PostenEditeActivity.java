/*
 * Lets the user edit one publication record passed in through the intent as the serializable
 * "posten" extra. The description, journal and URL fields are prefilled from it, and so is the
 * publish time, which has month precision. Tapping the time field opens a year-and-month picker
 * with its day column hidden. Save copies the fields into member strings, validates them, builds a
 * new Posten and returns it as "re_posten". The back arrow and the Back key return the original
 * record unchanged instead, also with RESULT_OK, so the result code alone does not tell the two
 * paths apart.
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

import com.velvato.common.utils.MyInputFilter;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.data.Posten;
import com.velvato.exp.utils.Tools;

import java.lang.reflect.Field;

public class PostenEditeActivity extends Activity {
	private EditText etDescription;
	private TextView tvTime;
	private EditText etJournal;
	private EditText etWebsite;
	private String description;
	private String publishTime;
	
	private String journal;
	private String website;
	/**
	 * Fixed to the "GMT+8" zone and set to now; it only seeds the picker's initial year, month and
	 * day.
	 */
	private Time time;
	
	private DatePicker datePicker;
	
	private Posten posten;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posten_edite);
		time=new Time("GMT+8");
		time.setToNow();//取得系统时间
		initActionBar();
		initView();
		// initView must run before getLastPosten, because prefilling writes into the views it
		// looks up.
		getLastPosten();
	}
	private void getLastPosten() {
		Intent it=getIntent();
		posten=(Posten) it.getSerializableExtra("posten");
		etDescription.setText(posten.getContent());
		etJournal.setText(posten.getJournal());
		etWebsite.setText(posten.getUrl());
		// An empty stored timestamp means no publish time, so the field is left as the layout set
		// it.
		if(!posten.getTimewstamp().equals("")){
			tvTime.setText(Util.ts2Date2(posten.getTimewstamp()));
		}
	}
	private void initView() {
		etDescription=(EditText) findViewById(R.id.posten_edite_description_et);
		etDescription.setFilters(new InputFilter[]{new MyInputFilter(200,this)});
		tvTime=(TextView) findViewById(R.id.posten_edite_time_et);
		etJournal=(EditText) findViewById(R.id.posten_edite_journal_et);
		etWebsite=(EditText) findViewById(R.id.posten_edite_website_et);
		tvTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerDatePickerDialog dateDialog=new CustomerDatePickerDialog(PostenEditeActivity.this,new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so picking March 2021 gives 2 and shows
						// "2021年3月", the same pattern getCurrentEditedPosten parses back with
						// "yyyy年MM月".
						tvTime.setText(String.valueOf(year)+"年"+String.valueOf(monthOfYear+1)+"月");
					}
				}, time.year, time.month, time.monthDay
				);
				datePicker=dateDialog.getDatePicker();
				// Caps the picker at the current moment, so no future month can be chosen.
				datePicker.setMaxDate(System.currentTimeMillis());
				dateDialog.show();
				 // Found by walking the dialog's view tree; only the fallback below uses it.
				 DatePicker dp=findDatePicker((ViewGroup) dateDialog.getWindow().getDecorView());
				 try{
					 // Reads the picker's private "mDaySpinner" field by reflection and hides it,
					 // leaving only year and month to choose.
					 Field daySpinnerField =datePicker.getClass().getDeclaredField("mDaySpinner");  
			            daySpinnerField.setAccessible(true);
			            View daySpinner = (View) daySpinnerField.get(datePicker);  
			            daySpinner.setVisibility(View.GONE);
				 }catch(Exception e){
					  e.printStackTrace();
					 //反射失败时按布局层级隐藏日的选择器
					 ((ViewGroup)((ViewGroup)dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
				 }
			}
		});
	}
	private void initActionBar() {
		ActionBar actionBar=getActionBar();
		if(actionBar!=null){
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator=(LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customView=inflator.inflate(R.layout.actionbar_my_custom, null);
			ActionBar.LayoutParams layout=new ActionBar.LayoutParams(
					ActionBar.LayoutParams.FILL_PARENT,ActionBar.LayoutParams.FILL_PARENT);
			actionBar.setCustomView(customView, layout);
			customView.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The back arrow returns the unedited record with RESULT_OK, the same as
					// onBackPressed.
					deleverDateBack(posten);
					finish();
				}
			});
			TextView tvTitle=(TextView) customView.findViewById(R.id.actionbar_custom_tv);
			tvTitle.setText("发表物");
			TextView tvSave=(TextView) customView.findViewById(R.id.actionbar_custom_right_tv);
			tvSave.setText("保存");
			tvSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Must run first, because inputCheckIsOK and getCurrentEditedPosten read only
					// the member strings it fills, not the views.
					getInputDate();
					if(inputCheckIsOK()){
						Posten newPosten=getCurrentEditedPosten();
						deleverDateBack(newPosten);
						finish();
					}
				}
			});
		}
	}
	/**
	 * Wraps the record under "re_posten" and sets RESULT_OK but does not finish, so each caller
	 * calls finish() right after it.
	 */
	private void deleverDateBack(Posten newPosten) {
		Intent it=new Intent();
		Bundle b=new Bundle();
		b.putSerializable("re_posten", newPosten);
		it.putExtras(b);
		setResult(RESULT_OK, it);
	}
	private Posten getCurrentEditedPosten() {
		// A fresh Posten, so only content, journal, timestamp and URL carry over from this screen.
		Posten newPosten=new Posten();
		newPosten.setContent(description);
		newPosten.setJournal(journal);
		// Empty time text yields an empty timestamp instead of being parsed.
		if(!publishTime.equals("")){
			newPosten.setTimewstamp(Util.date2TimeStamp(publishTime, "yyyy年MM月"));
		}else{
			newPosten.setTimewstamp("");
		}
		
		newPosten.setUrl(website);
		return newPosten;
	}
	/**
	 * 获得用户的所有输入
	 */
	private void getInputDate() {
		description=etDescription.getText().toString().trim();
		// Taken untrimmed, exactly as the picker or the prefill wrote it.
		publishTime=tvTime.getText().toString();
		journal=etJournal.getText().toString().trim();
		website=etWebsite.getText().toString().trim();
	}
	@Override
	public void onBackPressed() {
		deleverDateBack(posten);
		finish();
	}
	private boolean inputCheckIsOK() {
		// Checks run in order and stop at the first failure, so each save shows at most one toast;
		// the website is never checked.
		boolean isOK=false;
		if(Tools.isEmpty(description)){
			ToastUtils.makeText(PostenEditeActivity.this, "您还未输入发表物简介", Toast.LENGTH_SHORT);
		}else if(Tools.isEmpty(publishTime)){
			ToastUtils.makeText(PostenEditeActivity.this,"您还未输入发表时间", Toast.LENGTH_SHORT);
		}else if(Tools.isEmpty(journal)){
			ToastUtils.makeText(PostenEditeActivity.this,"您还未输入发表期刊,杂志", Toast.LENGTH_SHORT);
		}else if(!Util.checkRegisterInput(journal)){
			ToastUtils.makeText(PostenEditeActivity.this,"发表期刊,杂志只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头",Toast.LENGTH_SHORT);
		}else{
			isOK=true;
		}
		return isOK;
	}
	
	/**
	 * Date dialog whose title tracks the picker as year and month only, e.g. "2021年3月" for month
	 * index 2.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog{

		public CustomerDatePickerDialog(Context context,DatePickerDialog.OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			
			 super.onDateChanged(view, year, month, day);
			 setTitle(new StringBuilder().append(year).append("年").append(month+1).append("月").toString());
		}
		
	}  
	//找到对话框中的日期选择控件
	private  DatePicker findDatePicker(ViewGroup group) {  
        // Depth-first search of the view tree that returns the first DatePicker found, or null if
        // group is null or holds none.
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
}
