/*
 * Supplies circular avatar views for a list of contacts through count, item, id and view methods,
 * without extending an Android adapter class, so its caller drives getView itself. Each newly
 * inflated view gets a ViewHolder, which is also appended to vhs. Avatars are set by
 * Utility.setAvatar from the contact's user uri plus ".png", with a default image as fallback.
 */
package com.velvato.exp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvato.exp.R;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.utils.Utility;
import com.velvato.exp.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollCirViewAdapter

{

	private LayoutInflater mInflater;
	private Context mContext;
	private List<ViewHolder> vhs = new ArrayList<ViewHolder>();
	private List<ContactInfo> buddyNotifies;

	public HorizontalScrollCirViewAdapter(Context context,
			List<ContactInfo> buddyNotifies) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.buddyNotifies = buddyNotifies;
	}

	public int getCount() {
		return buddyNotifies.size();
	}

	public Object getItem(int position) {
		return buddyNotifies.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			vhs.add(viewHolder);
			convertView = mInflater.inflate(
					R.layout.activity_index_gallery_item, parent, false);

			viewHolder.mImg = (CircleImageView) convertView
					.findViewById(R.id.id_index_gallery_item_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The image view carries its row position as a tag, replaced on every rebind of a reused
		// view.
		viewHolder.mImg.setTag(position);
		// Guards the lookup when the contact list is empty; callers then get a view with no avatar
		// set.
		if (buddyNotifies.size() > 0) {
			ContactInfo buddyNotify = buddyNotifies.get(position);
			// The context is cast to Activity here, so the adapter must be created with one.
			Utility.setAvatar((Activity) mContext, buddyNotify.getUsr_uri()
					+ ".png", viewHolder.mImg, R.drawable.default_avatar);
		}

		return convertView;
	}

	private class ViewHolder {
		CircleImageView mImg;
	}

}
