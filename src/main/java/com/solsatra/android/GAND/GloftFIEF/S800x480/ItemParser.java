/*
 * Checks one price entry's required keys, then collects its category names and billing methods;
 * PricesParser creates a fresh ItemParser for each entry and keeps it whatever status it returns.
 * Validation stops at the first missing key of item, quantity and replaced_quantity. Each billing
 * method is built from its type, name, price and replaced_price keys.
 */
package com.solsatra.android.GAND.GloftFIEF.S800x480;

import java.util.Vector;

/**
 * Item parser.
 * It will receive a single item and extract all info needed to interpret it.
 */
public final class ItemParser {
    // Variables.

    // Categories.
    private Vector categories = new Vector();
    // Category count.
    private int categoryCount;
    // Billing methods.
    private BillingMethodList billingMethods = new BillingMethodList();

    /**
     * This is the main function meant to parse an item.
     *
     * @param productInfo Item
     *
     * @return Result status (0 mean success).
     */
    public int parse(ProductInfo productInfo) {
        // Stays 0 unless a required key is missing or billing_methods yields no methods, in which
        // case it is -2147483646.
        int status = 0;

        // Validate item.
        if (productInfo.get("item") == null) {
            status = -2147483646;
        } else if (productInfo.get("quantity") == null) {
            status = -2147483646;
        } else {
            try {
                // The value is discarded and any exception ignored, so a non-numeric quantity
                // still leaves the status at 0.
                productInfo.getNumber("quantity");
            } catch (Exception e) {
                // Ignored.
            }

            if (productInfo.get("replaced_quantity") == null) {
                status = -2147483646;
            } else {
                try {
                    productInfo.getNumber("replaced_quantity");
                } catch (Exception e) {
                    // Ignored.
                }

                // Parse the category, if any.
                Object category = productInfo.get("category");
                // Only an array value is read; any other category value adds nothing and leaves
                // categoryCount unchanged.
                if (category != null && category.getClass().isArray()) {
                    Object[] objects = (Object[])category;
                    categoryCount = objects.length;
                    for (int index = 0; index < categoryCount; ++index) {
                        categories.addElement((String)objects[index]);
                    }
                }

                // Parse billing methods.
                Object jsonBM = productInfo.get("billing_methods");
                // Without billing_methods the emptiness check below is skipped, so an item with no
                // billing methods still returns 0.
                if (jsonBM != null) {
                    if (jsonBM.getClass().isArray()) {
                        Object[] jsonOBMs = (Object[])jsonBM;
                        ProductInfo[] BMs = new ProductInfo[jsonOBMs.length];
                        for (int index = 0; index < jsonOBMs.length; ++index) {
                            BMs[index] = (ProductInfo)jsonOBMs[index];
                        }

                        // Clear the current billing methods.
                        BillingMethodList cb = billingMethods;
                        // The list is cleared only when billing_methods is an array, so each parse
                        // rebuilds it from that array alone.
                        cb.methods.removeAllElements();

                        int count = BMs.length;

                        // For each billing method from JSON, parse them and add to the billing methods vector
                        for (int bm_index = 0; bm_index < count; ++bm_index) {
                            // A method missing type, name or price is marked invalid but still
                            // added, so two entries with one nameless still leave two methods and
                            // status 0.
                            BillingMethod bm = new BillingMethod();
                            ProductInfo jsonBillingMethod = BMs[bm_index];

                            if (jsonBillingMethod.get("type") == null) {
                                bm.setInvalid();
                            }

                            if (jsonBillingMethod.get("name") == null) {
                                bm.setInvalid();
                            }

                            Object jsonPrice = jsonBillingMethod.get("price");
                            if (jsonPrice != null) {
                                // A price value that is present but not an array is not parsed and
                                // does not mark the method invalid.
                                if (jsonPrice.getClass().isArray()) {
                                    Object[] jsonOPrices = (Object[])jsonPrice;
                                    ProductInfo[] jsonPrices = new ProductInfo[jsonOPrices.length];
                                    for (int index = 0; index < jsonOPrices.length; ++index) {
                                        jsonPrices[index] = (ProductInfo)jsonOPrices[index];
                                    }

                                    bm.prices.parse(jsonPrices);
                                }
                            } else {
                                bm.setInvalid();
                            }

                            // replaced_price is read only when the price list has entries, so
                            // replacement prices never exist without base prices.
                            if (bm.prices.entries.size() > 0) {
                                Object jsonReplacedPriceA = jsonBillingMethod.get("replaced_price");
                                if (jsonReplacedPriceA != null) {
                                    if (jsonReplacedPriceA.getClass().isArray()) {
                                        Object[] jsonOReplacedPrice = (Object[])jsonReplacedPriceA;
                                        ProductInfo[] jsonReplacedPrices = new ProductInfo[jsonOReplacedPrice.length];
                                        for (int index = 0; index < jsonOReplacedPrice.length; ++index) {
                                            jsonReplacedPrices[index] = (ProductInfo)jsonOReplacedPrice[index];
                                        }

                                        bm.replacedPrices.parse(jsonReplacedPrices);
                                    }
                                }
                            }

                            cb.methods.addElement(bm);
                        }
                    }

                    // Reached whenever billing_methods is present; an empty array or a non-array
                    // value leaves this parser's list empty and fails the item.
                    if (billingMethods.methods.size() <= 0) {
                        status = -2147483646;
                    }
                }
            }
        }

        return status;
    }

}
