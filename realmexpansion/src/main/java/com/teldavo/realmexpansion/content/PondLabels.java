package com.teldavo.realmexpansion.content;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Floating text labels above ponds, one per block position.
 * <p>
 * Only labels spawned by {@link #show} during this session are kept in
 * {@link #LIVE}; any other tagged text display joining a level, such as one
 * reloaded from a saved chunk, is cancelled in {@link #onJoin}.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PondLabels {
    static final String TAG = "teldavo_realm_expansion.pond_label";

    private PondLabels() {}

    /** A label's spot, as {@code dimension@packed position}. */
    private static String key(ServerLevel level, BlockPos at) {
        return String.valueOf(level.m_46472_().m_135782_()) + "@" + at.m_121878_();
    }

    /** Every label this server has placed, by spot → entity. */
    private static final Map<String, UUID> LABELS = new HashMap<>();
    /** The labels this server meant to spawn — {@link #onJoin} lets no other one in. */
    private static final Set<UUID> LIVE = new HashSet<>();

    /**
     * Replaces any label at {@code at} with a text display showing {@code text}.
     * Any failure is swallowed: the label is only cosmetic.
     */
    public static void show(ServerLevel level, BlockPos at, Component text) {
        try {
            clear(level, at);
            Display.TextDisplay label = EntityType.f_268607_.m_20615_(level);
            if (label == null) return;
            CompoundTag fresh = new CompoundTag();
            fresh.m_128359_("text", Component.Serializer.m_130703_(text));
            fresh.m_128359_("billboard", "center");
            fresh.m_128359_("alignment", "center");
            // Semi-transparent dark background, as an ARGB int.
            fresh.m_128405_("background", 0x60000000);
            fresh.m_128405_("line_width", 220);
            label.m_20258_(fresh);
            label.m_20049_(TAG);
            label.m_6034_(at.m_123341_() + 0.5, at.m_123342_() + 1.6, at.m_123343_() + 0.5);
            // Registered before spawning, since onJoin runs while the entity is added.
            LIVE.add(label.m_20148_());
            if (!level.m_7967_(label)) { LIVE.remove(label.m_20148_()); return; }
            LABELS.put(key(level, at), label.m_20148_());
        } catch (Throwable ignored) {
            // A pond without a label still works.
        }
    }

    /** Removes the label at {@code at}, if one was placed. */
    public static void clear(ServerLevel level, BlockPos at) {
        UUID had = LABELS.remove(key(level, at));
        if (had == null) return;
        LIVE.remove(had);
        try {
            Entity old = level.m_8791_(had);
            if (old != null) old.m_146870_();
        } catch (Throwable ignored) {
            // No longer in LIVE, so onJoin drops it when it next loads.
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        Entity e = event.getEntity();
        if (!(e instanceof Display.TextDisplay
                && e.m_19880_().contains(TAG))) return;
        // A label reloaded with its chunk, or otherwise not placed by show, is dropped.
        if (!LIVE.contains(e.m_20148_())) event.setCanceled(true);
    }
}
