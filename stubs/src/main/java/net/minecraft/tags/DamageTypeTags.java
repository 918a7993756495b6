/* Stand-in for Minecraft's DamageTypeTags (plain stand-in written from the mod's callers). */
package net.minecraft.tags;

public class DamageTypeTags {
}
