/*
 * Registered on "/" of the shared Loopback server, handle picks a branch by the end of the request
 * path. The channel and card lookups need the basic-auth merchant user and a form carrying Params
 * JSON and a Checksum. A B3 request creates a transaction with an ID counting up from 1000001 and
 * may save a masked, tokenised card under its bill_email, and C5, D7 and result.php later read
 * those transactions back. markPaid and leaveOutOfChannels change this shared state between
 * requests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the payment gateway, a billing service: the channel list, the payment page (B3),
 * saved cards (T1), the Malaysian bank list, the result page and the payment queries C5 and D7.
 * It checks the Checksum, vcode and chksum that the SDK computes and the basic-auth merchant user,
 * and keeps its transactions in memory. Nothing is ever paid here: a transaction stays pending
 * ("22") unless a test's own call to markPaid makes it paid ("00").
 */
public final class PaymentGateway implements HttpHandler {
    /** The host of the result page that ends the payment page. */
    public static final String RESULT_PAGE = "https://www.payment-gateway.example/gateway-b/result.php";
    private static final String[][] CHANNELS = {
            // title, maskname, minimum amount (null: none), cash payment code label
            {"Credit Card", "credit", "1.00", null},
            {"Maybank2u", "maybank2u", null, null},
            {"7-Eleven", "Cash-711", "10.00", "7-Eleven payment code"},
            {"Permata Bank", "Cash-PermataBank", "10.00", "Permata virtual account"},
    };
    private static final String BANKS = "Affin Bank<br>AmBank<br>CIMB Bank<br>Hong Leong Bank<br>Maybank<br>Public Bank<br>RHB Bank";
    private static PaymentGateway instance;

    private final String username;
    private final String password;
    private final String merchantId;
    private final String appName;
    private final String verificationKey;
    private final Map<String, JSONObject> transactions = new HashMap<>();
    private final Map<String, List<JSONObject>> savedCards = new HashMap<>();
    private String leftOut;

    private PaymentGateway(String username, String password, String merchantId, String appName,
                           String verificationKey) {
        this.username = username;
        this.password = password;
        this.merchantId = merchantId;
        this.appName = appName;
        this.verificationKey = verificationKey;
    }

    /** Starts the gateway, once, for the merchant with these values. */
    public static synchronized PaymentGateway start(String username, String password, String merchantId,
                                                    String appName, String verificationKey) throws IOException {
        if (instance == null) {
            instance = new PaymentGateway(username, password, merchantId, appName, verificationKey);
            Loopback.server().createContext("/", instance);
        }
        return instance;
    }

    /** Makes the order's transaction paid. For tests only: nothing else pays. */
    public synchronized void markPaid(String orderId) throws JSONException {
        for (JSONObject txn : transactions.values()) {
            if (orderId.equals(txn.getString("order_id"))) {
                txn.put("status_code", "00").put("err_desc", "");
            }
        }
    }

