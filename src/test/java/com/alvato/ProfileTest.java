/*
 * Exercises the profile screen against the server. The first test picks a picture through the
 * activity's ACTION_PICK request, answered with a MediaStore row whose file is a PNG written by
 * galleryImage. It then saves filled-in fields and checks the uploaded picture, the profile
 * returned by a fresh login, and what a new screen shows. The second test feeds invalid field sets
 * and checks each refusal message. relogin repeats the login and OTP calls directly so the stored
 * profile can be read without the UI.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alvato.activity.UserProfileActivity;
import com.alvato.utility.SharedPreferencesMethod;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** Job 19: UserProfileActivity checks and saves the profile with a picture from the gallery. */
public class ProfileTest extends AppTest
{
    @Test
    public void saveSendsFieldsAndPickedPicture() throws Exception
    {
        login("9876519001");
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // Tapping the picture control must start an activity for result; receiveResult then hands
        // it the gallery URI as the picker's reply.
        activity.findViewById(R.id.edt_profile).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryImage()));
        fill(activity, "Asha Rao", "asha@example.com", "Teacher");
        activity.findViewById(R.id.save).performClick();
        waitFor(() -> "Profile updated successfully".equals(dialogMessage()));

        // The FILE preference holds the URL of the uploaded picture, which is downloaded and
        // decoded to check its size.
        String picture = SharedPreferencesMethod.getString(context, "FILE");
        BufferedImage sent;
        try (InputStream in = new URL(picture).openStream())
        {
            sent = ImageIO.read(in);
        }
        // A 12x8 picture cropped square keeps its shorter side, so both sides must be 8.
        assertEquals("the picked 12x8 picture cropped square", 8, sent.getWidth());
        assertEquals(8, sent.getHeight());
        JSONObject stored = relogin("9876519001");
        assertEquals("Asha Rao", stored.getString("name"));
        assertEquals("asha@example.com", stored.getString("email"));
        // The stored profile must point at the same picture URL the app saved locally.
        assertEquals(picture, stored.getString("profile_pic"));

        UserProfileActivity shown = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("Asha Rao", text(shown, R.id.user_full_name));
        assertEquals("asha@example.com", text(shown, R.id.user_email));
        assertEquals("Teacher", text(shown, R.id.user_occupation));
        // The contact field shows the logged-in phone number.
        assertEquals("9876519001", text(shown, R.id.user_contact));
    }

    @Test
    public void blankFieldBadNameAndBadEmailAreRefused() throws Exception
    {
        login("9876519002");
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // Each row holds name, email, occupation and the expected message. A space-only occupation
        // counts as blank, a double space or a digit makes the name invalid, and an email without
        // a dot after the at sign is refused.
        String[][] cases = {
                {"Asha Rao", "asha@example.com", " ", context.getString(R.string.blankfiled)},
                {"Asha  Rao", "asha@example.com", "Teacher", context.getString(R.string.invailid_name)},
                {"R2", "asha@example.com", "Teacher", context.getString(R.string.invailid_name)},
                {"Asha Rao", "asha@example", "Teacher", context.getString(R.string.invailid_email)}};
        for (String[] c : cases)
        {
            fill(activity, c[0], c[1], c[2]);
            activity.findViewById(R.id.save).performClick();
            assertEquals(c[3], dialogMessage());
        }
        // None of the refused saves reached the server, so the stored name is still empty.
        assertEquals("", relogin("9876519002").getString("name"));
    }

    /** A gallery row whose file is a 12x8 red PNG, as the picker hands it back. */
    private Uri galleryImage() throws Exception
    {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "red.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting a row gives a content URI, and its DATA column gives the file path the row
        // points at; the PNG is written there afterwards.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor row = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null))
        {
            row.moveToFirst();
            file = new File(row.getString(0));
        }
        // The parent directories are created because the path from MediaStore may not exist yet.
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB);
        // One loop covers every pixel: x is i % 12 and y is i / 12, so i = 13 paints (1, 1) and i
        // = 95 paints (11, 7).
        for (int i = 0; i < 96; i++)
            image.setRGB(i % 12, i / 12, 0xff0000);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            ImageIO.write(image, "png", out);
        }
        return uri;
    }

    /** Logs in again through the server and returns the profile it sends back. */
    private static JSONObject relogin(String phone) throws Exception
    {
        // The login call returns the user id in data. The code is the last SMS with its fixed
        // prefix removed, and it is verified with a dummy device token.
        String userId = call("/user.php/login", new JSONObject().put("phone_no", phone).put("city", "1"), null).getString("data");
        String code = server.lastSms(phone).replace("Your OTP for AlvaTo is:", "");
        return call("/user.php/verify_otp", new JSONObject().put("user_id", userId).put("mobile_otp", code).put("device_token", "test"), null)
                .getJSONObject("data");
    }

    private static void fill(UserProfileActivity activity, String name, String email, String occupation)
    {
        ((TextView) activity.findViewById(R.id.user_full_name)).setText(name);
        ((TextView) activity.findViewById(R.id.user_email)).setText(email);
        ((TextView) activity.findViewById(R.id.user_occupation)).setText(occupation);
    }

    private static String text(UserProfileActivity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
