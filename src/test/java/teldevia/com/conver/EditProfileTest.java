/*
 * Tests the profile editor. openProfile signs a user in, fills in further profile fields and opens
 * EditProfile. The picture flow asks for the camera permission first and opens a chooser only once
 * it is granted. A picked gallery image, or a camera file returned with an empty result intent, is
 * shown and then uploaded on Save. The server then serves the picture, and the saved user data
 * hold the new name. A blank name is refused with a toast and leaves the user unchanged.
 */
package teldevia.com.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import teldevia.com.conver.activities.EditProfile;
import teldevia.com.conver.beans.UserBean;

public class EditProfileTest extends AppTest {

    private EditProfile openProfile() {
        UserBean ann = signIn("Ann");
        // These are set on the bean that signIn placed in app.user, so the screen finds them when
        // it opens.
        ann.setEmail("ann@example.com");
        ann.setGender("female");
        ann.setDob("1990-05-01");
        return open(EditProfile.class, new Intent());
    }

    @Test
    public void savesANewNameAndPictureThatTheServerServes() throws Exception {
        EditProfile screen = openProfile();
        assertEquals("Ann", ((EditText) screen.findViewById(R.id.name)).getText().toString());
        assertEquals("female", text(screen.getWindow().getDecorView(), R.id.gender));
        assertEquals("1990-05-01", text(screen.getWindow().getDecorView(), R.id.dob));

        // The camera permission is asked before the picker opens
        screen.findViewById(R.id.profile_image).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Whatever has been started so far is not the chooser, so the picker waits for the grant.
        assertFalse(Intent.ACTION_CHOOSER.equals(shadowOf(screen).getNextStartedActivityForResult().intent.getAction()));
        // Answers request code 1 as granted, as the system would after the user accepts.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 30 by 20 image makes the shown bitmap recognisable by its width.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // Anyone who opens the picked uri through the content resolver gets these PNG bytes.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView shown = screen.findViewById(R.id.profile_image);
        // The picked image is shown asynchronously, so the test waits until the drawable has the
        // picked width.
        waitFor(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 30);

        ((EditText) screen.findViewById(R.id.name)).setText("Annie");
        click(screen, "Save");
        // Save closes the screen at once; the upload finishes afterwards, as the wait below shows.
        assertTrue(screen.isFinishing());
        waitFor(() -> app.user.getProfileImage().equals("http://127.0.0.1:18080/images/Ann@example.com.jpg"));
        assertTrue(app.loginPrefs.getString("UserData", "").contains("\"name\":\"Annie\""));
        try (InputStream served = new URL(app.user.getProfileImage()).openStream()) {
            // The served picture is 512 wide although a 30-wide image was picked, so it is resized
            // on its way to the server's copy.
            assertEquals(512, BitmapFactory.decodeStream(served).getWidth());
        }
    }

    @Test
    public void aCameraPictureWithoutResultDataSaves() throws Exception {
        EditProfile screen = openProfile();
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The camera writes its file and answers with an intent that holds no data
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "profile.jpg"))) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // A reply Intent with no data, as a camera gives, so the screen has to fall back to the
        // file.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        click(screen, "Save");
        // The profile image becomes an http address only after the upload completes.
        waitFor(() -> app.user.getProfileImage().startsWith("http"));
    }

    @Test
    public void blankNameIsRefused() {
        EditProfile screen = openProfile();
        ((EditText) screen.findViewById(R.id.name)).setText(" ");
        click(screen, "Save");
        assertEquals("Name cannot be blank", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the screen open and leaves the stored name unchanged.
        assertFalse(screen.isFinishing());
        assertEquals("Ann", app.user.getName());
    }
}
