/*
 * Stand-in for the store's purchase record (the billing service can't be had here).
 */
package com.solrania.tiktok.billing;

public class Purchase {

    private final String itemType;
    private final String sku;

    /**
     * Takes the SKU directly; the sample Purchase parses it from the store's JSON together with a
     * signature.
     */
    Purchase(String itemType, String sku) {
        this.itemType = itemType;
        this.sku = sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}
