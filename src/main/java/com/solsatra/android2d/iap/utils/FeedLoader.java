package com.solsatra.android2d.iap.utils;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android.GAND.GloftFIEF.ScreenFacade;
import com.solsatra.android.GAND.GloftFIEF.crm.DisplayBridge;
import com.solsatra.android.wrapper.WrapperState;
import com.solsatra.android2d.iap.IapManager;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Loads the shop item feed, as JSON from DisplayBridge in crmMode or as XML over HTTP otherwise.
 * It then checks the item store that IapManager holds.
 */
public final class FeedLoader
{
    public ItemStore itemStore = null;
    
    private SAXParserFactory saxFactory;
    private SAXParser saxParser;
    private XMLReader xmlReader;
    
    private XmlFeedHandler xmlHandler;
    private JsonFeedHandler jsonHandler;
    private HttpRequest httpRequest;
    private DeviceInfo deviceInfo;

    /**
     * Every exception is swallowed, so a failed setup leaves fields null. In debug mode the XML
     * reader is never built.
     */
    public FeedLoader()
    {
        try
        {
            if (!IapManager.isDebugEnabled())
            {
                saxFactory = SAXParserFactory.newInstance();
                saxParser = saxFactory.newSAXParser();
                xmlReader = saxParser.getXMLReader();
                // Keep the feed parser from resolving external entities
                try
                {
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (Exception e)
                {
                }
            }

            xmlHandler = new XmlFeedHandler();

            // jsonHandler exists only if crmMode was on at construction. If crmMode turns on
            // later, the parse in load fails and is silently skipped.
            if (IapManager.crmMode)
            {
                jsonHandler = new JsonFeedHandler();
            }

            if (!IapManager.isDebugEnabled())
            {
                xmlReader.setContentHandler(xmlHandler);
            }

            deviceInfo = new DeviceInfo();

            httpRequest = new HttpRequest(deviceInfo, true, AndroidHelper.getString(R.string.k_GZipType));
        }
        catch (Exception e)
        {
        }
    }

    /**
     * An empty item store counts as success. With items, currency items are tagged, and then the
     * extra check decides unless extraCheckEnabled is off.
     */
    public final boolean load(String feedUrl)
    {
        boolean result = false;

        if (IapManager.crmMode)
        {
            // While data is pending this spins without sleeping until DisplayBridge reports state
            // 2.
            if (DeviceInfo.isDataPending())
            {
                ScreenFacade.setScreenFlagD(false);
                long lastTime = 0;
                while (WrapperState.resolutionFolder.indexOf("800x480") >= 0 ? !DisplayBridge.isStateReached(2) : true)
                {
                    long current = System.currentTimeMillis();
                    if (current - lastTime > 1500L)
                    {
                        lastTime = current;
                    }
                }
            }
            else
            {
                ScreenFacade.setScreenFlagD(true);
            }
            String content = null;
            if (WrapperState.resolutionFolder.indexOf("800x480") >= 0) 
            {
                content = DisplayBridge.getFeedContent();
            }
            
            JSONObject jsonArray = null;
            try
            {
                jsonArray = new JSONObject(content);
            }
            catch(JSONException e)
            {
                // Content that does not parse as JSON ends load with false.
                return result;
            }

            try
            {
                jsonHandler.parse(jsonArray);
                this.itemStore = jsonHandler.itemStore;
            }
            catch (Exception localException1)
            {
            }

            if (!IapManager.getItemStore().items.isEmpty())
            {
                IapManager.getItemStore().setCurrencyItems(AndroidHelper.getString(R.string.k_ItemCash).toLowerCase(), AndroidHelper.getString(R.string.k_ItemCoin).toLowerCase());

                if (IapManager.extraCheckEnabled == false)
                {
                    return true;
                }
                if (AndroidHelper.isExtraCheckAvailable())
                {
                    result = AndroidHelper.runExtraCheck();
                }
                else
                {
                    result = false;
                }
            }
            else
            {
                result = true;
            }
        }
        else
        {
            // A null, "0" or empty URL falls back to the built-in shop feed URL.
            if ((feedUrl == null) || (feedUrl.equals("0")) || (feedUrl.equals("")))
            {
                feedUrl = AndroidHelper.getString(R.string.k_FeedURLSHOP);
            }

            if (!IapManager.isDebugEnabled())
            {
                if (IapManager.defaultEnabled)
                {
                    // A fresh nonce goes with each request when defaultEnabled, ahead of the
                    // signature check below.
                    httpRequest.setRequestToken(android.support.v4.a.Connector.newNonce());
                }

                this.httpRequest.request(feedUrl);

                long lastTime = 0;
                boolean done = false;
                // Polls every 50 ms with no timeout, so load waits as long as HttpRequest takes to
                // finish.
                while (done == false)
                {
                    if (httpRequest.isDone())
                    {
                        break;
                    }

                    try
                    {
                        Thread.sleep(50L);
                    }
                    catch (Exception localException4)
                    {
                    }

                    long current = System.currentTimeMillis();
                    if (current - lastTime > 1500L)
                    {
                        lastTime = current;
                    }
                }
            }

            if (!IapManager.isDebugEnabled())
            {
                // Status 0 is treated as a completed response.
                if (this.httpRequest.getStatus() == 0)
                {
                    boolean done = true;

                    // The body is accepted only if the hash of the signed header plus body equals
                    // the MAC decrypted with the CRM key. On a mismatch load returns false without
                    // parsing.
                    if (IapManager.defaultEnabled)
                    {
                        String str = this.httpRequest.getSignedHeader();
                        String reqBody = this.httpRequest.getSignedBody();
                        String key = IapManager.getCrmKey();
                        String mac = this.httpRequest.getSignature();

                        String localString = AndroidHelper.hash(str + reqBody);
                        done = localString.equals(android.support.v4.a.Connector.decryptMac(mac, key));
                    }

                    if (done != false)
                    {
                        byte[] bytes = httpRequest.getResponse().content.getBytes();

                        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                        InputSource source = new InputSource(stream);

                        // While a restore is pending the body is not parsed and load reports true.
                        if (!IapManager.pendingRestore)
                        {
                            try
                            {
                                // A parse failure is swallowed, and the outcome then rests on the
                                // store IapManager already holds.
                                this.xmlReader.parse(source);
                                this.itemStore = this.xmlHandler.getItemStore();
                            }
                            catch (Exception localException2)
                            {
                            }

                            if (!IapManager.getItemStore().items.isEmpty())
                            {
                                IapManager.getItemStore().setCurrencyItems(AndroidHelper.getString(R.string.k_ItemCash).toLowerCase(), AndroidHelper.getString(R.string.k_ItemCoin).toLowerCase());

                                if (IapManager.extraCheckEnabled == false)
                                {
                                    return true;
                                }
                                if (AndroidHelper.isExtraCheckAvailable())
                                {
                                    result = AndroidHelper.runExtraCheck();
                                }
                                else
                                {
                                    result = false;
                                }
                            }
                            else
                            {
                                return true;
                            }
                        }
                        else
                        {
                            return true;
                        }
                    }
                    else
                    {
                        return false;
                    }
                }
                else if ((this.httpRequest.getStatus() == 304) || ((IapManager.pendingRestore) && ((this.httpRequest.getStatus() == -2) || (this.httpRequest.getStatus() == -100))))
                {
                    // 304 counts as success. While a restore is pending, -2 and -100 also count,
                    // and they clear feedEtag. The pending restore is cleared either way.
                    IapManager.pendingRestore = false;
                    if (this.httpRequest.getStatus() != 304)
                    {
                        IapManager.feedEtag = "";
                    }
                    result = true;
                }
                else
                {
                    result = false;
                }
            }
            else
            {
                // In debug mode no request is made, and only the existing item store is checked.
                if (!IapManager.getItemStore().items.isEmpty())
                {
                    IapManager.getItemStore().setCurrencyItems(AndroidHelper.getString(R.string.k_ItemCash).toLowerCase(), AndroidHelper.getString(R.string.k_ItemCoin).toLowerCase());

                    if (IapManager.extraCheckEnabled == false)
                    {
                        return true;
                    }
                    if (AndroidHelper.isExtraCheckAvailable())
                    {
                        result = AndroidHelper.runExtraCheck();
                    }
                    else
                    {
                        result = false;
                    }
                }
                else
                {
                    result = true;
                }
            }
        }
        return result;
    }
}
