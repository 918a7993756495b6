/* Stand-in for Minecraft's StructureTemplatePool (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;

/** A pool of template elements a structure picks from. */
public class StructureTemplatePool {
    /** Pools come from data packs, which are not loaded here; nothing decodes or encodes. */
    public static final Codec<Holder<StructureTemplatePool>> f_210555_ = Codec.STRING.flatXmap(
            id -> DataResult.error(() -> "No template pool registry to find " + id + " in"),
            pool -> DataResult.error(() -> "No template pool registry to name " + pool + " from"));

    private final List<StructurePoolElement> templates;

    public StructureTemplatePool(List<StructurePoolElement> templates) {
        this.templates = List.copyOf(templates);
    }

    public StructurePoolElement m_227355_(RandomSource random) {
        return templates.isEmpty() ? EmptyPoolElement.f_210175_ : templates.get(random.m_188503_(templates.size()));
    }
}
