/* Stand-in for the base mod teldavo_cultivation's Identity (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

/** The identities a new cultivator can draw; a Qingqiu origin begins in the fox homeland. */
public enum Identity {
    WANDERER(false), SECT_DISCIPLE(false), HONGMENG(false), TAIXUAN(false), QINGQIU_FOX(true);

    private final boolean qingqiuOrigin;

    Identity(boolean qingqiuOrigin) {
        this.qingqiuOrigin = qingqiuOrigin;
    }

    public String id() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public boolean qingqiuOrigin() {
        return qingqiuOrigin;
    }

    public static Identity byId(String id) {
        for (Identity identity : values()) if (identity.id().equals(id)) return identity;
        return null;
    }
}
