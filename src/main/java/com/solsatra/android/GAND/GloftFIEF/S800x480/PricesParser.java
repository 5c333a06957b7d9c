package com.solsatra.android.GAND.GloftFIEF.S800x480;

import java.util.Vector;

/**
 * Prices parser.
 * Receives a ProductInfo of items object and extract all of them.
 * Items are stored in a Vector.
 */
public final class PricesParser {
    private Vector items = new Vector();

    public int parse(ProductInfo pricesObject) {
        int status = 0;

        // Cleared first so a repeated parse never mixes old and new items.
        items.removeAllElements();

        // Get object prices, if any.
        ProductInfo[] itemsObject = null;

        if (pricesObject.get("prices") == null) {
            status = -2147483646;
        } else {
            try {
                // Get prices array.
                itemsObject = pricesObject.getObjectArray("prices");
            } catch (Exception e) {
                // Prices that are not an array of objects fail the parse.
                return -2147483646;
            }

            // Parse each price.
            for (int index = 0; index < itemsObject.length; ++index) {
                ItemParser parser = new ItemParser();
                // The item's status is ignored; invalid items are still stored and do not fail the
                // whole parse.
                parser.parse(itemsObject[index]);
                items.addElement(parser);
            }
        }

        return status;
    }

}
