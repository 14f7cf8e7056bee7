/*
 * Feeds a pinned-section list of phone contacts in which items of type 1 are pinned section
 * headers and all others are contact rows. getItemViewType returns that item type, so the list
 * view recycles header views and contact views separately, and only contact views carry the
 * ViewHolder tag that getView reuses. Contact rows show the avatar, the name, a phone or company
 * line and a certification badge.
 */
package com.velvato.exp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.storage.AvatarLoader;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.common.widget.PinnedSectionListView;
import com.velvato.exp.R;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.utils.Tools;

import java.util.ArrayList;

/**
 * @ClassName: PhoneContactAdapter
 * @Description: 通讯录适配器
 */
public class PhoneContactAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	ArrayList<ContactInfo> datas;
	private LayoutInflater inflater;
	private Activity context;
	private AvatarLoader avatarLoader;

	static class ViewHolder {
		SimpleDraweeView circleImageView;
		TextView tvName;
		TextView tvPhone;
		FrameLayout addCertifyFl;
	}

	public PhoneContactAdapter(Activity context, ArrayList<ContactInfo> list) {
		datas = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
		avatarLoader = new AvatarLoader();
	}


	public ContactInfo getCurrentItem(int position) {
		return datas.get(position);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		ContactInfo contactInfo = datas.get(position);
		// Header rows also pass through this step, but their branch below inflates its own layout
		// and never reads holder; a recycled header view has no tag, so holder is null for it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_phone_contact_item, parent, false);
			holder = new ViewHolder();
			holder.circleImageView = (SimpleDraweeView) convertView.findViewById(R.id.contact_ci);
			holder.addCertifyFl = (FrameLayout)convertView.findViewById(R.id.add_certify_fl);
			holder.tvName = (TextView) convertView.findViewById(R.id.contact_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.contact_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (contactInfo.itemType == 1) {
			// A header layout is inflated on every bind, replacing any recycled view, and its grey
			// divider is hidden only for the first row.
			convertView = inflater.inflate(R.layout.layout_phone_contact_item_section, parent, false);
			TextView textView = (TextView) convertView.findViewById(R.id.contact_section_tv);
			textView.setText(contactInfo.getSectionTitle());
			View tvGray = convertView.findViewById(R.id.contact_section_v1);
			if (position == 0) {
				tvGray.setVisibility(View.GONE);
			} else {
				tvGray.setVisibility(View.VISIBLE);
			}
		} else {
			holder.tvName.setText(contactInfo.getName());
			//只显示公司信息的情况
			if (contactInfo.getPhoneNumber()==null
					&&contactInfo.getCompany()!=null
					&& !"".equals(contactInfo.getCompany()) ) {
				holder.tvPhone.setText(contactInfo.getCompany());
			}else{
				holder.tvPhone.setVisibility(View.VISIBLE);
				if (!Tools.isEmpty(contactInfo.getPhoneNumber())) {
					holder.tvPhone.setText("手机号： " + contactInfo.getPhoneNumber());
				} else {
					holder.tvPhone.setText("");
				}
			}
			//是否认证
			holder.addCertifyFl.setVisibility(View.GONE);
			if(contactInfo.getCertifiStatus()==2){
				holder.addCertifyFl.setVisibility(View.VISIBLE);
			}

			holder.circleImageView.setImageURI(GstoneUtil.getHeadUri(contactInfo.getHeadPath()));

		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Every item type must be 0 or 1 to fit within these two view types.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return datas.get(position).getItemType();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

}
