/*
 * Stand-in for the shop's REST server (the Magento-style paths of the app's
 * serviceHelper/ApiInterface.java), which can't be had here. It serves only the endpoints the
 * app's screens call, on 127.0.0.1, and does the work itself: the catalogue comes from
 * catalogue.json beside this class; customers (with their passwords, addresses and tokens), open
 * carts and placed orders live in memory for as long as the server does. Placing an order takes
 * its quantities off the products' stock.
 *
 * No mail is ever sent: PUT /rest/V1/customers/password only checks that the email is known.
 *
 * Use: ShopServer s = new ShopServer().start(0); System.setProperty("ithmar.base_url", s.url());
 * ... s.stop();
 */
package shopstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String TOKEN_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final String PAYMENT_METHOD = "cashondelivery";
    private static final String SHIPPING_CODE = "freeshipping";

    // ---- catalogue.json, as Gson reads it ----

    static final class Catalogue {
        Category root;
        List<Product> products;
        Map<String, List<Slide>> sliders;
        List<Page> cms_pages;
        List<Country> countries;
    }

    static final class Category {
        String id;
        Map<String, String> name;
        String image;
        List<Category> children = new ArrayList<>();
    }

    static final class Product {
        String id, sku, category, price, image;
        int stock;
        Map<String, String> name, description;
    }

    static final class Slide {
        String image_url, product_id;
    }

    static final class Page {
        int id;
        String identifier, title, content;
    }

    static final class Country {
        String id, two_letter_abbreviation, three_letter_abbreviation, full_name_locale, full_name_english;
        List<Region> available_regions;
    }

    static final class Region {
        String id, code, name;
    }

    // ---- state kept in memory ----

    static final class Customer {
        int id;
        String email, firstname, lastname, password;
        JsonArray addresses = new JsonArray();
    }

    static final class Cart {
        int id;
        Customer owner;
        List<Line> items = new ArrayList<>();
        JsonObject addressInformation;
    }

    static final class Line {
        int itemId, qty;
        Product product;
        BigDecimal price;
    }

    static final class Order {
        int id;
        Customer owner;
        String updatedAt, paymentMethod;
        List<Line> lines;
        JsonObject addressInformation;
    }

    /** An answer other than 200: its status and the message of the JSON error body. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request as the handlers see it. */
    static final class Req {
        final Matcher path;
        final Map<String, String> query;
        final String body;
        final Customer customer;

        Req(Matcher path, Map<String, String> query, String body, Customer customer) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.customer = customer;
        }

        String lang() {
            return "ar".equals(query.get("lang")) ? "ar" : "en";
        }

        JsonObject json() {
            JsonElement e = body.isEmpty() ? null : new JsonParser().parse(body);
            if (e == null || !e.isJsonObject()) throw new ApiError(400, "The request body must be a JSON object.");
            return e.getAsJsonObject();
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    static final class Route {
        final String method;
        final Pattern path;
        final boolean customerOnly;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.customerOnly = path.matches(".*/(me|mine)(/.*)?");
            this.handler = handler;
        }
    }

    private final Catalogue catalogue;
    private final Map<String, Category> categoriesById = new LinkedHashMap<>();
    private final Map<String, Product> productsBySku = new LinkedHashMap<>();
    private final Map<String, Product> productsById = new LinkedHashMap<>();

    private final Map<String, Customer> customersByEmail = new LinkedHashMap<>();
    private final Map<String, Customer> customersByToken = new HashMap<>();
    private final Map<Integer, Cart> openCarts = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private int nextCustomerId = 1, nextAddressId = 1, nextCartId = 1, nextItemId = 1, nextOrderId = 1;

    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public ShopServer() {
        try (InputStream in = ShopServer.class.getResourceAsStream("catalogue.json")) {
            if (in == null) throw new IllegalStateException("catalogue.json is not beside ShopServer.class");
            catalogue = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Catalogue.class);
        } catch (IOException e) {
            throw new IllegalStateException("catalogue.json can't be read", e);
        }
        indexCategory(catalogue.root);
        for (Product p : catalogue.products) {
            productsBySku.put(p.sku, p);
            productsById.put(p.id, p);
        }
        defineRoutes();
    }

    private void indexCategory(Category c) {
        categoriesById.put(c.id, c);
        for (Category child : c.children) indexCategory(child);
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port); returns this. */
    public synchronized ShopServer start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "shopstub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        return this;
    }

    /** The base URL for ithmar.base_url, e.g. "http://127.0.0.1:41234/". */
    public synchronized String url() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    /** Runs the server alone: java shopstub.ShopServer [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        ShopServer s = new ShopServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop stand-in serving at " + s.url());
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        Object result;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            Route route = null;
            Matcher m = null;
            for (Route r : routes) {
                Matcher candidate = r.path.matcher(path);
                if (r.method.equals(ex.getRequestMethod()) && candidate.matches()) {
                    route = r;
                    m = candidate;
                    break;
                }
            }
            if (route == null) throw new ApiError(404, "Request does not match any route.");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                Customer customer = null;
                if (route.customerOnly) {
                    // Anonymous calls ignore the header (the app sends a placeholder there).
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    if (auth != null && auth.startsWith("Bearer ")) customer = customersByToken.get(auth.substring(7).trim());
                    if (customer == null) throw new ApiError(401, "The consumer isn't authorized to access self.");
                }
                result = route.handler.handle(new Req(m, query, body, customer));
            }
        } catch (ApiError e) {
            status = e.status;
            result = message(e.getMessage());
        } catch (JsonParseException | IllegalStateException | ClassCastException | UnsupportedOperationException
                 | NumberFormatException e) {
            status = 400;
            result = message("Decoding error: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            result = message("Internal error: " + e);
        }
        byte[] out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static JsonObject object(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        if (e == null || !e.isJsonObject()) throw new ApiError(400, "\"" + key + "\" is required. Enter and try again.");
        return e.getAsJsonObject();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String requiredText(JsonObject o, String key) {
        String s = text(o, key);
        if (s == null || s.trim().isEmpty()) throw new ApiError(400, "\"" + key + "\" is required. Enter and try again.");
        return s.trim();
    }

    private static int requiredInt(JsonObject o, String key) {
        String s = requiredText(o, key);
        try {
            return new BigDecimal(s).intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new ApiError(400, "The \"" + key + "\" value must be a whole number.");
        }
    }

    // ---- routes ----

    private void defineRoutes() {
        routes.add(new Route("GET", "/rest/v1/customapi/allcategoriestree", this::categoryTree));
        routes.add(new Route("GET", "/rest/v1/customapi/slider/([^/]+)", this::slider));
        routes.add(new Route("GET", "/rest/v1/customapi/products_by_cat_id/([^/]+)", this::productsByCategory));
        routes.add(new Route("GET", "/rest/v1/customapi/search_products", this::searchProducts));
        routes.add(new Route("POST", "/rest/V1/customers", this::createCustomer));
        routes.add(new Route("POST", "/rest/V1/integration/customer/token", this::customerToken));
        routes.add(new Route("PUT", "/rest/V1/customers/password", this::resetPassword));
        routes.add(new Route("GET", "/rest/V1/customers/me", r -> customerJson(r.customer)));
        routes.add(new Route("PUT", "/rest/V1/customers/me", this::updateCustomer));
        routes.add(new Route("GET", "/rest/V1/directory/countries", this::countries));
        routes.add(new Route("GET", "/rest/V1/directory/countries/([^/]+)", this::country));
        routes.add(new Route("GET", "/rest/V1/carts/mine", this::getCart));
        routes.add(new Route("POST", "/rest/V1/carts/mine", this::openCart));
        routes.add(new Route("POST", "/rest/V1/carts/mine/items", this::addItem));
        routes.add(new Route("GET", "/rest/v1/customapi/cart_items/me", this::cartItems));
        routes.add(new Route("PUT", "/rest/V1/carts/mine/items/([^/]+)", this::updateItem));
        routes.add(new Route("DELETE", "/rest/V1/carts/mine/items/([^/]+)", this::deleteItem));
        routes.add(new Route("POST", "/rest/V1/carts/mine/shipping-information", this::shippingInformation));
        routes.add(new Route("PUT", "/rest/V1/carts/mine/order", this::placeOrder));
        routes.add(new Route("GET", "/rest/v1/customapi/orders_history/me", this::orderHistory));
        routes.add(new Route("GET", "/rest/V1/cmsPage/([^/]+)", this::cmsPage));
    }

    // ---- catalogue ----

    private Object categoryTree(Req r) {
        JsonArray a = new JsonArray();
        a.add(categoryJson(catalogue.root, null, 1, r.lang()));
        return a;
    }

    private JsonObject categoryJson(Category c, String parentId, int level, String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        if (parentId != null) o.addProperty("parent_id", parentId);
        o.addProperty("name", c.name.get(lang));
        o.addProperty("image", c.image);
        o.addProperty("is_active", true);
        o.addProperty("level", level);
        o.addProperty("product_count", productsUnder(c).size());
        JsonArray children = new JsonArray();
        for (Category child : c.children) children.add(categoryJson(child, c.id, level + 1, lang));
        o.add("children_data", children);
        return o;
    }

    /** The products of a category and of every category below it, in catalogue order. */
    private List<Product> productsUnder(Category c) {
        List<String> ids = new ArrayList<>();
        collectIds(c, ids);
        List<Product> found = new ArrayList<>();
        for (Product p : catalogue.products) if (ids.contains(p.category)) found.add(p);
        return found;
    }

    private static void collectIds(Category c, List<String> ids) {
        ids.add(c.id);
        for (Category child : c.children) collectIds(child, ids);
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JsonObject productJson(Product p, String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("sku", p.sku);
        o.addProperty("name", p.name.get(lang));
        o.addProperty("price", money(new BigDecimal(p.price)));
        o.addProperty("image", p.image);
        o.addProperty("description", p.description.get(lang));
        o.addProperty("is_in_stock", p.stock > 0);
        return o;
    }

    private static JsonArray productsJson(List<Product> products, String lang) {
        JsonArray a = new JsonArray();
        for (Product p : products) a.add(productJson(p, lang));
        return a;
    }

    private Object slider(Req r) {
        List<Slide> slides = catalogue.sliders.get(r.path.group(1));
        if (slides == null) throw new ApiError(404, "The slider with the \"" + r.path.group(1) + "\" ID doesn't exist.");
        JsonArray a = new JsonArray();
        for (Slide s : slides) {
            JsonObject o = new JsonObject();
            o.addProperty("image_url", s.image_url);
            JsonArray details = new JsonArray();
            Product linked = s.product_id == null ? null : productsById.get(s.product_id);
            if (linked != null) details.add(productJson(linked, r.lang()));
            o.add("product_details", details);
            a.add(o);
        }
        return a;
    }

    private Object productsByCategory(Req r) {
        Category c = categoriesById.get(r.path.group(1));
        if (c == null) throw new ApiError(404, "No such entity with id = " + r.path.group(1));
        return productsJson(productsUnder(c), r.lang());
    }

    private Object searchProducts(Req r) {
        String lang = r.lang();
        String wanted = r.query.getOrDefault("name", "").toLowerCase(Locale.ROOT);
        List<Product> found = new ArrayList<>();
        for (Product p : catalogue.products)
            if (p.name.get(lang).toLowerCase(Locale.ROOT).contains(wanted)) found.add(p);
        return productsJson(found, lang);
    }

    private Object cmsPage(Req r) {
        for (Page p : catalogue.cms_pages) {
            if (String.valueOf(p.id).equals(r.path.group(1))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("identifier", p.identifier);
                o.addProperty("title", p.title);
                o.addProperty("content", p.content);
                o.addProperty("active", true);
                return o;
            }
        }
        throw new ApiError(404, "The CMS page with the \"" + r.path.group(1) + "\" ID doesn't exist.");
    }

    private Object countries(Req r) {
        JsonArray a = new JsonArray();
        for (Country c : catalogue.countries) {
            JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
            o.remove("available_regions");
            a.add(o);
        }
        return a;
    }

    private Country findCountry(String id) {
        for (Country c : catalogue.countries) if (c.id.equalsIgnoreCase(id)) return c;
        return null;
    }

    private Object country(Req r) {
        Country c = findCountry(r.path.group(1));
        if (c == null) throw new ApiError(404, "The country isn't available.");
        return GSON.toJsonTree(c);
    }

    // ---- customers ----

    private JsonObject customerJson(Customer c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("group_id", 1);
        o.addProperty("email", c.email);
        o.addProperty("firstname", c.firstname);
        if (c.lastname != null) o.addProperty("lastname", c.lastname);
        o.addProperty("store_id", 1);
        o.addProperty("website_id", 1);
        o.add("addresses", c.addresses.deepCopy());
        return o;
    }

    private Object createCustomer(Req r) {
        JsonObject body = r.json();
        JsonObject in = object(body, "customer");
        String email = requiredText(in, "email");
        String firstname = requiredText(in, "firstname");
        String password = text(body, "password");
        checkEmail(email);
        if (password == null || password.isEmpty()) throw new ApiError(400, "Enter a password and try again.");
        String key = email.toLowerCase(Locale.ROOT);
        checkEmailFree(key);
        Customer c = new Customer();
        c.id = nextCustomerId++;
        c.email = email;
        c.firstname = firstname;
        c.lastname = text(in, "lastname");
        c.password = password;
        customersByEmail.put(key, c);
        return customerJson(c);
    }

    private static void checkEmail(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new ApiError(400, "\"" + email + "\" is not a valid email address.");
    }

    private void checkEmailFree(String key) {
        if (customersByEmail.containsKey(key))
            throw new ApiError(400, "A customer with the same email already exists in an associated website.");
    }

    private Object customerToken(Req r) {
        JsonObject body = r.json();
        String username = text(body, "username");
        String password = text(body, "password");
        Customer c = username == null ? null : customersByEmail.get(username.trim().toLowerCase(Locale.ROOT));
        if (c == null || !c.password.equals(password))
            throw new ApiError(401, "The account sign-in was incorrect or your account is disabled temporarily. "
                    + "Please wait and try again later.");
        StringBuilder token = new StringBuilder();
        // Each sign-in adds a new 32-character token and keeps all earlier ones for that customer.
        // None of them expires or is revoked while this ShopServer object lives, and stop()
        // followed by start() keeps them too, unlike a shop that gives tokens a lifetime.
        for (int i = 0; i < 32; i++) token.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
        customersByToken.put(token.toString(), c);
        return token.toString();
    }

    private Object resetPassword(Req r) {
        String email = requiredText(r.json(), "email");
        if (!customersByEmail.containsKey(email.toLowerCase(Locale.ROOT)))
            throw new ApiError(404, "No such entity with email = " + email + ", websiteId = 1");
        return true; // a real shop would mail a reset link here; the stand-in sends nothing
    }

    private Object updateCustomer(Req r) {
        JsonObject in = object(r.json(), "customer");
        Customer c = r.customer;
        String email = text(in, "email");
        if (email != null && !email.equalsIgnoreCase(c.email)) {
            checkEmail(email);
            checkEmailFree(email.toLowerCase(Locale.ROOT));
            customersByEmail.remove(c.email.toLowerCase(Locale.ROOT));
            customersByEmail.put(email.toLowerCase(Locale.ROOT), c);
            c.email = email;
        }
        c.firstname = requiredText(in, "firstname");
        if (in.has("lastname")) c.lastname = text(in, "lastname");
        JsonElement addresses = in.get("addresses");
        if (addresses != null && addresses.isJsonArray()) {
            JsonArray kept = new JsonArray();
            for (JsonElement e : addresses.getAsJsonArray()) {
                if (!e.isJsonObject()) throw new ApiError(400, "Each address must be an object.");
                JsonObject a = e.getAsJsonObject();
                JsonObject k = new JsonObject();
                k.addProperty("id", nextAddressId++);
                k.addProperty("customer_id", c.id);
                for (String key : new String[]{"firstname", "lastname", "telephone", "postcode", "city", "country_id"})
                    if (text(a, key) != null) k.addProperty(key, text(a, key));
                if (a.has("region") && a.get("region").isJsonObject()) k.add("region", a.get("region").deepCopy());
                JsonArray street = new JsonArray();
                JsonElement s = a.get("street");
                if (s != null && s.isJsonArray()) for (JsonElement line : s.getAsJsonArray()) street.add(line.getAsString());
                else if (s != null && !s.isJsonNull()) street.add(s.getAsString());
                k.add("street", street);
                kept.add(k);
            }
            c.addresses = kept;
        }
        return customerJson(c);
    }

    // ---- carts ----

    private Cart cartOf(Customer c) {
        return openCarts.get(c.id);
    }

    private Cart requireCart(Customer c) {
        Cart cart = cartOf(c);
        if (cart == null) throw new ApiError(404, "No such entity with customerId = " + c.id);
        return cart;
    }

    private static JsonObject itemJson(Line l, Cart cart, String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("item_id", l.itemId);
        o.addProperty("sku", l.product.sku);
        o.addProperty("qty", l.qty);
        o.addProperty("name", l.product.name.get(lang));
        o.addProperty("price", money(l.price));
        o.addProperty("product_type", "simple");
        o.addProperty("quote_id", String.valueOf(cart.id));
        o.addProperty("thumb_image", l.product.image);
        return o;
    }

    private static int itemsQty(Cart cart) {
        int n = 0;
        for (Line l : cart.items) n += l.qty;
        return n;
    }

    private static BigDecimal subtotal(List<Line> lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Line l : lines) sum = sum.add(l.price.multiply(BigDecimal.valueOf(l.qty)));
        return sum;
    }

    private Object getCart(Req r) {
        Cart cart = requireCart(r.customer);
        JsonObject o = new JsonObject();
        o.addProperty("id", cart.id);
        o.addProperty("is_active", true);
        JsonArray items = new JsonArray();
        for (Line l : cart.items) items.add(itemJson(l, cart, "en"));
        o.add("items", items);
        o.addProperty("items_count", cart.items.size());
        o.addProperty("items_qty", itemsQty(cart));
        JsonObject who = new JsonObject();
        who.addProperty("id", r.customer.id);
        who.addProperty("email", r.customer.email);
        who.addProperty("firstname", r.customer.firstname);
        o.add("customer", who);
        return o;
    }

    private Object openCart(Req r) {
        Cart cart = cartOf(r.customer);
        if (cart == null) {
            cart = new Cart();
            cart.id = nextCartId++;
            cart.owner = r.customer;
            openCarts.put(r.customer.id, cart);
        }
        return cart.id;
    }

    private static void checkStock(Product p, int qty) {
        if (qty < 1) throw new ApiError(400, "The quantity must be greater than zero.");
        if (p.stock <= 0) throw new ApiError(400, "Product that you are trying to add is not available.");
        if (qty > p.stock) throw new ApiError(400, "The requested qty is not available (" + p.stock + " left).");
    }

    private Object addItem(Req r) {
        JsonObject in = object(r.json(), "cartItem");
        // The customer's own open cart is used, whatever quote_id says (as the shop forces it).
        Cart cart = requireCart(r.customer);
        String sku = requiredText(in, "sku");
        int qty = in.has("qty") ? requiredInt(in, "qty") : 1;
        Product p = productsBySku.get(sku);
        if (p == null) throw new ApiError(404, "The product that was requested doesn't exist. Verify the product and try again.");
        Line line = null;
        for (Line l : cart.items) if (l.product == p) line = l;
        checkStock(p, qty + (line == null ? 0 : line.qty));
        if (line == null) {
            line = new Line();
            line.itemId = nextItemId++;
            line.product = p;
            line.price = new BigDecimal(p.price);
            cart.items.add(line);
        }
        line.qty += qty;
        return itemJson(line, cart, "en");
    }

    private Object cartItems(Req r) {
        Cart cart = cartOf(r.customer);
        JsonArray a = new JsonArray();
        if (cart != null) for (Line l : cart.items) a.add(itemJson(l, cart, r.lang()));
        return a;
    }

    private Line findLine(Cart cart, String itemId) {
        for (Line l : cart.items) if (String.valueOf(l.itemId).equals(itemId)) return l;
        throw new ApiError(404, "The " + itemId + " Cart doesn't contain products.");
    }

    private Object updateItem(Req r) {
        JsonObject in = object(r.json(), "cartItem");
        Cart cart = requireCart(r.customer);
        Line line = findLine(cart, r.path.group(1));
        int qty = requiredInt(in, "qty");
        checkStock(line.product, qty);
        line.qty = qty;
        return itemJson(line, cart, "en");
    }

    private Object deleteItem(Req r) {
        Cart cart = requireCart(r.customer);
        cart.items.remove(findLine(cart, r.path.group(1)));
        return true;
    }

    private Object shippingInformation(Req r) {
        JsonObject info = object(r.json(), "addressInformation");
        Cart cart = cartOf(r.customer);
        if (cart == null || cart.items.isEmpty())
            throw new ApiError(400, "The shipping method can't be set for an empty cart. Add an item to cart and try again.");
        JsonObject shipping = object(info, "shipping_address");
        String countryId = requiredText(shipping, "country_id");
        if (findCountry(countryId) == null)
            throw new ApiError(400, "Invalid value of \"" + countryId + "\" provided for the countryId field.");
        String carrier = requiredText(info, "shipping_carrier_code");
        String method = requiredText(info, "shipping_method_code");
        // Only the one carrier and method code pair "freeshipping"/"freeshipping" is accepted. Any
        // other pair is refused with a 400 error, whatever the shop would otherwise offer.
        if (!SHIPPING_CODE.equals(carrier) || !SHIPPING_CODE.equals(method))
            throw new ApiError(400, "Carrier with such method not found: " + carrier + ", " + method);
        JsonObject kept = info.deepCopy();
        if (!kept.has("billing_address") || !kept.get("billing_address").isJsonObject())
            kept.add("billing_address", shipping.deepCopy());
        cart.addressInformation = kept;

        JsonObject o = new JsonObject();
        JsonArray methods = new JsonArray();
        JsonObject cod = new JsonObject();
        cod.addProperty("code", PAYMENT_METHOD);
        cod.addProperty("title", "Cash On Delivery");
        methods.add(cod);
        o.add("payment_methods", methods);
        JsonObject totals = new JsonObject();
        BigDecimal subtotal = subtotal(cart.items);
        totals.add("subtotal", new JsonPrimitive(subtotal.setScale(2, RoundingMode.HALF_UP)));
        // No tax, discount or shipping charge is ever added, so grand_total always equals
        // subtotal. For example, lines of 10.00 × 2 and 5.50 × 1 give 25.50 for both.
        totals.addProperty("shipping_amount", 0);
        totals.add("grand_total", new JsonPrimitive(subtotal.setScale(2, RoundingMode.HALF_UP)));
        totals.addProperty("items_qty", itemsQty(cart));
        o.add("totals", totals);
        return o;
    }

    private Object placeOrder(Req r) {
        JsonObject payment = object(r.json(), "paymentMethod");
        Cart cart = cartOf(r.customer);
        if (cart == null || cart.items.isEmpty())
            throw new ApiError(400, "The cart is empty or there is no open cart. Add an item to cart and try again.");
        if (cart.addressInformation == null)
            throw new ApiError(400, "The shipping address is missing. Set the address and try again.");
        String method = text(payment, "method");
        if (!PAYMENT_METHOD.equals(method)) throw new ApiError(400, "The requested Payment Method is not available.");
        for (Line l : cart.items) {
            if (l.qty > l.product.stock)
                throw new ApiError(400, "The requested qty of \"" + l.product.name.get("en") + "\" is not available.");
        }
        // Stock is lowered only here, when an order is placed. A cart never reserves stock, and
        // nothing ever restores it. catalogue.json itself is never written, so every new
        // ShopServer starts again from the file's stock.
        for (Line l : cart.items) l.product.stock -= l.qty;
        Order order = new Order();
        order.id = nextOrderId++;
        order.owner = r.customer;
        // Times are taken in UTC at the moment the order is placed. The order's updated_at never
        // changes afterwards, because no route changes an order's state.
        order.updatedAt = LocalDateTime.now(ZoneOffset.UTC).format(STAMP);
        order.paymentMethod = method;
        order.lines = new ArrayList<>(cart.items);
        order.addressInformation = cart.addressInformation;
        orders.add(order);
        openCarts.remove(r.customer.id);
        return order.id;
    }

    private Object orderHistory(Req r) {
        String lang = r.lang();
        JsonArray a = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.owner != r.customer) continue;
            // One entry per order, holding its ordered lines.
            JsonArray items = new JsonArray();
            for (Line l : order.lines) {
                JsonObject item = new JsonObject();
                item.addProperty("name", l.product.name.get(lang));
                item.addProperty("sku", l.product.sku);
                item.addProperty("qty_ordered", l.qty);
                // base_row_total is sent as a double, so a sum such as 3 × 19.99 goes out as 59.97
                // with binary rounding. The cart routes instead send money as two-decimal strings.
                item.addProperty("base_row_total", l.price.multiply(BigDecimal.valueOf(l.qty)).doubleValue());
                item.addProperty("updated_at", order.updatedAt);
                items.add(item);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("order_id", order.id);
            entry.addProperty("updated_at", order.updatedAt);
            entry.add("items", items);
            a.add(entry);
        }
        return a;
    }
}
