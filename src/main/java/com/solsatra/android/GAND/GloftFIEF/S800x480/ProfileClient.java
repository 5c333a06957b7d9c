/*
 * Client for a remote player profile, kept locally as an encrypted and encoded string. A caller
 * starts one operation at a time through start (via setup, startRefresh or its own array). A
 * RequestThread then runs the matching method, stores its return in lastStatus and sets
 * resultReady, which takeResult consumes. Those methods send requests through ScreenInfo and block
 * in awaitResponse until onResult posts a response with the matching request id and action name.
 * The response state is static and shared across the process, while the key and profile strings
 * belong to the instance. createProfile must succeed before the other operations, which return -28
 * until ready is set.
 */
package com.solsatra.android.GAND.GloftFIEF.S800x480;

import com.solsatra.android.GAND.GloftFIEF.crm.ConfigManager;
import com.solsatra.android.GAND.GloftFIEF.crm.GLLib;
import java.io.IOException;

public final class ProfileClient
{
    private static int httpCode;
    /**
     * Request id of the latest response, or -1 when none is waiting; onResult writes it after the
     * other response fields.
     */
    private static volatile int lastCode;
    private static String lastResult;
    private static String lastAction;
    private static Exception lastError;
    /**
     * Holds each awaited request's outcome (0, an HTTP code above 200, or -1 on error), then the
     * finished operation's return, written by RequestThread.
     */
    static int lastStatus;
    /**
     * Created lazily by getInstance; reset clears it, so the next call builds a client with no key
     * that is not ready.
     */
    private static ProfileClient instance = null;
    /**
     * Encryption key used by encodeProfile and decryptProfile; it is set by setup and stays null
     * before that.
     */
    private String key;
    /**
     * Encoded copy of the last fetched profile; refreshProfile clears it when the response is
     * empty.
     */
    String encryptedProfile;
    /**
     * Encoded template whose field names and value classes decide which fields applyFilter and
     * updateProfile keep.
     */
    String encryptedBase;
    String userId;
    boolean ready;
    /**
     * True from start until the RequestThread finishes; while it is set, start refuses new work.
     */
    static boolean busy;
    /**
     * Set when a RequestThread ends; takeResult clears it.
     */
    static boolean resultReady;
    static int requestType;
    
    static
    {
        ProfileClient.lastCode = -1;
        ProfileClient.lastError = null;
        ProfileClient.lastStatus = 0;
        ProfileClient.instance = null;
        ProfileClient.busy = false;
        ProfileClient.resultReady = false;
    }
    
    public ProfileClient() {
        this.key = null;
        this.ready = false;
    }
    
    public static ProfileClient getInstance() {
        if (ProfileClient.instance == null) {
            ProfileClient.instance = new ProfileClient();
        }
        return ProfileClient.instance;
    }
    
    public static void reset() {
        ProfileClient.instance = null;
    }
    
    public final boolean isReady() {
        return this.ready;
    }
    
    /**
     * Reports the finished request type once: after a refresh completes, the first call returns 1
     * and later calls return -1 until another request ends.
     */
    public static int takeResult() {
        if (ProfileClient.resultReady) {
            ProfileClient.resultReady = false;
            return ProfileClient.requestType;
        }
        return -1;
    }
    
    public static int getLastStatus() {
        return ProfileClient.lastStatus;
    }
    
    // Starts a background request unless one is already running.
    public boolean start(final Object[] array) {
        if (!ProfileClient.busy) {
            ProfileClient.busy = true;
            // array[0] must be an Integer request type. RequestThread casts the remaining elements
            // by that type, for example args[1] as a ProductInfo and args[2] as a String for types
            // 4, 5 and 6.
            ProfileClient.requestType = ((Integer)array[0]).intValue();
            new RequestThread(this, array).start();
            return true;
        }
        return false;
    }
    
    public final boolean startRefresh() {
        return this.start(new Object[] { new Integer(1) });
    }
    
    /**
     * Queues profile creation for the user; a session placeholder, when present, replaces the given
     * key.
     */
    public final boolean setup(final String user, final String key) {
        final Object[] array = new Object[2];
        // Type 0 makes RequestThread call createProfile with args[1] as the user. The key is set
        // before the thread starts, because createProfile encodes with it.
        array[0] = new Integer(0);
        array[1] = user;
        final String placeholder = ConfigManager.getInstance().getPlaceholder();
        if (placeholder == null) {
            this.key = key;
        }
        else {
            this.key = placeholder;
        }
        return this.start(array);
    }
    
    public final int loadProfile(final ProductInfo productInfo) {
        // Decrypts the stored profile into the caller's object; returns -28 before the client is
        // ready.
        if (!this.ready) {
            return -28;
        }
        return this.decryptProfile(this.encryptedProfile, productInfo);
    }
    
