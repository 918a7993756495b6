/*
 * Keeps a helmet-slot air suit working and keeps each player's breathable-air flag current, server
 * side. tick refills the air supply under water, stamps the game time in KEPT on every tick the
 * suit works, and once a second takes one stored second from the helmet's AirSeconds tag and sends
 * the player the rest. keeping reads those stamps, so it stays true only while tick keeps running.
 * onPlayerTick separately writes AIR_KEY once a second from airAt, and onLogout drops a departing
 * player's KEPT stamp so the map does not keep entries for players who have left.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.network.AirRoomPacket;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

/**
 * Air suits: a helmet from the {@code air_suits} tag that keeps its wearer
 * supplied with air, spending one stored second for every second it works.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirSuits
{
    private AirSuits() {}

    /** Items that count as air suits when worn on the head. */
    public static final TagKey<Item> AIR_SUITS = ItemTags.create(
            new ResourceLocation("teldavo_realm_expansion", "air_suits"));

    /** Ostatok vozduha v kostyume, v sekundah. */
    public static final String AIR_SECONDS = "AirSeconds";

    /** Persistent player flag: 1 if the player had breathable air at the last check. */
    public static final String AIR_KEY = "RealmExpansionAir";

    /** Game time at which each entity's suit last supplied air. */
    private static final Map<UUID, Long> KEPT = new HashMap<>();

    /** The item in the head slot. */
    static ItemStack helm(LivingEntity who)
    {
        return who.m_6844_(EquipmentSlot.HEAD);
    }

    /** Ostatok v kostyume, v sekundah; 0, esli net zapisi. */
    static int secondsOf(ItemStack helm)
    {
        // An empty stack is treated as having no tag, and a negative stored value is clamped, so
        // -5 reads as 0.
        CompoundTag tag = helm.m_41619_() ? null : helm.m_41783_();
        // 99 matches any numeric tag type
        return tag != null && tag.m_128425_(AIR_SECONDS, 99)
                ? Math.max(0, tag.m_128451_(AIR_SECONDS)) : 0;
    }

    /** Whether a working air suit is worn right now. */
    public static boolean worn(LivingEntity who)
    {
        ItemStack helm = helm(who);
        // An empty head slot fails here before the tag and the stored seconds are read.
        return !helm.m_41619_()
                && QiShield.Rules.airSuit(helm.m_204117_(AIR_SUITS), secondsOf(helm));
    }

    static void tick(LivingEntity who, boolean breathable, boolean underWater)
    {
        // Nothing is stamped or spent unless a suit is worn and QiShield.Rules.suitKeeps accepts
        // the surroundings, so keeping turns false within 20 ticks of either failing.
        if (!worn(who) || !QiShield.Rules.suitKeeps(breathable, underWater)) return;

        // Under water the suit refills the air supply completely.
        if (underWater)
        {
            who.m_20301_(who.m_6062_());
        }
        // The stamp is written on every working tick, before the once-a-second gate, so the gap
        // between stamps stays under 20 and keeping never drops out between charges.
        KEPT.put(who.m_20148_(), who.m_9236_().m_46467_());

        // The stored air is spent once per second.
        if (who.f_19797_ % 20 != 0) return;

        ItemStack helm = helm(who);
        // Clamped so a suit at 0 stays at 0 instead of going negative: 1 becomes 0, and 0 stays 0.
        int left = Math.max(0, secondsOf(helm) - 1);
        helm.m_41784_().m_128405_(AIR_SECONDS, left);

        // Tell the player how much air is left.
        if (who instanceof ServerPlayer player)
        {
            // The remaining seconds travel as the packet's second argument.
            RealmExpansionNetwork.sendTo(player, new AirRoomPacket(
                    (byte) 6, left, 0, 0));
        }
    }

    /** Whether the player's suit supplied air within the last 20 ticks. */
    public static boolean keeping(Player player, long gameTime)
    {
        Long at = KEPT.get(player.m_20148_());
        // A 20-tick window: a stamp at 100 answers true at game time 119 and false at 120.
        return at != null && gameTime - at < 20;
    }

    /** Whether the player has breathable air: sky layer, home world or air room. */
    static boolean airAt(ServerPlayer player, ServerLevel level)
    {
        // The checks short-circuit in this order, so the later sources are asked only when the
        // earlier ones say no.
        return SkyLayers.breathable(level, player.m_20188_())
                || HomeWorlds.breathesHere(player, level)
                || AirRooms.breathes(player, level);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        // Only the END phase on the logical server counts, so the flag is written once per tick
        // and never on a client copy.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Checked once per second.
        if (player.f_19797_ % 20 != 0) return;

        // Written as a byte, 1 or 0, into the player's persistent data under AIR_KEY.
        player.getPersistentData().m_128344_(AIR_KEY, (byte) (airAt(player, level) ? 1 : 0));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        KEPT.remove(event.getEntity().m_20148_());
    }
}
