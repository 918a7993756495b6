/* Stand-in for the base mod teldavo_cultivation's NascentSoulBodyVisualHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client;

public class NascentSoulBodyVisualHandler {
    public static class BodyAnchor {
    }
}
