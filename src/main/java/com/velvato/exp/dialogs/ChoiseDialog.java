/*
 * Shows a multi-select list in a dialog. The layout is set in the constructor, so the button
 * setters work right away, but the list is built in onCreate on first show. Incoming selection
 * codes become per-row flags in the adapter, and taps toggle those flags. isSelected is public, so
 * the OK listener can read the result from mAdapter.
 */
package com.velvato.exp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velvato.exp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多选对话框。type：0 业务区域（R.array.region，选中值为下标），100 默认专业领域（R.array.lawyerExpertIn），
 * -1 使用调用方给的list；专业领域的选中值为下标+1，最后一项为99。type与list须在show()前设置。
 */
public class ChoiseDialog extends Dialog {
	public int type;
	public List list;
	public TextView choiseTitle;
	public ChoiseAdapter mAdapter;
	/**
	 * The caller's list of selected codes, only read in onCreate. It must not be null.
	 */
	private ArrayList<Integer> mSelected;

	public ChoiseDialog(Context context, ArrayList<Integer> selected) {
		super(context, R.style.PayStyleDialog);
		mSelected = selected;
		setContentView(R.layout.dialog_choise);
		choiseTitle = (TextView) findViewById(R.id.choise_dialog_title_tv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (type == 0) {
			list = Arrays.asList(getContext().getResources().getStringArray(R.array.region));
		} else if (type == 100) {
			list = Arrays.asList(getContext().getResources().getStringArray(R.array.lawyerExpertIn));
		}
		mAdapter = new ChoiseAdapter(list);
		for (Integer code : mSelected) {
			// Maps a code back to a row. For type 0 the code is the index; otherwise 99 picks the
			// last row and other codes shift down by one. With five rows, code 99 gives index 4
			// and code 3 gives index 2; a code outside the list throws from set.
			int index = type == 0 ? code : code == 99 ? list.size() - 1 : code - 1;
			mAdapter.isSelected.set(index, true);
		}
		ListView lv = (ListView) findViewById(R.id.choise_dialog_lv);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the flag changes here; notifyDataSetChanged makes getView redraw the
				// checkbox from it.
				mAdapter.isSelected.set(position, !mAdapter.isSelected.get(position));
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	public ChoiseDialog setOkClick(View.OnClickListener listener) {
		findViewById(R.id.choise_dialog_ok_btn).setOnClickListener(listener);
		return this;
	}

	public void setCancelClick(View.OnClickListener listener) {
		findViewById(R.id.choise_dialog_cancel_btn).setOnClickListener(listener);
	}

	public class ChoiseAdapter extends BaseAdapter {
		public List list;
		/**
		 * One flag per row, all false at first, matched to list by index.
		 */
		public ArrayList<Boolean> isSelected = new ArrayList<Boolean>();

		ChoiseAdapter(List list) {
			this.list = list;
			for (int i = 0; i < list.size(); i++) {
				isSelected.add(false);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when convertView is given, so both the text and the checkbox are set
			// on every call to overwrite the previous row's values.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_choise, parent, false);
			}
			((TextView) convertView.findViewById(R.id.choise_item_tv)).setText(String.valueOf(list.get(position)));
			((CheckBox) convertView.findViewById(R.id.choise_item_cb)).setChecked(isSelected.get(position));
			return convertView;
		}
	}
}
