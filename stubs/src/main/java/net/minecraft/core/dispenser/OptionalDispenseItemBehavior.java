/* Stand-in for Minecraft's OptionalDispenseItemBehavior (plain stand-in written from the mod's callers). */
package net.minecraft.core.dispenser;

/** A behaviour that may fail; it says whether the last dispense did anything. */
public abstract class OptionalDispenseItemBehavior extends DefaultDispenseItemBehavior {
    private boolean success = true;

    /** isSuccess */
    public boolean m_123570_() { return success; }

    /** setSuccess */
    public void m_123573_(boolean success) { this.success = success; }
}
