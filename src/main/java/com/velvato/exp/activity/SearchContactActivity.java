/*
 * Searches the phone's contacts and the server's expert users for the text typed into a search
 * box, and shows both in one sectioned, pinned list. On start the phonebook is read on a
 * background pool, a phone-to-name map is filled, and the numbers are posted to the server; the
 * reply builds infoList and marks registration and friend state on the local contacts. Each text
 * change filters infoList, or contacts until that reply arrives, into a "手机联系人" section. It then
 * asks the server for experts matching the cleaned keyword, and those are appended under a "绿石用户"
 * section. contactsList is the adapter's backing list and is changed by the text watcher, the
 * expert callback, the key listener and noResult, each followed by notifyDataSetChanged.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velvato.common.net.GStoneHttpClient;
import com.velvato.common.net.IJSONCallback;
import com.velvato.common.utils.AndroidUtil;
import com.velvato.common.utils.LogUtil;
import com.velvato.common.widget.EditTextWithDelete;
import com.velvato.common.widget.PinnedSectionListView;
import com.velvato.exp.R;
import com.velvato.exp.adapter.PhoneContactAdapter;
import com.velvato.exp.config.Config;
import com.velvato.exp.config.Constant;
import com.velvato.exp.content.PhonebookMgr;
import com.velvato.exp.data.ContactInfo;
import com.velvato.exp.utils.IntentUtils;
import com.velvato.exp.utils.Tools;
import com.velvato.exp.utils.Utils;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索联系人
 */
public class SearchContactActivity extends Activity {

	private String TAG = SearchContactActivity.class.getSimpleName();
	private PinnedSectionListView pListView;
	private TextView tvCancel;
	private EditTextWithDelete etSearch;
	private ArrayList<ContactInfo> contactsForShow = new ArrayList<ContactInfo>();//要显示的列表
	private ArrayList<String> friendUriList = new ArrayList<String>();//好友列表
	private ArrayList<ContactInfo> expertsDataArrayList = new ArrayList<ContactInfo>();//专家列表
	/**
	 * Static, so it is shared by every instance; validatePhone appends every local number to it,
	 * and the item click handler passes it to ContactsOperationActivity.
	 */
	public static ArrayList<String> localPhoneList = new ArrayList<String>();//本地手机号码列表
	/**
	 * Created in initData and filled by PhonebookMgr on the background pool; the text watcher
	 * reads it while infoList is still empty.
	 */
	private ArrayList<ContactInfo> contacts ;//本地手机通讯录

