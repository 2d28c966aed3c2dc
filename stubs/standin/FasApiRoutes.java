// Stand-in for the app's own REST API (forms v1/v2, signatures, profiles, autocomplete, user init), the parts of
// the file service it uses (base_uris, upload, asset delete, download, page tiles) and the sign-in service's token
// check (ims/validate_token): routes of the local StandInServer; createform also takes a cloud storage stand-in asset. It keeps what each signed-in user sends and answers
// from it; every route but base_uris and the token check needs the bearer token the sign-in routes issued.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Routes registered through user() first answer with failWith when it is set, then reject a
 * request that has no known user with 401, then pass the handler that user's Store, created on
 * first use, and the path text after the route's '*'; handlers lock the Store while reading or
 * changing it. Forms need calls in order: an uploaded or cloud asset must exist before createform
 * makes a form keyed by the asset id, PUT formdata only stores a pending body, and POST
 * form/<id>/commit moves it into the committed data that GET formdata returns, with
 * hasUnsavedChanges telling whether a pending body still waits.
 */
public final class FasApiRoutes implements StandInServer.Routes {
    private static final String V1 = "/api/v1/", V2 = "/api/v2/", FILES = "/api/";

    /** When not 0, every route answers this status (a test's way to make the server fail). */
    public static volatile int failWith;

    private final Gson mGson = new Gson();
    private final Map<String, Store> mStores = new ConcurrentHashMap<>();

    /** What one user keeps on the server. */
    private static final class Store {
        final Map<String, String> assetNames = new LinkedHashMap<>();
        final Map<String, byte[]> assets = new LinkedHashMap<>();
        final Map<String, FormRecord> forms = new LinkedHashMap<>();
        final Map<String, JsonObject> signatures = new LinkedHashMap<>();
        final Map<String, JsonObject> suggestions = new LinkedHashMap<>();
        JsonElement profile;
        boolean initialised;
    }

    private static final class FormRecord {
        String title;
        Date lastAccessed = new Date();
        JsonObject committed;
        JsonObject pending;
    }

    private interface UserHandler {
        void handle(StandInServer.Exchange exchange, Store store, String id) throws IOException;
    }

