/* Stand-in for Forge's RegisterColorHandlersEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

public class RegisterColorHandlersEvent {
    public static class Block {
    }
    public static class Item {
    }
}
