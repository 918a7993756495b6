/* Stand-in for Minecraft's Axis (plain stand-in written from the mod's callers). */
package com.mojang.math;

public class Axis {
}
