/* Stand-in for Minecraft's StructureTemplatePool (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraftforge.server.ServerLifecycleHooks;

/** A pool of template elements a structure picks from. */
public class StructureTemplatePool {
    /** A pool by its id, among the pools the server read from the data packs' worldgen/template_pool files. */
    public static final Codec<Holder<StructureTemplatePool>> f_210555_ = Codec.STRING.flatXmap(
            id -> {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                Registry<StructureTemplatePool> pools = server == null ? null : server.m_206579_().m_175515_(Registries.TEMPLATE_POOL);
                StructureTemplatePool pool = pools == null ? null : pools.m_7745_(new ResourceLocation(id));
                return pool == null ? DataResult.error(() -> "Unknown template pool " + id) : DataResult.success(pools.m_263177_(pool));
            },
            pool -> DataResult.error(() -> "Template pools are not written here: " + pool));

    private final List<StructurePoolElement> templates;

    public StructureTemplatePool(List<StructurePoolElement> templates) {
        this.templates = List.copyOf(templates);
    }

    public StructurePoolElement m_227355_(RandomSource random) {
        return templates.isEmpty() ? EmptyPoolElement.f_210175_ : templates.get(random.m_188503_(templates.size()));
    }
}
