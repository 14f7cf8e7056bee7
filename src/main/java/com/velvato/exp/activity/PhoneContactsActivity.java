/*
 * Lists the phone book's mobile contacts and marks which of them are registered users, by posting
 * all numbers to the server and matching the reply back by phone number. initData fills contacts
 * and shows them at once; queryRegistered then updates the same objects in place and refreshes the
 * adapter. A tap opens a lawyer page for uris starting with "e" and the contact screen otherwise.
 * The batch-invite button copies the unregistered contacts into the static SOURCE_DATA before
 * starting BatchInvitationActivity.
 */
package com.velvato.exp.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.exp.R;
import com.velvato.exp.adapter.PhoneContactAdapter;
import com.velvato.exp.config.Config;
import com.velvato.exp.content.PhonebookMgr;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机联系人：通讯录中的手机号经QueryByMobile.do查出已注册的用户；点开联系人页（加好友、发消息或邀请），
 * 未注册的可批量短信邀请
 */
public class PhoneContactsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/** 交给BatchInvitationActivity的未注册联系人 */
	public static List<ContactInfo> SOURCE_DATA;

	/**
	 * PhonebookMgr fills this list in initData and the registration query then edits it in place;
	 * the adapter holds this same list.
	 */
	private ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
	private PhoneContactAdapter adapter;

	@Override
	public void resetNavigation() {
		centralTitle.setText(R.string.screensb_phone_contacts);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText(R.string.screensb_batch_invite);
		rightTv.setOnClickListener(this);
	}

	@Override
	protected int setConentViewLayoutId() {
		return R.layout.activity_phone_contacts;
	}

	@Override
	protected void initView() {
		adapter = new PhoneContactAdapter(this, contacts);
		ListView listView = (ListView) findViewById(R.id.lv_phone_contacts);
		listView.setEmptyView(findViewById(R.id.tv_phone_contacts_empty));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		PhonebookMgr.getPhonebookMobile(this, contacts);
		adapter.notifyDataSetChanged();
		// No request is sent for an empty phone book.
		if (!contacts.isEmpty()) {
			queryRegistered();
		}
	}

	private void queryRegistered() {
		JSONArray numbers = new JSONArray();
		for (ContactInfo contact : contacts) {
			numbers.put(contact.getPhoneNumber());
		}
		RequestParams params = new RequestParams();
		// All numbers go in one request as a JSON array under pl, and setUseJsonStreamer sends the
		// params as a JSON body.
		params.put("pl", numbers);
		params.put("t", Integer.valueOf(2));
		params.setUseJsonStreamer(true);
		try {
			GStoneHttpClient.create(true).post(this, Config.getQueryByPhoneNum(), params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					JSONArray users = json.optJSONArray("s");
					// A missing s array leaves every contact unchanged.
					for (int i = 0; users != null && i < users.length(); i++) {
						JSONObject user = users.optJSONObject(i);
						String uri = user.optString("u", "");
						// Each returned user is matched against every contact, so all contacts
						// sharing a number get the same data; the cost grows with users times
						// contacts.
						for (ContactInfo contact : contacts) {
							if (contact.getPhoneNumber().equals(user.optString("p"))) {
								contact.setType(user.optInt("t", -1));
								// An empty or missing u marks the contact unregistered and leaves
								// its uri and friend flag as they were.
								contact.setRegistered(!uri.equals(""));
								if (!uri.equals("")) {
									contact.setUsr_uri(uri);
									contact.setInFriendList(Utils.checkIsFriend(mContext, uri));
								}
								contact.setHeadPath(user.optString("por"));
								contact.setCertifiStatus(user.optInt("sts"));
							}
						}
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int code, String description) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactInfo contact = contacts.get(position);
		// A uri such as e42 opens the lawyer page for id 42 instead of the contact screen.
		if (contact.getUsr_uri() != null && contact.getUsr_uri().startsWith("e")) {
			IntentUtils.gotoLawyerActivity(this, Integer.parseInt(contact.getUsr_uri().substring(1)));
			return;
		}
		Intent intent = new Intent(this, ContactsOperationActivity.class);
		intent.putExtra("ContactInfo", contact);
		startActivity(intent);
	}

	@Override
	public void handleOnclick(View v) {
		if (v.getId() == R.id.lv_right_tv) {
			// Rebuilt on every click from the registration flags as they stand at that moment.
			SOURCE_DATA = new ArrayList<ContactInfo>();
			for (ContactInfo contact : contacts) {
				if (!contact.isRegistered()) {
					SOURCE_DATA.add(contact);
				}
			}
			startActivity(new Intent(this, BatchInvitationActivity.class));
		}
	}

	@Override
	protected boolean handleSelfMsg(Message msg) {
		return false;
	}
}
