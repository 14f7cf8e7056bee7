/*
 * Serializable model of a person who appears in contact, invite and friend-notification lists. It
 * holds phonebook data, list-row type, request state and profile details. setName is the only
 * setter with logic: it puts a default nickname in place of an empty name and recomputes
 * sortLetters through Utils.getSortLetter. initDataForBuddyNotifies fills an instance from an
 * EMMessage and derives tag, message text and friend-list state from the trade type. PhonebookMgr
 * fills id, name, number, sort key and location.
 */
package com.velvato.exp.data;

import android.net.Uri;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.velvato.common.context.AppContext;
import com.velvato.exp.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

//朋友主体
public class ContactInfo implements Serializable {

	/**
	 * The two named values for itemType. Nothing in this class checks that itemType holds one of
	 * them.
	 */
	public final static int ITEM = 0;
	public final static int SECTION = 1;

	private static final long serialVersionUID = 1L;
	/**
	 * Public, and also reachable through getItemType and setItemType; both routes write the same
	 * field.
	 */
	public int itemType;

	/** @Fields _id : The internal DB id */
	private int _id;
	/** The Contact id */
	private int id;
	/**
	 * Set to PhonebookMgr.LOC_SIM for entries from getPhonebookSIM. Otherwise it stays 0.
	 */
	private int location;

	private String phoneNumber;
	private String name;
	private String enName;
	private String sortKey;

	private ArrayList<String> numbers;

	private Uri photoUri;

	private boolean checked;    //For Invite
	private String msgId;    
	private boolean isRegistered;
	private boolean isInFriendList;

	public int type;     	//friend Rquest 交易类型
	private int tradeType; 		
	private int currentUsrUid;     //当前用户
	private String sectionTitle;
	/**
	 * Sender identifier taken from the "u" attribute. It also builds the fallback head path.
	 */
	private String Usr_uri;

	private String sortLetters; // 显示数据拼音的首字母
	private String message; // 验证信息   && BuddyNotifys
	private int tag; 		//Tag 标记, buddynotifys 调整使用
	/**
	 * Copied from EMMessage.getMsgTime in initDataForBuddyNotifies.
	 */
	private long msgTime;
	
	//== 与specialty corporation相关的数据 OR XMPREMOT
		/*
		 * 表示当前好友与登陆用户的关系（教练，学生等），统一为userbotlist.type,
		 */
		private int relation;
		// 好友在Specilaty Corporation中的备注
		private String remarkName;

		private String company;
		// 好友头像路径
		private String headPath;

