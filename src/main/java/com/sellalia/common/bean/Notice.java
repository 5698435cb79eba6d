/*
 * A notice record stored by LitePal through its DataSupport base class. Every private field has a
 * plain getter and setter that store and return the value unchanged, with no checks.
 */
package com.sellalia.common.bean;

import org.litepal.crud.DataSupport;

/**
 * 保存在数据库中的通告
 */
public class Notice extends DataSupport {
	private String name;
	private String code;
	private double yesterday; // 标的昨收价
	/**
	 * Kept as a String, so no date format is checked or enforced here.
	 */
	private String data; // 日期
	/**
	 * The five int flags below accept any int; nothing here limits them to zero or one.
	 */
	private int tp; // 停牌
	private int cq; // 除权
	private int xq; // 到期（T型报价菜单）
	private int xg; // 新挂
	private int dq; // 到期

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getYesterday() {
		return yesterday;
	}

	public void setYesterday(double yesterday) {
		this.yesterday = yesterday;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getTp() {
		return tp;
	}

	public void setTp(int tp) {
		this.tp = tp;
	}

	public int getCq() {
		return cq;
	}

	public void setCq(int cq) {
		this.cq = cq;
	}

	public int getXq() {
		return xq;
	}

	public void setXq(int xq) {
		this.xq = xq;
	}

	public int getXg() {
		return xg;
	}

	public void setXg(int xg) {
		this.xg = xg;
	}

	public int getDq() {
		return dq;
	}

	public void setDq(int dq) {
		this.dq = dq;
	}
}
