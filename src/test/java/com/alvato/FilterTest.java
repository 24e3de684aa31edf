/*
 * Drives FilterActivity through its option tabs and price slider, then checks what
 * FilterPreference stores as JSON on apply and on clear. TICK_TABS, TICKED and KEYS are parallel:
 * the option TICKED[i] on tab i is saved as the only entry of the array under KEYS[i]. The
 * preference is a singleton that outlives each activity, which is why the test clears it first and
 * why a rebuilt screen shows the saved ticks. tab idles the main looper after each click so the
 * tab's list is bound before rows reads it.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvato.activity.FilterActivity;
import com.alvato.customView.SeekBarWithTwoThumb;
import com.alvato.preference.FilterPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 28: FilterActivity, started directly, saves the ticks of its tabs and the price thumbs on
 * apply, shows the ticks again when reopened, and clear empties them.
 */
public class FilterTest extends AppTest
{
    /**
     * Index i of these three arrays belongs together.
     */
    private static final int[] TICK_TABS = {R.id.tv_brand, R.id.tv_services, R.id.tv_days, R.id.tv_type};
    private static final String[] TICKED = {"Honda City", "Painting", "Tuesday", "Gold"};
    private static final String[] KEYS = {"listBrands", "listServices", "listDays", "listTypes"};

    @Test
    public void applySavesTicksThatComeBackAndClearEmpties() throws Exception
    {
        FilterPreference preference = FilterPreference.getInstance(context);
        // Starts from an empty filter so ticks left by other tests don't show up.
        preference.clearPreference();
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class).setup();
        FilterActivity activity = controller.get();
        for (int i = 0; i < TICK_TABS.length; i++)
        {
            tab(activity, TICK_TABS[i]);
            // Only rows the RecyclerView has laid out are searched, so the option to tick must be
            // among them.
            for (View row : rows(activity))
                if (((TextView) row.findViewById(R.id.tv_option)).getText().toString().equals(TICKED[i]))
                    row.findViewById(R.id.checkbox).performClick();
        }
        tab(activity, R.id.tv_price);
        SeekBarWithTwoThumb bar = (SeekBarWithTwoThumb) activity.findViewById(R.id.seekbar_price);
        // Taps at three quarters then a quarter of the width move the thumbs off their ends; the
        // minimum shown must then differ from 0.
        touch(bar, bar.getWidth() * 0.75f);
        touch(bar, bar.getWidth() * 0.25f);
        String min = price(activity, R.id.tv_min_range), max = price(activity, R.id.tv_max_range);
        assertNotEquals("0", min);
        activity.findViewById(R.id.btn_apply).performClick();
        assertEquals("Filter applied successfully", ShadowToast.getTextOfLatestToast());
        JSONObject saved = new JSONObject(preference.getFilterInJson());
        for (int i = 0; i < KEYS.length; i++)
            assertEquals(new JSONArray().put(TICKED[i]).toString(), saved.getJSONArray(KEYS[i]).toString());
        // Prices are saved as the two labels' text, minimum first.
        assertEquals(new JSONArray().put(min).put(max).toString(), saved.getJSONArray("listPrices").toString());
        // The first screen is destroyed before the next is built, so the reopened one shows only
        // what was saved.
        controller.pause().stop().destroy();

        // Reopened: each tab shows its saved tick, and applying again keeps them.
        controller = Robolectric.buildActivity(FilterActivity.class).setup();
        activity = controller.get();
        for (int i = 0; i < TICK_TABS.length; i++)
        {
            tab(activity, TICK_TABS[i]);
            assertEquals(List.of(TICKED[i]), ticked(activity));
        }
        activity.findViewById(R.id.btn_apply).performClick();
        saved = new JSONObject(preference.getFilterInJson());
        for (int i = 0; i < KEYS.length; i++)
            assertEquals(new JSONArray().put(TICKED[i]).toString(), saved.getJSONArray(KEYS[i]).toString());

        activity.findViewById(R.id.btn_clear_filters).performClick();
        assertEquals("Filter cleared", ShadowToast.getTextOfLatestToast());
        // Clear removes the stored filter entirely rather than saving empty arrays.
        assertNull(preference.getFilterInJson());
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(FilterActivity.class).setup();
        for (int tab : TICK_TABS)
        {
            tab(controller.get(), tab);
            assertEquals(List.of(), ticked(controller.get()));
        }
        controller.pause().stop().destroy();
    }

    /**
     * Destroys the screen after a tab click and checks that nothing keeps it reachable.
     */
    @Test
    public void leftScreenIsNotKept() throws Exception
    {
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class).setup();
        tab(controller.get(), R.id.tv_services);
        WeakReference<FilterActivity> left = new WeakReference<>(controller.get());
        controller.pause().stop().destroy();
        // Drops the test's own strong reference so only the weak one remains.
        controller = null;
        // Up to 20 collections 50 ms apart, stopping as soon as the screen is gone.
        for (int i = 0; i < 20 && left.get() != null; i++)
        {
            System.gc();
            Thread.sleep(50);
        }
        assertNull("the filter screen is let go once left", left.get());
    }

    private static void tab(FilterActivity activity, int id)
    {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> rows(FilterActivity activity)
    {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_options);
        List<View> rows = new ArrayList<>();
        // Children are the laid-out rows, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> ticked(FilterActivity activity)
    {
        List<String> texts = new ArrayList<>();
        for (View row : rows(activity))
            if (((CheckBox) row.findViewById(R.id.checkbox)).isChecked())
                texts.add(((TextView) row.findViewById(R.id.tv_option)).getText().toString());
        return texts;
    }

    private static void touch(View bar, float x)
    {
        // Down and up share one timestamp and land on the same point at the bar's vertical middle.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
    }

    private static String price(FilterActivity activity, int id)
    {
        // Drops the rupee sign and the two spaces after it, so the text matches what is saved.
        return ((TextView) activity.findViewById(id)).getText().toString().replace("\u20B9  ", "");
    }
}
