/*
 * Stand-in for the store's product details (the billing service can't be had here).
 */
package com.solrania.tiktok.billing;

public class SkuDetails {

    private final String sku;

    /**
     * Holds only the SKU; the sample SkuDetails parses the price, title and description from JSON.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
