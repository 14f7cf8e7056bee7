/*
 * Shows the logged-in user's avatar and name, a grid for the default group (id 0) with a fixed
 * first entry and a trailing add tile, a list of the user's other groups, and shortcut tiles to
 * other screens. bindGroupMembers fetches the group list and passes one JSON response to
 * showMembers, then showChildGroup; each group or member edit posts to the server and then calls
 * bindGroupMembers to redraw. The fields members and idSet hold the default group's raw members
 * and their ids, shared by parsing, the contact picker and addMember's duplicate filter. initView
 * must run before initData, and onResume reloads while logged in.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.utils.SysUtils;
import com.velvato.common.utils.ToastUtils;
import com.velvato.common.utils.UnitUtils;
import com.velvato.common.widget.ChildGroupLongClickDialog;
import com.velvato.exp.R;
import com.velvato.exp.adapter.ChildGroupAdapter;
import com.velvato.exp.adapter.GroupMemberAdapter;
import com.velvato.exp.data.ChildGroupBean;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.helper.ITipHelper;
import com.velvato.exp.utils.HttpUtility;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.widget.MyBarCodeDialog;
import com.velvato.gstonechat.data.MemberInfo;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MyClientFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code sent with the contact picker in gotoPhoneActivity and matched in
     * onActivityResult, which routes the picked ids to addMember.
     */
    public static final int PHONE_CONTACTS_REQUEST = 4;
    public static final int MY_CLIENT_TO_TO_MIPCA_CAPTURE_REQUEST_CODE = 108;
    private String TAG = "MyClentFragment";

    private SimpleDraweeView mPortraitIv;
	private TextView mSalutationTv;
	private TextView mBarcodeTv;
	public RelativeLayout mDefaultGroupTitleRl;
	public RelativeLayout mDefaultGroupRl;
	private TextView mAddGroupTv;
    private LinearLayout mUserInfoRl;
    TextView applyCertif;
    ImageView addV;
    private GroupMemberAdapter mGroupMemberAdapter2;
    private ChildGroupAdapter mChildGroupAdapter;
    /**
     * Window bounds read once in initView; the grid layout methods use its right edge as the row
     * width when spacing avatars.
     */
    private Rect scrRect;
    private LinearLayout mChildGroupLl;
    /**
     * Group most recently long-pressed; set before the long-press dialog opens and read by that
     * dialog's left and right callbacks, so it is the group they rename or delete.
     */
    private ChildGroupBean clickChildGroupBean;//长按的分组
    /**
     * Raw bl array of the default group from the last response. showMembers resets it to an empty
     * array before getMemberInfoList fills it, so it is non-null once a response has been handled;
     * addMember compares picked ids against it.
     */
    private JSONArray members;
    /**
     * Ids of the default group's members, cleared and refilled by each getMemberInfoList call and
     * passed to the contact picker as the ids extra.
     */
    private HashSet<String> idSet = new HashSet<String>();
    /**
     * Click callbacks from the default group grid adapter; each action sends a request or opens
     * another screen, and changes to the grid show up only after the next bindGroupMembers reload.
     */
    private GroupMemberAdapter.OnGroupMemberAdapterClick2 mGroupMemberAdapterClick2 = new GroupMemberAdapter.OnGroupMemberAdapterClick2() {
		public void onClickDeleteMember2(MemberInfo item) {//删除客服
            deleteGroupMember(item);
		}

		@Override
		public void onClickItemMember(MemberInfo item) {
			LogUtil.i(TAG, "onClickItemMember");
			// The fixed first entry built by initCustomerService and showMembers carries this
			// name, so tapping it opens a chat through HttpUtility instead of a contact page.
			if ("小绿".equals(item.getName())){
			    HttpUtility.createClientChat(getActivity());
			}else {
			    goContactsOperationActivity(item);
			}
		}

		@Override
		public void onClickAddMember() {
            gotoPhoneActivity();
		}

		@Override
		public void onClickMinusMember() {
			mGroupMemberAdapter2.setShowDeleteButton(1);
		}

		@Override
		public void onClickGoToChildGroupMemberActivity() {
		    // Opens the same contact picker as the add tile; the default group's member screen is
		    // reached instead from the title row through onClick.
		    gotoPhoneActivity();
			LogUtil.i(TAG, "onClickGoToChildGroupMemberActivity");
		}
	};
    /**
     * Callbacks from the long-press dialog on a group row: left asks to rename (type 1) and right
     * asks to delete (type 2), both acting on clickChildGroupBean.
     */
    private ChildGroupLongClickDialog.OnChildGroupLongClickDialog onChildGroupLongClickDialog = new ChildGroupLongClickDialog.OnChildGroupLongClickDialog() {
		@Override
		public void onRightClick() {
			showOptionChildGroupDialog(2, clickChildGroupBean);
		}
		@Override
		public void onLeftClick() {
			showOptionChildGroupDialog(1, clickChildGroupBean);
		}

	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_client2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		mUserInfoRl = (LinearLayout) getView().findViewById(R.id.my_client_fragment_info_rl);
		mPortraitIv = (SimpleDraweeView) getView().findViewById(R.id.my_client_fragment_portrait_civ);
		mSalutationTv = (TextView) getView().findViewById(R.id.my_client_fragment_salutation_tv);
		mBarcodeTv = (TextView) getView().findViewById(R.id.my_client_fragment_my_barcode_tv);
		mDefaultGroupTitleRl = (RelativeLayout) getView().findViewById(R.id.my_client_fragment_default_group_title_rl);
		mDefaultGroupRl = (RelativeLayout) getView().findViewById(R.id.my_client_fragment_default_group_rl);
		scrRect = SysUtils.getWindowRect(getActivity());
		mAddGroupTv = (TextView) getView().findViewById(R.id.my_client_fragment_add_group_tv);
		mChildGroupLl = (LinearLayout) getView().findViewById(R.id.my_client_fragment_child_group_ll);
		mChildGroupLl.setSelected(false);
		getView().findViewById(R.id.lv_car).setOnClickListener(this);
        getView().findViewById(R.id.lv_pay_item).setOnClickListener(this);
        getView().findViewById(R.id.lv_document).setOnClickListener(this);
        getView().findViewById(R.id.lv_contact).setOnClickListener(this);
		applyCertif=  (TextView) getView().findViewById(R.id.lv_application_certification);
		addV=(ImageView) getView().findViewById(R.id.lv_add_v);
        // Makes this fragment the click listener for the header, grid, barcode, title, add-group
        // and certification views, so all of them are routed through onClick.
        setListener();
	}

	private void initData() {
		initAvtor();
        mChildGroupAdapter = new ChildGroupAdapter(getActivity());
        mGroupMemberAdapter2 = new GroupMemberAdapter(getActivity(), 0, "", mGroupMemberAdapterClick2);
        // Shows a placeholder grid of the fixed entry plus the add tile before any network
        // response arrives.
        initCustomerService();
    }
	
	private void setListener() {
		mUserInfoRl.setOnClickListener(this);
		mDefaultGroupRl.setOnClickListener(this);
		mBarcodeTv.setOnClickListener(this);
		mPortraitIv.setOnClickListener(this);
		mDefaultGroupTitleRl.setOnClickListener(this);
		mAddGroupTv.setOnClickListener(this);
        applyCertif.setOnClickListener(this);
	}
	
	/**
	 * Fills the header from the current user when logged in; otherwise only the name is blanked
	 * and the avatar keeps whatever image it had. A null name would appear as the text null, since
	 * StringBuilder.append writes null that way.
	 */
	public void initAvtor() {
		if(AppContext.isLogined()){
			AppUser user = AppContext.getCurrentUser();
			LogUtil.i(TAG, "user: "+user.toString());
			user.getUri();
			mPortraitIv.setImageURI(GstoneUtil.getHeadUri(user.getAvatarPath()));
			String name = user.getName();
			mSalutationTv.setText(new StringBuilder().append(name).toString());
		}else{
			mSalutationTv.setText("");
		}
	}

	
	/**
	 * Clears the grid adapter and loads two entries: the named fixed entry with showType 0 and an
	 * unnamed entry with showType 1, the same pair showMembers puts first and last.
	 * setDefaultGroupMembersN then lays out the two tiles.
	 */
	private void initCustomerService(){
        mGroupMemberAdapter2.clear();
        List<MemberInfo> newList = new ArrayList<>();
        MemberInfo greenMemberInfo = new MemberInfo();
        greenMemberInfo.setName("小绿");
        greenMemberInfo.setShowType(0);
        newList.add(greenMemberInfo);
        MemberInfo addMemberInfo = new MemberInfo();
        addMemberInfo.setShowType(1);
        newList.add(addMemberInfo);
        mGroupMemberAdapter2.appendData(newList);
        setDefaultGroupMembersN();
    }
	
	/**
	 * Fetches every group in one GET and redraws both the default grid and the group list from it.
	 * Nothing happens when the fragment is detached, since the request needs the activity.
	 */
	public void bindGroupMembers(){
		if(getActivity()!=null){
			try {
				GStoneHttpClient client = GStoneHttpClient.create(true);
                client.get(getActivity(), Config.getBuddyGroupListUrl(), new IJSONCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            LogUtil.i(TAG, "bind group member return json: " + json.toString());
                            // Order matters: showMembers resets members to a non-null array, and
                            // showChildGroup only copies each group's members when members is
                            // non-null.
                            showMembers(json);
                            showChildGroup(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int status, String text) {
                        // On failure the server's text is shown and the current grid and list stay
                        // as they were.
                        ToastUtils.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                    }
                }, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Rebuilds the default group grid: fixed entry, then the group-0 members from the response,
	 * cut to the first four entries, then the add tile, so at most five tiles fill one row of
	 * setDefaultGroupMembersN's five columns. Example: 6 members give 7 entries, trimmed to 4,
	 * plus the add tile makes 5; 2 members give 3 entries, kept, plus the add tile makes 4.
	 */
	private void showMembers(JSONObject json){
		 // Reset first so a response without a group-0 bl list yields no members rather than the
		 // previous ones.
		 members = new JSONArray();
         try {
             mGroupMemberAdapter2.clear();
             List<MemberInfo> newList = new ArrayList<>();
             MemberInfo greenMemberInfo = new MemberInfo();
             greenMemberInfo.setName("小绿");
             greenMemberInfo.setShowType(0);
             newList.add(greenMemberInfo);
            // getMemberInfoList runs twice here; each run clears and refills idSet and rebuilds
            // the same list from members.
            if (getMemberInfoList(json).size()>0){
                newList.addAll(getMemberInfoList(json));
            }
            List<MemberInfo> tempList = new ArrayList<>();
            // Sizes above 3 are cut to indices 0 to 3; a size of exactly 4 passes through
            // unchanged.
            if(newList.size() > 3){
                for (int i = 0; i < 4; i++) {
                    tempList.add(newList.get(i));
                }
                newList.clear();
                newList.addAll(tempList);
            }
			 MemberInfo addMemberInfo = new MemberInfo();
             addMemberInfo.setShowType(1);
             newList.add(addMemberInfo);
             mGroupMemberAdapter2.appendData(newList);
			 setDefaultGroupMembersN();
         } catch (Exception e) {
             e.printStackTrace();
         }
	}
	
	
	/**
	 * Creates a chat group whose member list ml holds host and, when his is non-empty, his, with t
	 * set to type; the body is sent as JSON. On success the returned gi id, 0 when absent because
	 * optLong defaults to 0, opens a group chat titled with the fixed entry's name. Failures are
	 * only logged.
	 */
	public void createChatGroup(String host, String his, final int type) {
		String URL = "https://api.example/exp/CreateGroup.do?v=2.2.2";
		RequestParams params = new RequestParams();
		ArrayList<String> mid = new ArrayList<>();
		mid.add(host);
		if(!TextUtils.isEmpty(his)){
			mid.add(his);
		}
        JSONArray jsonArray = new JSONArray(mid);
		params.put("ml", jsonArray);
		params.put("t", Integer.valueOf(type));
		params.setUseJsonStreamer(true);
		Log.v("url", URL);
		Log.v("params", params.toString());
		try {
			GStoneHttpClient mGStoneHttpClient = GStoneHttpClient.create(true);
			mGStoneHttpClient.post(getActivity(), URL, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					LogUtil.i(TAG, json.toString());
					Long groupId = json.optLong("gi");
					Log.v("groupId", String.valueOf(groupId));
                    IntentUtils.goGroupChatActivity(getActivity(),String.valueOf(groupId), "小绿", null);
				}

				@Override
				public void onFailure(int status, String text) {
					LogUtil.i(TAG, text + status);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Four-column variant of setDefaultGroupMembersN with a fixed 50dp tile. margin splits the
	 * width left after two outer insets and four tiles into three gaps; at density 2 on a 720px
	 * row, left is 40, size 100 and margin (720-80-400)/3 = 80, so tiles start at 40, 220, 400 and
	 * 580. Existing children are reused as convert views and any surplus beyond count is removed.
	 */
	void setDefaultGroupMembers2(){
		final int count = mGroupMemberAdapter2.getCount();
		final int top = UnitUtils.dip2px(getActivity(), 14);//头像顶部距离父控件多少距离
		final int left = UnitUtils.dip2px(getActivity(), 20);//头部左边距离父控件多少距离
		final int size = UnitUtils.dip2px(getActivity(), 50);//头像大小
		final int margin = (scrRect.right - left*2 - size*4) / 3;//头像的横向间距
		int start_x = left, start_y = top, itemH = 0;
		if (1 == (count % 4))
			mDefaultGroupRl.setPadding(0, 0, 0, 0);
		
		for(int i=0; i<count; i++) {
			View convertView=null;
			if (mDefaultGroupRl.getChildCount() > i) {
				convertView = mDefaultGroupRl.getChildAt(i);
			}
			View v = mGroupMemberAdapter2.getView(i, convertView, mDefaultGroupRl);
			if (0 == itemH) {
				if(v.getMeasuredHeight() == 0) {
					v.measure(size, size);
				}
				itemH = v.getMeasuredHeight();
			}
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
			params.leftMargin = start_x;
			params.topMargin =start_y;
			params.width = size;
			params.height= itemH;
			v.setLayoutParams(params);
			
			if((i + 1) % 4 == 0) {
				start_x = left;
				start_y = start_y + itemH + margin;
			}else{
				start_x = start_x + size + margin;
			}
			if (null == convertView) {
				mDefaultGroupRl.addView(v);
			}
		}
		if (mDefaultGroupRl.getChildCount() > count) {
			mDefaultGroupRl.removeViews(count, mDefaultGroupRl.getChildCount() - count);
		}
	}

    /**
     * Builds the group list from every bg entry except id "0", the default group shown in the
     * grid. Each other entry gives a ChildGroupBean with id i, name n and, when bl exists, its
     * members. A JSONException stops parsing, but groups read before it are still shown because
     * the adapter update comes after the catch.
     */
    private void showChildGroup(JSONObject json){
        LogUtil.i(TAG, "showChildGroup json:"+json.toString());
        JSONArray childMemberJson  = new JSONArray();
        List<ChildGroupBean> childGroupList = new ArrayList<>();
        ChildGroupBean childGroupBean;
        try {
            JSONObject bgJSONObject;
            JSONArray bgJsonArray = json.getJSONArray("bg");
            for (int i = 0; i < bgJsonArray.length(); i++) {
                List<MemberInfo> memberInfoList;
                bgJSONObject = (JSONObject) bgJsonArray.get(i);
                LogUtil.i(TAG, "showChildGroup bgJSONObject i :" + bgJSONObject.toString());
                // This string compare and the getInt check in getMemberInfoList both single out
                // the entry with id 0.
                if (!bgJSONObject.getString("i").equals("0")) {//过滤掉客户分组
                    LogUtil.i(TAG, "showChildGroup bgJSONObject:" + bgJSONObject.toString());
                    childGroupBean = new ChildGroupBean();
                    childGroupBean.setId(bgJSONObject.getString("i"));
                    childGroupBean.setName(bgJSONObject.getString("n"));

                    if (bgJSONObject.has("bl")) {
                            childMemberJson = bgJSONObject.getJSONArray("bl");
                        memberInfoList = new ArrayList<MemberInfo>();
                        if (members != null) {
                            for (int j = 0; j < childMemberJson.length(); j++) {
                                JSONObject obj = childMemberJson.getJSONObject(j);
                                MemberInfo member = new MemberInfo();
                                member.setMid(obj.getString("i"));
                                // getInt and getString throw on a missing t or i, which ends
                                // parsing of all remaining groups.
                                member.setType(obj.getInt("t"));
                                member.setName(obj.optString("n"));
                                memberInfoList.add(member);
                            }
                        }
                        childGroupBean.setmMemberInfoList(memberInfoList);
                    }
                    childGroupList.add(childGroupBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mChildGroupAdapter.clear();
        mChildGroupAdapter.appendData(childGroupList);
        final int count  = mChildGroupAdapter.getCount();
        LogUtil.i(TAG, "showChildGroup mChildGroupAdapter count:"+count);
        // Row views are reused from mChildGroupLl where they exist, new ones are appended, and
        // rows beyond count are removed after the loop to match the adapter's count.
        for(int i=0; i<count; i++) {
            View convertView=null;
            if (mChildGroupLl.getChildCount() > i) {
                convertView = mChildGroupLl.getChildAt(i);
            }
            final View v = mChildGroupAdapter.getView(i, convertView, mDefaultGroupRl);
            // Copied into a final so the listeners can fetch the adapter item at this position
            // when they fire.
            final int  position = i;
            v.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ChildGroupBean childGroupBean = mChildGroupAdapter.getItem(position);
                    // Started on the host activity with the adapter's request code, so the result
                    // is delivered to the host activity's onActivityResult.
                    Intent intent = new Intent(getActivity(),ChildGroupMembersActivity.class);
                    intent.putExtra("group_id",childGroupBean.getId());//组id
                    intent.putExtra("group_name", childGroupBean.getName());//组name
                            getActivity().startActivityForResult(intent,
                    					ChildGroupAdapter.SHOW_CHILD_GROUP_MEMBER_REQUEST);
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view){//长按
                    view.setBackgroundColor(R.color.transparent);//设置选中和非选中都不是灰色
                    clickChildGroupBean = mChildGroupAdapter.getItem(position);
                    ChildGroupLongClickDialog myDialog = new ChildGroupLongClickDialog(getActivity(),
                            R.style.ChildGroupLongClickDialogStyle,  onChildGroupLongClickDialog);
                    int[] location = new int[2];//长按位置的位址
                    view.getLocationOnScreen(location);
                    view.setBackgroundColor(getResources().getColor(R.color.blue));

                    DisplayMetrics dis = new DisplayMetrics();
                    Display disp = getActivity().getWindowManager().getDefaultDisplay();
                    disp.getMetrics(dis);
                    // With Gravity.BOTTOM, y is the distance from the screen bottom, so the
                    // dialog's bottom edge lands 15px below the row's top. Example: display height
                    // 1920 and row top at 800 give y = 1105, putting the dialog's bottom at 815.
                    WindowManager.LayoutParams params =  myDialog.getWindow().getAttributes();
                    params.gravity = Gravity.BOTTOM;
                    params.y = disp.getHeight() - location[1] - 15;
                    myDialog.getWindow().setAttributes(params);
                    myDialog.setCanceledOnTouchOutside(true);
                    myDialog.show();
                    // Returning true consumes the long press.
                    return true;
                }
            });

            // Only views the adapter created fresh are added; reused rows are already children.
            if (null == convertView) {
                mChildGroupLl.addView(v);
            }
        }
        if (mChildGroupLl.getChildCount() > count) {
            mChildGroupLl.removeViews(count, mChildGroupLl.getChildCount() - count);
        }
    }
    
    /**
     * Removes one member from the default group: posts o=3, i=0 and a bl array holding only the
     * member's mid, then reloads through bindGroupMembers on success; on failure the server text
     * is shown.
     */
    private void deleteGroupMember(MemberInfo item){
        LogUtil.i(TAG, "uid:"+AppContext.getCurrentUser().getUid());
        HashMap<String,String> mJsonMap = new HashMap<>();
        mJsonMap.put("i",item.getMid());
        mJsonMap.put("t",item.getType()+"");
        mJsonMap.put("n",item.getName());
        JSONObject oJson = new JSONObject(mJsonMap);
        JSONArray arrayJson = new JSONArray();
        arrayJson.put(item.getMid());
        LogUtil.i(TAG, "ojson :"+oJson.toString()) ;
        LogUtil.i(TAG, "arrayJson :"+arrayJson.toString()) ;
        RequestParams params = new RequestParams();
        params.put("o", Integer.parseInt("3"));
        params.put("i",Integer.parseInt("0"));
        params.put("bl",  arrayJson);
        params.setUseJsonStreamer(true);
        try {
            GStoneHttpClient client = GStoneHttpClient.create(true);
            client.post(getActivity(), Config.getEditBuddyGroupUrl(), params, new IJSONCallback() {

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
                public void onFailure(int status, String text) {
                    ToastUtils.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Finds the bg entry whose int id is 0, stores its bl array in members and converts each
     * element into a MemberInfo, adding its mid to idSet. Fields are read with opt getters, so a
     * missing key gives an empty string or 0 instead of failing. If no such entry has bl, members
     * keeps its earlier value, which showMembers has just reset to an empty array. Errors while
     * scanning bg are swallowed without a log.
     */
    private List<MemberInfo> getMemberInfoList(JSONObject json){
        idSet.clear();
        try {
            JSONObject object;
            JSONArray bgJsonArray = json.getJSONArray("bg");
            for (int i = 0; i < bgJsonArray.length(); i++) {
                object = bgJsonArray.getJSONObject(i);
                if (object.getInt("i") == 0) { // 当id为0时候，为“客户”组成员
                    if (object.has("bl")) {
                        members = object.getJSONArray("bl");
                        LogUtil.i(TAG, "showMembers:"+members.toString());
                    }
                }
            }
        }catch (Exception e){
        }
        List<MemberInfo> memberInfoList = new ArrayList<>();
        try {
                if (members != null) {
                    for (int i = 0; i < members.length(); i++) {
                        JSONObject obj = members.getJSONObject(i);
                        MemberInfo member = new MemberInfo();
                        member.setMid(obj.optString("i"));
                        member.setType(obj.optInt("t"));
                        member.setName(obj.optString("n"));
                        member.setHeadPath(obj.optString("p"));
                        member.setCertifiStatus(obj.optInt("sts"));
                        idSet.add(member.getMid());
                        memberInfoList.add(member);
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "memberlsit size:" + memberInfoList.size());
        return memberInfoList;
    }

    /**
     * Opens the contact picker with the current member ids so it can tell which contacts are
     * already in the default group. The request is started on the host activity; onActivityResult
     * below handles PHONE_CONTACTS_REQUEST when that result reaches this fragment.
     */
    private void gotoPhoneActivity() {
        LogUtil.e("TASK", "&=gotoPhoneActivity==========================>>");
        Intent intent = new Intent(getActivity(), AddressBookSelectActivity.class);
        intent.putExtra("ids", idSet);
        intent.putExtra("invitation", true);
        intent.putExtra("show_type", 2);
        intent.putExtra("requestCode", PHONE_CONTACTS_REQUEST);//请求值
        getActivity().startActivityForResult(intent, PHONE_CONTACTS_REQUEST);
    }

    /**
     * Adds contacts picked in the contact picker to the default group. data must carry a
     * selectLinkman list, since its size is read before any check. Ids already in members are
     * dropped first: picking a, b and c while b is a member posts only a and c. When nothing is
     * left no request is sent; otherwise it posts o=1, i=0 and the ids as bl, then reloads.
     */
    public  void addMember(Intent data) {//往默认分组添加成员
        List<String> selection = data.getStringArrayListExtra("selectLinkman");
        LogUtil.i(TAG, "addMember data:" + data.getDataString());
        LogUtil.i(TAG, "selection size:" + selection.size());

        if (members != null) {//排除选中的existIds
            ArrayList<String> arrString = new ArrayList<String>();
            try {
                for (int i = 0; i < selection.size(); i++) {
                    String str = selection.get(i);
                    for (int j = 0; j < members.length(); j++) {//排除existIds
                        if (str.equals(members.getJSONObject(j).optString("i"))) {
                            arrString.add(str);
                        }
                    }
                }
                // removeAll drops every occurrence of each matched id from selection.
                selection.removeAll(arrString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (selection.size() == 0) {
            LogUtil.i(TAG, "selection size:" + selection.size());
        } else {
            JSONArray arrayJson = new JSONArray();
            for (String str : selection) {
                LogUtil.i(TAG, "selection str" + str);
                arrayJson.put(str);
            }

            try {
                if (selection.size() > 0) {
                    RequestParams params = new RequestParams();
                    params.put("o", Integer.parseInt("1"));
                    params.put("i", Integer.parseInt("0"));
                    params.put("bl", arrayJson);
                    params.setUseJsonStreamer(true);
                    GStoneHttpClient client = GStoneHttpClient.create(true);
                    client.post(getActivity(), Config.getEditBuddyGroupUrl(), params, new IJSONCallback() {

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
                        public void onFailure(int status, String text) {
                            ToastUtils.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                        }
                    }, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a dialog for a group: type 0 creates (childGroupBean may be null), type 1 renames and
     * type 2 deletes. Only types 0 and 1 open the soft keyboard and use the text field; delete
     * hides it and shows the description block. Confirm checks that the trimmed name is non-empty
     * and not already a group name before closing; on a failed check the dialog stays open and a
     * toast explains why.
     */
    private void showOptionChildGroupDialog(final int type, final ChildGroupBean childGroupBean){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_rounded_miaobian);
        dialog.setContentView(R.layout.dialog_option_group);
        
		LinearLayout deleteDescriptionLl = (LinearLayout) dialog.findViewById(R.id.dialog_add_or_update_delete_description_ll);
		final EditText editText = (EditText) dialog.findViewById(R.id.dialog_add_or_update_et);
		TextView dialogTitleTv = (TextView) dialog.findViewById(R.id.dialog_add_or_update_title_tv);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.dialog_add_or_update_cancel_tv);
        TextView confirmTv = (TextView) dialog.findViewById(R.id.dialog_add_or_update_confirm_tv);
        
        if (type == 1) {//更新分组
        	editText.setText(childGroupBean.getName());
        	// Places the cursor after the current name so typing appends to it.
        	editText.setSelection(childGroupBean.getName().length());
        	dialogTitleTv.setText("编辑分组");
        	showInputDialog(dialog);
        }else if(type == 0){//添加分组
            dialogTitleTv.setText("新建分组");
        	editText.setHint("请输入分组名称");
        	showInputDialog(dialog);
        }else{//删除分组
        	dialogTitleTv.setText("删除分组："+childGroupBean.getName());
        	deleteDescriptionLl.setVisibility(View.VISIBLE);
        	editText.setVisibility(View.GONE);
        }
        
        cancelTv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	 String groupName = editText.getText().toString().trim();
            	 // Delete needs no name, so it skips validation and closes at once.
            	 if (type == 2) {//无需判断
                     dialog.dismiss();
                     deleteChildGroup(childGroupBean);
                 }else{
                     if (TextUtils.isEmpty(groupName)) {//分组名称不能为空
                         ToastUtils.makeText(getActivity(), "分组名称不能为空", Toast.LENGTH_SHORT);
                     }else if (mChildGroupAdapter.HasGroup(groupName)) {
                         ToastUtils.makeText(getActivity(), "分组已经存在", Toast.LENGTH_SHORT);
                     }else{
                         dialog.dismiss();
                         if (type == 0) {//增加子组
                             addChildGroup(groupName);
                         }else if(type == 1){//编辑子组
                             // The bean held by the adapter gets the new name before the request
                             // is sent, so it carries that name locally even if the post fails,
                             // until the next reload replaces the list.
                             childGroupBean.setName(groupName);
                             updateChildGroup(childGroupBean);
                         }
                     }
                 }
             }
        });
        dialog.show();
        
    }
    
    /**
     * Posts o=1 with the name to the group endpoint and redraws the screen from a new fetch on
     * success; on failure the server text is shown.
     */
    private void addChildGroup(String groupName){
        RequestParams params = new RequestParams();
        params.put("o", Integer.parseInt("1"));
        params.put("n",groupName);
        params.setUseJsonStreamer(true);
        GStoneHttpClient client = GStoneHttpClient.create(true);
        try {
            client.post(getActivity(), Config.getBuddyGroupUrl(), params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        LogUtil.i(TAG, "addChildGroup  return json: "+json.toString());
                        bindGroupMembers();//刷新界面
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int status, String text) {
                    ToastUtils.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                }}, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Posts o=2 with the bean's id and new name; on success the list is reloaded.
     */
    private void updateChildGroup(ChildGroupBean childGroupBean){
        RequestParams params = new RequestParams();
        params.put("o", Integer.parseInt("2"));
        params.put("n", childGroupBean.getName());
        params.put("i", childGroupBean.getId());
        params.setUseJsonStreamer(true);
        GStoneHttpClient client = GStoneHttpClient.create(true);
        try {
            client.post(getActivity(), Config.getBuddyGroupUrl(), params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        LogUtil.i(TAG, "updateChildGroup  return json: "+json.toString());
                        bindGroupMembers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int status, String text) {
                    ToastUtils.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                }}, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Posts o=3 with only the group id; the row stays until the reload after success removes it.
     */
    private void deleteChildGroup(ChildGroupBean childGroupBean){
        RequestParams params = new RequestParams();
        params.put("o", Integer.parseInt("3"));
        params.put("i", childGroupBean.getId());
        params.setUseJsonStreamer(true);
        GStoneHttpClient client = GStoneHttpClient.create(true);
        try {
            client.post(getActivity(), Config.getBuddyGroupUrl(), params, new IJSONCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        LogUtil.i(TAG, "addChildGroup  return json: "+json.toString());
                        bindGroupMembers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int status, String text) {
                    ToastUtils.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                }}, true);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Opens the member screen for the default group, passing id "0" and the group name literal,
     * with the same request code as the group rows.
     */
    private void gotoChildGroupMemberActivity(){
        Intent defaultGroupintent = new Intent(getActivity(),ChildGroupMembersActivity.class);
        defaultGroupintent.putExtra("group_id","0");//组id
        defaultGroupintent.putExtra("group_name", "客户");//组name
        getActivity().startActivityForResult(defaultGroupintent,
                					ChildGroupAdapter.SHOW_CHILD_GROUP_MEMBER_REQUEST);
    }
    /**
     * Builds a ContactInfo from the member and picks a screen by mid prefix: a mid starting with e
     * opens LawyerActivity with the rest parsed as an int id, so "e42" gives 42 and a non-numeric
     * rest throws NumberFormatException; any other mid opens ContactsOperationActivity. Both
     * receive the ContactInfo extra.
     */
    private void goContactsOperationActivity(MemberInfo item){
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setUsr_uri(item.getMid());
        contactInfo.setPhoneNumber("");
        contactInfo.setType(item.getType());
        contactInfo.setName(item.getName());
        contactInfo.setInFriendList(true);
        contactInfo.setRegistered(true);
        Intent intent;
        if(item.getMid().startsWith("e")) {
            intent = new Intent(getActivity(),LawyerActivity.class);
            intent.putExtra("id",Integer.parseInt(item.getMid().substring(1)));
        }else {
            intent = new Intent(getActivity(),ContactsOperationActivity.class);
        }
        LogUtil.i(TAG, "goContactsOperationActivity");
        intent.putExtra("ContactInfo", contactInfo);
        getActivity().startActivity(intent);
    }

	@Override
	public void onClick(View v) {
		// Every click is ignored while logged out.
		if(AppContext.isLogined()){
			Intent intent;
			switch (v.getId()) {
				case R.id.lv_document://档案库
                    Tools.activityJump(getActivity(), MyDocumentActivity.class, false);
					break;
				case R.id.lv_car://找专家
                    AppUser currentUser = AppContext.getCurrentUser();
    				// A null current user skips the certify prompt and goes straight to expert
    				// search; only a known, uncertified user is sent to certify.
    				if(currentUser != null && !currentUser.isCertified()){
    					ITipHelper tipHelper = new ITipHelper();
    					tipHelper.toCertify(getActivity());
    				}else{
                        Tools.activityJump(getActivity(), SearchExpertMainActivity.class, false);
                    }
					break;
				case R.id.lv_pay_item://项目管理
                    Tools.activityJump(getActivity(), ProjectManagementActivity.class, false);
					break;
				case R.id.lv_contact://通讯录
                    Tools.activityJump(getActivity(), AddressBookActivity.class, false);
					break;
				case R.id.my_client_fragment_info_rl:
					if(AppContext.isLogined()){
						intent = new Intent(getActivity(), LawyerActivity.class);
						getActivity().startActivity(intent);
					}
					break;
				case R.id.my_client_fragment_portrait_civ:
					intent = new Intent(getActivity(), LawyerActivity.class);
					getActivity().startActivity(intent);
					break;
				case R.id.lv_application_certification://申请认证
                    HashMap<String, Object> maps = new HashMap<>();
                    maps.put("from_main_page", true);
                    Tools.activityJump(getActivity(), BecomeCertifyLawyerActivity.class, false, maps);
					break;
				case R.id.my_client_fragment_my_barcode_tv:
					
					MyBarCodeDialog myBarCodeDialog = new MyBarCodeDialog(getActivity());
					myBarCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface arg0) {
							// Called directly to reload the avatar, groups and certification badge
							// after the barcode dialog closes.
							onResume();
						}
					});
					myBarCodeDialog.show();
					break;
				case R.id.my_client_fragment_default_group_title_rl:
					gotoChildGroupMemberActivity();
					break;
				case R.id.my_client_fragment_add_group_tv:
					showOptionChildGroupDialog(0, null);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Clears the two focus flags and asks for the soft keyboard to be shown when the dialog window
	 * appears, so the name field can be typed into right away.
	 */
	private void showInputDialog(Dialog ad) {
    	ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
    	ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
    }
    
    @Override
    public void onResume(){
        super.onResume();
        LogUtil.i(TAG, "onResume");
        // The null checks skip refresh steps whose views or adapter have not been created.
        if(AppContext.isLogined()){
            if(mPortraitIv != null){
            	initAvtor();
            }
            if (mGroupMemberAdapter2 != null) {
				bindGroupMembers();
			}
            
            AppUser currentUser = AppContext.getCurrentUser();
            // Certified users see addV and lose the apply link; others see the apply link and no
            // addV.
            if(currentUser.isCertified()){
            	applyCertif.setVisibility(View.GONE);
            	addV.setVisibility(View.VISIBLE);
            }else{
            	addV.setVisibility(View.GONE);
            	if(applyCertif.getVisibility() == View.GONE){
            		applyCertif.setVisibility(View.VISIBLE);
            	}
            }
        }
    }
    
    @Override
    public void onStart() {
    	LogUtil.i(TAG, "onResume");
    	super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "onActivityResult");
        // Only successful results with data are handled, and PHONE_CONTACTS_REQUEST is the only
        // code acted on here.
        if (Activity.RESULT_OK == resultCode) {
            if(data != null) {
                switch (requestCode) {
                    case PHONE_CONTACTS_REQUEST:
                        addMember(data);
                        break;
                    default:
                        break;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	/**
	 * Lays the grid adapter's views out in rows of five inside mDefaultGroupRl, using leftMargin
	 * and topMargin as absolute positions. margin splits the width left after two insets and five
	 * tiles into four equal gaps, and is also the vertical gap between rows. Example: a 1080px row
	 * at density 3 gives left 60; with a 150px tile, margin = (1080-120-750)/4 = 52 after integer
	 * division, so tiles start at 60, 262, 464, 666 and 868.
	 */
	void setDefaultGroupMembersN(){
        // Skipped when detached, since dip conversion and resources need the activity.
        if (getActivity() != null) {
            final int count = mGroupMemberAdapter2.getCount();
            final int top = UnitUtils.dip2px(getActivity(), 14);//头像顶部距离父控件多少距离
            final int left = UnitUtils.dip2px(getActivity(), 20);//头部左边距离父控件多少距离
            final int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_new);//头像大小
            final int margin = (scrRect.right - left * 2 - size * 5) / 4;//头像的横向间距
            int start_x = left, start_y = top, itemH = 0;
            // Padding is cleared when the last row holds a single tile, as with 1 or 6 tiles;
            // other counts keep the layout's padding.
            if (1 == (count % 5))
                mDefaultGroupRl.setPadding(0, 0, 0, 0);

            for (int i = 0; i < count; i++) {
                View convertView = null;
                if (mDefaultGroupRl.getChildCount() > i) {
                    convertView = mDefaultGroupRl.getChildAt(i);
                }
                View v = mGroupMemberAdapter2.getView(i, convertView, mDefaultGroupRl);
                // Height is taken once, from the first view, measuring it when it has no size yet,
                // and every tile uses that height.
                if (0 == itemH) {
                    if (v.getMeasuredHeight() == 0) {
                        v.measure(size, size);
                    }
                    itemH = v.getMeasuredHeight();
                }

                // The cast needs the adapter view's layout params to be
                // RelativeLayout.LayoutParams; getView is given mDefaultGroupRl as parent.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                params.leftMargin = start_x;
                params.topMargin = start_y;
                params.width = size;
                params.height = itemH;
                v.setLayoutParams(params);

                // After every fifth tile x returns to the left inset and y moves down one row;
                // otherwise x advances by one tile plus the gap.
                if ((i + 1) % 5 == 0) {
                    start_x = left;
                    start_y = start_y + itemH + margin;
                } else {
                    start_x = start_x + size + margin;
                }
                if (null == convertView) {
                    mDefaultGroupRl.addView(v);
                }
            }
            // Drops leftover children from an earlier, larger layout so only count tiles remain.
            if (mDefaultGroupRl.getChildCount() > count) {
                mDefaultGroupRl.removeViews(count, mDefaultGroupRl.getChildCount() - count);
            }
        }
    }

}
