/* Stand-in for Minecraft's PlayerAdvancements (plain stand-in written from the mod's callers). */
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The criteria one player has been granted, by advancement. */
public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<ResourceLocation, Set<String>> granted = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** award: true when the criterion is one of the advancement's and was not yet granted */
    public boolean m_135988_(Advancement advancement, String criterion) {
        if (!advancement.criteria().contains(criterion)) return false;
        return granted.computeIfAbsent(advancement.m_138327_(), id -> new HashSet<>()).add(criterion);
    }

    @Override
    public String toString() { return "PlayerAdvancements{" + player + "}"; }
}
