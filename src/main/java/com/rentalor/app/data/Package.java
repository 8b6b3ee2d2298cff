/*
 * The fields have no setters. PremiumFragment shows amount with two decimals and sends it in
 * addOrder.
 */
package com.rentalor.app.data;

/**
 * The premium package on offer, as the CMS API returns it.
 */
public class Package {
    private String name;
    private String description;
    private float amount;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getAmount() {
        return amount;
    }
}
