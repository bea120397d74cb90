/*
 * Stands in for the app's backend: the server behind R.string.server_url (http://localhost:8089/)
 * and its web shop behind R.string.shop_url (http://localhost:8089/shop/). Written from the app's
 * calls (ApiService, the interactors, the pages the screens open), not from any real server. State
 * lives in memory and is reloaded from the class-path seed /backend/seed.json on every start; its
 * keys are the app's Java field names, keys starting with "_" stay on the server.
 * Run: backend.BackendServer.main([port]) (default 8089); tests: start(port) ... stop().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final ZoneId TZ = ZoneId.of("Europe/Rome");
    private static final Pattern RELATIVE_DATE = Pattern.compile("now([+-]\\d+)([dhm])");
    private static final double WALK_SPEED = 1.2; // metres per second
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, String[]> nextFailures = new ConcurrentHashMap<>();
    private final JsonObject db;
    private final JsonObject labels;
    private final byte[] banner;
    private long lastId = 1000;
    private long advertsServed;
    private volatile String startupCheckFailure;
    private volatile String googleServiceStatus;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Backend stand-in on http://localhost:" + port + "/");
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Test hook: GET api/v2/startup-check answers 412 with this message until set back to null. */
    public void setStartupCheckFailure(String message) {
        startupCheckFailure = message;
    }

    /** Test hook: the next request to path (e.g. "api/v2/parking/start") answers status with {"error": message}. */
    public void failNext(String path, int status, String message) {
        nextFailures.put(path, new String[]{String.valueOf(status), message});
    }

    /** Test hook: the "android" flag of GET api/v2/google-service-status ("on" or "off"). */
    public void setGoogleServiceStatus(String android) {
        googleServiceStatus = android;
    }

    private BackendServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            db = resolveDates(JsonParser.parseReader(in), now()).getAsJsonObject();
        }
        labels = db.getAsJsonObject("labels");
        googleServiceStatus = s(db, "googleServiceStatus");
        banner = banner();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::dispatch);

        on("GET", "api/v2/startup-check", false, r -> {
            if (startupCheckFailure != null) throw new ApiError(412, startupCheckFailure);
            return message("ok");
        });
        on("GET", "api/v2/google-service-status", false, r -> data(obj("android", googleServiceStatus)));
        on("POST", "api/v2/user/login", false, this::login);
        on("GET", "atam/poles", false, r -> data(pub(db.get("poles"))));
        on("GET", "atam/pole/(\\d+)/lines", false, r -> data(linesAt(r.id(1))));
        on("GET", "atam/pole/(\\d+)/next-transit", false, r -> data(transits(r.id(1), null)));
        on("GET", "atam/route/next-transit", false, r -> data(transits(r.longParam("pole"), r.param("route") == null ? null : r.longParam("route"))));
        on("GET", "atam/route/(\\d+)/poles", false, r -> {
            JsonArray codes = new JsonArray(), stops = arr(byId(arr(db, "lines"), r.id(1), "Linea"), "_stops");
            for (JsonElement stop : stops) codes.add(stop.getAsJsonArray().get(0));
            return data(codes);
        });
        on("GET", "api/v2/route/calculate", false, this::calculateRoute);
        on("GET", "api/v2/parking/settings", false, r -> data(db.get("settings")));
        on("GET", "api/v2/parking/zones", false, r -> {
            JsonArray zones = new JsonArray();
            for (JsonElement zone : arr(db, "zones")) zones.add(zoneJson(zone.getAsJsonObject()));
            return data(zones);
        });
        on("GET", "api/v2/parking/zone", false, r -> data(zoneJson(byId(arr(db, "zones"), r.longParam("id"), "Zona"))));
        on("GET", "api/v2/news/categories", false, r -> data(pub(db.get("categories"))));
        on("GET", "api/v2/news", false, this::news);
        on("GET", "api/v2/adv", false, this::adv);
        on("GET", "api/v2/adv/tracking/(\\d+)/around", false, r -> URI.create(r.param("redirectTo")));

        // Calls of the signed-in user (Authorization: Bearer <token>)
        on("GET", "api/v2/user/balance", true, r -> data(new JsonPrimitive(String.format(Locale.US, "%.2f", balance(r.user)))));
        on("POST", "api/v2/parking/coupon", true, this::coupon);
        on("GET", "api/v2/user/vehicles", true, r -> data(pub(r.user.get("vehicles"))));
        on("POST", "api/v2/user/vehicles", true, this::addVehicle);
        on("POST", "api/v2/user/vehicle/(\\d+)/(delete|restore)", true, this::vehicleStatus);
        on("GET", "api/v2/user/vehicle/(\\d+)/parking-zone/(\\d+)/residue-parking-time", true,
                r -> data(new JsonPrimitive(residue(r.user, r.id(1), r.id(2)))));
        on("GET", "api/v2/parking", true, r -> {
            JsonArray parkings = new JsonArray(), all = arr(r.user, "parkings");
            for (int i = all.size() - 1; i >= 0; i--) parkings.add(parkingJson(r.user, all.get(i).getAsJsonObject()));
            return data(parkings);
        });
        on("POST", "api/v2/parking/start", true, this::startParking);
        on("GET", "api/v2/parking/(\\d+)/detail", true, r -> data(parkingJson(r.user, byId(arr(r.user, "parkings"), r.id(1), "Sosta"))));
        on("POST", "api/v2/parking/(\\d+)/extend", true, this::extendParking);
        on("POST", "api/v2/parking/(\\d+)/terminate", true, this::terminateParking);
        on("GET", "api/v2/parking/(\\d+)/invoice", true, this::invoice);
        on("GET", "api/v2/parking/sendSticker", true, this::sticker);
        on("GET", "api/v2/parking/subscriptions", true, r -> {
            JsonArray subscriptions = new JsonArray();
            for (JsonElement s : arr(r.user, "subscriptions")) subscriptions.add(subscriptionJson(r.user, s.getAsJsonObject()));
            return data(subscriptions);
        });
        on("POST", "api/v2/parking/subscriptions/active-vehicle", true, this::activeVehicle);
        on("GET", "api/v2/my-wallet", true, r -> data(pub(r.user.get("wallet"))));
        on("POST", "api/v2/wallet/(\\d+)/validate", true, this::validate);
        on("POST", "api/v2/wallet/(\\d+)/revalidate", true, this::revalidate);

        // Web pages, the shop and the banner image
        on("GET", "images/banner.png", false, r -> banner);
        on("GET", "shop/(categoria-prodotto/abbonamenti-sosta/?)?", false, this::shopCatalog);
        on("GET", "shop/prodotto/([^/]+)/?", false, this::shopProduct);
        on("GET", "shop/checkout(/.*)?", false, this::shopCheckout);
        on("GET", "shop/mio-account/woo-wallet/add/?", false, this::shopTopUp);
        on("GET", "shop/.*", false, r -> page("Negozio", "<p>Sezione del negozio non disponibile.</p>"
                + link(r.base + "shop/categoria-prodotto/abbonamenti-sosta/", "Abbonamenti sosta")));
        on("GET", "([a-z-]+)/?", false, r -> {
            JsonObject page = db.getAsJsonObject("pages").getAsJsonObject(r.group(1));
            if (page == null) throw new ApiError(404, "Pagina non trovata");
            return page(s(page, "title"), s(page, "body"));
        });
    }

    // ---- Dispatcher ----------------------------------------------------------------------------

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean signedIn;
        final Handler handler;

        Route(String method, Pattern path, boolean signedIn, Handler handler) {
            this.method = method;
            this.path = path;
            this.signedIn = signedIn;
            this.handler = handler;
        }
    }

    private static final class Req {
        final Matcher path;
        final String base;
        final Map<String, String> params = new HashMap<>();
        JsonObject user;

        Req(Matcher path, String base) {
            this.path = path;
            this.base = base;
        }

        String group(int i) {
            return path.group(i);
        }

        long id(int i) {
            return Long.parseLong(path.group(i));
        }

        String param(String name) {
            return params.get(name);
        }

        long longParam(String name) {
            try {
                return Long.parseLong(param(name));
            } catch (RuntimeException e) {
                throw new ApiError(422, "Parametro non valido: " + name);
            }
        }

        double doubleParam(String name) {
            try {
                return Double.parseDouble(param(name));
            } catch (RuntimeException e) {
                throw new ApiError(422, "Parametro non valido: " + name);
            }
        }
    }

    /** An answer with an HTTP error status and the body {"error": message} (the app's ErrorResponse). */
    private static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void on(String method, String path, boolean signedIn, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), signedIn, handler));
    }

    /** Handlers answer a JsonElement (JSON), a String (HTML), a byte[] (PNG) or a URI (redirect). */
    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body = null;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String[] failure = nextFailures.remove(path);
            if (failure != null) throw new ApiError(Integer.parseInt(failure[0]), failure[1]);
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                    body = route.handler.handle(request(exchange, m, route.signedIn));
                    break;
                }
            }
            if (body == null) throw new ApiError(404, "Risorsa non trovata: " + path);
        } catch (ApiError e) {
            status = e.status;
            body = obj("error", e.getMessage());
        } catch (Exception e) {
            status = 500;
            body = obj("error", String.valueOf(e));
        }
        if (body instanceof URI) {
            exchange.getResponseHeaders().set("Location", body.toString());
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        byte[] bytes;
        String type;
        if (body instanceof byte[]) {
            bytes = (byte[]) body;
            type = "image/png";
        } else if (body instanceof String) {
            bytes = ((String) body).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            bytes = GSON.toJson((JsonElement) body).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query, form fields and the top-level values of a JSON body all become params. */
    private Req request(HttpExchange exchange, Matcher path, boolean signedIn) throws IOException {
        Req r = new Req(path, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
        parseForm(exchange.getRequestURI().getRawQuery(), r.params);
        String body = read(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") && !body.trim().isEmpty()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) r.params.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            parseForm(body, r.params);
        }
        if (signedIn) {
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            r.user = sessions.get(auth.replaceFirst("^Bearer ", "").trim());
            if (r.user == null) throw new ApiError(401, "Sessione scaduta: accedi di nuovo");
            refresh(r.user);
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- User, credit, vehicles ----------------------------------------------------------------

    private Object login(Req r) {
        String email = String.valueOf(r.param("email")).trim(), password = String.valueOf(r.param("password"));
        for (JsonElement e : arr(db, "users")) {
            JsonObject user = e.getAsJsonObject();
            if (s(user, "_email").equalsIgnoreCase(email) && s(user, "_password").equals(password)) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, user);
                return obj("accessToken", token, "data", pub(user.get("profile")));
            }
        }
        throw new ApiError(422, "Email o password non corretti");
    }

    /** Closes what time has ended: parkings past their end, tickets past their expiry. */
    private void refresh(JsonObject user) {
        long now = now();
        for (JsonElement e : arr(user, "parkings")) {
            JsonObject parking = e.getAsJsonObject();
            if ("active".equals(s(parking, "status")) && l(parking, "endDate") <= now) parking.addProperty("status", "terminated");
        }
        for (JsonElement e : arr(user, "wallet")) {
            JsonObject wallet = e.getAsJsonObject();
            if (s(labels, "ticketInUse").equals(s(wallet, "status")) && l(wallet, "expired_at") <= now)
                wallet.addProperty("status", s(labels, "ticketExpired"));
        }
    }

    private static double balance(JsonObject user) {
        return d(user, "_balance");
    }

    /** Takes amount from the credit (a negative amount gives it back); 412 when the credit is too low. */
    private static void charge(JsonObject user, double amount) {
        if (amount > balance(user) + 1e-9)
            throw new ApiError(412, String.format(Locale.ITALY, "Credito insufficiente: servono %.2f €, disponibili %.2f €", amount, balance(user)));
        user.addProperty("_balance", round2(balance(user) - amount));
    }

    private Object coupon(Req r) {
        String code = String.valueOf(r.param("coupon_code")).trim();
        for (JsonElement e : arr(db, "coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            if (!s(coupon, "code").equalsIgnoreCase(code)) continue;
            JsonArray used = arr(r.user, "_usedCoupons");
            if (used.contains(new JsonPrimitive(s(coupon, "code")))) throw new ApiError(422, "Coupon già utilizzato");
            used.add(s(coupon, "code"));
            charge(r.user, -d(coupon, "amount"));
            return message(String.format(Locale.ITALY, "Coupon %s applicato: accreditati %.2f €, credito attuale %.2f €",
                    s(coupon, "code"), d(coupon, "amount"), balance(r.user)));
        }
        throw new ApiError(422, "Codice coupon non valido");
    }

    private Object addVehicle(Req r) {
        String name = r.param("name"), plate = r.param("licensePlate");
        if (name == null || name.trim().isEmpty() || plate == null || plate.trim().isEmpty())
            throw new ApiError(422, "Nome e targa del veicolo sono obbligatori");
        JsonObject vehicle = obj("id", ++lastId, "name", name.trim(), "licensePlate", plate.trim().toUpperCase(Locale.ROOT),
                "status", "active", "_sticker", Boolean.parseBoolean(r.param("sticker")));
        arr(r.user, "vehicles").add(vehicle);
        return data(pub(vehicle));
    }

    private Object vehicleStatus(Req r) {
        JsonObject vehicle = byId(arr(r.user, "vehicles"), r.id(1), "Veicolo");
        boolean restore = "restore".equals(r.group(2));
        vehicle.addProperty("status", restore ? "active" : "deleted");
        return message("Veicolo " + s(vehicle, "licensePlate") + (restore ? " ripristinato" : " archiviato"));
    }

    // ---- Zones and parking ---------------------------------------------------------------------

    /** The zone with its polygon points and its payment periods from today's midnight for three days. */
    private JsonObject zoneJson(JsonObject zone) {
        JsonObject json = pub(zone).getAsJsonObject();
        long id = l(zone, "id");
        JsonArray points = new JsonArray();
        for (JsonElement p : arr(zone, "_polygon")) {
            JsonArray latLng = p.getAsJsonArray();
            points.add(obj("id", id * 1000 + points.size(), "latitude", latLng.get(0), "longitude", latLng.get(1), "zoneIdForPoint", id));
        }
        json.add("points", points);
        JsonArray periods = new JsonArray();
        long from = LocalDate.now(TZ).atStartOfDay(TZ).toEpochSecond(), to = from + 3 * 86400, start = from;
        JsonObject rule = rule(zone, from);
        for (long t = from + 60; t <= to; t += 60) {
            JsonObject next = t < to ? rule(zone, t) : null;
            if (next == rule && t < to) continue;
            periods.add(obj("id", id * 10000 + periods.size(), "startDate", start, "endDate", t,
                    "description", s(rule == null ? zone : rule, rule == null ? "_freeDescription" : "description"),
                    "costPerMinute", rule == null ? 0 : d(rule, "costPerMinute"), "zoneIdForNextPaymentPeriod", id));
            start = t;
            rule = next;
        }
        json.add("nextPaymentPeriods", periods);
        return json;
    }

    /** The zone's paying rule at that time (day of week and time of day), null in a free period. */
    private static JsonObject rule(JsonObject zone, long epoch) {
        ZonedDateTime time = Instant.ofEpochSecond(epoch).atZone(TZ);
        int minute = time.getHour() * 60 + time.getMinute();
        for (JsonElement e : arr(zone, "_rules")) {
            JsonObject rule = e.getAsJsonObject();
            if (has(arr(rule, "days"), time.getDayOfWeek().getValue()) && minute >= minutes(s(rule, "from")) && minute < minutes(s(rule, "to")))
                return rule;
        }
        return null;
    }

    /**
     * {cost, free minutes used}: minute by minute from start to end, the paying minutes (raised to
     * the minimum duration when there are fewer) are covered by the free minutes first and the rest
     * is charged at the rate of each minute.
     */
    private double[] cost(JsonObject zone, long start, long end, long freeMinutes) {
        List<Double> rates = new ArrayList<>();
        for (long t = start; t < end; t += 60) {
            JsonObject rule = rule(zone, t);
            if (rule != null) rates.add(d(rule, "costPerMinute"));
        }
        long minDuration = l(db.getAsJsonObject("settings"), "minDuration");
        while (!rates.isEmpty() && rates.size() < minDuration) rates.add(rates.get(rates.size() - 1));
        int used = (int) Math.min(freeMinutes, rates.size());
        double cost = 0;
        for (int i = used; i < rates.size(); i++) cost += rates.get(i);
        return new double[]{round2(cost), used};
    }

    /** The user's subscriptions in force now whose active vehicle and zones match. */
    private List<JsonObject> subscriptions(JsonObject user, long vehicleId, long zoneId) {
        List<JsonObject> found = new ArrayList<>();
        long now = now();
        for (JsonElement e : arr(user, "subscriptions")) {
            JsonObject s = e.getAsJsonObject();
            if (l(s, "start_at") <= now && now < l(s, "end_at") && l(s, "_activeVehicleId") == vehicleId && has(arr(s, "_zones"), zoneId))
                found.add(s);
        }
        return found;
    }

    /** Free minutes: the residue of "a-tempo" subscriptions, the time left for the others. */
    private long residue(JsonObject user, long vehicleId, long zoneId) {
        long minutes = 0;
        for (JsonObject s : subscriptions(user, vehicleId, zoneId))
            minutes += "a-tempo".equals(s(s, "typology")) ? l(s, "residue_minutes") : (l(s, "end_at") - now()) / 60;
        return minutes;
    }

    /** Takes minutes from the "a-tempo" residues (negative minutes give them back). */
    private void useFreeMinutes(JsonObject user, long vehicleId, long zoneId, long minutes) {
        for (JsonObject s : subscriptions(user, vehicleId, zoneId)) {
            if (!"a-tempo".equals(s(s, "typology"))) continue;
            long left = l(s, "residue_minutes");
            long take = minutes > 0 ? Math.min(minutes, left) : Math.max(minutes, left - l(s, "capacity_minutes"));
            s.addProperty("residue_minutes", left - take);
            minutes -= take;
        }
    }

    private JsonObject parkingJson(JsonObject user, JsonObject parking) {
        JsonObject json = pub(parking).getAsJsonObject();
        json.add("vehicle", pub(byId(arr(user, "vehicles"), l(parking, "vehicleId"), "Veicolo")));
        json.add("parkingZone", zoneJson(byId(arr(db, "zones"), l(parking, "parkingZoneId"), "Zona")));
        return json;
    }

    private Object startParking(Req r) {
        JsonObject vehicle = byId(arr(r.user, "vehicles"), r.longParam("vehicle"), "Veicolo");
        JsonObject zone = byId(arr(db, "zones"), r.longParam("zone"), "Zona");
        long now = now(), end = r.longParam("endDate"), vehicleId = l(vehicle, "id"), zoneId = l(zone, "id");
        if (end <= now) throw new ApiError(422, "La fine della sosta deve essere successiva all'inizio");
        double[] cost = cost(zone, now, end, residue(r.user, vehicleId, zoneId));
        charge(r.user, cost[0]);
        useFreeMinutes(r.user, vehicleId, zoneId, (long) cost[1]);
        JsonObject parking = obj("id", ++lastId, "status", "active", "startDate", now, "endDate", end,
                "estimatedCost", cost[0], "estimatedCostMinutes", (long) cost[1], "actualCost", cost[0], "actualCostMinutes", (long) cost[1],
                "address", r.param("address"), "latitude", r.doubleParam("latitude"), "longitude", r.doubleParam("longitude"),
                "vehicleId", vehicleId, "parkingZoneId", zoneId, "_sticker", Boolean.parseBoolean(r.param("sticker")));
        arr(r.user, "parkings").add(parking);
        return data(parkingJson(r.user, parking));
    }

    private JsonObject activeParking(Req r) {
        JsonObject parking = byId(arr(r.user, "parkings"), r.id(1), "Sosta");
        if (!"active".equals(s(parking, "status"))) throw new ApiError(412, "La sosta non è più attiva");
        return parking;
    }

    /** The estimate is worked out again up to the new end; the difference is charged. */
    private Object extendParking(Req r) {
        JsonObject parking = activeParking(r);
        long end = r.longParam("endDate"), vehicleId = l(parking, "vehicleId"), zoneId = l(parking, "parkingZoneId");
        if (end <= l(parking, "endDate")) throw new ApiError(422, "La nuova fine deve essere successiva a quella attuale");
        long reserved = l(parking, "estimatedCostMinutes");
        double[] cost = cost(byId(arr(db, "zones"), zoneId, "Zona"), l(parking, "startDate"), end, reserved + residue(r.user, vehicleId, zoneId));
        charge(r.user, round2(cost[0] - d(parking, "estimatedCost")));
        useFreeMinutes(r.user, vehicleId, zoneId, (long) cost[1] - reserved);
        parking.addProperty("endDate", end);
        for (String key : new String[]{"estimatedCost", "actualCost"}) parking.addProperty(key, cost[0]);
        for (String key : new String[]{"estimatedCostMinutes", "actualCostMinutes"}) parking.addProperty(key, (long) cost[1]);
        return data(parkingJson(r.user, parking));
    }

    /** Ends the parking now: the actual cost up to now, the unused estimate and free minutes given back. */
    private Object terminateParking(Req r) {
        JsonObject parking = activeParking(r);
        long now = now(), vehicleId = l(parking, "vehicleId"), zoneId = l(parking, "parkingZoneId");
        long reserved = l(parking, "estimatedCostMinutes");
        double[] cost = cost(byId(arr(db, "zones"), zoneId, "Zona"), l(parking, "startDate"), now, reserved);
        double actual = Math.min(cost[0], d(parking, "estimatedCost"));
        long usedMinutes = Math.min((long) cost[1], reserved);
        charge(r.user, round2(actual - d(parking, "estimatedCost")));
        useFreeMinutes(r.user, vehicleId, zoneId, usedMinutes - reserved);
        parking.addProperty("status", "terminated");
        parking.addProperty("endDate", now);
        parking.addProperty("actualCost", actual);
        parking.addProperty("actualCostMinutes", usedMinutes);
        return data(parkingJson(r.user, parking));
    }

    private Object invoice(Req r) {
        JsonObject parking = byId(arr(r.user, "parkings"), r.id(1), "Sosta");
        return message(String.format(Locale.ITALY, "La ricevuta della sosta n. %d (%.2f €) è stata inviata a %s",
                l(parking, "id"), d(parking, "actualCost"), s(r.user, "_email")));
    }

    private Object sticker(Req r) {
        List<String> plates = new ArrayList<>();
        for (JsonElement e : arr(r.user, "vehicles"))
            if ("active".equals(s(e.getAsJsonObject(), "status"))) plates.add(s(e.getAsJsonObject(), "licensePlate"));
        return message("Richiesta del contrassegno registrata per " + String.join(", ", plates)
                + ": la conferma arriverà a " + s(r.user, "_email"));
    }

    // ---- Subscriptions and wallet --------------------------------------------------------------

    private JsonObject subscriptionJson(JsonObject user, JsonObject s) {
        JsonObject json = pub(s).getAsJsonObject();
        long now = now(), end = l(s, "end_at");
        json.addProperty("status", s(labels, l(s, "start_at") <= now && now < end ? "subscriptionActive" : "subscriptionExpired"));
        JsonArray vehicles = new JsonArray();
        for (JsonElement id : arr(s, "_vehicleIds")) vehicles.add(pub(byId(arr(user, "vehicles"), id.getAsLong(), "Veicolo")));
        json.add("vehicles", vehicles);
        json.add("active_vehicle", pub(byId(arr(user, "vehicles"), l(s, "_activeVehicleId"), "Veicolo")));
        JsonArray notifications = new JsonArray();
        for (int days : new int[]{7, 1}) {
            long date = end - days * 86400L;
            if (date > now) notifications.add(obj("notification_id", "subscription-" + l(s, "id") + "-" + days + "d", "date", date,
                    "message", s(s, "name") + ": scade tra " + days + (days == 1 ? " giorno" : " giorni")));
        }
        json.add("schedule_notifications", notifications);
        return json;
    }

    private Object activeVehicle(Req r) {
        JsonObject s = byId(arr(r.user, "subscriptions"), r.longParam("parkingSubscriptionId"), "Abbonamento");
        long vehicleId = r.longParam("newVehicleId");
        if (!has(arr(s, "_vehicleIds"), vehicleId)) throw new ApiError(422, "Il veicolo non fa parte dell'abbonamento");
        s.addProperty("_activeVehicleId", vehicleId);
        return data(subscriptionJson(r.user, s));
    }

    private static String qrCode(JsonObject wallet) {
        return "ATAM-" + l(wallet, "id") + "-" + now() + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Validated now, expiring after the ticket's validity, with a reminder 10 minutes before. */
    private Object validate(Req r) {
        JsonObject wallet = byId(arr(r.user, "wallet"), r.id(1), "Titolo");
        if (!s(labels, "ticketToValidate").equals(s(wallet, "status"))) throw new ApiError(412, "Il titolo è già stato convalidato");
        long now = now(), expiry = now + l(wallet, "_validityMinutes") * 60;
        wallet.addProperty("status", s(labels, "ticketInUse"));
        wallet.addProperty("validated_at", now);
        wallet.addProperty("expired_at", expiry);
        wallet.addProperty("qr_code", qrCode(wallet));
        wallet.remove("suspended_at");
        JsonObject json = pub(wallet).getAsJsonObject();
        JsonArray notifications = new JsonArray();
        if (expiry - 600 > now) notifications.add(obj("identificator", l(wallet, "id"), "date", expiry - 600,
                "message", s(wallet.getAsJsonObject("ticket"), "name") + ": scade tra 10 minuti", "type", "ticket"));
        json.add("schedule_notification", notifications);
        return data(json);
    }

    /** A ticket in use and not expired gets a new QR code and loses its suspension. */
    private Object revalidate(Req r) {
        JsonObject wallet = byId(arr(r.user, "wallet"), r.id(1), "Titolo");
        if (!s(labels, "ticketInUse").equals(s(wallet, "status"))) throw new ApiError(412, "Il titolo non è in uso o è scaduto");
        wallet.addProperty("qr_code", qrCode(wallet));
        wallet.remove("suspended_at");
        return data(pub(wallet));
    }

    // ---- Buses and routes ----------------------------------------------------------------------

    private JsonObject pole(long code) {
        for (JsonElement e : arr(db, "poles")) if (l(e.getAsJsonObject(), "code") == code) return e.getAsJsonObject();
        throw new ApiError(404, "Fermata non trovata");
    }

    private static int stopIndex(JsonObject line, long poleCode) {
        JsonArray stops = arr(line, "_stops");
        for (int i = 0; i < stops.size(); i++) if (stops.get(i).getAsJsonArray().get(0).getAsLong() == poleCode) return i;
        return -1;
    }

    private static long stopCode(JsonObject line, int stop) {
        return arr(line, "_stops").get(stop).getAsJsonArray().get(0).getAsLong();
    }

    /** Seconds from the run's departure to the stop. */
    private static long offset(JsonObject line, int stop) {
        return arr(line, "_stops").get(stop).getAsJsonArray().get(1).getAsLong() * 60;
    }

    /** Departures (epoch seconds) from the first stop on the day of epoch and on the next day. */
    private static List<Long> runs(JsonObject line, long epoch) {
        List<Long> runs = new ArrayList<>();
        LocalDate day = Instant.ofEpochSecond(epoch).atZone(TZ).toLocalDate();
        for (int d = 0; d < 2; d++) {
            long midnight = day.plusDays(d).atStartOfDay(TZ).toEpochSecond();
            for (long m = minutes(s(line, "_firstRun")); m <= minutes(s(line, "_lastRun")); m += l(line, "_every")) runs.add(midnight + m * 60);
        }
        return runs;
    }

    private JsonArray linesAt(long poleCode) {
        JsonArray lines = new JsonArray();
        Set<String> codes = new HashSet<>();
        for (JsonElement e : arr(db, "lines")) {
            JsonObject line = e.getAsJsonObject();
            if (stopIndex(line, poleCode) >= 0 && codes.add(s(line, "code"))) lines.add(obj("code", s(line, "code")));
        }
        return lines;
    }

    /** The next three passages of each line (or of lineId only) at the stop, soonest first. */
    private JsonArray transits(long poleCode, Long lineId) {
        long now = now();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : arr(db, "lines")) {
            JsonObject line = e.getAsJsonObject();
            int stop = stopIndex(line, poleCode);
            if (stop < 0 || (lineId != null && l(line, "id") != lineId)) continue;
            int count = 0;
            for (long run : runs(line, now)) {
                long at = run + offset(line, stop);
                if (at < now) continue;
                double latitude = 0, longitude = 0;
                for (int k = 0; k < stop && run <= now; k++) {
                    if (run + offset(line, k) > now) break;
                    JsonObject passed = pole(stopCode(line, k));
                    latitude = d(passed, "latitude");
                    longitude = d(passed, "longitude");
                }
                found.add(obj("line", s(line, "code"), "startTerminal", s(pole(stopCode(line, 0)), "name"),
                        "terminal", s(pole(stopCode(line, arr(line, "_stops").size() - 1)), "name"),
                        "leftTime", (int) ((at - now) / 60), "arrivalDateTime", hhmm(at), "latitude", latitude, "longitude", longitude, "_at", at));
                if (++count == 3) break;
            }
        }
        found.sort(Comparator.comparingLong(t -> l(t, "_at")));
        JsonArray transits = new JsonArray();
        for (JsonObject t : found) transits.add(pub(t));
        return transits;
    }

    /**
     * Itineraries from fromPlace to toPlace ("lat,lng") leaving at when: for each line, the best
     * ride from a stop near the start to a later stop near the end (walk, bus, walk), plus a walk
     * when the two places are close or no line joins them. At most three, earliest arrival first.
     */
    private Object calculateRoute(Req r) {
        double[] from = latLng(r.param("fromPlace")), to = latLng(r.param("toPlace"));
        String fromLabel = r.param("fromPlaceLabel") == null ? r.param("fromPlace") : r.param("fromPlaceLabel");
        String toLabel = r.param("toPlaceLabel") == null ? r.param("toPlace") : r.param("toPlaceLabel");
        long when = r.longParam("when");
        List<JsonObject> itineraries = new ArrayList<>();
        for (JsonElement e : arr(db, "lines")) {
            JsonObject line = e.getAsJsonObject(), best = null;
            for (JsonObject a : nearPoles(from)) {
                for (JsonObject b : nearPoles(to)) {
                    int ia = stopIndex(line, l(a, "code")), ib = stopIndex(line, l(b, "code"));
                    if (ia < 0 || ib <= ia) continue;
                    JsonObject itinerary = busItinerary(line, ia, ib, from, to, fromLabel, toLabel, when);
                    if (itinerary != null && (best == null || l(itinerary, "endTime") < l(best, "endTime"))) best = itinerary;
                }
            }
            if (best != null) itineraries.add(best);
        }
        if (itineraries.isEmpty() || distance(from, to) < 1500) {
            long end = when + walkSeconds(from, to);
            JsonArray legs = new JsonArray();
            legs.add(walkLeg(fromLabel, toLabel, from, to, when, end));
            itineraries.add(itinerary(fromLabel, toLabel, when, end, legs, new JsonArray()));
        }
        itineraries.sort(Comparator.comparingLong(i -> l(i, "endTime")));
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(3, itineraries.size()); i++) out.add(itineraries.get(i));
        return obj("itineraries", out);
    }

    private JsonObject busItinerary(JsonObject line, int ia, int ib, double[] from, double[] to, String fromLabel, String toLabel, long when) {
        JsonObject a = pole(stopCode(line, ia)), b = pole(stopCode(line, ib));
        long walkIn = walkSeconds(from, latLng(a)), depart = -1, arrive = 0, nextDepart = 0;
        for (long run : runs(line, when)) {
            if (run + offset(line, ia) < when + walkIn) continue;
            if (depart < 0) {
                depart = run + offset(line, ia);
                arrive = run + offset(line, ib);
            } else {
                nextDepart = run + offset(line, ia);
                break;
            }
        }
        if (depart < 0) return null;
        long end = arrive + walkSeconds(latLng(b), to);
        JsonArray points = new JsonArray();
        long metres = 0;
        for (int k = ia; k <= ib; k++) {
            JsonObject stop = pole(stopCode(line, k));
            points.add(GSON.toJsonTree(latLng(stop)));
            if (k > ia) metres += (long) distance(latLng(pole(stopCode(line, k - 1))), latLng(stop));
        }
        JsonArray legs = new JsonArray(), lines = new JsonArray();
        legs.add(walkLeg(fromLabel, s(a, "name"), from, latLng(a), depart - walkIn, depart));
        legs.add(obj("mode", "bus", "startPlace", s(a, "name"), "endPlace", s(b, "name"), "startTime", depart, "endTime", arrive,
                "distance", metres, "stopsNumber", ib - ia, "line", s(line, "code"), "routeId", l(line, "id"), "stopId", l(a, "code"),
                "nextTransitTime", nextDepart, "points", points));
        legs.add(walkLeg(s(b, "name"), toLabel, latLng(b), to, arrive, end));
        lines.add(s(line, "code"));
        return itinerary(fromLabel, toLabel, depart - walkIn, end, legs, lines);
    }

    private static JsonObject itinerary(String fromLabel, String toLabel, long start, long end, JsonArray legs, JsonArray lines) {
        return obj("duration", (end - start + 59) / 60, "lines", lines, "startTime", start, "endTime", end,
                "fromPlace", fromLabel, "toPlace", toLabel, "legs", legs);
    }

    private static JsonObject walkLeg(String fromName, String toName, double[] from, double[] to, long start, long end) {
        JsonArray points = new JsonArray();
        points.add(GSON.toJsonTree(from));
        points.add(GSON.toJsonTree(to));
        return obj("mode", "walk", "startPlace", fromName, "endPlace", toName, "startTime", start, "endTime", end,
                "distance", (long) distance(from, to), "stopsNumber", 0, "nextTransitTime", 0, "points", points);
    }

    /** Up to three stops within 1 km, nearest first; at least the nearest one. */
    private List<JsonObject> nearPoles(double[] place) {
        List<JsonObject> poles = new ArrayList<>();
        for (JsonElement e : arr(db, "poles")) poles.add(e.getAsJsonObject());
        poles.sort(Comparator.comparingDouble(p -> distance(place, latLng(p))));
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject p : poles) if (near.isEmpty() || (near.size() < 3 && distance(place, latLng(p)) <= 1000)) near.add(p);
        return near;
    }

    private static long walkSeconds(double[] from, double[] to) {
        return Math.round(distance(from, to) / WALK_SPEED);
    }

    private static double[] latLng(JsonObject pole) {
        return new double[]{d(pole, "latitude"), d(pole, "longitude")};
    }

    private static double[] latLng(String text) {
        try {
            String[] parts = text.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            throw new ApiError(422, "Coordinate non valide: " + text);
        }
    }

    /** Metres between two lat,lng points (haversine). */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---- News and adverts ----------------------------------------------------------------------

    /** News dated after lastUpdateDate (epoch seconds or milliseconds, yyyy-MM-dd[ HH:mm:ss]); all news without it. */
    private Object news(Req r) {
        long since = 0;
        String text = r.param("lastUpdateDate");
        if (text != null && text.matches("\\d+")) since = Long.parseLong(text) > 100000000000L ? Long.parseLong(text) / 1000 : Long.parseLong(text);
        else if (text != null && text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"))
            since = LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).atZone(TZ).toEpochSecond();
        else if (text != null && text.matches("\\d{4}-\\d{2}-\\d{2}")) since = LocalDate.parse(text).atStartOfDay(TZ).toEpochSecond();
        JsonArray news = new JsonArray();
        for (JsonElement e : arr(db, "news")) {
            JsonObject item = e.getAsJsonObject();
            if (l(item, "date") > since) {
                JsonObject json = pub(item).getAsJsonObject();
                json.add("categories", item.get("_categories"));
                news.add(json);
            }
        }
        return data(news);
    }

    /** The adverts in turn, with the image and the link on this server. */
    private Object adv(Req r) {
        JsonArray adverts = arr(db, "adverts");
        JsonObject advert = adverts.get((int) (advertsServed++ % adverts.size())).getAsJsonObject();
        JsonObject json = pub(advert).getAsJsonObject();
        json.addProperty("bannerImageUrl", r.base + s(advert, "_image"));
        json.addProperty("bannerLink", r.base + s(advert, "_link"));
        return data(json);
    }

    private static byte[] banner() throws IOException {
        BufferedImage image = new BufferedImage(640, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) for (int y = 0; y < 100; y++) image.setRGB(x, y, x < 100 || y < 6 || y >= 94 ? 0xFFC107 : 0x0D47A1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- Shop (a billing service: its stand-in never takes a payment) --------------------------

    private JsonObject product(String slug) {
        for (JsonElement e : arr(db, "products")) if (s(e.getAsJsonObject(), "slug").equals(slug)) return e.getAsJsonObject();
        throw new ApiError(404, "Prodotto non trovato");
    }

    private Object shopCatalog(Req r) {
        StringBuilder body = new StringBuilder();
        for (JsonElement e : arr(db, "products")) {
            JsonObject p = e.getAsJsonObject();
            body.append("<h3>").append(esc(s(p, "name"))).append("</h3><p>").append(esc(s(p, "description"))).append(" <b>")
                    .append(esc(s(p, "price"))).append("</b></p>").append(link(r.base + "shop/prodotto/" + s(p, "slug") + "/", "Dettagli"));
        }
        return page("Abbonamenti sosta", body.toString());
    }

    private Object shopProduct(Req r) {
        JsonObject p = product(r.group(1));
        return page(s(p, "name"), "<p>" + esc(s(p, "description")) + "</p><p><b>" + esc(s(p, "price")) + "</b></p>"
                + link(r.base + "shop/checkout/?add-to-cart=" + s(p, "slug"), "Acquista"));
    }

    private Object shopCheckout(Req r) {
        String slug = r.param("add-to-cart");
        String item = slug == null ? "<p>Il carrello è vuoto.</p>" : "<p>" + esc(s(product(slug), "name")) + " - " + esc(s(product(slug), "price")) + "</p>";
        return page("Ordine non completato", item + "<p>Pagamento non disponibile: l'ordine non è stato pagato e nessun abbonamento è stato attivato.</p>"
                + link("atam://my-parking-subscriptions", "Torna ai miei abbonamenti"));
    }

    /** login_data is Base64 of "at=<token>"; from=parking returns to the new parking. */
    private Object shopTopUp(Req r) {
        JsonObject user = null;
        if (r.param("login_data") != null) {
            String decoded = new String(Base64.getMimeDecoder().decode(r.param("login_data").replace(' ', '+')), StandardCharsets.UTF_8);
            user = sessions.get(decoded.replaceFirst("^at=", "").trim());
        }
        String credit = user == null ? "" : String.format(Locale.ITALY, "<p>Credito attuale: %.2f €</p>", balance(user));
        String back = "parking".equals(r.param("from")) ? "atam://backToNewParking" : r.base + "shop/";
        return page("Ricarica credito", credit + "<p>Ricarica non disponibile: nessun pagamento è stato effettuato e il credito non è cambiato.</p>"
                + link(back, "Torna all'app"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body style=\"font-family:sans-serif;margin:16px\"><h2>" + esc(title) + "</h2>"
                + body + "</body></html>";
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- JSON helpers --------------------------------------------------------------------------

    private static JsonObject data(JsonElement payload) {
        JsonObject json = new JsonObject();
        json.add("data", payload);
        return json;
    }

    private static JsonObject message(String text) {
        return obj("message", text);
    }

    /** An object from key, value pairs. */
    private static JsonObject obj(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) json.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return json;
    }

    /** A copy without the server's own keys (those starting with "_"). */
    private static JsonElement pub(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) copy.add(pub(e));
            return copy;
        }
        if (!element.isJsonObject()) return element;
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet())
            if (!e.getKey().startsWith("_")) copy.add(e.getKey(), pub(e.getValue()));
        return copy;
    }

    /** Seed strings now+Nd, now-Nh, now+Nm become epoch seconds. */
    private static JsonElement resolveDates(JsonElement element, long now) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) e.setValue(resolveDates(e.getValue(), now));
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) array.set(i, resolveDates(array.get(i), now));
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_DATE.matcher(element.getAsString());
            if (m.matches()) return new JsonPrimitive(now + Long.parseLong(m.group(1)) * ("d".equals(m.group(2)) ? 86400 : "h".equals(m.group(2)) ? 3600 : 60));
        }
        return element;
    }

    private static JsonObject byId(JsonArray items, long id, String what) {
        for (JsonElement e : items) if (l(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        throw new ApiError(404, what + " " + id + " non trovato");
    }

    private static boolean has(JsonArray numbers, long value) {
        for (JsonElement e : numbers) if (e.getAsLong() == value) return true;
        return false;
    }

    private static JsonArray arr(JsonObject json, String key) {
        return json.getAsJsonArray(key);
    }

    private static long l(JsonObject json, String key) {
        return json.get(key).getAsLong();
    }

    private static double d(JsonObject json, String key) {
        return json.get(key).getAsDouble();
    }

    private static String s(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static String hhmm(long epoch) {
        return Instant.ofEpochSecond(epoch).atZone(TZ).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
