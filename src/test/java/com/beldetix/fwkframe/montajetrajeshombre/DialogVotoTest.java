package com.beldetix.fwkframe.montajetrajeshombre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogVotoTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void countBegan(int daysAgo) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(DialogVoto.INICIO,
				System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS).commit();
	}

	private AlertDialog reminderAfterThreeDays() {
		countBegan(3);
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.tVotoT), shadowOf(dialog).getTitle());
		return dialog;
	}

	private void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstStartOnlyBeginsTheCount() {
		start();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void voteOpensTheMarketAndNeverAsksAgain() {
		press(reminderAfterThreeDays(), DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market.getData());

		countBegan(10);
		start();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void laterAsksAgainOnlyAfterThreeMoreDays() {
		press(reminderAfterThreeDays(), DialogInterface.BUTTON_NEGATIVE);
		start();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		reminderAfterThreeDays();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
}
