/* Stand-in for Forge's RegisterGuiOverlaysEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

/** Fired on the mod bus; the HUD draws the overlays in the order this list ends up in. */
public class RegisterGuiOverlaysEvent extends Event {
    private final List<NamedGuiOverlay> order = new ArrayList<>();

    /**
     * The list starts with just the three vanilla entries here, and their overlays draw nothing;
     * Forge's list holds all of the game's HUD parts.
     */
    public RegisterGuiOverlaysEvent() {
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) order.add(overlay.type());
    }

    private NamedGuiOverlay named(String id, IGuiOverlay overlay) {
        return new NamedGuiOverlay(new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id), overlay);
    }

    public void registerBelowAll(String id, IGuiOverlay overlay) {
        order.add(0, named(id, overlay));
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        order.add(named(id, overlay));
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        int at = indexOf(other);
        order.add(at < 0 ? order.size() : at + 1, named(id, overlay));
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i).id().equals(id)) return i;
        }
        return -1;
    }

    public List<NamedGuiOverlay> order() {
        return order;
    }
}
