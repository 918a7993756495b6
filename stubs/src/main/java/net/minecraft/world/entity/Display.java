/* Stand-in for Minecraft's Display (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Display extends Entity {
    public Display(EntityType<? extends Display> type, Level level) {
        super(type, level);
    }

    public static class TextDisplay extends Display {
        public TextDisplay(EntityType<? extends TextDisplay> type, Level level) {
            super(type, level);
        }
    }
}
