/*
 * Serializable record of one bid, holding ids, a number, the bidding user, a group, a title and
 * two times. Each constructor fills a different subset of fields and leaves the rest null or 0.
 * There is no no-argument constructor, so every instance is built through one of these four.
 */
package com.velvato.exp.data;

import java.io.Serializable;

/**
 * 投标信息
 */
public class Bid implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay compatible while the field layout is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private Integer _id;
	/** 投标Id **/
	private Integer bidId;

	/** 标的编号 **/
	private int bc;
	
	/** 标Id **/
	private Integer TenderId;

	/** 投标用户Id **/
	private int userId;

	/** 组别ID */
	private Long groupId;

	/** 标题名称 **/
	private String title;

	/** 投标时间 **/
	private Long bitTime;

	/** 确认时间 **/
	private Long confirmTime;

	/**
	 * Stores its first argument in TenderId, not bidId. bidId, groupId, confirmTime and _id stay
	 * null, and bc and userId stay 0.
	 */
	public Bid(Integer bidId, String title, Long bitTime) {
		super();
		this.TenderId = bidId;
		this.title = title;
		this.bitTime = bitTime;
	}

	/**
	 * Fills both ids and the bid time. groupId and confirmTime stay null.
	 */
	public Bid(Integer bidId, Integer tenderId, String title, Long bitTime) {
		super();
		this.bidId = bidId;
		this.TenderId = tenderId;
		this.title = title;
		this.bitTime = bitTime;
	}

	/**
	 * The int bi is boxed into bidId, so this form always yields a non-null bid id. groupId and
	 * confirmTime stay null.
	 */
	public Bid(int bi, int bc, Integer tenderId, int userId,  String title,
			Long bitTime) {
	
		this.bidId = bi;
		this.bc = bc;
		this.TenderId = tenderId;
		this.userId = userId;
		this.title = title;
		this.bitTime = bitTime;
	}

	/**
	 * Sets confirmTime rather than bitTime, plus groupId. bidId and bitTime stay null, and userId
	 * stays 0.
	 */
	public Bid(int bc, Integer TenderId, Long groupId, String title,
			Long confirmTime) {

		this.bc = bc;
		this.TenderId = TenderId;
		this.groupId = groupId;
		this.title = title;
		this.confirmTime = confirmTime;
	}

	public Integer get_id() {
		return _id;
	}

	public void set_id(Integer _id) {
		this._id = _id;
	}

	public Integer getBidId() {
		return bidId;
	}

	public void setBidId(Integer bidId) {
		this.bidId = bidId;
	}

	public int getBc() {
		return bc;
	}

	public void setBc(int bc) {
		this.bc = bc;
	}

	public Integer getTenderId() {
		return TenderId;
	}

	public void setTenderId(Integer tenderId) {
		this.TenderId = tenderId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}


	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getBitTime() {
		return bitTime;
	}

	public void setBitTime(Long bitTime) {
		this.bitTime = bitTime;
	}

	public Long getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(Long confirmTime) {
		this.confirmTime = confirmTime;
	}

	/**
	 * Static access to the fixed serialization constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
