/*
 * Asks a server to assign a global device id by sending one HTTP GET that carries a cid and
 * whatever device identifiers are available. start() stores the base URL and device info, creates
 * the request thread and fires the first request. After that, onPoll(timestamp) must be called
 * repeatedly. While state is 1 it waits for the thread to finish and takes the response body as
 * the result. On failure it enters waiting mode and retries with a growing delay. The static
 * started and starting flags are shared by all instances, so only the first start() in the process
 * sends a request; getResult() returns "" until a body arrives.
 */
package com.solsatra.android.GAND.GloftFIEF;

public final class GlobalDeviceIdManager
{

    private static boolean started = false;
    private static boolean starting = false;
    /**
     * 1 while a request is in flight, 0 otherwise; onPoll only reads the thread in state 1.
     */
    private int state;
    private String cid;
    private String deviceType;
    private String deviceVersion;
    private String androidId;
    private String hdidfv;
    private String imei;
    private String serialNumber;
    private String macAddress;
    private String result;
    private boolean ready;
    private boolean resultSet;
    private DeviceInfo deviceInfo;
    private String baseUrl;
    private HttpRequestThread httpRequest;
    /**
     * Set to 8001 by buildRequest; onPoll handles a response only for this kind.
     */
    private int requestKind;
    /**
     * True after a request ends without a body; the next onPoll then decides between retrying and
     * giving up instead of reading the thread.
     */
    private boolean waiting;
    private int lastStatus;
    private long lastPollTime;
    /**
     * Static and compared with differences of onPoll timestamps, so it is in the caller's time
     * units. It grows by 5 on every retry and is kept across instances.
     */
    private static int retryDelay = 15;
    /**
     * Makes the device fields load only once, so retries reuse the same values.
     */
    private boolean fieldsLoaded;

    public GlobalDeviceIdManager()
    {
        httpRequest = null;
        deviceType = "";
        deviceVersion = "";
        androidId = "";
        serialNumber = "";
        hdidfv = "";
        imei = "";
        macAddress = "";
        result = "";
        ready = false;
        resultSet = false;
        waiting = false;
        fieldsLoaded = false;
    }

    public static boolean isStarted()
    {
        return started;
    }

    /**
     * Loads the device values on first use and turns each null into "". It then builds the query,
     * with each parameter added only when its value is non-empty, and starts the GET; it always
     * returns 0.
     */
    private int buildRequest()
    {
        if(!fieldsLoaded)
        {
            deviceType = "android";
            deviceVersion = deviceInfo.getDeviceVersion();
            androidId = deviceInfo.getAndroidId();
            serialNumber = DeviceInfo.getSerialNumber();
            hdidfv = deviceInfo.getHdidfv();
            imei = deviceInfo.getImei();
            macAddress = deviceInfo.getMacAddress();
            if(androidId == null)
                androidId = "";
            if(hdidfv == null)
                hdidfv = "";
            if(imei == null)
                imei = "";
            if(serialNumber == null)
                serialNumber = "";
            if(macAddress == null)
                macAddress = "";
            fieldsLoaded = true;
        }
        requestKind = 8001;
        String strUrl = baseUrl + "/assign_global_id/?";
        String strParams;
        strParams = "cid=" + cid;
        strParams = strParams + "&source=JavaGlot_311";
        // Empty values are left out.
        strParams = deviceType == null || deviceType.equals("") ? strParams : strParams + "&device_type=" + deviceType;
        strParams = deviceVersion == null || deviceVersion.equals("") ? strParams : strParams + "&device_version=" + deviceVersion;
        strParams = "" == null || "" == "" ? strParams : strParams + "&idfv=";
        strParams = "" == null || "" == "" ? strParams : strParams + "&idfa=";
        strParams = androidId == null || androidId.equals("") ? strParams : strParams + "&aid=" + androidId;
        strParams = macAddress == null || macAddress.equals("") ? strParams : strParams + "&mac=" + macAddress;
        strParams = hdidfv == null || hdidfv.equals("") ? strParams : strParams + "&hdidfv=" + hdidfv;
        strParams = imei == null || imei.equals("") ? strParams : strParams + "&imei=" + imei;
        strParams = serialNumber == null || serialNumber.equals("") ? strParams : strParams + "&sn=" + serialNumber;
        // onPoll drops the thread after each finished request, so a retry builds a fresh one here.
        if(httpRequest == null)
            httpRequest = new HttpRequestThread();
        // Must be set before the request starts, so that onPoll checks the thread on its next
        // call.
        state = 1;
        httpRequest.startGet(strUrl, strParams);
        return 0;
    }

