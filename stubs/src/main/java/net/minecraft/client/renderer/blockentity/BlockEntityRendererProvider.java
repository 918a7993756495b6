/* Stand-in for Minecraft's BlockEntityRendererProvider (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Makes a block entity renderer from the shared render parts. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> m_173570_(Context context);

    class Context {
        private final Font font;

        public Context(Font font) {
            this.font = font;
        }

        public Font m_173586_() {
            return font;
        }
    }
}
