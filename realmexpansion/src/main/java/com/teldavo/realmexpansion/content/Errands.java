package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The words in a cultivator's nametag — what he is doing with his day.
 *
 * <p>Nothing here moves AI. It is only a label: each cultivator's line is
 * recomputed from the things that decide his day (is he fleeing, is he
 * raiding someone, is he a follower, is he hunting something), and stored on
 * the cultivator for the nametag to read.</p>
 *
 * <p>So a fleeing cultivator names the world he is running to, a raider names the
 * player he is after, a follower names the one he serves. The quarry is named
 * off the live entity, so when it is gone the hunt drops out of the line.</p>
 *
 * <p>Server-side, and refreshed only every {@link #EVERY} ticks per cultivator.</p>
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Errands {

    private Errands() {}

    /** Prefix of the translation keys for the errand words. */
    static final String KEY = "hud.teldavo_realm_expansion.errand.";

    /** Refresh cadence in ticks. */
    static final int EVERY = 20;

    // --- the pure rules -------------------------------------------------------
    //
    // Kept apart from the entity work below: these decide the line once a
    // cultivator's duties are known, with no world, no Forge, no NBT.

    /**
     * Which line a cultivator carries, decided from what he currently is.
     *
     * <p>The order is the whole of it. Fleeing outranks everything. Raiding beats
     * following; following a master beats a hunt. A hunt ranks last and only
     * names a quarry that could still be found.</p>
     */
    public static final class Rules {

        private Rules() {}

        /** The words written before the bar, one per duty. */
        public static final String FLEE = "flee";
        public static final String RAID = "raid";
        public static final String FOLLOW = "follow";
        public static final String STAY = "stay";
        public static final String HUNT = "hunt";

        /** Longest name kept after the bar; longer names are cut to this length. */
        public static final int LONGEST_NAME = 48;

        /**
         * The one line the duties make: a word, a bar, and a name (the home world
         * when fleeing, otherwise a player or entity name).
         *
         * <p>Returns the empty line when he is about his own business.</p>
         */
        public static String line(boolean fleeing, String homeWorld,
                                  String raidTargetName,
                                  String followOwnerName, boolean followStaying,
                                  String quarryName) {
            if (fleeing) {
                return join(FLEE, homeWorld);
            }
            if (raidTargetName != null) {
                return join(RAID, raidTargetName);
            }
            if (followOwnerName != null) {
                // Staying and walking alongside are different labels over the same bond.
                return join(followStaying ? STAY : FOLLOW, followOwnerName);
            }
            if (quarryName != null) {
                return join(HUNT, quarryName);
            }
            return "";
        }

        /** {@code word|name}. A name may not carry the bar — it is the whole format. */
        static String join(String word, String name) {
            String n = name == null ? "" : name.replace('|', ' ');
            if (n.length() > LONGEST_NAME) {
                n = n.substring(0, LONGEST_NAME);
            }
            return word + "|" + n;
        }

        /** The duty a line names, or the empty line if it names none. */
        public static String word(String line) {
            if (line == null) {
                return "";
            }
            int bar = line.indexOf('|');
            if (bar <= 0) {
                return "";
            }
            String w = line.substring(0, bar);
            return switch (w) {
                case FLEE, RAID, FOLLOW, STAY, HUNT -> w;
                default -> "";
            };
        }

        /** The name after the bar, or empty if there is none. */
        public static String name(String line) {
            if (line == null) {
                return "";
            }
            int bar = line.indexOf('|');
            return bar < 0 ? "" : line.substring(bar + 1);
        }
    }

    // --- the entity work -------------------------------------------------------

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof WanderingCultivatorEntity npc)) {
            return;
        }
        if (npc.m_9236_().m_5776_() || !(npc.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Spread the refresh across ticks by entity id.
        if (((npc.f_19797_ + npc.m_19879_()) % EVERY) != 0) {
            return;
        }
        if (!(npc instanceof NpcHomeHolder holder)) {
            return;
        }

        String line = lineOf(level, npc);
        if (!line.equals(holder.realmexp$errand())) {
            holder.realmexp$setErrand(line);
        }
    }

    static String lineOf(ServerLevel level, WanderingCultivatorEntity npc) {
        CompoundTag data = npc.getPersistentData();

        boolean fleeing = Raids.fleeing(npc);

        String raidTargetName = null;
        if (!fleeing && data.m_128441_("teldavo_realm_expansion:raid")) {
            ServerPlayer target = Raids.targetOf(level, data);
            if (target != null) {
                raidTargetName = target.m_36316_().getName();
            }
        }

        String ownerName = null;
        boolean staying = false;
        UUID owner = Followers.ownerOf(npc);
        if (owner != null) {
            ServerPlayer op = level.m_7654_().m_6846_().m_11259_(owner);
            if (op != null) {
                ownerName = op.m_36316_().getName();
                staying = Followers.modeOf(npc) == Followers.Mode.STAY;
            }
        }

        String quarryName = null;
        UUID quarry = UniverseDoors.quarryOf(npc);
        if (quarry != null) {
            // Look the quarry up live: first among players, then in this level.
            // An absent quarry leaves no hunt in the line.
            Entity hunted =
                    level.m_7654_().m_6846_().m_11259_(quarry);
            if (hunted == null) {
                hunted = level.m_8791_(quarry);
            }
            if (hunted != null) {
                quarryName = hunted.m_7755_().getString();
            }
        }

        return Rules.line(fleeing, HomeWorlds.homeOf(npc),
                raidTargetName, ownerName, staying, quarryName);
    }

    /**
     * The duty already put into words, for display.
     *
     * <p>Answers only for objects that are {@code NpcHomeHolder}s, and never
     * throws: any failure yields {@code null}.</p>
     *
     * @return the line as display text, or {@code null} to show nothing
     */
    public static Component words(Object cultivator) {
        try {
            if (!(cultivator instanceof NpcHomeHolder holder)) {
                return null;
            }
            String line = holder.realmexp$errand();
            String word = Rules.word(line);
            if (word.isEmpty()) {
                return null;
            }
            String name = Rules.name(line);
            if (Rules.FLEE.equals(word)) {
                // Fleeing is phrased around the world he runs to; with no world
                // named, the plain "flee home" line is shown.
                return name.isEmpty()
                        ? Component.m_237115_(KEY + "flee_home")
                        : Component.m_237110_(KEY + "flee",
                                HomeWorlds.worldName(name));
            }
            return Component.m_237110_(KEY + word, name);
        } catch (Throwable nothingToSay) {
            // A formatting failure silences one line and nothing more.
            return null;
        }
    }
}
