/*
 * Fetches a centre's picture list from the server search, passes it to ServiceCentreGallery in a
 * data extra, and checks that each image view ends up showing its picture. A picture counts as
 * shown when the image's top-left pixel matches that of the same URL fetched directly.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvato.activity.ServiceCentreGallery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;

/** Job 26: ServiceCentreGallery shows the pictures in its "data" extra, loaded from the server. */
public class GalleryTest extends AppTest
{
    @Test
    public void showsCentrePicturesFromServer() throws Exception
    {
        String token = login("9876502601");
        // Name Malwa with a very large distance finds the centre wherever the search point lies.
        JSONObject search = new JSONObject().put("name", "Malwa").put("latitude", 22.7196).put("longitude", 75.8577).put("type", "4").put("distance", 1000000);
        JSONArray pictures = call("/user.php/search_center", search, token).getJSONArray("data").getJSONObject(0).getJSONArray("center_pictures");
        Intent intent = new Intent().putExtra("data", new JSONObject().put("center_pictures", pictures).toString()).putExtra("center_name", "Malwa Motors");
        LinearLayout shown = (LinearLayout) Robolectric.buildActivity(ServiceCentreGallery.class, intent).setup().get().findViewById(R.id.gallery_container);
        // One image view per picture entry; this centre has two.
        assertEquals(2, shown.getChildCount());
        for (int i = 0; i < 2; i++)
        {
            ImageView image = (ImageView) shown.getChildAt(i);
            // The URL is read outside the app to learn the colour to expect.
            int expected = colour(pictures.getJSONObject(i).getString("image"));
            // Images load in the background, so the test waits until the drawable is a bitmap with
            // that colour.
            waitFor(() -> image.getDrawable() instanceof BitmapDrawable && colourOf(image.getDrawable()) == expected);
        }
    }

    private static int colour(String url) throws Exception
    {
        // The stream is closed once decoding ends; the decoded bitmap's top-left pixel is the
        // colour.
        try (InputStream in = new URL(url).openStream())
        {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    private static int colourOf(Drawable drawable)
    {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(0, 0);
    }
}
