package com.solsatra.android.GAND.GloftFIEF.S800x480;

import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object as a map, in the order its keys came. Objects read as ProductInfo, arrays as
 * Object[], whole numbers as Integer (Long when they do not fit), other numbers as Double; nulls
 * are left out. Text that is not a JSON object reads as an empty map.
 */
public final class ProductInfo
{
    /**
     * keys and size are a snapshot of this map, so every change must call updateKeys.
     */
    private final Map values = new LinkedHashMap();
    public int size;
    public String[] keys = new String[0];

    public ProductInfo() {
    }

    public ProductInfo(final String json) {
        this.load(json);
    }

    /**
     * Replaces the contents with the object that json holds.
     */
    public final void load(final String json) {
        // Cleared first, so text that fails to parse leaves the map empty. keys are refreshed
        // either way.
        this.values.clear();
        try {
            final JSONObject object = new JSONObject(json);
            for (final java.util.Iterator i = object.keys(); i.hasNext();) {
                final String key = (String)i.next();
                final Object value = fromJson(object.get(key));
                // JSON nulls are dropped, so has is false for them.
                if (value != null) {
                    this.values.put(key, value);
                }
            }
        }
        catch (Exception ex) {
        }
        this.updateKeys();
    }

    private void updateKeys() {
        this.keys = (String[])this.values.keySet().toArray(new String[0]);
        this.size = this.keys.length;
    }

    private static Object fromJson(final Object value) throws JSONException {
        if (value instanceof JSONObject) {
            // Nested objects are parsed again from their text, recursively.
            return new ProductInfo(value.toString());
        }
        if (value instanceof JSONArray) {
            final JSONArray array = (JSONArray)value;
            final Object[] items = new Object[array.length()];
            for (int i = 0; i < items.length; ++i) {
                items[i] = fromJson(array.get(i));
            }
            return items;
        }
        // Narrowed when it fits: 42 becomes an Integer, 3000000000 stays a Long.
        if (value instanceof Long && ((Long)value).intValue() == ((Long)value).longValue()) {
            return new Integer(((Long)value).intValue());
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toJson(final Object value) throws JSONException {
        if (value instanceof ProductInfo) {
            final JSONObject object = new JSONObject();
            final ProductInfo info = (ProductInfo)value;
            for (int i = 0; i < info.size; ++i) {
                object.put(info.keys[i], toJson(info.values.get(info.keys[i])));
            }
            return object;
        }
        // put can store a long[], so it is written out as an array.
        if (value instanceof long[]) {
            final JSONArray array = new JSONArray();
            for (int i = 0; i < ((long[])value).length; ++i) {
                array.put(((long[])value)[i]);
            }
            return array;
        }
        if (value instanceof Object[]) {
            final JSONArray array = new JSONArray();
            for (int i = 0; i < ((Object[])value).length; ++i) {
                array.put(toJson(((Object[])value)[i]));
            }
            return array;
        }
        return value;
    }

    public final Object get(final String key) {
        return this.values.get(key);
    }

    public final boolean has(final String key) {
        return this.values.containsKey(key);
    }

    public final void put(final String key, final Object value) {
        this.values.put(key, value);
        // Rebuilds the key array on every put.
        this.updateKeys();
    }

    public final void putInt(final String key, final int value) {
        this.put(key, new Integer(value));
    }

    public final boolean isInteger(final String key) {
        // A Long counts as an integer too.
        return this.get(key) instanceof Integer || this.get(key) instanceof Long;
    }

    /**
     * Throws ClassCastException when the value is not a number.
     */
    public final Number getNumber(final String key) {
        return (Number)this.get(key);
    }

    public final boolean isObjectArray(final String key) {
        final Object value = this.get(key);
        if (!(value instanceof Object[])) {
            return false;
        }
        // An empty array passes, so it counts as an array of objects.
        for (int i = 0; i < ((Object[])value).length; ++i) {
            if (!(((Object[])value)[i] instanceof ProductInfo)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Throws when the value is not an array of objects.
     */
    public final ProductInfo[] getObjectArray(final String key) {
        final Object[] items = (Object[])this.get(key);
        final ProductInfo[] array = new ProductInfo[items.length];
        // A missing key throws NullPointerException, and an element of the wrong type throws
        // ArrayStoreException.
        System.arraycopy(items, 0, array, 0, items.length);
        return array;
    }

    /**
     * Throws when the value is not an array of strings.
     */
    public final String[] getStringArray(final String key) {
        final Object[] items = (Object[])this.get(key);
        final String[] array = new String[items.length];
        System.arraycopy(items, 0, array, 0, items.length);
        return array;
    }

    public final boolean isLongArray(final String key) {
        final Object value = this.get(key);
        if (value instanceof long[]) {
            return true;
        }
        if (!(value instanceof Object[])) {
            return false;
        }
        // An empty array counts as whole numbers.
        for (int i = 0; i < ((Object[])value).length; ++i) {
            if (!(((Object[])value)[i] instanceof Integer) && !(((Object[])value)[i] instanceof Long)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Throws when the value is not an array of whole numbers.
     */
    public final long[] getLongArray(final String key) {
        final Object value = this.get(key);
        if (value instanceof long[]) {
            // A stored long[] is returned as is, so writing to it changes this map's value.
            return (long[])value;
        }
        final Object[] items = (Object[])value;
        final long[] array = new long[items.length];
        for (int i = 0; i < items.length; ++i) {
            // Integer elements are widened to long.
            array[i] = ((Number)items[i]).longValue();
        }
        return array;
    }

    @Override
    public final String toString() {
        try {
            return toJson(this).toString();
        }
        catch (JSONException ex) {
            // Falls back to an empty object.
            return "{}";
        }
    }
}
