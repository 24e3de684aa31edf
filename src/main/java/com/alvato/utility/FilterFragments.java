package com.alvato.utility;

/**
 * The tabs of the filter screen.
 */
public enum FilterFragments {
    BRAND_FRAGMENT,
    PRICE_FRAGMENT,
    SERVICES_FRAGMENT,
    DAYS_FRAGMENT,
    TYPE_FRAGMENT
}