    /**
     * Returns 0 when the request starts or was already started, -23 while another start is in
     * progress, and -14 if no thread exists. The URL and device info are overwritten even when
     * started is already true.
     */
    public final int start(DeviceInfo info, String cid, String url)
    {
        baseUrl = url;
        deviceInfo = info;
        if(started)
            return 0;
        if(starting)
            return -23;
        int status = 0;
        starting = true;
        this.cid = cid;
        httpRequest = new HttpRequestThread();
        if(httpRequest != null)
            ready = true;
        else
        {
            ready = false;
            starting = false;
            status = -14;
        }
        buildRequest();
        started = true;
        return status;
    }

    public final void onPoll(long timestamp)
    {
        if(waiting)
        {
            // Status 409, or 417 while a result is set, clears the result and skips the delay
            // check below, so a new request goes out on this same poll.
            if(lastStatus == 409 || lastStatus == 417 && resultSet)
            {
                result = "";
                resultSet = false;
            } else
            {
                // Any status outside 500..599, including 0 when nothing came back, ends waiting
                // and sets state 0, so polling stops for good. For example, 404 gives up, while
                // 503 retries.
                if(lastStatus < 500 || lastStatus >= 600)
                {
                    waiting = false;
                    state = 0;
                    return;
                }
                // server error: keep waiting until the retry delay has elapsed
                if(timestamp - lastPollTime < retryDelay)
                    return;
            }
            // Example: a 503 at timestamp 100 with retryDelay 15 returns early at 110. At 115 the
            // difference is 15, which is not below 15, so retryDelay becomes 20 and a new request
            // is built. Once retryDelay reaches 300 no more requests are sent.
            waiting = false;
            if(retryDelay < 300)
            {
                retryDelay += 5;
                // A retry happens only while no result has arrived; once a body is set, ready is
                // false and retries stop.
                if(ready && !resultSet && result.equals(""))
                    buildRequest();
            }
            return;
        }
        switch(state)
        {
        case 1:
            int status = 0;
            String body = null;
            if(httpRequest != null)
            {
                // The response code and body are read only after the thread has finished.
                if(!httpRequest.isRunning())
                {
                    status = httpRequest.responseCode;
                    if(httpRequest.responseBody != null)
                        try
                        {
                            body = httpRequest.responseBody;
                            state = 0;
                        }
                        catch(Exception ex)
                        {
                            StorageUtils.logLine(ex.toString());
                            body = null;
                        }
                    else
                    {
                        body = null;
                    }
                    // The thread is reset and dropped so that the next buildRequest starts from a
                    // new one.
                    httpRequest.reset();
                    httpRequest = null;
                }
            } else
            {
                StorageUtils.log("********* GlobalDeviceIDManager: CallbackFunct(): m_http==null");
                status = 0;
            }
            switch(requestKind)
            {
            case 8001:
                // A non-null body becomes the result, and ready is cleared so the waiting branch
                // never sends another request.
                if(body != null)
                {
                    result = body;
                    resultSet = true;
                    ready = false;
                } else
                {
                    // With no body, the status and time are stored, and the next onPoll decides
                    // whether and when to retry.
                    resultSet = false;
                    lastStatus = status;
                    lastPollTime = timestamp;
                    waiting = true;
                    return;
                }
                break;

            default:
                break;
            }
            break;

        default:
            return;
        }
    }

    /**
     * Returns "" until a body arrives, and again after a 409 clears it.
     */
    public final String getResult()
    {
        return result;
    }
}
