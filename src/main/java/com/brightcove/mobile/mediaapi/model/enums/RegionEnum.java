package com.brightcove.mobile.mediaapi.model.enums;

/**
 * Possible content regions.
 */
public enum RegionEnum {
    /**
     * US region.
     */
    US("com"),
    /**
     * Japan region.
     */
    JP("co.jp");

    /**
     * Domain suffix for the region, e.g. "com" for US and "co.jp" for JP.
     */
    private final String mDomain;

    RegionEnum(final String pDomain) {
        mDomain = pDomain;
    }

    /**
     * Gets the domain associated with this region
     * @return domain
     */
    public String getDomain() {
        return mDomain;
    }
}
