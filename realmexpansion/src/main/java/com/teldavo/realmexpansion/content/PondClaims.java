/*
 * Decides whether a pond may change a set of block positions by asking, for each one in turn, the
 * server's spawn protection and then the Forge event bus through a break event posted in the name
 * of the player who fed the pond. The pure decisions live in Rules and the level-facing check
 * lives in held. holdsAlone, holdsMeal and holdsGrowth gather positions for held, and the last two
 * pass its result to told, which messages a player. A thread-local flag stays raised for the whole
 * of each check, so break listeners can recognise the events posted here.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.level.BlockEvent;

/** Asks spawn protection and the claim mods whether a pond may change its blocks. */
public final class PondClaims {

    /**
     * Prefix for translation keys; told appends either spawn or claimed to it.
     */
    static final String KEY = "message.teldavo_realm_expansion.pond_claims.";

    private PondClaims() {
    }

    /** The decisions over the answers, kept apart from the level. */
    public static final class Rules {

        /** The most positions asked about in one check. */
        public static final int MOST_ASKED = 10000;

        private Rules() {
        }

        /** What the check found at a place. */
        public enum Held {
            FREE, SPAWN, CLAIMED
        }

        /** Spawn protection first, then a cancelled break event. */
        public static Held of(boolean spawnProtected, boolean refused) {
            // Spawn protection wins even when refused is also true, so of(true, true) gives SPAWN.
            if (spawnProtected) return Held.SPAWN;
            return refused ? Held.CLAIMED : Held.FREE;
        }

        /** Keeps the first finding that was not free. */
        public static Held first(Held had, Held next) {
            // A finding that is neither null nor FREE sticks, so first(SPAWN, CLAIMED) stays
            // SPAWN. first(FREE, CLAIMED) and first(null, CLAIMED) both give CLAIMED, and a null
            // next counts as FREE.
            if (had != null && had != Held.FREE) return had;
            return next == null ? Held.FREE : next;
        }

        /** Whether another position may still be asked about. */
        public static boolean asks(int asked) {
            // asked counts from zero, so asks(0) through asks(9999) are true and exactly 10000
            // positions get asked.
            return asked < MOST_ASKED;
        }
    }

    /** The thrower when there is one, else the level's fake player. */
    static Player feeder(ServerLevel level, ItemEntity item) {
        // A null item, or an owner that is not a player, falls back to the fake player, so the
        // check always has someone to ask on behalf of.
        Entity owner = item == null ? null : item.m_19749_();
        if (owner instanceof Player p) return p;
        return FakePlayerFactory.getMinecraft(level);
    }

    /**
     * Asks each position under the feeder's name, spawn protection first and then a
     * break event, stopping at the first one that is held. Any failure counts as claimed.
     */
    static Rules.Held held(ServerLevel level, Player feeder, List<BlockPos> blocks) {
        // Raised before anything is posted. The finally block lowers it on every exit, including
        // the early returns and the catch.
        ASKING.set(Boolean.TRUE);
        try {
            MinecraftServer server = level.m_7654_();
            Rules.Held held = Rules.Held.FREE;
            int asked = 0;
            for (BlockPos at : blocks) {
                // Positions past the cap are never asked and count as free. held is still FREE at
                // this point, because any held finding has already returned.
                if (!Rules.asks(asked++)) return held;
                // With no server, spawn protection counts as off and the break event alone
                // decides.
                boolean spawn = server != null && server.m_7762_(level, at, feeder);
                boolean refused = false;
                // The event is posted only where spawn protection did not already answer, since of
                // ignores refused when spawn is true.
                if (!spawn) {
                    BlockEvent.BreakEvent asking =
                            new BlockEvent.BreakEvent(level, at, level.m_8055_(at), feeder);
                    MinecraftForge.EVENT_BUS.post(asking);
                    refused = asking.isCanceled();
                }
                held = Rules.first(held, Rules.of(spawn, refused));
                // Stops at the first held position, so no events are posted for the positions
                // after it.
                if (held != Rules.Held.FREE) return held;
            }
            return held;
        } catch (Throwable e) {
            // Any exception or error, from the server or from a listener, counts as claimed, so a
            // failing check refuses the change.
            return Rules.Held.CLAIMED;
        } finally {
            ASKING.set(Boolean.FALSE);
        }
    }

