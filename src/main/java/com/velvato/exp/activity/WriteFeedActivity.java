/*
 * Lets the user compose a post from text, up to nine local pictures and a set of chosen channels,
 * then publishes it in two stages. Sending first uploads each picture that has not yet been
 * uploaded through MyFileStorage. Every upload callback posts a message to mHandler, which keys
 * the returned object name by picture position and counts successes and failures. Once every
 * picture has succeeded, the names are gathered in position order and sendFeed posts the text,
 * names and channel indices to the server. reset() cancels pending tasks and clears this shared
 * upload state, and both onResume and onActivityResult call it, so returning to the screen
 * discards earlier uploads.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.content.PhotoPicker;
import com.velvato.common.data.SpecialtyChannelData;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IAsyncTask;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.storage.MyFileStorage;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.widget.CustomProgressDialog;
import com.velvato.exp.R;
import com.velvato.exp.adapter.WriteFeedPictureAdapter;
import com.velvato.exp.data.WriteFeedPictureBean;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.SelectPicPopupWindow;
import com.velvato.exp.widget.TipsDialog;
import com.velvato.imagepicker.PickOrTakeImageActivity;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriteFeedActivity extends GStoneBaseActivity {
	/**
	 * Request code for SpecialtyChannelActivity; its result rebuilds channelList, channelNameList
	 * and the channel label.
	 */
	public static final int GET_CHANNEL_LIST_REQUEST_CODE = 134;
	/**
	 * Request code for BigPhotoActivity; its result replaces imgList with the returned photo list.
	 */
	public static final int CLICK_PHOTO_VIEW_REQUEST_CODE = 135;
	public static final int REQUEST_IMAGE_ALBUM = 1;
	/**
	 * Request code for PickOrTakeImageActivity started from the add tile; its result is handled by
	 * initNewData.
	 */
	public static final int WRITE_FEED_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE = 207;
	private String TAG = WriteFeedActivity.class.getSimpleName();

	/**
	 * Kept so the anonymous listeners and callbacks below can pass the activity as a Context.
	 */
	private WriteFeedActivity mActivity = this;

	private EditText mNewsTextEt; // 内容输入框
	private TextView mNewsChannelTv, mNewsChannelContentTv;
	private GridView mNewsPictureGv;

	private RelativeLayout rlChooseChannel;

	private WriteFeedPictureAdapter mPictureAdapter;

	/**
	 * Backing list used when the grid adapter is rebuilt from scratch; elsewhere the adapter is
	 * edited directly.
	 */
	private List<WriteFeedPictureBean> mPictureList = new ArrayList<WriteFeedPictureBean>();

	/**
	 * Tile of type 1 that opens the picker; it is removed while new pictures are inserted and
	 * re-appended only while imgList holds fewer than nine paths.
	 */
	private WriteFeedPictureBean addPictureBean; // 点击添加图片
	/**
	 * Tile of type 2, shown only by getImageToView.
	 */
	private WriteFeedPictureBean minusPictureBean; // 点击减少图片
	private String currentImgPath = null;

	private SelectPicPopupWindow menuWindow; // 自定义的弹出菜单

	private ArrayList<Integer> channelList;
	private ArrayList<String> channelNameList;

	/**
	 * Local picture paths, newest first because new ones are inserted at index 0; an index here is
	 * the position used by all upload bookkeeping.
	 */
	private ArrayList<String> imgList = new ArrayList<String>();
	/**
	 * Uploaded object names in imgList order, filled by mHandler once every upload has succeeded
	 * and sent as the il parameter.
	 */
	private ArrayList<String> mOssImgFileNameList = new ArrayList<String>(); 
	/**
	 * Position to object name, filled as uploads finish in any order.
	 */
	private HashMap<Integer, String> mOssImgFileNameMap = new HashMap<Integer, String>();

	/**
	 * Trimmed text captured when send is pressed, so mHandler later publishes the text as it was
	 * at that moment.
	 */
	private String contentStr; // 文章主体
	private long clickTime; // 点击send的时间
	private boolean mIsSending = false; // 正在发送数据
	private boolean mIsClosed = false; // 调用finish()已关闭界面
	/**
	 * Timestamp handed to PhotoPicker.startCapture and later to getCachePhotoUri, so both resolve
	 * the same capture file.
	 */
	public static long currentTime;

	CustomProgressDialog customProgressDialog; // 发送过程中的转圈动画
	private long mBackTime; // 上次按返回键的时间（按两次关闭界面）

	private TipsDialog tip_dialog;

	List<String> unsuccessUploadImgPathList = new ArrayList<String>();
	/**
	 * Picture count shown in the progress text and checked by onRightClick when the text is empty.
	 */
	private int mPictureCount = 0;
	private int mUploadSuccessCount = 0;
	private int mUploadFailCount = 0;
	private TextView mPictureProgressTv; // 显示发送进度

	private HashSet<Integer> mUploadSuccessPostionSet = new HashSet<Integer>(); // 上传成功的position,防止OSS资源浪费
	private HashSet<Integer> mUploadFailPostionSet = new HashSet<Integer>(); // 上传失败的position

	/**
	 * Created on the activity's main thread, so upload callbacks from any thread get their results
	 * handled there. Messages carry position, success (0 done, 1 failed) and, on success only,
	 * file_name.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle msgBundle = msg.getData();
			int position = msgBundle.getInt("position");
			int successCode = msgBundle.getInt("success");
			if (successCode == 0) {
				String fileName = msgBundle.getString("file_name");
				LogUtil.i(TAG, "handle:" + fileName);

				mOssImgFileNameMap.put(position, fileName);
				for (String imgName : mOssImgFileNameList) {
					LogUtil.i(TAG, "mOssImgFileNameList:" + imgName);
				}
				mUploadSuccessPostionSet.add(position);
				// A position that failed earlier and now succeeds stops counting as failed, so it
				// is not counted in both totals.
				if (mUploadFailPostionSet.remove(position) && mUploadFailCount > 0) {
					mUploadFailCount--;
				}
				mUploadSuccessCount++;
				// Shows the next picture number, capped at the total: with 3 pictures, 1 success
				// shows the 2nd and 3 successes show the 3rd.
				mPictureProgressTv.setText("共" + mPictureCount + "张图片，正在上传第"
						+ (mUploadSuccessCount < mPictureCount ? mUploadSuccessCount + 1 : mPictureCount) + "张图片");
			} else if (successCode == 1) {
				// HashSet.add returns false for a position already present, so a repeated failure
				// for the same picture is counted once.
				if (mUploadFailPostionSet.add(position)) {
					mUploadFailCount++;
				}
			}

			LogUtil.i(TAG, "image size:" + imgList.size() + "| mUploadSuccessCount:" + mUploadSuccessCount + " | mUploadFailCount:" + mUploadFailCount);
			// All pictures have reported and at least one failed: stop the spinner and the sending
			// flag so a new send can start, which then retries only positions missing from the
			// success set.
			if (mUploadFailCount > 0 && mUploadFailCount + mUploadSuccessCount == imgList.size()) {
				LogUtil.i(TAG, "mUploadFailCount");
				
				customProgressDialog.dismiss();
				mIsSending = false;

				mPictureProgressTv.setText("有" + mUploadFailCount + "张图片未上传成功,请重新发送");
			}
			
			LogUtil.i(TAG, "size:"+mOssImgFileNameMap.size() + "|map:"+mOssImgFileNameMap.toString());
			// Every picture uploaded: copy the names from the map in index order, e.g. map {1:b,
			// 0:a} gives [a, b], skipping empty names, then publish.
			if (mUploadSuccessCount == imgList.size()) {
				LogUtil.i(TAG, "mUploadSuccessCount == imgList.size()");
				for (int i = 0; i < imgList.size(); i++) {
					if(!TextUtils.isEmpty(mOssImgFileNameMap.get(i)))
					mOssImgFileNameList.add(mOssImgFileNameMap.get(i));
				}

				sendFeed(contentStr, mOssImgFileNameList, channelList);
			}
		}
	};

	/**
	 * Callbacks from the picture grid adapter for tapping a picture, the add tile, the minus tile
	 * or a delete.
	 */
	private WriteFeedPictureAdapter.WriteFeedPictureOnClick pictureOnClick = new WriteFeedPictureAdapter.WriteFeedPictureOnClick() {

		@Override
		public void onClickPicture(ArrayList<String> mImgList, int position) {
			Intent intent = new Intent(mActivity, BigPhotoActivity.class);
			intent.putExtra("photo_type", 2);
			intent.putExtra("photo_position", position); // 当前点击的图片
			intent.putExtra("photo_show_title", 1); // 显示标题
			intent.putExtra("photo_show_delete", 1); // 显示右上角的删除按钮
			intent.putExtra("photo_path_list", mImgList); // 传送图片的path路径list
			WriteFeedActivity.this.startActivityForResult(intent, CLICK_PHOTO_VIEW_REQUEST_CODE);
		}

		@Override
		public void onClickAdd() {

			AndroidUtil.setInputmethodHide(mActivity, mNewsTextEt);
			
			Intent intent = new Intent(mActivity, PickOrTakeImageActivity.class);
            // Limits the picker to the free slots, e.g. 4 pictures allow 5 more.
            intent.putExtra("extra_nums", (9 - imgList.size()));
            mActivity.startActivityForResult(intent, WRITE_FEED_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE);

		}

		@Override
		public void onClickMinus() {
			AndroidUtil.setInputmethodHide(mActivity, mNewsTextEt);
			String msgStr = "确定删除图片?";
			// Only asks for confirmation; deleteItemsOnClick performs the clear.
			tip_dialog = new TipsDialog(mActivity, R.style.PayStyleDialog, msgStr, true, deleteItemsOnClick);
			tip_dialog.show();
		}

		@Override
		public void onClickDelete(WriteFeedPictureBean pictureBean) {

			// Rebuilds the grid with a fresh adapter holding only the add tile and forgets every
			// picture path.
			mPictureList.clear();
			mPictureList.add(addPictureBean);
			mPictureAdapter = new WriteFeedPictureAdapter(mActivity, pictureOnClick);
			mNewsPictureGv.setAdapter(mPictureAdapter);

			mPictureAdapter.appendData(mPictureList);
			imgList.clear();
			mPictureCount = 0;
		}
	};

	private View.OnClickListener deleteItemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog closes for either button; only the OK button clears the pictures.
			tip_dialog.dismiss();
			switch (v.getId()) {
			case R.id.btn_tip_ok:

				mPictureList.clear();
				mPictureList.add(addPictureBean);
				mPictureAdapter = new WriteFeedPictureAdapter(mActivity, pictureOnClick);
				mNewsPictureGv.setAdapter(mPictureAdapter);

				mPictureAdapter.appendData(mPictureList);
				imgList.clear();
				currentImgPath = null;

			default:
				break;
			}

		}
	};

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 相机
				currentTime = System.currentTimeMillis();
				// currentTime is static and read back in onActivityResult to locate the captured
				// file.
				PhotoPicker.startCapture(mActivity, currentTime);
				break;
			case R.id.btn_pick_photo:
			    // album
			    Intent intent = new Intent(mActivity, PickOrTakeImageActivity.class);
                intent.putExtra("extra_nums", (9 - imgList.size()));
                mActivity.startActivityForResult(intent, 1111);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_write_feed, null);
	}

	@Override
	protected void initView() {
		setTitle("发布消息");
		setLeftDrawable(R.drawable.back);
		setRightDrawable(R.drawable.icon_send_news);

		mNewsTextEt = (EditText) findViewById(R.id.activity_write_news_text_et);
		mNewsPictureGv = (GridView) findViewById(R.id.activity_write_news_picture_gv);

		mNewsChannelTv = (TextView) findViewById(R.id.activity_write_news_channel_tv);
		mNewsChannelContentTv = (TextView) findViewById(R.id.activity_write_news_channel_content_tv);

		rlChooseChannel = (RelativeLayout) findViewById(R.id.activity_write_news_channel_rl);
		mPictureProgressTv = (TextView) findViewById(R.id.activity_write_feed_picture_progress_tv);
		// Hidden until an upload starts.
		mPictureProgressTv.setVisibility(View.INVISIBLE);

		customProgressDialog = new CustomProgressDialog(this, "");

		setListener();
	}

	@Override
	protected void initData() {
		channelList = new ArrayList<Integer>();
		channelNameList = new ArrayList<String>();

		// Uses mNewsPictureGv, so initView must have run before this.
		mPictureAdapter = new WriteFeedPictureAdapter(mActivity, pictureOnClick);
		mNewsPictureGv.setAdapter(mPictureAdapter);

		initPicture();

	}

	private void setListener() {

		rlChooseChannel.setOnClickListener(this);

		customProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// A second back press within 2000 ms cancels uploads and closes the
						// screen; the first press only warns and records the time.
						if ((System.currentTimeMillis() - mBackTime) < 2000) {
							LogUtil.i(TAG, "(System.currentTimeMillis()-mBackTime) < 2000");
							reset();
							finish();
						} else {
							ToastUtils.makeText(mActivity, "再按一次取消上传并关闭当前界面");
							mBackTime = System.currentTimeMillis();
							LogUtil.i(TAG, "(System.currentTimeMillis()-mBackTime) > 2000");
						}
						// Back is consumed, so a single press cannot dismiss the spinner while
						// uploading.
						return true;
					} else {
						LogUtil.i(TAG, "keyCode == KeyEvent.KEYCODE_BACK");

					}
				}
				// Other keys fall through to the dialog's default handling.
				return false;
			}
		});

	}
	

	private void initPicture() {

		// Tile types used throughout this class: 0 picture, 1 add, 2 minus.
		addPictureBean = new WriteFeedPictureBean();
		addPictureBean.setResid(R.drawable.icon_add_picture);
		addPictureBean.setType(1);

		minusPictureBean = new WriteFeedPictureBean();
		minusPictureBean.setResid(R.drawable.icon_minus_picture);
		minusPictureBean.setType(2);

		// The grid starts with only the add tile.
		mPictureList.add(addPictureBean);
		mPictureAdapter.appendData(mPictureList);
	}

	private void sendFeed(String contentStr, List<String> tag, ArrayList<Integer> channelList) {
		LogUtil.i(TAG, "sendFeed");
		// After finish() a late call from mHandler does nothing, so no dialog is shown and nothing
		// is posted.
		if (mIsClosed) {
			LogUtil.i(TAG, "sendFeed3");
		} else {
			if (!customProgressDialog.isShowing()) {
				customProgressDialog.show();
			}
			mIsSending = true; // 发送开始
			com.velvato.common.net.GStoneHttpClient client = GStoneHttpClient.create(true);

			RequestParams params = new RequestParams();
			params.put("c", contentStr);

			// 有图片
			if (imgList != null && imgList.size() > 0) {
				JSONArray jsaArray = new JSONArray(tag);
				params.put("il", jsaArray);
			}

			// 有频道
			if (channelList != null && channelList.size() > 0) {
				JSONArray jsaArray = new JSONArray(channelList);
				params.put("sl", jsaArray);
			}

			client.setEnableAuthorization(true);
			LogUtil.i(TAG, "param:" + params.toString());

			try {
				client.post(mActivity, Config.getPublishVelvaToCircleFeedUrl(), params, new IJSONCallback() {

					public void onSuccess(JSONObject json) {
						customProgressDialog.dismiss();
						mIsSending = false; // 发送结束
						Log.v("sendFeed", json.toString());
						// Response field c equal to 1000 counts as published; any other value
						// keeps the screen open for another try.
						int resultCode = json.optInt("c");
						if (resultCode == 1000) {
							VelvaToCircleFragment.IS_SEND_FEED_SUCCESS = true;
							ToastUtils.makeText(WriteFeedActivity.this, "发布成功", Toast.LENGTH_SHORT);
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							ToastUtils.makeText(WriteFeedActivity.this, "发布失败", Toast.LENGTH_SHORT);
						}

					}

					public void onFailure(int code, String description) {
						
						customProgressDialog.dismiss();
						mIsSending = false; // 发送结束
						ToastUtils.makeText(mActivity, Utility.getErrorCodeDescription(code), Toast.LENGTH_SHORT);
						// Calling onResume runs reset(), so after a failed post the next send
						// uploads every picture again.
						onResume();
					}

					@Override
					public void onFailure() {
						customProgressDialog.dismiss();
						mIsSending = false; // 发送结束
						onResume();
						
					}
				}, false);
			} catch (MalformedURLException e) {
				customProgressDialog.dismiss();
				mIsSending = false; // 发送结束
				e.printStackTrace();
			}
		}

	}

	/**
	 * Replaces the whole grid with one picture tile followed by the minus tile, dropping whatever
	 * tiles were shown.
	 */
	private void getImageToView(String path) {
		LogUtil.i(TAG, "getImageToView uri path:" + path);
		WriteFeedPictureBean pictureBean = new WriteFeedPictureBean();
		pictureBean.setPath(path);
		pictureBean.setType(0);

		mPictureList.clear();
		mPictureAdapter = new WriteFeedPictureAdapter(mActivity, pictureOnClick);
		mNewsPictureGv.setAdapter(mPictureAdapter);

		mPictureList.add(0, pictureBean);
		mPictureList.add(minusPictureBean);

		mPictureAdapter.appendData(mPictureList);

	}

	private String getImagePath(Intent data) {
		Uri originalUri = data.getData(); // 获得图片的uri

		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity lifecycle; the path is read from the DATA
		// column of the first row.
		Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * 左上角返回按钮对应
	 */
	@Override
	protected void onLeftCLick() {
		finish();
	}

	/**
	 * 右上角发送按钮对应
	 */
	@Override
	protected void onRightClick() {

		contentStr = mNewsTextEt.getText().toString().trim();
		LogUtil.i(TAG, "content str:" + contentStr);
        // A post needs either text or at least one picture.
        if (TextUtils.isEmpty(contentStr) && mPictureCount == 0) {
            ToastUtils.makeText(mActivity, "文章内容不能为空", Toast.LENGTH_SHORT);
            return;
        }

        if (!AndroidUtil.isNetworkAvailable(mActivity)) {
            ToastUtils.makeText(mActivity, "当前网络不可用，请检查网络连接", Toast.LENGTH_LONG);
        } else {

            // Ignores the click while sending or within 2000 ms of the last accepted click, so a
            // double tap cannot start two uploads.
            if (!mIsSending && (System.currentTimeMillis() - clickTime) > 2000) {
                // 判断是否重复点击发送键
                clickTime = System.currentTimeMillis();

                // Uploads are needed unless every picture already succeeded; a partial earlier
                // attempt resumes from the positions not yet uploaded.
                if (imgList.size() > 0 && (mUploadSuccessCount == imgList.size()) == false) {
                    // 有图片且需要上传
                    if (!customProgressDialog.isShowing()) {
                        customProgressDialog.show();
                    }

                    mPictureProgressTv.setText("共" + mPictureCount + "张图片，正在上传第1张图片");
                    mPictureProgressTv.setVisibility(View.VISIBLE);
                    mPictureProgressTv.invalidate();
                    sendPhotoDataToOSS(imgList);
                } else {
                    // 不含图片或图片已全部上传
                    mPictureProgressTv.setVisibility(View.INVISIBLE);
                    // With no pictures the name list is empty and il is omitted; with all pictures
                    // uploaded it already holds their names.
                    sendFeed(contentStr, mOssImgFileNameList, channelList);
                }
            }

        }
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_write_news_channel_rl:
			// 添加频道
			Intent intent = new Intent(this, SpecialtyChannelActivity.class);
			intent.putIntegerArrayListExtra("checkedChannelList", channelList);// 将已选频道的index集合传递
			startActivityForResult(intent, GET_CHANNEL_LIST_REQUEST_CODE);
			break;

		}
	}


	private void initNewData(Intent data) {
		// The add tile is taken out first so new pictures go before it; it is put back at the end
		// if slots remain.
		mPictureAdapter.remove(addPictureBean);
		
		ArrayList<String> picklist = data.getStringArrayListExtra("photos");
		if (picklist != null &&picklist.size()!=0 ) {
			for (String path : picklist) {
				LogUtil.e(TAG, "path:" + path);
				// Each path goes to index 0, so a pick of [a, b] ends as [b, a, ...] in both
				// imgList and the grid, keeping their indices aligned.
				imgList.add(0, path);
				WriteFeedPictureBean aBean = new WriteFeedPictureBean();
				aBean.setPath(path);
				aBean.setType(0);
				aBean.setUri(Uri.parse(path));
				mPictureAdapter.appendData(0, aBean);

			}
			
			if (imgList.size() < 9)
				mPictureAdapter.appendData(addPictureBean);
			mPictureCount = imgList.size();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent.
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onactivityforResult");
		// Every result, even a cancel, cancels running uploads and clears upload progress.
		reset();

		// 0 is RESULT_CANCELED; nothing else changes.
		if (resultCode == 0) {
			return;
		}
		reset();
		
		switch (requestCode) {
		case WRITE_FEED_ACTIVITY_UPLOAD_PICTURE_GOTO_PICK_REQUEST_CODE:
		    if (data != null) {
	            initNewData(data);
	        }
            break;
		case 1001:
			if (data != null) {

				currentImgPath = getImagePath(data);
				getImageToView(currentImgPath);
			}
			break;

		case 1000:
			Uri imgUri = PhotoPicker.getCachePhotoUri(this, currentTime);
			// Rebuilds the capture file path from the same currentTime used when the camera was
			// started.
			currentImgPath = imgUri.getPath();
			WriteFeedPictureBean photoBean = new WriteFeedPictureBean();
			photoBean.setPath(currentImgPath);
			photoBean.setType(0);
			photoBean.setUri(Uri.parse(currentImgPath));
			// The photo goes to the front of both grid and imgList, keeping indices aligned; the
			// add tile is re-added only below nine pictures.
			mPictureAdapter.appendData(0, photoBean);
			mPictureAdapter.remove(addPictureBean);

			imgList.add(0, currentImgPath);

			mPictureCount = imgList.size();

			if (imgList.size() < 9)
				mPictureAdapter.appendData(addPictureBean);
			break;

		case GET_CHANNEL_LIST_REQUEST_CODE:
			channelList.clear();// 获取新频道前先清除频道id和名称的集合
			channelNameList.clear();

			// channelList and channelNameList stay parallel, one entry per selected channel.
			ArrayList<SpecialtyChannelData> channelDataList = (ArrayList<SpecialtyChannelData>) data.getSerializableExtra("selectedChannelList");
			for (SpecialtyChannelData specialtyChannelData : channelDataList) {
				int index = specialtyChannelData.getIndex();
				channelList.add(index);
				channelNameList.add(specialtyChannelData.getSpecialty());
				LogUtil.i(TAG, "channel index:" + channelList.toString());
			}

			String channelStr = "";
			// Joins the names with a full-width comma, e.g. A, B, C becomes A，B，C with no trailing
			// separator.
			for (int i = 0; i < channelNameList.size(); i++) {
				if (i == channelNameList.size() - 1) {
					channelStr += channelNameList.get(i);
				} else {
					channelStr += channelNameList.get(i) + "，";
				}
			}
			mNewsChannelContentTv.setText(channelStr);

			break;
		case CLICK_PHOTO_VIEW_REQUEST_CODE:
			LogUtil.i(TAG, "onactivityforResult: CLICK_PHOTO_VIEW_REQUEST_CODE");
			if (data != null) {

				// The viewer's returned list replaces imgList entirely, so deletions made there
				// take effect here.
				imgList = data.getStringArrayListExtra("photos");
				mPictureCount = imgList.size();

				// The grid is rebuilt in list order, with the add tile last while under nine
				// pictures.
				mPictureAdapter.clear();
				for (String path : imgList) {
					WriteFeedPictureBean aBean = new WriteFeedPictureBean();
					aBean.setPath(path);
					aBean.setType(0);
					aBean.setUri(Uri.parse(path));
					mPictureAdapter.appendData(aBean);

				}

				if (imgList.size() < 9)
					mPictureAdapter.appendData(addPictureBean);

			}

			break;
		default:
			break;
		}

	}

	/****
	 * 发送图片到OSS
	 */

	private ArrayList<IAsyncTask> taskList = new ArrayList<IAsyncTask>();
	/**
	 * Starts one upload per picture, skipping positions already uploaded, so a resend only retries
	 * failures. Each callback captures its index j and reports through mHandler. A task that
	 * throws on start is reported as a failure for its position.
	 */
	private void sendPhotoDataToOSS(List<String> imgList) {
		
		mPictureProgressTv.setVisibility(View.VISIBLE);
		mIsSending = true; // 图片发送开始
		if (!customProgressDialog.isShowing()) {
			customProgressDialog.show();
		}
		
		for (int i = 0; i < imgList.size(); i++) {
			String picPath = imgList.get(i);

			if (mUploadSuccessPostionSet.contains(i)) {
				continue;
			} 
			
			final int j = i;
			try {
				IAsyncTask uploadTask = MyFileStorage.uploadFeedPicture(this, picPath, new SaveCallback() {

					@Override
					public void onProgress(String objectName, int currentSize, int totalSize) {

						// Re-shows the spinner if it was dismissed while uploads continue, unless
						// the screen is already closed.
						if (!customProgressDialog.isShowing() && !mIsClosed ) {
							customProgressDialog.show();
						}
						LogUtil.v(TAG, "progress:" + currentSize + "| count:" + totalSize);
					}

					@Override
					public void onFailure(String objectName, OSSException ossException) {
						sendUploadFailMessage(j);
					}

					@Override
					public void onSuccess(String objectName) {

						LogUtil.i(TAG, "setOSSName2:" + objectName);

						// Success is handed to mHandler rather than handled here, so bookkeeping
						// and view updates happen on the main thread.
						Message msg = Message.obtain();
						Bundle msgBundle = new Bundle();
						msgBundle.putInt("position", j);
						msgBundle.putInt("success", 0);
						msgBundle.putString("file_name", objectName);
						msg.setData(msgBundle);
						mHandler.sendMessage(msg);
					}
				});
				taskList.add(uploadTask);
			} catch (OSSException e) {
				e.printStackTrace();
				sendUploadFailMessage(j);
			} catch (IOException e) {
				e.printStackTrace();
				sendUploadFailMessage(j);
			} catch (Exception e) {
				e.printStackTrace();
				sendUploadFailMessage(j);
			}
		}

	}

	/**
	 * A failure message has no file_name; mHandler reads only position and success 1.
	 */
	private void sendUploadFailMessage(int position) {
		Message msg = Message.obtain();
		Bundle msgBundle = new Bundle();
		msgBundle.putInt("position", position);
		msgBundle.putInt("success", 1);
		msg.setData(msgBundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Cancels every started upload and clears all per-send bookkeeping; imgList, channels and text
	 * are kept, so the next send uploads every picture again.
	 */
	private void reset() {
		for(IAsyncTask task : taskList) {
			task.cancel();
		}
		taskList.clear();
		mIsSending = false;
		mUploadSuccessPostionSet.clear();
		mUploadFailPostionSet.clear();
		mOssImgFileNameList.clear();
		mOssImgFileNameMap.clear();
		mUploadSuccessCount = 0;
		mUploadFailCount = 0;
		mPictureProgressTv.setVisibility(View.INVISIBLE);
	}
	@Override
	protected void onResume() {
		// Runs reset() on every resume, including after a picker or BigPhotoActivity returns and
		// after a failed post.
		reset();
		super.onResume();
	}
	@Override
	public void finish() {
		// Checked by sendFeed and the upload progress callback, so work finishing after close
		// neither shows the dialog nor posts.
		mIsClosed = true;
		Tools.closeSoftKeyboard(null, this);
		super.finish();
	}
}
