/* Stand-in for Forge's FMLCommonSetupEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
