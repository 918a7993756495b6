/* Stand-in for Minecraft's FogShape (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE,
    CYLINDER
}