	/**
	 * Same list object the adapter was built with, so rows are changed in place and shown only
	 * after notifyDataSetChanged.
	 */
	private ArrayList<ContactInfo> contactsList = new ArrayList<ContactInfo>();//所有列表
	private PhoneContactAdapter phoneContactAdapter;//联系人适配器
	private GStoneHttpClient create;//网络请求管理
	/**
	 * Keeps the expert section header from being added twice; the text watcher resets it before
	 * each expert query.
	 */
	private boolean hasAddSection2 = false;
	private Map<String, String> phoneNameMap = new HashMap<String, String>();//存放通讯录电话和姓名的map
	/**
	 * Entries built from the server reply in validatePhone; once it has any, searches use it
	 * instead of the raw phonebook list.
	 */
	private List<ContactInfo> infoList = new ArrayList<ContactInfo>();
	private TextView tvNoRestult;//没有结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seacrch_contacts);
		getWindow().setSoftInputMode(240);
		getWindow().setGravity(Gravity.TOP);
		getWindow().setLayout(AndroidUtil.getScreenWidth(this), AndroidUtil.getScreenHeight(this));
		// initView runs first so the adapter, the views and the HTTP client exist before any
		// background or network callback touches them.
		initView();
		initData();
		openSoftBoard();
	}
	
	/**
	 * A Timer fires the keyboard request 900 ms later on the timer's own thread, not on the UI
	 * thread.
	 */
	private void openSoftBoard(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Tools.openSoftKeyboard(etSearch);
			}
		}, 900);
	}
	
	private void initData(){
		// Replaces the field's initial empty list with the intent extra; the next line
		// dereferences it, so the caller must supply "friendUriList".
		friendUriList = getIntent().getStringArrayListExtra("friendUriList");
		Log.v("friendUriList",friendUriList.toString());
		contacts = new ArrayList<ContactInfo>();
		getLocalContacts();
	}

	//获取到本地手机通讯录
	private void getLocalContacts(){
		// Reads the phonebook off the UI thread; validatePhone is posted back to the UI thread
		// only when at least one contact was found.
		Constant.poolDB.execute(new Runnable() {

			public void run() {
				PhonebookMgr.getPhonebookMobile(getApplicationContext(),contacts);
				for(ContactInfo contactInfo:contacts){
					// Keyed by phone number, so when two contacts share a number the one read
					// later supplies the name.
					phoneNameMap.put(contactInfo.getPhoneNumber(), contactInfo.getName());
				}
				if(contacts!=null&& !contacts.isEmpty()){
					runOnUiThread(new Runnable() {

						public void run() {
							validatePhone(contacts);
						}
					});
				}
			}
		});
	}
		
	private void initView(){
		// Kept in a field so getExpertsItems and the key listener can cancel requests made through
		// this same client.
		create = GStoneHttpClient.create(true);
		phoneContactAdapter = new PhoneContactAdapter(this,contactsList);
		pListView = (PinnedSectionListView) findViewById(R.id.search_contact_phone_psl);
		pListView.setAdapter(phoneContactAdapter);
		tvNoRestult = (TextView) findViewById(R.id.search_contact_no_result_render);
		etSearch = (EditTextWithDelete) findViewById(R.id.search_contacts_et);
		tvCancel = (TextView) findViewById(R.id.search_contacts_cancel_tv);
		
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		etSearch.setOnKeyListener(new IOnKeyListener());
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				contactsForShow.clear();
				Log.v("s",s.toString());
				if(s.length()==0){//如果搜索的文本长度为0，则清空列表
					contactsList.clear();
					pListView.setVisibility(View.INVISIBLE);
					tvNoRestult.setVisibility(View.GONE);
					phoneContactAdapter.notifyDataSetChanged();
				}else{
					// For example "138" keeps entries whose number starts with "138", while "Li"
					// keeps entries whose name contains "Li" anywhere.
					if(s.toString().startsWith("1")){//以1开头时按手机号前缀匹配
						if(!infoList.isEmpty()){
							for(int i = 0;i<infoList.size();i++){
								if(infoList.get(i).getPhoneNumber().startsWith(s.toString())){
									contactsForShow.add(infoList.get(i));
								}
							}
						}else{
							for(int i = 0;i<contacts.size();i++){
								if(contacts.get(i).getPhoneNumber().startsWith(s.toString())){
									contactsForShow.add(contacts.get(i));
								}
							}
						}
					}else{//否则按姓名匹配
						if(!infoList.isEmpty()){
							for(int i = 0;i<infoList.size();i++){
								if(infoList.get(i).getName().contains(s.toString())){
									ContactInfo cntctInfo = infoList.get(i);
									contactsForShow.add(cntctInfo);
								}
							}
						}else{
							for(int i = 0;i<contacts.size();i++){
								if(contacts.get(i).getName().contains(s.toString())){
									contactsForShow.add(contacts.get(i));
								}
							}
						}
					}
					contactsList.clear();
					if(!contactsForShow.isEmpty()){
						ContactInfo contactInfo = new ContactInfo();
						contactInfo.setItemType(1);
						contactInfo.setSectionTitle("手机联系人");
						contactsList.add(contactInfo);
						// Rows are keyed by phone number: type-0 entries go in first and type-1
						// entries second, so a type-1 entry replaces a type-0 entry with the same
						// number, and entries of any other type are left out. Row order follows
						// HashMap iteration, not match order; for example, number X present as
						// type 0 and type 1 yields one row, the type-1 one.
						HashMap<String,ContactInfo> keys = new HashMap<String,ContactInfo>();
						for(int i =0 ;i<contactsForShow.size();i++){
							ContactInfo contactInfo1 = contactsForShow.get(i);
							if(contactInfo1.type == 0){
								contactInfo1.setItemType(0);
								keys.put(contactInfo1.getPhoneNumber(), contactInfo1);
							}
						}
						for(int i =0 ;i<contactsForShow.size();i++){
							ContactInfo contactInfo1 = contactsForShow.get(i);
							if(contactInfo1.type == 1){
								contactInfo1.setItemType(0);
								keys.put(contactInfo1.getPhoneNumber(), contactInfo1);
							}
						}
						if(!keys.isEmpty()){
							for(Map.Entry<String, ContactInfo> entry:keys.entrySet()){
								contactsList.add(entry.getValue());
							}
						}
					}
					
					phoneContactAdapter.notifyDataSetChanged();
					// Clears the previous keyword's experts and allows a new expert header before
					// the next query appends its rows.
					expertsDataArrayList.clear();
					hasAddSection2 = false;
					String content = s.toString();
					// Percent signs, emoji ranges, spaces and single quotes are removed before the
					// keyword goes to the server; if nothing is left, no request is sent and only
					// the local matches are shown, or the no-result view when there are none.
					String keywords = content.replaceAll("%", "") // 屏蔽非法字符：%
							.replaceAll("[\ud83c\udc00-\ud83c\udfff]", "")
							.replaceAll("[\ud83d\udc00-\ud83d\udfff]", "")
							.replaceAll("[\u2600-\u27ff]", "") // 屏蔽表情
							.replaceAll(" ", "") // 屏蔽空格
							.replaceAll("'", "");
					if (TextUtils.isEmpty(keywords)) {
						if (contactsList.isEmpty()) {
							noResult();
						} else {
							tvNoRestult.setVisibility(View.GONE);
							pListView.setVisibility(View.VISIBLE);
						}
					} else {
						// Asks for page 0 with up to 1000 results; the type argument 1 is stamped
						// on every returned expert.
						getExpertsItems(0, 1000, 1, keywords, 0, 0, 0);
					}
				}
				
			}
		});
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 隐藏输入法
				AndroidUtil.setInputmethodHide(SearchContactActivity.this, etSearch);
				// Header rows have item type 1 and do nothing when clicked.
				ContactInfo ci_name = phoneContactAdapter.getCurrentItem(position);
				if(ci_name.getItemType() == 0){
					// Expert rows carry a uri built as "e" plus the expert id, so "e42" opens the
					// lawyer screen with 42; any other row opens ContactsOperationActivity with
					// the contact.
					if(ci_name.getUsr_uri()!=null && ci_name.getUsr_uri().startsWith("e")){
						IntentUtils.gotoLawyerActivity(SearchContactActivity.this, Integer.parseInt(ci_name.getUsr_uri().substring(1)));
						return;
					}
					Intent i= new Intent(SearchContactActivity.this, ContactsOperationActivity.class);
					i.putExtra("ContactInfo", ci_name);
					i.putStringArrayListExtra("localPhoneList", localPhoneList);
					startActivity(i);
				}
			}
		});
		
		scrollHandler();
	}
	//向服务器请求该通讯录联系人在网上的注册情况
	private void validatePhone(ArrayList<ContactInfo> contacts){
		// Posts every local number as a JSON array under "pl" with t=2 as a streamed JSON body;
		// the reply is read from array "s".
		String url  = Config.getQueryByPhoneNum();
		
		RequestParams params = new RequestParams();
		JSONArray jaArray = new JSONArray();
		for(int i = 0 ;i<contacts.size();i++){
			localPhoneList.add(contacts.get(i).getPhoneNumber());
			jaArray.put(contacts.get(i).getPhoneNumber());
		}
		params.put("pl", jaArray);
		params.put("t", Integer.valueOf(2));
		params.setUseJsonStreamer(true);
		Log.v("url",url);
		Log.v("params",params.toString());
		try {
			GStoneHttpClient.create(true).post(this, url, params, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					Log.v("json",json.toString());
					try {
						JSONArray jsonArray = json.optJSONArray("s");
						if(jsonArray==null || jsonArray.length()==0){
							return;
						}
						for(int i = 0;i<jsonArray.length();i++){
							JSONObject obj =(JSONObject)jsonArray.get(i);
							// Each reply object gives u (user uri, empty when the number is not
							// registered), n, p (phone), t (type), por (avatar) and sts
							// (certification status).
							String uri = obj.optString("u", "");
							String enName = obj.optString("n");
							String phone = obj.optString("p");
							int type = obj.optInt("t", -1);
							ContactInfo addInfo = new ContactInfo();
							addInfo.setHeadPath(obj.optString("por"));
							addInfo.setCertifiStatus(obj.optInt("sts"));
							// The displayed name comes from the local phonebook by phone number,
							// while the server's n is kept as enName.
							String name = phoneNameMap.get(phone);
							addInfo.setName(name);
							addInfo.setPhoneNumber(phone);
							if(!uri.equals("")&& uri!=null){
								addInfo.setRegistered(true);
								addInfo.setUsr_uri(uri);
								addInfo.setType(type);
								addInfo.setEnName(enName);
								// Friend state for infoList comes from Utils.checkIsFriend,
								// whereas the pass below over local contacts uses friendUriList.
								boolean checkIsFriend =Utils.checkIsFriend(getApplicationContext(),uri);
								if(checkIsFriend){
									addInfo.setInFriendList(true);
								}else{
									addInfo.setInFriendList(false);
								}
							}else{
								addInfo.setRegistered(false);
								addInfo.setInFriendList(false);
							}
							infoList.add(addInfo);
						}
						// Second pass over the same reply updates matching local contacts in
						// place, so the contacts fallback also shows registration, type and
						// avatar; it scans contacts once for each reply entry.
						for(int i = 0;i<jsonArray.length();i++){
							JSONObject jObject =(JSONObject)jsonArray.get(i);
							String uri = jObject.optString("u", "");
							String phone = jObject.optString("p");
							for(int j=0;j<contacts.size();j++){
								ContactInfo contactInfo = contacts.get(j);
								if(contactInfo.getPhoneNumber().equals(phone)){
									contactInfo.setType(jObject.optInt("t", -1));
									contactInfo.setItemType(0);
									if(uri.equals("")){
										contactInfo.setRegistered(false);
										contactInfo.setInFriendList(false);
									}else{
										contactInfo.setRegistered(true);
										contactInfo.setUsr_uri(uri);
										if(friendUriList.contains(uri)){
											contactInfo.setInFriendList(true);
										}else{
											contactInfo.setInFriendList(false);
										}
									}
									contactInfo.setHeadPath(jObject.optString("por"));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, String responseString) {
					Log.v("Error", responseString+"  coed:"+statusCode);
				}
			});
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取专家条目
	 * @param page
	 * @param count
	 * @param type
	 * @param keywords
	 * @param special
	 * @param region
	 * @param grade
	 */
	public void getExpertsItems(final int page, final int count,final int type, String keywords, int special, int region, int grade) {
		try {
			// Only the keyword, count and page go into the URL; the keyword is URL-encoded as
			// UTF-8.
			String url = "https://api.example/exp/QueryExpert.do?v=2.2.2&k=" + URLEncoder.encode(keywords, "UTF-8") + "&c=" + count + "&p=" + page;
			LogUtil.v(TAG, url);
			create.cancel(getApplicationContext());
			create.get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					Log.v("query_experts_list", "ok");
					System.out.println("请求的数据:" + json);
					expertsDataArrayList.clear();
					try {
						// getJSONArray throws when "s" is missing; the catch lets the header and
						// append steps below still run with whatever was parsed before the error.
						JSONArray jsonArray = json.getJSONArray("s");
						for (int i = 0; i < jsonArray.length(); i++) {
							ContactInfo contactInfo = new ContactInfo();
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);							
							contactInfo.setName(jsonObject.optString("en","")); //昵称
							contactInfo.setRegistered(true);
							// The "e" prefix is what the click handler tests for, and friend
							// membership is checked against this prefixed form.
							String uriString = "e"+jsonObject.optString("ei");
							contactInfo.setUsr_uri(uriString); //URI
							contactInfo.setCompany(jsonObject.optString("c")); //专长
							contactInfo.setHeadPath(jsonObject.optString("p")); //头像
							contactInfo.setCertifiStatus(jsonObject.optInt("sts")); //认证状态
							contactInfo.setItemType(0);
							if(friendUriList.contains(uriString)){
								contactInfo.setInFriendList(true);
							}else{
								contactInfo.setInFriendList(false);
							}
							contactInfo.setType(type);
							expertsDataArrayList.add(contactInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The expert header is added only when experts came back, after the local
					// section, and at most once per keyword thanks to hasAddSection2.
					if(!expertsDataArrayList.isEmpty()&&!hasAddSection2){
						ContactInfo contactInfo = new ContactInfo();
						contactInfo.setItemType(1);
						contactInfo.setSectionTitle("绿石用户");
						contactsList.add(contactInfo);
						hasAddSection2 = true;
					}
					for(int j = 0;j<expertsDataArrayList.size();j++){
						ContactInfo contactInfoo = expertsDataArrayList.get(j);
						contactInfoo.setItemType(0);
						contactsList.add(contactInfoo);
					}
					LogUtil.v(TAG, contactsList.size()+"");
					// Visibility is decided after the experts are appended, so local matches alone
					// still show the list.
					showListOrNoResult();
					
					phoneContactAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int statusCode, String responseString) {
					Log.v("code", responseString + statusCode);
					// Both failure callbacks end in showListOrNoResult, so local matches stay
					// visible when the expert query fails.
					onFailure();
				}

				@Override
				public void onFailure() {
					showListOrNoResult();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the list when it has rows (local matches or experts), else the no-result view.
	 */
	private void showListOrNoResult() {
		if (contactsList.isEmpty()) {
			pListView.setVisibility(View.INVISIBLE);
			tvNoRestult.setVisibility(View.VISIBLE);
		} else {
			tvNoRestult.setVisibility(View.GONE);
			pListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the rows, notifies the adapter and hides the list.
	 */
	public void noResult() {
		// Clears and notifies only when there are rows; both views are set either way.
		if (contactsList != null && !contactsList.isEmpty()) {
			contactsList.clear();
			phoneContactAdapter.notifyDataSetChanged();
		}
		pListView.setVisibility(View.INVISIBLE);
		tvNoRestult.setVisibility(View.VISIBLE);
	}
	
	private void scrollHandler(){
		pListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// SCROLL_STATE_FLING 手指不接触屏幕 但是列表还在惯性滚动
				// SCROLL_STATE_IDLE 列表处于停滞状态
				// SCROLL_STATE_TOUCH_SCROLL 手指接触列表
				// 判断如果滑动状态为用手触屏滑动则隐藏输入法
				if (1 == scrollState) {
					AndroidUtil.setInputmethodHide(SearchContactActivity.this, etSearch);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
	}
	
	/**
	 * Runs for each key event on the search box and returns false, so the EditText still handles
	 * every key itself.
	 */
	class IOnKeyListener implements View.OnKeyListener{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			String valuse = etSearch.getText().toString();
			LogUtil.e(TAG, "valuse=" + valuse);
			switch (event.getAction()) {
			case KeyEvent.ACTION_UP:
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					// Acts only on a non-repeated delete key-up with the box already empty: it
					// cancels all requests on the client and clears the rows, so a late expert
					// reply does not refill the list, then hides both the list and the no-result
					// view.
					if (event.getRepeatCount() == 0) {
						if (TextUtils.isEmpty(valuse)) {
							// 删除键抬起且搜索框为空时，取消请求并清空列表
							if (create != null)
								create.cancelAll(getApplicationContext());
							contactsList.clear();
							pListView.setVisibility(View.INVISIBLE);
							tvNoRestult.setVisibility(View.GONE);
							phoneContactAdapter.notifyDataSetChanged();
						}
					}
				}
				break;

			default:
				break;
			}
			return false;
		}
	}
}