		// 好友认证状态
		private int certifiStatus;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getTradeType() {
		return tradeType;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

	public int getCurrentUsrUid() {
		return currentUsrUid;
	}

	public void setCurrentUsrUid(int currentUsrUid) {
		this.currentUsrUid = currentUsrUid;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
	
	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}	
	
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int loc) {
		this.location = loc;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getName() {
		return name;
	}

	/**
	 * A null or empty name becomes the default nickname, so name is never empty after this call.
	 * sortLetters is always recomputed here, so a setSortLetters value lasts only until the next
	 * setName.
	 */
	public void setName(String name) {
		if (TextUtils.isEmpty(name)) {
			name = "未设置昵称";
		}
		this.name = name;
		// 设置sortLetters
		setSortLetters(Utils.getSortLetter(name));
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(Uri photoUri) {
		this.photoUri = photoUri;
	}

	public ArrayList<String> getNumbers() {
		return numbers;
	}

	public void setNumbers(ArrayList<String> numbers) {
		this.numbers = numbers;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isRegistered() {
		return isRegistered;
	}

	public void setRegistered(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	public boolean isInFriendList() {
		return isInFriendList;
	}

	public void setInFriendList(boolean isInFriendList) {
		this.isInFriendList = isInFriendList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public String getUsr_uri() {
		return Usr_uri;
	}

	public void setUsr_uri(String usr_uri) {
		Usr_uri = usr_uri;
	}


	
	
	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getHeadPath() {
		return headPath;
	}

	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}

	public int getCertifiStatus() {
		return certifiStatus;
	}

	public void setCertifiStatus(int certifiStatus) {
		this.certifiStatus = certifiStatus;
	}
	

	
	
	/**
	 * Prints every field; the numbers list and photoUri appear through their own toString.
	 */
	@Override
	public String toString() {
		return "ContactInfo [itemType=" + itemType + ", _id=" + _id + ", id="
				+ id + ", location=" + location + ", phoneNumber=" + phoneNumber
				+ ", name=" + name + ", enName=" + enName + ", sortKey="
				+ sortKey + ", numbers=" + numbers + ", photoUri=" + photoUri
				+ ", checked=" + checked + ", msgId=" + msgId
				+ ", isRegistered=" + isRegistered + ", isInFriendList="
				+ isInFriendList + ", type=" + type + ", tradeType="
				+ tradeType + ", currentUsrUid=" + currentUsrUid
				+ ", sectionTitle=" + sectionTitle + ", Usr_uri=" + Usr_uri
				+ ", sortLetters=" + sortLetters + ", message=" + message
				+ ", tag=" + tag + ", msgTime=" + msgTime + ", relation="
				+ relation + ", remarkName=" + remarkName + ", company="
				+ company + ", headPath=" + headPath + ", certifiStatus="
				+ certifiStatus + "]";
	}

	/**
	 * Every message value is read before the first setter runs. An EaseMobException during those
	 * reads is caught and printed, and the object is left unchanged.
	 */
	public void initDataForBuddyNotifies(EMMessage message, int tradeType){
		try {
				int currentUri=AppContext.getCurrentUser().getUid();
				String uri = message.getStringAttribute("u");
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				txtBody.getMessage().toString();
				long msgTime = message.getMsgTime();
				String msgId=message.getMsgId();
				// The two-argument forms give defaults. A missing name or message yields an empty
				// string, and a missing status yields 0; setName then turns an empty name into the
				// default nickname.
				String nm=message.getStringAttribute("nm", "");
				String acceptMag=message.getStringAttribute("m", "");
				int status=message.getIntAttribute("sts",0);
				
				this.setTradeType(tradeType); //交易编号
				this.setCurrentUsrUid(currentUri);
				this.setMsgId(msgId);
				this.setMsgTime(msgTime);
				this.setMessage(acceptMag);
				this.setUsr_uri(uri);
				this.setName(nm);				
				this.setCertifiStatus(status);
				// If reading "p" throws, the head path falls back to the sender uri plus ".png".
				try {
					String usHeader=message.getStringAttribute("p");					
					this.setHeadPath(usHeader);
				} catch (Exception e) {
					this.setHeadPath(uri+".png");
				}
				// Type 9 sets tag 0 and a request message and leaves inFriendList as it was. Types
				// 10, 16, 1001 and 1002 set tag 3, fixed text and inFriendList true. Type 1003
				// sets inFriendList and a message built from the name, leaving tag unchanged. Any
				// other type keeps the message from "m".
				if (tradeType == 9){
					setTag(0);
					this.setMessage("请求添加您为好友");
				} else if (tradeType == 10){
					setTag(3);
					this.setMessage("同意了您的好友请求");
					this.setInFriendList(true);
				} else if (tradeType == 16){
					setTag(3);
					this.setMessage("已添加");
					this.setInFriendList(true);
				} else if (tradeType == 1002){
					setTag(3);
					this.setMessage("同意了您的好友请求");
					this.setInFriendList(true);
				} else if (tradeType == 1001){
					setTag(3);
					this.setMessage("已接受");
					this.setInFriendList(true);
				} else if (tradeType == 1003){
					this.setInFriendList(true);
					this.setMessage("您与"+nm+"成为了好友");
				}
			// Reached for every trade type once the reads succeed, so each such contact is marked
			// registered.
			this.setRegistered(true);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	
	
	
}