    /**
     * Copies only field name into productInfo; -27 when the profile lacks it.
     */
    public final int getField(final String name, final ProductInfo productInfo) {
        if (!this.ready) {
            return -28;
        }
        // The whole stored profile is decrypted on every call, even for a single field.
        final ProductInfo profile = new ProductInfo();
        final int status;
        if ((status = this.decryptProfile(this.encryptedProfile, profile)) != 0) {
            return status;
        }
        if (profile.get(name) != null) {
            productInfo.put(name, profile.get(name));
            return 0;
        }
        return -27;
    }
    
    // Builds the template profile that later updates are filtered against.
    final int createProfile(final String user) {
        if (!this.ready) {
            // Offline returns -21 and leaves every field unchanged.
            if (!ScreenInfo.isOnline()) {
                return -21;
            }
            this.encryptedProfile = "";
            this.userId = user;
            // The values here are fixed samples; the later filters read only each field's presence
            // and the class of its value.
            final ProductInfo productInfo = new ProductInfo();
            productInfo.put("credential", "gllive:myuser");
            productInfo.put("created", "2012-01-10 13:37:17Z");
            productInfo.put("modified", "2012-01-10 13:37:17Z");
            productInfo.put("last_session", "2012-01-10 13:37:17Z");
            productInfo.putInt("total_spent", 123);
            productInfo.put("total_spent_currency", "eur");
            productInfo.put("last_purchase", "2012-01-10 13:37:17Z");
            productInfo.put("adid", "fsdfsfd");
            productInfo.put("operation", "fasdfsdf");
            final ProductInfo[] devices = new ProductInfo[1];
            devices[0] = new ProductInfo();
            devices[0].put("id", "id");
            devices[0].put("model", "Samsung_GT-I9000");
            devices[0].put("carrier", "WIFI Country Operation");
            final ProductInfo[] stores = new ProductInfo[2];
            stores[0] = new ProductInfo();
            stores[0].put("name", "ios");
            stores[0].put("currency", "usd");
            stores[1] = new ProductInfo();
            stores[1].put("name", "creditcard");
            stores[1].put("currency", "pes");
            devices[0].put("valid_stores", stores);
            devices[0].put("download_code", "12312313");
            productInfo.put("devices", devices);
            productInfo.putInt("level", 3);
            productInfo.putInt("xp", 1000);
            productInfo.putInt("total_playtime", 144);
            productInfo.put("country", "ca");
            productInfo.put("language", "fr");
            final ProductInfo productInfo2 = new ProductInfo();
            productInfo2.putInt("cash", 123);
            productInfo2.putInt("coins", 123);
            productInfo.put("inventory", productInfo2);
            this.encryptedBase = this.encodeProfile(productInfo);
            final int refreshProfile;
            // The client becomes ready only when the first fetch succeeds; the wait for it ends
            // either way.
            if ((refreshProfile = this.refreshProfile()) == 0) {
                this.ready = true;
            }
            ConfigManager.cancel();
            return refreshProfile;
        }
        // An already ready client does nothing and reports 0.
        return 0;
    }
    
    /**
     * Sends only the first key of productInfo. It returns -29 for an empty input and -31 when
     * filtering drops that value or changes its text. Example: {"level":5} passes because the
     * template's level is also an Integer, and "5" equals "5". On success the profile is fetched
     * again so the stored copy matches the server.
     */
    final int setField(final ProductInfo productInfo, final String s) {
        if (!this.ready) {
            return -28;
        }
        if (productInfo.size > 0) {
            final String key = productInfo.keys[0];
            final ProductInfo field = new ProductInfo();
            field.put(key, productInfo.get(key));
            this.applyFilter(field);
            if (field.get(key) != null && field.get(key).toString().compareTo(productInfo.get(key).toString()) == 0) {
                ScreenInfo.sendUpdate(this.userId, key, field.get(key).toString(), s, "set", "stdSetProfileField");
                this.awaitResponse(RequestIds.SET, "stdSetProfileField");
                final int lastStatus;
                if ((lastStatus = ProfileClient.lastStatus) == 0) {
                    return this.refreshProfile();
                }
                return lastStatus;
            }
            return -31;
        }
        return -29;
    }
    
