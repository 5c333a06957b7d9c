package com.solsatra.android.GAND.GloftFIEF.S800x480;

import android.content.Context;
import android.content.SharedPreferences;
import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android.GAND.GloftFIEF.crm.ConfigManager;
import com.solsatra.android.GAND.GloftFIEF.crm.HestiaRequest;
import com.solsatra.android.GAND.GloftFIEF.crm.HttpRequest;
import com.solsatra.android.wrapper.WrapperState;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.UUID;

/**
 * The client of the game's online services, at the address of the k_crm_url string: the config
 * ("hestia" tags: configs, asset URLs, device info) and the player profile ("std" tags). Each
 * request runs on its own thread; its answer goes to ConfigManager.onResult and
 * ProfileClient.onResult with the request's code, its tag, the body and the HTTP code, or the
 * error when no answer came. Every request names the player's credential.
 */
public final class ScreenInfo
{
    /**
     * Replaced by every request that got an answer, each from its own thread. With several
     * requests in flight, it holds the headers of whichever finished last.
     */
    private static Hashtable responseHeaders = new Hashtable();

    public static boolean isOnline() {
        return WrapperState.isNetworkAvailable();
    }

    /**
     * The federated sign-in's values (ScreenFacade's U, V and Aa): none, as none runs here.
     */
    public static String getScreenValueU() {
        return null;
    }

    public static String getScreenValueV() {
        return null;
    }

    public static String getScreenValueAa() {
        return null;
    }

    /**
     * The account that the player uses here: an anonymous one, made at the first call and kept.
     */
    public static String getCredential() {
        final SharedPreferences prefs = WrapperState.getContext().getSharedPreferences("crm", Context.MODE_PRIVATE);
        // Made once and kept in the "crm" preferences. commit writes it before returning, so the
        // next call reads the same credential.
        String credential = prefs.getString("credential", null);
        if (credential == null) {
            credential = "anonymous:" + UUID.randomUUID();
            prefs.edit().putString("credential", credential).commit();
        }
        return credential;
    }

    /**
     * The headers of the last answer that the config requests read (Etag).
     */
    public static Hashtable getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Asks for the config of a profile and variant, or for the one valid after a time
     * ("Y-MM-DD H:M:SZ"); the server answers 304 when etag is still its config's.
     */
    public static void requestConfig(final String id, final String profile, final String variant, final String validAfter, final String etag, final String tag) {
        request(HestiaRequest.REFRESH_CONFIG, tag, "config", new String[] { "id", id, "profile", profile, "variant", variant, "valid_after", validAfter }, 0, etag);
    }

    public static void requestAssetUrl(final String name, final String tag) {
        request(HestiaRequest.GET_ASSET_URL, tag, "asset", new String[] { "name", name }, 0, null);
    }

    public static void setDeviceInfo(final String id, final int sdk, final String os, final String device, final String tag) {
        // The SDK level goes as decimal text, e.g. 23 as "23".
        request(HestiaRequest.SET_DEVICE_INFO, tag, "device", new String[] { "id", id, "sdk", String.valueOf(sdk), "os", os, "device", device }, 1, null);
    }

    /**
     * Reads a player's profile ("me" is the credential's). The two middle arguments, null at
     * every call, are not sent.
     */
    public static void sendQuery(final String user, final String unused1, final String unused2, final String tag) {
        request(RequestIds.GET, tag, "profile/" + user, new String[0], 0, null);
    }

    /**
     * Sets one field of a profile (key and value), or sets or merges the whole of it (value, a JSON
     * object, with key null). The fourth argument, null at every call that the tree makes, is not
     * sent.
     */
    public static void sendUpdate(final String user, final String key, final String value, final String unused, final String operation, final String tag) {
        request(RequestIds.SET, tag, "profile/" + user, new String[] { "op", operation, "key", key, "value", value }, 1, null);
    }

    /**
     * Deletes the credential's profile.
     */
    public static void sendDelete(final String tag) {
        request(RequestIds.DELETE, tag, "profile/me", new String[0], 2, null);
    }

    /**
     * Sends the credential and the named values that are not null (name, value, name, value ...)
     * as a form; method 0 is GET, 1 POST, 2 DELETE.
     */
    private static void request(final int code, final String tag, final String path, final String[] values, final int method, final String etag) {
        // values holds name, value pairs and must have an even length, or values[i + 1] throws. A
        // null value is left out, so a null key in sendUpdate sends value alone. Names go
        // unencoded.
        String query = "credential=";
        try {
            query += URLEncoder.encode(getCredential(), "UTF-8");
            for (int i = 0; i < values.length; i += 2) {
                if (values[i + 1] != null) {
                    query += "&" + values[i] + "=" + URLEncoder.encode(values[i + 1], "UTF-8");
                }
            }
        }
        catch (IOException ex) {
        }
        // path is appended as it is, with no slash added.
        final String url = WrapperState.getContext().getString(R.string.k_crm_url) + path;
        final String form = query;
        new Thread() {
            @Override
            public void run() {
                final HttpRequest http = new HttpRequest(false);
                // Etag is kept from every answer so that requestConfig can send it back as
                // If-None-Match.
                http.addResponseHeader("Etag");
                if (etag != null) {
                    http.addRequestHeader("If-None-Match", etag);
                }
                http.execute(url, form, method);
                http.waitWhileInProgress();
                Exception error = null;
                // A response code of 0 means no answer came. The headers of the last answer are
                // kept then.
                if (http.responseCode == 0) {
                    error = http.exception != null ? http.exception : new IOException("no answer from " + url);
                }
                else {
                    responseHeaders = http.responseHeaders;
                }
                // Both listeners get every result, so each must go by code and tag to take only
                // its own.
                ConfigManager.onResult(code, http.result, tag, http.responseCode, error);
                ProfileClient.onResult(code, http.result, tag, http.responseCode, error);
            }
        }.start();
    }
}
