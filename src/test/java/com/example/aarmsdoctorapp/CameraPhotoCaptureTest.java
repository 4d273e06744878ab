/*
 * Checks the prescription upload reached from the calendar details screen. The capture screen asks
 * a camera app for a picture, and takePhoto plays that app: it writes a one-colour PNG to the
 * requested output URI and returns a result code. A MediaStoreProvider registered under the
 * "media" authority receives the write. prescriptions() then reads PrescriptionTable to see what
 * was stored for the appointment's patient and doctor.
 */
package com.example.aarmsdoctorapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.MediaStoreProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraPhotoCaptureTest {

	private int doctor;
	private int patient;
	private int aid;

	@Before
	public void setUp() throws Exception {
		Fixtures.reset();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		doctor = Fixtures.person("Dr. Rao", "rao@clinic.example", "secret", "Doctor", 1);
		patient = Fixtures.person("Asha", "asha@mail.example", "pw", "Patient", 1);
		// An accepted appointment one day ahead; its ID is carried into the details screen's
		// extra.
		aid = Fixtures.appointment(patient, doctor, 1, "10:00:00", 1, 1);
	}

	@Test
	public void uploadInsertsThePhotoThenReplacesIt() throws Exception {
		CameraPhotoCapture capture = openFromCalendarDetails();
		byte[] first = takePhoto(capture, 0xFF0000, Activity.RESULT_OK);

		// The details text must report image ID 1, with an absolute path on a later line.
		assertTrue(((TextView) capture.findViewById(R.id.imageDetails)).getText().toString().matches("(?s).*ImageID :1\n.*Path :/.*"));
		// The preview bitmap is 170 pixels wide even though the source image is 8 by 8.
		assertEquals(170, ((BitmapDrawable) ((ImageView) capture.findViewById(R.id.showImg)).getDrawable()).getBitmap().getWidth());
		// The stored image equals the exact bytes written to the output URI.
		assertArrayEquals(first, prescriptions());

		byte[] second = takePhoto(capture, 0x0000FF, Activity.RESULT_OK);
		assertFalse(Arrays.equals(first, second));
		// prescriptions() also asserts there is only one row, so the second photo must replace the
		// first rather than add a row.
		assertArrayEquals(second, prescriptions());
	}

	@Test
	public void cancelledPictureUploadsNothing() throws Exception {
		CameraPhotoCapture capture = openFromCalendarDetails();
		takePhoto(capture, 0xFF0000, Activity.RESULT_CANCELED);

		assertEquals("Picture was not taken", ShadowToast.getTextOfLatestToast());
		// On RESULT_CANCELED nothing is written and no row is created.
		assertNull(prescriptions());
	}

	private CameraPhotoCapture openFromCalendarDetails() {
		MyCalanderDetails details = Robolectric.buildActivity(MyCalanderDetails.class, new Intent().putExtra("patientdetails",
				"Asha/Andheri/Mumbai/9876543210/asha@mail.example/13-12-2026 10:00 AM/" + aid + "/Fever")).setup().get();
		details.findViewById(R.id.btnUpload).performClick();
		Intent upload = shadowOf(details).getNextStartedActivity();
		assertEquals(CameraPhotoCapture.class.getName(), upload.getComponent().getClassName());
		return Robolectric.buildActivity(CameraPhotoCapture.class, upload).setup().get();
	}

	/** Plays the camera app: writes an image of one colour to EXTRA_OUTPUT and returns resultCode. */
	private static byte[] takePhoto(CameraPhotoCapture capture, int rgb, int resultCode) throws Exception {
		capture.findViewById(R.id.photo).performClick();
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		// As with a real camera, the file is written only when the capture succeeds.
		if (resultCode == Activity.RESULT_OK) {
			try (OutputStream out = capture.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
				out.write(bytes.toByteArray());
			}
		}
		// Delivers the result to the activity, then drains the looper so the upload's posted work
		// finishes.
		shadowOf(capture).receiveResult(camera, resultCode, null);
		Fixtures.idle();
		return bytes.toByteArray();
	}

	/** The one prescription stored for the appointment's patient and doctor, or null where there is none. */
	private byte[] prescriptions() throws Exception {
		try (Connection conn = Fixtures.db(); ResultSet rows = conn.createStatement().executeQuery(
				"select PrescriptionImage from PrescriptionTable where PRegID = " + patient + " and DRegID = " + doctor)) {
			byte[] image = rows.next() ? rows.getBytes(1) : null;
			assertFalse(rows.next());
			return image;
		}
	}
}
