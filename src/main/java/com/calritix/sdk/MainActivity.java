/*
 * Hosts a game screen inside an activity group and gives the game static helpers for store links,
 * sharing, interstitial ads, an exit prompt and purchase callbacks. onCreate puts the activity in
 * a static context field that every static helper reads, so those helpers only work between
 * onCreate and onDestroy. onDestroy clears that field and releases the ad component. The layout
 * shows the embedded activity's window full screen, with a 50dp ad strip pinned to the bottom.
 * Interstitial requests go through a static handler, and every message it gets ends in showInter,
 * whatever its what value.
 */
package com.calritix.sdk;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Random;

public class MainActivity extends ActivityGroup {

	/**
	 * Set to the live activity in onCreate and cleared in onDestroy. The static helpers cast it to
	 * Activity or MainActivity, so it must hold this class's instance when they run.
	 */
	private static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so the static helpers have an activity to start intents and show dialogs
		// from.
		context = this;
		RelativeLayout mainLayout = new RelativeLayout(this);
		// Embeds the game activity with the ad strip over its bottom edge, then makes the built
		// layout the content view.
		addBottom(mainLayout, GameActivity.class);
		setContentView(mainLayout);
	}
	public static void rateMe(){
		// Builds a store details link from this app's package name, and FLAG_ACTIVITY_NEW_TASK
		// opens it in a separate task. Unlike getApp and more, no exception is caught here, so a
		// device with nothing to handle the market scheme throws ActivityNotFoundException.
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once this is cleared, any static helper called later dereferences null.
		context = null;
		AdCross.release();
	}

	
	private void addFocusBottom(RelativeLayout parent, Class activity) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.bottomMargin = getDenesty();
		View w = getLocalActivityManager()
				.startActivity("Module1",
						new Intent(this, activity)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		w.setBackgroundColor(Color.BLUE);
		parent.addView(w, params);
		RelativeLayout.LayoutParams bannerParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		LinearLayout ll = new LinearLayout(this);
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(bannerParam);
		AdCross.getInstance(this, rl);
		ll.addView(rl);
		parent.addView(ll, bannerParam);
	}

	private void addBottom(RelativeLayout parent, Class activity) {
		// The id Module1 names the embedded activity in the local activity manager, and
		// getDecorView returns its window's root view so it can be added as an ordinary child.
		View w = getLocalActivityManager()
				.startActivity("Module1",
						new Intent(this, activity)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		parent.addView(w, params1);
		// The banner height is getDenesty(), which is 50dp in pixels. It is added after the game
		// view, and RelativeLayout draws later children on top, so ALIGN_PARENT_BOTTOM lays it
		// over the game's lower edge.
		RelativeLayout.LayoutParams bannerParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, getDenesty());
		bannerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(bannerParam);
		// The ad component gets the empty container to fill, and the container joins the parent
		// after this call.
		AdCross.getInstance(this, rl);

		parent.addView(rl, bannerParam);
	}

	/**
	 * Converts 50dp to pixels by truncating, not rounding: a density of 1.5 gives 75, and 2.625
	 * gives (int)131.25 = 131. The banner height and the exit popup's margins use this value.
	 */
	public int getDenesty() {

		float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		return (int) (50 * density);

	}

	/**
	 * if phone has google play service ,use this method
	 */
	public static void getApp() {
		// If the device has no store app, the ActivityNotFoundException is caught and reported
		// with a short toast.
		try {
			Uri uri = Uri.parse("market://search?q=com.calritix.Onet.Connect.Animal.Mermaid");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "you may not have google service",
					Toast.LENGTH_SHORT).show();
		}
	}

	public static void more() {
		// Searches the store by publisher query, and on failure shows the same toast as getApp.
		try {
			Uri uri = Uri.parse("market://search?q=pub:calritix");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "you may not have google service",
					Toast.LENGTH_SHORT).show();
		}
	}

	public static void showInitAD() {
		// Casts context to Activity so the check and show run on the UI thread, whatever thread
		// calls this.
		Activity a = (Activity) context;
		a.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Throttles interstitials: one is shown only when more than 120000 ms (1000*60*2)
				// have passed since getShowTime. A last show 90 s ago is skipped, and one 3
				// minutes ago is not.
				long currentTime = System.currentTimeMillis();

				if ((currentTime - AdCross.getInstance().getShowTime()) > 1000 * 60 * 2) {
					AdCross.getInstance().showInter();
				}
			}
		});

	}

	private void test() {
		more();
		showInitAD();
		logIt();
	}

	/**
	 * Makes a click on v open url with ACTION_VIEW, showing the store toast if nothing handles it,
	 * then dismisses w. A null w is allowed for views outside a popup.
	 */
	static void setOpenLink(View v, final String url,
			final PopupWindow w) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context, "you may not have google service",
							Toast.LENGTH_SHORT).show();

				}
				if (w != null) {
					w.dismiss();
				}
			}
		});
	}

	/**
	 * Resolves a relative link against Constants.SERVER and keeps values starting with http as
	 * they are. It then looks under Constants.FILEPATH for a cached file named by AdCross.getMd5
	 * of the full URL. It only reads that cache, so a missing file returns null. inSampleSize 2
	 * decodes at half width and height, so a 400x400 file becomes 200x200.
	 */
	static Bitmap getImage(String urlOrlink) {
		String url = null;
		if (!urlOrlink.startsWith("http")) {
			url = Constants.SERVER + urlOrlink;

		} else {
			url = urlOrlink;
		}
		Bitmap b = null;
		File imageFile = new File(Constants.FILEPATH, AdCross.getMd5(url));
		if (imageFile.exists()) {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			b = BitmapFactory
					.decodeFile(imageFile.toString(), options);
		}
		return b;
	}
	
	/**
	 * Picks a random entry from the ad result's table list. If its cached icon decodes, a
	 * full-screen popup shows the icon as a clickable ad with YES and NO buttons; otherwise the
	 * method falls back to a plain alert dialog.
	 */
	public static void exit() {
		if (AdCross.getInstance().getResult() != null) {
			if (AdCross.getInstance().getResult().getTableList().size() > 0) {
				int ran = new Random().nextInt(AdCross.getInstance()
						.getResult().getTableList().size());
				String url = AdCross.getInstance().getResult().getTableList()
						.get(ran).getIcon();
				Bitmap b = getImage(url);
				// If the random entry's icon is not cached, entry 0 is tried instead and ran is
				// reset with it. If that also gives null, control falls through to the alert
				// dialog at the end.
				if (b == null) {
					ran = 0;
					b = getImage(AdCross.getInstance().getResult()
							.getTableList().get(0).getIcon());
				}
				if (b != null) {
					RelativeLayout r = new RelativeLayout(context);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					final ImageView img = new ImageView(context);
					img.setImageBitmap(b);
					img.setLayoutParams(params);
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					r.addView(img);
					final Button yes = new Button(context);
					final Button no = new Button(context);
					yes.setText("YES");
					no.setText("NO");
					TextView q = new TextView(context);
					q.setText("Do you want to Exit The Game? /(ㄒoㄒ)/~~");
					RelativeLayout.LayoutParams questionParam = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					questionParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					questionParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
					// A bottom margin of one 50dp unit lifts the question above the button row.
					// These casts expect context to be a MainActivity.
					questionParam.setMargins(0, 0, 0,
							((MainActivity) context).getDenesty());
					q.setLayoutParams(questionParam);
					q.setClickable(false);
					q.setEnabled(false);
					q.setTextColor(Color.BLACK);
					r.addView(q);
					RelativeLayout.LayoutParams yes_params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					yes_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					// YES sits bottom-left and NO bottom-right, each inset from its side by the
					// 50dp unit.
					yes_params.setMargins(((MainActivity) context)
							.getDenesty(), 0, 0, 0);
					RelativeLayout.LayoutParams no_params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					no_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					no_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					no_params.setMargins(0, 0, ((MainActivity) context)
							.getDenesty(), 0);

					r.addView(yes, yes_params);
					r.addView(no, no_params);

					// The focusable flag is true, so the popup takes input focus. It is anchored
					// on the first child of the activity's content frame and drawn at the window's
					// top-left with no gravity.
					final PopupWindow pop = new PopupWindow(r, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT, true);
					// 0xffffff has a zero alpha byte, so this background is fully transparent.
					pop.setBackgroundDrawable(new ColorDrawable(0xffffff));
					pop.showAtLocation(((ViewGroup) ((Activity) context)
							.findViewById(android.R.id.content)).getChildAt(0),
							Gravity.NO_GRAVITY, 0, 0);
					// The link comes from the entry whose image is shown.
					setOpenLink(img, AdCross.getInstance().getResult()
							.getTableList().get(ran).getLink(), pop);
					// YES finishes the host activity and then dismisses the popup; NO only
					// dismisses it.
					yes.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((Activity) context).finish();
							pop.dismiss();
						}
					});
					no.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							pop.dismiss();
						}
					});
					// Returning here keeps the fallback dialog from also appearing.
					return;
				}
			}
		}
		// Reached when there is no result, the list is empty or neither icon is cached. OK
		// finishes the activity, Cancel only closes the dialog, and More opens the publisher
		// search.
		Activity a = (Activity) context;

		a.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(context)
						.setTitle("Exit")
						.setMessage("Do you want to Say goodbye to this game?")

						.setPositiveButton("OK",

								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										((Activity)context).finish();

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})

						.setNeutralButton("More",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										more();

									}
								}).show();
			}
		});
	}

	/**
	 * 放要显示的插屏
	 */
	public static void showInterExitDialog(){
		// Sends what 0 to the static handler, and since handleMessage ignores the message, this
		// just calls showInter on the handler's looper.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Created with no explicit looper, so it binds to the looper of the thread that first loads
	 * this class.
	 */
	static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			AdCross.getInstance().showInter();
		}
	};
	
	/**
	 * print a log line
	 */
	public static void logIt(){
		System.out.println("log-----has been called");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking reports onResume and onPause in pairs for this activity.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/**
	 * Holds -1 until setCoin stores a code.
	 */
	private static int payCode = -1;
	private static String payDetail;

	/**
	 * Only the exact string "key" queues an interstitial, and a null key throws
	 * NullPointerException from equals.
	 */
	public static void showInterFromKey(String key) {
		System.out.println("key = " + key);
		if (key.equals("key")) {
			handler.sendEmptyMessage(0);
		}
	}

	public static void showInterAdDelay() {
		// Makes the same request as showInterExitDialog, but the message arrives after 1000 ms.
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * @param detail 交易Id
	 * @param code 
	 * 
	 */
	public static void setCoin(String detail, int code) {
		payCode = code;
		payDetail = detail;
	}

	/**
	 * agree purchase
	 */
	public static void addCoin() {
	}

	/**
	 * failed purchase
	 * @param code 交易ID
	 */
	public void faile(int code) {
	}

	/**
	 * purchase menu 
	 * @param detail
	 * @param name
	 * @param code
	 */
	public void pay(String detail, String name, int code) {
		// Each pay request is reported as a failure through faile with the given code, and no
		// purchase flow runs here.
		faile(code);
	}

	/**
	 * share message
	 */
	public static void share() {

		// The message embeds the store details link for this package, in the same form that rateMe
		// opens.
		String shareMsg = "I'm playing a very funny game,Please play it with me!!"
				+ "\n"
				+ "market://details?id="
				+ context.getPackageName();

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
		shareIntent.setType("text/plain");
		// createChooser shows an app picker titled "share the game" for the plain-text message.
		context.startActivity(Intent.createChooser(shareIntent,
				"share the game"));
	}
}
