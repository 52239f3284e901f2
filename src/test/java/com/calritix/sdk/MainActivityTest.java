/*
 * Robolectric tests that call MainActivity's static entry points and check what they leave behind:
 * the next started intent, toasts, dialogs and popups. Before each test, Constants.SERVER points
 * at the local AdServer from stubs/. launch builds the activity, which starts AdCross loading in
 * the background. launchAndWaitForAds also waits until that load has posted its result on the main
 * looper, since the banner and popup tests need ads.
 */
package com.calritix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Static so that one HTTP server on a free port serves every test in the run, while the
	 * activity field is rebuilt per test.
	 */
	private static String server;
	private MainActivity activity;

	@Before
	public void pointAtTheStandInAdServer() throws Exception {
		if (server == null) {
			server = AdServer.start(0);
		}
		// Set again before every test because the unreachable-server test overwrites it.
		Constants.SERVER = server;
	}

	private void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void launchAndWaitForAds() throws InterruptedException {
		launch();
		// Polls up to 250 times at 20 ms, about five seconds. Idling the main looper is needed
		// because AdCross posts its result with runOnUiThread, which only runs when Robolectric's
		// paused looper is idled.
		for (int i = 0; i < 250 && AdCross.getInstance().getResult() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(AdCross.getInstance().getResult());
	}

	private String nextLink() {
		// getNextStartedActivity removes the intent it returns, so each call checks one new start.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The start: README's start command runs this and prints what the screen holds. */
	@Test
	public void start() throws Exception {
		launchAndWaitForAds();
		// The content view's first child is the screen: child 0 holds the game's decor view, child
		// 1 the banner.
		ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Activity game = activity.getLocalActivityManager().getActivity("Module1");
		RelativeLayout banner = (RelativeLayout) screen.getChildAt(1);
		System.out.println("MainActivity holds " + game.getClass().getSimpleName() + " full size, and over its bottom a "
				+ banner.getLayoutParams().height + " px banner (50 dp) holding an ad image from " + Constants.SERVER);
		assertTrue(game instanceof GameActivity);
		assertSame(game.getWindow().getDecorView(), screen.getChildAt(0));
		assertEquals(activity.getDenesty(), banner.getLayoutParams().height);
		assertEquals(RelativeLayout.TRUE,
				((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(1, banner.getChildCount());
	}

	@Test
	public void bannerAdOpensItsLink() throws Exception {
		launchAndWaitForAds();
		ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) screen.getChildAt(1)).getChildAt(0).performClick();
		assertEquals("market://details?id=com.example.red", nextLink());
	}

	@Test
	public void rateMeOpensThisAppsStorePage() {
		launch();
		MainActivity.rateMe();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.calritix.sdk", intent.getDataString());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void storeSearchesOpenOrToastWithoutAStore() {
		launch();
		MainActivity.getApp();
		assertTrue(nextLink().startsWith("market://search?q="));
		MainActivity.more();
		assertEquals("market://search?q=pub:calritix", nextLink());
		// From here, starting an intent that no activity resolves fails, so both store searches
		// fall back to a toast each.
		shadowOf(activity.getApplication()).checkActivities(true);
		MainActivity.getApp();
		MainActivity.more();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("you may not have google service", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOpensAChooserWithTheStoreLink() {
		launch();
		MainActivity.share();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nmarket://details?id=com.calritix.sdk"));
	}

	private AlertDialog exitDialogClick(int button) {
		MainActivity.exit();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Exit", shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void exitWithTheAdServerUnreachableAsksInAPlainDialog() throws Exception {
		// Nothing is expected to listen on this port, so the load fails and the result stays null.
		// The sleep gives the background thread time to fail first.
		Constants.SERVER = "http://127.0.0.1:1";
		launch();
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(AdCross.getInstance().getResult());
		// NEGATIVE only closes the dialog, NEUTRAL opens the publisher search, and only POSITIVE
		// finishes the activity.
		assertFalse(exitDialogClick(DialogInterface.BUTTON_NEGATIVE).isShowing());
		assertFalse(activity.isFinishing());
		exitDialogClick(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("market://search?q=pub:calritix", nextLink());
		assertFalse(activity.isFinishing());
		exitDialogClick(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	/**
	 * With ads loaded, exit shows a popup instead of a dialog. Its children are 0 the ad, 1 the
	 * question, 2 YES and 3 NO.
	 */
	private ViewGroup exitPopup() {
		MainActivity.exit();
		assertTrue(latestPopup().isShowing());
		return (ViewGroup) latestPopup().getContentView();
	}

	@Test
	public void exitWithAdsAsksOverAnAd() throws Exception {
		launchAndWaitForAds();
		ViewGroup popup = exitPopup();
		assertEquals("Do you want to Exit The Game? /(ㄒoㄒ)/~~", ((TextView) popup.getChildAt(1)).getText().toString());
		popup.getChildAt(3).performClick(); // NO
		assertFalse(latestPopup().isShowing());
		assertFalse(activity.isFinishing());
		exitPopup().getChildAt(0).performClick(); // the ad
		assertTrue(nextLink().startsWith("market://details?id=com.example."));
		assertFalse(latestPopup().isShowing());
		// Only the first ad's icon cached: whichever ad is picked, the popup shows and opens the first.
		for (TableBean ad : AdCross.getInstance().getResult().getTableList().subList(1, 3)) {
			// The cached file is named by the MD5 of the server address plus the relative icon
			// path, as AdCross.load writes it. A true delete shows that it had been cached.
			assertTrue(new File(Constants.FILEPATH, AdCross.getMd5(server + ad.getIcon())).delete());
		}
		// Repeated twenty times so that random picks also land on the ads whose icons were just
		// deleted.
		for (int i = 0; i < 20; i++) {
			exitPopup().getChildAt(0).performClick();
			assertEquals("market://details?id=com.example.red", nextLink());
		}
		exitPopup().getChildAt(2).performClick(); // YES
		assertTrue(activity.isFinishing());
	}

	@Test
	public void initAdShowsAtMostOnceInTwoMinutes() throws Exception {
		launchAndWaitForAds();
		// Zero until an interstitial has been shown.
		assertEquals(0, AdCross.getInstance().getShowTime());
		MainActivity.showInitAD();
		PopupWindow first = latestPopup();
		assertTrue(first.isShowing());
		assertTrue(AdCross.getInstance().getShowTime() > 0);
		first.dismiss();
		// A second call soon after the first shows no new popup, so the latest one is still the
		// first.
		MainActivity.showInitAD();
		assertSame(first, latestPopup());
	}

	@Test
	public void delayedInterstitialShowsASecondLater() throws Exception {
		launchAndWaitForAds();
		MainActivity.showInterAdDelay();
		// Nothing at 999 ms and a popup one millisecond later pins the delay at exactly one
		// second.
		ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
		assertNull(latestPopup());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertTrue(latestPopup().isShowing());
	}

	@Test
	public void interstitialFromKeyShowsForKeyOnlyAndOpensItsAd() throws Exception {
		launchAndWaitForAds();
		// Only the key "key" brings up an interstitial; clicking it opens its ad and closes the
		// popup.
		MainActivity.showInterFromKey("other");
		ShadowLooper.idleMainLooper();
		assertNull(latestPopup());
		MainActivity.showInterFromKey("key");
		ShadowLooper.idleMainLooper();
		latestPopup().getContentView().performClick();
		assertTrue(nextLink().startsWith("market://details?id=com.example."));
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void exitInterstitialShows() throws Exception {
		launchAndWaitForAds();
		MainActivity.showInterExitDialog();
		ShadowLooper.idleMainLooper();
		assertTrue(latestPopup().isShowing());
	}
}
