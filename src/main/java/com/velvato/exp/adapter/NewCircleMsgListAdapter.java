/*
 * Binds circle notices to rows showing the commenter's avatar, name, a comment or like marker, the
 * related feed text, a friendly time and a certification badge. Rows are recycled through a
 * ViewHolder kept in the row's tag, so getView rewrites the fields it uses for each position
 * instead of relying on the inflated defaults. The adapter reads the caller's list directly and
 * keeps no copy of it.
 */
package com.velvato.exp.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.data.CircleNotice;
import com.velvato.common.utils.FriendDateFormat;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.exp.R;

import java.util.ArrayList;
import java.util.List;

public class NewCircleMsgListAdapter extends BaseAdapter {

	/** 与该适配器关联的list */
	private List<CircleNotice> list = new ArrayList<CircleNotice>();
	/** 布局管理者 */
	private LayoutInflater inflater = null;
	/** 上下文对象 */
	private Activity activity;

	/**
	 * 创建该适配器的构造方法
	 * 
	 * @param activity 当前上下文对象
	 * @param list 与该适配关联的list
	 */
	public NewCircleMsgListAdapter(Activity activity, List<CircleNotice> list) {
		// The passed list replaces the initial empty one, so changes the caller later makes to it
		// appear after notifyDataSetChanged; a null list would throw in getCount.
		this.list = list;
		this.activity = activity;
		this.inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		CircleNotice circleNotice = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing parent with attach set to false lets the layout's own parameters apply
			// without adding the row here, since the list view adds it itself.
			convertView = inflater.inflate(R.layout.circle_new_msg_item, parent, false);
			holder.civ = (SimpleDraweeView) convertView.findViewById(R.id.circle_new_msgz_item_civ);
			holder.addCertifyFl = (FrameLayout)convertView.findViewById(R.id.add_certify_fl);
			holder.tvName = (TextView) convertView.findViewById(R.id.circle_new_msgz_item_name_tv);
			holder.tvContent = (TextView) convertView.findViewById(R.id.circle_new_msgz_item_content_tv);
			holder.tvTime = (TextView) convertView.findViewById(R.id.circle_new_msgz_item_time_tv);
			holder.tvFeedContent = (TextView) convertView.findViewById(R.id.circle_new_notice_item_feed_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(circleNotice.getName());
		/* 如果评论类型为1，则显示喜欢；为0则显示评论内容 */
		if (circleNotice.getCommentType() == 1) {
			Drawable drawable = activity.getResources().getDrawable(R.drawable.love_checked_icon);
			// setCompoundDrawables draws using the drawable's bounds, so these are set to its
			// minimum size first; without this the icon would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvContent.setCompoundDrawables(drawable, null, null, null);
			holder.tvContent.setText("");
		} else  if (circleNotice.getCommentType() == 0){
			holder.tvContent.setText("");
			// Clearing the drawable matters for a recycled row that last showed a like, which
			// would otherwise keep the icon beside the comment text.
			holder.tvContent.setCompoundDrawables(null, null, null, null);
			holder.tvContent.setText(circleNotice.getCommentContent());
		}
		// When the feed content is null, the feed text of a recycled row is cleared.
		if (circleNotice.getFeedContent() != null) {
			holder.tvFeedContent.setText(circleNotice.getFeedContent());
		} else {
			holder.tvFeedContent.setText("");
		}
		holder.tvTime.setText(FriendDateFormat.friendlyTime(circleNotice.getCommentTime()));
		holder.civ.setImageURI(GstoneUtil.getHeadUri(circleNotice.getHeadPath()));
		//是否认证
		holder.addCertifyFl.setVisibility(View.GONE);
		if(circleNotice.getCertifiStatus()==2){
			holder.addCertifyFl.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * 这个用于是否item的缓存
	 */
	class ViewHolder {

		/** 头像控件 */
		SimpleDraweeView civ;
		/** 用于是否认证 */
		FrameLayout addCertifyFl;
		/** 名字的TextView */
		TextView tvName;
		/** 内容的TextView */
		TextView tvContent;
		/** 评论内容的TextView */
		TextView tvFeedContent;
		/** 时间的TextView */
		TextView tvTime;

	}

}
