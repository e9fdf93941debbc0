/*
 * Covers the settings screen's image management against the device: upload under a name, list all
 * or by name, and delete. dashcam.images() is the device's record of what it holds.
 * PhoneMediaStore answers the content URIs the picker result points at by mapping their last
 * segment to a file under MEDIA. upload() and list() press the screen's buttons and fill the
 * dialogs they open. toast() waits for an expected message and then clears it, so a later wait
 * cannot match a stale toast. The second test covers refused picks, an empty name, an unknown name
 * and a stopped device, and ends with the device's image count unchanged.
 */
package com.jalviria.vacronmobi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

/** An image picked on the phone is uploaded under a name, listed (all, by name) and deleted. */
public class ImagesTest extends DashcamTestBase {

	/**
	 * Read from the system property stubs.media, and otherwise stubs/media relative to the working
	 * directory.
	 */
	static final File MEDIA = new File(System.getProperty("stubs.media", "stubs/media"));

	/** The phone's media store, as the picker's result points into it: content://media/.../<file in stubs/media>. */
	public static class PhoneMediaStore extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded, so queries reach it.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			File file = new File(MEDIA, uri.getLastPathSegment());
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			// A missing file gives an empty cursor rather than none. This is the removed-image
			// case the second test relies on.
			if (file.exists()) {
				c.addRow(new Object[] {file.getAbsolutePath()});
			}
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opened read-only; a missing file makes ParcelFileDescriptor.open throw
			// FileNotFoundException.
			return ParcelFileDescriptor.open(new File(MEDIA, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports the same type, including the .h264 pick.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Nothing can be inserted, deleted or updated: no uri is returned and no rows change.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Table_Flow flow;
	private SettingActivity s;

	@Before
	public void openSettings() {
		Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
		flow = openTab(R.id.ibtn_saverecords);
		// The Settings screen inside the saverecords tab, found through SettingsTest's helper.
		s = SettingsTest.settings(flow);
	}

	/** Upload button, the picker returns the file (or another app's uri), then the name dialog's OK. */
	private void upload(String file, String name) {
		s.findViewById(R.id.btnUpLoadImage).performClick();
		// The screen starts the pick through the tab host activity, so the request is recorded on
		// the Table_Flow's shadow.
		ShadowActivity.IntentForResult pick = shadowOf((Activity) flow).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Remembers the latest dialog so a new name dialog can be told apart from an unchanged
		// one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// the picker's answer, straight to the screen: Robolectric's receiveResult misses SDK 35's ActivityGroup routing
		s.onActivityResult(pick.requestCode, Activity.RESULT_OK,
				new Intent().setData(Uri.parse(file.contains(":") ? file : "content://media/external/images/media/" + file)));
		AlertDialog named = ShadowAlertDialog.getLatestAlertDialog();
		// Only an accepted pick opens the name dialog. A refused one leaves only a toast, and
		// there is nothing to fill.
		if (named != before) {
			((EditText) ((ViewGroup) shadowOf(named).getView()).getChildAt(0)).setText(name);
			named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	/** The image list dialog: by the given names, or all when names is null. */
	private ListView list(String names) {
		s.findViewById(R.id.btnQueryList).performClick();
		AlertDialog query = ShadowAlertDialog.getLatestAlertDialog();
		if (names == null) {
			// The neutral button asks for every image; the positive button, after names are typed,
			// asks by name.
			query.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		} else {
			((EditText) ((ViewGroup) shadowOf(query).getView()).getChildAt(0)).setText(names);
			query.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Returns the list view at once. Its rows arrive later, so callers wait for ll_list to
		// show.
		return s.findViewById(R.id.lv_list);
	}

	private static String name(ListView lv, int row) {
		// Builds row `row` through the adapter and reads its name view, without needing the row on
		// screen.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_name)).getText().toString();
	}

	private void toast(int id) {
		// Waits up to 15 s for the string resource's text, and uses that text as the description
		// shown on timeout.
		waitFor(s.getString(id), 15000, () -> s.getString(id).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Clearing makes the next toast() or toast assertion see only newer messages.
		ShadowToast.reset();
	}

	@Test
	public void uploadListAndDeleteAnImage() throws Exception {
		assertTrue(s.findViewById(R.id.btnUpLoadImage).isShown());
		upload("test.jpg", "front");
		toast(R.string.upload_ok);
		upload("test.jpg", "rear");
		toast(R.string.upload_ok);
		// The device stores each upload under a key ending in "_<name>.jpg"; the first key for
		// "rear" is kept.
		String rear = dashcam.images().keySet().stream().filter(n -> n.endsWith("_rear.jpg")).findFirst().get();
		// The stored bytes must equal the picked file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(MEDIA, "test.jpg").toPath()), dashcam.images().get(rear));

		ListView all = list(null);
		waitFor("the list", 15000, () -> s.findViewById(R.id.ll_list).isShown());
		// The full list holds one row per image on the device.
		assertEquals(dashcam.images().size(), all.getAdapter().getCount());
		// The two new uploads are the last two rows, in upload order.
		assertEquals("front", name(all, all.getAdapter().getCount() - 2));
		assertEquals("rear", name(all, all.getAdapter().getCount() - 1));
		// Closing the list lets the next list() start from the query dialog again.
		s.findViewById(R.id.btnCloseList).performClick();

		ListView one = list("rear");
		// Also waits for exactly one row, since the rows from the full list could still be
		// showing.
		waitFor("the list by name", 15000, () -> s.findViewById(R.id.ll_list).isShown() && one.getAdapter().getCount() == 1);
		assertEquals("rear", name(one, 0));

		one.getAdapter().getView(0, null, one).findViewById(R.id.btn_delete).performClick();
		// Confirms the delete prompt.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast(R.string.delete_ok);
		assertFalse(dashcam.images().containsKey(rear));
		// The deleted row also leaves the list on screen.
		assertEquals(0, one.getAdapter().getCount());
	}

	@Test
	public void refusedPicksNamesAndAnUnreachableDevice() throws Exception {
		// The image count before any attempt; the test ends by checking that nothing was added.
		int held = dashcam.images().size();
		// A video pick is refused with the upload_image_jpg toast.
		upload("ch0.h264", "video");
		assertEquals(s.getString(R.string.upload_image_jpg), ShadowToast.getTextOfLatestToast());
		// a removed image has no row in the media store (an empty cursor); an app with no provider here gives no cursor
		for (String gone : new String[] {"removed.jpg", "content://photos.example/1.jpg"}) {
			// Reset per pick, so each assertion sees that pick's own toast.
			ShadowToast.reset();
			upload(gone, "gone");
			assertEquals(s.getString(R.string.upload_image_jpg), ShadowToast.getTextOfLatestToast());
		}
		// An empty name is refused with a toast, and the name dialog stays open.
		upload("test.jpg", "");
		assertEquals(s.getString(R.string.uploadImageName), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// An unknown name yields the no_list_data toast.
		list("nothing-by-this-name");
		toast(R.string.no_list_data);
		// With the device stopped, both upload and list fail with their own toasts. The finally
		// block restarts the device for the checks after it and for later tests.
		dashcam.stop();
		try {
			upload("test.jpg", "side");
			toast(R.string.upload_ng);
			list(null);
			toast(R.string.getQueryListErr);
		} finally {
			dashcam.start();
		}
		assertEquals(held, dashcam.images().size());
	}
}
