/* Stand-in for Minecraft's Sheets (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

/** The shared item/block sheet render types. */
public class Sheets {
    private static final RenderType TRANSLUCENT_ITEM_SHEET = new RenderType("translucent_item_sheet",
            DefaultVertexFormat.f_85819_, VertexFormat.Mode.QUADS, 256, true, true, () -> { }, () -> { }) {
    };

    public static RenderType m_110791_() {
        return TRANSLUCENT_ITEM_SHEET;
    }
}
