/*
 * Edits one award entry with a title, a year-month time, a description and a list of pictures,
 * starting from the extras passed in and ending by handing the entry back through a new intent.
 * mPictures holds both uploaded object names and local paths, and the "/" prefix is what tells
 * them apart in showPictures and uploadPictures. Saving first checks the title and time, then
 * uploads local pictures one at a time, each success re-entering uploadPictures. Only when no
 * local path is left does it build the AwardsData and return.
 */
package com.velvato.exp.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.data.AwardsData;
import com.velvato.exp.widget.TipsDialog;
import com.velvato.imagepicker.PickOrTakeImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 添加（"flag"=1）或修改（"flag"=2）一条获奖信息"awards"。保存时先上传新选的图片，
 * 再把结果"re_item"连同"flag"交回MyAwardsActivity（onNewIntent）。
 */
public class AddAwardsActivity extends BaseActivity {
	/**
	 * Request code for the image picker; callActivityResult accepts only results that carry it.
	 */
	private static final int PICK_PICTURE_REQUEST = 1;

	private EditText mTitleEt, mDescriptionEt;
	private TextView mTimeTv;
	private LinearLayout mPicturesLl;
	/**
	 * 1 adds a new entry and 2 edits an existing one; it is read from the intent and sent back
	 * unchanged so the receiver knows which to do.
	 */
	private int mFlag;
	/** 图片：已上传的对象名，或新选的本地路径（以"/"开头，保存时上传） */
	private ArrayList<String> mPictures = new ArrayList<String>();
	private TipsDialog mDeleteDialog;

