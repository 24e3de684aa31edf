/*
 * Exercises Home and its map under Robolectric against the test server: the tab bar and drawer,
 * resume handling of the order message and GPS, the map search by vehicle type with its markers
 * and clusters, and the ResultMap sheet opened from them. Every test enters through start, which
 * logs in, stores the token that later direct server calls use, resets Home.resumeState and waits
 * until the map's loading sheet hides. Markers are found as image views in the map fragment's
 * view, told apart by content description and by their icon colour, and compared as sorted colour
 * lists so their order doesn't matter. idle advances the main looper so posted and delayed work
 * runs.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvato.activity.AboutUsActivty;
import com.alvato.activity.CentreListActivity;
import com.alvato.activity.ContactUsActivity;
import com.alvato.activity.FeedBackActivity;
import com.alvato.activity.Home;
import com.alvato.activity.ReferAndEarnActivity;
import com.alvato.activity.SearchActivity;
import com.alvato.activity.SelectServices;
import com.alvato.activity.ServiceCentreGallery;
import com.alvato.activity.ServiceCentreReviews;
import com.alvato.activity.SettingActivity;
import com.alvato.activity.TermsAndCondition;
import com.alvato.activity.UserProfileActivity;
import com.alvato.activity.WalletActivity;
import com.alvato.customView.CustomRatingBar;
import com.alvato.customView.FlipImageView;
import com.alvato.fragment.Map;
import com.alvato.fragment.Notifications;
import com.alvato.fragment.Orders;
import com.alvato.fragment.ResultMap;
import com.alvato.fragment.Vehicle;
import com.alvato.model.ContactNo;
import com.alvato.model.DataHandler;
import com.alvato.model.ServiceCentre;
import com.alvato.utility.SharedPreferencesMethod;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.ReplacementServer;

/**
 * Jobs 6 to 8: Home with its tabs and drawer, the map search in its map tab, and the result sheet
 * a marker tap opens.
 */
public class HomeTest extends AppTest
{
    /**
     * Set by start for each test; used in direct server calls that check favourites.
     */
    private String token;

