// The replacement of the app's own server, which can't be had here: see the class comment.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's own server (the "/user.php/..." API behind AlvaToAPI.USER_BASE_URL),
 * which can't be had. It answers what the app's code calls, computed from the requests and kept
 * in memory: users by phone and token, login codes, favourites, addresses, vehicles, orders,
 * reviews and likes, wallet, feedback, profile and notifications. Centres, services, vehicle
 * models, the about/terms/contact pages and a few reviews come from seed.json. Pictures are
 * served by the server itself as small solid PNGs. The SMS gateway is not rebuilt: the code text
 * is printed with the number and kept for {@link #lastSms}.
 */
public class ReplacementServer {

    private static final int PAGE = 10, REFERRAL_CREDIT = 50;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern SLOT = Pattern.compile("(\\d+)\\s*(am|pm)", Pattern.CASE_INSENSITIVE);

    private final HttpServer http;
    private final int apkVersion;
    private final JsonObject seed;
    private final Random random = new Random();
    private final Map<String, String> sms = new ConcurrentHashMap<>();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, User> byPhone = new HashMap<>(), byToken = new HashMap<>();
    private final Map<Integer, JsonObject> centres = new LinkedHashMap<>(), services = new HashMap<>(), models = new LinkedHashMap<>();
    private final List<Review> reviews = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int ids = 100;
    private long lastStamp;

    private static class User {
        int id;
        String phone, code, token, referralCode, name = "", email = "", occupation = "", pic = "";
        boolean verified, referred;
        int wallet;
        Set<Integer> favourites = new LinkedHashSet<>();
        List<Map<String, Object>> addresses = new ArrayList<>(), notes = new ArrayList<>();
        List<Vehicle> vehicles = new ArrayList<>();
        List<String> feedback = new ArrayList<>();
    }

    private static class Vehicle {
        int id;
        String reg;
        JsonObject model;
    }

    private static class Order {
        int id;
        User user;
        JsonObject centre;
        List<JsonObject> services;
        Vehicle vehicle;
        Map<String, Object> pickup, drop;
        long when;
    }

    private static class Review {
        int id, centre;
        User user;
        double rating;
        String comment, date;
        long createAt;
        Map<Integer, String> reactions = new HashMap<>();
    }

    private ReplacementServer(int port, int apkVersion) throws IOException {
        this.apkVersion = apkVersion;
        seed = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/server/seed.json"), UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("services"))
            services.put(e.getAsJsonObject().get("service_id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("centres"))
            centres.put(e.getAsJsonObject().get("center_id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("models"))
            models.put(e.getAsJsonObject().get("variant_id").getAsInt(), e.getAsJsonObject());
        List<User> reviewers = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = newUser(null);
            u.name = e.getAsJsonObject().get("name").getAsString();
            u.pic = e.getAsJsonObject().get("pic").getAsString();
            reviewers.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("reviews")) {
            JsonObject o = e.getAsJsonObject();
            Date date = parse("yyyy-MM-dd", o.get("date").getAsString());
            addReview(reviewers.get(o.get("user").getAsInt()), o.get("center_id").getAsInt(), o.get("rating").getAsDouble(),
                    o.get("comment").getAsString(), date, date.getTime() + reviews.size());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the port (0 = a free one) answering the app's own versionCode. */
    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer(port, 1);
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 1);
        System.out.println("Replacement server listening on " + server.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last text "sent" to the number, or null. */
    public String lastSms(String phone) {
        return sms.get(phone);
    }

    /** The feedback texts the user with this number has sent, oldest first. */
    public synchronized List<String> feedback(String phone) {
        return new ArrayList<>(byPhone.get(phone).feedback);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Object reply;
        try {
            reply = route(ex, path, path.startsWith("/user.php/") ? path.substring(10) : "");
        } catch (RuntimeException e) {
            System.err.println(path + ": " + e);
            reply = msg("Request parameter not valid");
        }
        byte[] body = reply instanceof byte[] ? (byte[]) reply : GSON.toJson(reply == null ? msg("Not found") : reply).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(HttpExchange ex, String path, String name) throws IOException {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/images/") && path.endsWith(".png")) {
            String image = path.substring(8, path.length() - 4);
            return pictures.containsKey(image) ? pictures.get(image) : png(Color.HSBtoRGB((image.hashCode() & 0xff) / 255f, 0.55f, 0.8f));
        }
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> p = params(ex, files);
        String key = ex.getRequestHeaders().getFirst("secret_key");
        if (name.equals("login"))
            return login(req(p, "phone_no"), req(p, "city"));
        if (name.equals("verify_otp"))
            return verify(p, base);
        User u = key == null ? null : byToken.get(key);
        if (name.equals("version") && (key == null || u != null))
            return msg("successfully", "apk_version", "" + apkVersion);
        if (u == null)
            return msg("Invalid Token");
        boolean get = ex.getRequestMethod().equals("GET");
        if (name.startsWith("review/"))
            return reviews(u, Integer.parseInt(name.substring(7)), p.get("status"), p.get("create_at"), base);
        switch (name) {
            case "refer_code":
                return refer(u, p.get("refered_by"), base);
            case "search_center":
                return search(u, p, base);
            case "favorite":
                List<Object> favourites = u.favourites.stream().map(id -> centre(centres.get(id), u, base)).collect(Collectors.toList());
                return favourites.isEmpty() ? msg("No station found") : msg("successfully", "data", favourites);
            case "add_remove_favorite":
                return favourite(u, Integer.parseInt(req(p, "center_id")), req(p, "status"));
            case "give_review":
                return giveReview(u, Integer.parseInt(req(p, "center_id")), Double.parseDouble(req(p, "rating")), req(p, "comment"));
            case "like_dislike":
                return like(u, Integer.parseInt(req(p, "review_id")), req(p, "status"));
            case "place_order":
                return placeOrder(u, p, base);
            case "orders":
                return orders(u, base);
            case "address":
                if (get)
                    return u.addresses.isEmpty() ? msg("No address") : msg("successfully", "data", u.addresses);
                u.addresses.add(map("address_id", ++ids, "street", p.get("street"), "location", p.get("location"),
                        "zip_code", p.get("zip_code"), "city", p.get("city"), "state", p.get("state")));
                return msg("address registered successfully");
            case "vehicles":
                return msg("successfully", "data", models.values().stream().map(m -> map("vehicle", m.get("vehicle").getAsString(),
                        "model_pic", image(base, m.get("model_pic").getAsString()), "variant_id", m.get("variant_id").getAsInt())).collect(Collectors.toList()));
            case "vehicle":
                return addVehicle(u, req(p, "vehicle_reg"), Integer.parseInt(req(p, "variant_id")));
            case "vehicle_history":
                return msg("successfully", "data", u.vehicles.stream().map(v -> history(v, base)).collect(Collectors.toList()));
            case "wallet":
                return msg("successfully", "data", "" + u.wallet);
            case "feedback":
                u.feedback.add(req(p, "feedback"));
                return msg("feedback registered successfully");
            case "about":
                return msg("successfully", "data", seed.getAsJsonObject("pages").get(req(p, "id")).getAsString());
            case "update_profile":
                return updateProfile(u, p, files.get("file"), base);
            case "notification":
                List<Map<String, Object>> notes = new ArrayList<>(u.notes);
                Collections.reverse(notes);
                return msg("successfully", "data", page(notes, n -> Long.parseLong((String) n.get("create_at")), p.get("create_at")));
            default:
                return null;
        }
    }

    private Object login(String phone, String city) {
        User u = byPhone.computeIfAbsent(phone, this::newUser);
        u.code = "" + (1000 + random.nextInt(9000));
        String text = "Your OTP for AlvaTo is:" + u.code;
        sms.put(phone, text);
        System.out.println("SMS to " + phone + " (" + city + "): " + text);
        return msg("Login successfully", "data", "" + u.id, "first_time", u.verified ? "0" : "1");
    }

    private Object verify(Map<String, String> p, String base) {
        User u = users.get(Integer.parseInt(req(p, "user_id")));
        if (u == null || u.phone == null)
            throw new IllegalArgumentException("unknown user");
        if (!req(p, "mobile_otp").equals(u.code))
            return msg("otp not mached, please try again.");
        u.code = null;
        byToken.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(u.token, u);
        u.verified = true;
        boolean pending = orders.stream().anyMatch(o -> o.user == u && canReview(u, o.centre.get("center_id").getAsInt()));
        return msg("Your Mobile No. has been verified successfully", "review_status", pending ? 1 : 0, "token", u.token,
                "data", map("name", u.name, "email", u.email, "referal_code", u.referralCode, "profile_pic", image(base, u.pic)));
    }

    private Object refer(User u, String code, String base) {
        User other = byPhone.values().stream().filter(o -> o.referralCode.equalsIgnoreCase(String.valueOf(code).trim())).findFirst().orElse(null);
        if (other == null || other == u)
            return msg("Invalid referral code");
        if (u.referred)
            return msg("Referral code already applied");
        u.referred = true;
        u.wallet += REFERRAL_CREDIT;
        other.wallet += REFERRAL_CREDIT;
        note(u, "Referral bonus", "\u20B9" + REFERRAL_CREDIT + " added to your wallet for joining with a referral code.", image(base, "note-wallet"));
        note(other, "Referral bonus", "\u20B9" + REFERRAL_CREDIT + " added to your wallet: " + u.phone + " joined with your referral code.", image(base, "note-wallet"));
        return msg("successfully");
    }

    private Object search(User u, Map<String, String> p, String base) {
        double lat = Double.parseDouble(req(p, "latitude")), lng = Double.parseDouble(req(p, "longitude"));
        double distance = Double.parseDouble(req(p, "distance"));
        String type = p.getOrDefault("type", ""), name = p.getOrDefault("name", "").toLowerCase();
        List<JsonObject> found = centres.values().stream()
                .filter(c -> km(lat, lng, c) <= distance && (type.isEmpty() || type.equals(c.get("type").getAsString()))
                        && c.get("center_name").getAsString().toLowerCase().contains(name))
                .sorted((a, b) -> Double.compare(km(lat, lng, a), km(lat, lng, b))).collect(Collectors.toList());
        return msg("successfully", "data", found.stream().map(c -> centre(c, u, base)).collect(Collectors.toList()));
    }

    private Object favourite(User u, int centre, String status) {
        if (!centres.containsKey(centre))
            return msg("Service centre not found");
        if (status.equals("1"))
            u.favourites.add(centre);
        else
            u.favourites.remove(centre);
        return msg("successfully");
    }

    private Object reviews(User u, int centre, String status, String cursor, String base) {
        List<Review> matching = reviews.stream().filter(r -> r.centre == centre
                && ("1".equals(status) ? r.rating >= 3 : !"2".equals(status) || r.rating < 3)).collect(Collectors.toList());
        if (matching.isEmpty())
            return msg("No review available");
        Collections.reverse(matching);
        return msg("successfully", "data", page(matching, r -> r.createAt, cursor).stream().map(r -> map(
                "name", r.user.name, "review_id", "" + r.id, "profile_pic", image(base, r.user.pic), "date", r.date,
                "rating", String.format(Locale.US, "%.1f", r.rating), "comment", r.comment,
                "counts", "" + Collections.frequency(r.reactions.values(), "1"),
                "unlike_counts", "" + Collections.frequency(r.reactions.values(), "0"),
                "is_like", r.reactions.getOrDefault(u.id, "2"), "create_at", "" + r.createAt)).collect(Collectors.toList()));
    }

    private Object giveReview(User u, int centre, double rating, String comment) {
        if (!centres.containsKey(centre) || !canReview(u, centre))
            return msg("You can review a service centre after a service there");
        addReview(u, centre, rating, comment, new Date(), stamp());
        return msg("Review added successfully");
    }

    private Object like(User u, int reviewId, String status) {
        Review r = reviews.stream().filter(x -> x.id == reviewId).findFirst().orElseThrow();
        if (status.equals("2"))
            r.reactions.remove(u.id);
        else
            r.reactions.put(u.id, status.equals("1") ? "1" : "0");
        return msg("successfully");
    }

    private Object placeOrder(User u, Map<String, String> p, String base) {
        Order o = new Order();
        o.id = ++ids;
        o.user = u;
        o.centre = centres.get(Integer.parseInt(req(p, "center_id")));
        int vehicle = Integer.parseInt(req(p, "vehicle_id"));
        o.vehicle = u.vehicles.stream().filter(v -> v.id == vehicle).findFirst().orElseThrow();
        o.pickup = address(u, req(p, "pickup_address_id"));
        o.drop = address(u, req(p, "drop_address_id"));
        String list = p.getOrDefault("services", "");
        Matcher m = Pattern.compile(list.contains("service_id") ? "\"service_id\"\\s*:\\s*\"?(\\d+)" : "(\\d+)").matcher(list);
        Set<Integer> chosen = new LinkedHashSet<>();
        while (m.find())
            chosen.add(Integer.parseInt(m.group(1)));
        o.services = new ArrayList<>();
        for (JsonElement s : o.centre.getAsJsonArray("services"))
            if (chosen.contains(s.getAsInt()))
                o.services.add(services.get(s.getAsInt()));
        o.when = System.currentTimeMillis();
        if ("1".equals(p.get("order_type"))) {
            Matcher slot = SLOT.matcher(req(p, "order_time"));
            int hour = slot.find() ? Integer.parseInt(slot.group(1)) % 12 + (slot.group(2).equalsIgnoreCase("pm") ? 12 : 0) : 0;
            o.when = parse("yyyy-MM-dd", req(p, "order_date")).getTime() + hour * 3600000L;
        }
        orders.add(o);
        note(u, "Order placed", "Your booking #" + o.id + " at " + o.centre.get("center_name").getAsString() + " for "
                + o.vehicle.reg + " on " + format("dd MMM yyyy, hh:mm a", o.when) + " is placed.", image(base, o.centre.getAsJsonArray("pictures").get(0).getAsString()));
        return msg("Order placed successfully");
    }

    private Object orders(User u, String base) {
        List<Object> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Order o : orders)
            if (o.user == u)
                list.add(0, map("vehicle_image", image(base, o.vehicle.model.get("model_pic").getAsString()),
                        "vehicle", o.vehicle.model.get("vehicle").getAsString(), "last_service", format("dd MMM yyyy, hh:mm a", o.when),
                        "left", span(o.when - now), "status", o.when > now ? "Pickup scheduled" : "In service"));
        return list.isEmpty() ? msg("No booking order") : msg("successfully", "data", list);
    }

    private Object addVehicle(User u, String reg, int variant) {
        for (Vehicle v : u.vehicles)
            if (v.reg.replaceAll("\\s", "").equalsIgnoreCase(reg.replaceAll("\\s", "")))
                return msg("vehicle already registered", "data", List.of(map("vehicle_id", v.id)));
        Vehicle v = new Vehicle();
        v.id = ++ids;
        v.reg = reg.trim();
        v.model = models.get(variant);
        if (v.model == null)
            throw new IllegalArgumentException("unknown variant");
        u.vehicles.add(v);
        return msg("Vehicle Registered Successfully", "data", "" + v.id);
    }

    private Map<String, Object> history(Vehicle v, String base) {
        List<Object> history = new ArrayList<>();
        Order last = null;
        for (Order o : orders)
            if (o.vehicle == v) {
                last = o;
                history.add(0, map("order_id", o.id, "center_name", o.centre.get("center_name").getAsString(),
                        "center_address", o.centre.get("center_address").getAsString(), "pickup_address", addressText(o.pickup),
                        "drop_address", addressText(o.drop), "last_service", format("dd MMM yyyy", o.when),
                        "service_date", format("dd MMM yyyy, hh:mm a", o.when), "center_rating", Float.parseFloat(avgRate(o.centre)),
                        "services", o.services));
            }
        long now = System.currentTimeMillis();
        Map<String, Object> m = map("vehicle_id", v.id, "vehicle", v.model.get("vehicle").getAsString(), "vehicle_reg", v.reg,
                "vehicle_image", image(base, v.model.get("model_pic").getAsString()), "variantId", v.model.get("variant_id").getAsInt(), "history", history);
        if (last != null)
            m.putAll(map("last_service", format("dd MMM yyyy", last.when), "service_date", last.when > now ? "in " + span(last.when - now) : span(now - last.when) + " ago",
                    "center_name", last.centre.get("center_name").getAsString(), "center_rating", avgRate(last.centre),
                    "center_address", last.centre.get("center_address").getAsString()));
        return m;
    }

    private Object updateProfile(User u, Map<String, String> p, byte[] file, String base) {
        u.name = p.getOrDefault("name", u.name);
        u.email = p.getOrDefault("email", u.email);
        u.occupation = p.getOrDefault("occupation", u.occupation);
        if (file != null && file.length > 0) {
            u.pic = "profile-" + u.id + "-" + stamp();
            pictures.put(u.pic, file);
        }
        return msg("successfully", "data", map("name", u.name, "email", u.email, "profile_pic", image(base, u.pic), "occupation", u.occupation));
    }

    private Map<String, Object> centre(JsonObject c, User u, String base) {
        int id = c.get("center_id").getAsInt();
        List<Object> services = new ArrayList<>(), pics = new ArrayList<>();
        for (JsonElement s : c.getAsJsonArray("services"))
            services.add(this.services.get(s.getAsInt()));
        for (JsonElement s : c.getAsJsonArray("pictures"))
            pics.add(map("image", image(base, s.getAsString())));
        return map("center_id", id, "center_name", c.get("center_name").getAsString(), "center_address", c.get("center_address").getAsString(),
                "center_owner", c.get("center_owner").getAsString(), "avg_rate", avgRate(c), "is_favorite", u.favourites.contains(id) ? "1" : "0",
                "can_review", canReview(u, id) ? "1" : "0", "response_rate", c.get("response_rate").getAsString(),
                "area_name", c.get("area_name").getAsString(), "services", services, "center_phone", c.get("center_phone").getAsString(),
                "center_mobile", c.get("center_mobile").getAsString(), "center_pictures", pics,
                "center_lat", c.get("center_lat").getAsDouble(), "center_lng", c.get("center_lng").getAsDouble());
    }

    /** A review is open to a user once for each order they placed with the centre. */
    private boolean canReview(User u, int centre) {
        return orders.stream().filter(o -> o.user == u && o.centre.get("center_id").getAsInt() == centre).count()
                > reviews.stream().filter(r -> r.user == u && r.centre == centre).count();
    }

    private String avgRate(JsonObject c) {
        int id = c.get("center_id").getAsInt();
        return String.format(Locale.US, "%.1f", reviews.stream().filter(r -> r.centre == id).mapToDouble(r -> r.rating).average().orElse(0));
    }

    private void addReview(User u, int centre, double rating, String comment, Date date, long createAt) {
        Review r = new Review();
        r.id = ++ids;
        r.user = u;
        r.centre = centre;
        r.rating = rating;
        r.comment = comment;
        r.date = format("dd MMM yyyy", date.getTime());
        r.createAt = createAt;
        reviews.add(r);
    }

    private User newUser(String phone) {
        User u = new User();
        u.id = ++ids;
        u.phone = phone;
        u.referralCode = "AT" + u.id + (char) ('A' + random.nextInt(26)) + (char) ('A' + random.nextInt(26));
        users.put(u.id, u);
        return u;
    }

    private void note(User u, String title, String message, String image) {
        long at = stamp();
        u.notes.add(map("title", title, "message", message, "date", format("dd MMM yyyy, hh:mm a", at), "image", image, "create_at", "" + at));
    }

    private static Map<String, Object> address(User u, String id) {
        return u.addresses.stream().filter(a -> a.get("address_id").toString().equals(id)).findFirst().orElseThrow();
    }

    private static String addressText(Map<String, Object> a) {
        return a.get("street") + ", " + a.get("location") + ", " + a.get("city") + " " + a.get("zip_code");
    }

    /** Strictly increasing time stamps, so create_at cursors page without gaps or repeats. */
    private long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    /** The next page of a newest-first list: items older than the cursor ("0" = from the top). */
    private static <T> List<T> page(List<T> newestFirst, ToLongFunction<T> createAt, String cursor) {
        long before = cursor == null || cursor.equals("0") ? Long.MAX_VALUE : Long.parseLong(cursor);
        return newestFirst.stream().filter(x -> createAt.applyAsLong(x) < before).limit(PAGE).collect(Collectors.toList());
    }

    private static double km(double lat, double lng, JsonObject c) {
        double la = Math.toRadians(c.get("center_lat").getAsDouble() - lat), lo = Math.toRadians(c.get("center_lng").getAsDouble() - lng);
        double h = Math.pow(Math.sin(la / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(c.get("center_lat").getAsDouble())) * Math.pow(Math.sin(lo / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    private static String span(long ms) {
        long min = Math.max(0, ms) / 60000;
        return min < 60 ? min + " min" : min < 1440 ? min / 60 + " hours" : min < 43200 ? min / 1440 + " days" : min / 43200 + " months";
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String image(String base, String name) {
        return name.isEmpty() ? "" : base + "/images/" + name + ".png";
    }

    private static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty())
            throw new IllegalArgumentException("missing " + key);
        return v;
    }

    private static Map<String, Object> msg(String message, Object... rest) {
        Map<String, Object> m = map("message", message);
        m.putAll(map(rest));
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Query, JSON body, urlencoded form or multipart form (parts with a filename go to files). */
    private static Map<String, String> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase().contains("json") || (body.length > 0 && body[0] == '{')) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject().entrySet())
                if (!e.getValue().isJsonNull())
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } else if (type.toLowerCase().startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find())
                    continue;
                byte[] value = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
                if (part.substring(0, split).contains("filename="))
                    files.put(name.group(1), value);
                else
                    p.put(name.group(1), new String(value, UTF_8));
            }
        } else
            form(new String(body, UTF_8), p);
        return p;
    }

    private static void form(String text, Map<String, String> p) {
        if (text != null && !text.isEmpty())
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
    }

    /** A 48x48 PNG of one colour. */
    private static byte[] png(int rgb) {
        int size = 48, row = 1 + size * 3;
        byte[] raw = new byte[size * row];
        for (int i = 0; i < raw.length; i++)
            raw[i] = i % row == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((i % row - 1) % 3)));
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] packed = new byte[raw.length + 64];
        int n = deflater.deflate(packed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", Arrays.copyOf(packed, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(ISO_8859_1));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
