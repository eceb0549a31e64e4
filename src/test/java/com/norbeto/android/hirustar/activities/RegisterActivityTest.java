/*
 * Tests RegisterActivity against ServerStandIn: photo capture through the camera or the gallery,
 * the order of form validation, denied permissions and social sign-in. It also provides writeJpeg,
 * takePhoto and choosePhotoSource, which MainActivityTest reuses for its photo flows. setUp starts
 * the server and resets the file provider paths before building a fresh screen. fill types the
 * four fields and presses Register.
 */
package com.norbeto.android.hirustar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.norbeto.android.hirustar.Await;
import com.norbeto.android.hirustar.R;
import com.norbeto.android.hirustar.ServerStandIn;
import com.norbeto.android.hirustar.photochoice.PhotoChoiceDialog;
import com.norbeto.android.hirustar.utils.AppPreferences;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private RegisterActivity register;

    @Before
    public void setUp() {
        ServerStandIn.start();
        Await.resetFileProviderPaths();
        register = Robolectric.setupActivity(RegisterActivity.class);
    }

    static void writeJpeg(File file) throws Exception {
        // Writes a blank 64 by 48 RGB image as a JPEG through ImageIO.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /**
     * Answers the camera app that was just started with a JPEG written where it asked, and
     * returns that file.
     */
    static File takePhoto(Activity activity) throws Exception {
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the output file in EXTRA_OUTPUT; the photo is written in the external
        // pictures directory under that URI's last path segment.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        writeJpeg(photo);
        // A null data intent mirrors a camera that wrote straight to EXTRA_OUTPUT, so the app has
        // to read the file it asked for.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    /**
     * Opens PhotoChoiceDialog from the photo button and picks a source in it.
     */
    static void choosePhotoSource(FragmentManager manager, int source) {
        // The first idle lets the dialog fragment commit so findFragmentByTag can find it; the
        // second runs whatever the click posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PhotoChoiceDialog dialog = (PhotoChoiceDialog) manager.findFragmentByTag("PhotoChoiceDialogFragment");
        dialog.getView().findViewById(source).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void fill(String name, String email, String password, String confirm) {
        ((EditText) register.findViewById(R.id.etName)).setText(name);
        ((EditText) register.findViewById(R.id.etEmail)).setText(email);
        ((EditText) register.findViewById(R.id.etPassword)).setText(password);
        ((EditText) register.findViewById(R.id.etConfirmPassword)).setText(confirm);
        register.findViewById(R.id.tvRegister).performClick();
    }

    @Test
    public void cameraPhotoAndFullFormSignUpUploadAndOpenTheMainScreen() throws Exception {
        shadowOf(register.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register.findViewById(R.id.layoutPhoto).performClick();
        choosePhotoSource(register.getSupportFragmentManager(), R.id.layoutCamera);
        File photo = takePhoto(register);

        fill("New Member", "new+member@users.example", "password1", "password1");
        Await.until(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        AppPreferences prefs = new AppPreferences(register);
        // Here ServerStandIn.start gives the server base, so the stored image URL must lie under
        // its uploads path.
        assertTrue(prefs.getUserProfileImage(), prefs.getUserProfileImage().startsWith(ServerStandIn.start() + "/uploads/"));
        assertEquals("New Member", prefs.getUserName());
        assertEquals("new+member@users.example", prefs.getUserEmail());

        RegisterActivity again = Robolectric.setupActivity(RegisterActivity.class);
        register = again;
        // The second photo has no extension and goes straight to onActivityResult as a file URI
        // rather than a content URI.
        File noExtension = new File(photo.getParentFile(), "picked");
        writeJpeg(noExtension);
        again.onActivityResult(32, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(noExtension)));
        fill("New Member", "new+member@users.example", "password1", "password1");
        // The first email is already registered, so the server refuses it; a new name and address
        // then succeed with the same photo.
        Await.until(() -> Await.dialogMessage().equals(again.getString(R.string.email_already_exists)));
        fill("Second Member", "second.member@users.example", "password1", "password1");
        Await.until(() -> shadowOf(again).peekNextStartedActivity() != null);
    }

    @Test
    public void validationShowsEachMessageInOrder() throws Exception {
        fill("", "", "", "");
        // All fields empty gives the catch-all message; with only a name filled in, the missing
        // photo is reported before any field-by-field check.
        assertEquals(register.getString(R.string.all_inputs_required), Await.dialogMessage());
        fill("Name", "", "", "");
        assertEquals(register.getString(R.string.profile_picture_required), Await.dialogMessage());

        shadowOf(register.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register.findViewById(R.id.layoutPhoto).performClick();
        choosePhotoSource(register.getSupportFragmentManager(), R.id.layoutGallery);
        Intent gallery = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = new File(register.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "gallery.jpg");
        writeJpeg(photo);
        Uri picked = FileProvider.getUriForFile(register, register.getPackageName() + ".provider", photo);
        shadowOf(register).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        // With a photo chosen, each row breaks one field of an otherwise valid form and names the
        // expected message. The rows run in the order the checks happen; for example, "Abc" fails
        // name_length while "Abcd" passes.
        String[][] steps = {
                {"", "a@b.com", "password1", "password1", "please_enter_valid_name"},
                {"Abc", "a@b.com", "password1", "password1", "name_length"},
                {"Abcd", "not-an-email", "password1", "password1", "please_enter_valid_email"},
                {"Abcd", "a@b.com", "", "password1", "please_enter_password"},
                {"Abcd", "a@b.com", "short", "short", "password_length"},
                {"Abcd", "a@b.com", "password1", "", "please_enter_confirm_password"},
                {"Abcd", "a@b.com", "password1", "password2", "password_mismatch"},
        };
        for (String[] step : steps) {
            fill(step[0], step[1], step[2], step[3]);
            // Looks the string resource up by name; a misspelt row gives id 0, and getString then
            // throws instead of matching.
            int id = register.getResources().getIdentifier(step[4], "string", register.getPackageName());
            // Arrays.toString(step) labels any failure with its row.
            assertEquals(Arrays.toString(step), register.getString(id), Await.dialogMessage());
        }
    }

    @Test
    public void deniedPermissionsShowTheirMessage() {
        register.findViewById(R.id.layoutPhoto).performClick();
        choosePhotoSource(register.getSupportFragmentManager(), R.id.layoutCamera);
        // With nothing granted, choosing the camera requests permissions with code 21; the denial
        // is fed back with that same code.
        assertEquals(21, shadowOf(register).getLastRequestedPermission().requestCode);
        register.onRequestPermissionsResult(21, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(register.getString(R.string.permission_denied), Await.dialogMessage());
    }

    @Test
    public void socialSignInPostsTheProviderResultAndOpensTheMainScreen() throws Exception {
        for (String provider : Providers.ALL) {
            RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
            // RegisterActivity's Facebook callback field is named facebookLoginCallback, unlike
            // LoginActivity's.
            Providers.signIn(activity, provider, "facebookLoginCallback", provider + "-register-identity");
            Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(new AppPreferences(activity).getAuthToken().length() > 0);
        }
    }

    @Test
    public void socialSignInOfflineShowsNoInternet() {
        Providers.assertOfflineShowsNoInternet(register);
    }
}
