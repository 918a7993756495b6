/* Stand-in for Forge's Mod (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml.common;

public @interface Mod {
    public @interface EventBusSubscriber {
        public static class Bus {
        }
    }
}
