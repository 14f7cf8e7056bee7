/*
 * Lists open questions with the asker's avatar, name, time and text, plus a button that lets a
 * certified user claim a question. A click goes through lockQuestion, which sends a lock request
 * for the question id. A success code of 1000 sets up a two-member chat group, records it in
 * MainActivity's static group list and id sets, flags the question list for refresh and opens the
 * group chat. Whether the question is claimed here or reported as taken by failure code 1011 or
 * 1014, its status becomes 1, which getView draws as a disabled grey button. resetStatus and
 * deleteItem change the same caller-owned list and then redraw.
 */
package com.velvato.exp.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.config.AppConfig;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.Util;
import com.velvato.exp.R;
import com.velvato.exp.activity.MainActivity;
import com.velvato.exp.data.NewQuestion;
import com.velvato.exp.helper.ITipHelper;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.Utils;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;

import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的问题列表适配器
 */
public class NewQuestionsListAdapter extends BaseAdapter {

	private Activity context;
	private AvatarLoader avatarLoader;
	private static class ViewHolder {
		private SimpleDraweeView circleImageView;
		private TextView tvUsername;
		private TextView tvTime;
		private TextView tvQuestion;
		private TextView btnVies;
	}

	private LayoutInflater mInflater;
	private ArrayList<NewQuestion> mQuestionsList;

	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	public NewQuestionsListAdapter(Activity context, ArrayList<NewQuestion> newQuestions) {
		this.context = context;
		this.mQuestionsList = newQuestions;
		mInflater = LayoutInflater.from(context);
		avatarLoader = new AvatarLoader(4);

	}
	
	public ArrayList<NewQuestion> getList(){
		return mQuestionsList;
	}
	
	/**
	 * Only the first question with a matching id is updated; the list is redrawn even when no id
	 * matches.
	 */
	public void resetStatus(String questionID,int status) {
		for (NewQuestion qs : mQuestionsList) {
			if(qs.getQuestion_id().equals(questionID)) {
				qs.setStatus(status);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mQuestionsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mQuestionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void deleteItem(int position) {
		mQuestionsList.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final NewQuestion question = mQuestionsList.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_consultation_to_me_question_item, parent, false);
			holder = new ViewHolder();
			holder.circleImageView = (SimpleDraweeView) convertView.findViewById(R.id.vies_question_civ);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.vies_question_name_tv);
			holder.tvTime = (TextView) convertView.findViewById(R.id.vies_question_time_tv);
			holder.tvQuestion = (TextView) convertView.findViewById(R.id.consultation_to_me_question);
			holder.btnVies = (TextView) convertView.findViewById(R.id.vies_question_item_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.circleImageView.setImageURI(GstoneUtil.getHeadUri(question.getHeadPath()));
		final String user_name = question.getUser_name();
		holder.tvUsername.setText(user_name);
		holder.tvTime.setText(Util.displayTime(question.getTimestamp()));
		holder.tvQuestion.setText("问：" + question.getContent());
		// Status 0 is the only unclaimed state: it gets the claim label, the blue colour and an
		// enabled button, while any other value shows the claimed label and cannot be clicked.
		final int status = question.getStatus();
		holder.btnVies.setText(status == 0 ? "抢答" : "已抢答");
		holder.btnVies.setTextColor(status == 0 ? context.getResources().getColor(R.color.gstone_tab_blue) : context
				.getResources().getColor(R.color.gstone_text_color));
		holder.btnVies.setEnabled(status == 0);
		// A new listener is set on every bind and replaces the one from the row's previous
		// position, so the captured question and position match what the row shows.
		holder.btnVies.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUser user = AppContext.getCurrentUser();
				// With no current user the click does nothing; a user who is not certified is sent
				// to certification instead of locking the question.
				if (user != null) {
					if (user.isCertified()) {
						lockQuestion(question.getQuestion_id(), position, question.getUser_name());
					} else {

						new ITipHelper().toCertify(context);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * 锁问题
	 * 
	 * @param qid 问题ID
	 * @param position 监听位置
	 * @param owner 提问者
	 */
	private void lockQuestion(final String qid, final int position, final String owner) {

		// The question is looked up when the request is made, so the callbacks update that object
		// even if deleteItem shifts positions before the response arrives.
		final NewQuestion clicked = mQuestionsList.get(position);
		// The question id is appended without encoding as the qi query parameter.
		String lockUrl = "https://api.example/exp/Lock.do?v=2.2.2&qi=" + qid;
		Log.v("lockQuestion_qid", lockUrl);
		try {
			GStoneHttpClient.create(true).get(context, lockUrl, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						int code = response.getInt("c");
						// The question captured at click time is used once the response arrives.
						final NewQuestion no = clicked;
						// The asker is stored as a buddy before the code is checked, so this runs
						// for any response whose c field parses, not only code 1000; the same
						// "u"-prefixed id is reused below for the chat member and the owner.
						Utils.insertBuddyToDB(context, "u" + no.getUsr_id(), no.getUser_name(), no.getHeadPath());

						if (code == 1000) {

							ChatGroupInfo chatGroupInfo = new ChatGroupInfo();
							chatGroupInfo.setGroupType(2);
							chatGroupInfo.setGroupId(String.valueOf(qid));
							ArrayList<MemberInfo> list = new ArrayList<MemberInfo>();
							MemberInfo owneInfo = new MemberInfo();
							owneInfo.setHeadPath(no.getHeadPath());
							owneInfo.setMid("u" + no.getUsr_id());
							owneInfo.setName(no.getUser_name());
							owneInfo.setType(no.getType());

							MemberInfo me = new MemberInfo();
							AppUser user = AppContext.getCurrentUser();
							me.setHeadPath(AppConfig.getAppSettingString(context, user.getAvatarPath()));
							me.setMid(user.getUri());
							me.setName(user.getName());
							me.setType(user.getUserType());
							list.add(owneInfo);
							list.add(me);
							chatGroupInfo.setAllMembers(list);
							chatGroupInfo.convertMemberListToMembersJson();
							chatGroupInfo.setExpertName(user.getName());
							chatGroupInfo.setExpertId(user.getUid());
							chatGroupInfo.setOwnerId("u" + no.getUsr_id());
							// This later call leaves the group type at 1, overriding the 2 set
							// above.
							chatGroupInfo.setGroupType(1);
							// The new group goes first in MainActivity's static list, and its id
							// is added to one static set and removed from the other.
							MainActivity.CHAT_GROUP_LIST.add(0, chatGroupInfo);
							MainActivity.CHAT_GROUP_IDS_SET.add(chatGroupInfo.getGroupId());
							MainActivity.CHAT_GROUP_REMOVE_ID_SET.remove(chatGroupInfo.getGroupId());
							AppConfig.setAppSettingBoolean(context, "is_refresh_question", true);

							IntentUtils.goGroupChatActivity(context, String.valueOf(qid), owner, null, -1, true);
							no.setStatus(1);
							notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int errorCode, String msg) {

					final NewQuestion no = clicked;
					// Codes 1011 and 1014 are handled alike: the question is marked claimed and a
					// toast says it was already taken. Other failure codes change nothing.
					if (errorCode == 1011) {
						no.setStatus(1);
						notifyDataSetChanged();
						ToastUtils.makeText(context, "问题已被抢答，下次早点来哦！", Toast.LENGTH_SHORT);
					}
					if (errorCode == 1014) {
						no.setStatus(1);
						notifyDataSetChanged();
						ToastUtils.makeText(context, "问题已被抢答，下次早点来哦！", Toast.LENGTH_SHORT);
					}

				}
			}, false);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

}
