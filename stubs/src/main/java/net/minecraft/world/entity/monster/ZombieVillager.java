/* Stand-in for Minecraft's ZombieVillager (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.monster;

public class ZombieVillager {
}
