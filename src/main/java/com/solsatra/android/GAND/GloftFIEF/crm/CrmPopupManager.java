/*
 * Turns a CRM configuration of tags and pointcut actions into CrmRule objects, keeps the offline
 * web-service ids those rules reference in step with a stored list, and saves per-action
 * impression data between runs. parseConfig drives it: it joins the tags, then applyActions parses
 * each rule, gathers ids, deletes stored ids no longer referenced, saves the new list and
 * downloads the services not yet available, and finally loadActions puts stored impressions back
 * onto the new actions. The static loaded flag lets parseConfig work only once until saveAndReset
 * writes impressions and empties the three vectors.
 */
package com.solsatra.android.GAND.GloftFIEF.crm;

import com.solsatra.android.GAND.GloftFIEF.S800x480.CrmRule;
import com.solsatra.android.GAND.GloftFIEF.S800x480.ProductInfo;
import java.util.Vector;

final class CrmPopupManager
{
  /**
   * Tag list joined with ", ", for example ["a","b"] becomes "a, b". saveActions writes it into
   * the action record.
   */
  private String tags;
  private Vector actions = new Vector();
  /**
   * Ids referenced by the current actions, each kept once.
   */
  private Vector activeIds = new Vector();
  /**
   * First holds the ids read back from storage, then is replaced by a copy of activeIds and saved.
   */
  private Vector pendingIds = new Vector();
  private static CrmPopupManager instance = null;
  /**
   * Static, so it is shared by every instance. It is set only after a parse that succeeds.
   */
  private static boolean loaded = false;
  private static String popupStorageKey = "CRMPopup";
  private static String actionStorageKey = "CRMActionData";
  /**
   * Joined tag string from the last parse that had tags, used to tell whether the campaign list
   * changed.
   */
  private static String lastCampaignList = "";
  private static int instanceCounter = 0;

  public CrmPopupManager()
  {
  }

  /**
   * Each delete is wrapped in setMode(0) and setMode(1), the same pattern the other service calls
   * use. The result is always 0.
   */
  private int deleteOfflineServices(Vector ids)
  {
    for (int j = 0; j < ids.size(); j++)
    {
      String id = (String)ids.elementAt(j);
      GLLib.debugLog("Call function: DeleteOfflineWS. Param: " + id);
      com.solsatra.android2d.online.OfflineWebServices.setMode(0);
      com.solsatra.android2d.online.OfflineWebServices.deleteOfflineWS(id);
      com.solsatra.android2d.online.OfflineWebServices.setMode(1);
    }
    return 0;
  }

  /**
   * Returns -34 for a null array or a null element, or the code of the first rule that fails to
   * parse. Rules parsed before a failure stay in actions, and in that case no stored ids are
   * deleted or saved. On success it returns the download result, 0.
   */
  private int applyActions(ProductInfo[] rules)
  {
    int i = 0;
    if (rules != null)
    {
      for (int j = 0; j < rules.length; j++)
      {
        if (rules[j] == null)
          return -34;
        CrmRule action = new CrmRule();
        i = action.parse(rules[j]);
        if (i != 0)
          return i;
        this.actions.addElement(action);
        // collect the offline service ids referenced by popup (6) and tag (7) actions
        String str1;
        if (action.actionType == 6)
        {
          str1 = (String)action.params.get("popup_id");
          int i3 = 0;
          for (int i4 = 0; i4 < this.activeIds.size(); i4++)
            if (((String)this.activeIds.elementAt(i4)).equals(str1))
              i3 = 1;
          if (i3 == 0)
            this.activeIds.addElement(str1);
        }
        if (action.actionType == 7)
        {
          str1 = (String)action.params.get("tags");
          int i1 = 0;
          for (int i2 = 0; i2 < this.activeIds.size(); i2++)
            if (((String)this.activeIds.elementAt(i2)).equals(str1))
              i1 = 1;
          if (i1 == 0)
            this.activeIds.addElement(str1);
        }
      }
      // ids stored earlier that are no longer referenced get deleted
      Vector localVector = new Vector();
      // A missing record (-33) is ignored here, so pendingIds stays empty and nothing is deleted.
      loadPendingIds();
      for (int k = 0; k < this.pendingIds.size(); k++)
      {
        String str2 = (String)this.pendingIds.elementAt(k);
        int m = 0;
        for (int n = 0; n < this.activeIds.size(); n++)
          if (str2.equals((String)this.activeIds.elementAt(n)))
            m = 1;
        if (m == 0)
          localVector.addElement(str2);
      }
      // Example: stored [a,b] and active [b,c] deletes a, saves [b,c], then downloads whichever of
      // b and c is not yet available.
      deleteOfflineServices(localVector);
      // pendingIds becomes a copy of activeIds, so the stored ids read in by the next parse stay
      // apart from the ones referenced then.
      this.pendingIds = (Vector)this.activeIds.clone();
      savePendingIds();
      return downloadOfflineServices(this.activeIds);
    }
    return -34;
  }

