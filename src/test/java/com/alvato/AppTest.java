package com.alvato;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvato.utility.SharedPreferencesMethod;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/**
 * Base of the job tests: the app runs under Robolectric against the replacement server, started
 * on a free port on 127.0.0.1 before the app's AlvaToAPI reads its base-URL setting. Each test
 * class gets a fresh one on that port, so what one class's tests change can't reach another's.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    protected static ReplacementServer server;
    private static Class<?> serverFor;
    protected Context context;

    @Before
    public void startServer() throws Exception
    {
        if (server == null)
        {
            server = ReplacementServer.start(0);
            System.setProperty("alvato.base_url", server.url());
        }
        else if (serverFor != getClass())
        {
            int port = server.port();
            server.stop();
            server = ReplacementServer.start(port);
        }
        serverFor = getClass();
        context = RuntimeEnvironment.getApplication();
    }

    /** Grants every permission the manifest asks for, as a user does on the settings page. */
    protected void grantAll() throws Exception
    {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf((Application) context).grantPermissions(info.requestedPermissions);
    }

    /** Runs the main looper until the condition holds, so that AQuery's callbacks arrive. */
    protected static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the view with the id in each row of the list, scrolled to row by row. */
    protected static List<String> rowTexts(RecyclerView list, int id)
    {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Calls the server as the app does: a JSON body is a POST, none a GET. */
    protected static JSONObject call(String path, JSONObject body, String token) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        if (token != null)
            c.setRequestProperty("secret_key", token);
        if (body != null)
        {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream())
            {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream())
        {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Places n orders at the centre for a user who has no vehicle yet, with a new vehicle and address. */
    protected static void placeOrders(String token, int centre, int n) throws Exception
    {
        JSONObject order = order(token, 101, "MP09 AB 1234", "12 AB Road").put("center_id", centre).put("services", "[1]").put("order_type", "0");
        for (int i = 0; i < n; i++)
            call("/user.php/place_order", order, token);
    }

    /** A new order's fields for a new vehicle, picked up from and dropped at one new address. */
    protected static JSONObject order(String token, int variant, String reg, String street) throws Exception
    {
        String vehicle = vehicle(token, variant, reg);
        String address = address(token, street);
        return new JSONObject().put("vehicle_id", vehicle).put("pickup_address_id", address).put("drop_address_id", address);
    }

    /** The view of a list row, laid out. */
    protected static View row(RecyclerView list, int position)
    {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Registers a vehicle on the server and keeps it as the current one, as AddVehicle does. */
    protected static String vehicle(String token, int variant, String reg) throws Exception
    {
        JSONObject reply = call("/user.php/vehicle", new JSONObject().put("vehicle_reg", reg).put("variant_id", "" + variant).put("vehicle_desc", ""), token);
        String name = call("/user.php/vehicles", null, token).getJSONArray("data").getJSONObject(variant - 101).getString("vehicle");
        SharedPreferencesMethod.setString(RuntimeEnvironment.getApplication(), SharedPreferencesMethod.MY_VEHICLE_NAME, name);
        SharedPreferencesMethod.setString(RuntimeEnvironment.getApplication(), SharedPreferencesMethod.MY_VEHICLE_ID, reply.getString("data"));
        SharedPreferencesMethod.setString(RuntimeEnvironment.getApplication(), SharedPreferencesMethod.VEHICLE_REG_NO, reg);
        return reply.getString("data");
    }

    /** Adds an address on the server; returns its id. */
    protected static String address(String token, String street) throws Exception
    {
        call("/user.php/address", new JSONObject().put("street", street).put("location", "Vijay Nagar").put("zip_code", "452010")
                .put("city", "Indore").put("state", "Madhya Pradesh").put("lat", 22.72).put("lng", 75.86), token);
        JSONArray all = call("/user.php/address", null, token).getJSONArray("data");
        return all.getJSONObject(all.length() - 1).getString("address_id");
    }

    /** The message of the last MyDialog shown, or null when none was. */
    protected static String dialogMessage()
    {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Logs a user in through the server and stores what the OTP screen stores, with the city and
     * location that login stores; returns the token.
     */
    protected String login(String phone) throws Exception
    {
        JSONObject reply = call("/user.php/login", new JSONObject().put("phone_no", phone).put("city", "1"), null);
        String userId = reply.getString("data");
        String code = server.lastSms(phone).replace("Your OTP for AlvaTo is:", "");
        JSONObject verified = call("/user.php/verify_otp", new JSONObject().put("user_id", userId).put("mobile_otp", code).put("device_token", "test"), null);
        String token = verified.getString("token");
        SharedPreferencesMethod.setString(context, "user_id", userId);
        SharedPreferencesMethod.setString(context, "user_mobile_no", phone);
        SharedPreferencesMethod.setString(context, "CITY", "1");
        for (String key : new String[]{"CITY_LAT", SharedPreferencesMethod.MY_CURRENT_LAT})
            SharedPreferencesMethod.setDoubleSharedPreference(context, key, 22.7196);
        for (String key : new String[]{"CITY_LON", SharedPreferencesMethod.MY_CURRENT_LNG})
            SharedPreferencesMethod.setDoubleSharedPreference(context, key, 75.8577);
        SharedPreferencesMethod.setString(context, "USERREFFERCODE", verified.getJSONObject("data").getString("referal_code"));
        SharedPreferencesMethod.setString(context, "user_token", token);
        SharedPreferencesMethod.setBoolean(context, "IS_LOGIN", true);
        return token;
    }
}