    /**
     * Builds the profile to send by laying the filtered input over the current profile. It sends
     * the result with "set" and then refetches the profile.
     */
    int updateProfile(final ProductInfo productInfo, final String s) {
        if (!this.ready) {
            return -28;
        }
        final ProductInfo productInfo2 = new ProductInfo();
        final ProductInfo productInfo3 = new ProductInfo();
        if (this.decryptProfile(this.encryptedProfile, productInfo2) == 0 && this.decryptProfile(this.encryptedBase, productInfo3) == 0) {
            for (int i = productInfo.size, n = 0; n < i; ++n) {
                final String key = productInfo.keys[n];
                // Keeps keys that start with "_", and keys whose input value class is the same as,
                // or a superclass of, the template value's class. With an Integer in the template,
                // an Integer input is kept and a String is dropped.
                if (key != null && (key.indexOf("_") == 0 || (productInfo3.get(key) != null && productInfo.get(key).getClass().isAssignableFrom(productInfo3.get(key).getClass())))) {
                    productInfo2.put(key, productInfo.get(key));
                }
            }
            // Rewrites the caller's object with the merged profile, so the caller's own data is
            // replaced.
            productInfo.load(productInfo2.toString());
        }
        ScreenInfo.sendUpdate(this.userId, null, productInfo.toString(), s, "set", "stdUpdateProfile");
        this.awaitResponse(RequestIds.SET, "stdUpdateProfile");
        final int lastStatus;
        if ((lastStatus = ProfileClient.lastStatus) == 0) {
            return this.refreshProfile();
        }
        return lastStatus;
    }
    
    /**
     * Filters the caller's object in place before sending it with "merge", so rejected fields are
     * removed from it.
     */
    int mergeProfile(final ProductInfo productInfo, final String s) {
        if (!this.ready) {
            return -28;
        }
        this.applyFilter(productInfo);
        ScreenInfo.sendUpdate(this.userId, null, productInfo.toString(), s, "merge", "stdMergeProfile");
        this.awaitResponse(RequestIds.SET, "stdMergeProfile");
        final int lastStatus;
        if ((lastStatus = ProfileClient.lastStatus) == 0) {
            return this.refreshProfile();
        }
        return lastStatus;
    }
    
    /**
     * After a successful delete, refreshProfile gets a 404 and recreates a minimal profile, so the
     * client stays ready.
     */
    final int deleteProfile() {
        if (!this.ready) {
            return -28;
        }
        ScreenInfo.sendDelete("stdDeleteProfile");
        this.awaitResponse(RequestIds.DELETE, "stdDeleteProfile");
        final int lastStatus;
        if ((lastStatus = ProfileClient.lastStatus) == 0) {
            return this.refreshProfile();
        }
        return lastStatus;
    }
    
    /**
     * Copies the current fields that do not start with "_", deletes the profile, then writes those
     * fields back. Only "_" fields disappear.
     */
    final int deleteCustomTemplateProfile() {
        if (!this.ready) {
            return -28;
        }
        final ProductInfo productInfo = new ProductInfo();
        ProductInfo productInfo2 = new ProductInfo();
        if (this.decryptProfile(this.encryptedProfile, productInfo) != 0) {
            productInfo2 = productInfo;
        }
        else {
            for (int i = productInfo.size, j = 0; j < i; ++j) {
                final String key = productInfo.keys[j];
                if (key != null && key.indexOf("_") != 0) {
                    productInfo2.put(key, productInfo.get(key));
                }
            }
        }
        ScreenInfo.sendDelete("stdDelCTDelProfile");
        this.awaitResponse(RequestIds.DELETE, "stdDelCTDelProfile");
        final int lastStatus;
        if ((lastStatus = ProfileClient.lastStatus) == 0) {
            // The write-back runs only after the delete succeeds; its own failure status is
            // returned instead of refreshing.
            ScreenInfo.sendUpdate(this.userId, null, productInfo2.toString(), null, "set", "stdDelCTSetProfile");
            this.awaitResponse(RequestIds.SET, "stdDelCTSetProfile");
            final int lastStatus2;
            if ((lastStatus2 = ProfileClient.lastStatus) == 0) {
                return this.refreshProfile();
            }
            return lastStatus2;
        }
        return lastStatus;
    }
    
    // Fetches the profile; on 404 a minimal profile is created first.
    final int refreshProfile() {
        ScreenInfo.sendQuery(this.userId, null, null, "stdRefreshGetProfile");
        this.awaitResponse(RequestIds.GET, "stdRefreshGetProfile");
        int n;
        // Any failure other than 404 is returned unchanged.
        if ((n = ProfileClient.lastStatus) != 0) {
            if (ProfileClient.lastStatus == 404) {
                final ProductInfo productInfo = new ProductInfo();
                // A missing profile is created with total_playtime 0 and then fetched again;
                // failure at either step returns that status.
                productInfo.putInt("total_playtime", 0);
                ScreenInfo.sendUpdate(this.userId, null, productInfo.toString(), null, "set", "stdRefreshSetProfile");
                this.awaitResponse(RequestIds.SET, "stdRefreshSetProfile");
                if ((n = ProfileClient.lastStatus) != 0) {
                    return n;
                }
                ScreenInfo.sendQuery(this.userId, null, null, "stdRefreshGetProfile");
                this.awaitResponse(RequestIds.GET, "stdRefreshGetProfile");
                if ((n = ProfileClient.lastStatus) != 0) {
                    return n;
                }
            }
            else {
                return n;
            }
        }
        // A null or empty response clears the stored profile and returns -30.
        if (ProfileClient.lastResult != null && ProfileClient.lastResult.length() > 0) {
            // The response text is parsed and re-encrypted with the key, so the stored form is
            // what decryptProfile expects.
            this.encryptedProfile = this.encodeProfile(new ProductInfo(ProfileClient.lastResult));
            final String property;
            if ((property = System.getProperty("DebugMode")) != null && property.equals("true")) {
                return 0;
            }
        }
        else {
            this.encryptedProfile = "";
            return -30;
        }
        return 0;
    }
    
