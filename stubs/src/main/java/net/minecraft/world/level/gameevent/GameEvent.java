/* Stand-in for Minecraft's GameEvent (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** Something that happens in the world that listeners (sculk) could hear. */
public class GameEvent {
    public static final GameEvent f_157792_ = new GameEvent("block_change");
    public static final GameEvent f_157816_ = new GameEvent("fluid_pickup");

    private final String name;

    public GameEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "GameEvent{" + name + "}";
    }

    /** Who or what caused an event. */
    public record Context(Entity f_223711_, BlockState f_223712_) {
        public static Context m_223719_(Entity source, BlockState state) {
            return new Context(source, state);
        }
    }
}
