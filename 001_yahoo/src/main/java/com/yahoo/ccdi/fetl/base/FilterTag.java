package com.yahoo.ccdi.fetl.base;

/**
 * The flags packed into ETLValue's filterTag: a flag is set when the bit at its index is set, and the
 * index is the flag's position in this list.
 */
public enum FilterTag
{
    INTERNAL_IP,
    ROBOT_AGENT,
    LOG_ERROR,
    INVALID_BCOOKIE,
    INVALID_URL,
    YWS,
    INVALID_EVENT,
    AD_CLICK,
    TP_ROBOT,
    THRESHOLD_ROBOT,
    UNMATCHED_CLICKS,
    HOST_BLACKLISTED,
    SPACEID_BLACKLISTED,
    URL_SEARCH_TERM;

    public int getIndex()
    {
        return ordinal();
    }
}
