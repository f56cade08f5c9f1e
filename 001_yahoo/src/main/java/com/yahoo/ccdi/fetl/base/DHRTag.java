package com.yahoo.ccdi.fetl.base;

/**
 * The flags packed into ETLValue's dhrTag: a flag is set when the bit at its index is set, and the
 * index is the flag's position in this list.
 */
public enum DHRTag
{
    ADS_OCTOPUS,
    LINK_OCTOPUS,
    YAPACHE_SCHEMA,
    PCLICK,
    OVERTURE_PARTNER,
    OVERTURE_CLICK,
    OVERTURE_BEACON,
    APPS_DOMAIN,
    ADS_OCTOPUS_NO_DHR,
    LINK_OCTOPUS_NO_DHR,
    APPS_DOMAIN_NO_DHR,
    DHR_UNREGISTERED;

    public int getIndex()
    {
        return ordinal();
    }
}
