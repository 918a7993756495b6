package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.inventory.TreasureItemPredicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The first time a player holds something that can lift them into the air, the
 * world quietly explains how to use it.
 *
 * <p>It fires once per item per player and never while the player is already
 * flying — it is a nudge, not a tutorial.</p>
 *
 * <p>A spiritual vessel gets the vessel line when vessels fly on their own; swords,
 * flight treasures, steeped tools and vessels otherwise get the technique line.</p>
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FlightHints {

    /** The persisted once-per-item ledger, a compound-of-booleans under {@code PlayerPersisted}. */
    public static final String TOLD = "teldavo_realm_expansion.flight_told";

    private FlightHints() {}

    /** Which line, if any, the item asks to be spoken. */
    public enum Kind {
        NONE, VESSEL, TECHNIQUE
    }

    public static final class Rules {

        private Rules() {}

        /** Translation keys. */
        public static final String VESSEL_LINE =
                "message.teldavo_realm_expansion.flight_hint.vessel";
        public static final String TECHNIQUE_LINE =
                "message.teldavo_realm_expansion.flight_hint.technique";

        /**
         * Which kind of flight item this is. Pure on the item's facts; the Forge
         * wiring below reads the real ones.
         *
         * <p>A vessel is always a flight item — {@code vesselsFlyAlone} only decides
         * which line speaks. With it off, a vessel gets the technique line.</p>
         */
        public static Kind kindOf(boolean vessel, boolean vesselsFlyAlone,
                                  boolean sword, boolean flightTreasure,
                                  boolean steepedTool) {
            if (vessel) {
                return vesselsFlyAlone ? Kind.VESSEL : Kind.TECHNIQUE;
            }
            return (sword || flightTreasure || steepedTool) ? Kind.TECHNIQUE : Kind.NONE;
        }

        /**
         * Whether the line speaks at all: hints on, a flight kind, not told before
         * for this item, and not already flying.
         */
        public static boolean tells(boolean master, Kind kind,
                                    boolean alreadyTold, boolean flying) {
            return master && kind != null && kind != Kind.NONE && !alreadyTold && !flying;
        }

        /** The translation key a kind speaks with, or {@code null} for silence. */
        public static String lineOf(Kind kind) {
            if (kind == Kind.VESSEL) {
                return VESSEL_LINE;
            }
            if (kind == Kind.TECHNIQUE) {
                return TECHNIQUE_LINE;
            }
            return null;
        }
    }

    public static Kind kindOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return Kind.NONE;
        }
        return Rules.kindOf(
                stack.m_41720_() instanceof SpiritualVesselItem,
                WaterNumbers.vesselFlight,
                stack.m_41720_() instanceof SwordItem,
                TreasureItemPredicate.isFlightSword(stack),
                SteepedFlight.standsInForSword(stack));
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (event.getSlot() != EquipmentSlot.MAINHAND
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!WaterNumbers.flightHints || player.m_5833_()) {
            return;
        }

        ItemStack held = event.getTo();
        Kind kind = kindOf(held);
        if (kind == Kind.NONE) {
            return;
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(held.m_41720_());
        if (key == null) {
            return;
        }

        CultivationData data = CultivationCapability.get(player).orElse(null);
        boolean flying = data != null && data.isSwordFlightActive();

        // Kept under PlayerPersisted so the ledger survives death.
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag told = persisted.m_128469_(TOLD);

        if (!Rules.tells(WaterNumbers.flightHints, kind, told.m_128471_(key.toString()), flying)) {
            return;
        }

        told.m_128379_(key.toString(), true);
        persisted.m_128365_(TOLD, told);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);

        player.m_5661_(
                Component.m_237110_(Rules.lineOf(kind), held.m_41786_()),
                true);
    }
}
