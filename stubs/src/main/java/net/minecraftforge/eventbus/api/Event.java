/* Stand-in for Forge's Event (plain stand-in written from the mod's callers). */
package net.minecraftforge.eventbus.api;

public class Event {
    public static class Result {
    }
}
