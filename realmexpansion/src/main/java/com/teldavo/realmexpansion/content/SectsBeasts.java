/*
 * Gives mobs whose entity type is registered under the beasts mod's namespace a layer inside their
 * realm, and does so only while the sects mod is loaded. On the server, onLivingTick picks out
 * each initialised beast once per period and hands it to look. look works out the layer from the
 * beast's realm and accumulated qi, applies the matching strength through strength and share, and
 * stores the layer and realm in the entity's persistent tag. That stored pair is what layerOf and
 * onStartTracking read. A change in it sends a packet to nearby clients, and a climb inside one
 * realm also shows a breakthrough burst.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.cultivation.beast.BeastCultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.network.BeastLayerPacket;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Gives the beasts mod's mobs our layers: a layer number inside their realm,
 * the strength that goes with it, and the client plate that shows it.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SectsBeasts {

    private SectsBeasts() {}

    /** The beasts mod's namespace. */
    public static final String BEASTS_MOD = "threateningly_mobs";

    /** The key their init sets once a beast has been set up. */
    public static final String THEIR_INIT = "teldavo_tm_init";

    /** The layer number we keep the beast under. */
    public static final String KEY_LAYER = "teldavo_realm_expansion.beast_layer";

    /** The realm we keep the beast under. */
    public static final String KEY_REALM = "teldavo_realm_expansion.beast_layer_realm";

    /**
     * Which mobs are theirs. Anything else runs unchanged.
     */
    public static boolean theirs(Entity entity) {
        // A null entity is never theirs, so callers can pass event entities and targets straight
        // through.
        if (entity == null) {
            return false;
        }
        // Decides by the namespace of the registry key of the entity's type; a type with no key
        // gives null and counts as not theirs.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && Rules.theirs(id.m_135827_());
    }

    /**
     * Name-based ids: the same string always gives the same UUID, so share can find the modifier
     * it added earlier by id and replace it, instead of adding another.
     */
    static final UUID LAYER_HEALTH = named("teldavo_realm_expansion.beast.layer.hp");
    static final UUID LAYER_ATTACK = named("teldavo_realm_expansion.beast.layer.attack");

    /** Every how many ticks a beast is looked at. */
    static final int LOOK_EVERY = 20;

    /** The tick within each period at which a beast is looked at. */
    static final int LOOK_AT = 7;

    /**
     * UUID.nameUUIDFromBytes builds an MD5-based version 3 UUID from the UTF-8 bytes, so the
     * result depends only on name.
     */
    static UUID named(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    /** The beast's layer, or {@code 0} without the sects mod or for a mob that is not theirs. */
    public static int layerOf(Entity entity) {
        // The sects check comes first, so layers read as 0 without the sects mod even if a tag was
        // written earlier.
        if (!SectsBridge.present() || !theirs(entity)) {
            return 0;
        }
        // Returns the value look last stored, not a fresh computation from realm and qi.
        return entity.getPersistentData().m_128451_(KEY_LAYER);
    }

    /**
     * Looks at every initialised beast of theirs, once a second.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        // Only ticks where f_19797_ leaves remainder LOOK_AT after division by LOOK_EVERY pass,
        // for example 7, 27 and 47, so each beast is handled once every 20 ticks and beasts with
        // different counters land on different ticks.
        if (living.f_19797_ % LOOK_EVERY != LOOK_AT) {
            return;
        }
        // Only Mobs in a ServerLevel go on; clients get layers from packets, not from this code.
        if (!(living instanceof Mob mob) || !(mob.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!SectsBridge.present() || !theirs(mob)) {
            return;
        }
        CompoundTag tag = mob.getPersistentData();
        // A beast whose own setup has not yet set THEIR_INIT is skipped and tried again in a later
        // period.
        if (!tag.m_128471_(THEIR_INIT)) {
            return;
        }
        // Without cultivation data there is no realm or qi to work from, so the beast is left as
        // it is.
        BeastCultivationData data = BeastCapability.get(mob).orElse(null);
        if (data == null) {
            return;
        }
        look(level, mob, tag, data);
    }

    /**
     * Order matters: strength is applied first, then the stored pair is compared, then the new
     * pair is written and sent. The burst test uses the layer and realm read before the write.
     */
    static void look(ServerLevel level, Mob mob, CompoundTag tag, BeastCultivationData data) {
        Realm realm = data.getRealm();
        // With beastLayers off, every beast is treated as layer 0, and strength then removes any
        // modifier it had.
        int layer = RealmExpansionConfig.beastLayers() ? layerFor(realm, data.getQiAccumulated()) : 0;
        // Strength is reapplied on every look, before the change check, so the modifiers follow
        // the current layer even when the stored tag already matches.
        strength(mob, realm, layer);
        int had = tag.m_128451_(KEY_LAYER);
        String hadRealm = tag.m_128461_(KEY_REALM);
        // A null realm is stored as an empty name and sent as place 0.
        String realmName = realm == null ? "" : realm.name();
        // Returns early when neither the layer nor the realm name changed, so packets and bursts
        // happen only on a change, not every period.
        if (!Rules.changed(had, hadRealm, layer, realmName)) {
            return;
        }
        tag.m_128405_(KEY_LAYER, layer);
        tag.m_128359_(KEY_REALM, realmName);
        BeastLayerPacket.sendAround(mob, layer, realm == null ? 0 : realm.ordinal());
        // Bursts only for a climb within one realm from a layer above 0. Had 3 and now 4 in the
        // same realm bursts; a realm change, a drop, or the first layer after 0 does not. The kind
        // is STAGE when the new layer starts a stage, otherwise LAYER.
        if (realm != null && RealmExpansionConfig.npcShowBreakthroughs()
                && Rules.bursts(hadRealm.equals(realmName), had, layer)) {
            BreakthroughBursts.burst(level, mob, BreakthroughShow.tier(realm.ordinal(), Realm.MORTAL.ordinal()),
                    BeastLayers.startsStage(layer)
                            ? BreakthroughShow.Kind.STAGE : BreakthroughShow.Kind.LAYER);
        }
    }

    /** The layer a beast stands in in {@code realm}. */
    static int layerFor(Realm realm, long qi) {
        // The MORTAL realm takes its layer from its first two cost entries with the flag set to
        // true; every other realm goes through BeastLayers.forRealm.
        if (realm == Realm.MORTAL) {
            long[] costs = BeastLayers.costs(realm);
            return BeastLayers.layer(costs[0], costs[1], qi, true);
        }
        return BeastLayers.forRealm(realm, qi);
    }

    /**
     * Spends the beast's layer into max health and attack damage, stepping
     * from its realm's figure toward the next realm's.
     */
    static void strength(Mob mob, Realm realm, int layer) {
        // A null realm becomes place -1, whose figure is 1. Place 0's figure is also 1.0, so a
        // null realm gets here 1 and next 1, which yields no modifier.
        int place = realm == null ? -1 : realm.ordinal();
        // Each attribute steps from this realm's figure toward the next realm's: at place 2,
        // health steps from 1.6 toward 2.2. At place 10 both table entries are 20.0, so layers add
        // nothing there.
        share(mob, Attributes.f_22276_, LAYER_HEALTH, "beast layer health",
                Rules.healthFigure(place), Rules.healthFigure(place + 1), layer);
        share(mob, Attributes.f_22281_, LAYER_ATTACK, "beast layer attack",
                Rules.attackFigure(place), Rules.attackFigure(place + 1), layer);
    }

    /**
     * Replaces our modifier on one attribute with the fraction it is owed now.
     * When max health changes, the beast keeps the share of its health it had.
     */
    static void share(Mob mob, Attribute attribute, UUID ours, String name,
            double here, double next, int layer) {
        // A mob without this attribute is skipped.
        AttributeInstance instance = mob.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        // The figures from Rules are positive in every case, so want is 0 only when layerAmount
        // gives 0: at layer 1 or below, or when next is not above here.
        double want = realmPlace(here) ? Rules.layerAmount(here, next, layer) : 0;
        AttributeModifier have = instance.m_22111_(ours);
        // Nothing changes when there is no modifier and none is wanted, or when the present one's
        // m_22218_ value is within 1e-9 of want. This keeps the once-a-second look from removing
        // and re-adding a modifier for nothing.
        if (have == null ? want == 0 : Math.abs(have.m_22218_() - want) < 1.0E-9) {
            return;
        }
        boolean health = attribute == Attributes.f_22276_;
        // The current share is taken before the modifier changes, with the divisor held at 1 or
        // more so a zero m_21233_ cannot divide by zero.
        float fraction = health ? mob.m_21223_() / Math.max(1.0F, mob.m_21233_()) : 0F;
        // Removing by id before adding keeps at most one of our modifiers on each attribute.
        if (have != null) {
            instance.m_22120_(ours);
        }
        if (want != 0) {
            // MULTIPLY_TOTAL scales the attribute's final value by 1 plus want, so a want of 0.25
            // means a quarter more.
            instance.m_22125_(new AttributeModifier(ours, name, want, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        // Puts back the earlier share against the new maximum, never below 1, and only while
        // m_6084_ holds. For example, 10 of 20 is a share of 0.5, which becomes 12 when the
        // maximum rises to 24.
        if (health && mob.m_6084_()) {
            mob.m_21153_(Math.max(1.0F, fraction * mob.m_21233_()));
        }
    }

    private static boolean realmPlace(double here) {
        return here > 0;
    }

    /**
     * Tells a player the layer of a beast they start tracking.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getTarget() instanceof Mob mob)) {
            return;
        }
        // Uses the stored layer, so a beast not yet looked at, or one at layer 0, sends nothing.
        int layer = layerOf(mob);
        if (layer > 0) {
            // Unlike sendAround, this reaches only the one tracking player and names the beast by
            // m_19879_.
            BeastLayerPacket.sendTo(player, mob.m_19879_(), layer,
                    realmPlaceOf(mob.getPersistentData().m_128461_(KEY_REALM)));
        }
    }

    /**
     * Turns a stored realm name back into a place. An empty, null or unknown name gives 0 instead
     * of throwing.
     */
    static int realmPlaceOf(String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        try {
            return Realm.valueOf(name).ordinal();
        } catch (IllegalArgumentException missing) {
            return 0;
        }
    }

    /**
     * The rules, kept free of the game so they can be read and tested on their own.
     */
    public static final class Rules {

        private Rules() {}

        /** Whether a namespace is the beasts mod's. */
        public static boolean theirs(String namespace) {
            // Exact, case-sensitive match against BEASTS_MOD; a null namespace gives false.
            return BEASTS_MOD.equals(namespace);
        }

        /** The number of layers a realm is split into. */
        public static final int LAYERS = BeastLayers.LAYERS;

        /** The health figure at a realm place. */
        public static double healthFigure(int realm) {
            return figure(THEIR_HEALTH, realm);
        }

        /** The attack figure at a realm place. */
        public static double attackFigure(int realm) {
            return figure(THEIR_ATTACK, realm);
        }

        /**
         * The modifier a layer is owed: {@code layer - 1} of {@code LAYERS} steps
         * from {@code here} toward {@code next}, as a fraction of {@code here}.
         */
        public static double layerAmount(double here, double next, int layer) {
            // No amount for a non-positive base, for layer 1 or below, or when next is not above
            // here.
            if (here <= 0 || layer <= 1 || next <= here) {
                return 0;
            }
            // Layers above LAYERS count as LAYERS, so steps is at most LAYERS - 1 and the result
            // always stays short of next.
            int steps = Math.min(layer, LAYERS) - 1;
            double together = here + (next - here) * steps / LAYERS;
            // The result is relative to here because the modifier multiplies the total. For
            // example, were LAYERS 4, here 2.0, next 3.0 and layer 3 give 2 steps, so together is
            // 2.5 and the amount is 0.25.
            return together / here - 1;
        }

        /** {@code here} with the layer's amount applied. */
        public static double together(double here, double next, int layer) {
            // When the amount is 0, this returns here unchanged.
            return here * (1 + layerAmount(here, next, layer));
        }

        /** Whether the stored layer or realm differs from the current one. */
        public static boolean changed(int had, String hadRealm, int now, String realm) {
            // String.valueOf lets either name be null; null then matches only null, never an empty
            // name.
            return had != now || !String.valueOf(hadRealm).equals(String.valueOf(realm));
        }

        /** Whether a higher layer was reached inside the same realm. */
        public static boolean bursts(boolean sameRealm, int had, int now) {
            return sameRealm && had > 0 && now > had;
        }

        /**
         * One realm place's figure: {@code 1} below zero, the table's entry inside
         * it, and past its end the last entry growing by {@code THEIR_GROWTH} per place.
         */
        public static double figure(double[] table, int realm) {
            // Worked: place -1 gives 1, and place 2 of THEIR_HEALTH gives 1.6. Place 12 gives 20 *
            // 1.3 = 26 and place 13 gives 20 * 1.3^2 = 33.8, so the last entry itself is not
            // grown.
            if (realm < 0) {
                return 1;
            }
            if (realm < table.length) {
                return table[realm];
            }
            return table[table.length - 1] * Math.pow(THEIR_GROWTH, realm - table.length + 1);
        }

        /** Health multipliers by realm place. */
        static final double[] THEIR_HEALTH = {1.0, 1.25, 1.6,
                2.2, 3.0, 4.0, 5.5, 8.0, 11.0, 15.0, 20.0, 20.0};

        /** Attack multipliers by realm place. */
        static final double[] THEIR_ATTACK = {1.0, 1.2, 1.5, 2.0,
                2.6, 3.4, 4.5, 6.0, 8.0, 10.5, 14.0, 14.0};

        /** Growth per realm place past the table's end. */
        static final double THEIR_GROWTH = 1.3;
    }
}
