/*
 * Shows group members as rows with a name and an avatar image loaded asynchronously by key. load
 * parses a member JSON array through ChatGroupInfo and, for a non-green group, appends a
 * placeholder entry with showType 1. getView draws that placeholder as an add button instead of
 * loading an avatar.
 */
package com.velvato.gstonechat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.gstonechat.R;
import com.velvato.gstonechat.data.ChatGroupInfo;
import com.velvato.gstonechat.data.MemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 成员列表Adapter
 */
public class MemberAdapter extends ArrayAdapter<MemberInfo>{
	private AvatarLoader loader=new AvatarLoader();
	private Activity activity;
	public MemberAdapter(Context context, int resource, List<MemberInfo> objects) {
		super(context, resource, objects);
		// The cast requires an Activity, whose runOnUiThread delivers loaded avatars to the views.
		activity = (Activity)context;
	}
	
	/**
	 * 由群成员JSON数组建立；非绿石圈群在末尾加一个添加成员格（showType 1）
	 */
	public static MemberAdapter load(Context context, int resource, JSONArray members, boolean green) {
		ChatGroupInfo group = new ChatGroupInfo();
		group.setMemberJson(members.toString());
		group.convertMembersJsonToMemberList();
		// Copying into a new list keeps the appended placeholder out of the group object's own
		// member list.
		List<MemberInfo> list = new ArrayList<MemberInfo>(group.getAllMembers());
		if (!green) {
			MemberInfo add = new MemberInfo();
			add.setShowType(1);
			list.add(add);
		}
		return new MemberAdapter(context, resource, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_group_member, parent, false);
		}
		try {
			final MemberInfo item = getItem(position);
			TextView tvName = (TextView) convertView.findViewById(R.id.item_name);
			final ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.item_avatar);
			tvName.setText(item.getName());
			// The placeholder row clears the tag, so an avatar load still pending for this
			// recycled view no longer matches and cannot overwrite the add icon.
			if (item.getShowType() == 1) {
				ivAvatar.setTag(null);
				ivAvatar.setImageResource(R.drawable.btn_customer_add);
				return convertView;
			}
			//显示头像
			final String avatarKey = item.getMid()+".png";
			// The tag records which avatar this view currently wants; clearing the image first
			// stops a recycled row from showing the previous member's picture while loading.
			ivAvatar.setTag(avatarKey);
			ivAvatar.setImageDrawable(null);
			loader.loadAvatar(getContext(), avatarKey,new IBitmapCallback() {
				@Override
				public void OnSuccess(String objectKey, final Bitmap bmp) {
					// View changes must run on the UI thread, so the bitmap is posted there.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The tag check drops a bitmap that arrives after the view was reused
							// for another member, e.g. key "12.png" finishing while the view now
							// holds "34.png".
							if (avatarKey.equals(ivAvatar.getTag())) {
								ivAvatar.setImageBitmap(bmp);
							}
						}
					});
				}
				// On failure the ImageView is left empty, as it was cleared before the load.
				@Override
				public void OnFailure(String objectKey) {
					
				}
			});
		} catch (Exception e) {
			// Any failure while binding is logged, and the row is returned as far as it was
			// filled.
			e.printStackTrace();
		}
		return convertView;
	}
	
}
