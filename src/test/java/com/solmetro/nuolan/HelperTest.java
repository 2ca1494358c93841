/*
 * Tests Helper's static bridge methods against Robolectric shadows. Each test seeds a system
 * service shadow (telephony, connectivity, storage or memory), calls Helper, and checks the return
 * value or the messages the UnityPlayer stub logged. The tests rely on GameTestBase having started
 * MainActivity first. Dialog tests click a button on the latest AlertDialog and then idle the main
 * looper, so the click's result is logged before the assertion.
 */
package com.solmetro.nuolan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class HelperTest extends GameTestBase {

	@Test
	public void startHandsActivityToHelperAndEachStepToSdk() {
		// Starting the activity must hand this same instance to Helper.
		assertSame(activity, Helper.mActivity);
		// This lets the onResume from setup reach the SDK. The later checks show that a resume is
		// forwarded only 1000 ms afterwards, while onPause is forwarded at once.
		idle(1000);
		controller.pause().resume();
		// At 999 ms after the resume, the second onResume is still not in the log.
		idle(999);
		assertEquals(Arrays.asList("onCreate", "onResume", "onPause"), logged("SFOnlineHelper"));
		// One more millisecond makes 1000, so the delayed onResume is logged before the pause
		// below.
		idle(1);
		controller.pause().stop().restart().destroy();
		assertEquals(Arrays.asList("onCreate", "onResume", "onPause", "onResume", "onPause", "onStop",
				"onRestart", "onDestroy"), logged("SFOnlineHelper"));
	}

	@Test
	public void storage() {
		// The shadow environment does not report mounted storage until it is set to do so.
		assertFalse(Helper.sdCardExist());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(Helper.sdCardExist());
		// Only checks that the path is absolute, not which path it is.
		assertTrue(new File(Helper.sdCardPath()).isAbsolute());
	}

	private TelephonyManager telephony() {
		return activity.getSystemService(TelephonyManager.class);
	}

	@Test
	public void device() {
		shadowOf(telephony()).setDeviceId("867530900000001");
		shadowOf(telephony()).setLine1Number("13800000000");
		// Both model and terminal return Robolectric's Build.MODEL unchanged.
		assertEquals("robolectric", Helper.model());
		assertEquals("robolectric", Helper.terminal());
		assertEquals(2, Helper.opersys());
		assertEquals("867530900000001", Helper.getIMEI());
		assertEquals("13800000000", Helper.getPhoneNum());
	}

	@Test
	public void deviceFallbacks() {
		// With nothing seeded, both come back as empty strings, not null.
		assertEquals("", Helper.getIMEI());
		assertEquals("", Helper.getPhoneNum());
		// A model made only of whitespace counts as missing for terminal.
		ShadowBuild.setModel(" ");
		assertEquals("unknow", Helper.terminal());
	}

	/** Sets the active connection (null for none) and the subscriber id, then asks netsp. */
	private int netsp(Integer type, int subtype, String subscriberId) {
		// The subscriber id is set as well, because netsp's result can turn on the provider as
		// well as on the connection.
		shadowOf(telephony()).setSubscriberId(subscriberId);
		// A null type clears the active network, which simulates having no connection.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
						NetworkInfo.State.CONNECTED));
		return Helper.netsp();
	}

	@Test
	public void network() {
		// HSPA on mobile gives 6 with this id, and the same id gives provider type 2.
		assertEquals(6, netsp(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, "460010"));
		assertEquals(2, Helper.getProvidersType());
		assertTrue(Helper.wifi());
	}

	@Test
	public void networkTypeByConnectionSubtypeAndProvider() {
		int mobile = ConnectivityManager.TYPE_MOBILE;
		// Wi-Fi, no connection and LTE all give 10. With EDGE, the result turns on the subscriber
		// id: 3 for one id, 10 for another. EVDO_A and CDMA give 5 and 2 even with no id.
		assertEquals(10, netsp(ConnectivityManager.TYPE_WIFI, 0, "460000"));
		assertEquals(10, netsp(null, 0, "460000"));
		assertEquals(5, netsp(mobile, TelephonyManager.NETWORK_TYPE_EVDO_A, null));
		assertEquals(1, netsp(mobile, TelephonyManager.NETWORK_TYPE_GPRS, "460000"));
		assertEquals(3, netsp(mobile, TelephonyManager.NETWORK_TYPE_EDGE, "460010"));
		assertEquals(10, netsp(mobile, TelephonyManager.NETWORK_TYPE_EDGE, "460030"));
		assertEquals(2, netsp(mobile, TelephonyManager.NETWORK_TYPE_CDMA, null));
		assertEquals(10, netsp(mobile, TelephonyManager.NETWORK_TYPE_LTE, "460000"));
	}

	@Test
	public void providersTypeBySubscriberPrefix() {
		// Paired by index: null gives -1, "310260000" gives 0, "460000" and "460020" give 1, and
		// "460030" gives 3. The id is the assertion message, so a failure names its case.
		String[] ids = {null, "310260000", "460000", "460020", "460030"};
		int[] types = {-1, 0, 1, 1, 3};
		for (int i = 0; i < ids.length; i++) {
			shadowOf(telephony()).setSubscriberId(ids[i]);
			assertEquals(ids[i], types[i], Helper.getProvidersType());
		}
	}

	@Test
	public void memory() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// getAvailMemory must return availMem exactly as seeded, here 123456789.
		info.availMem = 123456789L;
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
		assertEquals(123456789L, Helper.getAvailMemory());
		// This value is not seeded, so only its sign is checked.
		assertTrue(Helper.getCurrentAppUsageMemory() > 0);
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs any main-thread work the click posted before the caller asserts.
		idle(0);
	}

	@Test
	public void alertUpdateConfirmSendsUpdateAndCancelSendsCancelUpdate() {
		Helper.alertUpdate("New version", "Update now?");
		assertEquals("Update now?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		// A second dialog is shown, so the click below acts on it and not on the first one.
		Helper.alertUpdate("New version", "Update now?");
		click(DialogInterface.BUTTON_NEGATIVE);
		// Positive sends "update" and negative sends "cancel_update", in click order.
		assertEquals(Arrays.asList("Main.Message: update", "Main.Message: cancel_update"), messages());
	}

	@Test
	public void updateDialogCannotBeCancelledAndCancelNotifiesGame() {
		// Called with false last, the dialog is expected to be non-cancelable, so only its buttons
		// close it; "Later" must still report cancel_update.
		new Helper().showUpdateDialog("Update?", "Update", "Later", "http://example.com/game.apk", false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Main.Message: cancel_update", sent());
	}

	@Test
	public void installApkViewsAnExistingFileOnly() throws IOException {
		// The file exists but is empty; only its existence is tested.
		File apk = tmp.newFile("game.apk");
		Helper.installApk(apk.getPath());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("file://" + apk.getPath(), intent.getDataString());
		// For a path that does not exist, no activity is started at all.
		Helper.installApk(apk.getPath() + ".missing");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
