/*
 * Makes a pool of spiritual water cold when the first non-spiritual block under a column is a
 * floor stone accepted by HotSprings.floorStone and one of two ice blocks lies beneath it, and
 * turns time spent in such a pool into lasting max health. soak is the per-call entry point. It
 * tests cold, picks a floating message through Rules.word, and for players who can be frozen adds
 * frost and damage and advances a seconds counter through Rules.bear. The counter and the tempered
 * amount live in the player's persisted NBT under TAG. apply turns the tempered amount into one
 * max health modifier with a fixed id, and it runs again on login and respawn so the bonus is
 * rebuilt from that record.
 */
package com.teldavo.realmexpansion.content;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <p>寒潭：仙气池的池底是寒衣石、石下是冰，这池便是寒的。踩进去的玩家会被冻伤，
 * 熬得久了，心口（最大生命）会一格格炼高，上限随境界升高。</p>
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ColdPools {
    private ColdPools() {}

    /** 浮字的翻译键前缀。 */
    static final String KEY = "message.teldavo_realm_expansion.cold_pool.";

    /** 纯规则：不碰世界，只算数。 */
    public static final class Rules {
        private Rules() {}

        /** 往池底最多找这么多格。 */
        public static final int MOST_DEPTH = 30;

        /** 每一口的伤害，以十分之一为单位。 */
        public static final int HURT_TENTHS = 10;

        /** 每熬这么多秒添一格。 */
        public static final int TEMPER_SECONDS = 60;

        /** 一格添这么多十分之一点生命。 */
        public static final int STEP_TENTHS = 10;

        /** 凡人起每高一境，上限多这么多十分之一点生命。 */
        public static final int PER_REALM_TENTHS = 20;

        /** 炼出的生命最多这么多十分之一点。 */
        public static final int MOST_TENTHS = 100;

        /** 冰冻最多叠到满冻的百分之七十。 */
        public static final int FROST_PERCENT = 70;

        /** 两次浸泡相隔不超过这么多刻，算作连着泡。 */
        public static final int FRESH_TICKS = 40;

        /**
         * 池底是寒衣石、石下是冰，这池才寒。
         */
        public static boolean cold(boolean floorIsLining, boolean iceBelow) {
            return floorIsLining && iceBelow;
        }

        /**
         * 能炼到的上限：凡人一格的两倍，每高一境再多两格，封顶 {@link #MOST_TENTHS}。
         */
        public static int cap(int realmsAboveMortal) {
            // Amounts are in tenths of a point. Zero realms gives 20 (two points) and each realm
            // adds 20, so from four realms up the result stops at 100. A negative input counts as
            // zero, and the long math keeps a huge realm count from overflowing before the min is
            // taken.
            return (int) Math.min((long) MOST_TENTHS,
                    (long) (Math.max(0, realmsAboveMortal) + 1) * PER_REALM_TENTHS);
        }

        /** 熬过一秒后的记录：已熬秒数、已炼的量、这一下是否添了一格。 */
        public record Soak(int seconds, int tempered, boolean stepped) {}

        /**
         * Each call counts as one more second of soaking. Example: seconds 59, tempered 20 and cap
         * 60 give Soak(0, 30, true). With cap 25 the same call gives Soak(0, 25, true), because
         * the step is clamped to the cap.
         */
        public static Soak bear(int seconds, int tempered, int cap) {
            // The stored amount is clamped to 0..MOST_TENTHS so a bad tag cannot push the bonus
            // past the global ceiling.
            int held = Math.max(0, Math.min(tempered, MOST_TENTHS));
            if (held >= cap) {
                // At or above the cap the counter resets and nothing grows, so soaking while
                // capped never builds up seconds.
                return new Soak(0, held, false);
            }
            int now = Math.max(0, seconds) + 1;
            if (now < TEMPER_SECONDS) {
                return new Soak(now, held, false);
            }
            return new Soak(0, Math.min(cap, held + STEP_TENTHS), true);
        }

        /** 添上去的最大生命（以十分之一点记的量换成点）。 */
        public static double health(int tempered) {
            // Example: 35 tenths becomes 3.5 points; values outside 0..100 are clamped first.
            return Math.max(0, Math.min(tempered, MOST_TENTHS)) / 10.0;
        }

        /** 每一口的伤害。 */
        public static float hurt() {
            return 1.0F;
        }

        /** 冻到满冻的百分之 {@link #FROST_PERCENT}。 */
        public static int frost(int ticksToFreeze) {
            // Integer math rounds down: 140 ticks to a full freeze gives 98.
            return Math.max(0, ticksToFreeze) * FROST_PERCENT / 100;
        }

        /** 上次浸泡是否就在刚才（{@link #FRESH_TICKS} 刻之内）。 */
        public static boolean fresh(long now, long then) {
            // A negative then, or a clock that went backwards, counts as not fresh. With then at
            // 1000, a now of 1040 is fresh and 1041 is not.
            return then >= 0 && now >= then && now - then <= FRESH_TICKS;
        }

        /** 这一口报哪句浮字：连着泡不报；冻不着的报挡住了；到顶的报已满；其余报被咬。 */
        public enum Word { NONE, BITES, WARDED, CAPPED }

        public static Word word(boolean soakedJustBefore, boolean bitten, int tempered, int cap) {
            // Freshness is checked first, so during continuous soaking no message repeats, even
            // for warded or capped players.
            if (soakedJustBefore) {
                return Word.NONE;
            }
            if (!bitten) {
                return Word.WARDED;
            }
            return tempered >= cap ? Word.CAPPED : Word.BITES;
        }
    }

    static boolean ice(BlockState state) {
        return state.m_60713_(Blocks.f_50354_) || state.m_60713_(Blocks.f_50568_);
    }

    /**
     * 这格仙气水所在的池寒不寒：往下穿过仙气水，找到池底，看池底与其下的方块。
     */
    public static boolean cold(Level level, BlockPos water) {
        try {
            // 这格本身须是已加载的仙气水。
            if (water == null || !level.m_46749_(water) || !SpiritualWaterField.isSpiritual(level, water)) {
                return false;
            }
            BlockPos at = water;
            // Walks down at most MOST_DEPTH blocks through spiritual water. A deeper column, or an
            // unloaded block on the way, counts as not cold.
            for (int down = 0; down < Rules.MOST_DEPTH; down++) {
                BlockPos below = at.m_7495_();
                if (!level.m_46749_(below)) {
                    return false;
                }
                if (!SpiritualWaterField.isSpiritual(level, below)) {
                    // The first non-spiritual block below is taken as the floor, and the block
                    // under it must also be loaded before floor and ice are tested.
                    BlockPos under = below.m_7495_();
                    return level.m_46749_(under)
                            && Rules.cold(HotSprings.floorStone(level.m_8055_(below)), ice(level.m_8055_(under)));
                }
                at = below;
            }
            return false;
        } catch (Throwable notCold) {
            return false;
        }
    }

    /** 每人上次浸泡时的游戏刻。 */
    private static final Map<ServerPlayer, Long> LAST = new WeakHashMap<>();

    /**
     * 玩家泡在寒潭里的一下：报一句浮字；冻得着的，冒寒汽、叠冰冻、受一点伤，
     * 并记一秒的熬炼，熬满一格便加到最大生命上。创造与旁观模式不受影响。
     */
    public static void soak(ServerLevel level, ServerPlayer player) {
        try {
            BlockPos feet = player.m_20183_();
            // If the feet block is not spiritual water, the block above the feet is tested
            // instead.
            BlockPos water = SpiritualWaterField.isSpiritual(level, feet) ? feet : feet.m_7494_();
            if (!cold(level, water)) {
                return;
            }
            if (player.m_7500_() || player.m_5833_()) {
                return;
            }

            long now = level.m_46467_();
            Long last = LAST.get(player);
            boolean before = last != null && Rules.fresh(now, last);
            // The time is stored before the bitten check, so players who cannot be frozen also
            // keep their message quiet while they stay in the pool.
            LAST.put(player, now);
            // 冻不着的（如穿了防冻护甲）只报一句，不受伤、不记熬炼。
            boolean bitten = player.m_142079_();
            CompoundTag kept = kept(player);
            int cap = Rules.cap(QiShield.realmsAboveMortal(player));
            // This is the value from before this call, so the CAPPED choice and the capped message
            // both use the stored amount.
            int tempered = kept.m_128451_(TEMPERED);
            Rules.Word word = Rules.word(before, bitten, tempered, cap);
            if (word == Rules.Word.BITES) {
                player.m_5661_(Component.m_237115_(KEY + "soak").m_130940_(ChatFormatting.AQUA), true);
            } else if (word == Rules.Word.WARDED) {
                player.m_5661_(Component.m_237115_(KEY + "warded").m_130940_(ChatFormatting.GRAY), true);
            } else if (word == Rules.Word.CAPPED) {
                player.m_5661_(Component.m_237110_(KEY + "capped", points(tempered)).m_130940_(ChatFormatting.GRAY), true);
            }
            if (!bitten) {
                return;
            }

            // 身边冒一团寒汽。
            level.m_8767_(ParticleTypes.f_175821_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 10, 0.4, 0.5, 0.4, 0.01);
            // 冰冻只往上叠，不把已有的冻减下去。
            player.m_146917_(Math.max(player.m_146888_(), Rules.frost(player.m_146891_())));
            player.m_6469_(level.m_269111_().m_269109_(), Rules.hurt());

            Rules.Soak soak = Rules.bear(kept.m_128451_(SECONDS), tempered, cap);
            kept.m_128405_(SECONDS, soak.seconds());
            kept.m_128405_(TEMPERED, soak.tempered());
            // The record is written back before apply, which reads the tempered amount again
            // through kept and must see the new value.
            keep(player, kept);
            if (soak.stepped()) {
                apply(player);
                player.m_5661_(Component.m_237110_(KEY + "tempered",
                        points(soak.tempered()), points(cap)).m_130940_(ChatFormatting.AQUA), true);
            }
        } catch (Throwable swallowed) {
            // 出错就当这一下没发生。
        }
    }

    /** 把十分之一点换成整点报出。 */
    static String points(int tenths) {
        // Integer division drops the tenths, so 35 is reported as 3.
        return SpiritStoneLevels.Rules.brief(Math.max(0, tenths) / 10);
    }

    static final String TAG = "teldavo_realm_expansion:cold_pool";
    /** 这一格已熬的秒数。 */
    static final String SECONDS = "seconds";
    /** 已炼出的最大生命，以十分之一点为单位。 */
    static final String TEMPERED = "tempered";

    static CompoundTag kept(Player player) {
        // Nested under Forge's "PlayerPersisted" compound, which Forge carries over when a player
        // respawns.
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128469_(TAG);
    }

    static void keep(Player player, CompoundTag tempering) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_("PlayerPersisted");
        // Both levels are written back, so the record is stored even when the nested compounds did
        // not exist when it was read.
        persisted.m_128365_(TAG, tempering);
        data.m_128365_("PlayerPersisted", persisted);
    }

    /**
     * 按记录把炼出的生命写进最大生命。幂等：已是这数便不再动。
     */
    static void apply(Player player) {
        AttributeInstance most = player.m_21051_(Attributes.f_22276_);
        if (most == null) {
            return;
        }
        double want = Rules.health(kept(player).m_128451_(TEMPERED));
        AttributeModifier had = most.m_22111_(MODIFIER);
        // want is always a multiple of 0.1 derived the same way each time, so an exact compare
        // finds an unchanged bonus.
        if (had != null && had.m_22218_() == want) {
            return;
        }
        if (had != null) {
            // The old modifier is removed before re-adding because both use the same MODIFIER id.
            // A want of zero leaves the attribute with no cold pool modifier.
            most.m_22120_(MODIFIER);
        }
        if (want > 0) {
            most.m_22125_(new AttributeModifier(MODIFIER, "Cold pool tempering", want,
                    AttributeModifier.Operation.ADDITION));
        }
    }

    /**
     * A fixed id lets apply find and replace its own modifier on every call.
     */
    static final java.util.UUID MODIFIER = java.util.UUID.fromString("99aa2b42-b15d-53a6-8091-7c0460fc7a61");

    @SubscribeEvent
    public static void onColdPoolLogin(PlayerEvent.PlayerLoggedInEvent event) {
        try {
            // Login and respawn both rebuild the modifier from the stored tempered amount.
            if (!event.getEntity().m_9236_().m_5776_()) {
                apply(event.getEntity());
            }
        } catch (Throwable swallowed) {
            // 出错就不补。
        }
    }

    @SubscribeEvent
    public static void onColdPoolRespawn(PlayerEvent.PlayerRespawnEvent event) {
        try {
            if (!event.getEntity().m_9236_().m_5776_()) {
                apply(event.getEntity());
            }
        } catch (Throwable swallowed) {
            // 出错就不补。
        }
    }

}
