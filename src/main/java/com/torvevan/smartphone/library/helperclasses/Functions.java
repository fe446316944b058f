/*
 * Static helpers: URL-style encoding and decoding of text, lenient int parsing, lookup of a node's
 * attribute by type, network state queries, and a blocking HTTP probe of the hub. The probe reads
 * the hub host from the app settings and uses HUB_PORT both for its request and for the WebSocket
 * URL it returns. Several helpers answer bad input with a fallback value such as "", -1 or null.
 */
package com.torvevan.smartphone.library.helperclasses;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.Node;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Static helpers of the library. */
public class Functions {

    public static final int HUB_PORT = 7681;
    /**
     * One client shared by every probe call, so OkHttp can reuse its connection pool and threads.
     */
    static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * URLDecoder also turns "+" into a space, so "a%20b+c" gives "a b c". Malformed input such as
     * "100%" makes decode throw, and the text is then returned unchanged.
     */
    public static String decodeUTF(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static String encodeUTF(String text) {
        try {
            // URLEncoder writes a space as "+" and a literal "+" as "%2B", so only spaces are
            // rewritten here: "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
            return URLEncoder.encode(text == null ? "" : text, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return "";
        }
    }

    public static int stringToIntReturnInt(String text) {
        try {
            // " 42 " gives 42. Null, non-numeric text or a value beyond int range gives -1, which
            // cannot be told apart from a real "-1".
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static Attribute getSpecialAttribute(Node node, int attributeType) {
        if (node == null) {
            return null;
        }
        // Returns the first attribute of that type in list order; null when the node is null or no
        // attribute matches.
        for (Attribute attribute : node.getAttributes()) {
            if (attribute.getAttributeType() == attributeType) {
                return attribute;
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; no request is
        // sent.
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public static String getCurrentSsid(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
        // The placeholder the platform reports when the SSID is not known is mapped to "".
        if (ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        // Strips the surrounding quotes, so "\"Net\"" gives "Net". The length check stops a lone
        // quote from reaching substring(1, 0).
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Asks the hub at the hub-address setting whether it is the hub with this uid. Blocking.
     * Returns {connection kind, hub state, "ws://ip:7681", "", client-mode state}; when no hub has this
     * uid, {"internet", "", "", "", ""} (the network answers, no hub does); null if nothing answers.
     */
    public static String[] getConnectionPathFromTheBoxAtStartOrAfterConectionChanged(Context context, String uid, String a, String app, String c) {
        String url = "http://" + AppSettings.getSettingsRef().getHubHost() + ":" + HUB_PORT + "/probe?uid=" + encodeUTF(uid);
        // Blocking network call, so it must run off the main thread. The try-with-resources closes
        // the response on every path.
        try (Response response = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            // A 404 means the host answered but is not the hub with this uid.
            if (response.code() == 404) {
                return new String[]{"internet", "", "", "", ""};
            }
            JSONObject json = new JSONObject(response.body().string());
            return new String[]{"local", json.optString("state"), "ws://" + json.optString("ip") + ":" + HUB_PORT, "",
                    json.optString("client_mode")};
        } catch (Exception e) {
            // Connection failures and unreadable bodies both give null.
            return null;
        }
    }
}
