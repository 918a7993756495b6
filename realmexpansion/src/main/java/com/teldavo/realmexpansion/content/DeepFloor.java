/*
 * Raises a spiritual-water pond's contact qi for a player standing on its floor with water above
 * the head, and charges air for it. draw() counts the spiritual water over the head and asks Rules
 * whether the floor draws. It then compares against the player's last reading in LAST to choose an
 * action-bar message, and finally either returns the plain qi or sets the reduced air and returns
 * the raised qi. Rules holds the arithmetic, and LAST is the only shared state.
 */
package com.teldavo.realmexpansion.content;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * On the floor of a spiritual-water pond with the head under water, each
 * spiritual-water block above the head adds ten percent to the pond's contact
 * qi, up to ten blocks. While drawing, the player's air is spent unless the qi
 * shield still has breaths.
 */
public final class DeepFloor {

    private DeepFloor() {}

    /** The prefix of the floor's messages. */
    static final String KEY = "message.teldavo_realm_expansion.deep_floor.";

    /** The deep floor's pure rules: how many blocks count, what they add, when the
     *  floor draws, and what to say about it. */
    public static final class Rules {
        private Rules() {}

        /** Percentage points each counted block adds. */
        public static final int SHARE_PER_BLOCK = 10;
        /** The most blocks above the head that count. */
        public static final int MOST_BLOCKS = 10;
        /** Air spent per draw when the shield has no breaths. */
        public static final int AIR_PER_BEAT = 20;
        /** How many ticks the last draw stays fresh. */
        public static final int FRESH_TICKS = 40;

        /** Whether the last draw at {@code then} is still fresh at {@code now}. */
        public static boolean fresh(long now, long then) {
            // A negative then means no reading. Example: then 100 is still fresh at 140 but not at
            // 141, and a now earlier than then is never fresh.
            return then >= 0 && now >= then && now - then <= FRESH_TICKS;
        }

        /** How many blocks count, between none and {@link #MOST_BLOCKS}. */
        public static int counted(int blocks) {
            // Example: 15 blocks count as 10, and -2 count as 0.
            return Math.max(0, Math.min(MOST_BLOCKS, blocks));
        }

        /** The percentage points the counted blocks add. */
        public static int share(int blocks) {
            return counted(blocks) * SHARE_PER_BLOCK;
        }

        /** The contact qi raised by the share; a non-positive qi is left as is. */
        public static int richer(int contactQi, int blocks) {
            // Zero or negative qi comes back unchanged, so the share never turns it positive.
            if (contactQi <= 0) return contactQi;
            // Long arithmetic keeps qi times up to 200 from overflowing before the division.
            // Example: qi 200 with 4 blocks gives 200 * 140 / 100 = 280; with 15 blocks, capped at
            // 10, it gives 400.
            long out = contactQi * (100L + share(blocks)) / 100L;
            return (int) Math.min(Integer.MAX_VALUE, out);
        }

        /** The floor draws for a player on the ground, head under, with water above
         *  and either shield breaths or air left. */
        public static boolean draws(boolean onFloor, boolean headUnder, int blocks, long shieldBreaths, int air) {
            // A player with neither breaths nor air does not draw, even on the floor.
            return onFloor && headUnder && blocks > 0 && (shieldBreaths > 0 || air > 0);
        }

        /** The air after a draw: unchanged while the shield has breaths. */
        public static int airAfter(int air, long shieldBreaths) {
            if (shieldBreaths > 0) return air;
            // Example: 300 air becomes 280, and 10 becomes 0, never negative.
            return Math.max(0, air - AIR_PER_BEAT);
        }

        /** Which message, if any, a draw calls for. */
        public enum Word { NONE, DRAWS, SPENT }

        public static Word word(boolean wasDrawing, int wasBlocks, boolean drawing, int blocks, boolean breathLeft) {
            // Example: drawing with 4 blocks after a fresh draw of 4 says nothing. After a draw of
            // 3, or after no draw, it announces DRAWS, so every change in count is shown.
            if (drawing) return wasDrawing && counted(wasBlocks) == counted(blocks) ? Word.NONE : Word.DRAWS;
            // A draw that stops while breath or air remains, such as by leaving the water, says
            // nothing; one that stops with neither says SPENT.
            return wasDrawing && !breathLeft ? Word.SPENT : Word.NONE;
        }
    }

    /** Each player's last counted blocks and the tick they were read at. */
    private static final Map<ServerPlayer, long[]> LAST = new WeakHashMap<>();

    /**
     * The pond's contact qi for this player, raised by the water above their
     * head while the floor draws; on any failure the plain contact qi.
     */
    public static int draw(ServerLevel level, ServerPlayer player, SpiritualWaterField.Pond pond) {
        // The qi is read before the try, so any failure below still returns the pond's plain
        // contact qi.
        int qi = pond.contactQi();
        try {
            // The head block is the one at the player's eye height.
            BlockPos head = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_());
            boolean headUnder = SpiritualWaterField.isSpiritual(level, head);
            int blocks = 0;
            if (headUnder) {
                // Count the unbroken spiritual water above the head, in loaded chunks only.
                for (int up = 1; up <= Rules.MOST_BLOCKS; up++) {
                    BlockPos at = head.m_6630_(up);
                    // Counting stops at the first non-spiritual or unloaded block, so water above
                    // a gap never counts, and it stops at MOST_BLOCKS.
                    if (!level.m_46749_(at) || !SpiritualWaterField.isSpiritual(level, at)) break;
                    blocks++;
                }
            }
            // Shield breaths count only for a player who has a shield.
            long shield = QiShield.capacityOf(player) > 0 ? Math.max(0, QiShield.breathsOf(player)) : 0;
            int air = player.m_20146_();
            boolean drawing = Rules.draws(player.m_20096_(), headUnder, blocks, shield, air);

            long now = level.m_46467_();
            // LAST is keyed weakly by the player object, so a player who is gone drops out with no
            // cleanup. had[0] is the counted blocks and had[1] the tick.
            long[] had = LAST.get(player);
            // The last draw only counts while it is fresh.
            int wasBlocks = (had != null && Rules.fresh(now, had[1])) ? (int) had[0] : 0;
            // The breath flag is true while either shield breaths or air remain.
            Rules.Word word = Rules.word(wasBlocks > 0, wasBlocks, drawing, blocks, shield > 0 || air > 0);
            // Stored after the comparison, so the next call compares against this one. A
            // non-drawing call stores 0, which reads as no draw next time.
            LAST.put(player, new long[]{drawing ? Rules.counted(blocks) : 0, now});
            if (word == Rules.Word.DRAWS) {
                int counted = Rules.counted(blocks);
                // Exactly one counted block uses the singular message.
                player.m_5661_((counted == 1
                        ? Component.m_237110_(KEY + "draws_one", Rules.share(blocks))
                        : Component.m_237110_(KEY + "draws", counted, Rules.share(blocks))
                ).m_130940_(ChatFormatting.AQUA), true);
            } else if (word == Rules.Word.SPENT) {
                player.m_5661_(Component.m_237115_(KEY + "spent")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            // When not drawing, the air is left alone and the plain qi is returned.
            if (!drawing) return qi;
            // Air is set on every drawing call, so its cost recurs as often as draw is called.
            player.m_20301_(Rules.airAfter(air, shield));
            return Rules.richer(qi, blocks);
        } catch (Throwable unreadable) {
            return qi;
        }
    }
}