    @Override
    public void register(StandInServer server) {
        server.route("GET " + FILES + "base_uris", this::baseUris);
        server.route("POST /ims/validate_token/v1", ex -> {
            Map<String, String> form = ex.params();
            String token = form.get("token");
            boolean valid = token != null && ex.server.userFor("Bearer " + token) != null;
            JsonObject answer = new JsonObject();
            answer.addProperty("valid", valid);
            if (!valid) answer.addProperty("reason", "bad_token");
            JsonObject issued = new JsonObject();
            issued.addProperty("client_id", form.get("client_id"));
            answer.add("token", issued);
            ex.send(200, answer.toString());
        });
        user(server, "POST " + FILES + "uux/unmanaged", this::upload);
        user(server, "DELETE " + FILES + "aax/assets/*", (ex, s, id) -> {
            synchronized (s) {
                if (s.assets.remove(id) == null) { error(ex, 404, "not_found", "no asset " + id); return; }
                s.assetNames.remove(id);
            }
            ex.send(204, "");
        });
        user(server, "GET " + FILES + "download/*", (ex, s, id) -> {
            byte[] pdf;
            synchronized (s) { pdf = s.assets.get(id); }
            if (pdf == null) error(ex, 404, "not_found", "no asset " + id);
            else ex.send(200, "application/pdf", pdf);
        });
        user(server, "GET " + FILES + "rrx/unmanaged/*", this::tile);
        user(server, "POST " + V1 + "inituser", (ex, s, id) -> {
            boolean isNew;
            synchronized (s) { isNew = !s.initialised; s.initialised = true; }
            ex.send(200, "{\"new_user\":" + isNew + "}");
        });
        user(server, "POST " + V2 + "forms", this::listForms);
        user(server, "POST " + V2 + "createform", this::createForm);
        user(server, "GET " + V1 + "formdata/*", this::getFormData);
        user(server, "PUT " + V1 + "formdata/*", (ex, s, id) -> {
            JsonObject body = JsonParser.parseString(ex.bodyText()).getAsJsonObject();
            synchronized (s) {
                FormRecord form = s.forms.get(id);
                if (form == null) { error(ex, 404, "not_found", "no form " + id); return; }
                form.pending = body;
            }
            ex.send(204, "");
        });
        user(server, "POST " + V1 + "form/*", (ex, s, id) -> {
            if (!id.endsWith("/commit")) { error(ex, 404, "not_found", ex.path()); return; }
            synchronized (s) {
                FormRecord form = s.forms.get(id.substring(0, id.length() - "/commit".length()));
                if (form == null) { error(ex, 404, "not_found", "no form " + id); return; }
                if (form.pending != null) form.committed = form.pending;
                form.pending = null;
                form.lastAccessed = new Date();
            }
            ex.send(204, "");
        });
        user(server, "GET " + V1 + "form/*", (ex, s, id) -> {
            String assetId = id.endsWith("/backgroundpdf") ? id.substring(0, id.length() - "/backgroundpdf".length()) : null;
            synchronized (s) {
                if (assetId == null || !s.forms.containsKey(assetId)) { error(ex, 404, "not_found", ex.path()); return; }
            }
            JsonObject url = new JsonObject();
            url.addProperty("uri", ex.server.url() + FILES + "download/" + assetId);
            ex.send(200, url.toString());
        });
        user(server, "DELETE " + V1 + "form/*", (ex, s, id) -> {
            synchronized (s) {
                if (s.forms.remove(id) == null) { error(ex, 404, "not_found", "no form " + id); return; }
            }
            ex.send(204, "");
        });
        user(server, "POST " + V1 + "signature", (ex, s, id) -> {
            JsonObject body = JsonParser.parseString(ex.bodyText()).getAsJsonObject();
            if (!body.has("imgData")) { error(ex, 400, "bad_request", "imgData missing"); return; }
            String assetId = UUID.randomUUID().toString();
            synchronized (s) { s.signatures.put(assetId, body); }
            ex.send(201, "{\"assetID\":\"" + assetId + "\",\"globalAssetID\":\"" + assetId + "\"}");
        });
        user(server, "GET " + V1 + "signature/*", (ex, s, id) -> {
            JsonObject signature;
            synchronized (s) { signature = s.signatures.get(id); }
            if (signature == null) { error(ex, 404, "not_found", "no signature " + id); return; }
            JsonObject answer = new JsonObject();
            answer.add("imgData", signature.get("imgData"));
            ex.send(200, answer.toString());
        });
        user(server, "GET " + V1 + "profiles", (ex, s, id) -> {
            JsonElement profile;
            synchronized (s) { profile = s.profile; }
            // a user who never stored a profile has an empty one
            ex.send(200, profile == null ? "{\"version\":1,\"profiles\":[]}" : profile.toString());
        });
        user(server, "POST " + V1 + "profiles", (ex, s, id) -> {
            JsonElement profile = JsonParser.parseString(ex.bodyText());
            synchronized (s) { s.profile = profile; }
            ex.send(200, "{}");
        });
        user(server, "GET " + V2 + "autoc", (ex, s, id) -> {
            JsonArray values = new JsonArray();
            synchronized (s) { s.suggestions.values().forEach(values::add); }
            JsonObject answer = new JsonObject();
            answer.add("values", values);
            ex.send(200, answer.toString());
        });
        user(server, "DELETE " + V2 + "autoc", (ex, s, id) -> {
            synchronized (s) { s.suggestions.clear(); }
            ex.send(200, "{}");
        });
        user(server, "POST " + V2 + "autoc", this::changeSuggestions);
    }

