// Stand-in routes of the store-integration service (AIS) that the paywall asks for its product catalogue
// and for claims of store receipts: it lists the catalogue it holds (for the signed-in user: nothing owned,
// every product active, no trial used) and refuses every claim, as it cannot check a store's receipt.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

final class AisRoutes implements StandInServer.Routes {
    /** The products the catalogue holds, per store: the app's subscriptions. */
    private static final Map<String, String[]> CATALOGUE = Map.of(
            "ANDROID", new String[] {"com.adobe.reader.pdfpack.android.1month", "com.adobe.reader.pdfpack.android.1year"},
            "SAMSUNG", new String[] {"com.adobe.reader.pdfpack.android.1month", "com.adobe.reader.pdfpack.android.1year"});

    @Override
    public void register(StandInServer server) {
        server.route("GET /ais/v3/products", this::products);
        server.route("POST /ais/v3/claim", this::claim);
    }

    private void products(StandInServer.Exchange exchange) throws IOException {
        if (exchange.user() == null) {
            refuse(exchange, 401, "ERR_INVALID_ACCESS_TOKEN", "sign in first");
            return;
        }
        Map<String, String> params = exchange.params();
        String[] products = CATALOGUE.get(params.get("store_name"));
        if (params.get("app_id") == null || params.get("store_name") == null) {
            refuse(exchange, 400, "ERR_MANDATORY_PARAM_MISSING", "app_id and store_name are required");
            return;
        }
        if (products == null) {
            refuse(exchange, 400, "ERR_INVALID_STORE", "unknown store " + params.get("store_name"));
            return;
        }
        JsonArray list = new JsonArray();
        for (String id : products) {
            JsonObject product = new JsonObject();
            product.addProperty("product_id", id);
            product.addProperty("product_store_ref", id);
            product.addProperty("level", 1);
            product.addProperty("product_active", true);
            product.addProperty("free_trial_consumed", false);
            product.addProperty("intro_offer_consumed", false);
            list.add(product);
        }
        JsonObject group = new JsonObject();
        group.addProperty("offer_group_id", "default");
        group.addProperty("offer_group_name", "Subscriptions");
        group.add("products", list);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject answer = new JsonObject();
        answer.addProperty("app_id", params.get("app_id"));
        answer.add("offer_groups", groups);
        exchange.send(200, answer.toString());
    }

    private void claim(StandInServer.Exchange exchange) throws IOException {
        refuse(exchange, 400, "ERR_RECEIPT_VALIDATION_FAILED", "the receipt could not be validated with the store");
    }

    private static void refuse(StandInServer.Exchange exchange, int status, String code, String message) throws IOException {
        exchange.http.getResponseHeaders().set("x-adobe-status", code);
        exchange.http.getResponseHeaders().set("x-adobe-status-message", message);
        exchange.send(status, "{\"error\":\"" + code + "\"}");
    }
}
