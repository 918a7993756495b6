/* Stand-in for Minecraft's Advancement (plain stand-in written from the mod's callers). */
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

import java.util.Set;

/** An advancement: its id and the names of the criteria that complete it. */
public class Advancement {
    private final ResourceLocation id;
    private final Set<String> criteria;

    public Advancement(ResourceLocation id, Set<String> criteria) {
        this.id = id;
        this.criteria = Set.copyOf(criteria);
    }

    /** getId */
    public ResourceLocation m_138327_() { return id; }

    /** getCriteria, by name */
    public Set<String> criteria() { return criteria; }

    @Override
    public String toString() { return "Advancement{" + id + "}"; }
}
