/*
 * Logs a user in, then opens each information screen in turn. It fetches the same page's HTML from
 * the about endpoint and waits until the screen's text view shows the text Html.fromHtml makes of
 * it.
 */
package com.alvato;

import android.app.Activity;
import android.text.Html;
import android.widget.TextView;

import com.alvato.activity.AboutUsActivty;
import com.alvato.activity.ContactUsActivity;
import com.alvato.activity.TermsAndCondition;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 22: about, terms and contact show the server's pages 1, 2 and 3 as text. */
public class PagesTest extends AppTest
{
    @Test
    public void aboutTermsAndContactShowServerPages() throws Exception
    {
        String token = login("9771200010");
        showsPage(AboutUsActivty.class, R.id.text_about, 1, token);
        showsPage(TermsAndCondition.class, R.id.text_terms, 2, token);
        showsPage(ContactUsActivity.class, R.id.text_contact, 3, token);
    }

    private void showsPage(Class<? extends Activity> screen, int textId, int page, String token) throws Exception
    {
        // The HTML is trimmed before conversion, so the comparison passes only if the screen
        // renders the page the same way.
        String html = call("/user.php/about?id=" + page, null, token).getString("data");
        String expected = Html.fromHtml(html.trim()).toString();
        TextView text = Robolectric.buildActivity(screen).setup().get().findViewById(textId);
        // The wait allows the text to be filled in after setup returns rather than during it.
        waitFor(() -> text.getText().toString().equals(expected));
    }
}
