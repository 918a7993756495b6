/* Stand-in for Minecraft's Pack (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/** A pack in the pack list: its id, title, how to open it, and where it stacks. */
public class Pack {
    private final String id;
    private final Component title;
    private final boolean required;
    private final ResourcesSupplier resources;
    private final PackType type;
    private final Position position;
    private final PackSource source;

    private Pack(String id, Component title, boolean required, ResourcesSupplier resources, PackType type,
                 Position position, PackSource source) {
        this.id = id;
        this.title = title;
        this.required = required;
        this.resources = resources;
        this.type = type;
        this.position = position;
        this.source = source;
    }

    /** readMetaAndCreate: null, as in the game, when the pack has no pack.mcmeta at its root */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources,
                                 PackType type, Position position, PackSource source) {
        try (PackResources pack = resources.m_247679_(id)) {
            if (pack.getRootResource("pack.mcmeta") == null) return null;
        }
        return new Pack(id, title, required, resources, type, position, source);
    }

    /** getId */
    public String m_10446_() { return id; }

    /** open */
    public PackResources m_10445_() { return resources.m_247679_(id); }

    /** getDefaultPosition */
    public Position m_10451_() { return position; }

    @FunctionalInterface
    public interface ResourcesSupplier {
        /** open */
        PackResources m_247679_(String id);
    }

    public enum Position {
        TOP, BOTTOM
    }
}
