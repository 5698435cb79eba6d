/*
 * Holds one underlying's name, code and previous close, plus a list of its expiry dates that
 * starts empty.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * T型报价菜单中的标的及其到期日
 */
public class ContractInfo {
	public String name;
	public String code;
	public double yesterdayClose;
	public List<Integer> dates = new ArrayList<Integer>(); // 到期日 yyyyMMdd
}
