package software.dorvevia.safesahihsearch;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class HttpHandler {
    private static final String TAG = HttpHandler.class.getSimpleName();
    private static final String API_URL = "https://www.googleapis.com/customsearch/v1";

    /** GETs reqUrl and returns the body, or null when it fails. The system property
     * customsearch.url, when set, takes the place of API_URL. */
    public String makeServiceCall(String reqUrl) {
        String base = System.getProperty("customsearch.url");
        if (base != null && reqUrl.startsWith(API_URL)) {
            reqUrl = base + reqUrl.substring(API_URL.length());
        }
        try (InputStream in = new URL(reqUrl).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            return null;
        }
    }
}
