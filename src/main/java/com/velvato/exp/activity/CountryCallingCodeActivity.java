/*
 * Builds the country list from a string array resource whose items are "name,code", sorts it by
 * pinyin initial, and returns the tapped entry's code. codeList and the displayed rows are filled
 * in the same order after sorting, so one list position indexes both.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.common.data.CountryCallingCode;
import com.velvato.common.utils.PinyinComparatorForCallingCode;
import com.velvato.exp.R;
import com.velvato.exp.utils.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** 选择国家和地区，选中的国际区号以 "code" 返回，例如 "+86" **/
public class CountryCallingCodeActivity extends Activity {

	private List<CountryCallingCode> codeList = new ArrayList<CountryCallingCode>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_calling_code);
		initActionBar();

		for (String item : getResources().getStringArray(R.array.screensa_country_calling_codes)) {
			// Each item must contain a comma; only the first two fields are used.
			String[] nameAndCode = item.split(",");
			CountryCallingCode callingCode = new CountryCallingCode();
			callingCode.setName(nameAndCode[0]);
			callingCode.setCode(nameAndCode[1]);
			// The sort letter is the first character of converterToPinYin's result, uppercased;
			// anything outside A–Z, such as a digit, becomes "#".
			String sortString = CharacterParser.getInstance().converterToPinYin(nameAndCode[0])
					.substring(0, 1).toUpperCase(Locale.getDefault());
			callingCode.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
			codeList.add(callingCode);
		}
		Collections.sort(codeList, new PinyinComparatorForCallingCode());

		// Rows are built only after sorting so their positions match codeList.
		List<String> rows = new ArrayList<String>();
		for (CountryCallingCode callingCode : codeList) {
			rows.add(callingCode.getName() + "  " + callingCode.getCode());
		}
		ListView lv = (ListView) findViewById(R.id.country_calling_code_lv);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position indexes codeList directly because the rows were built from it in order.
				data.putExtra("code", codeList.get(position).getCode());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void initActionBar() {
		// Replaces the default action bar with a custom view holding a back button and a title.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_my_custom);
		View view = actionBar.getCustomView();
		view.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) view.findViewById(R.id.actionbar_custom_tv)).setText("选择国家和地区");
	}
}
