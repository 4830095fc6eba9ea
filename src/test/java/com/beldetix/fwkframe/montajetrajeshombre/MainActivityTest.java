/*
 * Drives MainActivity through Robolectric and checks what the user sees: the frame image, which
 * buttons are on, toasts, dialogs, started intents and the saved JPEG. Each test calls start() to
 * build and set up a fresh activity, then clicks views or menu items. The camera shadow answers
 * takePicture with the JPEG written by cameraPhoto, and the autofocus callback is fired by hand in
 * shoot(). Default shared preferences last across start() calls within one test, so the frame
 * index and the vote count carry over to the next activity.
 */
package com.beldetix.fwkframe.montajetrajeshombre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldetix.fwkframe.montajetrajeshombre.host.ShadowCameraDevice;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit makes a new folder before each test and deletes it afterwards, with the camera JPEG
	 * and any files created in it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * Writes a black 640x480 JPEG and points the camera shadow's property at it, so every
	 * takePicture hands back those bytes.
	 */
	@Before
	public void cameraPhoto() throws IOException {
		File jpeg = tmp.newFile("camera.jpg");
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		System.setProperty(ShadowCameraDevice.PHOTO, jpeg.getPath());
	}

	private void start() {
		// setup() takes the activity through create, start and resume, so the preview and the vote
		// check have run by the time it returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private int image(int viewId) {
		ImageView view = activity.findViewById(viewId);
		// Answers the drawable resource the ImageView was built from, so frames and on/off icons
		// compare as R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private Camera camera() {
		// Reads the activity's private mCamera field; it is null when the camera could not be
		// opened.
		return ReflectionHelpers.getField(activity, "mCamera");
	}

	private ViewGroup preview() {
		return activity.findViewById(R.id.camera_preview);
	}

	private void click(int viewId) {
		// performClick returns true only when a click listener ran, so this also fails on a view
		// with no listener.
		assertTrue(activity.findViewById(viewId).performClick());
	}

	private void assertEnabled(boolean enabled, int... viewIds) {
		for (int id : viewIds) {
			// Uses the view's resource entry name as the message, so a failure names the button.
			assertEquals(activity.getResources().getResourceEntryName(id), enabled,
					activity.findViewById(id).isEnabled());
		}
	}

	/** photo, then the camera's autofocus callback. */
	private void shoot(boolean focused) {
		click(R.id.bPhoto);
		// While the photo is pending, the photo and frame buttons must be off.
		assertEnabled(false, R.id.bPhoto, R.id.bBack, R.id.bForward);
		// Fires the autofocus result by hand; photoAboveLimHorizontal shows a photo is saved even
		// when focused is false.
		shadowOf(camera()).invokeAutoFocusCallback(focused, camera());
	}

	/** shoot; answers the framed JPEG that was saved. */
	private File takePhoto(boolean focused) {
		shoot(focused);
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "FwkFrame").listFiles();
		assertEquals(1, saved.length);
		// The expected name is IMG_, eight digits, an underscore, six digits and .jpg.
		assertTrue(saved[0].getName(), saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		return saved[0];
	}

	private static String size(File jpeg) throws IOException {
		BufferedImage image = ImageIO.read(jpeg);
		return image.getWidth() + "x" + image.getHeight();
	}

	private void clickDialog(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Dialog button clicks reach their listener through a posted message, so the main looper
		// is idled before checking the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsFrameOneAndPreviewThatPauseReleases() {
		start();
		assertEquals(R.drawable.marco1, image(R.id.imagen));
		assertEnabled(true, R.id.bBack, R.id.bPhoto, R.id.bForward);
		assertEnabled(false, R.id.bWallpaper, R.id.bSend);
		assertEquals(R.drawable.wallpaper_off, image(R.id.bWallpaper));
		assertEquals(R.drawable.share_off, image(R.id.bSend));
		assertTrue(preview().getChildAt(0) instanceof CameraPreview);

		Camera camera = camera();
		// Pausing releases the camera and removes the preview view; resuming adds one back.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(0, preview().getChildCount());
		controller.resume();
		assertEquals(1, preview().getChildCount());
	}

	@Test
	public void cameraInUseShowsToast() {
		// Holding camera 0 first makes the shadow refuse the activity's open, so the activity must
		// show the error toast and attach no preview.
		Camera other = Camera.open();
		start();
		assertEquals(activity.getString(R.string.eCamara), ShadowToast.getTextOfLatestToast());
		assertNull(camera());
		assertEquals(0, preview().getChildCount());
		other.release();
	}

	@Test
	public void framesWrapAtBothEndsAndTheIndexIsKept() {
		start();
		click(R.id.bBack);
		// Back from the first frame wraps to the fifth, so there are five frames.
		assertEquals(R.drawable.marco5, image(R.id.imagen));
		click(R.id.bForward);
		assertEquals(R.drawable.marco1, image(R.id.imagen));
		click(R.id.bForward);
		assertEquals(R.drawable.marco2, image(R.id.imagen));

		// A new activity in the same test starts on the frame left by the last one.
		start();
		assertEquals(R.drawable.marco2, image(R.id.imagen));
	}

	@Test
	public void photoAtOrBelowLimHorizontalKeepsItsOrientation() throws IOException {
		start();
		File saved = takePhoto(true);
		// Frame one keeps the photo landscape: the 640x480 source is saved as 320x240.
		assertEquals("320x240", size(saved));
		assertEquals(activity.getString(R.string.tGuardar) + " " + saved.getPath(),
				ShadowToast.getTextOfLatestToast());
		assertEnabled(true, R.id.bPhoto, R.id.bWallpaper, R.id.bSend);
		assertEquals(R.drawable.wallpaper, image(R.id.bWallpaper));
		assertEquals(R.drawable.share, image(R.id.bSend));
		// The shadow stops the preview on takePicture; a second photo click restarts it and turns
		// the frame buttons back on.
		assertFalse(shadowOf(camera()).isPreviewing());

		click(R.id.bPhoto);
		assertTrue(shadowOf(camera()).isPreviewing());
		assertEnabled(true, R.id.bBack, R.id.bForward);
	}

	@Test
	public void photoAboveLimHorizontalIsTurnedEvenWithoutFocus() throws IOException {
		start();
		click(R.id.bForward);
		// Two forward clicks select frame three, whose photo comes out turned as 240x320.
		click(R.id.bForward);
		assertEquals("240x320", size(takePhoto(false)));
	}

	private void assertPhotoNotSaved(boolean photoSavedBefore) {
		shoot(true);
		// The photo button must come back on with its camera icon; wallpaper and share stay as
		// they were before the failed save.
		assertEquals(activity.getString(R.string.eErrorFichero), ShadowToast.getTextOfLatestToast());
		assertEnabled(true, R.id.bPhoto);
		assertEquals(R.drawable.camera, image(R.id.bPhoto));
		assertEnabled(photoSavedBefore, R.id.bWallpaper, R.id.bSend);
		click(R.id.bPhoto);
		assertTrue(shadowOf(camera()).isPreviewing());
		assertEnabled(true, R.id.bBack, R.id.bForward);
	}

	@Test
	public void photoThatCannotBeSavedShowsTheErrorAndThePhotoButtonGoesOn() throws Exception {
		start();
		Path folder = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "FwkFrame").toPath();
		// the folder links to a place under a plain file, where no folder can be made
		Files.createSymbolicLink(folder, new File(tmp.newFile(), "FwkFrame").toPath());
		assertPhotoNotSaved(false);

		// a plain file in the folder's place: no JPEG can be written into it
		Files.delete(folder);
		Files.createFile(folder);
		assertPhotoNotSaved(false);

		// after a saved photo, a failed one a second later leaves share with the saved one
		Files.delete(folder);
		File saved = takePhoto(true);
		click(R.id.bPhoto);
		// Waits a second so the failed attempt falls in a later second than the saved photo.
		Thread.sleep(1000);
		assertTrue(saved.delete());
		Files.delete(folder);
		Files.createFile(folder);
		assertPhotoNotSaved(true);
		click(R.id.bSend);
		Intent send = shadowOf(activity).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		// Share still sends the earlier saved JPEG, not the failed one.
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void wallpaperNeedsAPhotoThenOkSetsItAtScreenSize() {
		start();
		WallpaperManager manager = WallpaperManager.getInstance(activity);
		click(R.id.bWallpaper);
		assertEquals(activity.getString(R.string.tWallpaperNo), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		takePhoto(true);
		click(R.id.bWallpaper);
		clickDialog(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// Cancel leaves no system wallpaper; only OK sets one.
		assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
		click(R.id.bWallpaper);
		clickDialog(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Bitmap wallpaper = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		assertEquals(screen.widthPixels, wallpaper.getWidth());
		assertEquals(screen.heightPixels, wallpaper.getHeight());
	}

	@Test
	public void shareNeedsAPhotoThenSendsTheJpeg() {
		start();
		click(R.id.bSend);
		assertEquals(activity.getString(R.string.tEnviaImagenNo), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		File saved = takePhoto(true);
		click(R.id.bSend);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareWithNoAppShowsTheErrorDialog() {
		start();
		takePhoto(true);
		// With this set, Robolectric throws ActivityNotFoundException when no activity resolves
		// the intent, which the activity must answer with the error dialog.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(R.id.bSend);
		assertEquals(activity.getString(R.string.eErrorCorreo),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void menuRecommendsVotesSearchesAndExits() {
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_recomendar);
		Intent recommend = shadowOf(activity).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", recommend.getType());
		assertEquals(activity.getString(R.string.tRecomendarD),
				recommend.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(activity).clickMenuItem(R.id.menu_votar);
		assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()),
				shadowOf(activity).getNextStartedActivity().getData());
		shadowOf(activity).clickMenuItem(R.id.menu_masapp);
		assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

		shadowOf(activity).clickMenuItem(R.id.menu_salir);
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Exit starts the home screen and does not finish the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
		start();
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.tSalir), ShadowToast.getTextOfLatestToast());
		// Moves the looper clock two seconds on, so the next press counts as a new first press and
		// only toasts; the third press follows within two seconds and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	private void voteCountBegan(int daysAgo) {
		// Sets the count start daysAgo days back: 3 gives now minus 259,200,000 ms, which meets
		// the three-day limit at the next start.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(DialogVoto.INICIO,
				System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS).commit();
	}

	private AlertDialog voteReminderAfterThreeDays() {
		voteCountBegan(3);
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.tVotoT), shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void voteReminderWaitsThreeDaysFromTheFirstStart() {
		// The first start only records the count start; the second finds almost no time elapsed,
		// so no reminder appears.
		start();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void voteOpensTheMarketAndTheReminderNeverAsksAgain() {
		// The first start gives an activity to read preferences from before the count is
		// rewritten.
		start();
		clickDialog(voteReminderAfterThreeDays(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()),
				shadowOf(activity).getNextStartedActivity().getData());

		// After voting, even ten days later, no second dialog is shown.
		voteCountBegan(10);
		start();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void laterAsksAgainOnlyAfterThreeMoreDays() {
		start();
		// Later resets the count to now, so the next start shows nothing and only another three
		// days bring a second reminder.
		clickDialog(voteReminderAfterThreeDays(), DialogInterface.BUTTON_NEGATIVE);
		start();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		voteReminderAfterThreeDays();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
}
