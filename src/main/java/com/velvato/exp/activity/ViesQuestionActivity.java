/*
 * Shows one question handed over in the launching intent and lets a certified user claim it.
 * onCreate builds the custom action bar first, then initView reads the question and wires the
 * views and click handlers, and only then does initData fill the views, because it reads fields
 * set in initView. Claiming calls lockQuestion. On result code 1000 it stores the asker as a
 * buddy, builds a two-member chat group, and puts it into MainActivity's shared static list and
 * sets. It then flags the main screen for refresh, opens the group chat and finishes with an
 * isViesed/qid result. Code 1011 finishes with the same result, and other failure codes only show
 * a toast.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.config.AppConfig;
import com.velvato.common.config.ErrorCode;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.data.NewQuestion;
import com.velvato.exp.helper.ITipHelper;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.Utils;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;

import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ViesQuestionActivity extends Activity{
	private SimpleDraweeView imageView;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvQuestionComtent;
	/**
	 * Deserialized from the "question" intent extra in initView; initData, the click handlers and
	 * the lock callbacks all read it.
	 */
	private NewQuestion question;
	String username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vies_question);
		// Order matters: initData dereferences question and the view fields, which initView
		// assigns.
		initActionBar();
		initView();
		initData();
	}

	private void initData() {
		Log.v("get_question", question.toString());
		imageView.setImageURI(GstoneUtil.getHeadUri(question.getHeadPath()));
		tvName.setText(question.getUser_name());
		tvTime.setText(Util.displayTime(question.getTimestamp()));
		tvQuestionComtent.setText("问："+question.getContent());
	}

	private void initView() {
		question=(NewQuestion) getIntent().getSerializableExtra("question");
		imageView=(SimpleDraweeView) findViewById(R.id.vies_question_civ);
		tvName=(TextView) findViewById(R.id.vies_question_name_tv);
		tvTime=(TextView) findViewById(R.id.vies_question_time_tv);
		tvQuestionComtent=(TextView) findViewById(R.id.vies_question_content);
		tvQuestionComtent.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		//抢答按钮处理
		if (question.status == 0) {
			// Only a status of 0 gets the claim handler; the click still checks the login and
			// certification state before any request is sent.
			findViewById(R.id.vies_question_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUser currentUser = AppContext.getCurrentUser();
					// A null current user is not sent to certification and makes no lock request.
					if(currentUser==null){
						return;
					}
					// An uncertified user is sent to certification and no lock request is made;
					// another tap is needed after certifying.
					if(!currentUser.isCertified()){
						new ITipHelper().toCertify(ViesQuestionActivity.this);
					}else{
						// 锁定问题
						lockQuestion(question.getQuestion_id());
					}
				}
			});
		} else {
			// Any nonzero status turns the same view into a disabled label, so it cannot be
			// tapped.
			TextView tv = (TextView) findViewById(R.id.vies_question_btn);
			tv.setText("已抢答");
			tv.setEnabled(false);
		}
		View layUser = findViewById(R.id.lay_user);
		layUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile id is the user id prefixed with "u", so id 42 becomes "u42". The
				// same form is used below for the buddy entry, the member id and the owner id.
				String uri = "u" + question.getUsr_id();
				IntentUtils.goFriendInfoActivity(ViesQuestionActivity.this, uri);
				
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uri = "u" + question.getUsr_id();
				IntentUtils.goFriendInfoActivity(ViesQuestionActivity.this, uri);
			}
		});
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			// Inflated without a parent; its size comes from the MATCH_PARENT params passed to
			// setCustomView.
			View actionBarLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.actionbar_my_custom, null);

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarLayout, layout);
			actionBarLayout.findViewById(R.id.actionbar_custom_back)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			((TextView) actionBarLayout.findViewById(R.id.actionbar_custom_tv))
					.setText("问题详情");
		}
	}

	private void lockQuestion(final String qid) {
		StringBuilder sb = new StringBuilder();
		// The question id is appended unencoded as the last query parameter.
		sb.append("https://host.example/exp/Lock.do?v=2.2.2&qi=").append(qid);
		try {
			GStoneHttpClient.create(true).get(this, sb.toString(),
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							try {
								int code = json.getInt("c");
								// Only code 1000 has an effect here; any other code reaching
								// onSuccess leaves the screen open with no feedback.
								if (code == 1000) {
									// 添加发起问题用户到好友数据库
									Utils.insertBuddyToDB(
											getApplicationContext(),
											"u" + question.getUsr_id(),
											question.getUser_name(),
											question.getHeadPath());

									// 跳转聊天界面
									ChatGroupInfo chatGroup = new ChatGroupInfo();
									// The question id doubles as the chat group id, and the same
									// qid is passed to the chat screen and returned to the caller.
									chatGroup.setGroupId(String.valueOf(qid));
									chatGroup
											.setGroupName(question.getUser_name());
									chatGroup.setGroupType(1);
									ArrayList<MemberInfo> memberList = new ArrayList<MemberInfo>();
									// 问题发起者
									MemberInfo userMember = new MemberInfo();
									userMember.setHeadPath(question.getHeadPath());
									userMember.setMid("u"
											+ question.getUsr_id());
									userMember.setName(question.getUser_name());
									userMember.setType(question.getType());
									// 当前用户
									MemberInfo currentMember = new MemberInfo();
									AppUser currentUser = AppContext
											.getCurrentUser();
									// The current user becomes the second member and is also
									// recorded as the group's expert.
									currentMember.setHeadPath(currentUser
											.getAvatarPath());
									currentMember.setMid(currentUser.getUri());
									currentMember.setName(currentUser.getName());
									currentMember.setType(currentUser
											.getUserType());
									currentMember.setCertifiStatus(currentUser
											.getAuthStatus());

									// Order matters: the asker is added first and the current user
									// second.
									memberList.add(userMember);
									memberList.add(currentMember);

									chatGroup.setAllMembers(memberList);
									// Must run after setAllMembers, since it serializes the list
									// just set.
									chatGroup
											.convertMemberListToMembersJson();
									// 抢答方专家信息
									chatGroup.setExpertName(currentUser
											.getName());
									chatGroup.setExpertId(currentUser.getUid());
									chatGroup.setOwnerId("u" + question.getUsr_id()); // 提问方id

									chatGroup.setGroupType(1);
									// Inserting at index 0 puts the new group at the top of the
									// main screen's list. The id set is kept in step with the
									// list.
									MainActivity.CHAT_GROUP_LIST.add(0,
											chatGroup);
									MainActivity.CHAT_GROUP_IDS_SET.add(chatGroup
											.getGroupId());
									MainActivity.CHAT_GROUP_REMOVE_ID_SET.remove(chatGroup
											.getGroupId()); // 防止已经解散的群已经入库，删除
									// 通知主界面刷新群列表
									AppConfig
											.setAppSettingBoolean(
													ViesQuestionActivity.this,
													"is_refresh_question",
													true);
									// The refresh flag is written before the chat screen opens, so
									// the main screen can see it when it becomes visible again.
									IntentUtils.goGroupChatActivity(
											ViesQuestionActivity.this, String.valueOf(qid), question.getUser_name(), null, -1, true);
									//通知问题广场刷新列表
									Intent data=new Intent();
									data.putExtra("isViesed", true);
									data.putExtra("qid", qid);
									// Tells the calling screen that this qid was taken, so it can
									// refresh its list; finish() then closes this screen.
									setResult(RESULT_OK, data);
									finish();
								}
							} catch (JSONException e) {
								// A malformed response is only logged; the user sees no message
								// and the screen stays open.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int code, String description) {
							if (code == 1011) {// 问题被抢走了
								ToastUtils.makeText(getApplicationContext(),
										"问题已被抢答，下次早点来哦！",
										0);
								// Marks the local copy as taken and then returns the same
								// isViesed/qid result as a successful claim, so the caller handles
								// both cases alike.
								question.setStatus(1);
								Intent data=new Intent();
								data.putExtra("isViesed", true);
								data.putExtra("qid", qid);
								setResult(RESULT_OK, data);
								finish();
							} else {
								// Every other failure code is mapped to its text through ErrorCode
								// and shown as a toast, and the screen stays open for another try.
								ToastUtils
										.makeText(
												getApplicationContext(),
												ErrorCode.getErrorCodeDescription(code),
												1);
							}
						}
					}, true);
		} catch (MalformedURLException e) {
			// A bad URL is only logged, and no callback runs.
			e.printStackTrace();
		}
	}
}