    /**
     * Returns -24 when decoding fails; otherwise it loads the decrypted text into the given object
     * and returns 0.
     */
    private int decryptProfile(final String encoded, final ProductInfo productInfo) {
        byte[] bytes;
        try {
            bytes = GLLib.decode(encoded);
        }
        catch (IOException ex) {
            return -24;
        }
        productInfo.load(new String(GLLib.decrypt(bytes, this.key, true)));
        return 0;
    }
    
    // Keeps only private fields (leading '_') and fields typed like the template profile.
    private int applyFilter(final ProductInfo productInfo) {
        final ProductInfo productInfo2 = new ProductInfo();
        final int decryptProfile;
        // If the template can't be decoded, returns that status and leaves the input unchanged.
        if ((decryptProfile = this.decryptProfile(this.encryptedBase, productInfo2)) != 0) {
            return decryptProfile;
        }
        final ProductInfo productInfo3 = new ProductInfo();
        for (int i = productInfo.size, j = 0; j < i; ++j) {
            final String key = productInfo.keys[j];
            if (key != null && (key.indexOf("_") == 0 || (productInfo2.get(key) != null && productInfo.get(key).getClass().isAssignableFrom(productInfo2.get(key).getClass())))) {
                productInfo3.put(key, productInfo.get(key));
            }
        }
        // The input is rewritten to the kept fields. With a template whose level is an Integer,
        // {"_x":1,"level":"a"} becomes {"_x":1}.
        productInfo.load(productInfo3.toString());
        return 0;
    }
    
    final String encodeProfile(final ProductInfo productInfo) {
        // The profile text goes through the key's encryption, then encoding; decryptProfile
        // reverses both steps.
        return GLLib.encode(GLLib.encrypt(productInfo.toString().getBytes(), this.key, true));
    }
    
    // Records the response of a request whose action name starts with "std"; the code comes last,
    // so a poller that sees it sees the rest of the response.
    public static void onResult(final int lastCode, final String lastResult, final String lastAction, final int httpCode, final Exception lastError) {
        // Responses for other action names are ignored, so they never end a wait here.
        if (lastAction.startsWith("std")) {
            ProfileClient.lastResult = lastResult;
            ProfileClient.lastAction = lastAction;
            ProfileClient.httpCode = httpCode;
            ProfileClient.lastError = lastError;
            ProfileClient.lastCode = lastCode;
        }
    }
    
    // Polls until the response for the given request and action has arrived.
    private void awaitResponse(final int code, final String action) {
        boolean waiting = true;
        do {
            // Waits for both request id and action name to match, sleeping 100 ms between checks,
            // with no timeout; the response may have come before the wait began.
            if (ProfileClient.lastCode == code && ProfileClient.lastAction.equals(action)) {
                // Taken, so a later wait can't match it.
                ProfileClient.lastCode = -1;
                // An HTTP code above 200 becomes lastStatus and the wait ends; a 404 here drives
                // the create path in refreshProfile.
                if (ProfileClient.httpCode > 200) {
                    ProfileClient.lastStatus = ProfileClient.httpCode;
                }
                else {
                    // A code of 200 or below with no error counts as success; the loop exits and
                    // lastStatus becomes 0.
                    if (ProfileClient.lastError == null) {
                        waiting = false;
                        continue;
                    }
                    // The error class name matters only for the log message; any error sets
                    // lastStatus to -1.
                    if ("java.io.IOException".equals(ProfileClient.lastError.getClass().getName()) || "java.net.ConnectException".equals(ProfileClient.lastError.getClass().getName())) {
                        GLLib.log("No Internet connection");
                    }
                    ProfileClient.lastStatus = -1;
                }
            }
            else {
                try {
                    Thread.sleep(100L);
                }
                catch (InterruptedException ex) {}
                continue;
            }
            // Failures return here, so the 0 below doesn't overwrite them.
            return;
        } while (waiting);
        ProfileClient.lastStatus = 0;
    }
}
