package com.teldavo.realmexpansion.content;

public final class OneNumber {

    public static final String TAG = "teldavo_realm_expansion.served_max";

    private OneNumber() {}

    public static final class Rules {
        private Rules() {}

        /** The served value is kept only on the client and only when positive. */
        public static long kept(long served, boolean client) {
            return client && served > 0L ? served : 0L;
        }

        public static boolean serves(long kept, boolean client) {
            return client && kept > 0L;
        }

    }
}
