// Stand-in for the cloud storage API (dc-api) and its search service: the discovery document, whose operation
// URIs point back at this server, and the folders, assets (single and block upload, metadata, download), user,
// storage limits, recent searches and USS search that the app calls, kept in memory per signed-in user.
// POST /standin/dcapi/quota?bytes=N sets the calling user's storage quota (a full account), and
// POST /standin/dcapi/throttle?seconds=N makes the service answer 429 (Retry-After: N) for N seconds, as an
// overloaded server does; only tests call it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DcApiRoutes implements StandInServer.Routes {
    private static final long QUOTA = 2L * 1024 * 1024 * 1024;
    private static final int BLOCK_SIZE = 5 * 1024 * 1024;
    private static final int FREE_CONVERSIONS = 0;
    private static final int COMBINE_DOCUMENTS = 20;

    private final Map<String, Store> mStores = new ConcurrentHashMap<>();
    private final Map<String, Upload> mUploads = new ConcurrentHashMap<>();
    private final Map<String, String[]> mTickets = new ConcurrentHashMap<>();
    private volatile long mThrottledUntil;
    private volatile String mRetryAfter;
    private StandInServer mServer;
    private static volatile DcApiRoutes sRegistered;

    private static final class Folder {
        String id, name, parentId;
        final String created = Instant.now().toString();
    }

    private static final class Asset {
        String id, name, parentId, type;
        byte[] bytes;
        String created = Instant.now().toString(), modified = created, lastAccess = created;
        Integer lastPagenum;
        String bookmarks;
        boolean favorite;
    }

    private static final class Upload {
        String user, assetId, contentType;
        long size;
        final Map<Integer, byte[]> blocks = new ConcurrentHashMap<>();
        String resultAssetId;
    }

    private static final class Store {
        final Map<String, Folder> folders = new LinkedHashMap<>();
        final Map<String, Asset> assets = new LinkedHashMap<>();
        final List<JsonObject> recentSearches = new ArrayList<>();
        String rootId, documentsId;
        int recentSearchesVersion;
        long quota = QUOTA;

        long used() {
            long used = 0;
            for (Asset a : assets.values()) used += a.bytes.length;
            return used;
        }
    }

    @Override
    public void register(StandInServer server) {
        mServer = server;
        sRegistered = this;
        server.route("POST /standin/dcapi/throttle", ex -> {
            int seconds = Integer.parseInt(ex.params().getOrDefault("seconds", "60"));
            mRetryAfter = String.valueOf(seconds);
            mThrottledUntil = System.currentTimeMillis() + seconds * 1000L;
            ex.send(200, "{}");
        });
        server.route("POST /standin/dcapi/quota", signedIn((ex, s) -> {
            s.quota = Long.parseLong(ex.params().getOrDefault("bytes", String.valueOf(QUOTA)));
            ex.send(200, "{}");
        }));
        server.route("GET /discovery", ex -> {
            if (throttled(ex)) return;
            ex.send(200, "application/vnd.adobe.dc+json", discovery(ex.server.url()).getBytes(StandardCharsets.UTF_8));
        });
        server.route("GET /folders/root", signedIn((ex, s) -> {
            JsonObject o = new JsonObject();
            o.addProperty("folder_id", s.rootId);
            o.addProperty("uri", folderUri(s.rootId));
            ex.send(200, o.toString());
        }));
        server.route("GET /folders/system", signedIn((ex, s) -> {
            JsonObject folder = new JsonObject();
            folder.addProperty("folder_id", s.documentsId);
            folder.addProperty("uri", folderUri(s.documentsId));
            JsonObject roots = new JsonObject();
            roots.add("document_cloud", folder);
            JsonObject o = new JsonObject();
            o.add("roots", roots);
            ex.send(200, o.toString());
        }));
        server.route("GET /folders/*", signedIn(this::listFolder));
        server.route("POST /assets", signedIn(this::upload));
        server.route("POST /assets/block_upload", signedIn(this::blockUploadInitialize));
        server.route("PUT /uploads/*", this::putBlock);
        server.route("POST /uploads/*", signedIn(this::blockUploadFinalize));
        server.route("GET /uploads/*", signedIn(this::uploadStatus));
        server.route("GET /assets/*", signedIn(this::getAsset));
        server.route("PUT /assets/*", signedIn(this::putAsset));
        server.route("DELETE /assets/*", signedIn(this::deleteAsset));
        server.route("GET /download/*", ex -> {
            String[] ticket = mTickets.get(ex.path().substring("/download/".length()));
            Asset asset = ticket == null ? null : store(ticket[0]).assets.get(ticket[1]);
            if (asset == null) ex.send(404, "{\"error\":{\"code\":\"NotFound\"}}");
            else ex.send(200, asset.type, asset.bytes);
        });
        server.route("GET /user", signedIn(this::user));
        server.route("GET /user/storage/document_cloud", signedIn((ex, s) -> ex.send(200, "{\"encryption_key_status\":\"disabled\"}")));
        server.route("GET /user/limits/storage/document_cloud", signedIn((ex, s) -> {
            JsonObject o = new JsonObject();
            o.addProperty("storage_quota", s.quota);
            o.addProperty("storage_used", s.used());
            o.addProperty("storage_remaining", s.quota - s.used());
            ex.send(200, o.toString());
        }));
        server.route("GET /user/state/recent_searches", signedIn(this::getRecentSearches));
        server.route("POST /user/state/recent_searches", signedIn((ex, s) -> {
            synchronized (s) {
                s.recentSearches.add(0, JsonParser.parseString(ex.bodyText()).getAsJsonObject());
                s.recentSearchesVersion++;
            }
            ex.send(201, "{}");
        }));
        server.route("DELETE /user/state/recent_searches", signedIn((ex, s) -> {
            synchronized (s) {
                s.recentSearches.clear();
                s.recentSearchesVersion++;
            }
            ex.send(204, "");
        }));
        server.route("POST /search*", signedIn(this::search));
    }

    private interface UserHandler {
        void handle(StandInServer.Exchange exchange, Store store) throws IOException;
    }

    private StandInServer.Handler signedIn(UserHandler handler) {
        return ex -> {
            if (throttled(ex)) return;
            String user = ex.user();
            if (user == null) {
                ex.send(401, "{\"error\":{\"code\":\"Unauthorized\",\"message\":\"no valid access token\"}}");
                return;
            }
            Store store = store(user);
            synchronized (store) {
                handler.handle(ex, store);
            }
        };
    }

    private boolean throttled(StandInServer.Exchange ex) throws IOException {
        if (System.currentTimeMillis() >= mThrottledUntil) return false;
        ex.http.getResponseHeaders().set("Retry-After", mRetryAfter);
        ex.send(429, "{\"error\":{\"code\":\"TooManyRequests\",\"message\":\"throttled\"}}");
        return true;
    }

    private Store store(String user) {
        return mStores.computeIfAbsent(user, u -> {
            Store s = new Store();
            Folder root = newFolder(s, "root", null);
            s.rootId = root.id;
            s.documentsId = newFolder(s, "Documents", root.id).id;
            return s;
        });
    }

    /** A user's asset as its name and bytes, or null: the app's REST stand-in makes forms of these. */
    static Map.Entry<String, byte[]> asset(String user, String id) {
        Store s = sRegistered == null || user == null ? null : sRegistered.mStores.get(user);
        if (s == null) return null;
        synchronized (s) {
            Asset a = s.assets.get(id);
            return a == null ? null : new java.util.AbstractMap.SimpleEntry<>(a.name, a.bytes);
        }
    }

    private static String newId() {
        return "urn:aaid:sc:us:" + UUID.randomUUID();
    }

    private static Folder newFolder(Store s, String name, String parentId) {
        Folder f = new Folder();
        f.id = newId();
        f.name = name;
        f.parentId = parentId;
        s.folders.put(f.id, f);
        return f;
    }

    private String base() {
        return mServer.url();
    }

    private String folderUri(String id) {
        return base() + "/folders/" + id;
    }

    private String assetUri(String id) {
        return base() + "/assets/" + id;
    }

    /** The id at the end of a folder or asset URI. */
    private static String idOf(String uri) {
        if (uri == null) return null;
        String path = uri.replaceFirst("^[a-z]+://[^/]+", "");
        String[] parts = path.split("/");
        return parts.length > 2 ? java.net.URLDecoder.decode(parts[2], StandardCharsets.UTF_8) : null;
    }

    // ---- discovery

    private String discovery(String base) {
        String p = "application/vnd.adobe.dc+json;profile=\"" + base + "/schemas/";
        JsonObject templates = new JsonObject();
        templates.addProperty("folder_uri", base + "/folders/{folder_id}");
        templates.addProperty("asset_uri", base + "/assets/{asset_id}");
        templates.addProperty("search_uri", base + "/search");
        JsonObject assets = new JsonObject();
        assets.add("upload", op("POST", base + "/assets", p, new String[]{"asset_v1.json"}, null,
                new String[]{"parameters", "asset_upload_parameters_v1.json"}));
        assets.add("download_uri", op("GET", "{+asset_uri}/download_uri", p, new String[]{"asset_uri_download_v1.json"}, null, null, "make_ticket"));
        assets.add("download", op("GET", "{+download_uri}", p, null, null, null));
        assets.add("delete", op("DELETE", "{+asset_uri}", p, null, null, null));
        assets.add("get_metadata", op("GET", "{+asset_uri}/metadata", p, new String[]{"asset_metadata_basic_v1.json"}, null, null));
        assets.add("get_metadata_field", op("GET", "{+asset_uri}/metadata/{fields}", p, new String[]{"asset_metadata_field_v1.json"}, null, null));
        assets.add("put_metadata_field", op("PUT", "{+asset_uri}/metadata/{fields}", p, null, new String[]{"asset_metadata_field_v1.json"}, null));
        assets.add("delete_metadata_field", op("DELETE", "{+asset_uri}/metadata/{fields}", p, null, null, null));
        assets.add("block_upload_initialize", op("POST", base + "/assets/block_upload", p,
                new String[]{"asset_block_upload_initialize_v1.json"}, new String[]{"asset_block_upload_initialize_parameters_v1.json"}, null));
        assets.add("block_upload_finalize", op("POST", "{+asset_block_upload_finalize_uri}", p,
                new String[]{"asset_block_upload_finalize_v1.json"}, new String[]{"asset_block_upload_finalize_parameters_v1.json"}, null));
        assets.add("upload_status", op("GET", "{+asset_upload_status_monitor_uri}", p, new String[]{"upload_status_v1.json"}, null, null));
        JsonObject folders = new JsonObject();
        folders.add("get_root", op("GET", base + "/folders/root", p, new String[]{"root_v1.json"}, null, null));
        folders.add("get_system_folders", op("GET", base + "/folders/system", p, new String[]{"system_folders_v1.json"}, null, null));
        folders.add("list", op("GET", "{+folder_uri}/members", p, new String[]{"folder_listing_v1.json"}, null, null,
                "order_by", "sort_order", "page_size", "metadata"));
        JsonObject users = new JsonObject();
        users.add("get_user", op("GET", base + "/user", p, new String[]{"user_v1.json"}, null, null, "fields"));
        users.add("get_storage_document_cloud", op("GET", base + "/user/storage/document_cloud", p, new String[]{"user_storage_document_cloud_v1.json"}, null, null));
        users.add("get_limits_storage_document_cloud", op("GET", base + "/user/limits/storage/document_cloud", p, new String[]{"user_limits_storage_document_cloud_v1.json"}, null, null));
        users.add("get_state_recentsearches", op("GET", base + "/user/state/recent_searches", p, new String[]{"recent_searches_v1.json"}, null, null));
        users.add("post_state_recentsearches", op("POST", base + "/user/state/recent_searches", p, null, new String[]{"recent_search_v1.json"}, null));
        users.add("delete_state_recentsearches", op("DELETE", base + "/user/state/recent_searches", p, null, null, null));
        JsonObject resources = new JsonObject();
        resources.add("assets", assets);
        resources.add("folders", folders);
        resources.add("users", users);
        JsonObject doc = new JsonObject();
        doc.addProperty("expiry", Instant.now().getEpochSecond() + 24 * 3600);
        doc.add("templates", templates);
        doc.add("resources", resources);
        return doc.toString();
    }

    private static JsonObject op(String method, String uri, String profile, String[] accept, String[] contentType,
                                 String[] part, String... uriParameters) {
        JsonObject o = new JsonObject();
        o.addProperty("http_method", method);
        o.addProperty("uri", uri);
        if (accept != null) o.add("accept", types(profile, accept));
        if (contentType != null) o.add("content_type", types(profile, contentType));
        if (part != null) {
            JsonObject parameter = new JsonObject();
            parameter.addProperty("name", part[0]);
            parameter.add("content_type", types(profile, new String[]{part[1]}));
            JsonArray parts = new JsonArray();
            parts.add(parameter);
            o.add("form_data_parameters", parts);
        }
        if (uriParameters.length > 0) {
            JsonArray list = new JsonArray();
            for (String name : uriParameters) {
                JsonObject u = new JsonObject();
                u.addProperty("name", name);
                list.add(u);
            }
            o.add("uri_parameters", list);
        }
        return o;
    }

    private static JsonObject types(String profile, String[] keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) o.addProperty(key, profile + key + "\"");
        return o;
    }

    // ---- folders

    private void listFolder(StandInServer.Exchange ex, Store s) throws IOException {
        String[] parts = ex.path().split("/");
        Folder folder = parts.length == 4 && parts[3].equals("members") ? s.folders.get(parts[2]) : null;
        if (folder == null) {
            ex.send(404, "{\"error\":{\"code\":\"NotFound\"}}");
            return;
        }
        JsonArray members = new JsonArray();
        for (Folder f : s.folders.values()) {
            if (folder.id.equals(f.parentId)) {
                JsonObject m = new JsonObject();
                m.addProperty("name", f.name);
                m.addProperty("folder_id", f.id);
                m.addProperty("folder_uri", folderUri(f.id));
                m.addProperty("type", "application/vnd.adobe.directory+json");
                m.addProperty("created", f.created);
                m.addProperty("modified", f.created);
                members.add(m);
            }
        }
        for (Asset a : s.assets.values()) {
            if (folder.id.equals(a.parentId)) members.add(assetJson(a));
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", folder.name);
        o.addProperty("uri", folderUri(folder.id));
        if (folder.parentId != null) o.addProperty("parent_uri", folderUri(folder.parentId));
        o.addProperty("total_members", members.size());
        o.add("members", members);
        ex.send(200, o.toString());
    }

    private JsonObject assetJson(Asset a) {
        JsonObject m = new JsonObject();
        m.addProperty("name", a.name);
        m.addProperty("asset_id", a.id);
        m.addProperty("asset_uri", assetUri(a.id));
        m.addProperty("uri", assetUri(a.id));
        m.addProperty("parent_uri", folderUri(a.parentId));
        m.addProperty("type", a.type);
        m.addProperty("size", a.bytes.length);
        m.addProperty("created", a.created);
        m.addProperty("modified", a.modified);
        if (a.lastAccess != null) m.addProperty("last_access", a.lastAccess);
        if (a.lastPagenum != null) m.addProperty("last_pagenum", a.lastPagenum);
        if (a.bookmarks != null) m.addProperty("bookmarks", a.bookmarks);
        m.addProperty("favorite", a.favorite);
        return m;
    }

    // ---- assets

    /** Places a new asset, renaming it when the folder holds the name and the caller asked for that. */
    private JsonObject place(Store s, byte[] bytes, String name, String type, String parentUri, String onDupName,
                             StandInServer.Exchange ex) throws IOException {
        String parentId = parentUri != null ? idOf(parentUri) : s.documentsId;
        if (!s.folders.containsKey(parentId)) {
            ex.send(404, "{\"error\":{\"code\":\"ParentNotFound\"}}");
            return null;
        }
        if (s.used() + bytes.length > s.quota) {
            ex.send(403, "{\"error\":{\"code\":\"StorageQuotaExceeded\",\"message\":\"not enough storage left\"}}");
            return null;
        }
        String finalName = name;
        for (int n = 1; nameTaken(s, parentId, finalName); n++) {
            if (!"auto_rename".equals(onDupName)) {
                ex.send(409, "{\"error\":{\"code\":\"NameConflict\",\"message\":\"" + name + " exists\"}}");
                return null;
            }
            int dot = name.lastIndexOf('.');
            finalName = dot > 0 ? name.substring(0, dot) + " (" + n + ")" + name.substring(dot) : name + " (" + n + ")";
        }
        Asset a = new Asset();
        a.id = newId();
        a.name = finalName;
        a.parentId = parentId;
        a.type = type != null ? type : "application/octet-stream";
        a.bytes = bytes;
        s.assets.put(a.id, a);
        JsonObject o = assetJson(a);
        if (!finalName.equals(name)) {
            JsonObject rename = new JsonObject();
            rename.addProperty("name", finalName);
            o.add("rename_info", rename);
        }
        return o;
    }

    private static boolean nameTaken(Store s, String parentId, String name) {
        for (Asset a : s.assets.values()) {
            if (parentId.equals(a.parentId) && a.name.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    private void upload(StandInServer.Exchange ex, Store s) throws IOException {
        Map<String, Part> parts = multipart(ex);
        Part file = parts.get("file");
        if (file == null) {
            ex.send(400, "{\"error\":{\"code\":\"MissingFile\"}}");
            return;
        }
        JsonObject params = parts.containsKey("parameters")
                ? JsonParser.parseString(new String(parts.get("parameters").bytes, StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        String name = params.has("name") ? params.get("name").getAsString() : file.fileName;
        JsonObject o = place(s, file.bytes, name, file.contentType, string(params, "parent_uri"), string(params, "on_dup_name"), ex);
        if (o != null) ex.send(201, o.toString());
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private void blockUploadInitialize(StandInServer.Exchange ex, Store s) throws IOException {
        JsonObject body = JsonParser.parseString(ex.bodyText()).getAsJsonObject();
        Upload u = new Upload();
        u.user = ex.user();
        u.size = body.get("size").getAsLong();
        u.contentType = string(body, "content_type");
        u.assetId = idOf(string(body, "asset_uri"));
        String id = UUID.randomUUID().toString();
        mUploads.put(id, u);
        JsonArray links = new JsonArray();
        for (long i = 0, n = Math.max(1, (u.size + BLOCK_SIZE - 1) / BLOCK_SIZE); i < n; i++) {
            JsonObject link = new JsonObject();
            link.addProperty("uri", base() + "/uploads/" + id + "/blocks/" + i);
            links.add(link);
        }
        JsonObject finalize = new JsonObject();
        finalize.addProperty("uri", base() + "/uploads/" + id + "/finalize");
        JsonObject linkSet = new JsonObject();
        linkSet.add("upload_links", links);
        linkSet.add("finalize_link", finalize);
        JsonObject o = new JsonObject();
        o.add("_links", linkSet);
        o.addProperty("block_size", BLOCK_SIZE);
        o.addProperty("upload_info", id);
        ex.send(201, o.toString());
    }

    private void putBlock(StandInServer.Exchange ex) throws IOException {
        String[] parts = ex.path().split("/");
        Upload u = parts.length == 5 ? mUploads.get(parts[2]) : null;
        if (u == null || !"blocks".equals(parts[3])) {
            ex.send(404, "{\"error\":{\"code\":\"NoSuchUpload\"}}");
            return;
        }
        u.blocks.put(Integer.parseInt(parts[4]), ex.body());
        ex.send(200, "");
    }

    private void blockUploadFinalize(StandInServer.Exchange ex, Store s) throws IOException {
        String[] parts = ex.path().split("/");
        Upload u = parts.length == 4 ? mUploads.get(parts[2]) : null;
        if (u == null || !"finalize".equals(parts[3]) || !u.user.equals(ex.user())) {
            ex.send(404, "{\"error\":{\"code\":\"NoSuchUpload\"}}");
            return;
        }
        JsonObject body = JsonParser.parseString(ex.bodyText()).getAsJsonObject();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (JsonElement link : body.getAsJsonObject("_links").getAsJsonArray("upload_links")) {
            String uri = link.getAsJsonObject().get("uri").getAsString();
            byte[] block = u.blocks.get(Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1)));
            if (block == null) {
                ex.send(400, "{\"error\":{\"code\":\"MissingBlock\",\"message\":\"" + uri + "\"}}");
                return;
            }
            all.write(block);
        }
        byte[] bytes = all.toByteArray();
        String md5 = string(body, "content_md5");
        if (bytes.length != u.size || (md5 != null && !md5.equals(md5(bytes)))) {
            ex.send(400, "{\"error\":{\"code\":\"ContentMismatch\",\"message\":\"size or md5 differs\"}}");
            return;
        }
        JsonObject o;
        String target = body.has("asset_uri") ? idOf(string(body, "asset_uri")) : u.assetId;
        if (target != null) {
            Asset a = s.assets.get(target);
            if (a == null) {
                ex.send(404, "{\"error\":{\"code\":\"NotFound\"}}");
                return;
            }
            a.bytes = bytes;
            a.modified = Instant.now().toString();
            o = assetJson(a);
        } else {
            o = place(s, bytes, string(body, "name"), u.contentType, string(body, "parent_uri"), string(body, "on_dup_name"), ex);
            if (o == null) return;
        }
        u.resultAssetId = o.get("asset_id").getAsString();
        u.blocks.clear();
        o.addProperty("asset_uri", assetUri(u.resultAssetId));
        JsonObject monitor = new JsonObject();
        monitor.addProperty("uri", base() + "/uploads/" + parts[2] + "/status");
        o.add("monitor_link", monitor);
        ex.send(201, o.toString());
    }

    private void uploadStatus(StandInServer.Exchange ex, Store s) throws IOException {
        String[] parts = ex.path().split("/");
        Upload u = parts.length == 4 ? mUploads.get(parts[2]) : null;
        if (u == null || u.resultAssetId == null) {
            ex.send(404, "{\"error\":{\"code\":\"NoSuchUpload\"}}");
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("asset_uri", assetUri(u.resultAssetId));
        result.addProperty("asset_id", u.resultAssetId);
        JsonObject o = new JsonObject();
        o.addProperty("status", "done");
        o.add("asset_result", result);
        ex.send(200, o.toString());
    }

    private static String md5(byte[] bytes) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "/assets/{id}[/metadata[/{field}]|/download_uri]" of the caller's assets. */
    private Asset assetOf(StandInServer.Exchange ex, Store s, String[] parts) throws IOException {
        Asset a = parts.length >= 3 ? s.assets.get(parts[2]) : null;
        if (a == null) ex.send(404, "{\"error\":{\"code\":\"NotFound\",\"message\":\"no such asset\"}}");
        return a;
    }

    private void getAsset(StandInServer.Exchange ex, Store s) throws IOException {
        String[] parts = ex.path().split("/");
        Asset a = assetOf(ex, s, parts);
        if (a == null) return;
        if (parts.length == 4 && parts[3].equals("download_uri")) {
            String ticket = UUID.randomUUID().toString();
            mTickets.put(ticket, new String[]{ex.user(), a.id});
            ex.send(200, "{\"uri\":\"" + base() + "/download/" + ticket + "\"}");
        } else if (parts.length == 4 && parts[3].equals("metadata")) {
            ex.send(200, assetJson(a).toString());
        } else if (parts.length == 5 && parts[3].equals("metadata")) {
            JsonObject all = assetJson(a);
            JsonObject o = new JsonObject();
            if (all.has(parts[4])) o.add(parts[4], all.get(parts[4]));
            ex.send(200, o.toString());
        } else {
            ex.send(404, "{\"error\":{\"code\":\"NotFound\"}}");
        }
    }

    private void putAsset(StandInServer.Exchange ex, Store s) throws IOException {
        String[] parts = ex.path().split("/");
        Asset a = assetOf(ex, s, parts);
        if (a == null) return;
        if (parts.length != 5 || !parts[3].equals("metadata")) {
            ex.send(404, "{\"error\":{\"code\":\"NotFound\"}}");
            return;
        }
        JsonElement value = JsonParser.parseString(ex.bodyText()).getAsJsonObject().get(parts[4]);
        switch (parts[4]) {
            case "last_access": a.lastAccess = value.getAsString(); break;
            case "last_pagenum": a.lastPagenum = value.getAsInt(); break;
            case "bookmarks": a.bookmarks = value.getAsString(); break;
            case "favorite": a.favorite = value.getAsBoolean(); break;
            default:
                ex.send(400, "{\"error\":{\"code\":\"ReadOnlyField\"}}");
                return;
        }
        ex.send(200, "{}");
    }

    private void deleteAsset(StandInServer.Exchange ex, Store s) throws IOException {
        String[] parts = ex.path().split("/");
        Asset a = assetOf(ex, s, parts);
        if (a == null) return;
        if (parts.length == 3) {
            s.assets.remove(a.id);
        } else if (parts.length == 5 && parts[3].equals("metadata") && parts[4].equals("last_access")) {
            a.lastAccess = null;
        } else {
            ex.send(400, "{\"error\":{\"code\":\"ReadOnlyField\"}}");
            return;
        }
        ex.send(204, "");
    }

    // ---- user

    private void user(StandInServer.Exchange ex, Store s) throws IOException {
        String fields = ex.params().getOrDefault("fields", "identity");
        JsonObject o = new JsonObject();
        String user = ex.user();
        for (String field : fields.split(",")) {
            switch (field.trim().replace('/', '_')) {
                case "identity": {
                    JsonObject identity = new JsonObject();
                    identity.addProperty("id", user);
                    identity.addProperty("display_name", user.contains("@") ? user.substring(0, user.indexOf('@')) : user);
                    identity.addProperty("country_code", "US");
                    o.add("identity", identity);
                    break;
                }
                case "subscriptions": {
                    // the stand-in has no store: every user is on the free plan, with no conversions left
                    JsonObject subscriptions = new JsonObject();
                    subscriptions.add("subscriptions", new JsonArray());
                    o.add("subscriptions", subscriptions);
                    break;
                }
                case "limits_conversions": {
                    JsonObject limits = new JsonObject();
                    for (String k : new String[]{"export_pdf_conversions", "create_pdf_conversions", "optimize_pdf_ops",
                            "organize_pdf_conversions", "combine_pdf_conversions"}) {
                        JsonObject limit = new JsonObject();
                        limit.addProperty("limit", FREE_CONVERSIONS);
                        limit.addProperty("remaining", FREE_CONVERSIONS);
                        limits.add(k, limit);
                    }
                    JsonObject documents = new JsonObject();
                    documents.addProperty("limit", COMBINE_DOCUMENTS);
                    limits.add("combine_pdf_documents", documents);
                    o.add("limits_conversions", limits);
                    break;
                }
                case "limits_acrobat":
                    o.add("limits_acrobat", JsonParser.parseString("{\"acrobat_pro\":false}"));
                    break;
                case "storage_document_cloud":
                    o.add("storage_document_cloud", JsonParser.parseString("{\"encryption_key_status\":\"disabled\"}"));
                    break;
                default:
                    break;
            }
        }
        ex.send(200, o.toString());
    }

    private void getRecentSearches(StandInServer.Exchange ex, Store s) throws IOException {
        String etag = "\"" + s.recentSearchesVersion + "\"";
        ex.http.getResponseHeaders().set("ETag", etag);
        if (etag.equals(ex.header("If-None-Match"))) {
            ex.send(304, "");
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject search : s.recentSearches) list.add(search);
        JsonObject o = new JsonObject();
        o.add("recent_searches", list);
        ex.send(200, o.toString());
    }

    // ---- USS search

    private void search(StandInServer.Exchange ex, Store s) throws IOException {
        JsonObject request = JsonParser.parseString(ex.bodyText()).getAsJsonObject();
        String q = request.has("q") && !request.get("q").isJsonNull() ? request.get("q").getAsString().trim().toLowerCase(Locale.ROOT) : "";
        int limit = request.has("limit") ? request.get("limit").getAsInt() : 50;
        List<String> containers = new ArrayList<>();
        if (request.has("container") && request.getAsJsonObject("container").has("asset_id")) {
            for (JsonElement e : request.getAsJsonObject("container").getAsJsonArray("asset_id")) containers.add(e.getAsString());
        }
        List<Asset> hits = new ArrayList<>();
        for (Asset a : s.assets.values()) {
            boolean matches = q.isEmpty() || q.equals("*") || a.name.toLowerCase(Locale.ROOT).contains(q);
            if (matches && (containers.isEmpty() || inAny(s, a.parentId, containers))) hits.add(a);
        }
        Comparator<Asset> byModified = Comparator.comparing(a -> a.modified);
        boolean ascending = request.has("sort_order") && "asc".equals(request.get("sort_order").getAsString());
        hits.sort(ascending ? byModified : byModified.reversed());
        JsonArray items = new JsonArray();
        for (Asset a : hits.subList(0, Math.min(limit, hits.size()))) {
            JsonObject item = new JsonObject();
            item.addProperty("asset_id", a.id);
            item.addProperty("asset_name", a.name);
            item.addProperty("type", a.type);
            item.addProperty("asset_type", "file");
            item.addProperty("document_cloud_asset_type", "asset");
            item.addProperty("parent_id", a.parentId);
            item.addProperty("size", a.bytes.length);
            item.addProperty("create_date", a.created);
            item.addProperty("modify_date", a.modified);
            item.addProperty("repository_created_date", a.created);
            item.addProperty("repository_last_modified_date", a.modified);
            if (a.lastAccess != null) item.addProperty("last_access_date", a.lastAccess);
            JsonArray ownership = new JsonArray();
            ownership.add("private");
            item.add("ownership_types", ownership);
            items.add(item);
        }
        JsonObject set = new JsonObject();
        set.addProperty("name", "document_cloud");
        set.addProperty("total_hits", hits.size());
        set.add("items", items);
        JsonArray sets = new JsonArray();
        sets.add(set);
        JsonObject o = new JsonObject();
        o.add("result_sets", sets);
        ex.send(200, "application/vnd.adobe.search-response+json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean inAny(Store s, String folderId, List<String> containers) {
        for (String id = folderId; id != null; id = s.folders.containsKey(id) ? s.folders.get(id).parentId : null) {
            for (String c : containers) if (c.equalsIgnoreCase(id)) return true;
        }
        return false;
    }

    // ---- multipart/form-data

    private static final class Part {
        String fileName, contentType;
        byte[] bytes;
    }

    private static Map<String, Part> multipart(StandInServer.Exchange ex) throws IOException {
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = ex.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = ex.body();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            String name = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            part.bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            if (name != null) parts.put(name, part);
            pos = next + 2;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
