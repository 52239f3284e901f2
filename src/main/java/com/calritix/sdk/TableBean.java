package com.calritix.sdk;

/** One ad of the list: its icon's address (absolute, or relative to the ad server) and its link. */
public class TableBean {
	private final String icon;
	private final String link;

	public TableBean(String icon, String link) {
		this.icon = icon;
		this.link = link;
	}

	public String getIcon() {
		return icon;
	}

	public String getLink() {
		return link;
	}
}
