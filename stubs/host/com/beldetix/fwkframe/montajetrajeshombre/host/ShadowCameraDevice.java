/*
 * Stand-in for the camera device, for the host only: a Robolectric shadow of android.hardware.Camera
 * built on the stock ShadowCamera. As a camera does, it refuses a second open while one holder has it
 * and takePicture stops the preview; it hands the JPEG callback the bytes of the file named by the
 * system property camera.jpeg.
 */
package com.beldetix.fwkframe.montajetrajeshombre.host;

import android.app.Application;
import android.hardware.Camera;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
	public static final String PHOTO = "camera.jpeg";

	private static final Map<Integer, Camera> held = new ConcurrentHashMap<>();
	private static Application heldIn;

	@RealObject
	private Camera device;
	private int cameraId;

	@Implementation
	protected static Camera open() {
		return open(0);
	}

	@Implementation
	protected static Camera open(int cameraId) {
		if (heldIn != RuntimeEnvironment.getApplication()) {
			// each test runs a new application, whose cameras start free
			heldIn = RuntimeEnvironment.getApplication();
			held.clear();
		}
		if (held.containsKey(cameraId)) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		Camera camera = ShadowCamera.open(cameraId);
		Shadow.<ShadowCameraDevice>extract(camera).cameraId = cameraId;
		held.put(cameraId, camera);
		return camera;
	}

	@Implementation
	protected void release() {
		super.release();
		// only the holder frees the camera (a finalizer also releases old ones)
		held.remove(cameraId, device);
	}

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
