/*
 * Holds one group chat's fields and keeps its members in two forms: a JSON array string and lists
 * of MemberInfo. The convert methods move data between these forms using the short keys "i", "t",
 * "n", "p", "sts" and "sas". They also derive existMembers as the members whose status is 0.
 * Callers set memberJson before parsing it, or allMembers before serializing it, and
 * getExistMembers rebuilds its list from allMembers on each call. The class is Serializable, so
 * the inner GroupLastMessage kept in lastMsg is serialized with it.
 */
package com.velvato.gstonechat.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群聊类Bean对象
 */
public class ChatGroupInfo implements Serializable{
	public ChatGroupInfo() {
		super();
	}
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 4727877910206558343L;
	
	private int id;//群聊数据库ID
	private String groupId;//群聊ID <=> 环信群聊ID
	private int groupType;//群聊类别
	private String ownerId;//群主ID
	private int expertId;//邀请或被邀请的专家ID
	private String groupName;//群聊名称（自定义）
	private String ownerName;//群主名（自定义）
	private String expertName;//专家名（自定义）
	private long updatetime;//群聊的更新时间
	/**
	 * Filled from memberJson by convertMembersJsonToMemberList or set directly; it is the source
	 * for JSON output and for existMembers.
	 */
	private ArrayList<MemberInfo> allMembers;//所有成员集合
	/**
	 * Holds the same MemberInfo objects as allMembers, limited to those with status 0; it is not a
	 * copy of them.
	 */
	private ArrayList<MemberInfo> existMembers;//过滤后的成员集合
	private String memberJson;//成员的JSON数组,自定义格式
	private GroupLastMessage lastMsg;//最后一条消息信息
	
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public int getGroupType() {
		return groupType;
	}
	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	public int getExpertId() {
		return expertId;
	}
	public void setExpertId(int expertId) {
		this.expertId = expertId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public ArrayList<MemberInfo> getAllMembers() {
		return allMembers;
	}
	public void setAllMembers(ArrayList<MemberInfo> members) {
		this.allMembers = members;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	public String getExpertName() {
		return expertName;
	}
	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}
	public long getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	public String getMemberJson() {
		return memberJson;
	}
	public void setMemberJson(String memberJson) {
		this.memberJson = memberJson;
	}
	public GroupLastMessage getLastMsg() {
		return lastMsg;
	}
	public void setLastMsg(GroupLastMessage lastMsg) {
		this.lastMsg = lastMsg;
	}
	public ArrayList<MemberInfo> getExistMembers() {
		// Any list given to setExistMembers is replaced here, since the filter reruns on every
		// call; allMembers must therefore be set first.
		this.convertAllMembersToExistMembers();
		return existMembers;
	}
	public void setExistMembers(ArrayList<MemberInfo> existMembers) {
		this.existMembers = existMembers;
	}
	@Override
	public String toString() {
		return "ChatGroupInfo [id=" + id + ", groupId=" + groupId + ", groupType=" + groupType + ", expertId=" + expertId
				+ ", ownerId=" + ownerId + ", groupName=" + groupName + ", ownerName=" + ownerName + ", expertName="
				+ expertName + ", updatetime=" + updatetime + ", allMembers=" + allMembers + ", existMembers=" + existMembers
				+ ", memberJson=" + memberJson + ", lastMsg=" + lastMsg + "]";
	}
	
	/**
	 * 转换JSON数组成员数组
	 */
	public void convertMembersJsonToMemberList(){
		String membersJson = this.getMemberJson();
		// An empty or null string leaves allMembers unchanged.
		if(!TextUtils.isEmpty(membersJson)){
			ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
			try {
				JSONArray memberArr = new JSONArray(membersJson);
				for(int i = 0;i < memberArr.length();i++){
					JSONObject memberObj = memberArr.getJSONObject(i);
					MemberInfo member = new MemberInfo();
					// "i" and "t" are read with getString and getInt, so a missing or mistyped
					// value throws and ends the parse; the other keys use opt reads, which give ""
					// or 0 when absent.
					member.setMid(memberObj.getString("i"));
					member.setType(memberObj.getInt("t"));
					member.setName(memberObj.optString("n"));
					member.setHeadPath(memberObj.optString("p"));
					member.setCertifiStatus(memberObj.optInt("sts"));
					member.setStatus(memberObj.optInt("sas"));
					members.add(member);
				}
				// The list is stored only after every entry has parsed, so a failure anywhere
				// keeps the previous allMembers, and the exception is only logged.
				this.setAllMembers(members);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 转换成员数组成JSON数组
	 */
	public void convertMemberListToMembersJson(){
		JSONArray jsonArray = new JSONArray();
		ArrayList<MemberInfo> members = this.getAllMembers();
		// An empty member list writes nothing, so memberJson keeps its previous value rather than
		// becoming "[]".
		if(members.size() > 0){
			try {
				for(int i = 0 ; i < members.size(); i++){
					JSONObject memberObj = new JSONObject();
					MemberInfo member = members.get(i);
					// The keys match those read by the parse methods, so the output can be parsed
					// back into the same fields.
					memberObj.put("i", member.getMid());
					memberObj.put("t",member.getType());
					memberObj.put("n", member.getName());
					memberObj.put("p", member.getHeadPath());
					memberObj.put("sts",member.getCertifiStatus());
					memberObj.put("sas",member.getStatus());
					jsonArray.put(memberObj);
				}
				this.setMemberJson(jsonArray.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//转换群聊所有成员成Json数组
	public JSONArray convertMemberListToMembersJsonArray(){
		JSONArray jsonArray = new JSONArray();
		ArrayList<MemberInfo> members = this.getAllMembers();
		if(members.size() > 0){
			try {
				for(int i = 0 ; i < members.size(); i++){
					JSONObject memberObj = new JSONObject();
					MemberInfo member = members.get(i);
					memberObj.put("i", member.getMid());
					memberObj.put("t",member.getType());
					memberObj.put("n", member.getName());
					memberObj.put("p", member.getHeadPath());
					memberObj.put("sts",member.getCertifiStatus());
					memberObj.put("sas",member.getStatus());
					jsonArray.put(memberObj);
				}
				// Besides returning the array, this also stores its text in memberJson, as the
				// method above does.
				this.setMemberJson(jsonArray.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With no members, the returned array is empty.
		return jsonArray;
	}
	
	/**
	 * 解析成员接口，过滤离开成员将其转换存入存在成员数组中
	 */
	public void convertMembersJsonToExistMemberList(){
		String membersJson = this.getMemberJson();
		if(!TextUtils.isEmpty(membersJson)){
			ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
			try {
				JSONArray memberArr = new JSONArray(membersJson);
				for(int i = 0;i < memberArr.length();i++){
					JSONObject memberObj = memberArr.getJSONObject(i);
					MemberInfo member = new MemberInfo();
					member.setMid(memberObj.getString("i"));
					member.setType(memberObj.getInt("t"));
					member.setName(memberObj.optString("n"));
					member.setHeadPath(memberObj.optString("p"));
					member.setCertifiStatus(memberObj.optInt("sts"));
					member.setStatus(memberObj.optInt("sas"));
					// A missing "sas" reads as 0, so such members count as existing; e.g. entries
					// with sas 0 and sas 1 keep only the first.
					if(member.getStatus() == 0)
						members.add(member);
				}
				// Unlike the parse above, this sets only existMembers and leaves allMembers
				// untouched.
				this.setExistMembers(members);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 处理当前数组过滤不存在的成员
	 */
	public void convertAllMembersToExistMembers(){
		ArrayList<MemberInfo> existMembers = new ArrayList<MemberInfo>();
		ArrayList<MemberInfo> members = this.getAllMembers();
		// The filter keeps members in their original order and can run repeatedly, building a new
		// list each time.
		for(int i = 0 ;i < members.size() ;i++){
			MemberInfo memberInfo = members.get(i);
			if(memberInfo.getStatus() == 0){
				existMembers.add(memberInfo);
			}
		}
		this.setExistMembers(existMembers);
	}
	
	/**
	 * As a non-static inner class, each instance holds a reference to its ChatGroupInfo, which is
	 * written out along with it when serialized.
	 */
	public class GroupLastMessage implements Serializable{
		private String msgName;
		private long msgTime;
		private String msgFrom;
		private String msgContent;
		
		
		
		public String getMsgName() {
			return msgName;
		}
		public void setMsgName(String msgName) {
			this.msgName = msgName;
		}
		public long getMsgTime() {
			return msgTime;
		}
		public void setMsgTime(long msgTime) {
			this.msgTime = msgTime;
		}
		public String getMsgFrom() {
			return msgFrom;
		}
		public void setMsgFrom(String msgFrom) {
			this.msgFrom = msgFrom;
		}
		public String getMsgContent() {
			return msgContent;
		}
		public void setMsgContent(String msgContent) {
			this.msgContent = msgContent;
		}
		
		@Override
		public String toString() {
			return "GroupLastMessage [msgName=" + msgName + ", msgTime=" + msgTime + ", msgFrom=" + msgFrom + ", msgContent="
					+ msgContent + "]";
		}
	}
	
}