  public static CrmPopupManager getInstance()
  {
    if (instance == null)
      instance = new CrmPopupManager();
    return instance;
  }

  /**
   * Stores {"data":[{"json":id},...]}. An empty list writes nothing, so the previous record stays.
   * A failed save returns -32.
   */
  private int savePendingIds()
  {
    if (this.pendingIds.size() > 0)
    {
      int i = -32;
      try
      {
        ProductInfo record = new ProductInfo();
        ProductInfo[] entries = new ProductInfo[this.pendingIds.size()];
        for (int j = 0; j < this.pendingIds.size(); j++)
        {
          entries[j] = new ProductInfo();
          entries[j].put("json", (String)this.pendingIds.elementAt(j));
        }
        record.put("data", entries);
        GLLib.saveRecord(popupStorageKey, record.toString().getBytes());
      }
      catch (Exception localException1)
      {
        return i;
      }
    }
    return 0;
  }

  /**
   * Appends rather than replaces, so callers empty pendingIds first, as parseConfig does. Returns
   * -33 when no record exists. A "data" field that cannot be read as an object array is skipped
   * silently.
   */
  private int loadPendingIds()
  {
    int i = 0;
    byte[] arrayOfByte = GLLib.loadRecord(popupStorageKey);
    if (arrayOfByte == null)
    {
      i = -33;
    }
    else
    {
      ProductInfo record = new ProductInfo(new String(arrayOfByte));
      if (record.has("data"))
      {
        ProductInfo[] entries = null;
        try
        {
          entries = record.getObjectArray("data");
        }
        catch (Exception localException)
        {
        }
        if (entries != null)
        {
          for (int k = 0; k < entries.length; k++)
          {
            String str = (String)entries[k].get("json");
            this.pendingIds.addElement(str);
          }
        }
      }
    }
    return i;
  }

  /**
   * Writes the tags and each action's JSON under one record. Actions whose exportImpressions gives
   * null are left out, and an empty action list writes nothing.
   */
  private int saveActions()
  {
    int i = 0;
    if (this.actions.size() > 0)
    {
      ProductInfo record = new ProductInfo();
      Vector localVector = new Vector();
      record.put("tags", this.tags);
      for (int j = 0; j < this.actions.size(); j++)
      {
        ProductInfo impressions = ((CrmRule)this.actions.elementAt(j)).exportImpressions();
        if (impressions != null)
          localVector.addElement(impressions);
      }
      if (localVector.size() > 0)
      {
        ProductInfo[] entries = new ProductInfo[localVector.size()];
        for (int k = 0; k < localVector.size(); k++)
          entries[k] = ((ProductInfo)localVector.elementAt(k));
        record.put("data", entries);
      }
      try
      {
        GLLib.saveRecord(actionStorageKey, record.toString().getBytes());
      }
      catch (Exception localException)
      {
        i = -32;
      }
    }
    return i;
  }

  /**
   * Every stored entry is offered to every current action. Each action's loadImpressions decides
   * whether the entry is its own.
   */
  private int loadActions()
  {
    int i = 0;
    byte[] arrayOfByte = GLLib.loadRecord(actionStorageKey);
    if (arrayOfByte == null)
    {
      i = -33;
    }
    else
    {
      ProductInfo record = new ProductInfo(new String(arrayOfByte));
      if (record.has("data"))
      {
        ProductInfo[] entries = null;
        try
        {
          entries = record.getObjectArray("data");
        }
        catch (Exception localException)
        {
        }
        if (entries != null)
        {
          // Each entry is offered to each action: with 3 actions and 4 entries there are 12
          // loadImpressions calls.
          for (int k = 0; k < this.actions.size(); k++)
          {
            CrmRule action = (CrmRule)this.actions.elementAt(k);
            for (int m = 0; m < entries.length; m++)
              action.loadImpressions(entries[m]);
          }
        }
      }
    }
    return i;
  }