    @Test
    public void tabsAndDrawerOpenTheirScreens() throws Exception
    {
        Home home = start("9876500601", null, true).get();
        int[] tabs = {R.id.home_fiv_home, R.id.home_fiv_vehicle, R.id.home_fiv_orders, R.id.home_fiv_notification};
        Class<?>[] fragments = {Map.class, Vehicle.class, Orders.class, Notifications.class};
        // The map tab is shown first.
        assertShown(home, tabs, fragments, 0);
        // Visits every other tab and ends back on the map, checking each time that only the chosen
        // tab's icon is flipped.
        for (int i : new int[]{1, 2, 3, 0})
        {
            home.findViewById(tabs[i]).performClick();
            idle(0);
            assertShown(home, tabs, fragments, i);
        }

        // Opens the drawer whose items are clicked below.
        home.findViewById(R.id.home_iv_more).performClick();
        int[] items = {R.id.user_profile, R.id.referanderan, R.id.wallet, R.id.contact, R.id.setting, R.id.about, R.id.term, R.id.feedback, R.id.home_fiv_search};
        Class<?>[] screens = {UserProfileActivity.class, ReferAndEarnActivity.class, WalletActivity.class, ContactUsActivity.class,
                SettingActivity.class, AboutUsActivty.class, TermsAndCondition.class, FeedBackActivity.class, SearchActivity.class};
        // Each item starts one screen; its intent is taken off the queue before the next click.
        for (int i = 0; i < items.length; i++)
        {
            home.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // The drawer's vehicle item switches to the vehicle tab instead of starting a screen.
        home.findViewById(R.id.my_vehicle).performClick();
        idle(0);
        assertShown(home, tabs, fragments, 1);

        String store = "https://play.google.com/store/apps/details?id=com.alvato";
        // Rate us opens the store page as a view intent; share sends text ending in the same page
        // address.
        home.findViewById(R.id.rateus).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());
        home.findViewById(R.id.share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + store));
    }

    /** Order-placed message once per screen; GPS off asks to enable it and, back, searches again from the new fix. */
    @Test
    public void resumeShowsOrderMessageOnceAndAsksForGps() throws Exception
    {
        // Flag 1 in the start intent makes Home show the order message; GPS starts off.
        ActivityController<Home> controller = start("9876500602", new Intent().putExtra("flag", "1"), false);
        Home home = controller.get();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Two dialogs on the first resume: the order message, then the request to enable location.
        assertEquals(2, dialogs.size());
        assertTrue(text(dialogs.get(0).findViewById(android.R.id.message)).startsWith("Thank you for your order!"));
        Dialog gps = dialogs.get(1);
        assertEquals("Please enable location", text(gps.findViewById(R.id.txtAlert_Redeem)));
        // The confirm button opens the system location settings.
        gps.findViewById(R.id.btnUseNow_Redeem).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        LocationManager locations = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Turns GPS on and gives a fix, as if the user enabled it in settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        // Pause and resume play the return from settings; the fix is stored and the map searches
        // around it.
        controller.pause().resume();
        assertEquals(12.9716, SharedPreferencesMethod.getDoubleSharedPreferences(context, SharedPreferencesMethod.MY_CURRENT_LAT), 1e-9);
        waitFor(() -> map(home).getCameraPosition().target.latitude == 12.9716);
        // Still two: neither the order message nor the GPS request shows again.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** With no stored position, the device's last fix is kept, not the city's centre. */
    @Test
    public void lastFixKeptWithoutStoredPosition() throws Exception
    {
        ActivityController<Home> controller = start("9876500603", null, true);
        // With both stored coordinates at 0, Home has to take the device's last fix on resume.
        for (String key : new String[]{SharedPreferencesMethod.MY_CURRENT_LAT, SharedPreferencesMethod.MY_CURRENT_LNG})
            SharedPreferencesMethod.setDoubleSharedPreference(context, key, 0);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.75);
        fix.setLongitude(75.89);
        shadowOf((LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        controller.pause().resume();
        assertEquals(22.75, SharedPreferencesMethod.getDoubleSharedPreferences(context, SharedPreferencesMethod.MY_CURRENT_LAT), 1e-9);
    }

    @Test
    public void mapSearchesAroundStoredPointByType() throws Exception
    {
        Home home = start("9876500701", null, true).get();
        // Colours of the five centres near the stored point for the starting vehicle type: three
        // orange, one green and one red, sorted.
        List<Integer> two = colours(R.color.rating_orange, R.color.rating_orange, R.color.rating_orange, R.color.rating_green, R.color.rating_red);
        waitFor(() -> markerColours(home).equals(two));
        List<String> names = new ArrayList<>();
        // Home keeps the search result in DataHandler; the list screen later has to show these
        // names in this order.
        for (ServiceCentre c : DataHandler.getInstance().getListServiceCenter())
            names.add(c.getName());
        assertEquals(Arrays.asList("Bike Care Rajwada", "Two Wheel Clinic", "Speed Wheels Service Point", "Koramangala Bike Works", "Jayanagar Two Wheelers"), names);

        FlipImageView type = (FlipImageView) home.findViewById(R.id.two_four);
        // Flips the vehicle type; 400 ms of main-looper time lets the new search start.
        type.performClick();
        idle(400);
        // The other type gives one orange and four green markers.
        waitFor(() -> markerColours(home).equals(colours(R.color.rating_orange, R.color.rating_green, R.color.rating_green, R.color.rating_green, R.color.rating_green)));
        home.findViewById(R.id.home_fiv_search).performClick();
        // SearchActivity is built from the intent the search button started.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_name)).setText("Car Care");
        search.findViewById(R.id.search_button).performClick();
        RecyclerView found = (RecyclerView) search.findViewById(R.id.search_results);
        waitFor(() -> found.getAdapter().getItemCount() > 0);
        assertEquals(Collections.singletonList("Indiranagar Car Care"), rowTexts(found, R.id.tv_service_centre_name));
        // a new map tab, as after PLACE ORDER, shows the type it searches with
        Home again = Robolectric.buildActivity(Home.class).setup().get();
        // A fresh Home reads the saved type, so its type button is flipped too.
        assertTrue(((FlipImageView) again.findViewById(R.id.two_four)).isFlipped());
        waitFor(() -> again.findViewById(R.id.map_loading_sheet).getVisibility() == View.GONE);
        // Flips the first Home back; its markers return to the starting set.
        type.performClick();
        idle(400);
        waitFor(() -> markerColours(home).equals(two));

        // zooming out groups the Indore and the Bangalore centres; my-location goes back to the stored point
        map(home).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(17, 76), 5));
        // Two cluster markers, which have no title, and no single-centre markers once grouped.
        waitFor(() -> markers(home, null).size() == 2 && markers(home, "alex").isEmpty());
        // My location recentres on the stored point at zoom 12 with one marker titled My Current
        // Location, and the single markers come back at that zoom.
        home.findViewById(R.id.map_myLocation).performClick();
        CameraPosition camera = map(home).getCameraPosition();
        assertEquals(new LatLng(22.7196, 75.8577), camera.target);
        assertEquals(12, camera.zoom, 0);
        assertEquals(1, markers(home, "My Current Location").size());
        waitFor(() -> markerColours(home).equals(two));

        home.findViewById(R.id.btn_list).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(CentreListActivity.class.getName(), list.getComponent().getClassName());
        CentreListActivity centres = Robolectric.buildActivity(CentreListActivity.class, list).setup().get();
        // The list screen shows the same centres in the same order as DataHandler.
        assertEquals(names, rowTexts((RecyclerView) centres.findViewById(R.id.recycle_view_service_centres), R.id.sci_name));
        Rect favourites = new Rect(), other = new Rect();
        home.findViewById(R.id.btn_favorites).getGlobalVisibleRect(favourites);
        // Neither my-location nor the type button may overlap the favourites button, so a tap at
        // its middle reaches it.
        for (int id : new int[]{R.id.map_myLocation, R.id.two_four})
            assertTrue(home.findViewById(id).getGlobalVisibleRect(other) && !Rect.intersects(favourites, other));
        // Tapped through the window, so any view drawn over the button would take the touch
        // instead.
        tap(home, home.findViewById(R.id.btn_favorites));
        assertEquals("2", shadowOf(home).getNextStartedActivity().getStringExtra("flag"));
        home.findViewById(R.id.btn_filter).performClick();
        // Filter answers only with a toast.
        assertEquals("Sorry, this feature is available in next version.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void markerShowsCentreCardWithItsActions() throws Exception
    {
        Home home = start("9876500801", null, true).get();
        int green = context.getColor(R.color.rating_green);
        // At least one single marker carries the green rating colour.
        waitFor(() -> markerColours(home).contains(green));
        Rect bar = new Rect(), shown = new Rect();
        home.findViewById(R.id.map_buttons).getGlobalVisibleRect(bar);
        for (ImageView marker : markers(home, "alex"))
        {
            // whole, clear of the LIST / FILTER / FAVOURITES bar, and a tap reaches it
            assertTrue(marker.getGlobalVisibleRect(shown) && shown.width() == marker.getDrawable().getIntrinsicWidth()
                    && shown.height() == marker.getDrawable().getIntrinsicHeight() && !Rect.intersects(shown, bar));
            // Only the green marker is tapped; it is Koramangala Bike Works, centre 6, rated 4.0.
            if (colour(marker) == green)
                tap(home, marker);
        }
        idle(0);
        View sheet = home.findViewById(R.id.bottomsheetff);
        // A single-centre sheet: the count in singular lower case, then the centre's card.
        assertEquals("1 service centre", text(sheet.findViewById(R.id.result_tv_no_sc)));
        assertEquals("Koramangala Bike Works", text(sheet.findViewById(R.id.sci_name)));
        assertEquals("Koramangala", text(sheet.findViewById(R.id.sci_locality)));
        assertEquals("5th Block, 80 Feet Road, Koramangala, Bangalore", text(sheet.findViewById(R.id.sci_address)));
        assertEquals("4.0", text(sheet.findViewById(R.id.sci_rate_value)));
        assertEquals(4.0f, ((CustomRatingBar) sheet.findViewById(R.id.ratingBar)).getRating(), 0);
        // The rating's border is green, as the marker was.
        assertEquals(R.drawable.solid_border_green, shadowOf(sheet.findViewById(R.id.sci_rate_value).getBackground()).getCreatedFromResId());
        ImageView heart = sheet.findViewById(R.id.sci_tab_e);
        assertEquals(R.drawable.like_tab, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // The call tab lists the centre's numbers; cd_1 shows one and cd_2 dials another with
        // ACTION_CALL.
        sheet.findViewById(R.id.sci_tab_1).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("08041012345", text(call.findViewById(R.id.cd_1)));
        call.findViewById(R.id.cd_2).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:9845012345", dial.getDataString());

        // Adding turns the heart red and puts centre 6 in the server's favourites; removing undoes
        // both.
        toggleFavourite(sheet, "Service centre successfully added.");
        assertEquals(R.drawable.like_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(6, call("/user.php/favorite", null, token).getJSONArray("data").getJSONObject(0).getInt("center_id"));
        toggleFavourite(sheet, "Service centre successfully removed.");
        assertEquals(R.drawable.like_tab, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("No station found", call("/user.php/favorite", null, token).getString("message"));

        // Gallery receives the centre's two pictures in its data extra; reviews receives the id
        // and 0 for can_review.
        sheet.findViewById(R.id.sci_tab_3).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(ServiceCentreGallery.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, new JSONObject(gallery.getStringExtra("data")).getJSONArray("center_pictures").length());
        sheet.findViewById(R.id.sci_tab_4).performClick();
        Intent reviews = shadowOf(home).getNextStartedActivity();
        assertEquals(ServiceCentreReviews.class.getName(), reviews.getComponent().getClassName());
        assertEquals("6", reviews.getStringExtra("service_centre_id"));
        assertEquals("0", reviews.getStringExtra("can_review"));
        // Both the book tab and the book now button open SelectServices for centre 6 with its four
        // services.
        for (int id : new int[]{R.id.sci_tab_2, R.id.sci_booknow})
        {
            sheet.findViewById(id).performClick();
            Intent book = shadowOf(home).getNextStartedActivity();
            assertEquals(SelectServices.class.getName(), book.getComponent().getClassName());
            assertEquals("6", book.getStringExtra("service_centre_id"));
            assertEquals(4, new JSONObject(book.getStringExtra("data")).getJSONArray("services").length());
        }
    }

    @Test
    public void clusterListsItsCentres() throws Exception
    {
        Home home = start("9876500802", null, true).get();
        // Five single markers first, then the zoom groups them into two clusters.
        waitFor(() -> markers(home, "alex").size() == 5);
        map(home).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(17, 76), 5));
        waitFor(() -> markers(home, null).size() == 2);
        View sheet = home.findViewById(R.id.bottomsheetff);
        List<String> counts = new ArrayList<>();
        // Each cluster tap fills the sheet with its count; the clusters come in no fixed order,
        // hence the sort.
        for (ImageView cluster : markers(home, null))
        {
            cluster.performClick();
            idle(100);
            counts.add(text(sheet.findViewById(R.id.result_tv_no_sc)));
        }
        Collections.sort(counts);
        // Counts of 2 and 3 make up the five centres; the multi-centre sheet writes Service with a
        // capital.
        assertEquals(Arrays.asList("2 Service centre", "3 Service centre"), counts);

        RecyclerView rows = sheet.findViewById(R.id.resultList);
        // the one-centre card is drawn under the list
        assertTrue(((ViewGroup) rows.getParent()).getChildAt(0).getZ() < rows.getZ());
        String name = text(rows.getChildAt(0).findViewById(R.id.sci_name));
        // Favourites a list row; a second of idling lets the list rebind so the fresh row shows
        // remove.
        toggleFavourite(rows.getChildAt(0), "Service centre successfully added.");
        idle(1000);
        View row = rows.getChildAt(0);
        assertEquals("remove", text(row.findViewById(R.id.fav_status)));
        // The server's only favourite is the centre named in that row.
        assertEquals(name, call("/user.php/favorite", null, token).getJSONArray("data").getJSONObject(0).getString("center_name"));
        row.findViewById(R.id.sci_tab_1).performClick();
        // The call dialog from a list row also offers the dial button.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.cd_2).getVisibility());
    }

    /**
     * The heart goes back when the server refuses, here for a centre it does not know, or can't be
     * reached, on the card and in the list.
     */
    @Test
    public void refusedFavouriteReverts() throws Exception
    {
        Home home = start("9876500803", null, true).get();
        // A centre the server doesn't know, id 999, with every field the sheet binds filled in.
        ServiceCentre unknown = new ServiceCentre();
        unknown.setId(999);
        unknown.setName("Gone Garage");
        unknown.setAddress("1 Old Road");
        unknown.setLocality("Old Town");
        unknown.setResponse("50%");
        unknown.setRating("3.0");
        unknown.setIs_favorite("0");
        unknown.setContactNos(new ArrayList<ContactNo>());
        // Shown in Home's sheet container directly, without a marker tap.
        new ResultMap(home, new ArrayList<>(Collections.singletonList(unknown))).show(home.getSupportFragmentManager(), R.id.bottomsheetff);
        idle(0);
        View sheet = home.findViewById(R.id.bottomsheetff);
        ImageView heart = sheet.findViewById(R.id.sci_tab_e);
        sheet.findViewById(R.id.sci_tab_5).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseNow_Redeem).performClick();
        // The heart turns red at once, before the server answers.
        assertEquals(R.drawable.like_red, shadowOf(heart.getDrawable()).getCreatedFromResId());
        waitFor(() -> "Could not update, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal toast both the heart and the model's favourite flag are back to not
        // favourite.
        assertEquals(R.drawable.like_tab, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("0", unknown.getIs_favorite());

        // The port is kept so the server can be started again on it.
        int port = server.port();
        server.stop();
        try
        {
            ShadowToast.reset();
            toggleFavourite(sheet, "Could not update, please try again.");
            assertEquals(R.drawable.like_tab, shadowOf(heart.getDrawable()).getCreatedFromResId());
            // A sheet listing the centres of the last search, so a list row is also tried with the
            // server down.
            new ResultMap(home, new ArrayList<>(DataHandler.getInstance().getListServiceCenter())).show(home.getSupportFragmentManager(), R.id.bottomsheetff);
            idle(0);
            RecyclerView rows = home.findViewById(R.id.bottomsheetff).findViewById(R.id.resultList);
            toggleFavourite(rows.getChildAt(0), "Could not update, please try again.");
            idle(1000);
            // After its rebind the row reads add again.
            assertEquals("add", text(rows.getChildAt(0).findViewById(R.id.fav_status)));
        }
        finally
        {
            // Starts the server again on the same port and replaces the field so later tests reach
            // it.
            server = ReplacementServer.start(port);
        }
    }

    /** A rotation rebuilds the sheet without its centres: it goes away instead of failing. */
    @Test
    public void rebuiltSheetGoesAway()
    {
        // A bare FragmentActivity hosts the sheet, with an empty centre list.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        new ResultMap(controller.get(), new ArrayList<ServiceCentre>()).show(controller.get().getSupportFragmentManager(), android.R.id.content);
        idle(0);
        // An empty list still shows a count of 0.
        assertEquals("0 Service centre", text(controller.get().findViewById(R.id.result_tv_no_sc)));
        // Recreating rebuilds the fragment without its list; the sheet has to remove itself.
        controller.recreate();
        idle(0);
        assertEquals(null, controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    /** Turned, Home builds its map tab again. */
    @Test
    public void turnedHomeShowsMapAgain() throws Exception
    {
        ActivityController<Home> controller = start("9876500604", null, true);
        controller.recreate();
        waitFor(() -> controller.get().findViewById(R.id.map_loading_sheet).getVisibility() == View.GONE);
    }

    /** Logs in and starts Home as AccountSetup does, with GPS on or off, and waits for the map search. */
    private ActivityController<Home> start(String phone, Intent intent, boolean gps) throws Exception
    {
        // Keeps the token for direct server calls in the test.
        token = login(phone);
        grantAll();
        // resumeState is static and outlives each test, so it is reset before each Home is built.
        Home.resumeState = 0;
        // GPS on or off decides whether Home asks to enable location on resume.
        shadowOf((LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, intent).setup();
        // The map search answers in the background; the loading sheet hides when it is done.
        waitFor(() -> controller.get().findViewById(R.id.map_loading_sheet).getVisibility() == View.GONE);
        return controller;
    }

    private void toggleFavourite(View card, String toast)
    {
        // Heart tap, confirm in the dialog, then wait for the given toast; the reset makes the
        // next call wait for its own.
        card.findViewById(R.id.sci_tab_5).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseNow_Redeem).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static void assertShown(Home home, int[] tabs, Class<?>[] fragments, int selected)
    {
        // The container must hold the selected tab's fragment, and only that tab's icon may be
        // flipped.
        assertTrue(fragments[selected].isInstance(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        for (int i = 0; i < tabs.length; i++)
            assertEquals(i == selected, ((FlipImageView) home.findViewById(tabs[i])).isFlipped());
    }

    private static GoogleMap map(Home home)
    {
        // The map is a platform MapFragment, so it is found in the platform fragment manager, not
        // the support one.
        return ((MapFragment) home.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Marker views with the title ("alex" for one centre, none for a cluster). */
    private static List<ImageView> markers(Home home, String title)
    {
        // Marker views are the children of the first child of the map fragment's view.
        ViewGroup row = (ViewGroup) ((ViewGroup) home.getFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
        List<ImageView> found = new ArrayList<>();
        // String.valueOf turns a null title and a null description both into the text null, so a
        // null title matches markers with no description, the clusters.
        for (int i = 0; i < row.getChildCount(); i++)
            if (String.valueOf(title).equals(String.valueOf(row.getChildAt(i).getContentDescription())))
                found.add((ImageView) row.getChildAt(i));
        return found;
    }

    /** The rating colours of the single-centre markers, sorted. */
    private static List<Integer> markerColours(Home home)
    {
        List<Integer> found = new ArrayList<>();
        for (ImageView marker : markers(home, "alex"))
            found.add(colour(marker));
        // Sorted so lists compare equal whatever order the map adds markers in.
        Collections.sort(found);
        return found;
    }

    private List<Integer> colours(int... ids)
    {
        List<Integer> found = new ArrayList<>();
        for (int id : ids)
            found.add(context.getColor(id));
        Collections.sort(found);
        return found;
    }

    /** The marker icon's background, drawn below its rating text. */
    private static int colour(ImageView marker)
    {
        android.graphics.Bitmap icon = ((BitmapDrawable) marker.getDrawable()).getBitmap();
        // Pixel at the horizontal centre, three rows above the bottom edge; for a 40 by 60 icon
        // that is (20, 57).
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() - 3);
    }

    /** A tap at the middle of the view, through the window as a finger gives it. */
    private static void tap(Home home, View view)
    {
        // Window coordinates of the view's top-left corner; the tap goes to its centre.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Down and up go to the decor view, so they pass through whatever is on top at that point,
        // as a finger's would.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            home.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        idle(0);
    }

    private static String text(View view)
    {
        return ((TextView) view).getText().toString();
    }

    private static void idle(long ms)
    {
        // idleFor with 0 runs only what is due now; a larger value also runs work delayed up to
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
