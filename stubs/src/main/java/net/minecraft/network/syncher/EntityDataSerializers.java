/* Stand-in for Minecraft's EntityDataSerializers (plain stand-in written from the mod's callers). */
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
