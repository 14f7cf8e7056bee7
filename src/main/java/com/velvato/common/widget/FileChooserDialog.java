/*
 * A bottom-anchored sheet dialog that lists the strings of the file_pick array resource and
 * reports which row was tapped. Each constructor styles the window, sets the layout, then wires
 * the list and the cancel view. Tapping a row forwards the click to the listener given through
 * setOnDialogItemClickListener, if one is set, and then dismisses the dialog; the cancel view only
 * dismisses it.
 */
package com.velvato.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velvato.common.R;

import java.util.Arrays;
import java.util.List;

/**
 * 文件选择对话框
 */
public class FileChooserDialog extends Dialog {

	private ListView lv;

	private OnItemClickListener onDialogItemClick;

	/**
	 * Forwards the click before dismissing, so the caller gets the position while the dialog is
	 * still open; with no listener set, a tap only closes the sheet.
	 */
	private OnItemClickListener onItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(onDialogItemClick != null){
				onDialogItemClick.onItemClick(parent, view, position, id);
			}

			FileChooserDialog.this.dismiss();
		}
	};

	public FileChooserDialog(Context context) {
		super(context);
		setWindowStyle();
		setContentView(R.layout.dialog_file_chooser);
		initialize();
	}
	
	public FileChooserDialog(Context context, int theme) {
		super(context, theme);
		setWindowStyle();
		setContentView(R.layout.dialog_file_chooser);
		initialize();
	}

	/**
	 * Must run before setContentView in the constructors, because requesting a window feature
	 * after content is added throws. The window sits at the bottom, has a transparent background
	 * and uses the sheet animation style.
	 */
	private void setWindowStyle(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window wnd = getWindow();
		wnd.setGravity(Gravity.BOTTOM);
		wnd.setBackgroundDrawableResource(R.color.transparent);
		wnd.setWindowAnimations(R.style.menu_sheet_style);
	}

	private void initialize(){
		lv = (ListView)findViewById(R.id.lvItems);
		lv.setOnItemClickListener(onItemClick);

		View vCancel = findViewById(R.id.item_cancel);
		vCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FileChooserDialog.this.dismiss();
			}
		});
		
		bindSheetItems();
	}
	
	@Override
	public void show() {
		super.show();
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Rows come from the file_pick array in resource order, so the position passed to the listener
	 * is the index into that array.
	 */
	private void bindSheetItems(){
		List<String> items = Arrays.asList(getContext().getResources().getStringArray(R.array.file_pick));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.row_sheet_item, items);
		lv.setAdapter(adapter);
	}

	public void setOnDialogItemClickListener(OnItemClickListener onItemClick){
		this.onDialogItemClick = onItemClick;
	}

}
