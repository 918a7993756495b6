/* Stand-in for Forge's ServerLifecycleHooks (plain stand-in written from the mod's callers). */
package net.minecraftforge.server;

public class ServerLifecycleHooks {
}