  /**
   * Skips ids whose availability check returns 1 and sends the rest in one comma-separated
   * download call. Example: [a,b,c] with b available sends "a,c". Nothing is sent when all are
   * available.
   */
  private int downloadOfflineServices(Vector ids)
  {
    if (ids.size() > 0)
    {
      Object localObject = "";
      for (int i = 0; i < ids.size(); i++)
      {
        String str1 = (String)ids.elementAt(i);
        GLLib.debugLog("Call function: IsOfflineWSAvailable. Param: " + str1);
        com.solsatra.android2d.online.OfflineWebServices.setMode(0);
        int j = com.solsatra.android2d.online.OfflineWebServices.isOfflineWSAvailable(str1, 0);
        com.solsatra.android2d.online.OfflineWebServices.setMode(1);
        int k = 0;
        if (j == 1)
          k = 1;
        if (k != 0)
          continue;
        // The first id starts the list; later ids are added after a comma.
        if (localObject == "")
          localObject = localObject + str1;
        else
          localObject = (String)localObject + "," + str1;
      }
      if (((String)localObject).length() > 0)
      {
        GLLib.debugLog("Call function: DownloadOfflineWS. Param: " + (String)localObject);
        com.solsatra.android2d.online.OfflineWebServices.setMode(0);
        com.solsatra.android2d.online.OfflineWebServices.downloadOfflineWS((String)localObject, 0);
        com.solsatra.android2d.online.OfflineWebServices.setMode(1);
      }
    }
    return 0;
  }

  /**
   * Does nothing and returns 0 while loaded is set. Without pointcut_actions it returns -44, but
   * the id vectors are still cleared and the tags are still processed.
   */
  public final int parseConfig(String content)
  {
    int i = 0;
    if (!loaded)
    {
      ProductInfo config = new ProductInfo(content);
      this.activeIds.removeAllElements();
      this.pendingIds.removeAllElements();
      if (config.has("tags"))
      {
        String[] arrayOfString = null;
        try
        {
          arrayOfString = config.getStringArray("tags");
        }
        catch (Exception localException)
        {
        }
        if ((arrayOfString != null) && (arrayOfString.length > 0))
        {
          this.tags = "";
          for (int m = 0; m < arrayOfString.length; m++)
          {
            if (m != 0)
              this.tags = (this.tags + ", ");
            this.tags += arrayOfString[m];
          }
          String str2 = this.tags;
          boolean bool1;
          // bool1 is true only when the joined tags differ from the previous parse;
          // lastCampaignList is updated at the same time.
          if (lastCampaignList.equals(str2))
          {
            bool1 = false;
          }
          else
          {
            lastCampaignList = str2;
            bool1 = true;
          }
          if (bool1)
          {
            // the campaign-change event is built but never sent
            ProductInfo event = new ProductInfo();
            event.putInt("type", 51852);
            ProductInfo eventData = new ProductInfo();
            eventData.put("campaign_list", this.tags);
            event.put("data", eventData);
          }
        }
      }
      if (config.has("pointcut_actions"))
      {
        String pointcutDefinitions = "{\"pointcut_definitions\":{ \"launch\":[{\"p\":\"first_time\"}, {\"p\":\"resumed\"}],\"pause\":[],\"enter_section\":[{\"p\":\"section\"}],\"purchase\":[{\"p\":\"item\"}, {\"p\":\"quantity\"}, {\"p\":\"store\"}],\"level_up\":[{\"p\":\"level\"}],\"start_mission\":[{\"p\":\"mission\"}],\"abort_mission\":[{\"p\":\"mission\"}],\"finish_mission\":[{\"p\":\"mission\"},{\"p\":\"success\"}],\"unlock_achievement\":[{\"p\":\"trophy\"},{\"p\":\"first_time\"}],\"resource_empty\":[{\"p\":\"item\"}]}}";
        new ProductInfo(pointcutDefinitions);
        // Cleared first so that a new configuration's rules do not add to the old ones.
        this.actions.removeAllElements();
        ProductInfo[] rules = null;
        try
        {
          rules = config.getObjectArray("pointcut_actions");
        }
        catch (Exception localException3)
        {
        }
        int k = applyActions(rules);
        if (k != 0)
        {
          i = k;
        }
        else
        {
          // Its return value is ignored, so a missing impression record still leaves the manager
          // loaded.
          loadActions();
          loaded = true;
        }
      }
      else
      {
        i = -44;
      }
    }
    return i;
  }

  /**
   * Impressions are saved before actions is cleared, because saveActions reads that list. Any save
   * error is dropped. Clearing loaded lets the next parseConfig run again.
   */
  public final void saveAndReset()
  {
    if (loaded)
    {
      saveActions();
      this.actions.removeAllElements();
      this.activeIds.removeAllElements();
      this.pendingIds.removeAllElements();
      loaded = false;
    }
  }
}
