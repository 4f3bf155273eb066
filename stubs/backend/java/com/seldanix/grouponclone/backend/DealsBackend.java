/*
 * DealsBackend: a stand-in for the PHP shop API at http://deals.example/gpc_api/ that the deals app calls
 * (DealRequest.php, CheckoutRequest.php, SalesRequest.php, CustomerRequest.php, the DealDetail.php page and the
 * paypal/ pages), for the tests and the start command. It is not part of the app.
 *
 * It answers the actions of shared/server-contract.md, plus getCheckoutMethods and saveAddressToCart, from its
 * own state: the catalogue read from stubs/backend/catalogue.json, and the customers, addresses, quotes, gifts,
 * orders with their coupons, newsletter subscriptions and invitations it keeps in memory. It serves the images it
 * names itself: a solid-colour PNG per deal and a QR code per coupon, at http://127.0.0.1:<port>/images/...
 * PayPal is a billing service: its stand-in page always says the payment was not made.
 *
 * The app reaches it through the JVM proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so the
 * request line holds an absolute, unencoded URI, which only a plain ServerSocket accepts.
 *
 * Use: DealsBackend backend = new DealsBackend(0); int port = backend.start(); ... backend.stop();
 * or:  java -cp <test classes>:<android-all jar>:<zxing core jar> com.seldanix.grouponclone.backend.DealsBackend [port]
 * The catalogue path is stubs/backend/catalogue.json (from the project folder) or the system property deals.catalogue.
 */
