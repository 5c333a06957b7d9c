package com.solsatra.android2d.iap.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the catalog feed, the XML form of JsonFeedHandler's JSON:
 * <catalog limit_url=".." flow=".."><text key="..">..</text>
 *   <item item=".." type=".." quantity=".." tags="a,b">
 *     <billing type=".." price=".." currency=".." profile_id=".." url=".." number="..">
 *       <text key="..">..</text></billing></item></catalog>.
 */
public final class XmlFeedHandler extends DefaultHandler
{
	private JSONObject feed;
	private JSONObject item;
	private JSONObject method;
	private String textKey;
	private StringBuilder text = new StringBuilder();
	private ItemStore itemStore;

	public final ItemStore getItemStore()
	{
		return itemStore;
	}

	private static JSONObject fromAttributes(Attributes attributes) throws JSONException
	{
		JSONObject object = new JSONObject();
		for (int i = 0; i < attributes.getLength(); i++)
			object.put(attributes.getLocalName(i).length() > 0 ? attributes.getLocalName(i) : attributes.getQName(i), attributes.getValue(i));
		return object;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// The element name uses the same local-or-qualified fallback as the attributes.
		String name = localName.length() > 0 ? localName : qName;
		try {
			if (name.equals("catalog")) {
				feed = fromAttributes(attributes);
				feed.put("items", new JSONArray());
			} else if (name.equals("item")) {
				item = fromAttributes(attributes);
				if (item.has("tags"))
					item.put("tags", new JSONArray(item.getString("tags").split(",")));
				item.put("billing_methods", new JSONArray());
				// An item must sit inside a catalog; otherwise feed is null here.
				feed.getJSONArray("items").put(item);
			} else if (name.equals("billing")) {
				method = fromAttributes(attributes);
				item.getJSONArray("billing_methods").put(method);
			} else if (name.equals("text")) {
				textKey = attributes.getValue("key");
				// characters may arrive in several pieces, so the text is collected and reset only
				// when a text element opens.
				text.setLength(0);
			}
		} catch (JSONException e) {
			throw new SAXException(e);
		}
	}

	@Override
	public final void characters(char[] chars, int start, int length)
	{
		text.append(chars, start, length);
	}

	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException
	{
		String name = localName.length() > 0 ? localName : qName;
		try {
			if (name.equals("text")) {
				// Text inside billing goes to the method. Any other text, including text directly
				// in an item, goes to the catalog.
				JSONObject owner = method != null ? method : feed;
				if (!owner.has("texts"))
					owner.put("texts", new JSONObject());
				// A repeated key replaces the earlier text.
				owner.getJSONObject("texts").put(textKey, text.toString());
			} else if (name.equals("billing")) {
				// Cleared so that later texts go to the catalog again.
				method = null;
			} else if (name.equals("catalog")) {
				JsonFeedHandler reader = new JsonFeedHandler();
				reader.parse(feed);
				// This is set only when the catalog closes, so getItemStore is null before that.
				itemStore = reader.itemStore;
			}
		} catch (JSONException e) {
			throw new SAXException(e);
		}
	}
}
