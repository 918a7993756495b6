/* Stand-in for Forge's KeyConflictContext (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.settings;

public class KeyConflictContext {
}
