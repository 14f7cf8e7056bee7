/*
 * Shows the images of one album as a grid and lets the user tick up to
 * CustomConstants.MAX_IMAGE_SIZE of them. The image list arrives in the intent under
 * TestPicActivity.EXTRA_IMAGE_LIST. Selection state lives only in selectedPaths, keyed by source
 * path, and the adapter reads it to draw each cell's mark. The finish button writes the chosen
 * paths as a JSON array string to PREF_TEMP_IMAGES in the app's private preferences and closes the
 * screen; the caller reads the paths back from there.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.data.ImageItem;
import com.velvato.exp.utils.CustomConstants;
import com.velvato.exp.utils.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** 相册中一个目录的图片，最多选 9 张，完成后把所选图片路径存入 PREF_TEMP_IMAGES **/
public class ImageGridActivity extends Activity {

	private List<ImageItem> dataList;
	/**
	 * Holds source paths in tap order. Duplicates cannot occur, because a tapped path is removed
	 * if present and otherwise appended.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private BaseAdapter adapter;
	private Button btnFinish;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(TestPicActivity.EXTRA_IMAGE_LIST);

		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return dataList.size();
			}

			@Override
			public Object getItem(int position) {
				return dataList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(ImageGridActivity.this, R.layout.item_image_grid, null);
				}
				ImageItem item = dataList.get(position);
				ImageDisplayer.getInstance(ImageGridActivity.this).displayBmp(
						(ImageView) convertView.findViewById(R.id.image_grid_item_iv), item.thumbnailPath, item.sourcePath);
				// Recycled cells reuse convertView, so the mark is set to shown or hidden every
				// time; only showing it would leave stale marks.
				convertView.findViewById(R.id.image_grid_item_selected_v).setVisibility(
						selectedPaths.contains(item.sourcePath) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		GridView gridView = (GridView) findViewById(R.id.image_grid_gv);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = dataList.get(position).sourcePath;
				if (selectedPaths.contains(path)) {
					selectedPaths.remove(path);
				} else if (selectedPaths.size() >= CustomConstants.MAX_IMAGE_SIZE) {
					ToastUtils.makeText(getApplicationContext(), "最多只能选择" + CustomConstants.MAX_IMAGE_SIZE + "张图片");
				} else {
					selectedPaths.add(path);
				}
				btnFinish.setText("完成(" + selectedPaths.size() + ")");
				// Redraws every cell so the marks follow selectedPaths after the change.
				adapter.notifyDataSetChanged();
			}
		});

		// The button is looked up after the grid listener is registered; that listener runs only
		// on a tap, by which time this field is set.
		btnFinish = (Button) findViewById(R.id.image_grid_finish_btn);
		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSharedPreferences(CustomConstants.APPLICATION_NAME, MODE_PRIVATE).edit()
						.putString(CustomConstants.PREF_TEMP_IMAGES, new JSONArray(selectedPaths).toString()).commit();
				finish();
			}
		});
	}
}
