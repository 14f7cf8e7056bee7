/*
 * Lists group members with an avatar, a name and a radio button, so that after a tap exactly one
 * member is marked checked. The constructor clears every item's checked flag, which changes the
 * caller's list. A radio tap rewrites all the flags so that only the tapped position stays
 * checked, then redraws. Avatars come from AvatarLoader, using the member uri plus ".png" as the
 * file name, and the image view's tag stops results meant for a recycled row from landing on the
 * wrong member.
 */
package com.velvato.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.velvato.common.net.IBitmapCallback;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.exp.R;
import com.velvato.exp.data.GroupMemberInfo;

import java.util.List;

public class GroupMemberInfoAdapter extends BaseAdapter {
	private List<GroupMemberInfo> list;
	private LayoutInflater mInflater;
	private Context context;
	private AvatarLoader loader;

	public GroupMemberInfoAdapter(Context context, List<GroupMemberInfo> list) {
		this.context = context;
		this.list = list;
		this.loader = new AvatarLoader(9);
		this.mInflater = LayoutInflater.from(context);
		// Iterates the list directly, so a null list fails here even though getCount tolerates
		// null.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setChecked(false);
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		final ViewHolder viewHolder;
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.item_member, null);
			viewHolder = new ViewHolder();
			viewHolder.avator = (ImageView) contentView
					.findViewById(R.id.imageView);
			viewHolder.ctv = (TextView) contentView
					.findViewById(R.id.checkedTextView);
			viewHolder.cb = (RadioButton) contentView
					.findViewById(R.id.rb_member);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		// Rows are recycled, so the current position is stored on the button and read back when it
		// is clicked rather than captured once.
		viewHolder.cb.setTag(position);
		viewHolder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = viewHolder.cb.getTag();
				viewHolder.cb.setChecked(true);
				for (int i = 0; i < list.size(); i++) {
					// The tag is a boxed Integer, and i is boxed for equals, so this compares
					// values; for example tag 2 matches only i == 2.
					if (tag.equals(i)) {
						list.get(i).setChecked(true);
					} else {
						list.get(i).setChecked(false);
					}
				}
				notifyDataSetChanged();
			}
		});

		GroupMemberInfo item = list.get(position);
		final String uri = item.getUri();
		if (uri != null && !"".equals(uri)) {
			final String avatar_fileName = uri + ".png";
			// The placeholder is set only when the avatar is not already cached locally, so a
			// cached image is not covered by the default first.
			if (!loader.isLocalCached(context, avatar_fileName, 0)) {
				viewHolder.avator.setImageResource(R.drawable.icon_headimage);
			}
			// Marks which file this row now expects, so the callback can drop a bitmap that
			// arrives after the row has been reused for another member.
			viewHolder.avator.setTag(avatar_fileName);
			try {
				loader.loadAvatar(context, avatar_fileName,
						new IBitmapCallback() {

							@Override
							public void OnSuccess(String uri, final Bitmap bmp) {
								if (viewHolder.avator.getTag() != null && viewHolder.avator.getTag().equals(avatar_fileName)) {
									// When the callback's uri is non-null the bitmap is posted
									// through runOnUiThread, so the context here must be an
									// Activity.
									if (uri == null) {
										viewHolder.avator.setImageBitmap(bmp);
									} else {
										((Activity) context)
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														viewHolder.avator.setImageBitmap(bmp);
													}
												});
									}
								}
							}

							@Override
							public void OnFailure(String uri) {

							}

						});
			} catch (OSSException e) {
				e.printStackTrace();
			}
		} else {
			// Clearing the tag makes any pending callback for the row's earlier member fail the
			// tag check.
			viewHolder.avator.setTag(null);
			viewHolder.avator.setImageResource(R.drawable.icon_headimage);
		}

		viewHolder.ctv.setText(item.getName());
		// Set from the model at the end, because a recycled button may still show another row's
		// checked state.
		viewHolder.cb.setChecked(item.isChecked());
		return contentView;
	}

	class ViewHolder {
		ImageView avator;
		TextView ctv;
		RadioButton cb;
	}
}
