/*
 * Shows a local photo, passed as the PHOTO_LOCAL_PATH extra, in a zoomable view under a title bar
 * with cancel and confirm. If the photo reports a rotation above zero, a background thread decodes
 * it, rotates it and saves an upright copy. The copy is then shown on the UI thread, and its path
 * becomes the one returned. Confirm returns the current path under PHOTO_LOCAL_PATH with
 * RESULT_OK; the left title button just finishes.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.storage.ExternalFileStorage;
import com.velvato.common.storage.LocalBitmap;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;

/**
 * Description：图片预览
 */
public class PreviewActivity extends GStoneBaseActivity
{
	public final static String PHOTO_LOCAL_PATH = "photo_local_path";
	public final static int GOTO_PREVIEW_ACITIVITY_REQUEST_CODE = 501;
	
	private TextView mTitleLeftTv, mTitleRightTv;
	private RelativeLayout mTitleRl;
	private SubsamplingScaleImageView mPreviewCameraIv;
	private String TAG = "PreviewActivity";
	
	private PreviewActivity mActivity = this;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
		}
	};
	
	@Override
	protected View onCreateView(Bundle savedInstanceState)
	{
		return View.inflate(mActivity, R.layout.activity_preview, null);
	}

	@Override
	protected void initView()
	{
		getActionBar().hide();
		
		mTitleRl = (RelativeLayout) findViewById(R.id.activity_preview_title_rl);
		// ARGB colour: alpha 0xCC, about 80% opaque, over dark grey.
		mTitleRl.setBackgroundColor(0xCC333333);
		mTitleLeftTv = (TextView) findViewById(R.id.activity_preview_title_left_tv);
		mTitleRightTv = (TextView) findViewById(R.id.activity_preview_title_right_tv);
		mPreviewCameraIv = (SubsamplingScaleImageView) findViewById(R.id.id_preview_camera_iv);
		
		final String cameraUrl = getIntent().getStringExtra(PHOTO_LOCAL_PATH);
		if(cameraUrl != null && !TextUtils.isEmpty(cameraUrl))
		{
			// Set before any rotation work, so confirming early, or after a failed save, returns
			// the original path.
			mPath = cameraUrl;
			final int orientation = LocalBitmap.readPictureDegree(cameraUrl);
			// Only a degree above zero triggers rotation; zero shows the file directly.
			if(orientation > 0)
			{
				LogUtil.i(TAG, "ori:" + orientation);
				// 旋转后的图片另存一份再显示
				new Thread()
				{
					@Override
					public void run()
					{
						Bitmap bmp = BitmapFactory.decodeFile(cameraUrl);
						Bitmap rotateBitmap = LocalBitmap.rotateBitmap(mActivity, bmp, orientation);
						// The copy's name is the current time in milliseconds plus "_zoom.png", so
						// repeated previews write separate files.
						final String absolutePath = ExternalFileStorage.getDocFile(mActivity, System.currentTimeMillis() + "_zoom.png").getAbsolutePath();
						boolean succ = LocalBitmap.saveBmpToPath(rotateBitmap, absolutePath);
						// If saving fails, the view gets no image and mPath stays the original
						// path.
						if(succ)
						{
							// The view update and the path swap run back on the UI thread.
							runOnUiThread(new Runnable()
							{
								
								@Override
								public void run()
								{
									mPreviewCameraIv.setImage(ImageSource.uri(absolutePath));
									mPath = absolutePath;
								}
							});
						}
					}
				}.start();
			}
			else
			{
				mPreviewCameraIv.setImage(ImageSource.uri(cameraUrl));
			}
		}
		else
		{
			// On a null or empty path, mPath stays null, so confirm returns no path extra.
			ToastUtils.makeText(this, "图片路径错误", Toast.LENGTH_SHORT);
		}
		setListener();
	}

	private String mPath;
	private void setListener()
	{
		mTitleLeftTv.setOnClickListener(this);
		mTitleRightTv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		// The base class handles the click first.
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.activity_preview_title_left_tv:
				finish();
				break;
			case R.id.activity_preview_title_right_tv:
				Intent intent = new Intent();
				// The extra is left out when no valid path was given, so callers must check
				// whether it exists.
				if(!TextUtils.isEmpty(mPath))
				{
					intent.putExtra(PHOTO_LOCAL_PATH, mPath);
				}
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}
}
