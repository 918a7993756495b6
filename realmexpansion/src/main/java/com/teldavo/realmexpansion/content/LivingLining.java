/*
 * Protects a spirit obsidian lining from mining, breaking, pistons and ordinary blasts while
 * spirit water touches any of its faces. Rules holds the level-free decisions. living() combines
 * the block's tags with a count of wet faces, and the Forge handlers apply the result. Mining
 * speed drops to zero, break events are cancelled with a message, piston moves are cancelled whole
 * and ordinary blasts drop living blocks from their list. A blast whose force reaches
 * WaterNumbers.greatForceDamage goes to GreatForce and PondBreach instead.
 * WaterNumbers.liningHoldsFast turns off the protections but not that great-force path.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class LivingLining {
    public static final String HOLDS_KEY = "message.teldavo_realm_expansion.living_lining.holds";

    private LivingLining() {
    }

    /** The rules for what may break a living lining, free of any level. */
    public static final class Rules {
        /** Force per block of explosion radius. */
        public static final double HEART_PER_RADIUS = 14.0;
        /** Force added on top of the radius share. */
        public static final double HEART_PLUS = 1.0;
        /** The farthest reach of a great force, in blocks. */
        public static final int GREAT_REACH = 20;

        private Rules() {
        }

        /** Any spirit obsidian shape except the glass and the hardened kind. */
        public static boolean isLining(boolean anyShape, boolean glass, boolean condensed) {
            return anyShape && !glass && !condensed;
        }

        /** A lining lives while spirit water touches any of its faces. */
        public static boolean living(boolean lining, int wetFaces) {
            return lining && wetFaces > 0;
        }

        /** A great force reaches the configured damage; a damage of 0 or less turns it off. */
        public static boolean isGreat(double force, int greatForceDamage) {
            // With a damage of 100, a radius-7 blast scores 14*7 + 1 = 99 and is not great, while
            // radius 8 scores 113 and is.
            return greatForceDamage > 0 && force >= greatForceDamage;
        }

        /** A living lining refuses a break while it holds fast, unless a claim is asking. */
        public static boolean refuses(boolean living, boolean holdsFast, boolean asking) {
            // onBreak passes true for living, so these cheap checks run before any world lookup.
            return living && holdsFast && !asking;
        }

        /** A living lining holds against anything short of a great force. */
        public static boolean holds(boolean living, double force, int greatForceDamage) {
            return living && !isGreat(force, greatForceDamage);
        }

        /** A blast's force: the technique's own heart when it has one, else
            scaled from the radius. */
        public static double explosionForce(float radius, float techniqueHeart) {
            // A positive, finite heart wins outright. Otherwise a radius of 4 gives 14*4 + 1 = 57,
            // and a zero, negative or non-finite radius gives 0.
            if (techniqueHeart > 0 && Float.isFinite(techniqueHeart)) {
                return techniqueHeart;
            }
            return (radius > 0 && Float.isFinite(radius))
                    ? HEART_PER_RADIUS * radius + HEART_PLUS : 0.0;
        }

        /** The blast's reach in blocks, capped at GREAT_REACH. */
        public static int reach(float radius) {
            // Rounds up, so 3.2 gives 4, and caps at 20, so 50 gives 20. A zero, negative or
            // non-finite radius gives 0.
            return (radius > 0 && Float.isFinite(radius))
                    ? (int) Math.min(GREAT_REACH, Math.ceil(radius)) : 0;
        }
    }

    public static boolean isLining(BlockState state) {
        // Hardened spirit obsidian and the glass block are excluded even when they carry the shape
        // tag.
        return Rules.isLining(
                state.m_204336_(SpiritObsidian.ANY_SHAPE),
                state.m_60713_(SpiritObsidianGlass.GLASS.get()),
                state.m_204336_(HardenedSpiritObsidian.HOLDS));
    }

    /** How many of the six faces touch spirit water. */
    public static int wetFaces(BlockGetter level, BlockPos pos) {
        int wet = 0;
        // Reads the fluid of each of the six neighbours, so the count runs from 0 to 6.
        for (Direction side : Direction.values()) {
            if (WaterTierLookup.isSpiritual(level.m_6425_(pos.m_121945_(side)))) {
                wet++;
            }
        }
        return wet;
    }

    public static boolean living(BlockGetter level, BlockPos pos, BlockState state) {
        // isLining short-circuits, so the six neighbour reads happen only for lining blocks. The
        // state comes from the caller, so an event can pass the state it carries.
        return isLining(state) && Rules.living(true, wetFaces(level, pos));
    }

    private static void tell(Player player) {
        player.m_5661_(
                Component.m_237115_(HOLDS_KEY),
                true);
    }

    /** A living lining cannot be mined. */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!WaterNumbers.liningHoldsFast) {
            return;
        }
        // When the event has no position, there is no block to protect.
        BlockPos pos = event.getPosition().orElse(null);
        if (pos == null) {
            return;
        }
        if (living(event.getEntity().m_9236_(), pos, event.getState())) {
            // A zero speed means the block never finishes breaking. The check reads the player's
            // own level, whichever side fires the event.
            event.setNewSpeed(0.0F);
        }
    }

    /** Tells the player that the lining holds when they start hitting it. */
    @SubscribeEvent
    public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getLevel().f_46443_ || !WaterNumbers.liningHoldsFast) {
            return;
        }
        // Reacts only to the start of a swing, so the message is sent once per attempt.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
            return;
        }
        BlockPos pos = event.getPos();
        if (living(event.getLevel(), pos, event.getLevel().m_8055_(pos))) {
            tell(event.getEntity());
        }
    }

    /** Cancels breaking a living lining on the server. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        // PondClaims.asking() lets a claim's own break through. This check ignores the block, so
        // it runs before the wetness scan.
        if (!Rules.refuses(true, WaterNumbers.liningHoldsFast, PondClaims.asking())) {
            return;
        }
        BlockPos pos = event.getPos();
        if (!living(event.getLevel(), pos, event.getState())) {
            return;
        }
        // The break is cancelled even when no player caused it. Only the message needs a player.
        event.setCanceled(true);
        if (event.getPlayer() != null) {
            tell(event.getPlayer());
        }
    }

    /** Cancels the whole piston move when it would push or destroy a living lining. */
    @SubscribeEvent
    public static void onPiston(PistonEvent.Pre event) {
        if (!(event.getLevel() instanceof Level level) || level.f_46443_) {
            return;
        }
        if (!WaterNumbers.liningHoldsFast) {
            return;
        }
        PistonStructureResolver structure = event.getStructureHelper();
        // A structure that does not resolve means no move happens, so nothing needs guarding. Only
        // a resolved structure has its lists read below.
        if (structure == null || !structure.m_60422_()) {
            return;
        }
        // Both the pushed blocks and the blocks the move would destroy are checked. One living
        // block anywhere cancels the whole move instead of being left out of it.
        if (anyLiving(level, structure.m_60436_())
                || anyLiving(level, structure.m_60437_())) {
            event.setCanceled(true);
        }
    }

    private static boolean anyLiving(Level level, List<BlockPos> blocks) {
        for (BlockPos pos : blocks) {
            if (living(level, pos, level.m_8055_(pos))) {
                return true;
            }
        }
        return false;
    }

    /** A great force reaches the lining and breaches living ponds; any
        other blast leaves living lining blocks standing. */
    @SubscribeEvent
    public static void onDetonate(ExplosionEvent.Detonate event) {
        List<BlockPos> affected = event.getAffectedBlocks();
        Level level = event.getLevel();
        if (level.f_46443_) {
            return;
        }
        double force = GreatForce.of(event.getExplosion());
        if (Rules.isGreat(force, WaterNumbers.greatForceDamage)) {
            // The living scan below runs after GreatForce.reachLining has been handed the affected
            // list, so it sees the list as that call leaves it.
            GreatForce.reachLining(level, event.getExplosion(), affected);
            if (level instanceof ServerLevel server && event.getExplosion().m_254884_()) {
                for (BlockPos pos : affected) {
                    // Living is read from the current world state, before the blast takes anything
                    // away.
                    if (living(level, pos, level.m_8055_(pos))) {
                        PondBreach.blasted(server, pos);
                    }
                }
            }
            // A great force returns before the liningHoldsFast check, so it acts even when the
            // protection is off.
            return;
        }
        if (!WaterNumbers.liningHoldsFast) {
            return;
        }
        // Dropping positions from the affected list spares those blocks while the rest of the
        // blast goes ahead.
        affected.removeIf(pos -> living(level, pos, level.m_8055_(pos)));
    }

    public static void register(IEventBus modBus) {
        // The handlers are static and listen on the Forge game bus, so the class itself is
        // registered there.
        MinecraftForge.EVENT_BUS.register(LivingLining.class);
    }
}
