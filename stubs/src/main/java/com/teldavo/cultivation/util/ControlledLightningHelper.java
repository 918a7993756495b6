/* Stand-in for the base mod teldavo_cultivation's ControlledLightningHelper (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.util;

import net.minecraft.world.entity.LightningBolt;

/** Marks a bolt as placed on purpose, so it sets no fires and turns no creepers. */
public final class ControlledLightningHelper {
    public static final String KEY = "teldavo_cultivation.controlled_lightning";

    private ControlledLightningHelper() {
    }

    public static void mark(LightningBolt bolt) {
        if (bolt != null) bolt.getPersistentData().m_128379_(KEY, true);
    }

    public static boolean isControlled(LightningBolt bolt) {
        return bolt != null && bolt.getPersistentData().m_128471_(KEY);
    }
}
