/*
 * Lets the user view and edit their profile. onCreate fills the views from the user object held by
 * MyApplication and loads the picture with Glide, keyed by a timestamp kept in the "AppPrefs"
 * preferences. Changing the picture first checks camera permission and then opens a chooser for
 * the gallery or the camera under request code 9001. onActivityResult shows the chosen image,
 * marks it changed and stores a new timestamp. save writes the name and any new picture to the
 * shared user object, as both a URI and Base64 JPEG text, then calls UserSyncManager and closes
 * the screen.
 */
package teldevia.com.conver.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import teldevia.com.conver.MyApplication;
import teldevia.com.conver.R;
import teldevia.com.conver.beans.UserBean;
import teldevia.com.conver.UserSyncManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;

public class EditProfile extends AppCompatActivity {

    private static final String TAG = EditProfile.class.getSimpleName();
    private ImageView profileImageView;
    private UserBean user;
    private EditText nameInput;
    private TextView emailText;
    private TextView genderText;
    private TextView dobText;
    /**
     * Set to the camera output file in launchImagePicker before any result arrives, and replaced
     * by the gallery URI in onActivityResult when the result carries one.
     */
    private Uri imageUri;
    private SharedPreferences prefs;
    /**
     * Set only after a successful result for request 9001, which always follows launchImagePicker,
     * so imageUri is set whenever save reads this as true and an unchanged picture is not encoded
     * again.
     */
    private Boolean imageChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        profileImageView = (ImageView) findViewById(R.id.profile_image);
        // The user object comes from the application, so the setters in save change it for every
        // holder of that reference, apart from the sync.
        user = ((MyApplication)getApplicationContext()).user;

        nameInput = (EditText) findViewById(R.id.name);
        emailText = (TextView) findViewById(R.id.email);
        genderText = (TextView) findViewById(R.id.gender);
        dobText = (TextView) findViewById(R.id.dob);

        prefs = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // The signature is the timestamp saved under "Profile" when a picture was last picked.
        // Glide makes the signature part of its cache key, so a new timestamp misses the cached
        // RESULT copy and the image is loaded again. Before any pick, the key falls back to an
        // empty string.
        Glide.with(this)
                .load(user.getProfileImage())
                .b()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .c()
                .signature(new StringSignature(prefs.getString("Profile","")))
                .into(profileImageView);
        nameInput.setText(user.getName());
        emailText.setText(user.getEmail());
        genderText.setText(user.getGender());
        dobText.setText(user.getDob());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK)
            if(requestCode == 9001) {
                if(data != null && data.getData() != null) {
                    // The camera result can come back without an intent, or with one that holds
                    // no data. imageUri then keeps the file URI that launchImagePicker set.
                    imageUri = data.getData();
                }
                // The camera overwrites the same profile.jpg URI each time, so a fresh Date
                // signature plus no disk cache keeps an old cached bitmap from being shown.
                Date date = new Date();
                Glide.with(this)
                        .from(Uri.class)
                        .load(imageUri)
                        .b()
                        .signature(new StringSignature(date.toString()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(profileImageView);
                imageChanged = true;

                // Storing the same timestamp gives onCreate's Glide call a new signature the next
                // time this screen opens.
                SharedPreferences.Editor e = prefs.edit();
                e.putString("Profile", date.toString());
                e.apply();
            }
    }

    /**
     * The main intent picks an image from content, and the camera is added as an extra initial
     * choice. Both carry the same file URI, so a camera shot is written to profile.jpg in the
     * app's external DCIM files directory.
     */
    private void launchImagePicker() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File path;
        File file;
        path = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        file = new File(path, "profile.jpg");
        imageUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        Intent Gintent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Gintent.setType("image/*");
        Gintent.putExtra("output", imageUri);
        Gintent.putExtra("return-data", true);

        Intent chooser = Intent.createChooser(Gintent, "Image Editor");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {intent});

        startActivityForResult(chooser, 9001);
    }

    public void backPress(View view) {
        onBackPressed();
    }

    public void changeImage(View view) {
        // Without camera permission, a dialog explains the need first when the system says a
        // rationale should be shown; otherwise the request goes out at once. Both paths ask for
        // camera and storage write under code 1.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage("The App Requires your pemission to use Image Services")
                        .setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(EditProfile.this, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        })
                        .setNegativeButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        });
                builder.P.mIconId = android.R.drawable.ic_menu_camera;
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            launchImagePicker();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == 1) {
            // Only the first result, for the camera, is checked. If it is granted the picker opens
            // at once; otherwise the only effect is a log entry.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                launchImagePicker();
            } else {
                Log.i("check", "CAMERA permission was NOT granted.");
            }
        }
    }

    public void save(View view) {
        // The blank check trims the text, but the untrimmed text is what gets stored.
        if(nameInput.getText().toString().trim().equals("")) {
            Snackbar.make(findViewById(android.R.id.content), "Name cannot be blank", Snackbar.LENGTH_LONG).show();
        } else {
            if(imageChanged) {
                user.setProfileImage(imageUri.toString());
                user.setProfileImageEncoded(getEncodedImage());
            }
            user.setName(nameInput.getText().toString());
            // The user object has already been updated in memory by this point, so the sync works
            // with the new name and picture.
            new UserSyncManager(this).syncUserData();
            finish();
        }
    }

    /**
     * Reads imageUri into a bitmap, scales it so the longer side is 512px, compresses it to JPEG
     * and returns it as Base64 text.
     */
    private  String getEncodedImage() {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A picture that can't be read gives no encoding, and the server keeps the old one.
        if(bitmap == null) {
            return null;
        }
        int resizeWidth = 512;
        int resizeHeight = 512;
        float picHeight;
        float picWidth;

        picHeight = bitmap.getHeight();
        picWidth = bitmap.getWidth();

        float aspectRatio = picWidth / picHeight;

        // Fit the longer side to 512px, keeping the aspect ratio
        if(aspectRatio > 1) {
            resizeWidth = resizeHeight;
            resizeHeight = (int) (resizeWidth / aspectRatio);
        } else {
            resizeWidth = (int) (resizeHeight * aspectRatio);
        }

        Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, true);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int dimen = smallBitmap.getWidth() > smallBitmap.getHeight() ?
                smallBitmap.getWidth() : smallBitmap.getHeight();
        // The scaled longer side is at most 512, so 512/720 is 0. inSampleSize then becomes 1 and
        // the JPEG quality is 100/1 = 100.
        int inSampleSize = dimen / 720;
        if(inSampleSize == 0)
            inSampleSize = 1;
        smallBitmap.compress(Bitmap.CompressFormat.JPEG,100/inSampleSize, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        // Base64.DEFAULT inserts line breaks into the encoded text.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }
}