    /** Registers a route that needs a signed-in user; id is the rest of the path after a '*' route. */
    private void user(StandInServer server, String route, UserHandler handler) {
        String prefix = route.substring(route.indexOf(' ') + 1).replace("*", "");
        server.route(route, ex -> {
            if (failWith != 0) { error(ex, failWith, "server_error", "the server failed"); return; }
            String user = ex.user();
            if (user == null) { error(ex, 401, "unauthorized", "invalid or expired token"); return; }
            String id = ex.path().length() > prefix.length() ? ex.path().substring(prefix.length()) : "";
            handler.handle(ex, mStores.computeIfAbsent(user, u -> new Store()), id);
        });
    }

    private static void error(StandInServer.Exchange ex, int status, String code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", code);
        error.addProperty("message", message);
        ex.send(status, error.toString());
    }

    private void baseUris(StandInServer.Exchange ex) throws IOException {
        String base = ex.server.url();
        JsonObject uris = new JsonObject();
        uris.addProperty("ims", base + "/");
        uris.addProperty("api", base + V1);
        uris.addProperty("download", base + FILES + "download/");
        uris.addProperty("upload", base + FILES + "uux/");
        for (String name : Arrays.asList("ui_helpers", "users", "rendition", "send_api", "prefs", "cloud_do_not_use")) {
            uris.addProperty(name, base + FILES);
        }
        ex.send(200, uris.toString());
    }

