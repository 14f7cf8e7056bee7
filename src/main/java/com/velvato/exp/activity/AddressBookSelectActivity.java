/*
 * Lists the current user's contact buddies from the local database, sorted by pinyin, and lets the
 * user tick the ones to add. Each ContactInfo carries its own checked flag, which the row's check
 * box writes and the confirm button reads, so a selection survives row recycling. Contacts whose
 * uri is in the passed "ids" set show an "added" label instead of a check box.
 */
package com.velvato.exp.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.common.context.AppContext;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.exp.R;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.db.LocalDataManager;
import com.velvato.exp.utils.PinyinComparatorForAddressBook;
import com.velvato.exp.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 从通讯录勾选好友；"ids" 中的已是成员，不可再选。确定后以 "selectLinkman"（uri）和
 * "selectLinkman_name"（名字）返回
 */
public class AddressBookSelectActivity extends BaseActivity {
	private List<ContactInfo> contacts;
	/**
	 * May be null when the caller passes no "ids"; getView treats that as nothing already added.
	 */
	private HashSet<String> ids;

	@Override
	public void resetNavigation() {
		centralTitle.setText(R.string.screensb_select_linkman);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText(R.string.screensb_ok);
		rightTv.setOnClickListener(this);
	}

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_address_book_select;
	}

	@Override
	protected void initView() {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		ids = (HashSet<String>) getIntent().getSerializableExtra("ids");
		contacts = LocalDataManager.getInstance(this).queryContactBuddy(AppContext.getCurrentUser().getUid());
		// The sort must come before display: getView shows a section letter only where it differs
		// from the previous row's, which groups correctly only in sorted order.
		Collections.sort(contacts, new PinyinComparatorForAddressBook());
		ListView listView = (ListView) findViewById(R.id.lv_address_book_select);
		listView.setEmptyView(findViewById(R.id.tv_address_book_select_empty));
		listView.setAdapter(new SelectAdapter());
	}

	@Override
	public void handleOnclick(View v) {
		if (v.getId() == R.id.lv_right_tv) {
			// Both lists are filled in the same loop, so the returned uris and names line up by
			// index.
			ArrayList<String> uris = new ArrayList<String>();
			ArrayList<String> names = new ArrayList<String>();
			for (ContactInfo contact : contacts) {
				if (contact.isChecked()) {
					uris.add(contact.getUsr_uri());
					names.add(contact.getName());
				}
			}
			Intent data = new Intent();
			data.putStringArrayListExtra("selectLinkman", uris);
			data.putStringArrayListExtra("selectLinkman_name", names);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		return false;
	}

	private class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.activity_addressbood_select_item, parent, false);
			}
			final ContactInfo contact = contacts.get(position);
			TextView tvLetter = Tools.getWidget(view, R.id.phone_catalog);
			// Example: sort letters A, A, B show the letter on rows 0 and 2 only.
			boolean firstOfLetter = position == 0
					|| !TextUtils.equals(contact.getSortLetters(), contacts.get(position - 1).getSortLetters());
			tvLetter.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
			tvLetter.setText(contact.getSortLetters());
			((TextView) Tools.getWidget(view, R.id.phone_title)).setText(contact.getName());
			((SimpleDraweeView) Tools.getWidget(view, R.id.civ_phone_contacts)).setImageURI(
					GstoneUtil.getHeadUri(contact.getHeadPath()));
			// An already-added contact gets the label, and its check box is made INVISIBLE rather
			// than GONE so the row layout does not shift.
			boolean added = ids != null && ids.contains(contact.getUsr_uri());
			TextView tvAdded = Tools.getWidget(view, R.id.linkman_has_added_tv);
			tvAdded.setText(R.string.screensb_added);
			tvAdded.setVisibility(added ? View.VISIBLE : View.INVISIBLE);
			CheckBox cb = Tools.getWidget(view, R.id.cb_linkman);
			cb.setVisibility(added ? View.INVISIBLE : View.VISIBLE);
			// The old listener is cleared before setChecked; otherwise restoring a recycled view's
			// state would fire the previous row's listener and write this value into another
			// contact.
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(contact.isChecked());
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					contact.setChecked(isChecked);
				}
			});
			return view;
		}
	}
}
