// Stand-in route of the licensing service (NGL mobile profile) that the licence check asks: it always
// refuses. A signed-in user gets a denied profile (no licence) with the refresh interval that tells the app
// how long it may keep that answer; to a click on the purchase banner it answers with the store's purchase
// workflow (start_purchase), as a licensing server does for a user without a licence. Without a signed-in
// user it answers 401.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.UUID;

/**
 * Builds the denied profile for the bearer token's user on every call, adding the purchase
 * workflow only when the body's workflowResult has type BANNER_WORKFLOW. The body must be a JSON
 * object; anything else throws, and the dispatcher answers 500.
 */
final class NglRoutes implements StandInServer.Routes {
    /** How long, in milliseconds, the app may keep the answer before asking again: one day. */
    static final long APP_REFRESH_INTERVAL = 24L * 60 * 60 * 1000;

    @Override
    public void register(StandInServer server) {
        server.route("POST /mobile_profile/nul/v2", this::profile);
    }

    private void profile(StandInServer.Exchange exchange) throws IOException {
        String user = exchange.user();
        if (user == null) {
            exchange.send(401, "{\"error\":\"invalid access token\"}");
            return;
        }
        JsonObject refresh = new JsonObject();
        refresh.addProperty("appRefreshInterval", APP_REFRESH_INTERVAL);
        JsonObject control = new JsonObject();
        control.add("cacheRefreshControl", refresh);
        JsonObject userProfile = new JsonObject();
        userProfile.addProperty("userId", user);
        userProfile.addProperty("accountType", "type1");
        JsonObject mobileProfile = new JsonObject();
        mobileProfile.addProperty("id", UUID.randomUUID().toString());
        mobileProfile.addProperty("profileStatus", "PROFILE_DENIED");
        mobileProfile.add("userProfile", userProfile);
        mobileProfile.add("controlProfile", control);
        mobileProfile.add("relationshipProfile", new JsonArray());
        JsonObject answer = new JsonObject();
        answer.addProperty("mobileProfileSpecVersion", "1.0");
        answer.add("mobileProfile", mobileProfile);
        JsonObject request = JsonParser.parseString(exchange.bodyText()).getAsJsonObject();
        JsonObject workflowResult = request.has("workflowResult") ? request.getAsJsonObject("workflowResult") : null;
        if (workflowResult != null && "BANNER_WORKFLOW".equals(workflowResult.get("type").getAsString())) {
            JsonObject workflow = new JsonObject();
            workflow.addProperty("type", "APP_STORE_WORKFLOW");
            workflow.addProperty("version", "1");
            workflow.addProperty("id", "start_purchase");
            workflow.addProperty("instanceId", UUID.randomUUID().toString());
            workflow.addProperty("onAbort", "CONTINUE");
            answer.add("workflow", workflow);
        } else {
            answer.add("workflow", null);
        }
        exchange.http.getResponseHeaders().set("x-request-id", UUID.randomUUID().toString());
        exchange.send(200, answer.toString());
    }
}
