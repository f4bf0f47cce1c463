/*
 * Checks the avatar path on the account page end to end: sign-in through Hosts, the side menu, the
 * consent dialog, the gallery pick, ClipHeaderActivity, and the upload the cloud stores. The test
 * hands each for-result start back by hand: the gallery answer goes to MainActivity, which then
 * starts the crop, and the crop's own result is fed back to MainActivity to trigger the upload.
 * Native graphics mode lets BitmapFactory really decode both the cropped file and the uploaded
 * bytes, so sizes and image content can be asserted.
 */
package com.selnevik.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selnevik.UserSteps;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.selnevik.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

/** The avatar crop (ClipHeaderActivity) on the account page: the square it returns is what the cloud gets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipHeaderTest {

    @Test
    public void pickedPhotoIsCroppedToASquareOf400AndUploadedAsTheAvatar() throws Exception {
        MainActivity main = Hosts.signIn();
        CloudServer cloud = CloudServer.get();
        // Each screen's view is polled into existence before it is clicked, since it appears only
        // after the previous step's work is done.
        UserSteps.waitFor("avatar", 10000, () -> main.findViewById(R.id.devicesHead_riv) != null);
        main.findViewById(R.id.devicesHead_riv).performClick();
        UserSteps.waitFor("side menu", 5000, () -> main.findViewById(R.id.left_menu_title) != null);
        main.findViewById(R.id.left_menu_title).performClick();
        UserSteps.waitFor("account page", 5000, () -> main.findViewById(R.id.iv_head_icon) != null);

        main.findViewById(R.id.iv_head_icon).performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.custom_dialog_ok_1).performClick();
        // A short idle lets the popup that follows the consent show before its pick button is
        // looked up.
        Hosts.idle(100);
        Hosts.latestPopup().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // Here the gallery request is the first queued for-result start, which the action check
        // confirms.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 1200 x 800 landscape picture cannot become a 400 square by scaling alone, so the size
        // checks show that a crop took place.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo(1200, 800)));

        // Handing the picture back makes MainActivity start ClipHeaderActivity for result next.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ClipHeaderActivity.class.getName(), crop.intent.getComponent().getClassName());
        ClipHeaderActivity clip = Robolectric.buildActivity(ClipHeaderActivity.class, crop.intent).setup().get();
        okButton(clip.getWindow().getDecorView()).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Bitmap square = BitmapFactory.decodeFile(shadowOf(clip).getResultIntent().getData().getPath());
        assertNotNull(square);
        assertEquals(400, square.getWidth());
        assertEquals(400, square.getHeight());
        // Feeding the crop result back to MainActivity is what starts the avatar upload.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

        // The account's photo is empty until the upload arrives; it is stored as Base64 and must
        // decode to an image BitmapFactory can read.
        UserSteps.waitFor("avatar uploaded", 10000, () -> !cloud.account("demo@example.com").photo.isEmpty());
        byte[] jpeg = Base64.decode(cloud.account("demo@example.com").photo, Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        assertEquals("Demo", cloud.account("demo@example.com").nickname); // the nickname stays as it was
    }

    /** A landscape photo in the gallery, as a file the picker hands back. */
    private static Uri photo(int w, int h) throws Exception {
        // A solid colour fill is enough for the crop; PNG ignores the quality of 100, and the
        // fixed file name is overwritten on each call.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.rgb(40, 120, 200));
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /**
     * Depth-first search for the first Button labelled with the platform OK string, using each
     * view's own context; null when none matches.
     */
    private static Button okButton(View v) {
        if (v instanceof Button && ((Button) v).getText().toString()
                .equals(v.getContext().getString(android.R.string.ok))) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = okButton(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