package com.seldanix.grouponclone.backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class DealsBackend {

    private static final String US = "US";
    private static final String SIMPLE = "simple";

    private static final class Customer {
        String id, first, last, email, password;
        double credit;
        boolean ordered;
    }

    private static final class Quote {
        String id, customerId, productId, optionId, optionTypeId, coupon, billingId, shippingId, shippingCode, paymentCode;
        int qty;
        double unit;
        boolean ordered;
    }

    private static final class Order {
        String id, incId, customerId, productId, name, payment, status, date;
        int qty;
        double total;
        final List<String> coupons = new ArrayList<>();
    }

    private final int requestedPort;
    private final JSONObject cat;
    private final String symbol;
    private final Map<String, JSONObject> deals = new LinkedHashMap<>();
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<String, JSONObject> addresses = new LinkedHashMap<>();
    private final Map<String, Quote> quotes = new HashMap<>();
    private final Map<String, JSONObject> gifts = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> subscriptions = new HashMap<>();
    private final List<JSONObject> invitations = new ArrayList<>();
    private final Set<String> couponCodes = new HashSet<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int seq = 100;
    private ServerSocket server;
    private ExecutorService pool;

    public DealsBackend(int port) throws IOException, JSONException {
        requestedPort = port;
        String file = System.getProperty("deals.catalogue", "stubs/backend/catalogue.json");
        cat = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        symbol = cat.getString("currency");
        JSONArray all = cat.getJSONArray("deals");
        for (int i = 0; i < all.length(); i++) {
            deals.put(all.getJSONObject(i).getString("id"), all.getJSONObject(i));
        }
    }

    /** Listens on 127.0.0.1 and returns the port. */
    public int start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newFixedThreadPool(8);
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    pool.execute(() -> serve(socket));
                } catch (IOException closed) {
                    return;
                }
            }
        }, "deals-backend");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = new DealsBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Deals backend on 127.0.0.1:" + port
                + " (start the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            while (!readLine(in).isEmpty()) {
                // headers are not needed
            }
            int space = requestLine.indexOf(' ');
            int end = requestLine.lastIndexOf(" HTTP/");
            String target = requestLine.substring(space + 1, end > space ? end : requestLine.length());
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            String query = mark < 0 ? "" : target.substring(mark + 1);
            respond(s, path, query, s.getLocalPort());
        } catch (Exception ignored) {
            // the client went away or sent nothing
        }
    }

    private void respond(Socket s, String path, String query, int port) throws Exception {
        String page = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/images/deal/") || path.startsWith("/images/qr/")) {
            byte[] png = image(path, page.replace(".png", ""));
            send(s, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
        } else if (path.equals("/gpc_api/DealDetail.php")) {
            send(s, 200, "text/html; charset=utf-8", dealPage(parameter(query, "id")));
        } else if (path.equals("/gpc_api/paypal/redirect.php")) {
            send(s, 200, "text/html; charset=utf-8", paypalPage(parameter(query, "id")));
        } else if (path.equals("/gpc_api/paypal/cancel.php")) {
            send(s, 200, "text/html; charset=utf-8", html("PayPal", "<p>The payment was cancelled.</p>"));
        } else {
            Object reply;
            try {
                int at = query.indexOf("params=");
                String raw = at < 0 ? "{}" : query.substring(at + 7);
                // a raw '%' that starts no escape (typed in a password, say) stays as it is
                String text = URLDecoder.decode(raw.replaceAll("%(?![0-9A-Fa-f]{2})", "%25"), "UTF-8");
                reply = answer(page, new JSONObject(text), "http://127.0.0.1:" + port);
            } catch (JSONException e) {
                reply = new JSONObject().put("error", "yes").put("msg", "Bad request").put("message", "Bad request");
            }
            send(s, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One line of an HTTP request or header, without its CR LF (FacebookStandIn reads with it too). */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(Socket s, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        OutputStream out = s.getOutputStream();
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String parameter(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- images and pages

    private byte[] image(String path, String name) throws Exception {
        boolean deal = path.startsWith("/images/deal/");
        synchronized (this) {
            if (deal ? !deals.containsKey(name) : !couponCodes.contains(name)) {
                return null;
            }
        }
        byte[] cached = images.get(path);
        if (cached != null) {
            return cached;
        }
        BufferedImage img;
        if (deal) {
            int w = 320, h = 200;
            int rgb = Color.HSBtoRGB((Integer.parseInt(name) * 0.137f) % 1f, 0.55f, 0.9f);
            img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[w * h];
            java.util.Arrays.fill(pixels, rgb);
            img.setRGB(0, 0, w, h, pixels, 0, w);
        } else {
            BitMatrix m = new QRCodeWriter().encode(name, BarcodeFormat.QR_CODE, 240, 240);
            img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        images.put(path, png.toByteArray());
        return png.toByteArray();
    }

    private synchronized byte[] dealPage(String id) throws JSONException {
        JSONObject deal = deals.get(id);
        return deal == null ? html("Deal", "<p>This deal is not available.</p>")
                : html(deal.getString("name"), "<p>" + escape(deal.getString("description")) + "</p>");
    }

    /**
     * Unlike PayPal, which lets the buyer sign in and approve the payment, this page takes no
     * input. Its only link leads to cancel.php, so no payment is ever completed. An order placed
     * with an external payment method keeps the status "pending_payment" that placeOrder gave it,
     * and it never gets coupons, because no code changes that status afterwards.
     */
    private synchronized byte[] paypalPage(String orderId) {
        Order o = orders.get(orderId);
        String text = o == null ? "<p>There is no order " + escape(orderId) + ".</p>"
                : "<p>The payment of " + money(o.total) + " for order #" + o.incId + " was not made.</p>";
        return html("PayPal", text + "<p><a href=\"cancel.php\">Back to the shop</a></p>");
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>"
                + escape(title) + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- actions

    private synchronized Object answer(String file, JSONObject p, String host) throws JSONException {
        JSONObject d = p.optJSONObject("data");
        if (d == null) {
            d = new JSONObject();
        }
        String action = p.optString("action");
        switch (file + ":" + action) {
            case "DealRequest.php:cities": return cat.getJSONArray("cities");
            case "DealRequest.php:alldeals": return allDeals(p, host);
            case "DealRequest.php:search": return search(p, host);
            case "DealRequest.php:dealdetails": return dealDetails(p, host);
            case "DealRequest.php:categories": return categories();
            case "DealRequest.php:countries": return new JSONObject().put("result", cat.getJSONArray("countries"));
            case "DealRequest.php:usstates": return new JSONObject().put("result", cat.getJSONArray("usstates"));
            case "CheckoutRequest.php:removeQuoteFromCart": return removeQuote(p);
            case "CheckoutRequest.php:addDealToCart": return addDealToCart(d);
            case "CheckoutRequest.php:updateToCart": return updateToCart(d);
            case "CheckoutRequest.php:addPromoCodeToCart": return addPromoCode(d);
            case "CheckoutRequest.php:cancelPromoCodeToCart": return cancelPromoCode(d);
            case "CheckoutRequest.php:buyitForFriend": return buyForFriend(d);
            case "CheckoutRequest.php:getGiftInformation": return giftInformation(p);
            case "CheckoutRequest.php:cancelBuyitForFriend": return cancelGift(d);
            case "CheckoutRequest.php:getCheckoutMethods": return checkoutMethods();
            case "CheckoutRequest.php:saveAddressToCart": return saveAddressToCart(d);
            case "CheckoutRequest.php:savePaymentToCart": return savePayment(d);
            case "CheckoutRequest.php:placeOrder": return placeOrder(d);
            case "SalesRequest.php:customerOrders": return customerOrders(p, host);
            case "SalesRequest.php:orderview": return orderView(p, host);
            case "SalesRequest.php:qrcode": return qrcode(p, host);
            case "CustomerRequest.php:login": return login(d);
            case "CustomerRequest.php:facebookLogin": return facebookLogin(d);
            case "CustomerRequest.php:register": return register(d);
            case "CustomerRequest.php:forgetPassword": return forgetPassword(d);
            case "CustomerRequest.php:getCustomerInfo": return customerInfo(p);
            case "CustomerRequest.php:changeCustomerInfo": return changeCustomerInfo(p, d);
            case "CustomerRequest.php:retriveCustomerAddress": return addressList(p);
            case "CustomerRequest.php:addBillingAddress": return saveAddress(d, false);
            case "CustomerRequest.php:updateBillingAddress": return saveAddress(d, true);
            case "CustomerRequest.php:removeBillingAddress": return removeAddress(p);
            case "CustomerRequest.php:subscribe": return subscribe(d);
            case "CustomerRequest.php:inviteFriend": return inviteFriend(p, d);
            case "CustomerRequest.php:inviteFriendList": return inviteFriendList(p);
            default:
                String text = "Unknown action " + action + " for " + file;
                return new JSONObject().put("error", "yes").put("msg", text).put("message", text);
        }
    }

    // ---- deals

    private JSONObject allDeals(JSONObject p, String host) throws JSONException {
        String city = p.optString("city");
        String category = p.optString("category");
        Set<String> inCategory = new HashSet<>();
        collectCategories(cat.getJSONArray("categories"), category, false, inCategory);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject deal : deals.values()) {
            if ((city.isEmpty() || city.equals(deal.getString("city")))
                    && (category.isEmpty() || inCategory.contains(deal.getString("category")))) {
                found.add(deal);
            }
        }
        return dealPage(found, p, host, category.isEmpty() ? "There are no deals in this city yet."
                : "There are no deals in this category yet.");
    }

    private JSONObject search(JSONObject p, String host) throws JSONException {
        String city = p.optString("city");
        String text = p.optString("search").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject deal : deals.values()) {
            if ((city.isEmpty() || city.equals(deal.getString("city")))
                    && (deal.getString("name").toLowerCase(Locale.ROOT).contains(text)
                    || deal.getString("subtitle").toLowerCase(Locale.ROOT).contains(text))) {
                found.add(deal);
            }
        }
        return dealPage(found, p, host, "No deals match your search.");
    }

    /** One reply shape for both deal lists: paged when the request has a limit, everything otherwise. */
    private JSONObject dealPage(List<JSONObject> found, JSONObject p, String host, String none) throws JSONException {
        int total = found.size();
        JSONObject reply = new JSONObject().put("count", new JSONArray()
                .put(new JSONObject().put("totalCount", String.valueOf(total)).put("count", total)));
        if (total == 0) {
            return reply.put("message", none);
        }
        int limit = p.optInt("limit", 0);
        int from = limit > 0 ? (Math.max(1, p.optInt("page", 1)) - 1) * limit : 0;
        int to = limit > 0 ? Math.min(total, from + limit) : total;
        JSONArray list = new JSONArray();
        for (int i = from; i < to; i++) {
            JSONObject deal = found.get(i);
            list.put(new JSONObject().put("id", deal.getString("id")).put("name", deal.getString("name"))
                    .put("imageurl", host + "/images/deal/" + deal.getString("id") + ".png")
                    .put("price", money(deal.getDouble("price"))).put("specialprice", money(deal.getDouble("special")))
                    .put("purchasedquantity", String.valueOf(deal.getInt("bought"))));
        }
        return reply.put("moredeals", list);
    }

    private void collectCategories(JSONArray nodes, String id, boolean below, Set<String> ids) throws JSONException {
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            boolean in = below || node.getString("id").equals(id);
            if (in) {
                ids.add(node.getString("id"));
            }
            JSONArray children = node.optJSONArray("children");
            if (children != null) {
                collectCategories(children, id, in, ids);
            }
        }
    }

    private JSONObject dealDetails(JSONObject p, String host) throws JSONException {
        JSONObject deal = deals.get(p.optString("productid"));
        if (deal == null) {
            return new JSONObject().put("error", "yes").put("message", "This deal is not available.");
        }
        String id = deal.getString("id");
        double price = deal.getDouble("price");
        double special = deal.getDouble("special");
        long now = System.currentTimeMillis() / 1000;
        JSONObject reply = new JSONObject().put("id", id).put("name", deal.getString("name"))
                .put("subtitle", deal.getString("subtitle")).put("description", deal.getString("description"))
                .put("imageurl", host + "/images/deal/" + id + ".png")
                .put("producturl", "http://deals.example/deal/index/index/id/" + id)
                .put("type", deal.getString("type")).put("weight", deal.getString("weight")).put("symbol", symbol)
                .put("price", amount(price)).put("specialprice", amount(special))
                .put("price_with_symbol", money(price)).put("specialprice_with_symbol", money(special))
                .put("discount", String.valueOf(Math.round((price - special) * 100 / price)))
                .put("discountprice_with_symbol", money(price - special))
                .put("Qty", String.valueOf(deal.getInt("qty"))).put("targetnumber", String.valueOf(deal.getInt("target")))
                .put("purchasedquantity", String.valueOf(deal.getInt("bought")))
                .put("stringcurrenttime", String.valueOf(now))
                .put("stringtodate", String.valueOf(now + deal.getLong("hours") * 3600));
        JSONArray options = deal.optJSONArray("options");
        reply.put("has_options", options == null ? "0" : "1");
        if (options != null) {
            JSONArray groups = new JSONArray();
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                JSONArray values = new JSONArray();
                JSONArray src = option.getJSONArray("values");
                for (int j = 0; j < src.length(); j++) {
                    JSONObject v = src.getJSONObject(j);
                    values.put(new JSONObject().put("default_title", v.getString("title"))
                            .put("price", v.getDouble("price")).put("option_type_id", v.getString("id"))
                            .put("option_id", option.getString("id")).put("priceWithSymbol", money(v.getDouble("price")))
                            .put("bought", String.valueOf(v.getInt("bought"))));
                }
                groups.put(new JSONObject().put("option_id", option.getString("id"))
                        .put("default_title", option.getString("title")).put("values", values));
            }
            reply.put("options", groups);
        }
        return reply;
    }

    private JSONObject categories() throws JSONException {
        String root = cat.getString("categoryRoot");
        return new JSONObject().put("id", root).put("value", categoryNodes(cat.getJSONArray("categories"), root));
    }

    private JSONArray categoryNodes(JSONArray src, String parent) throws JSONException {
        JSONArray nodes = new JSONArray();
        for (int i = 0; i < src.length(); i++) {
            JSONObject c = src.getJSONObject(i);
            JSONArray children = c.optJSONArray("children");
            JSONObject node = new JSONObject().put("id", c.getString("id")).put("key", c.getString("name"))
                    .put("parentId", parent).put("position", String.valueOf(i + 1)).put("isOpen", "0")
                    .put("quantity", String.valueOf(children == null ? 0 : children.length()));
            if (children != null) {
                node.put("value", categoryNodes(children, c.getString("id")));
            }
            nodes.put(node);
        }
        return nodes;
    }

    // ---- cart and checkout

    private JSONObject removeQuote(JSONObject p) throws JSONException {
        Quote q = quotes.get(p.optString("quoteId"));
        boolean removed = q != null && !q.ordered && quotes.remove(q.id) != null;
        return new JSONObject().put("success", removed ? "yes" : "no");
    }

    private JSONObject addDealToCart(JSONObject d) throws JSONException {
        JSONObject deal = deals.get(d.optString("productId").trim());
        if (deal == null) {
            return cartError("This deal is not available.");
        }
        Quote q = new Quote();
        q.customerId = d.optString("customerId");
        q.productId = deal.getString("id");
        q.qty = number(d.optString("qty"), 1);
        q.unit = deal.getDouble("special");
        JSONArray options = deal.optJSONArray("options");
        if (options != null) {
            Object chosen = d.opt("options");
            if (chosen instanceof String && ((String) chosen).startsWith("{")) {
                chosen = new JSONObject((String) chosen);
            }
            if (!(chosen instanceof JSONObject) || ((JSONObject) chosen).length() == 0) {
                return cartError("Please choose an option of this deal.");
            }
            q.optionId = ((JSONObject) chosen).keys().next();
            JSONArray typeIds = ((JSONObject) chosen).optJSONArray(q.optionId);
            q.optionTypeId = typeIds == null ? "" : typeIds.optString(0);
            JSONObject value = optionValue(deal, q.optionId, q.optionTypeId);
            if (value == null) {
                return cartError("The chosen option is not available.");
            }
            q.unit = value.getDouble("price");
        }
        String problem = stockProblem(deal, q.qty);
        if (problem != null) {
            return cartError(problem);
        }
        q.id = nextId();
        quotes.put(q.id, q);
        return totals(q);
    }

    private JSONObject updateToCart(JSONObject d) throws JSONException {
        Quote q = openQuote(d.optString("quoteId"));
        if (q == null) {
            return cartError("Your cart has expired.");
        }
        int qty = number(d.optString("qty"), q.qty);
        String problem = stockProblem(deals.get(q.productId), qty);
        if (problem != null) {
            return cartError(problem);
        }
        q.qty = qty;
        return totals(q);
    }

    private JSONObject addPromoCode(JSONObject d) throws JSONException {
        Quote q = openQuote(d.optString("quoteId"));
        String code = d.optString("proCode").trim();
        JSONObject coupon = find(cat.getJSONArray("coupons"), "code", code);
        if (q == null) {
            return cartError("Your cart has expired.");
        } else if (coupon == null) {
            return cartError("The coupon code \"" + code + "\" is not valid.");
        }
        q.coupon = coupon.getString("code");
        return new JSONObject().put("error", "no");
    }

    private JSONObject cancelPromoCode(JSONObject d) throws JSONException {
        Quote q = openQuote(d.optString("quoteId"));
        if (q == null || q.coupon == null) {
            return cartError("There is no coupon code to cancel.");
        }
        q.coupon = null;
        return totals(q).put("error", "no");
    }

    private JSONObject buyForFriend(JSONObject d) throws JSONException {
        JSONObject gift = new JSONObject().put("friendName", d.optString("friendName").trim())
                .put("senderName", d.optString("senderName").trim()).put("giftMessage", d.optString("giftMessage").trim())
                .put("couponTo", d.optString("couponTo", "1")).put("friendEmail", d.optString("friendEmail").trim());
        JSONObject reply = new JSONObject().put("action", "buyitForFriend");
        if (gift.getString("friendName").isEmpty() || gift.getString("senderName").isEmpty()
                || gift.getString("giftMessage").isEmpty()) {
            return reply.put("error", "yes").put("errorMessage", "Please fill in all fields.");
        } else if (!isEmail(gift.getString("friendEmail"))) {
            return reply.put("error", "yes").put("errorMessage", "Please enter a valid e-mail address.");
        } else if (!deals.containsKey(d.optString("productId"))) {
            return reply.put("error", "yes").put("errorMessage", "This deal is not available.");
        }
        String id = nextId();
        gifts.put(id, gift.put("customerId", d.optString("customerId")).put("productId", d.optString("productId")));
        return reply.put("error", "no").put("errorMessage", "The deal will be sent to " + gift.getString("friendName") + ".")
                .put("giftMessageId", id);
    }

    private JSONObject giftInformation(JSONObject p) throws JSONException {
        JSONObject gift = gifts.get(p.optString("giftMessageId"));
        JSONObject reply = gift == null ? new JSONObject().put("error", "yes").put("errorMessage", "There is no such gift.")
                : new JSONObject(gift.toString());
        return reply.put("action", "getGiftInformation");
    }

    private JSONObject cancelGift(JSONObject d) throws JSONException {
        boolean removed = gifts.remove(d.optString("giftMessageId")) != null;
        return new JSONObject().put("action", "cancelBuyitForFriend").put("error", removed ? "no" : "yes")
                .put("errorMessage", removed ? "The gift was removed." : "There is no such gift.");
    }

    private JSONObject checkoutMethods() throws JSONException {
        JSONObject reply = new JSONObject();
        for (String kind : new String[] {"shipping", "payment"}) {
            JSONArray list = new JSONArray();
            JSONArray src = cat.getJSONArray(kind);
            for (int i = 0; i < src.length(); i++) {
                list.put(new JSONObject().put("name", src.getJSONObject(i).getString("name"))
                        .put("code", src.getJSONObject(i).getString("code")));
            }
            reply.put(kind, list);
        }
        return reply;
    }

    private JSONObject saveAddressToCart(JSONObject d) throws JSONException {
        Quote q = openQuote(d.optString("quoteId"));
        String customerId = d.optString("customerId");
        if (q == null) {
            return error("Your cart has expired.");
        } else if (!customers.containsKey(customerId)) {
            return error("Please sign in.");
        } else if (!ownAddress(d.optString("billingAddressId"), customerId)) {
            return error("Please choose a billing address.");
        }
        boolean shipped = SIMPLE.equals(deals.get(q.productId).getString("type"));
        if (shipped && !ownAddress(d.optString("shippingAddressId"), customerId)) {
            return error("Please choose a shipping address.");
        } else if (shipped && find(cat.getJSONArray("shipping"), "code", d.optString("shippingMethod")) == null) {
            return error("Please choose a shipping method.");
        }
        q.customerId = customerId;
        q.billingId = d.optString("billingAddressId");
        q.shippingId = shipped ? d.optString("shippingAddressId") : null;
        q.shippingCode = shipped ? d.optString("shippingMethod") : null;
        return new JSONObject().put("error", "no").put("shipping_amount_with_symbol", money(shipping(q)));
    }

    private JSONObject savePayment(JSONObject d) throws JSONException {
        Quote q = openQuote(d.optString("quoteId"));
        JSONObject method = find(cat.getJSONArray("payment"), "code", d.optString("paymentMethod"));
        String problem = q == null ? "Your cart has expired." : method == null ? "Please choose a payment method."
                : method.getBoolean("card") ? cardProblem(d) : null;
        if (problem != null) {
            return cartError(problem);
        }
        q.paymentCode = method.getString("code");
        return totals(q).put("error", "no");
    }

    private JSONObject placeOrder(JSONObject d) throws JSONException {
        Quote q = openQuote(d.optString("quoteId"));
        // the method saved on the quote by savePaymentToCart
        JSONObject method = q == null ? null : find(cat.getJSONArray("payment"), "code", q.paymentCode);
        Customer c = q == null ? null : customers.get(q.customerId);
        JSONObject deal = q == null ? null : deals.get(q.productId);
        String problem = q == null ? "Your cart has expired." : c == null ? "Please sign in to place your order."
                : method == null ? "Please choose a payment method."
                : method.getBoolean("card") ? cardProblem(d) : null;
        if (problem == null && (q.billingId == null || !addresses.containsKey(q.billingId))) {
            problem = "Please choose a billing address.";
        } else if (problem == null && SIMPLE.equals(deal.getString("type"))
                && (q.shippingId == null || !addresses.containsKey(q.shippingId) || q.shippingCode == null)) {
            problem = "Please choose a shipping address and a shipping method.";
        } else if (problem == null) {
            problem = stockProblem(deal, q.qty);
        }
        if (problem != null) {
            return new JSONObject().put("error", "yes").put("msg", problem);
        }
        boolean paid = !method.getBoolean("external");
        Order o = new Order();
        o.id = nextId();
        o.incId = String.valueOf(100000001 + orders.size());
        o.customerId = c.id;
        o.productId = q.productId;
        o.qty = q.qty;
        o.total = grandTotal(q);
        o.payment = method.getString("name");
        o.status = paid ? "processing" : "pending_payment";
        o.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        JSONObject option = q.optionId == null ? null : optionValue(deal, q.optionId, q.optionTypeId);
        o.name = deal.getString("name") + (option == null ? "" : " - " + option.getString("title"));
        deal.put("qty", deal.getInt("qty") - q.qty);
        if (paid) {
            deal.put("bought", deal.getInt("bought") + q.qty);
            if (option != null) {
                option.put("bought", option.getInt("bought") + q.qty);
            }
            for (int i = 0; i < q.qty; i++) {
                String code;
                do {
                    code = String.format(Locale.US, "%08X", random.nextInt() & 0x7fffffff);
                } while (!couponCodes.add(code));
                o.coupons.add(code);
            }
            if (!c.ordered) {
                creditReferrer(c);
            }
            c.ordered = true;
        }
        q.ordered = true;
        JSONObject gift = gifts.get(d.optString("giftMessageId"));
        if (gift != null) {
            gift.put("orderId", o.id);
        }
        orders.put(o.id, o);
        return new JSONObject().put("error", "no").put("orderId", o.id).put("transactionId", o.incId);
    }

    private JSONObject totals(Quote q) throws JSONException {
        double subtotal = q.unit * q.qty;
        double discount = discount(q);
        double shipping = shipping(q);
        return new JSONObject().put("quote", q.id).put("qty", String.valueOf(q.qty))
                .put("subtotal_with_symbol", money(subtotal))
                .put("discount_amount", discount).put("discount_amount_with_symbol", money(discount))
                .put("shipping_amount", shipping).put("shipping_amount_with_symbol", money(shipping))
                .put("grand_total", amount(grandTotal(q))).put("grand_total_with_symbol", money(grandTotal(q)));
    }

    private double grandTotal(Quote q) throws JSONException {
        return q.unit * q.qty - discount(q) + shipping(q);
    }

    private double discount(Quote q) throws JSONException {
        JSONObject coupon = q.coupon == null ? null : find(cat.getJSONArray("coupons"), "code", q.coupon);
        double subtotal = q.unit * q.qty;
        if (coupon == null) {
            return 0;
        } else if ("percent".equals(coupon.getString("type"))) {
            return Math.round(subtotal * coupon.getDouble("amount")) / 100.0;
        }
        return Math.min(subtotal, coupon.getDouble("amount"));
    }

    private double shipping(Quote q) throws JSONException {
        JSONObject method = q.shippingCode == null ? null : find(cat.getJSONArray("shipping"), "code", q.shippingCode);
        if (method == null) {
            return 0;
        }
        return method.getDouble("price") * (method.getBoolean("perItem") ? q.qty : 1);
    }

    private String cardProblem(JSONObject d) {
        String number = d.optString("ccNumber").replace(" ", "").replace("-", "");
        int month = number(d.optString("ccExpMonth"), 0);
        int year = number(d.optString("ccExpYear"), 0);
        year = year < 100 ? year + 2000 : year;
        Calendar now = Calendar.getInstance();
        if (!number.matches("\\d{13,19}") || !luhn(number)) {
            return "Please enter a valid card number.";
        } else if (month < 1 || month > 12) {
            return "Please enter a valid expiry month.";
        } else if (year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return "This card has expired.";
        }
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private String stockProblem(JSONObject deal, int qty) throws JSONException {
        int left = deal.getInt("qty");
        return left == 0 ? "This deal is sold out." : qty < 1 ? "Please choose a quantity."
                : qty > left ? "Only " + left + " left." : null;
    }

    private JSONObject optionValue(JSONObject deal, String optionId, String typeId) throws JSONException {
        JSONObject option = find(deal.getJSONArray("options"), "id", optionId);
        return option == null ? null : find(option.getJSONArray("values"), "id", typeId);
    }

    private Quote openQuote(String id) {
        Quote q = quotes.get(id);
        return q == null || q.ordered ? null : q;
    }

    private boolean ownAddress(String id, String customerId) throws JSONException {
        JSONObject address = addresses.get(id);
        return address != null && address.getString("customerId").equals(customerId);
    }

    // ---- orders

    private JSONObject customerOrders(JSONObject p, String host) throws JSONException {
        JSONArray list = new JSONArray();
        List<Order> all = new ArrayList<>(orders.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Order o = all.get(i);
            if (o.customerId.equals(p.optString("customerId"))) {
                list.put(new JSONObject().put("orderId", o.id).put("incId", o.incId).put("name", o.name)
                        .put("imageurl", host + "/images/deal/" + o.productId + ".png").put("orderStatus", o.status)
                        .put("couponCode", o.coupons.isEmpty() ? "0" : "1").put("date", o.date)
                        .put("grandtotal", money(o.total)).put("paymentType", o.payment));
            }
        }
        return new JSONObject().put("records", new JSONObject().put("count", list.length()).put("orders", list));
    }

    private JSONObject orderView(JSONObject p, String host) throws JSONException {
        Order o = orders.get(p.optString("orderId"));
        if (o == null) {
            return new JSONObject().put("error", "yes").put("message", "There is no such order.");
        }
        JSONObject deal = deals.get(o.productId);
        boolean achieved = deal.getInt("bought") >= deal.getInt("target");
        return new JSONObject().put("id", o.id).put("name", o.name).put("increment_id", o.incId)
                .put("total", money(o.total)).put("status", o.status).put("date", o.date)
                .put("qty", String.valueOf(o.qty)).put("dealstatus", achieved ? "achieved" : "notachieved")
                .put("couponCode", o.coupons.isEmpty() ? "0" : "1")
                .put("imageurl", host + "/images/deal/" + o.productId + ".png");
    }

    private JSONObject qrcode(JSONObject p, String host) throws JSONException {
        Order o = orders.get(p.optString("orderId"));
        JSONArray list = new JSONArray();
        for (String code : o == null ? new ArrayList<String>() : o.coupons) {
            list.put(new JSONObject().put("uniqueid", code).put("coupon", host + "/images/qr/" + code + ".png")
                    .put("status", "1"));
        }
        return new JSONObject().put("count", list.length()).put("orderid", list);
    }

    // ---- customers

    private JSONObject login(JSONObject d) throws JSONException {
        Customer c = byEmail(d.optString("email").trim());
        if (c == null || !c.password.equals(d.optString("password"))) {
            return new JSONObject().put("id", "nil").put("message", "Invalid e-mail address or password.");
        }
        return profile(c);
    }

    private JSONObject facebookLogin(JSONObject d) throws JSONException {
        String email = d.optString("email").trim();
        if (!isEmail(email)) {
            return new JSONObject().put("id", "nil").put("message", "The Facebook account has no e-mail address.");
        }
        Customer c = byEmail(email);
        if (c == null) {
            c = newCustomer(d.optString("first_name").trim(), d.optString("last_name").trim(), email,
                    Long.toHexString(random.nextLong()));
        }
        return profile(c).put("first_name", c.first).put("last_name", c.last);
    }

    private JSONObject register(JSONObject d) throws JSONException {
        String first = d.optString("firstname").trim();
        String last = d.optString("lastname").trim();
        String email = d.optString("email").trim();
        String password = d.optString("password");
        String problem = first.isEmpty() || last.isEmpty() ? "Please enter your first and last name."
                : !isEmail(email) ? "Please enter a valid e-mail address."
                : byEmail(email) != null ? "There is already an account with this e-mail address."
                : password.length() < 6 ? "Please enter a password of 6 or more characters."
                : !password.equals(d.optString("confirmation")) ? "The passwords do not match." : null;
        if (problem != null) {
            return new JSONObject().put("success", "no").put("error", problem);
        }
        Customer c = newCustomer(first, last, email, password);
        return new JSONObject().put("success", "yes").put("id", c.id).put("firstname", c.first)
                .put("lastname", c.last).put("email", c.email);
    }

    private JSONObject forgetPassword(JSONObject d) throws JSONException {
        String email = d.optString("email").trim();
        boolean known = byEmail(email) != null;
        return new JSONObject().put("values", new JSONArray().put(new JSONObject().put("flag", known ? 1 : 0)
                .put("message", known ? "A link to reset your password was sent to " + email + "."
                        : "There is no account with this e-mail address.")));
    }

    private JSONObject customerInfo(JSONObject p) throws JSONException {
        Customer c = customers.get(p.optString("customerId"));
        return c == null ? new JSONObject().put("error", "yes").put("message", "There is no such customer.") : profile(c);
    }

    private JSONObject changeCustomerInfo(JSONObject p, JSONObject d) throws JSONException {
        Customer c = customers.get(d.optString("customerId", p.optString("customerId")));
        String first = d.optString("firstname").trim();
        String last = d.optString("lastname").trim();
        String email = d.optString("email").trim();
        boolean newPassword = "1".equals(d.optString("changePassword"));
        String password = d.optString("newPassword");
        Customer other = byEmail(email);
        String problem = c == null ? "There is no such customer."
                : first.isEmpty() || last.isEmpty() ? "Please enter your first and last name."
                : !isEmail(email) ? "Please enter a valid e-mail address."
                : other != null && other != c ? "There is already an account with this e-mail address."
                : !newPassword ? null
                : !c.password.equals(d.optString("oldPassword")) ? "The current password is wrong."
                : password.length() < 6 ? "Please enter a password of 6 or more characters."
                : !password.equals(d.optString("confirmPassword")) ? "The passwords do not match." : null;
        if (problem != null) {
            return new JSONObject().put("success", "no").put("error", problem);
        }
        String city = subscriptions.remove(c.email.toLowerCase(Locale.ROOT));
        if (city != null) {
            subscriptions.put(email.toLowerCase(Locale.ROOT), city);
        }
        c.first = first;
        c.last = last;
        c.email = email;
        c.password = newPassword ? password : c.password;
        return new JSONObject().put("success", "yes");
    }

    private JSONObject addressList(JSONObject p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject address : addresses.values()) {
            if (address.getString("customerId").equals(p.optString("customerId"))) {
                list.put(address);
            }
        }
        return new JSONObject().put("count", list.length()).put("value", list);
    }

    private JSONObject saveAddress(JSONObject d, boolean update) throws JSONException {
        Customer c = customers.get(d.optString("customerId"));
        String id = update ? d.optString("addressId") : nextId();
        String country = d.optString("countryId");
        JSONObject state = find(cat.getJSONArray("usstates"), "region_id", d.optString("regionId"));
        String[] keys = {"firstname", "lastname", "street", "city", "postcode", "telephone"};
        String problem = c == null ? "Please sign in." : update && !ownAddress(id, c.id) ? "There is no such address."
                : find(cat.getJSONArray("countries"), "value", country) == null ? "Please choose a country."
                : US.equals(country) && state == null ? "Please choose a state." : null;
        for (String key : keys) {
            if (problem == null && d.optString(key).trim().isEmpty()) {
                problem = "Please fill in all fields.";
            }
        }
        if (problem != null) {
            return new JSONObject().put("error", "yes").put("message", problem);
        }
        addresses.put(id, new JSONObject().put("id", id).put("customerId", c.id)
                .put("firstname", d.optString("firstname").trim()).put("lastname", d.optString("lastname").trim())
                .put("street", d.optString("street").trim()).put("city", d.optString("city").trim())
                .put("region", state != null ? state.getString("default_name") : d.optString("state").trim())
                .put("regionid", state != null ? state.getString("region_id") : JSONObject.NULL)
                .put("postalcode", d.optString("postcode").trim()).put("countryid", country)
                .put("telephone", d.optString("telephone").trim()));
        int count = 0;
        for (JSONObject address : addresses.values()) {
            count += address.getString("customerId").equals(c.id) ? 1 : 0;
        }
        return new JSONObject().put("count", count).put("message", "The address was saved.");
    }

    private JSONObject removeAddress(JSONObject p) throws JSONException {
        boolean removed = addresses.remove(p.optString("customerBillingAddressId")) != null;
        return new JSONObject().put("value", removed ? "The address was deleted." : "There is no such address.");
    }

    private JSONObject subscribe(JSONObject d) throws JSONException {
        String email = d.optString("email").trim().toLowerCase(Locale.ROOT);
        if ("2".equals(d.optString("status"))) {
            boolean removed = subscriptions.remove(email) != null;
            return new JSONObject().put("action", "unsubscribe").put("message",
                    removed ? "You are unsubscribed from the newsletter." : "This e-mail address is not subscribed.");
        }
        JSONObject city = find(cat.getJSONArray("cities"), "id", d.optString("city"));
        String problem = !isEmail(email) ? "Please enter a valid e-mail address."
                : city == null ? "Please choose a city." : null;
        if (problem != null) {
            return new JSONObject().put("action", "subscribe").put("success", "no").put("message", problem);
        }
        subscriptions.put(email, city.getString("id"));
        return new JSONObject().put("action", "subscribe").put("success", "yes")
                .put("message", "You will get the deals of " + city.getString("name") + ".");
    }

    private JSONObject inviteFriend(JSONObject p, JSONObject d) throws JSONException {
        Customer c = customers.get(d.optString("customer_id", p.optString("customerId")));
        String email = d.optString("email").trim();
        String problem = c == null ? "Please sign in." : remaining(c) <= 0 ? "You have no invitations left."
                : d.optString("name").trim().isEmpty() ? "Please enter your friend's name."
                : !isEmail(email) ? "Please enter a valid e-mail address."
                : byEmail(email) != null ? email + " already has an account." : null;
        for (JSONObject invitation : invitations) {
            if (problem == null && invitation.getString("inviter").equals(c.id)
                    && invitation.getString("friend_email").equalsIgnoreCase(email)) {
                problem = "You have already invited " + email + ".";
            }
        }
        if (problem != null) {
            return new JSONObject().put("message", problem);
        }
        invitations.add(new JSONObject().put("inviter", c.id).put("friend_name", d.optString("name").trim())
                .put("friend_email", email).put("referral_accept", "no").put("discount_credit", "no"));
        return new JSONObject().put("message", "Your invitation was sent to " + email + ".");
    }

    private JSONObject inviteFriendList(JSONObject p) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject invitation : invitations) {
            if (invitation.getString("inviter").equals(p.optString("customerId"))) {
                list.put(invitation);
            }
        }
        return list.length() == 0 ? new JSONObject().put("message", "You have not invited anyone yet.")
                : new JSONObject().put("message", "success").put("records", list);
    }

    private JSONObject profile(Customer c) throws JSONException {
        JSONObject referral = cat.getJSONObject("referral");
        String city = subscriptions.get(c.email.toLowerCase(Locale.ROOT));
        JSONObject reply = new JSONObject().put("id", c.id).put("firstname", c.first).put("lastname", c.last)
                .put("email", c.email).put("subscribed", city != null ? "subscribed" : "Not subscribed")
                .put("credit_percent", referral.getString("credit_percent"))
                .put("discount_type", referral.getString("discount_type"))
                .put("discount_type_label", referral.getString("discount_type_label"))
                .put("credit_amount", money(c.credit)).put("remaining", String.valueOf(remaining(c)));
        if (city != null) {
            reply.put("subscribed_city", city)
                    .put("subscribed_city_name", find(cat.getJSONArray("cities"), "id", city).getString("name"));
        }
        return reply;
    }

    private Customer newCustomer(String first, String last, String email, String password) throws JSONException {
        Customer c = new Customer();
        c.id = nextId();
        c.first = first;
        c.last = last;
        c.email = email;
        c.password = password;
        customers.put(c.id, c);
        for (JSONObject invitation : invitations) {
            if (invitation.getString("friend_email").equalsIgnoreCase(email)) {
                invitation.put("referral_accept", "yes");
            }
        }
        return c;
    }

    /** A friend's first paid order earns the one who invited them the referral credit. */
    private void creditReferrer(Customer friend) throws JSONException {
        for (JSONObject invitation : invitations) {
            Customer inviter = customers.get(invitation.getString("inviter"));
            if (inviter != null && invitation.getString("friend_email").equalsIgnoreCase(friend.email)
                    && "no".equals(invitation.getString("discount_credit"))) {
                invitation.put("discount_credit", "yes");
                inviter.credit += cat.getJSONObject("referral").getDouble("creditPerFriend");
                return;
            }
        }
    }

    private int remaining(Customer c) throws JSONException {
        int used = 0;
        for (JSONObject invitation : invitations) {
            used += invitation.getString("inviter").equals(c.id) ? 1 : 0;
        }
        return cat.getJSONObject("referral").getInt("inviteLimit") - used;
    }

    private Customer byEmail(String email) {
        for (Customer c : customers.values()) {
            if (c.email.equalsIgnoreCase(email)) {
                return c;
            }
        }
        return null;
    }

    // ---- small helpers

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equalsIgnoreCase(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject cartError(String text) throws JSONException {
        return new JSONObject().put("error", "yes").put("error_msg", text);
    }

    private static JSONObject error(String text) throws JSONException {
        return new JSONObject().put("error", "yes").put("msg", text);
    }

    private static boolean isEmail(String text) {
        return text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private static String amount(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private String money(double value) {
        return symbol + amount(value);
    }
}
