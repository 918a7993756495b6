/* Stand-in for Forge's VanillaGuiOverlay (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** The game's own HUD parts, in drawing order (their drawing is the HUD's; nothing is drawn here). */
public enum VanillaGuiOverlay {
    VIGNETTE("vignette"),
    PLAYER_HEALTH("player_health"),
    AIR_LEVEL("air_level");

    private final ResourceLocation id;
    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String id) {
        this.id = new ResourceLocation("minecraft", id);
        this.type = new NamedGuiOverlay(this.id, (gui, graphics, partialTick, width, height) -> {
        });
    }

    public ResourceLocation id() {
        return id;
    }

    public NamedGuiOverlay type() {
        return type;
    }
}