    /** Set while the check runs, so listeners can tell the break events posted here from real ones. */
    private static final ThreadLocal<Boolean> ASKING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /**
     * Reads this thread's flag, which is true only while this thread is inside held.
     */
    public static boolean asking() {
        return ASKING.get();
    }

    /** Whether the meal's cells are held against the fake player. */
    static boolean holdsAlone(ServerLevel level, PondCatalyst.Rules.Meal meal) {
        List<BlockPos> blocks = new ArrayList<>();
        // The lining is asked first and the line's cells follow in order, so a held lining ends
        // the check before any cell is asked.
        blocks.add(PondCatalyst.LevelPond.at(meal.lining()));
        for (PondCatalyst.Rules.Cell cell : meal.line()) {
            blocks.add(PondCatalyst.LevelPond.at(cell));
        }
        // Asked as the fake player and reported to no one; the caller gets only the yes or no.
        return held(level, FakePlayerFactory.getMinecraft(level), blocks) != Rules.Held.FREE;
    }

    /** Whether the meal's cells are held against the feeder, telling them if so. */
    static boolean holdsMeal(ServerLevel level, ItemEntity item, BlockPos spot,
                             PondCatalyst.Rules.Meal meal) {
        List<BlockPos> blocks = new ArrayList<>();
        blocks.add(PondCatalyst.LevelPond.at(meal.lining()));
        for (PondCatalyst.Rules.Cell cell : meal.line()) {
            blocks.add(PondCatalyst.LevelPond.at(cell));
        }
        // Asks the same positions as holdsAlone, but under the thrower, and reports any refusal.
        return told(level, item, spot, held(level, feeder(level, item), blocks));
    }

    /** Whether the planned growth's cells are held against the feeder, telling them if so. */
    static boolean holdsGrowth(ServerLevel level, ItemEntity item, BlockPos spot,
                               int rings, int layers) {
        PondGrowth.Rules.Plan plan = PondGrowth.planned(level, spot, rings, layers);
        // A missing plan, or one that does not grow, is reported as not held without asking
        // anything.
        if (plan == null || !plan.grows()) return false;
        List<BlockPos> blocks = new ArrayList<>();
        // Stone cells are asked before water cells.
        for (PondCatalyst.Rules.Cell cell : plan.stone()) blocks.add(PondGrowth.LevelGround.pos(cell));
        for (PondCatalyst.Rules.Cell cell : plan.water()) blocks.add(PondGrowth.LevelGround.pos(cell));
        return told(level, item, spot, held(level, feeder(level, item), blocks));
    }

    /**
     * Tells the thrower, or else the nearest player within 20 blocks, why the change
     * was refused. True when anything was held.
     */
    private static boolean told(ServerLevel level, ItemEntity item, BlockPos spot,
                                Rules.Held held) {
        // A free result sends nothing and returns false; every other result reaches the true
        // below.
        if (held == Rules.Held.FREE) return false;
        try {
            // The key ends in spawn for SPAWN and claimed for CLAIMED, with one argument drawn
            // from the thrown stack.
            Component what = Component.m_237110_(KEY
                            + (held == Rules.Held.SPAWN ? "spawn" : "claimed"),
                    item.m_32055_().m_41786_());
            Entity owner = item.m_19749_();
            if (owner instanceof Player player) {
                player.m_5661_(what, true);
            } else {
                // With no owning player, the message goes to the nearest player within 20 blocks
                // of the spot's centre, if there is one.
                Player near = level.m_45924_(spot.m_123341_() + 0.5, spot.m_123342_() + 0.5,
                        spot.m_123343_() + 0.5, 20.0, false);
                if (near != null) near.m_5661_(what, true);
            }
        } catch (Throwable e) {
            // the refusal stands even when the message fails
        }
        // Reached even when building or sending the message threw.
        return true;
    }
}
