/*
 * Lets the user write a comment on a feed, or a reply to another comment, and posts it to the
 * server. initData reads the feed id and an optional comment id from the intent, and the send
 * button runs onRightClick, which checks input and throttles taps before sendCommnet posts. On
 * success a locally built comment bean goes to the front of that feed's cached comment list in
 * VelvaToCircleFeedListFragment, and the screen finishes with RESULT_OK.
 */
package com.velvato.exp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velvato.common.base.GStoneBaseActivity;
import com.velvato.common.config.Config;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.exp.R;
import com.velvato.exp.data.VelvaToCircleCommentBean;
import com.velvato.exp.data.VelvaToCircleFeedBean;
import com.velvato.exp.utils.Tools;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CircleCommentActivity extends GStoneBaseActivity {

	private CircleCommentActivity mActivity = CircleCommentActivity.this;
	private String TAG = "CircleCommentActivity";

	/**
	 * 0 means a comment on the feed itself; any other value is sent as "d" so the comment becomes
	 * a reply.
	 */
	private long mCommentId = 0;
	private String mCommentNickName;
	/**
	 * True from the post until either callback runs; while it is set, onRightClick sends nothing.
	 */
	private boolean mIsSending = false;
	private int mWhichPage = -1;// 标识哪个界面发送comment请求

	private EditText et;
	
	private VelvaToCircleFeedBean feedBean;
	private long feedId;

	/**
	 * Time of the last accepted send; it starts at 0, so the first tap always passes.
	 */
	private long clickTime;
	
	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_circle_comment, null);
	}

	@Override
	protected void initView() {
		et = (EditText) findViewById(R.id.circle_comment_et);
		
		setTitle("写评论");
		setLeftDrawable(R.drawable.back);
		setRightDrawable(R.drawable.icon_send_news);
	}

	@Override
	protected void initData() {
		mWhichPage = getIntent().getIntExtra("which_page", -1);
		// 获取commentId 默认为0 回复为帖子
		mCommentId = getIntent().getLongExtra("comment_id", 0);
		mCommentNickName = getIntent().getStringExtra("comment_nickname");
		
		feedId = getIntent().getLongExtra("feed_id", 0);
		
	}

	/**
	 * 对评论内容进行合法性检查
	 */
	private boolean inputCheck() {
		boolean flag = true;
		// Trimmed first, so whitespace-only input counts as empty and shows a toast instead of
		// sending.
		String comment = et.getText().toString().trim();
		if (comment != null && !"".equals(comment)) {
		} else {
			flag = false;
			ToastUtils.makeText(CircleCommentActivity.this, "您还未输入内容", Toast.LENGTH_SHORT);
		}

		return flag;

	}

	private void sendCommnet(Long commentId, String content, long feedId, int type) {
		mIsSending = true;
		String url = Config.getPublishCommentFeedUrl();
		RequestParams params = new RequestParams();
		LogUtil.i(TAG, "cid:" + commentId);
		// Comment id 0 leaves out "d" entirely rather than sending a zero.
		if (0 != commentId) {
			params.put("d", commentId);
		}

		params.put("fid", feedId);
		params.put("c", content);
		params.put("t", type);
		LogUtil.i(TAG, params.toString());
		// 需要发送的数据是JSON格式
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient httpClient = GStoneHttpClient.create(true);
			httpClient.post(this,
					url,
					params,
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							mIsSending = false;
							try {
								Log.v("gstoneCircleCommnet: ", json.toString());
								
								// Built from local data, not from the response, so the list
								// updates without a reload.
								VelvaToCircleCommentBean bean = new VelvaToCircleCommentBean();
								bean.setTime(System.currentTimeMillis());
								bean.setNickName(AppContext.getCurrentUser().getName());
								bean.setContent(content);
								bean.setDestination(0L);
								
								// Assumes the map holds feedId; if it does not, the exception is
								// caught and the finally block still closes the screen.
								VelvaToCircleFeedListFragment.OPTION_FEED_BEAN_MAP.get(feedId).getCommentList().add(0, bean);
								
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								// In finally, so the screen closes with RESULT_OK even when the
								// cache update throws.
								setResult(RESULT_OK);
								finish();
							}
						}

						@Override
						public void onFailure(int errorCode,
								String errorDescription) {
							mIsSending = false;
							// Error 1031 gets its own message; all other codes are described
							// through ErrorCode.
							if(errorCode == 1031){
								ToastUtils.makeText(mActivity, "抱歉，该内容已删除", Toast.LENGTH_LONG);
							}else{
								ToastUtils.makeText(mActivity, ErrorCode.getErrorCodeDescription(errorCode));
							}
						}
					},true
					);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLeftCLick() {
		// Closes the soft keyboard before leaving so it does not stay open over the previous
		// screen.
		Tools.closeSoftKeyboard(null, this);
		finish();
	}

	@Override
	protected void onRightClick() {
		if (inputCheck()) {
			
			if (!mIsSending) {
				// Taps closer than 2000 ms to the last send are dropped: a tap at 1500 ms after a
				// send is ignored, while one at 2100 ms is sent.
				if(System.currentTimeMillis() - clickTime>2000){
					clickTime = System.currentTimeMillis();
					sendCommnet(mCommentId, et.getText().toString().trim(),feedId, 0);
				}
			}
		}
	}
}
