/*
 * Every constant is fixed once, when the class is first loaded, so changing the alvato.base_url
 * property after that reaches none of them; the tests therefore set it before the app touches this
 * class. The short paths and the full URLs are told apart only by whether they start with the
 * host, so a caller must know which group a constant is in.
 */
package com.alvato.utility;

/**
 * The server's addresses. The base URL is the setting "alvato.base_url" (a system property),
 * pointing at this machine by default. Some constants are used alone, so they hold the whole URL;
 * the others follow USER_BASE_URL.
 */
public class AlvaToAPI
{
    /**
     * Read at class load; when the property is unset it falls back to port 8080 on this machine.
     * The test server is restarted on the same port so that this stays valid.
     */
    public static final String USER_BASE_URL = System.getProperty("alvato.base_url", "http://127.0.0.1:8080");

    /**
     * These start with a slash and carry no host, so a caller joins them as USER_BASE_URL + path.
     */
    public static final String GET_VERSION = "/user.php/version";
    public static final String LOGIN = "/user.php/login";
    public static final String VERIFY_OTP = "/user.php/verify_otp";
    public static final String REFERCODE = "/user.php/refer_code";
    public static final String SEARCH_CENTER_BY_LOCATION = "/user.php/search_center";
    public static final String GET_FAVORITE = "/user.php/favorite";
    public static final String ADD_REMOVE_FAVORITE = "/user.php/add_remove_favorite";
    /**
     * Unlike the other paths, this one ends in a slash, so whatever is appended follows it
     * directly.
     */
    public static final String GET_REVIEW = "/user.php/review/";
    public static final String GIVE_REVIEW = "/user.php/give_review";
    public static final String LIKE_DISLIKE = "/user.php/like_dislike";
    public static final String PLACE_ORDER = "/user.php/place_order";
    public static final String ADD_ADDRESS = "/user.php/address";
    public static final String WALLET = "/user.php/wallet";
    public static final String POST_FEEDBACK = "/user.php/feedback";

    /**
     * USER_BASE_URL is set before these because static fields start up in order of declaration;
     * joining the base to them again would double it.
     */
    public static final String GET_VEHICLES = USER_BASE_URL + "/user.php/vehicles";
    public static final String ADD_OR_GET_VEHICLE = USER_BASE_URL + "/user.php/vehicle";
    public static final String GET_VEHICLES_HISTORY = USER_BASE_URL + "/user.php/vehicle_history";
    public static final String GET_ORDERS = USER_BASE_URL + "/user.php/orders";
    public static final String GET_ABOUT = USER_BASE_URL + "/user.php/about";
    public static final String UPDATE_PROFILE = USER_BASE_URL + "/user.php/update_profile";
}
