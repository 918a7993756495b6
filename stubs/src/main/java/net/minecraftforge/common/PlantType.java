/* Stand-in for Forge's PlantType (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

public class PlantType {
}
