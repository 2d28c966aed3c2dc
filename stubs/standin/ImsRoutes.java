// Stand-in for the IMS sign-in server (and, behind it, the Google/Facebook/Apple sign-in that IMS trusts): a
// plain in-memory account store that signs users up and in, trades provider tokens for accounts, refreshes and
// revokes tokens, and can hold an account at a terms/age/email step until it is continued. Not the real service.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps accounts, refresh tokens and pending-step continuations in static maps, so every instance
 * shares them and they last only as long as the class loader. A token grant finds its user by
 * password, provider, refresh token or continuation. While that user has a pending step, it
 * answers 403 with a fresh continuation; otherwise it hands out a bearer token issued by
 * StandInServer.
 */
public final class ImsRoutes implements StandInServer.Routes {
    private static final long TOKEN_LIFETIME_MS = 24 * 3600 * 1000L;

    static final class User {
        final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24) + "@AdobeID";
        String email, password, displayName;
        String pendingStep;
    }

    /** Accounts by email (Adobe IDs) or by "provider:subject" (social sign-in). */
    private static final Map<String, User> sAccounts = new ConcurrentHashMap<>();
    private static final Map<String, User> sRefreshTokens = new ConcurrentHashMap<>();
    private static final Map<String, User> sContinuations = new ConcurrentHashMap<>();

    /** An Adobe ID that exists before the app runs (tests). */
    public static void addUser(String email, String password, String displayName) {
        User u = new User();
        u.email = email;
        u.password = password;
        u.displayName = displayName;
        sAccounts.put(email.toLowerCase(), u);
    }

    /** Holds an account at a step ("tou_required", "age_verification_required", "email_verification_required"). */
    public static void requireStep(String email, String step) {
        sAccounts.get(email.toLowerCase()).pendingStep = step;
    }

    /** Ends every refresh token of an account, as when its password changes elsewhere. */
    public static void revokeRefreshTokens(String email) {
        sRefreshTokens.values().removeIf(u -> email.equals(u.email));
    }

    /** Ends every step still waiting to be continued, as the server does after a while. */
    public static void expireSteps() {
        sContinuations.clear();
    }

    @Override
    public void register(StandInServer server) {
        server.route("POST /ims/token/v1", this::token);
        server.route("POST /ims/signup/v1", this::signUp);
        server.route("GET /ims/profile/v1", this::profile);
        server.route("POST /ims/logout/v1", this::logout);
        server.route("POST /ims/social_providers/v1", this::socialProviders);
    }

    private static void error(StandInServer.Exchange ex, int status, String error, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("message", message);
        ex.send(status, o.toString());
    }

    private void token(StandInServer.Exchange ex) throws IOException {
        Map<String, String> p = ex.params();
        if (isBlank(p.get("client_id"))) {
            error(ex, 400, "invalid_client", "A client id is required.");
            return;
        }
        User user;
        switch (String.valueOf(p.get("grant_type"))) {
            case "password":
                user = sAccounts.get(String.valueOf(p.get("username")).trim().toLowerCase());
                if (user == null || !user.password.equals(p.get("password"))) {
                    error(ex, 401, "invalid_credentials", "The email address or password is incorrect.");
                    return;
                }
                break;
            case "social":
                user = socialAccount(p);
                if (user == null) {
                    error(ex, 401, "invalid_credentials", "The provider did not confirm this account.");
                    return;
                }
                break;
            case "refresh_token":
                user = sRefreshTokens.get(String.valueOf(p.get("refresh_token")));
                if (user == null) {
                    error(ex, 400, "invalid_grant", "The session has ended; sign in again.");
                    return;
                }
                break;
            case "continuation":
                user = sContinuations.remove(String.valueOf(p.get("continuation_token")));
                if (user == null) {
                    error(ex, 400, "invalid_grant", "This step has expired; sign in again.");
                    return;
                }
                user.pendingStep = null;
                break;
            default:
                error(ex, 400, "unsupported_grant_type", "Unknown grant type.");
                return;
        }
        if (user.pendingStep != null) {
            String continuation = UUID.randomUUID().toString();
            sContinuations.put(continuation, user);
            JsonObject o = new JsonObject();
            o.addProperty("error", user.pendingStep);
            o.addProperty("continuation_token", continuation);
            ex.send(403, o.toString());
            return;
        }
        sendTokens(ex, user, "refresh_token".equals(p.get("grant_type")) ? p.get("refresh_token") : null);
    }

    /** Apple accounts sign in with their own email and password here; Google and Facebook hand a token. */
    private static User socialAccount(Map<String, String> p) {
        String provider = String.valueOf(p.get("provider"));
        if ("apple".equals(provider)) {
            String email = String.valueOf(p.get("username")).trim().toLowerCase();
            // The first Apple sign-in with an email creates that account with whatever password it
            // carries, so any password works once and later sign-ins must match it.
            User user = sAccounts.computeIfAbsent("apple:" + email, k -> {
                User u = new User();
                u.email = email;
                u.password = p.get("password");
                u.displayName = email.split("@")[0];
                return u;
            });
            return java.util.Objects.equals(user.password, p.get("password")) ? user : null;
        }
        String token = p.get("idp_token");
        if (isBlank(token)) return null;
        // A Google ID token is a JWT whose payload names the account; a Facebook token names nothing.
        JsonObject claims = null;
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Only the payload is read and its signature is never checked, so any three-part token
        // with a sub signs in as that account; any other token string is itself the account key.
        String subject = claims != null && claims.has("sub") ? claims.get("sub").getAsString() : token;
        final JsonObject c = claims;
        return sAccounts.computeIfAbsent(provider + ":" + subject, k -> {
            User u = new User();
            u.email = c != null && c.has("email") ? c.get("email").getAsString() : subject + "@" + provider + ".example";
            u.displayName = c != null && c.has("name") ? c.get("name").getAsString() : provider + " user";
            u.password = "";
            return u;
        });
    }

    private void signUp(StandInServer.Exchange ex) throws IOException {
        Map<String, String> p = ex.params();
        String email = String.valueOf(p.get("email")).trim().toLowerCase();
        if (isBlank(p.get("client_id")) || isBlank(p.get("email")) || isBlank(p.get("password")) || !email.contains("@")) {
            error(ex, 400, "invalid_request", "Enter a valid email address and a password.");
            return;
        }
        if (sAccounts.containsKey(email)) {
            error(ex, 409, "user_exists", "An account with this email address already exists.");
            return;
        }
        User u = new User();
        u.email = email;
        u.password = p.get("password");
        u.displayName = (String.valueOf(p.getOrDefault("first_name", "")) + " " + p.getOrDefault("last_name", "")).trim();
        sAccounts.put(email, u);
        sendTokens(ex, u, null);
    }

    private static void sendTokens(StandInServer.Exchange ex, User user, String refreshToken) throws IOException {
        if (refreshToken == null) {
            refreshToken = UUID.randomUUID().toString();
            sRefreshTokens.put(refreshToken, user);
        }
        JsonObject o = new JsonObject();
        o.addProperty("access_token", ex.server.issueToken(user.id));
        o.addProperty("refresh_token", refreshToken);
        // Access tokens issued here never expire whatever expires_in says; only logout's
        // revokeToken removes them.
        o.addProperty("expires_in", TOKEN_LIFETIME_MS);
        o.addProperty("device_token", Integer.toHexString(user.id.hashCode()));
        ex.send(200, o.toString());
    }

    private User byId(String id) {
        for (User u : sAccounts.values()) if (u.id.equals(id)) return u;
        return null;
    }

    private void profile(StandInServer.Exchange ex) throws IOException {
        User u = ex.user() == null ? null : byId(ex.user());
        if (u == null) {
            error(ex, 401, "invalid_token", "The access token is not valid.");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("email", u.email);
        o.addProperty("displayName", u.displayName);
        o.addProperty("countryCode", "US");
        o.addProperty("account_type", "type1");
        ex.send(200, o.toString());
    }

    private void logout(StandInServer.Exchange ex) throws IOException {
        String access = ex.params().get("access_token");
        if (access != null) ex.server.revokeToken(access);
        ex.send(200, "{}");
    }

    private void socialProviders(StandInServer.Exchange ex) throws IOException {
        String provider = String.valueOf(ex.params().get("provider"));
        JsonObject o = new JsonObject();
        o.addProperty("enabled", provider.equals("google") || provider.equals("facebook") || provider.equals("apple"));
        ex.send(200, o.toString());
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
