/* Stand-in for Forge's FMLClientSetupEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
