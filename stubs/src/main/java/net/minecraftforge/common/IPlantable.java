/* Stand-in for Forge's IPlantable (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

public class IPlantable {
}
