/*
 * Stand-in for the camera device, for the host only: a Robolectric shadow of android.hardware.Camera
 * built on the stock ShadowCamera. takePicture stops the preview, as a camera does, and hands the
 * JPEG callback the bytes of the file named by the system property camera.jpeg.
 */
package com.beldetix.fwkframe.montajetrajeshombre.host;

import android.hardware.Camera;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
	public static final String PHOTO = "camera.jpeg";

	@RealObject
	private Camera device;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		byte[] data;
		try {
			data = Files.readAllBytes(Paths.get(System.getProperty(PHOTO, "")));
		} catch (IOException e) {
			throw new UncheckedIOException("set " + PHOTO + " to a JPEG file", e);
		}
		stopPreview();
		if (shutter != null) {
			shutter.onShutter();
		}
		if (raw != null) {
			raw.onPictureTaken(null, device);
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(data, device);
		}
	}
}
