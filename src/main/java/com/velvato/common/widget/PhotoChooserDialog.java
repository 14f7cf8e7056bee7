/*
 * A bottom-anchored sheet dialog that lists the photo_pick string array, or a list supplied by the
 * caller, and reports the tapped row. Each constructor styles the window, sets the layout, binds
 * the list and the cancel view and loads the default items. setItems can later replace the adapter
 * with another list. A row tap forwards to the listener from setOnDialogItemClickListener, if one
 * is set, and then dismisses the dialog.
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
 * 图片选择对话框
 */
public class PhotoChooserDialog extends Dialog {

	private ListView lv;

	private OnItemClickListener onDialogItemClick;

	/**
	 * Positions follow the current adapter, so after setItems they index the caller's list instead
	 * of photo_pick.
	 */
	private OnItemClickListener onItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(onDialogItemClick != null){
				onDialogItemClick.onItemClick(parent, view, position, id);
			}

			PhotoChooserDialog.this.dismiss();
		}
	};

	public PhotoChooserDialog(Context context) {
		super(context);
		setWindowStyle();
		setContentView(R.layout.dialog_photo_chooser);
		initialize();
	}
	
	public PhotoChooserDialog(Context context, int theme) {
		super(context, theme);
		setWindowStyle();
		setContentView(R.layout.dialog_photo_chooser);
		initialize();
	}

	/**
	 * Must run before setContentView in the constructors, because requesting a window feature
	 * after content is added throws. The window sits at the bottom with a transparent background
	 * and the sheet animation style.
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
				PhotoChooserDialog.this.dismiss();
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

	private void bindSheetItems(){
		List<String> items = Arrays.asList(getContext().getResources().getStringArray(R.array.photo_pick));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.row_sheet_item, items);
		lv.setAdapter(adapter);
	}

	/**
	 * Builds a new adapter over the given list with the same row layout, replacing the default
	 * items.
	 */
	public void setItems(List<String> items){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.row_sheet_item, items);
		lv.setAdapter(adapter);
	}

	public void setOnDialogItemClickListener(OnItemClickListener onItemClick){
		this.onDialogItemClick = onItemClick;
	}

}
