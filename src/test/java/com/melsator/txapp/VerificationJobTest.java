/*
 * Walks a driver through the real-name verification screen under Robolectric. For one picture,
 * photo plays out the chooser, the camera or gallery and the crop, handing each launched intent's
 * result back through callOnActivityResult; png and write supply the image bytes each step leaves
 * at its URI. The test then submits and checks the waiting status both on screen and on the
 * server. It has the server refuse and checks the reapply path, reusing WalletJobTest's helpers
 * for the driver and the me tab.
 */
package com.melsator.txapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.melsator.txapp.activity.DriverVerificationRealActivity;
import com.melsator.txapp.activity.DriverVerificationRealSubmitAc;
import com.melsator.txapp.activity.DriververificationRequestActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/** A driver's real-name verification: three photos, the request, and the status the server decides. */
@RunWith(RobolectricTestRunner.class)
public class VerificationJobTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	/** Taps the photo, picks camera or gallery on the chooser and plays the camera or gallery and the crop. */
	private static void photo(Activity real, int image, boolean camera) throws Exception {
		real.findViewById(image).performClick();
		// The chooser's request code is taken from the for-result queue, so that its result can be
		// returned under the same code.
		int asked = shadowOf(real).getNextStartedActivityForResult().requestCode;
		Activity chooser = Screens.next(real);
		assertEquals(DriverVerificationRealSubmitAc.class, chooser.getClass());
		chooser.findViewById(camera ? R.id.ll_camera : R.id.ll_gallery).performClick();
		// The chooser's result code and intent tell the screen which source was picked, and this
		// makes it launch the camera or the gallery next.
		shadowOf(real).callOnActivityResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		IntentForResult pick = started(real);
		Intent picked = new Intent();
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
			// The PNG is written to the file the screen named in EXTRA_OUTPUT, as a camera would
			// do.
			write((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), png());
		} else {
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			// A gallery answers with the picture's URI as the intent data instead.
			File f = File.createTempFile("gallery", ".png");
			write(Uri.fromFile(f), png());
			picked.setData(Uri.fromFile(f));
		}
		shadowOf(real).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, picked);

		IntentForResult crop = started(real);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The aspect of 80:53 matches the 80×53 PNG from png().
		assertEquals(80, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(53, crop.intent.getIntExtra("aspectY", 0));
		Uri out = crop.intent.getParcelableExtra("output");
		// The crop copies its input unchanged from the data URI to the output URI; the result
		// carries that URI and an outputX of 800.
		try (InputStream in = real.getContentResolver().openInputStream(crop.intent.getData())) {
			write(out, in.readAllBytes());
		}
		shadowOf(real).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().setData(out).putExtra("outputX", 800));
	}


	/** The app (camera, gallery, crop) the screen started for a result. */
	private static IntentForResult started(Activity a) {
		// A launch for a result also lands in the plain started-activities queue; popping it here
		// leaves that queue clear for the later wait on peekNextStartedActivity after submitting.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** A small PNG, the picture the camera or the gallery hands back. */
	private static byte[] png() throws Exception {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(80, 53, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", b);
		return b.toByteArray();
	}

	private static void write(Uri uri, byte[] bytes) throws Exception {
		File f = new File(uri.getPath());
		// The output folder may not exist yet.
		f.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(f)) {
			o.write(bytes);
		}
	}

	@Test
	public void theRequestPutsTheDriverInWaitingAndARefusalShowsReapply() throws Exception {
		// The phone has its storage mounted; the screen keeps its pictures there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String mobile = WalletJobTest.newDriver();
		Activity main = WalletJobTest.meTab(mobile);
		Activity real = WalletJobTest.open(main, R.id.ll_ls_car_verification);
		assertEquals(DriverVerificationRealActivity.class, real.getClass());
		// The screen shows the car's number 12345, set by newDriver, once its data has loaded.
		Screens.waitFor(() -> Screens.describe(real).contains("12345"));

		photo(real, R.id.img_xsz, true);
		photo(real, R.id.img_jsz, false);
		photo(real, R.id.img_mycar, true);
		// The uploads are asynchronous, so submitting waits until the server holds all three
		// photos.
		Screens.waitFor(() -> {
			try {
				return TestServer.operator("user?user=" + mobile).getJSONArray("verify_photos").size() == 3;
			} catch (Exception e) {
				return false;
			}
		});
		real.findViewById(R.id.tv_submit).performClick();
		Screens.waitFor(() -> shadowOf(real).peekNextStartedActivity() != null);
		Activity status = Screens.next(real);
		assertEquals(DriververificationRequestActivity.class, status.getClass());
		Screens.waitFor(() -> Screens.describe(status).contains("等待认证"));
		// The server records the pending request as 3 in this field.
		assertEquals(3, TestServer.operator("user?user=" + mobile).getIntValue("driver_rerification"));

		// After the refusal, the same me-tab entry opens the request status screen instead of the
		// photo screen.
		TestServer.operator("verify?user=" + mobile + "&result=refuse");
		Activity again = WalletJobTest.open(main, R.id.ll_ls_car_verification);
		assertEquals(DriververificationRequestActivity.class, again.getClass());
		Screens.waitFor(() -> Screens.describe(again).contains("未能通过"));
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_apply_again).getVisibility());
		again.findViewById(R.id.ll_apply_again).performClick();
		assertEquals(DriverVerificationRealActivity.class, Screens.next(again).getClass());
	}
}
