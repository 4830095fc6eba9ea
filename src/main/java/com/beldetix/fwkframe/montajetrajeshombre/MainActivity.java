/*
 * Runs a camera screen that shows a live preview behind one of a numbered set of frame drawables,
 * takes a photo, draws the chosen frame over it and saves the result as a JPEG under the public
 * Pictures/FwkFrame folder. The shutter flows through photo, which starts autofocus, then
 * onAutoFocus, which takes the picture, then onPictureTaken, which decodes, scales, rotates,
 * composites and saves. After the first successful save, the wallpaper dialog (handled in onClick)
 * and send reuse the shared finalBitmap and tempDestFile. cuentaImagen picks the frame and is kept
 * in default SharedPreferences. The camera is opened in onResume and released in onPause.
 */
package com.beldetix.fwkframe.montajetrajeshombre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.iinmobi.adsdk.AdSdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The activity is itself the listener for the wallpaper confirmation dialog, the autofocus result
 * and the captured JPEG, so all three callbacks below share its fields.
 */
public class MainActivity extends Activity implements DialogInterface.OnClickListener,
		Camera.AutoFocusCallback, Camera.PictureCallback {

	/**
	 * Type codes for getOutputMediaFile; any other value gets a null file back.
	 */
	public static final int FRAME_IMAGE = 1;
	public static final int ORIGINAL_IMAGE = 2;
	private static final String TAG = "MarcoFotos";
	private Camera mCamera;
	private CameraPreview mPreview;
	private Bitmap finalBitmap;
	/**
	 * Path of the latest framed JPEG. send shares it and the save toast shows it; it is static, so
	 * every instance of this class shares one value.
	 */
	private static String tempDestFile;
	/**
	 * Frame number, kept within 1..num_fotos by forward and back and stored under the key
	 * "cuentaImagen".
	 */
	private int cuentaImagen;
	/**
	 * True from the shutter press until the next press restarts the preview; onResume resets it.
	 */
	private boolean foto=false;
	/**
	 * Stays true until the first framed photo is saved; while true, wallpaper and send only show a
	 * hint toast.
	 */
	private boolean primerafoto=true;
	private boolean doubleBackToExitPressedOnce;
	private Tracker mGaTracker;
	private DialogVoto dialogVoto;
	/**
	 * Container for the camera preview view. It is assigned only when a camera opens, which is
	 * also the only case in which releaseCamera touches it.
	 */
	private FrameLayout preview;

	
	@Override
	public void onStart() {
	    super.onStart();
	    // Ad SDK and analytics start here and stop in onStop, so each visible period is paired.
	    AdSdk.getInstance().activityStart(this);
	    // Get an Analytics tracker to report app starts & uncaught exceptions etc.
	    EasyTracker.getInstance().activityStart(this);
	    Log.d(TAG, "onStart");
	}
	
		
	@Override
	public void onStop() {
	    super.onStop();
	    AdSdk.getInstance().activityStop(this);
	    // Stop the analytics tracking
	    EasyTracker.getInstance().activityStop(this);
	    Log.d(TAG, "onStop");
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_main);
		// wallpaper y enviar empiezan deshabilitados hasta la primera foto (android:enabled no vale
		// en un ImageView)
		findViewById(R.id.bWallpaper).setEnabled(false);
		findViewById(R.id.bSend).setEnabled(false);
		dialogVoto=new DialogVoto(this);
		dialogVoto.compruebaVotoPorDias();
		
		EasyTracker.getInstance().setContext(this);
		mGaTracker = EasyTracker.getTracker();

		// Inicializamos la cuenta de imagenes
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to frame 1 when nothing is stored; actualizaImagen then writes the value back
		// and shows that frame.
		cuentaImagen=prefs.getInt("cuentaImagen", 1);
		actualizaImagen();
	}

	/**
	 * Returns null after a toast when Camera.open throws; callers must check for null before using
	 * the result.
	 */
	public Camera getCameraInstance() {
		Camera c = null;
		try {
			// attempt to get a Camera instance
			c = Camera.open();
		} catch (Exception e) {
			// Camera is not available
			Toast.makeText(this, getResources().getString(R.string.eCamara),
					Toast.LENGTH_SHORT).show();
		}
		return c;
	}

	private File getOutputMediaFile(int type) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.

		File mediaStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"FwkFrame");
		// This location works best if you want the created images to be shared
		// between applications and persist after your app has been
		// uninstalled.

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// When the folder can't be created the method returns null, and onPictureTaken handles
			// that at both of its calls.
			if (!mediaStorageDir.mkdirs()) {
				Log.d(TAG, "failed to create directory");
				Toast.makeText(this,
						getResources().getString(R.string.eErrorFichero),
						Toast.LENGTH_SHORT).show();
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File mediaFile = null;
		// The file name is IMG_ plus a yyyyMMdd_HHmmss timestamp. tempDestFile is set before the
		// type check, so every call that gets past the folder step overwrites it, whatever the
		// type.
		tempDestFile = mediaStorageDir.getPath() + File.separator + "IMG_"
				+ timeStamp + ".jpg";
		if (type == FRAME_IMAGE) {
			mediaFile = new File(tempDestFile);
		} else if (type == ORIGINAL_IMAGE) {
			// Same timestamped name with an _original suffix.
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + "_original" + ".jpg");
		}
		return mediaFile;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Saves the current count, then finds the drawable whose name is the prefijo_foto string
	 * followed by the count; for count 3 that is the prefix plus "3". getIdentifier gives 0 when
	 * no drawable has that name.
	 */
	public void actualizaImagen() {
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("cuentaImagen", cuentaImagen);
		// commit writes synchronously, so the stored count is on disk before the image is swapped.
		editor.commit();
		ImageView imagen = findViewById(R.id.imagen);
		String sImagen = getResources().getString(R.string.prefijo_foto)
				+ String.valueOf(cuentaImagen);
		int id = getResources().getIdentifier(sImagen, "drawable",
				getPackageName());
		imagen.setImageResource(id);
	}

	/*
	 * ImageView button actions
	 */

	public void forward(View view) {
		mGaTracker.sendEvent("ui_action", "button_press",
				"forward", 0L);
		// Wraps forward: from num_fotos the next press goes back to 1.
		cuentaImagen++;
		if (cuentaImagen > getResources().getInteger(R.integer.num_fotos)) {
			cuentaImagen = 1;
		}
		actualizaImagen();
	}

	public void back(View view) {
		mGaTracker.sendEvent("ui_action", "button_press",
				"back", 0L);
		cuentaImagen--;
		// Wraps backward: from 1 the count becomes 0 here and is reset to num_fotos.
		if (cuentaImagen == 0) {
			cuentaImagen = getResources().getInteger(R.integer.num_fotos);
		}
		actualizaImagen();
	}

	public void wallpaper(View view) {
		// The dialog routes both buttons to onClick. Only the positive button changes the
		// wallpaper, using the finalBitmap from the last capture.
		if (!primerafoto) {
			/*
			 * Alerta para confirmarlo
			 */
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getResources().getString(
					R.string.tWallpaperT));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", this);
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(
					R.string.bCancel), this);
			alertDialog.setMessage(getResources().getString(
					R.string.tWallpaperD));
			alertDialog.show();
		} else {
			// diálogo de aviso para indicar qué hacer
			Toast.makeText(this, getResources().getString(
					R.string.tWallpaperNo), Toast.LENGTH_SHORT).show();
		}
	}

	public void photo(View view) {
		// The button toggles: the first press takes a photo, and the next press discards the
		// frozen result and restarts the preview.
		if (!foto) {
			if (mCamera != null) {
				// deshabilitar botones laterales
				ImageView boton = findViewById(R.id.bPhoto);
				// The shutter stays disabled until onPictureTaken turns it back on, so a second
				// capture can't start while one is in progress.
				boton.setEnabled(false);
				boton.setImageResource(R.drawable.camera_off);
				boton = findViewById(R.id.bBack);
				boton.setEnabled(false);
				boton.setImageResource(R.drawable.left_off);
				boton = findViewById(R.id.bForward);
				boton.setEnabled(false);
				boton.setImageResource(R.drawable.right_off);
				// Set before autofocus so the next press takes the restart branch, even while the
				// capture is still running.
				foto = true;
				// Autofocus
				mCamera.autoFocus(this);
			}

		} else {
			// The shutter button is not touched here because onPictureTaken has already re-enabled
			// it.
			if (mPreview != null) {
				// habilita botones laterales
				ImageView boton = findViewById(R.id.bBack);
				boton.setEnabled(true);
				boton.setImageResource(R.drawable.left);
				boton = findViewById(R.id.bForward);
				boton.setEnabled(true);
				boton.setImageResource(R.drawable.right);
				// takePicture stops the camera preview, so it must be restarted before another
				// shot.
				mPreview.startPreview();
				foto = false;
			}
		}

	}

	public void send(View view) {
		if (!primerafoto) {
			mGaTracker.sendEvent("ui_action", "button_press",
					"send", 0L);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("image/jpeg");
			i.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.tEnviaImagenT));
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + tempDestFile));
			i.putExtra(Intent.EXTRA_TEXT,
					getResources().getString(R.string.tEnviaImagenD));
			// With no app able to handle the share, ActivityNotFoundException is caught and
			// reported to analytics and in a dialog.
			try {
				startActivity(Intent.createChooser(i,
						getResources().getString(R.string.eEnviarCorreo)));
			} catch (android.content.ActivityNotFoundException ex) {
				mGaTracker.sendException(ex.getMessage(), false);
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.create();
				alertDialog.setTitle("Error");
				alertDialog.setMessage(getResources().getString(
						R.string.eErrorCorreo));
				alertDialog.show();
			}
		} else {
			// diálogo de aviso para indicar qué hacer
			Toast.makeText(this,
					getResources().getString(R.string.tEnviaImagenNo),
					Toast.LENGTH_SHORT).show();
		}

	}

	/*
	 * Contenidos menú
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Handles four menu ids; any other id goes to the superclass.
		case R.id.menu_recomendar:
			mGaTracker.sendEvent("ui_action", "button_press",
					"recommend", 0L);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.tRecomendarT));
			i.putExtra(Intent.EXTRA_TEXT,
					getResources().getString(R.string.tRecomendarD));
			try {
				startActivity(Intent.createChooser(i,
						getResources().getString(R.string.eEnviarCorreo)));
			} catch (android.content.ActivityNotFoundException ex) {
				mGaTracker.sendException(ex.getMessage(), false);
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.create();
				alertDialog.setTitle("Error");
				alertDialog.setMessage(getResources().getString(
						R.string.eErrorCorreo));
				alertDialog.show();
			}
			return true;
		case R.id.menu_votar:
			mGaTracker.sendEvent("ui_action", "button_press",
					"vote", 0L);
			// Opens this package's store page through the market scheme.
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id="+getPackageName()));
			startActivity(intent);
			return true;
		case R.id.menu_masapp:
			mGaTracker.sendEvent("ui_action", "button_press",
					"moreapp", 0L);
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:Lights"));
			startActivity(intent);
			return true;
		case R.id.menu_salir:
			// Exit sends the user to the home screen instead of finishing the activity.
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/*
	 * Diálogo de configuración de Wallpaper
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button acts; the negative one just closes the dialog.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			mGaTracker.sendEvent("ui_action", "button_press",
					"wallpaper", 0L);
			WallpaperManager wpm = WallpaperManager.getInstance(this);
			int wpmWidth = wpm.getDesiredMinimumWidth();
			int wpmHeight = wpm.getDesiredMinimumHeight();
			// With no preferred size (reported as 0 or less), the screen size is used instead.
			if (wpmWidth <= 0) {
				DisplayMetrics metrics=new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				wpmHeight = metrics.heightPixels;
				wpmWidth = metrics.widthPixels;
			}
			// A new wallpaper-sized RGB_565 canvas; any area the photo does not cover keeps its
			// starting pixels.
			Bitmap canvasBitmap = Bitmap.createBitmap(wpmWidth, wpmHeight,  Bitmap.Config.RGB_565);
			int bitWidth = finalBitmap.getWidth();
			int bitHeight = finalBitmap.getHeight();
			float scaleWidth = ((float) wpmWidth) / bitWidth;
			float scaleHeight = ((float) wpmHeight) / bitHeight;
			// Uses the smaller ratio for both axes so the whole photo fits. For a 960x800 target
			// and a 600x800 photo: 1.6 and 1.0, so both become 1.0.
			if (scaleWidth < scaleHeight) {
				scaleHeight = scaleWidth;
			} else {
				scaleWidth = scaleHeight;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			 Bitmap resizedBitmap = Bitmap.createBitmap(finalBitmap, 0, 0,
			 finalBitmap.getWidth(), finalBitmap.getHeight(), matrix, true);
			Canvas canvas = new Canvas(canvasBitmap);
			// Centres the scaled photo; in that example it lands at x = 480 - 300 = 180, y = 400 -
			// 400 = 0.
			canvas.drawBitmap(resizedBitmap, (canvasBitmap.getWidth()/2)
					- (resizedBitmap.getWidth()/2), (canvasBitmap.getHeight()/2)
					- (resizedBitmap.getHeight()/2), new Paint());
			canvas.save();
			try {
				// Any exception from setBitmap is reported only by a toast.
				wpm.setBitmap(canvasBitmap);
			} catch (Exception e) {
				Toast.makeText(this,
						getResources().getString(R.string.eWallpaper),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
			Log.d(TAG, "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here pairs with the camera being reopened in onResume, so the camera is held
		// only while this screen is in the foreground.
		releaseCamera();
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Create an instance of Camera
		mCamera = getCameraInstance();
		if (mCamera != null) {
			// Tunear camara una sola vez
			Camera.Parameters myParameters = mCamera.getParameters();
			List<String> supportFocusModes = myParameters
					.getSupportedFocusModes();
			if (supportFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				myParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			List<String> supportedFlashModes = myParameters
					.getSupportedFlashModes();
			// getSupportedFlashModes can return null on devices without a flash, hence the check.
			if (supportedFlashModes != null
					&& supportedFlashModes
							.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
				myParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			}
			mCamera.setParameters(myParameters);
			// A fresh preview is running, so the shutter starts a new capture again.
			foto = false;
			// Create our Preview view and set it as the content of our
			// activity.
			mPreview = new CameraPreview(this, mCamera);
			preview = findViewById(R.id.camera_preview);
			preview.addView(mPreview);
			Log.d(TAG, "onResume");
		}
		// habilitamos los botones
		ImageView boton = findViewById(R.id.bBack);
		boton.setEnabled(true);
		boton.setImageResource(R.drawable.left);
		boton = findViewById(R.id.bForward);
		boton.setEnabled(true);
		boton.setImageResource(R.drawable.right);
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.release(); // release the camera for other applications
			// Removing the views keeps the next onResume from stacking a second preview on top of
			// the old one.
			preview.removeAllViews();
			mCamera = null;
		}
	}

	@Override
	public void onBackPressed() {
		// A second back press within the two-second window leaves; the first only shows a toast
		// and arms the flag.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			doubleBackToExitPressedOnce = true;
			Toast.makeText(this, getResources().getString(R.string.tSalir),
					Toast.LENGTH_SHORT).show();
			// Clears the flag 2000 ms later, which closes the exit window.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
		return;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		// The same options object is reused for the frame decode, the bounds probe and the photo
		// decode, so each field is reset before each use.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// conseguimos el ID del marco
		String sImagen = getResources().getString(R.string.prefijo_foto)
				+ String.valueOf(cuentaImagen);
		int id = getResources().getIdentifier(sImagen, "drawable",
				getPackageName());

		Matrix matrix = new Matrix();
		// A null result means the picture directory could not be created, and the picture is
		// dropped; the photo button comes back on, so the preview can restart. This call also sets
		// tempDestFile, which goes back to the last saved photo whenever this one is not saved.
		String fotoGuardada = tempDestFile;
		File pictureFile = getOutputMediaFile(ORIGINAL_IMAGE);
		if (pictureFile == null) {
			Log.d(TAG,
					"Error creating media file, check storage permissions");
			ImageView boton = findViewById(R.id.bPhoto);
			boton.setEnabled(true);
			boton.setImageResource(R.drawable.camera);
			return;
		}

		// escalado doubles after each OutOfMemoryError: 1, 2, 4, 8. A failure at 8 makes it 16,
		// which ends the loop, so there are at most four attempts.
		int escalado = 1;
		boolean conversionCorrecta = false;
		do {
			// recupera el marco y lo escala
			matrix.reset();
			// The frame is also decoded at this sample size, so on a retry it shrinks along with
			// the photo.
			options.inSampleSize = escalado;
			try {
				Bitmap frameBitmap = BitmapFactory.decodeResource(
						getResources(), id, options);
				// The target size is the frame transposed: frameWidth takes the frame's height and
				// frameHeight its width.
				int frameWidth = frameBitmap.getHeight();
				int frameHeight = frameBitmap.getWidth();
				// Escalar previa la imagen para ahorrar memoria
				// Cálculo del tamaño de muestreo óptimo
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, this fills only outWidth and outHeight and returns
				// no bitmap.
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int inSampleSize = 1;
				if (options.outHeight > frameHeight
						|| options.outWidth > frameWidth) {
					// Gives half of the nearest power of two for the size ratio. With a frame side
					// of 800 and a photo side of 3200 the ratio is 0.25, log(0.25)/log(0.5) = 2,
					// 2^2 = 4, and 4/2 = 2.
					inSampleSize = (int) Math.pow(
							2,
							(int) Math.round(Math
									.log(Math.max(frameWidth, frameHeight)
											/ (double) Math.max(
													options.outHeight,
													options.outWidth))
									/ Math.log(0.5))) / 2;
				}
				// Must be cleared again, or the next decode would also return no bitmap.
				options.inJustDecodeBounds = false;
				// Combines the size-based sampling with the retry factor; for example 2 * 4 = 8 on
				// the third attempt.
				options.inSampleSize = inSampleSize * escalado;
				Bitmap fotoBitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length, options);
				int width = fotoBitmap.getWidth();
				int height = fotoBitmap.getHeight();
				float scaleWidth = ((float) frameWidth) / width;
				float scaleHeight = ((float) frameHeight) / height;
				// Frame numbers above lim_horizontal rotate the photo 90 degrees and draw the
				// frame as is; the rest keep the photo unrotated and turn the frame 270 degrees.
				if (cuentaImagen > getResources().getInteger(
						R.integer.lim_horizontal)) {
					// escala horizontal, en vertical rotamos
					matrix.postRotate(90);
				}
				// Applied after any rotation, this maps the photo's width to frameWidth and its
				// height to frameHeight.
				matrix.postScale(scaleWidth, scaleHeight);
				finalBitmap = Bitmap.createBitmap(fotoBitmap, 0, 0,
						fotoBitmap.getWidth(), fotoBitmap.getHeight(),
						matrix, true);
				Canvas canvas = null;
				try {
					canvas = new Canvas(finalBitmap);
				} catch (IllegalStateException e) {
					// no editable, hacemos una copia mutable
					finalBitmap = finalBitmap.copy(Bitmap.Config.ARGB_8888, true);
					canvas = new Canvas(finalBitmap);
				}
				// Dibujamos la imagen marco y grabamos el canvas
				if (cuentaImagen > getResources().getInteger(R.integer.lim_horizontal)) {
					// The frame is drawn at the origin over the scaled photo.
					canvas.drawBitmap(frameBitmap, 0, 0,
							new Paint());
				} else {
					// rotamos imagen marco
					matrix.reset();
					// The frame is turned 270 degrees before it is drawn at the origin.
					matrix.postRotate(270);
					Bitmap finalFrameBitmap = Bitmap.createBitmap(
							frameBitmap, 0, 0, frameBitmap.getWidth(),
							frameBitmap.getHeight(), matrix, true);
					canvas.drawBitmap(finalFrameBitmap, 0, 0, new Paint());
				}
				canvas.save();
				// Set only after compositing finishes; an OutOfMemoryError anywhere in the try
				// means a retry with coarser sampling.
				conversionCorrecta = true;
			} catch (OutOfMemoryError e) {
				// Other exceptions are not caught here and leave the method.
				escalado = escalado * 2;
			}
		} while (!conversionCorrecta && escalado < 10);

		if (conversionCorrecta){
			// En primer lugar guardo el fichero
			pictureFile = getOutputMediaFile(FRAME_IMAGE);
			if (pictureFile == null) {
				Log.d(TAG,
						"Error creating media file, check storage permissions");
				tempDestFile = fotoGuardada;
				ImageView boton = findViewById(R.id.bPhoto);
				boton.setEnabled(true);
				boton.setImageResource(R.drawable.camera);
				return;
			}

			// Stays false when the file can't be opened, so that case goes to the error toast.
			boolean guardado = false;
			try {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				// JPEG at quality 90. Only a complete write shows the saved-file toast and turns
				// wallpaper and share on; a failed one shows the file error.
				guardado = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				Log.d(TAG, "File not found: " + e.getMessage());
			} catch (IOException e) {
				Log.d(TAG, "Error accessing file: " + e.getMessage());
				guardado = false;
			}
			if (guardado) {
				Toast.makeText(
						this,
						getResources().getString(R.string.tGuardar) + " "
								+ tempDestFile, Toast.LENGTH_SHORT).show();
				// habilitar botones de wallpaper y enviar
	
				if (primerafoto) {
					// Only the first successful save changes the wallpaper and share buttons to
					// their active images; later saves leave them as they are.
					primerafoto = false;
					ImageView boton = findViewById(R.id.bWallpaper);
					boton.setEnabled(true);
					boton.setImageResource(R.drawable.wallpaper);
					boton = findViewById(R.id.bSend);
					boton.setEnabled(true);
					boton.setImageResource(R.drawable.share);
				}
			} else {
				tempDestFile = fotoGuardada;
				Toast.makeText(this, getResources().getString(R.string.eErrorFichero),
						Toast.LENGTH_SHORT).show();
			}
		} else
		{
			tempDestFile = fotoGuardada;
			Toast.makeText(this, getResources().getString(R.string.eErrorFichero),
					Toast.LENGTH_SHORT).show();
		}
		// The photo button is re-enabled on every outcome, including a failed conversion. An early
		// return from a null file re-enables it itself.
		ImageView boton = findViewById(R.id.bPhoto);
		boton.setEnabled(true);
		boton.setImageResource(R.drawable.camera);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// The "photo" event is sent on every autofocus result, whether or not focus succeeded.
		mGaTracker.sendEvent("ui_action", "button_press",
				"photo", 0L);
		if (success) {
			// On success the JPEG goes straight to onPictureTaken.
			camera.takePicture(null, null, this);
		} else {
			Camera.Parameters myParameters = camera.getParameters();
			// autofocus
			List<String> supportFocusModes = myParameters
					.getSupportedFocusModes();
			// On failure the focus mode falls back to EDOF, else FIXED, when supported, and the
			// picture is still taken.
			if (supportFocusModes.contains(Camera.Parameters.FOCUS_MODE_EDOF)) {
				myParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
			} else if (supportFocusModes
					.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
				myParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
			}
			camera.setParameters(myParameters);
			camera.takePicture(null, null, this);
			// After the shot, auto focus is set back when supported so the next press tries
			// autofocus again.
			if (supportFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				myParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			camera.setParameters(myParameters);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    // The ad SDK sees each touch first; an event it consumes does not reach the default
	    // handling.
	    if (AdSdk.getInstance().onTouchEvent(ev)) {
	        return true; // notify library that event is consumed
	    }
	    return super.onTouchEvent(ev); // else handle as usual
	}
}
