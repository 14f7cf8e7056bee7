/*
 * Lets the user pick gallery images or take a photo, then returns the chosen file paths to the
 * caller. onCreate loads every image path from the media store, newest first, into a grid whose
 * first cell is a camera tile, so grid position p shows imagePaths[p - 1]. Tapping images toggles
 * them in selectedPaths up to maxNums, and the action bar's done button returns them. The camera
 * route instead goes from capture to preview and returns the single previewed path. currentTime
 * links the capture request to its cached photo file and is saved across recreation.
 */
package com.velvato.imagepicker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.content.PhotoPicker;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.activity.PreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选图（最多 "extra_nums" 张）或拍照。所选路径以 "photos" 返回，第一张另以 "upload_path" 返回。
 */
public class PickOrTakeImageActivity extends Activity {

	/**
	 * Selection limit, taken from the caller's "extra_nums" extra and 1 when that extra is absent.
	 */
	private int maxNums;
	/**
	 * Timestamp of the latest capture request. PhotoPicker derives the cached photo's location
	 * from it, so the same value must still be here when the capture result arrives.
	 */
	private long currentTime;
	private List<String> imagePaths = new ArrayList<String>();
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_or_take_image);
		maxNums = getIntent().getIntExtra("extra_nums", 1);
		// Restored because the activity may be recreated while a capture is in progress; without
		// it, onActivityResult would look up the photo under timestamp 0.
		if (savedInstanceState != null) {
			currentTime = savedInstanceState.getLong("current_time");
		}
		initActionBar();

		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid with only the camera tile.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				imagePaths.add(cursor.getString(0));
			}
			cursor.close();
		}

		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				// One extra cell for the camera tile at position 0, so 5 images give a grid of 6
				// cells.
				return imagePaths.size() + 1;
			}

			@Override
			public Object getItem(int position) {
				return position == 0 ? null : imagePaths.get(position - 1);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(PickOrTakeImageActivity.this, R.layout.item_pick_or_take_image, null);
				}
				SimpleDraweeView imageIv = (SimpleDraweeView) convertView.findViewById(R.id.pick_image_item_iv);
				View cameraTv = convertView.findViewById(R.id.pick_image_item_camera_tv);
				View selectedV = convertView.findViewById(R.id.pick_image_item_selected_v);
				// Views are recycled, so every branch sets all three visibilities; a cell that
				// once showed the camera tile must not keep it when it is reused for an image.
				if (position == 0) {
					imageIv.setVisibility(View.GONE);
					cameraTv.setVisibility(View.VISIBLE);
					selectedV.setVisibility(View.GONE);
				} else {
					String path = imagePaths.get(position - 1);
					imageIv.setVisibility(View.VISIBLE);
					imageIv.setImageURI(Uri.fromFile(new File(path)));
					cameraTv.setVisibility(View.GONE);
					// The check mark follows selectedPaths, which is why clicks call
					// notifyDataSetChanged after they change the selection.
					selectedV.setVisibility(selectedPaths.contains(path) ? View.VISIBLE : View.GONE);
				}
				return convertView;
			}
		};
		GridView gridView = (GridView) findViewById(R.id.pick_image_gv);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					currentTime = System.currentTimeMillis();
					PhotoPicker.startCapture(PickOrTakeImageActivity.this, currentTime);
					return;
				}
				// Position 3, for example, is the third image, imagePaths.get(2).
				String path = imagePaths.get(position - 1);
				// A second tap deselects, and a new pick beyond maxNums only shows a toast. With
				// the default limit of 1, the chosen image must be tapped again before another one
				// can be picked.
				if (selectedPaths.contains(path)) {
					selectedPaths.remove(path);
				} else if (selectedPaths.size() >= maxNums) {
					ToastUtils.makeText(getApplicationContext(), "最多只能选择" + maxNums + "张图片");
				} else {
					selectedPaths.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initActionBar() {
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
		((TextView) view.findViewById(R.id.actionbar_custom_tv)).setText("选择图片");
		TextView doneTv = (TextView) view.findViewById(R.id.actionbar_custom_right_tv);
		doneTv.setVisibility(View.VISIBLE);
		doneTv.setText("完成");
		doneTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refusing an empty selection here keeps paths.get(0) in returnPaths from running
				// on an empty list.
				if (selectedPaths.isEmpty()) {
					ToastUtils.makeText(getApplicationContext(), "请选择图片");
				} else {
					returnPaths(selectedPaths);
				}
			}
		});
	}

	/**
	 * Both routes out of the activity end here, so callers that need only one image can read
	 * "upload_path".
	 */
	private void returnPaths(ArrayList<String> paths) {
		Intent data = new Intent();
		data.putExtra("photos", paths);
		data.putExtra("upload_path", paths.get(0));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("current_time", currentTime);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or preview leaves the picker open with its current selection.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A finished capture is not returned directly; it is first shown in PreviewActivity, with
		// the cached file path rebuilt from currentTime.
		if (requestCode == PhotoPicker.REQUEST_CAPTURE) {
			Intent intent = new Intent(this, PreviewActivity.class);
			intent.putExtra(PreviewActivity.PHOTO_LOCAL_PATH, PhotoPicker.getCachePhotoUri(this, currentTime).getPath());
			startActivityForResult(intent, PreviewActivity.GOTO_PREVIEW_ACITIVITY_REQUEST_CODE);
		} else if (requestCode == PreviewActivity.GOTO_PREVIEW_ACITIVITY_REQUEST_CODE) {
			// The preview hands back one path, so the camera route always returns exactly one
			// image, whatever maxNums is.
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(data.getStringExtra(PreviewActivity.PHOTO_LOCAL_PATH));
			returnPaths(paths);
		}
	}
}
