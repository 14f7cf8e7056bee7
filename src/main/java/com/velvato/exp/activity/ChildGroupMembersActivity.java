/*
 * Shows the members of one contact group in a four-column grid and keeps that group in step with
 * the server, using the group id and name from the launching intent. bindGroupMembers fetches the
 * full group list. getMemberInfoList picks out the members of the matching group and collects
 * member ids from every group into idSet. showMembers then adds the add tile, the minus tile and
 * blank filler tiles before handing the list to a new adapter. Adding goes through the
 * address-book picker and addMember, and deleting goes through the adapter callback and
 * deleteGroupMember. Both post an edit request and reload on success, while the static
 * IS_CHANGE_GROUP_MEMEBER flag makes onResume reload as well.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.UnitUtils;
import com.velvato.exp.R;
import com.velvato.exp.adapter.GroupMemberAdapter;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.widget.MyGridView;
import com.velvato.gstonechat.data.MemberInfo;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChildGroupMembersActivity extends Activity implements OnClickListener{
	
	/**
	 * Used both as the request code for the picker and as its "requestCode" extra, and
	 * onActivityResult sends this code on to addMember.
	 */
	public static final int PHONECONTACTSREQUEST = 5;
	public static int SHOW_DELETE_BUTTON = 0;
	/**
	 * Static, so it outlives this instance; it is set to 1 before every add or delete request and
	 * is never set back to 0 here, so once a change is made each later onResume reloads the list.
	 */
	public static int IS_CHANGE_GROUP_MEMEBER = 0;
	
	private String TAG = "ChildGroupMembersActivity";
	private Activity mActivity;

	private MyGridView mChildGroupMemberGv;
	private GroupMemberAdapter mGroupMemberAdapter2;
	private View mEmptyView;
	private RelativeLayout mMembersRl;
	/**
	 * Window bounds; setGroupMembers uses the right edge as the screen width when it spaces the
	 * four columns.
	 */
	private Rect scrRect;
	private String groupId;
	private String groupName;
	/**
	 * Ids of members across all groups, passed to the picker as "ids"; a deleted id is removed
	 * only after the server confirms the delete.
	 */
	private HashSet<String> idSet = new HashSet<String>();
	
	/**
	 * Members of the group whose "i" matches groupId; addMember checks picked ids against this
	 * array to skip those already present.
	 */
	private JSONArray members;
	private JSONArray allMembers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Reset because the static value would otherwise carry over from an earlier instance of
		// this screen.
		SHOW_DELETE_BUTTON = 0;
		setContentView(R.layout.activity_child_group_members);

		// groupId must be an integer string, because both edit requests pass it through
		// Integer.parseInt.
		groupId = getIntent().getStringExtra("group_id");
		groupName = getIntent().getStringExtra("group_name");
		scrRect = SysUtils.getWindowRect(mActivity);
		initializeActionBar();
		initView();
	}
	

	private void initializeActionBar() {
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_chat);
		View customView = bar.getCustomView();
		TextView tvTitle = (TextView) customView.findViewById(R.id.action_title);
		// Group id "0" gets a fixed title instead of the passed group name.
		if("0".equals(groupId)){
			tvTitle.setText("我的客户");
		}else{
			tvTitle.setText(groupName);
		}
		
		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});

		View actionRight = customView.findViewById(R.id.action_right);
		// INVISIBLE rather than GONE keeps the title layout balanced with the left button.
		actionRight.setVisibility(View.INVISIBLE);
	}
	
	private void closeWindow() {
		// A result is set only when a name exists; otherwise finish() returns the default
		// cancelled result.
		if (!TextUtils.isEmpty(groupName)) {
			Intent data = new Intent();
			data.putExtra("name", groupName);
			setResult(RESULT_OK, data);
		}
		
		finish();
	}
	
	private void initView() {

		mEmptyView = findViewById(R.id.child_group_member_empty_v);
		mMembersRl = (RelativeLayout) findViewById(R.id.child_group_member_rl);
		mChildGroupMemberGv = (MyGridView) findViewById(R.id.child_group_member_gv);

		mEmptyView.setOnClickListener(this);

		// Placeholder adapter so the grid is never empty of an adapter while the request runs;
		// showMembers replaces it.
		mGroupMemberAdapter2 = new GroupMemberAdapter(mActivity, 1, "", mGroupMemberAdapterClick2);

		mChildGroupMemberGv.setAdapter(mGroupMemberAdapter2);
		bindGroupMembers();
		
	}

	private void bindGroupMembers() {
		try {
			GStoneHttpClient httpClient = GStoneHttpClient.create(true);
			
			String url = Config.getBuddyGroupListUrl();
			// The response is expected to hold a "bg" array of groups, each with an integer "i"
			// and a member array "bl".
			httpClient.get(this, url, new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							try {
								LogUtil.i(TAG, "json: " + json.toString());
								showMembers(json);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorCode,
								String errorDescription) {
							ToastUtils.makeText(mActivity,
									errorDescription,
									Toast.LENGTH_SHORT);
						}
					},true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	private void showMembers(JSONObject json) {
		try {
			List<MemberInfo> memberInfoList = new ArrayList<MemberInfo>();
			// A new adapter on every load, because appendData would otherwise pile the new tiles
			// onto the previous ones.
			mGroupMemberAdapter2 = new GroupMemberAdapter(mActivity, 1, "", mGroupMemberAdapterClick2);
			mChildGroupMemberGv.setAdapter(mGroupMemberAdapter2);
			// getMemberInfoList runs here for the size check and again for the copy; each run
			// reassigns members and allMembers and adds to idSet, which ignores duplicate ids.
			if (getMemberInfoList(json).size() > 0) {
				memberInfoList.addAll(getMemberInfoList(json));

			}

			// With no members only the add tile is shown, since there is nothing to remove.
			if (memberInfoList.size() == 0) {
				MemberInfo addMemberInfo = new MemberInfo();
				addMemberInfo.setShowType(1);
				memberInfoList.add(addMemberInfo);

			} else {
					// 添加添加，减少按钮
					MemberInfo addMemberInfo = new MemberInfo();
					addMemberInfo.setShowType(1);
					memberInfoList.add(addMemberInfo);

					MemberInfo minousMemberInfo = new MemberInfo();
					minousMemberInfo.setShowType(2);
					memberInfoList.add(minousMemberInfo);

			}

			// 用空白项补满最后一行
			int dataItemNum = memberInfoList.size();
			int columnNum = 4;
			// Ceiling division: 5 members plus add and minus make 7 items, so rowNum = (7 + 3) / 4
			// = 2, allItem = 8 and one blank tile (type 3) is appended; with no members the single
			// add tile gets 3 blanks.
			int rowNum = (dataItemNum + columnNum - 1) / columnNum;
			int allItem = rowNum * columnNum;
			int voidItemNum = allItem - dataItemNum;

			while (voidItemNum > 0) {
				voidItemNum--;
				MemberInfo memberInfo = new MemberInfo();
				memberInfo.setShowType(3);
				memberInfoList.add(memberInfo);
			}

			mGroupMemberAdapter2.appendData(memberInfoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * Places adapter views by hand inside mMembersRl, four per row, reusing existing children as
	 * convertViews and removing extras at the end; re-run after each delete-mode toggle.
	 */
	private void setGroupMembers() {
		View view = null;
		int viewCount = mGroupMemberAdapter2.getCount();
		int layoutleftMargin = UnitUtils.dip2px(this, 20);
		int layouttopMargin = UnitUtils.dip2px(this, 14);
		int pictureWidth = UnitUtils.dip2px(this, 68);
		int pictureHeight = 0;
		// Spare width split into three gaps between four tiles; for example, with a 1080 px
		// screen, 20 dp as 60 px and 68 dp as 204 px, xSpace = (1080 - 120 - 816) / 3 = 48.
		int xSpace = (scrRect.right - layoutleftMargin * 2 - pictureWidth * 4) / 3;
		int leftMargin = layoutleftMargin;
		int topMargin = layouttopMargin;
		
		// When the count leaves exactly one tile on the last row, the container padding is
		// cleared.
		if (1 == viewCount % 4) {
			mMembersRl.setPadding(0, 0, 0, 0);

		}

		for (int i = 0; i < viewCount; i++) {
			View convertView = null;
			// Passing the existing child at the same index lets the adapter rebind it instead of
			// inflating, and such a view is not added again below.
			if (mMembersRl.getChildCount() > i) {
				convertView = mMembersRl.getChildAt(i);

			}
			view = mGroupMemberAdapter2.getView(i, convertView, mMembersRl);
			
			// The minus tile flips delete mode between 0 and 1 and lays the grid out again to show
			// or hide the delete buttons.
			if (2 == mGroupMemberAdapter2.getItem(i).getShowType()) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mGroupMemberAdapter2.getShowDeleteButton() == 0) {
							mGroupMemberAdapter2.setShowDeleteButton(1);
						} else {
							mGroupMemberAdapter2.setShowDeleteButton(0);
						}
						setGroupMembers();
					}
				});

			}

			// Height is taken once from the first view and applied to every tile so that all rows
			// line up.
			if (0 == pictureHeight) {
				if (0 == view.getMeasuredHeight()) {
					// Plain pixel values are passed as measure specs; their mode bits are zero, so
					// Android reads them as unspecified.
					view.measure(pictureWidth, 0);

				}
				pictureHeight = view.getMeasuredHeight();

			}

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			layoutParams.leftMargin = leftMargin;
			layoutParams.topMargin = topMargin;
			layoutParams.width = pictureWidth;
			layoutParams.height = pictureHeight;
				
			view.setLayoutParams(layoutParams);

			// After every fourth tile the next row starts at the left margin, lower by the tile
			// height plus xSpace, so vertical and horizontal gaps match.
			if (0 == (i + 1) % 4) {
				leftMargin = layoutleftMargin;
				topMargin = topMargin + pictureHeight + xSpace;

			} else {
				leftMargin = leftMargin + pictureWidth + xSpace;

			}

			if (null == convertView) {
				mMembersRl.addView(view);

			}

		}

		// Drops children left over from an earlier, longer layout.
		if (mMembersRl.getChildCount() > viewCount) {
			mMembersRl.removeViews(viewCount, mMembersRl.getChildCount()
					- viewCount);

		}
	}

	private void goChatGroupActivity() {
		Intent data = new Intent();
		// The caller receives close=true together with RESULT_OK.
		data.putExtra("close", true);
		setResult(RESULT_OK, data);

		finish();
	}

	/**
	 * Asks the server to remove the current user from groupId; on success finishes with the close
	 * result, and on failure shows the server's message.
	 */
	private void exitGroup() {
		try {

			String url = Config.getQuitGroupUrl(
					groupId);

			GStoneHttpClient httpClient = GStoneHttpClient.create(true);
			
			httpClient.get(this, url, new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							goChatGroupActivity();
						}

						@Override
						public void onFailure(int errorCode,
								String errorDescription) {
							ToastUtils.makeText(mActivity,
									errorDescription,
									Toast.LENGTH_SHORT);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	// 给GroupMemberAdapter添加点击事件
	private GroupMemberAdapter.OnGroupMemberAdapterClick2 mGroupMemberAdapterClick2 = new GroupMemberAdapter.OnGroupMemberAdapterClick2() {

		@Override
		public void onClickDeleteMember2(MemberInfo memberInfo) {
			deleteGroupMember(memberInfo);
			
		}

		@Override
		public void onClickItemMember(MemberInfo item) {
			goContactsOperationActivity(item);

		}

		@Override
		public void onClickAddMember() {
			gotoPhoneActivity();
		}

		@Override
		public void onClickMinusMember() {
			// Unlike the minus tile's listener in setGroupMembers, this always switches delete
			// mode on and never off.
			mGroupMemberAdapter2.setShowDeleteButton(1);
			
		}

		@Override
		public void onClickGoToChildGroupMemberActivity() {
			
		}
	};

	@Override
	public void onBackPressed() {
		closeWindow();
	}


	@Override
	protected void onResume() {

		super.onResume();
		// Reloads only after an add or delete has set the flag, for example after returning from a
		// member's detail screen.
		if (null != mChildGroupMemberGv && IS_CHANGE_GROUP_MEMEBER == 1) {
			bindGroupMembers();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static so the next screen starts outside delete mode.
		SHOW_DELETE_BUTTON = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.child_group_member_empty_v:
			// Tapping the empty area leaves delete mode.
			if (1 == mGroupMemberAdapter2.getShowDeleteButton()) {
				mGroupMemberAdapter2.setShowDeleteButton(0);
				
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * Posts one member id as a one-element "bl" array with operation code 3 for groupId; on
	 * success it reloads the grid and drops the id from idSet.
	 */
	private void deleteGroupMember(final MemberInfo memberInfo){
		LogUtil.i(TAG, "uid:" + AppContext.getCurrentUser().getUid());
		JSONObject oJson = null;
		HashMap<String, String> mJsonMap = new HashMap<String, String>();
		mJsonMap.put("i", memberInfo.getMid());
		mJsonMap.put("t", memberInfo.getType() + "");
		mJsonMap.put("n", memberInfo.getName());
		oJson = new JSONObject(mJsonMap);

		JSONArray arrayJson = new JSONArray();

		arrayJson.put(memberInfo.getMid());

		LogUtil.i(TAG, "ojson :" + oJson.toString());
		LogUtil.i(TAG, "arrayJson :" + arrayJson.toString());
		// Set before the request is sent, so onResume reloads even if the delete later fails.
		ChildGroupMembersActivity.IS_CHANGE_GROUP_MEMEBER = 1;
		RequestParams params = new RequestParams();
		params.put("o", Integer.parseInt("3"));
		params.put("i", Integer.parseInt(groupId));
		params.put("bl", arrayJson);

		// Sends the parameters as a JSON body instead of form fields, which lets "bl" go as a JSON
		// array.
		params.setUseJsonStreamer(true);

		try {
			GStoneHttpClient httpClient = GStoneHttpClient.create(true);
			
			String url = Config.getEditBuddyGroupUrl();
			httpClient.post(mActivity, url, params,
					new IJSONCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							try {
								LogUtil.i(TAG, "delete member return json: " + json.toString());
								bindGroupMembers();
								// Removed only after success, so the picker still excludes the
								// member until the server confirms.
								idSet.remove(memberInfo.getMid());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorCode,
								String errorDescription) {
							ToastUtils.makeText(mActivity,
									errorDescription,
									Toast.LENGTH_SHORT);
						}
					}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void goContactsOperationActivity(MemberInfo item) {
		ContactInfo contactInfo = new ContactInfo();
		contactInfo.setUsr_uri(item.getMid());
		contactInfo.setPhoneNumber("");
		contactInfo.setType(item.getType());
		contactInfo.setName(item.getName());
		contactInfo.setInFriendList(true);
		contactInfo.setRegistered(true);

		Intent intent = null;
		// Ids starting with "e" open LawyerActivity with the numeric rest, for example "e42" gives
		// id 42; a non-numeric rest would throw NumberFormatException. Any other id opens the
		// contact screen with a ContactInfo built above.
		if (item.getMid().startsWith("e")) {
			intent = new Intent(this, LawyerActivity.class);
			intent.putExtra("id",Integer.parseInt(item.getMid().substring(1)));
			intent.putExtra("OperationNum", 0);
			intent.putExtra("fromWhere", 3);
		} else {
			intent = new Intent(mActivity, ContactsOperationActivity.class);
			intent.putExtra("ContactInfo", contactInfo);
		}
		startActivity(intent);
		
	}
	
	private List<MemberInfo> getMemberInfoList(JSONObject json) {

		// Reset on every call, so a group missing from the response leaves members empty rather
		// than stale.
		members = new JSONArray();
		allMembers = new JSONArray();
		try {
			JSONArray internalArray = json.getJSONArray("bg");
			JSONObject g = new JSONObject();
			for (int i = 0; i < internalArray.length(); i++) {
				g = internalArray.getJSONObject(i);
				// "i" is read before the has("i") check, so a group without it throws, and the
				// empty catch below stops the scan with the groups read so far.
				String ii = g.getInt("i") + "";
				LogUtil.i(TAG, "i: " + ii);
				if (g.has("bl") && g.has("i")) {
					if (ii.equals(groupId)) {
						members = g.getJSONArray("bl");
						LogUtil.i(TAG, "showMembers:" + members.toString());
					}
					
					// Overwritten for each group; only used here to gather every group's member
					// ids into idSet.
					allMembers = g.getJSONArray("bl");
					
					for (int j = 0; j < allMembers.length(); j++) {
						idSet.add(allMembers.getJSONObject(j).getString("i"));
					}
					
				}
			}

		} catch (Exception e) {
			
		}
		 
		List<MemberInfo> memberInfoList = new ArrayList<MemberInfo>();
		try {

			if (members != null) {
				for (int j = 0; j < members.length(); j++) {
					JSONObject obj = members.getJSONObject(j);
					MemberInfo memberInfo = new MemberInfo();
					// "i" and "t" are required and "n", "p" and "sts" are optional; a member
					// missing a required key ends the loop, keeping the members already added.
					memberInfo.setMid(obj.getString("i"));
					memberInfo.setType(obj.getInt("t"));
					memberInfo.setName(obj.optString("n"));
					memberInfo.setHeadPath(obj.optString("p"));
					memberInfo.setCertifiStatus(obj.optInt("sts"));
					memberInfoList.add(memberInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtil.i(TAG, "memberlsit size:" + memberInfoList.size());
		return memberInfoList;
	}
	
	private void gotoPhoneActivity() {
		Intent intent = new Intent(this, AddressBookSelectActivity.class);
		// idSet travels as a Serializable HashSet, which the picker can use to mark members
		// already present.
		intent.putExtra("ids", idSet);
		intent.putExtra("invitation", true);
		intent.putExtra("show_type", 2);
		intent.putExtra("requestCode", PHONECONTACTSREQUEST);
		
		startActivityForResult(intent, PHONECONTACTSREQUEST);
	}
	// 给列表项添加系统联想录的人员
		private void addMember(Intent data) {

			// Keeps only the picked ids that are not yet in members, posts them with operation
			// code 1 for groupId, and reloads the grid on success.
			List<String> selection = null;
			selection = data.getStringArrayListExtra("selectLinkman");
			String selectOid = "";
			try {

				// uniqueUri is the same list object as selection, so ids removed from it also
				// vanish from selection; for example, picking [a, b] when a is a member leaves
				// [b].
				List<String> uniqueUri = selection;

				if (members != null) {
					ArrayList<String> list = new ArrayList<String>();
					for (int j = 0; j < uniqueUri.size(); j++) {
						String membersUrl = uniqueUri.get(j);

						for (int i = 0; i < members.length(); i++) {

							// 获取扩展属性，此处返回的可能是空字符串
							selectOid = members.getJSONObject(i).optString("i");
							if (membersUrl.equals(selectOid)) {
								list.add(membersUrl);
							}
						}
						uniqueUri.removeAll(list);
					}

				}

				// If every picked id is already a member, nothing is sent and only the size is
				// logged.
				if (0 != uniqueUri.size()) {
					IS_CHANGE_GROUP_MEMEBER = 1;
					JSONArray arrayJson = new JSONArray();
					for (String str : uniqueUri) {
						
						LogUtil.i(TAG, "selection str" + str);
						arrayJson.put(str);
					}
					
					if (uniqueUri.size() > 0) {

						RequestParams params = new RequestParams();
						params.put("o", Integer.parseInt("1"));
						params.put("i", Integer.parseInt(groupId));
						params.put("bl", arrayJson);

						params.setUseJsonStreamer(true);

						try {
							GStoneHttpClient httpClient = GStoneHttpClient.create(true);
							
							String url = Config.getEditBuddyGroupUrl();
							httpClient.post(mActivity, url, params,
									new IJSONCallback() {
										@Override
										public void onSuccess(JSONObject json) {
											try {
												LogUtil.i(TAG, "delete member return json: " + json.toString());
												bindGroupMembers();
												
												
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(int errorCode,
												String errorDescription) {
											ToastUtils.makeText(mActivity,
													errorDescription,
													Toast.LENGTH_SHORT);
										}
									}, true);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} else {
					LogUtil.i(TAG, "selection size:" + selection.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// -1 is Activity.RESULT_OK; any other result skips addMember and also skips the super
		// call.
		if (-1 == resultCode) {

			try {
				switch (requestCode) {
				case PHONECONTACTSREQUEST:
					addMember(data);
					break;

				default:
					break;
				}

				super.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
