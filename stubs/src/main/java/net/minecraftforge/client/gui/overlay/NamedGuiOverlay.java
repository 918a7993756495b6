/* Stand-in for Forge's NamedGuiOverlay (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay) {
}
