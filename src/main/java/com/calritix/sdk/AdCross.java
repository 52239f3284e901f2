package com.calritix.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cross-promotion client: loads the ad list from {@link Constants#SERVER}, caches its icons in
 * {@link Constants#FILEPATH}, shows one ad in the banner and random ones as interstitials.
 */
public class AdCross {

	private static AdCross instance;

	private final Activity activity;
	private final RelativeLayout banner;
	private ResultBean result;
	private long showTime;

	private AdCross(Context context, RelativeLayout banner) {
		this.activity = (Activity) context;
		this.banner = banner;
	}

	/** Makes the instance for this activity and starts loading the ad list in the background. */
	public static AdCross getInstance(Context context, RelativeLayout banner) {
		final AdCross ad = new AdCross(context, banner);
		instance = ad;
		new Thread(new Runnable() {

			@Override
			public void run() {
				ad.load();
			}
		}).start();
		return ad;
	}

	public static AdCross getInstance() {
		return instance;
	}

	public static void release() {
		instance = null;
	}

	public ResultBean getResult() {
		return result;
	}

	public long getShowTime() {
		return showTime;
	}

	private void load() {
		try {
			ByteArrayOutputStream json = new ByteArrayOutputStream();
			copy(Constants.SERVER + "/ads.json", json);
			JSONArray list = new JSONObject(json.toString("UTF-8")).getJSONArray("tableList");
			final List<TableBean> ads = new ArrayList<TableBean>();
			new File(Constants.FILEPATH).mkdirs();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				TableBean ad = new TableBean(item.getString("icon"), item.getString("link"));
				ads.add(ad);
				// The same address, and so the same file, that MainActivity.getImage reads.
				String url = ad.getIcon().startsWith("http") ? ad.getIcon() : Constants.SERVER + ad.getIcon();
				File file = new File(Constants.FILEPATH, getMd5(url));
				if (!file.exists()) {
					try {
						copy(url, new FileOutputStream(file));
					} catch (IOException e) {
						file.delete();
					}
				}
			}
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					result = new ResultBean(ads);
					ImageView img = firstCached(ads, null);
					if (img != null) {
						banner.addView(img, new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					}
				}
			});
		} catch (Exception e) {
			// Ad server unreachable or its answer unreadable: no ads, the banner stays empty.
			System.out.println("ad list not loaded: " + e);
		}
	}

	private static void copy(String url, OutputStream out) throws IOException {
		try (OutputStream target = out; InputStream in = new URL(url).openStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				target.write(buffer, 0, n);
			}
		}
	}

	/** An image view of the first ad whose icon is cached, opening its link on a click; else null. */
	private ImageView firstCached(List<TableBean> ads, PopupWindow w) {
		for (TableBean ad : ads) {
			Bitmap b = MainActivity.getImage(ad.getIcon());
			if (b != null) {
				ImageView img = new ImageView(activity);
				img.setImageBitmap(b);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				MainActivity.setOpenLink(img, ad.getLink(), w);
				return img;
			}
		}
		return null;
	}

	/** Shows a random cached ad full screen; nothing happens while there is none. */
	public void showInter() {
		if (result == null) {
			return;
		}
		List<TableBean> ads = new ArrayList<TableBean>(result.getTableList());
		Collections.shuffle(ads);
		PopupWindow pop = new PopupWindow(null, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		ImageView img = firstCached(ads, pop);
		if (img != null) {
			pop.setContentView(img);
			// A background lets the back key close the popup.
			pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pop.showAtLocation(banner, Gravity.NO_GRAVITY, 0, 0);
			showTime = System.currentTimeMillis();
		}
	}

	/** The lower-case hex MD5 of s: the name of a cached icon's file. */
	public static String getMd5(String s) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