    /** Multipart upload: a "metadata" JSON part (with "name") and the file part. */
    private void upload(StandInServer.Exchange ex, Store s, String id) throws IOException {
        String type = ex.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) { error(ex, 400, "bad_request", "not multipart"); return; }
        byte[] body = ex.body();
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String name = null, fileName = null;
        byte[] file = null;
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headersStart = at + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (headers.contains("name=\"metadata\"")) {
                JsonObject meta = JsonParser.parseString(new String(content, StandardCharsets.UTF_8)).getAsJsonObject();
                if (meta.has("name")) name = meta.get("name").getAsString();
            } else {
                file = content;
                int f = headers.indexOf("filename=\"");
                if (f >= 0) fileName = headers.substring(f + 10, headers.indexOf('"', f + 10));
            }
            at = next;
        }
        if (file == null) { error(ex, 400, "bad_request", "no file part"); return; }
        String assetId = UUID.randomUUID().toString();
        synchronized (s) {
            s.assets.put(assetId, file);
            s.assetNames.put(assetId, name != null ? name : fileName != null ? fileName : assetId + ".pdf");
        }
        ex.send(201, "{\"sc_id\":\"" + assetId + "\"}");
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The first page of an asset, drawn small as a PNG. */
    private void tile(StandInServer.Exchange ex, Store s, String id) throws IOException {
        String assetId = id.endsWith("/tile") ? id.substring(0, id.length() - "/tile".length()) : id;
        byte[] pdf;
        synchronized (s) { pdf = s.assets.get(assetId); }
        if (pdf == null || !id.endsWith("/tile")) { error(ex, 404, "not_found", "no asset " + assetId); return; }
        try (PDDocument document = PDDocument.load(pdf)) {
            BufferedImage image = new PDFRenderer(document).renderImageWithDPI(0, 24);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            ex.send(200, "image/png", png.toByteArray());
        }
    }

    private void listForms(StandInServer.Exchange ex, Store s, String id) throws IOException {
        JsonObject page = JsonParser.parseString(ex.bodyText()).getAsJsonObject();
        int size = page.has("pagesize") ? page.get("pagesize").getAsInt() : 10;
        int from = page.has("pagekey") && !page.get("pagekey").isJsonNull() ? page.get("pagekey").getAsInt() : 0;
        List<Map.Entry<String, FormRecord>> forms;
        synchronized (s) { forms = new ArrayList<>(s.forms.entrySet()); }
        forms.sort((a, b) -> b.getValue().lastAccessed.compareTo(a.getValue().lastAccessed));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, FormRecord> entry : forms.subList(Math.min(from, forms.size()), Math.min(from + size, forms.size()))) {
            JsonObject form = new JsonObject();
            form.addProperty("assetID", entry.getKey());
            form.addProperty("id", entry.getKey());
            form.addProperty("title", entry.getValue().title);
            form.addProperty("lastAccessed", utc.format(entry.getValue().lastAccessed));
            form.addProperty("type", "form");
            list.add(form);
        }
        JsonObject answer = new JsonObject();
        answer.add("forms", list);
        if (from + size < forms.size()) answer.addProperty("next_pagekey", from + size);
        ex.send(200, answer.toString());
    }

    private void createForm(StandInServer.Exchange ex, Store s, String id) throws IOException {
        JsonObject body = JsonParser.parseString(ex.bodyText()).getAsJsonObject();
        String assetId = body.has("assetID") ? body.get("assetID").getAsString() : null;
        Map.Entry<String, byte[]> cloud = assetId == null ? null : DcApiRoutes.asset(ex.user(), assetId);
        synchronized (s) {
            if (cloud != null && !s.assets.containsKey(assetId)) { // an asset uploaded to the cloud storage
                s.assets.put(assetId, cloud.getValue());
                s.assetNames.put(assetId, cloud.getKey());
            }
            if (assetId == null || !s.assets.containsKey(assetId)) { error(ex, 404, "not_found", "no asset " + assetId); return; }
            FormRecord form = s.forms.computeIfAbsent(assetId, a -> new FormRecord());
            form.title = s.assetNames.get(assetId);
        }
        ex.send(201, "{\"formId\":\"" + assetId + "\"}");
    }

    /** The committed form: {values: {values: ValuesDto}, form: {form: FormDto, name, source, ...}}. */
    private void getFormData(StandInServer.Exchange ex, Store s, String id) throws IOException {
        FormRecord form;
        JsonObject data;
        boolean unsaved;
        synchronized (s) {
            form = s.forms.get(id);
            if (form == null) { error(ex, 404, "not_found", "no form " + id); return; }
            data = form.committed;
            unsaved = form.pending != null;
        }
        JsonObject values = new JsonObject();
        if (data != null && data.has("values")) {
            values.add("values", data.get("values"));
        } else {
            JsonObject empty = new JsonObject();
            empty.add("formValues", new JsonObject());
            empty.addProperty("version", 2);
            values.add("values", empty);
        }
        JsonObject formAnswer = new JsonObject();
        formAnswer.add("form", data != null && data.has("form") ? data.get("form") : JsonNull.INSTANCE);
        formAnswer.addProperty("name", form.title);
        formAnswer.addProperty("source", "upload");
        formAnswer.addProperty("type", "form");
        formAnswer.addProperty("hasUnsavedChanges", unsaved);
        JsonObject answer = new JsonObject();
        answer.add("values", values);
        answer.add("form", formAnswer);
        ex.send(200, mGson.toJson(answer));
    }

    /** POST autoc adds ({add, formID}) or removes ({remove}) suggestions. */
    private void changeSuggestions(StandInServer.Exchange ex, Store s, String id) throws IOException {
        JsonObject body = JsonParser.parseString(ex.bodyText()).getAsJsonObject();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        synchronized (s) {
            if (body.has("add")) {
                for (JsonElement value : body.getAsJsonArray("add")) {
                    JsonObject entry = s.suggestions.computeIfAbsent(value.getAsString(), v -> {
                        JsonObject e = new JsonObject();
                        e.addProperty("v", v);
                        e.addProperty("f", 0);
                        e.addProperty("n", 0);
                        e.add("forms", new JsonArray());
                        return e;
                    });
                    entry.addProperty("n", entry.get("n").getAsInt() + 1);
                    entry.addProperty("t", today);
                    if (body.has("formID") && !entry.getAsJsonArray("forms").contains(body.get("formID"))) {
                        entry.getAsJsonArray("forms").add(body.get("formID"));
                        entry.addProperty("f", entry.getAsJsonArray("forms").size());
                    }
                }
            } else if (body.has("remove")) {
                for (JsonElement value : body.getAsJsonArray("remove")) s.suggestions.remove(value.getAsString());
            } else {
                error(ex, 400, "bad_request", "neither add nor remove");
                return;
            }
        }
        ex.send(200, "{}");
    }
}
