/*
 * Lists the device's image albums from AlbumHelper in a grid. Tapping an album opens
 * ImageGridActivity with that album's image list and the incoming "ID" extra, saves Order_desc
 * back to the "UploadFile" preferences and closes this screen; cancel just closes it. The static
 * bimap holds a decoded placeholder drawable.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velvato.exp.R;
import com.velvato.exp.adapter.MyImageBucketAdapter;
import com.velvato.exp.controller.MyApplication;
import com.velvato.exp.data.MyImageBucket;
import com.velvato.exp.utils.AlbumHelper;

import java.io.Serializable;
import java.util.List;

public class TestPicActivity extends Activity {

	private String Order_desc;
	GridView gridView;
	private TextView photo_cancel;
	MyImageBucketAdapter adapter;

	AlbumHelper helper;

	public static final String EXTRA_IMAGE_LIST = "imagelist";

	List<MyImageBucket> dataList;
	private SharedPreferences spf;

	public static Bitmap bimap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		MyApplication.getInstance().addActivity(this);

		helper = AlbumHelper.getHelper();
		// The helper is initialized before initData asks it for the album list.
		helper.init(getApplicationContext());

		initData();
		// initData runs first because the adapter created in initView needs dataList.
		initView();

	}

	
	private void initData() {

		dataList = helper.getImagesBucketList(false);

		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
	}

	private void initView() {
		spf = getSharedPreferences("UploadFile", MODE_PRIVATE);
		// The fallback is the field's current value, which is still null at this point.
		Order_desc = spf.getString("Order_desc", Order_desc);
		// Captured by the click listener below; -1 when the extra is absent.
		int ID = getIntent().getIntExtra("ID", -1);
		gridView = (GridView) findViewById(R.id.gridview);
		photo_cancel = (TextView) findViewById(R.id.photo_cancel);
		gridView.setSelector(new ColorDrawable(0));
		adapter = new MyImageBucketAdapter(TestPicActivity.this,
				dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TestPicActivity.this,
						ImageGridActivity.class);
				intent.putExtra("ID", ID);
				// commit writes synchronously, so the value is stored before the next screen
				// starts.
				spf.edit().putString("Order_desc", Order_desc).commit();
				intent.putExtra(EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(position).imageList);
				startActivity(intent);
				// Finishing here means going back from the image grid skips this album list.
				TestPicActivity.this.finish();
				
			}
		});

		photo_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TestPicActivity.this.finish();
			}
		});
	}

}
