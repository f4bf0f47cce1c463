/*
 * Holds a mutable list of AccessoryLinkageBean items; it starts empty, and setList replaces it
 * with the caller's list rather than copying it.
 */
package com.selnevik.k1.utils;

import com.selnevik.k1.bean.AccessoryLinkageBean;

import java.util.ArrayList;
import java.util.List;

public class AccessoryGet {
	private List<AccessoryLinkageBean> list = new ArrayList<AccessoryLinkageBean>();

	public void setList(List<AccessoryLinkageBean> list) {
		this.list = list;
	}

	public List<AccessoryLinkageBean> getList() {
		return list;
	}

}
