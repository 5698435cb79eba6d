/*
 * Holds the menu entries as a list of ContractInfo that starts empty.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * T型报价菜单
 */
public class TMenu {
	public List<ContractInfo> menuItems = new ArrayList<ContractInfo>();
}
