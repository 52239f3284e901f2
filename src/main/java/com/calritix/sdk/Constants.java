package com.calritix.sdk;

import android.os.Environment;

public class Constants {
	/**
	 * The ad server that the ad list and the relative icon paths come from; a run may point it at
	 * the stand-in in stubs/.
	 */
	public static String SERVER = "http://www.calritix.com:8080";

	/** The folder where ad icons are cached, each under the MD5 of its address. */
	public static final String FILEPATH = Environment.getExternalStorageDirectory()
			+ "/Android/data/com.calritix.sdk/ads";
}