    /** Leaves the field out of every channel the list gives, as a faulty answer would; null ends it. For tests only. */
    public synchronized void leaveOutOfChannels(String field) {
        leftOut = field;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith("/InternalUsed/index.php") || path.endsWith("/chips/index.php")) {
                if (!authorized(exchange)) {
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"gateway\"");
                    Loopback.respond(exchange, 401, "text/plain", "Unauthorized");
                    return;
                }
                Map<String, String> form = parseForm(Loopback.readBody(exchange));
                JSONObject params = new JSONObject(form.getOrDefault("Params", "{}"));
                boolean channels = path.endsWith("/InternalUsed/index.php");
                json(exchange, channels ? channels(params, form.get("Checksum")) : cards(params, form.get("Checksum")));
            } else if (path.endsWith("/mobile_new/index.php")) {
                JSONObject request = new JSONObject(Loopback.readBody(exchange));
                String type = request.optString("msgType");
                if ("B3".equals(type)) {
                    Loopback.respond(exchange, 200, "text/html", paymentPage(request));
                } else if ("C5".equals(type) || "D7".equals(type)) {
                    json(exchange, query(request, type));
                } else {
                    json(exchange, new JSONObject().put("error", "Unknown msgType"));
                }
            } else if (path.endsWith("/result.php")) {
                String query = exchange.getRequestURI().getQuery();
                String txnId = query == null ? "" : parseForm(query).getOrDefault("tranID", "");
                JSONObject txn = transactions.get(txnId);
                json(exchange, txn == null ? new JSONObject().put("error", "Unknown transaction")
                        : new JSONObject().put("tranID", txnId).put("status", txn.getString("status_code")));
            } else if (path.endsWith("/get_mybank.php")) {
                Loopback.respond(exchange, 200, "text/html", BANKS);
            } else {
                Loopback.respond(exchange, 404, "text/plain", "Not found");
            }
        } catch (JSONException e) {
            Loopback.respond(exchange, 400, "text/plain", "Bad request: " + e.getMessage());
        }
    }

    private boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (username + ":" + password).getBytes(StandardCharsets.UTF_8));
        return expected.equals(header);
    }

    /** sha1(merchant ID + app name + md5(verification key)), the merchant part of a Checksum. */
    private String checkPass() {
        return hash("SHA-1", merchantId + appName + hash("MD5", verificationKey));
    }

    private JSONObject channels(JSONObject params, String checksum) throws JSONException {
        if (!hash("SHA-1", values(params) + checkPass()).equals(checksum)
                || !merchantId.equals(params.optString("merchantID"))) {
            return failure("101", "Invalid checksum");
        }
        JSONArray result = new JSONArray();
        for (String[] channel : CHANNELS) {
            JSONObject item = new JSONObject().put("title", channel[0]).put("maskname", channel[1])
                    .put("logo_url", "https://pay-gateway.example/logo/" + channel[1] + ".png")
                    .put("minAmt", channel[2] == null ? JSONObject.NULL : channel[2]);
            if (leftOut != null) {
                item.remove(leftOut);
            }
            result.put(item);
        }
        return new JSONObject().put("status", true).put("result", result);
    }

    private JSONObject cards(JSONObject params, String checksum) throws JSONException {
        if (!(hash("SHA-1", values(params)) + checkPass()).equals(checksum)
                || !merchantId.equals(params.optString("merchant_id"))) {
            return failure("102", "Invalid checksum");
        }
        List<JSONObject> cards = savedCards.getOrDefault(params.optString("bill_email"), new ArrayList<>());
        return new JSONObject().put("status", true).put("result", new JSONArray(cards));
    }

    /** B3: a pending transaction and the page that pays it, which ends at the result page. */
    private String paymentPage(JSONObject request) throws JSONException {
        String amount = request.optString("amount");
        String orderId = request.optString("orderid");
        String expected = hash("MD5", amount + merchantId + orderId + verificationKey + "B3");
        if (!merchantId.equals(request.optString("merchant_id"))
                || !(expected.equals(request.optString("vcode")) || verificationKey.equals(request.optString("vcode")))) {
            return "<html><body><p>Invalid request: vcode does not match</p></body></html>";
        }
        String channel = request.optString("channel");
        String label = null;
        boolean known = false;
        for (String[] c : CHANNELS) {
            if (c[1].equals(channel)) {
                known = true;
                label = c[3];
            }
        }
        if (!known) {
            return "<html><body><p>Invalid request: unknown channel " + channel + "</p></body></html>";
        }
        String email = request.optString("bill_email");
        if (request.has("token")) {
            boolean found = false;
            for (JSONObject card : savedCards.getOrDefault(email, new ArrayList<>())) {
                found |= card.getString("token").equals(request.getString("token"));
            }
            if (!found) {
                return "<html><body><p>Invalid request: unknown card</p></body></html>";
            }
        } else if (!request.optString("cardnumber").isEmpty()) {
            String number = request.getString("cardnumber");
            List<JSONObject> cards = savedCards.computeIfAbsent(email, k -> new ArrayList<>());
            cards.add(new JSONObject().put("token", "TK" + (cards.size() + 1) + number.substring(number.length() - 4))
                    .put("cardnumber", "**** **** **** " + number.substring(number.length() - 4))
                    .put("expdate", request.optString("month") + "/" + request.optString("year"))
                    .put("bank_name", request.optString("bank_name")));
        }
        String txnId = String.valueOf(1000001 + transactions.size());
        JSONObject txn = new JSONObject().put("txn_ID", txnId).put("order_id", orderId).put("amount", amount)
                .put("status_code", "22").put("channel", channel).put("err_desc", "Pending payment")
                .put("cur", request.optString("cur")).put("app_code", "");
        if (label != null) {
            txn.put("pcode", "PC" + txnId).put("pcode_lbl", label).put("payable_amt", amount)
                    .put("expired_at", "2 days after " + orderId).put("notes", "Pay at any outlet before it expires");
        }
        transactions.put(txnId, txn);
        return "<html><body><h3>Pay " + request.optString("cur") + " " + amount + " for order " + orderId
                + "</h3><a id=\"result\" href=\"" + RESULT_PAGE + "?tranID=" + txnId + "\">Done</a></body></html>";
    }

    /** C5 by transaction ID or D7 by order ID: the transaction's details. */
    private JSONObject query(JSONObject request, String type) throws JSONException {
        String key = "C5".equals(type) ? request.optString("txn_ID") : request.optString("order_ID");
        String amount = request.optString("amount");
        String expected = hash("MD5", merchantId + type + key + amount + verificationKey);
        if (!merchantId.equals(request.optString("merchant_id")) || !expected.equals(request.optString("chksum"))) {
            return new JSONObject().put("error", "Invalid chksum");
        }
        for (JSONObject txn : transactions.values()) {
            if (key.equals(txn.getString("C5".equals(type) ? "txn_ID" : "order_id"))) {
                return txn;
            }
        }
        return new JSONObject().put("error", "Unknown transaction");
    }

    private static JSONObject failure(String code, String message) throws JSONException {
        return new JSONObject().put("status", false)
                .put("result", new JSONObject().put("code", code).put("message", message));
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        Loopback.respond(exchange, 200, "application/json", body.toString());
    }

    /** The object's values in its key order, as the SDK joins them for a Checksum. */
    private static String values(JSONObject json) {
        StringBuilder values = new StringBuilder();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            values.append(json.opt(keys.next()));
        }
        return values.toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String hash(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
