// Stand-in for the auth SDK's small services: the apps service (the app library's list, the apps' icons and the
// workflow-action list) and the token-leak policy. It answers from the data it holds below; a test may replace it.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class CsdkRoutes implements StandInServer.Routes {
    static volatile String sApps = "{\"categories\":["
            + "{\"id\":\"photo\",\"name\":\"IDS_APPLIBRARY_CATEGORY_PHOTO\",\"sub_categories\":["
            + "{\"id\":\"edit\",\"name\":\"IDS_APPLIBRARY_SUBCATEGORY_EDIT\"},{\"id\":\"capture\",\"name\":\"IDS_APPLIBRARY_SUBCATEGORY_CAPTURE\"}]},"
            + "{\"id\":\"documents\",\"name\":\"IDS_APPLIBRARY_CATEGORY_DOCUMENTS\",\"sub_categories\":["
            + "{\"id\":\"sign\",\"name\":\"IDS_APPLIBRARY_SUBCATEGORY_SIGN\"}]}],"
            + "\"apps\":["
            + "{\"app_id\":\"photo-editor\",\"name\":\"Photo Editor\",\"developer_name\":\"Example Labs\",\"description\":\"Crop and retouch photos\",\"package_name\":\"com.example.photoeditor\",\"sub_categories\":[\"edit\"]},"
            + "{\"app_id\":\"camera-scan\",\"name\":\"Camera Scan\",\"developer_name\":\"Example Labs\",\"description\":\"Capture paper as PDF\",\"package_name\":\"com.example.camerascan\",\"sub_categories\":[\"capture\"]},"
            + "{\"app_id\":\"quick-sign\",\"name\":\"Quick Sign\",\"developer_name\":\"Paperless Co\",\"description\":\"Sign documents\",\"package_name\":\"com.example.quicksign\",\"sub_categories\":[\"sign\"]}]}";
    static volatile String sActions = "{\"actions\":["
            + "{\"action_id\":\"edit-photo\",\"type\":\"edit\",\"description\":\"Retouch\",\"package_name\":\"com.example.photoeditor\",\"image_url\":\"{server}/v1/resources/apps/android/com.example.photoeditor.png\",\"inputs\":[\"image/jpeg\",\"image/png\"]},"
            + "{\"action_id\":\"capture-page\",\"type\":\"capture\",\"description\":\"Scan a page\",\"package_name\":\"com.example.camerascan\",\"image_url\":\"{server}/v1/resources/apps/android/com.example.camerascan.png\",\"inputs\":[]}]}";
    static volatile String sPolicy = "{\"enableFiltering\":true,\"includeList\":[\"cc-api-storage.adobe.io\",\"127.0.0.1\"],"
            + "\"excludeList\":[],\"ignoreApps\":[],\"refreshInterval\":86400}";
    static volatile int sPolicyRequests;

    /** Replaces what the apps service serves (null: it answers 503, as a service that is down). */
    public static void setApps(String json) {
        sApps = json;
    }

    public static int policyRequests() {
        return sPolicyRequests;
    }

    @Override
    public void register(StandInServer server) {
        server.route("GET /v1/apps/android/*", exchange -> {
            String apps = sApps;
            if (apps == null) exchange.send(503, "{\"error\":\"unavailable\"}");
            else exchange.send(200, apps);
        });
        // each action names its icon on this server's own icon route
        server.route("GET /v1/actions/android", exchange -> exchange.send(200, sActions.replace("{server}", exchange.server.url())));
        server.route("GET /v1/resources/apps/android/*", exchange ->
                exchange.send(200, "image/png", icon(exchange.path().hashCode())));
        server.route("GET /v2/policy.json", exchange -> {
            sPolicyRequests++;
            exchange.send(200, sPolicy);
        });
    }

    /** A 16x16 icon of one colour (a colour per app). */
    private static byte[] icon(int seed) throws IOException {
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (seed >> 16);
                raw[i++] = (byte) (seed >> 8);
                raw[i++] = (byte) seed;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) data.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", data.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        byte[] name = type.getBytes("US-ASCII");
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
