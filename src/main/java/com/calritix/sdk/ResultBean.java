package com.calritix.sdk;

import java.util.List;

/** The ad list as the ad server sent it. */
public class ResultBean {
	private final List<TableBean> tableList;

	public ResultBean(List<TableBean> tableList) {
		this.tableList = tableList;
	}

	public List<TableBean> getTableList() {
		return tableList;
	}
}
