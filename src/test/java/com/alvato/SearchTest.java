/*
 * Drives SearchActivity for a logged-in user through three checks. A name that matches nothing
 * shows the empty message. A partial name lists the matching centres in a fixed order with their
 * ratings. A tap on the first row starts ServiceCentreDetailsActivity, which the test builds from
 * the captured intent. Results arrive after the click, so every check first waits on visible
 * state.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvato.activity.SearchActivity;
import com.alvato.activity.ServiceCentreDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Jobs 25 and 27: SearchActivity finds centres by name and a row opens ServiceCentreDetailsActivity. */
public class SearchTest extends AppTest
{
    @Test
    public void typedNameFindsCentresAndOpensDetails() throws Exception
    {
        // Gives the search a session; the value login returns is not needed here.
        login("9876502501");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText name = (EditText) search.findViewById(R.id.search_name);
        TextView message = (TextView) search.findViewById(R.id.search_msg);
        RecyclerView rows = (RecyclerView) search.findViewById(R.id.search_results);

        name.setText("no such garage");
        search.findViewById(R.id.search_button).performClick();
        // With no match the list stays empty, so the wait is on the message becoming visible
        // rather than on the adapter.
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No service centre found.", message.getText().toString());

        // The lowercase "wheel" must still return names spelled "Wheel", so the match does not
        // depend on case.
        name.setText("wheel");
        search.findViewById(R.id.search_button).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // The empty message left by the first search must be hidden again once rows arrive.
        assertEquals(View.GONE, message.getVisibility());
        // Comparing a whole list pins down both which centres match and the order they come in.
        assertEquals(Arrays.asList("Two Wheel Clinic", "Speed Wheels Service Point", "Jayanagar Two Wheelers"), rowTexts(rows, R.id.tv_service_centre_name));
        assertEquals("2.5", rowTexts(rows, R.id.tv_rating).get(0));

        // The first row's holder exists only because the list has laid it out; the tap goes to its
        // layout_main_item child.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_main_item).performClick();
        // Robolectric records started activities instead of running them, so the details screen is
        // built from this exact intent and gets only the extras the row put in it.
        Intent open = shadowOf(search).getNextStartedActivity();
        ServiceCentreDetailsActivity details = Robolectric.buildActivity(ServiceCentreDetailsActivity.class, open).setup().get();
        assertEquals("Two Wheel Clinic", text(details.findViewById(R.id.details_name)));
        assertEquals("21 Sapna Sangeeta Road, Indore", text(details.findViewById(R.id.details_address)));
        // The owner line is formatted through the details_owner string resource, so the check
        // follows that resource's wording.
        assertEquals(details.getString(R.string.details_owner, "Deepak Yadav"), text(details.findViewById(R.id.details_owner)));
        assertEquals("2.5", text(details.findViewById(R.id.details_rating)));
    }

    private static String text(View view)
    {
        return ((TextView) view).getText().toString();
    }
}
