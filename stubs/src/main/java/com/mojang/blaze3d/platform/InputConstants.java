/* Stand-in for Minecraft's InputConstants (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM
    }
}