	@Override
	public void resetNavigation() {
		centralTitle.setText("获奖信息");
		right.setText("保存");
		right.setVisibility(View.VISIBLE);
	}

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_add_awards;
	}

	@Override
	protected void initView() {
		mTitleEt = (EditText) findViewById(R.id.add_awards_title_et);
		mTimeTv = (TextView) findViewById(R.id.add_awards_time_tv);
		mDescriptionEt = (EditText) findViewById(R.id.add_awards_description_et);
		mPicturesLl = (LinearLayout) findViewById(R.id.add_awards_pictures_ll);
		mTimeTv.setOnClickListener(this);
		findViewById(R.id.add_awards_add_picture_tv).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Defaults to 1 (add) when no flag is passed. Text fields are prefilled only in edit mode,
		// but pictures are copied from the passed entry in both modes.
		mFlag = getIntent().getIntExtra("flag", 1);
		AwardsData awards = (AwardsData) getIntent().getSerializableExtra("awards");
		if (mFlag == 2) {
			mTitleEt.setText(awards.getaTitle());
			mTimeTv.setText(Util.ts2Date2(awards.getaTime()));
			mDescriptionEt.setText(awards.getaDescription());
		}
		if (awards.getaUrl() != null) {
			mPictures.addAll(awards.getaUrl());
		}
		showPictures();
	}

	private void showPictures() {
		// The whole row is rebuilt from mPictures on every change, so the list alone decides what
		// is shown.
		mPicturesLl.removeAllViews();
		for (final String picture : mPictures) {
			// Local paths (starting with "/") are shown straight from the file; anything else is
			// resolved as an uploaded object name through GstoneUtil.getHeadUri.
			View item = View.inflate(this, R.layout.item_awards_image, null);
			((SimpleDraweeView) item.findViewById(R.id.item_awards_image_iv)).setImageURI(picture.startsWith("/")
					? Uri.fromFile(new File(picture)) : GstoneUtil.getHeadUri(picture));
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDeleteDialog = new TipsDialog(mContext, R.style.PayStyleDialog, "确定删除图片?", true,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mDeleteDialog.dismiss();
									if (v.getId() == R.id.btn_tip_ok) {
										// Removes by value, so if the same path was added twice
										// only the first occurrence goes; the row is then redrawn.
										mPictures.remove(picture);
										showPictures();
									}
								}
							});
					mDeleteDialog.show();
				}
			});
			mPicturesLl.addView(item);
		}
	}

	@Override
	public void handleOnclick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_custom_right_tv:
			// The title is trimmed before the check but the time text is not; the description and
			// pictures may be empty.
			if (mTitleEt.getText().toString().trim().equals("") || mTimeTv.getText().toString().equals("")) {
				ToastUtils.makeText(getApplicationContext(), "输入不能为空！");
			} else {
				// The loading dialog stays up until uploadPictures either returns the entry or
				// reports a failure.
				mLoading.show();
				uploadPictures();
			}
			break;
		case R.id.add_awards_time_tv:
			Calendar now = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Only year and month are kept, and the picker's month is 0-based, hence +1.
					// Picking 15 March 2015 gives monthOfYear 2 and the text "2015年3月", which is
					// later parsed back with the "yyyy年MM月" pattern.
					mTimeTv.setText(year + "年" + (monthOfYear + 1) + "月");
				}
			}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
			// Dates after today cannot be picked.
			dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
			dialog.show();
			break;
		case R.id.add_awards_add_picture_tv:
			Intent intent = new Intent(this, PickOrTakeImageActivity.class);
			// Asks the picker for one image per round; more pictures are added by repeating.
			intent.putExtra("extra_nums", 1);
			startActivityForResult(intent, PICK_PICTURE_REQUEST);
			break;
		}
	}

	@Override
	public void callActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_PICTURE_REQUEST && resultCode == RESULT_OK && data != null) {
			// The picker returns a local path, so this picture is uploaded on the next save.
			mPictures.add(data.getStringExtra("upload_path"));
			showPictures();
		}
	}

	/**
	 * 逐张上传本地图片，换成对象名；全部完成后交回结果
	 */
	private void uploadPictures() {
		// Each call uploads only the first local path it finds; the success callback replaces that
		// slot with the object key and calls this method again, so uploads run strictly one after
		// another. Example: ["a", "/x", "/y"] uploads "/x" and becomes ["a", "kx", "/y"], then
		// "/y" is uploaded, then the loop finds nothing and falls through.
		for (int i = 0; i < mPictures.size(); i++) {
			if (mPictures.get(i).startsWith("/")) {
				final int index = i;
				try {
					MyFileStorage.uploadDocument(this, mPictures.get(i), new SaveCallback() {

						@Override
						public void onSuccess(final String objectKey) {
							// Upload callbacks switch to the UI thread before touching mPictures
							// or views.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The slot is found by the index captured when the upload
									// started, so mPictures must keep its order until the callback
									// arrives.
									mPictures.set(index, objectKey);
									uploadPictures();
								}
							});
						}

						@Override
						public void onFailure(String objectKey, OSSException ossException) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// A failure ends the chain; slots already replaced keep their
									// object keys, so a later save uploads only what is left.
									onUploadFailure();
								}
							});
						}

						@Override
						public void onProgress(String objectKey, int byteCount, int totalSize) {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					onUploadFailure();
				}
				// Returns after starting a single upload; the rest continue from its success
				// callback.
				return;
			}
		}
		// Reached only when no local path remains in mPictures.
		mLoading.dismiss();
		AwardsData item = new AwardsData(mTitleEt.getText().toString().trim(),
				Util.date2TimeStamp(mTimeTv.getText().toString(), "yyyy年MM月"),
				mDescriptionEt.getText().toString().trim(), mPictures);
		Intent intent = new Intent(this, MyAwardsActivity.class);
		// 回到已打开的MyAwardsActivity，由其onNewIntent保存
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("flag", mFlag);
		intent.putExtra("re_item", item);
		startActivity(intent);
		finish();
	}

	private void onUploadFailure() {
		mLoading.dismiss();
		ToastUtils.makeText(getApplicationContext(), "图片上传失败");
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		return false;
	}
}
