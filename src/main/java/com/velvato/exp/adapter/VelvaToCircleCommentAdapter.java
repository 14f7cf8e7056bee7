/*
 * Drives a post's detail list. Row 0 is a like strip built from the first item's love list, and
 * every later row is one comment. Comment rows show avatar, badge, nickname, friendly time and
 * content, with a reply target prefixed when present. The viewer may delete a comment when they
 * are the post owner or the commenter. All taps are reported to the
 * VelvaToCircleCommentOnClickListener passed in, which decides what to do.
 */
package com.velvato.exp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.base.BaseListAdapter;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.FriendDateFormat;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.utils.UnitUtils;
import com.velvato.exp.R;
import com.velvato.exp.data.VelvaToCircleCommentBean;
import com.velvato.exp.data.VelvaToCircleFeedLoveBean;

import java.util.List;

/**
 * 帖子详情的评论列表。第0行显示点赞人头像（取该项的点赞列表），其后每行一条评论；
 * 评论人本人和帖子作者可以删除评论
 */
public class VelvaToCircleCommentAdapter extends BaseListAdapter<VelvaToCircleCommentBean> {
	private Context mContext;
	/**
	 * Uri of the post's author; it is compared with the current user to allow deleting any
	 * comment.
	 */
	private String mOwnerUri;
	private VelvaToCircleCommentOnClickListener mListener;

	public interface VelvaToCircleCommentOnClickListener {
		void onClickContent(VelvaToCircleCommentBean commentBean);

		void onClickUserHead(VelvaToCircleCommentBean commentBean);

		void onClickUserName(VelvaToCircleCommentBean commentBean);

		void onClickDelete(VelvaToCircleCommentBean commentBean);

		void onClickLovePersionHead(VelvaToCircleFeedLoveBean loveBean);

		void onClickLove(VelvaToCircleCommentBean commentBean);
	}

	public VelvaToCircleCommentAdapter(Context context, String ownerUri, VelvaToCircleCommentOnClickListener listener) {
		super(context);
		mContext = context;
		mOwnerUri = ownerUri;
		mListener = listener;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		// The layout depends on the position because only row 0 uses item_feed_detail_love; the
		// view types ensure that a reused view matches.
		return LayoutInflater.from(mContext).inflate(
				position == 0 ? R.layout.item_feed_detail_love : R.layout.item_user_comment, parent, false);
	}

	@Override
	protected void freshConvertView(int position, View convertView, ViewGroup parent) {
		final VelvaToCircleCommentBean bean = getItem(position);
		// Row 0 uses only the bean's love list; its comment fields are not shown.
		if (position == 0) {
			freshLoveView(bean, convertView);
			return;
		}
		SimpleDraweeView head = (SimpleDraweeView) convertView.findViewById(R.id.item_user_comment_head_iv);
		head.setImageURI(GstoneUtil.getHeadUri(bean.getHeadPath()));
		convertView.findViewById(R.id.add_certify_fl).setVisibility(bean.getCertifiStatus() == 2 ? View.VISIBLE : View.GONE);
		TextView name = (TextView) convertView.findViewById(R.id.item_user_comment_name_tv);
		name.setText(bean.getNickName());
		((TextView) convertView.findViewById(R.id.item_user_comment_time_tv)).setText(FriendDateFormat.friendlyTime(bean.getTime()));
		String content = bean.getContent();
		// Example: destination 5 with nickname "Ann" and content "ok" shows "回复Ann: ok". A null or
		// zero destination, or an empty nickname, shows the content alone.
		if (bean.getDestination() != null && bean.getDestination() > 0 && !TextUtils.isEmpty(bean.getDestinationNickName())) {
			content = "回复" + bean.getDestinationNickName() + ": " + content;
		}
		((TextView) convertView.findViewById(R.id.item_user_comment_content_tv)).setText(content);
		String me = AppContext.getCurrentUser().getUri();
		View delete = convertView.findViewById(R.id.item_user_comment_delete_tv);
		delete.setVisibility(me.equals(mOwnerUri) || me.equals(bean.getUri()) ? View.VISIBLE : View.GONE);
		// One listener serves all four views and dispatches by view id. A tap anywhere else on the
		// row counts as a content click.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.item_user_comment_head_iv) {
					mListener.onClickUserHead(bean);
				} else if (v.getId() == R.id.item_user_comment_name_tv) {
					mListener.onClickUserName(bean);
				} else if (v.getId() == R.id.item_user_comment_delete_tv) {
					mListener.onClickDelete(bean);
				} else {
					mListener.onClickContent(bean);
				}
			}
		};
		head.setOnClickListener(click);
		name.setOnClickListener(click);
		delete.setOnClickListener(click);
		convertView.setOnClickListener(click);
	}

	private void freshLoveView(final VelvaToCircleCommentBean bean, View convertView) {
		List<VelvaToCircleFeedLoveBean> loveList = bean.getLoveList();
		boolean hasLove = loveList != null && loveList.size() > 0;
		View heart = convertView.findViewById(R.id.item_feed_detail_love_iv);
		LinearLayout heads = (LinearLayout) convertView.findViewById(R.id.item_feed_detail_love_heads_ll);
		heart.setVisibility(hasLove ? View.VISIBLE : View.GONE);
		heads.setVisibility(hasLove ? View.VISIBLE : View.GONE);
		heart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClickLove(bean);
			}
		});
		// Cleared on every bind, before the empty check, so rebinding never stacks heads and an
		// emptied list leaves none.
		heads.removeAllViews();
		if (!hasLove) {
			return;
		}
		// Heads are 30dp squares with a right margin of a fifth of that. At density 2 this gives
		// 60px heads with a 12px margin.
		int size = UnitUtils.dip2px(mContext, 30);
		for (final VelvaToCircleFeedLoveBean loveBean : loveList) {
			SimpleDraweeView iv = new SimpleDraweeView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = size / 5;
			iv.setImageURI(GstoneUtil.getHeadUri(loveBean.getHeadPath()));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onClickLovePersionHead(loveBean);
				}
			});
			heads.addView(iv, lp);
		}
	}
}
