/*
 * Lets a player in a mortal world place gate blocks that record them as owner and add the gate's
 * world and packed position to a list kept on the player. Once the player is ascended, raiseStones
 * puts one stone per listed gate in the sky level, and each stone stores which gate it leads to.
 * Using a stone while standing on it runs descend, which checks the gate still exists and is
 * theirs, teleports the player above it and writes the visit clock and return spot into the kept
 * data. onPlayerTick counts that clock down each second, keeps a per-player boss bar in BARS and
 * stirs dust, animals, rumbles and cracks; cracked blocks queue in CRACKS until onServerTick
 * breaks them. pullUp and endVisit clear the visit keys and the bar and send the player back up.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.network.AscensionShakePacket;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Ascension gates: a mortal binds gates in mortal worlds; once ascended,
 * stones raised in the sky realm lead back down to those gates for a
 * timed visit, during which the ground around the visitor trembles.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AscensionGates {

    /**
     * Holds only static members and nested types, so it is never instantiated.
     */
    private AscensionGates() {}

    /**
     * One registry path shared by the gate block, its item and its block entity type.
     */
    public static final String GATE = "ascension_gate";
    /** NBT key of a player's bound gates. */
    static final String GATES = "gates";
    /** Registry name of the stone raised in the sky realm; standing on it
     *  and using it leads down to its gate. */
    public static final String STONE = "ascension_gate_stone";
    /** Persistent-data keys of a running visit. */
    static final String VISIT_LEFT = "visit_left";
    /**
     * The length the visit started with; share() divides the remaining seconds by it to fill the
     * bar.
     */
    static final String VISIT_TOTAL = "visit_total";
    /**
     * Packed position one block above the stone that was used, where pullUp tries to put the
     * player back; a stored 0 counts as no spot.
     */
    static final String VISIT_RETURN = "visit_return";

    // Translation keys.
    static final String KEY = "message.teldavo_realm_expansion.ascension_gate.";
    /**
     * Every message key is KEY plus a suffix, so all of them sit under one language-file prefix.
     */
    static final String BOUND_KEY = KEY + "bound";
    /**
     * The refusal keys used at placement receive MOST_GATES as an argument, the two owned keys
     * receive the owner's name, and OPENS_KEY and BAR_KEY receive the m:ss clock text.
     */
    static final String NOT_MORTAL_KEY = KEY + "not_mortal", TOO_LATE_KEY = KEY + "too_late",
            TOO_MANY_KEY = KEY + "too_many", OWNED_KEY = KEY + "owned", WAITS_KEY = KEY + "waits",
            STONE_OWNED_KEY = KEY + "stone_owned", STAND_KEY = KEY + "stand",
            OPENS_KEY = KEY + "opens", GONE_KEY = KEY + "gone", SHUT_KEY = KEY + "shut",
            BACK_KEY = KEY + "back", EARLY_KEY = KEY + "early", BAR_KEY = KEY + "bar";
    /**
     * First tooltip line added by GateItem, shown in gold; the stone line that follows is gray.
     */
    static final String TIP_KEY = "tooltip.teldavo_realm_expansion.ascension_gate.use";
    static final String TIP_STONE_KEY = "tooltip.teldavo_realm_expansion.ascension_gate.stone";
    /**
     * mayRaise compares with a strict less-than, so a player with 10 bound gates is refused an
     * eleventh.
     */
    static final int MOST_GATES = 10;
    /** Light level of gates and stones. */
    static final int LIGHT = 10;
    /** Tick cadences around a visitor: dust and fleeing every TREMBLE_TICKS,
     *  a rumble every RUMBLE_TICKS, a crack every CRACK_TICKS; a cracked
     *  block shows CRACK_STAGE destroy progress and breaks BREAK_TICKS later. */
    static final int TREMBLE_TICKS = 20, RUMBLE_TICKS = 100, CRACK_TICKS = 40, BREAK_TICKS = 20;
    /**
     * Destroy-progress stage drawn on a cracked block; breakCracked later sends -1 to clear it.
     */
    static final int CRACK_STAGE = 9;
    /** How far down ground() looks for a floor under a stone. */
    static final int STONE_FALL = 10;
    /** Blocks sampled per crack sweep, and reach and duration of the
     *  screen shake around a visitor. */
    static final int CRACK_TRIES = 10, SHAKE_REACH = 30, SHAKE_TICKS = 40;
    /**
     * Animals within FLEE_REACH of the visitor's bounding box get a random target up to FLEE_RUN
     * blocks out and FLEE_CLIMB blocks up or down, picked away from the visitor.
     */
    static final int FLEE_REACH = 20, FLEE_RUN = 20, FLEE_CLIMB = 10;
    /**
     * Speed modifier handed to each fleeing animal's navigation.
     */
    static final double FLEE_SPEED = 2.0;
    /** How high above a gate clearAbove looks for room to stand. */
    static final int ROOM_ABOVE = 10;

    // -------------------------------------------------------------------
    // Pure rules (no Minecraft types).
    // -------------------------------------------------------------------

    public static final class Rules {
        /**
         * Rules holds only static checks that take plain numbers and booleans.
         */
        private Rules() {}
        /** Glass, ice and leaves count as weak blocks. */
        public static boolean weak(boolean glass, boolean ice, boolean leaves) {
            // The tag lookups happen in crack(), which counts glass panes as glass before calling
            // this.
            return glass || ice || leaves;
        }

        /** May a tremble break this block? Only weak, unprotected blocks
         *  within reach, and only while breaking is switched on. */
        public static boolean breaks(boolean breakingOn, boolean weak, boolean protectedGround,
                double distanceSq, int reach) {
            // The squared distance is compared so no square root is needed, and the (double) cast
            // keeps reach * reach from overflowing int; with reach 4, a squared distance of 16
            // breaks and 17 does not.
            return breakingOn && weak && !protectedGround && reach > 0
                    && distanceSq <= (double) reach * reach;
        }

        /** A visit lasts at least a minute. */
        public static int visitSeconds(int setting) {
            // Settings below 60, negatives included, become 60; for example 30 gives 60 and 300
            // stays 300.
            return Math.max(60, setting);
        }

        /** One second later. */
        public static int tick(int secondsLeft) {
            // Clamped at zero, so a clock already at 0 stays at 0 instead of going negative.
            return Math.max(0, secondsLeft - 1);
        }

        /** The time has just run out. */
        public static boolean drawnUp(int secondsLeftBefore, int secondsLeftNow) {
            // True only on the step that crosses from positive to zero, such as 1 to 0; 0 to 0 is
            // false, so a finished clock fires once.
            return secondsLeftBefore > 0 && secondsLeftNow <= 0;
        }

        /** The bar must never overfill or dip below empty: 0.0–1.0. */
        public static float share(int secondsLeft, int secondsTotal) {
            // A missing or zero total would divide by zero, so it shows as an empty bar.
            if (secondsTotal <= 0) return 0f;
            // For example, 45 of 60 gives 0.75, and 70 of 60 is clamped to 1.
            return Math.max(0f, Math.min(1f, (float) secondsLeft / secondsTotal));
        }

        /** Clock text as m:ss. */
        public static String clock(int seconds) {
            // Negative inputs show as 0:00.
            int s = Math.max(0, seconds);
            // Seconds under 10 get a leading zero: 125 gives "2:05", 59 gives "0:59" and 600 gives
            // "10:00".
            return (s / 60) + ":" + (s % 60 < 10 ? "0" : "") + (s % 60);
        }

        /** Shake strength 0–100, falling off linearly to nothing at reach. */
        public static int shake(double distance, int reach) {
            // Zero at or beyond reach, and also when reach is not positive, which avoids dividing
            // by zero.
            if (reach <= 0 || distance >= reach) return 0;
            // With reach 30, a distance of 15 gives 100 × 0.5 = 50 and a distance of 3 gives 90; a
            // negative distance counts as 0 and gives 100.
            return (int) Math.round(100.0 * (1.0 - Math.max(0.0, distance) / reach));
        }

        /** May a player place another gate? */
        public static boolean mayRaise(boolean mortalWorld, boolean ascended,
                int gatesBound, int most) {
            // All three conditions must hold; an ascended player is refused even in a mortal world
            // with room left.
            return mortalWorld && !ascended && gatesBound < most;
        }

        /** Offsets for {@code count} stones: the axis and diagonal points of
         *  square rings around the centre, starting at ring 2. */
        public static java.util.List<int[]> stonePlaces(int count) {
            // Each ring from 2 outward has exactly 8 such points: four on the axes and four on the
            // diagonals.
            java.util.List<int[]> out = new java.util.ArrayList<>();
            // The 2 + count cap only bounds the loop, since 8 points per ring fill any count long
            // before it. For count 10, ring 2 gives (-2,-2), (-2,0), (-2,2), (0,-2), (0,2),
            // (2,-2), (2,0), (2,2), and ring 3 then adds (-3,-3) and (-3,0).
            for (int ring = 2; out.size() < count && ring <= 2 + count; ring++) {
                for (int x = -ring; x <= ring && out.size() < count; x++)
                    for (int z = -ring; z <= ring && out.size() < count; z++) {
                        // Axis points have x or z at zero; diagonal points have equal magnitudes.
                        boolean diameter = x == 0 || z == 0 || Math.abs(x) == Math.abs(z);
                        // The square scan also visits inner points, so only those on this ring's
                        // edge are kept.
                        if (diameter && Math.max(Math.abs(x), Math.abs(z)) == ring)
                            out.add(new int[] {x, z});
                    }
            }
            // A count of zero or less returns an empty list, so no stones are raised.
            return out;
        }
    }

    // -------------------------------------------------------------------
    // The gate block + its keeper (owner identity).
    // -------------------------------------------------------------------

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    /**
     * Entries in these registers are created only after register(modBus) has attached them to the
     * mod event bus.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "teldavo_realm_expansion");

    /**
     * Registered under GATE; GATE_ITEM and GATE_ENTITY both look this entry up lazily.
     */
    public static final RegistryObject<Block> GATE_BLOCK =
            BLOCKS.register(GATE, GateBlock::new);

    /**
     * The supplier delays GATE_BLOCK.get() until registration runs, when the block already exists.
     */
    public static final RegistryObject<Item> GATE_ITEM = ITEMS.register(GATE,
            () -> new GateItem(GATE_BLOCK.get()));

    /**
     * No item is registered for the stone here, so stones appear only through raiseStones.
     */
    public static final RegistryObject<Block> STONE_BLOCK =
            BLOCKS.register(STONE, StoneBlock::new);

    /**
     * The type is tied to GATE_BLOCK alone, and GateBlock creates a GateEntity for every gate it
     * places.
     */
    public static final RegistryObject<BlockEntityType<GateEntity>> GATE_ENTITY =
            BLOCK_ENTITIES.register(GATE, () -> BlockEntityType.Builder
                    .<GateEntity>m_155273_(GateEntity::new, GATE_BLOCK.get()).m_58966_(null));

    /**
     * Tied to STONE_BLOCK, whose entity hook creates the StoneEntity that raiseStones fills in.
     */
    public static final RegistryObject<BlockEntityType<StoneEntity>> STONE_ENTITY =
            BLOCK_ENTITIES.register(STONE, () -> BlockEntityType.Builder
                    .<StoneEntity>m_155273_(StoneEntity::new, STONE_BLOCK.get()).m_58966_(null));

    /**
     * The item that places the gate block; its properties give it epic rarity.
     */
    public static final class GateItem extends BlockItem {
        public GateItem(Block block) {
            super(block, new Item.Properties().m_41497_(Rarity.EPIC).m_41486_());
        }

        /**
         * Adds the same two translated lines whatever the level or flag; level can be null here.
         */
        @Override
        public void m_7373_(ItemStack stack, @javax.annotation.Nullable Level level,
                List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237115_(TIP_KEY).m_130940_(ChatFormatting.GOLD));
            lines.add(Component.m_237115_(TIP_STONE_KEY).m_130940_(ChatFormatting.GRAY));
        }
    }

    /** Remembers who placed the gate; owner == null means nobody. */
    public static final class GateEntity extends BlockEntity {
        /**
         * Set in the placed-by hook from the placing player, and compared against the user in the
         * use hook and in onBreak.
         */
        UUID owner;
        /**
         * Stored next to the UUID so the OWNED_KEY message can name the owner even when they are
         * offline.
         */
        String ownerName = "";
        /**
         * Needs GATE_ENTITY to be registered before any gate entity is built.
         */
        public GateEntity(BlockPos pos, BlockState state) { super(GATE_ENTITY.get(), pos, state); }

        @Override public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // A tag without a saved UUID loads with a null owner, so the gate counts as unowned.
            owner = tag.m_128403_("owner") ? tag.m_128342_("owner") : null;
            ownerName = tag.m_128461_("owner_name");
        }
        @Override protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // Writes the owner only when one is set, which matches the load path turning a missing
            // owner into null.
            if (owner != null) tag.m_128362_("owner", owner);
            // A null name is saved as an empty string, so the name key is always written.
            tag.m_128359_("owner_name", ownerName == null ? "" : ownerName);
        }
    }

    /** Who owns the stone, and which gate it leads to. */
    public static final class StoneEntity extends BlockEntity {
        UUID owner;
        String ownerName = "";
        /**
         * World id taken from the bound entry; descend passes it to UniverseDoors.levelOf to find
         * the gate's level.
         */
        String world = "";
        /**
         * The gate's position packed into a long, the same format the bound list uses; descend
         * unpacks it.
         */
        long gate;
        public StoneEntity(BlockPos pos, BlockState state) { super(STONE_ENTITY.get(), pos, state); }

        @Override public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            owner = tag.m_128403_("owner") ? tag.m_128342_("owner") : null;
            ownerName = tag.m_128461_("owner_name");
            world = tag.m_128461_("world");
            // A tag without a gate entry loads 0 here.
            gate = tag.m_128454_("gate");
        }
        @Override protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            if (owner != null) tag.m_128362_("owner", owner);
            tag.m_128359_("owner_name", ownerName == null ? "" : ownerName);
            tag.m_128359_("world", world == null ? "" : world);
            // Always written, along with the world string, so a reload gets back the same target.
            tag.m_128356_("gate", gate);
        }
    }

    public static final class GateBlock extends Block implements EntityBlock {
        public GateBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_).m_60913_(10F, 1200F).m_60918_(SoundType.f_154654_)
                    .m_60953_(s -> LIGHT));
        }

        /**
         * Every gate gets a GateEntity to hold its owner.
         */
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new GateEntity(pos, state); }

        /** Refuses placement outside a mortal world, after ascension, or
         *  past MOST_GATES bound gates; creative players are exempt. */
        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            // The checks run only on the server, only for a server player and only outside
            // creative; in every other case the default state is returned.
            if (context.m_43725_() instanceof ServerLevel level
                    && context.m_43723_() instanceof ServerPlayer player && !player.m_7500_()) {
                // Whether this world id is on the configured list of mortal worlds.
                boolean mortal = Ascension.Rules.mortal(Universe.idOf(level.m_46472_()),
                        UniverseNumbers.ascensionMortalWorlds);
                boolean free = Ascension.ascended(player);
                // The count comes from the player's kept list, not from gates that exist in the
                // world.
                int stones = gates(player).size();
                if (!Rules.mayRaise(mortal, free, stones, MOST_GATES)) {
                    // The first failing condition picks the message: world first, then ascension,
                    // then count. An ascended player in a non-mortal world therefore sees
                    // NOT_MORTAL_KEY.
                    String why = !mortal ? NOT_MORTAL_KEY
                            : free ? TOO_LATE_KEY : TOO_MANY_KEY;
                    player.m_5661_(
                            Component.m_237110_(why, MOST_GATES).m_130940_(ChatFormatting.GOLD), true);
                    // A null state makes the block item refuse the placement, so nothing is
                    // placed.
                    return null;
                }
            }
            // Reached when the checks pass or are skipped.
            return m_49966_();
        }

        @Override
        public void m_6402_(Level level, BlockPos pos, BlockState state,
                LivingEntity placer, ItemStack stack) {
            // Vanilla placement handling runs first, then ownership is recorded.
            super.m_6402_(level, pos, state, placer, stack);
            // Without a server level and a server player as placer, the gate stays unowned and is
            // not added to any list.
            if (!(level instanceof ServerLevel server) || !(placer instanceof ServerPlayer player)) return;
            // setChanged marks the entity so the new owner is saved with the chunk.
            if (level.m_7702_(pos) instanceof GateEntity gate) {
                gate.owner = player.m_20148_();
                gate.ownerName = player.m_36316_().getName();
                gate.m_6596_();
            }
            // Binds even for creative players, whose placement skipped the checks.
            AscensionGates.bind(player, Universe.idOf(server.m_46472_()), pos);
            player.m_5661_(
                    Component.m_237115_(BOUND_KEY).m_130940_(ChatFormatting.AQUA), false);
            // A null player here plays the sound to everyone nearby, including the placer.
            server.m_5594_(null, pos, SoundEvents.f_11739_,
                    SoundSource.BLOCKS, 1f, 1f);
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level,
                BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // The client only reports success; the server decides what happens.
            if (level.m_5776_()) return InteractionResult.SUCCESS;
            // Answer once, for the main hand.
            if (hand != InteractionHand.MAIN_HAND
                    || !(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
            // Without a GateEntity at this spot there is nothing to check, so the use passes.
            if (!(level.m_7702_(pos) instanceof GateEntity gate))
                return InteractionResult.PASS;

            // A gate with no owner can be used by anyone; another player's gate only shows who
            // owns it.
            if (gate.owner != null && !gate.owner.equals(player.m_20148_())) {
                player.m_5661_(
                        Component.m_237110_(OWNED_KEY, gate.ownerName)
                                .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResult.CONSUME;
            }
            // an ascended visitor using their own gate goes back up early
            if (Ascension.ascended(sp) && visiting(sp)) {
                // Ends the visit and sends the player up with the EARLY_KEY message.
                AscensionGates.pullUp(sp, EARLY_KEY);
            } else {
                // Any other owner use, for example before ascension or while no visit is running,
                // only shows a waiting message.
                player.m_5661_(
                        Component.m_237115_(WAITS_KEY)
                                .m_130940_(ChatFormatting.AQUA), true);
            }
            // Every server-side path that gets this far consumes the use.
            return InteractionResult.CONSUME;
        }

        @Override
        public void m_6810_(BlockState old, Level level, BlockPos pos, BlockState next, boolean moved) {
            // Acts only when the block becomes a different block, not on a state change of the
            // same gate, and only for an owned gate.
            if (!old.m_60713_(next.m_60734_()) && level instanceof ServerLevel server
                    && level.m_7702_(pos) instanceof GateEntity gate && gate.owner != null) {
                // The owner is looked up among online players only; an offline owner keeps the
                // entry in their list.
                ServerPlayer owner = server.m_7654_().m_6846_().m_11259_(gate.owner);
                if (owner != null) unbind(owner, Universe.idOf(server.m_46472_()), pos);
            }
            // The super call comes last because vanilla removes the block entity there, and the
            // owner had to be read first.
            super.m_6810_(old, level, pos, next, moved);
        }
    }

    /** Only the owner (or a creative player) may break a bound gate; fake
     *  players never may. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Ignores all blocks other than gates, and breaks without a player.
        if (!event.getState().m_60713_(GATE_BLOCK.get()) || event.getPlayer() == null) return;
        Player player = event.getPlayer();
        // A real player outside creative may break only an unowned gate or their own; the return
        // then skips the fake-player check.
        if (!player.m_7500_() && !(player instanceof FakePlayer)) {
            if (event.getLevel().m_7702_(event.getPos()) instanceof GateEntity gate
                    && gate.owner != null && !gate.owner.equals(player.m_20148_())) {
                event.setCanceled(true);
                player.m_5661_(
                        Component.m_237110_(OWNED_KEY, gate.ownerName)
                                .m_130940_(ChatFormatting.GRAY), true);
            }
            // Owners and players breaking unowned gates go ahead with the break.
            return;
        }
        // Reached only by creative or fake players: fake players are cancelled, including creative
        // ones, and real creative players break freely.
        if (player instanceof FakePlayer) event.setCanceled(true);
    }

    /**
     * Reads the list as compound elements (NBT type 10).
     */
    static ListTag gates(Player player) {
        return Ascension.kept(player).m_128437_(GATES, 10);
    }

    /**
     * Entry layout shared by bind, unbind and raiseStones: world id plus packed position.
     */
    static CompoundTag gate(String world, BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("world", world);
        tag.m_128356_("pos", pos.m_121878_());
        return tag;
    }

    /**
     * Appends without a duplicate check; a gate placed twice at the same spot gets two entries,
     * and unbind later removes both.
     */
    static void bind(Player player, String world, BlockPos pos) {
        CompoundTag kept = Ascension.kept(player);
        ListTag list = kept.m_128437_(GATES, 10);
        list.add(gate(world, pos));
        // The list is put back because the read may return a fresh list when the key is absent.
        kept.m_128365_(GATES, list);
        // Writing the whole tag back through keep is what stores the change on the player.
        Ascension.keep(player, kept);
    }

    /**
     * Removes every entry whose world and packed position both match.
     */
    static void unbind(Player player, String world, BlockPos pos) {
        CompoundTag kept = Ascension.kept(player);
        ListTag list = kept.m_128437_(GATES, 10);
        Iterator<Tag> it = list.iterator();
        while (it.hasNext()) {
            // The list was read with the compound type, so each element is a CompoundTag.
            CompoundTag at = (CompoundTag) it.next();
            if (world.equals(at.m_128461_("world")) && at.m_128454_("pos") == pos.m_121878_())
                it.remove();
        }
        kept.m_128365_(GATES, list);
        Ascension.keep(player, kept);
    }

    // -------------------------------------------------------------------
    // The stone — standing on it and using it leads down to its gate.
    // -------------------------------------------------------------------

    public static final class StoneBlock extends Block implements EntityBlock {
        public StoneBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283942_).m_60913_(-1F, 3_600_000F)
                    .m_222994_().m_60918_(SoundType.f_154654_).m_60953_(s -> LIGHT));
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new StoneEntity(pos, state); }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level,
                BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // As with the gate, the client only reports success.
            if (level.m_5776_()) return InteractionResult.SUCCESS;
            if (hand != InteractionHand.MAIN_HAND
                    || !(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sky))
                return InteractionResult.PASS;
            if (!(level.m_7702_(pos) instanceof StoneEntity stone))
                return InteractionResult.PASS;
            // Stones with no owner can be used by anyone.
            if (stone.owner != null && !stone.owner.equals(player.m_20148_())) {
                player.m_5661_(
                        Component.m_237110_(STONE_OWNED_KEY, stone.ownerName)
                                .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResult.CONSUME;
            }
            // Only a player standing on the stone may use it.
            if (!player.m_20097_().equals(pos)) {
                // The block under the player's feet must be this stone; using it from beside or
                // from below only shows STAND_KEY.
                player.m_5661_(
                        Component.m_237115_(STAND_KEY)
                                .m_130940_(ChatFormatting.GRAY), true);
                return InteractionResult.CONSUME;
            }
            // descend does the remaining checks and may remove this stone.
            AscensionGates.descend(sp, sky, pos, stone);
            return InteractionResult.CONSUME;
        }
    }

    /** Raises one stone per bound gate around {@code spot}, each one
     *  remembering its gate. */
    static void raiseStones(ServerPlayer player, ServerLevel sky, BlockPos spot) {
        // List order decides placement: gate i goes to places.get(i).
        ListTag gates = gates(player);
        List<int[]> places = Rules.stonePlaces(gates.size());
        // Both bounds are checked, although stonePlaces returns exactly as many places as there
        // are gates.
        for (int i = 0; i < gates.size() && i < places.size(); i++) {
            CompoundTag at = gates.m_128728_(i);
            // The ring offset keeps spot's height; ground then moves it down onto a floor.
            BlockPos around = spot.m_7918_(places.get(i)[0], 0, places.get(i)[1]);
            // When ground finds no floor it returns the offset itself, and the stone is set there
            // whatever block is in the way.
            BlockPos pos = ground(sky, around);
            sky.m_7731_(pos, STONE_BLOCK.get().m_49966_(), 3);
            // Copies owner and target from the list entry so descend can work without the list.
            if (sky.m_7702_(pos) instanceof StoneEntity stone) {
                stone.owner = player.m_20148_();
                stone.ownerName = player.m_36316_().getName();
                stone.world = at.m_128461_("world");
                stone.gate = at.m_128454_("pos");
                stone.m_6596_();
            }
            // Particles rise one block above each new stone.
            sky.m_8767_(ParticleTypes.f_123810_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, 20, 0.3, 0.5, 0.3, 0.02);
        }
    }

    /** Looks down from {@code near}, at most STONE_FALL blocks, for a free
     *  spot without fluid above a sturdy floor; falls back to near. */
    static BlockPos ground(ServerLevel level, BlockPos near) {
        // Checks 11 heights, from near itself down to STONE_FALL blocks below.
        for (int fall = 0; fall >= -STONE_FALL; fall--) {
            BlockPos at = near.m_6630_(fall);
            BlockState state = level.m_8055_(at);
            BlockPos under = at.m_7495_();
            // The spot must be air or replaceable with no fluid, and the block below must have a
            // sturdy top face. With near at y 70 and a floor block at y 65, the loop returns y 66.
            if ((state.m_60795_() || state.m_247087_()) && state.m_60819_().m_76178_()
                    && level.m_8055_(under).m_60783_(level, under, Direction.UP))
                return at;
        }
        // No floor within reach, so the stone goes at the ring height.
        return near;
    }

    /** Takes an ascended player down to the gate the stone names and
     *  starts the visit clock. A stone whose gate is gone or no longer
     *  theirs is unbound and removed. */
    static void descend(ServerPlayer player, ServerLevel sky, BlockPos stonePos,
            StoneEntity stone) {
        // Closed when the ascension setting is off or the player is not ascended.
        if (!UniverseNumbers.ascension || !Ascension.ascended(player)) {
            player.m_5661_(
                    Component.m_237115_(SHUT_KEY)
                            .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // Null when no loaded level matches the stone's world id.
        ServerLevel below = UniverseDoors.levelOf(player.f_8924_, stone.world);
        BlockPos gatePos = BlockPos.m_122022_(stone.gate);
        // load the gate's chunk
        if (below != null) below.m_6325_(gatePos.m_123341_() >> 4, gatePos.m_123343_() >> 4);
        // A missing level, a missing gate, or a gate not owned by this player (an unowned one
        // included) all unbind the entry and remove the stone.
        if (below == null || !(below.m_7702_(gatePos) instanceof GateEntity gate)
                || !player.m_20148_().equals(gate.owner)) {
            unbind(player, stone.world, gatePos);
            // Removes the stone without drops.
            sky.m_46961_(stonePos, false);
            player.m_5661_(
                    Component.m_237115_(GONE_KEY)
                            .m_130940_(ChatFormatting.GRAY), false);
            return;
        }
        // Arrive in the first free space above the gate.
        BlockPos arrive = clearAbove(below, gatePos);
        // Marks this teleport as going through a gate.
        Ascension.THROUGH_GATE.add(player.m_20148_());
        // try/finally ensures the through-gate mark is removed even if the teleport throws, so
        // later teleports are not marked.
        try {
            player.m_8999_(below, arrive.m_123341_() + 0.5, arrive.m_123342_(), arrive.m_123343_() + 0.5,
                    player.m_146908_(), player.m_146909_());
        } finally {
            Ascension.THROUGH_GATE.remove(player.m_20148_());
        }
        // If the player did not land in the gate's level, no visit starts and no clock is written.
        if (player.m_9236_() != below) {
            player.m_5661_(
                    Component.m_237115_(SHUT_KEY)
                            .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // The configured length, raised to at least 60 seconds.
        int seconds = Rules.visitSeconds(UniverseNumbers.ascensionVisitSeconds);
        CompoundTag kept = Ascension.kept(player);
        kept.m_128405_(VISIT_LEFT, seconds);
        kept.m_128405_(VISIT_TOTAL, seconds);
        // Stores the spot one block above the stone, so pullUp puts the player on top of it.
        kept.m_128356_(VISIT_RETURN, stonePos.m_7494_().m_121878_());
        Ascension.keep(player, kept);
        // The bar starts full, since left equals total.
        bar(player, seconds, seconds);
        below.m_5594_(null, arrive, SoundEvents.f_11736_,
                SoundSource.PLAYERS, 1f, 0.6f);
        // Shown as a system message with the visit length in m:ss.
        player.m_213846_(
                Component.m_237110_(OPENS_KEY,
                        Rules.clock(seconds)).m_130940_(ChatFormatting.AQUA));
    }

    /** The first spot above the gate with room for feet and head, within
     *  ROOM_ABOVE blocks; else just above the gate. */
    static BlockPos clearAbove(ServerLevel level, BlockPos gate) {
        // Checks up to ROOM_ABOVE feet heights; a gate at y 64 with a solid block at 65 and open
        // air at 66 and 67 returns 66.
        for (int y = 1; y <= ROOM_ABOVE; y++) {
            BlockPos feet = gate.m_6630_(y);
            BlockPos head = feet.m_7494_();
            if (passable(level, feet) && passable(level, head)) return feet;
        }
        // No room found, so the player lands directly above the gate.
        return gate.m_7494_();
    }

    /** No fluid and nothing to collide with. */
    static boolean passable(ServerLevel level, BlockPos at) {
        BlockState state = level.m_8055_(at);
        // Both the fluid state and the collision shape must be empty, so flowers or torches count
        // as passable and slabs do not.
        return state.m_60819_().m_76178_()
                && state.m_60812_(level, at).m_83281_();
    }

    /** A visit is running while seconds are left on its clock. */
    static boolean visiting(ServerPlayer player) {
        // A missing key reads as 0, so a player who never started a visit is not visiting.
        return Ascension.kept(player).m_128451_(VISIT_LEFT) > 0;
    }

    // -------------------------------------------------------------------
    // The visit — clock, boss bar, and the disturbance around the visitor.
    // -------------------------------------------------------------------

    // --- Ends the visit and returns the player to the sky realm
    static void pullUp(ServerPlayer player, String why) {
        // The return spot must be read before endVisit removes it.
        CompoundTag kept = Ascension.kept(player);
        long home = kept.m_128454_(VISIT_RETURN);
        endVisit(player);
        // The sky level is looked up by a fixed id.
        ServerLevel sky = UniverseDoors.levelOf(player.f_8924_, "teldavo_realm_expansion:sky_realm");
        // Without the sky level the visit still ends, but the player is not moved and gets no
        // message.
        if (sky == null) return;
        BlockPos spot = home != 0L ? BlockPos.m_122022_(home) : null;
        if (spot != null) sky.m_6325_(spot.m_123341_() >> 4, spot.m_123343_() >> 4);
        // The chunk was loaded above, so standable sees real blocks; if the spot is not standable,
        // sendUp picks the place instead.
        if (spot != null && Ascension.standable(sky, spot.m_123341_(), spot.m_123342_(), spot.m_123343_())) {
            player.f_19789_ = 0F;
            player.m_8999_(sky, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                    player.m_146908_(), player.m_146909_());
        } else {
            Ascension.sendUp(player);
        }
        // The reason key is shown in chat after the move.
        player.m_5661_(Component.m_237115_(why)
                .m_130940_(ChatFormatting.GOLD), false);
    }

    /**
     * The visit keys are removed and written back only when a visit key is present; the bar is
     * removed either way.
     */
    static void endVisit(ServerPlayer player) {
        CompoundTag kept = Ascension.kept(player);
        if (kept.m_128441_(VISIT_LEFT) || kept.m_128441_(VISIT_RETURN)) {
            kept.m_128473_(VISIT_LEFT);
            kept.m_128473_(VISIT_TOTAL);
            kept.m_128473_(VISIT_RETURN);
            Ascension.keep(player, kept);
        }
        ServerBossEvent bar = BARS.remove(player.m_20148_());
        // Hides the bar from everyone still attached to it.
        if (bar != null) bar.m_7706_();
    }

    // --- Boss bar: clock text is lang's, fill is the share
    static void bar(ServerPlayer player, int left, int total) {
        // One bar per player UUID, created on first use with an empty title and a yellow progress
        // style.
        ServerBossEvent bar = BARS.computeIfAbsent(player.m_20148_(), id ->
                new ServerBossEvent(Component.m_237119_(), BossEvent.BossBarColor.YELLOW,
                        BossEvent.BossBarOverlay.PROGRESS));
        // A new bar, or a player object that is not in the bar's set, is cleared and re-added, so
        // only this player sees it.
        if (!bar.m_8324_().contains(player)) {
            bar.m_7706_();
            bar.m_6543_(player);
        }
        // The title carries the clock through BAR_KEY, and the fill comes from share().
        bar.m_6456_(Component.m_237110_(BAR_KEY,
                Rules.clock(left)));
        bar.m_142711_(Rules.share(left, total));
    }

    // --- Cadences while an ascended player is in a mortal world
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts once per tick, at the END phase, for a server player in a server level.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) return;
        // without ascension no bar stays
        if (!UniverseNumbers.ascension || !Ascension.ascended(player)) {
            // Once a player has no ascension, a leftover bar ends the visit, and visit keys are
            // cleared too.
            if (BARS.containsKey(player.m_20148_())) endVisit(player);
            return;
        }
        boolean mortal = Ascension.Rules.mortal(Universe.idOf(level.m_46472_()),
                UniverseNumbers.ascensionMortalWorlds);
        // outside mortal worlds no visit runs
        if (!mortal) {
            // Leaving for a non-mortal world ends any running visit.
            if (visiting(player) || BARS.containsKey(player.m_20148_())) endVisit(player);
            return;
        }
        // When this check fails nothing below runs, so the clock pauses as well.
        if (!player.m_6084_()) return;
        // The player's own tick count, so the beats below fall at different moments for different
        // players.
        int tick = player.f_19797_;

        // Every 20 ticks, which is one second at the normal tick rate.
        if (tick % 20 == 0 && visiting(player)) {
            CompoundTag kept = Ascension.kept(player);
            int before = kept.m_128451_(VISIT_LEFT);
            int left = Rules.tick(before);
            // With 1 second before and 0 now, pullUp ends the visit; the zero is not written
            // because pullUp clears the keys.
            if (Rules.drawnUp(before, left)) {
                pullUp(player, BACK_KEY);
                return;
            }
            kept.m_128405_(VISIT_LEFT, left);
            Ascension.keep(player, kept);
            // If the total is missing it reads as 0, so left becomes the total and the bar shows
            // full.
            bar(player, left, Math.max(left, kept.m_128451_(VISIT_TOTAL)));
        }

        // spectators raise no dust, rumble or cracks; the clock above still runs
        if (player.m_5833_()) return;

        // Dust and fleeing run on the same once-a-second beat. These effects need no running
        // visit; any live, non-spectator ascended player in a mortal world causes them.
        if (tick % 20 == 0) { dust(level, player); flee(level, player); }
        // At tick 200 all effects fire together, since 200 is divisible by 20, 100 and 40.
        if (tick % RUMBLE_TICKS == 0) rumble(level, player);
        if (tick % CRACK_TICKS == 0) crack(level, player);
    }

    /** Dust of the ground under the player rises around them. */
    static void dust(ServerLevel level, ServerPlayer player) {
        // The block under the player's feet; if it is air, no dust rises.
        BlockPos under = player.m_20097_();
        if (level.m_8055_(under).m_60795_()) return;
        // Twenty particles of that block's kind, spread two blocks to each side, just above its
        // top.
        level.m_8767_(
                new BlockParticleOption(
                        ParticleTypes.f_123794_,
                        level.m_8055_(under)),
                player.m_20185_(), under.m_123342_() + 1.1, player.m_20189_(), 20, 2, 0.1, 2, 0.1);
    }

    /** Animals near the player run away from them. */
    static void flee(ServerLevel level, ServerPlayer player) {
        Vec3 from = player.m_20182_();
        AABB near = player.m_20191_().m_82400_(FLEE_REACH);
        // Every animal inside the enlarged box gets a new navigation target.
        for (Animal beast : level.m_45976_(Animal.class, near)) {
            // A null result means no spot was found, and that animal keeps its current path.
            Vec3 away = DefaultRandomPos.m_148407_(beast, FLEE_RUN, FLEE_CLIMB, from);
            if (away != null) beast.m_21573_().m_26519_(
                    away.f_82479_, away.f_82480_, away.f_82481_, FLEE_SPEED);
        }
    }

    /** A rumble around the visitor that shakes the screen of every player
     *  in reach, harder the nearer they are. */
    static void rumble(ServerLevel level, ServerPlayer player) {
        // A null player plays the rumble to everyone in hearing range.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12090_, SoundSource.AMBIENT, 0.4f, 0.5f);
        // Covers every player in this level, the visitor included, who is at distance 0 and gets
        // strength 100.
        for (ServerPlayer shaken : level.m_6907_()) {
            // A player at 15 blocks gets strength 50; a player beyond SHAKE_REACH gets no packet.
            int strength = Rules.shake(shaken.m_20270_(player), SHAKE_REACH);
            if (strength > 0) RealmExpansionNetwork.sendTo(shaken,
                    new AscensionShakePacket(
                            SHAKE_TICKS, strength));
        }
    }

    /** Tries a few random blocks around the visitor and cracks the first
     *  weak, unprotected one; it breaks BREAK_TICKS later. */
    static void crack(ServerLevel level, ServerPlayer player) {
        // The radius comes from the config; a radius of 0 or less disables cracking.
        int radius = UniverseNumbers.ascensionTrembleRadius;
        if (!UniverseNumbers.ascensionBreakWeakBlocks || radius <= 0) return;
        BlockPos center = player.m_20183_();
        for (int i = 0; i < CRACK_TRIES; i++) {
            // Each axis offset is uniform over -radius to radius; with radius 3, nextInt(7) - 3
            // gives -3 to 3. The cube is then trimmed to a sphere by Rules.breaks.
            BlockPos at = center.m_7918_(level.f_46441_.m_188503_(radius * 2 + 1) - radius,
                    level.f_46441_.m_188503_(radius * 2 + 1) - radius,
                    level.f_46441_.m_188503_(radius * 2 + 1) - radius);
            // Unloaded positions are skipped, so a sweep never loads a chunk.
            if (!level.m_46749_(at)) continue;
            BlockState state = level.m_8055_(at);
            // Glass and glass panes fill the glass slot; the two block tags fill the ice and
            // leaves slots in weak()'s parameter order.
            boolean weak = Rules.weak(state.m_204336_(Tags.Blocks.GLASS)
                    || state.m_204336_(Tags.Blocks.GLASS_PANES),
                    state.m_204336_(BlockTags.f_13047_),
                    state.m_204336_(BlockTags.f_13035_));
            if (!weak) continue;
            // guarded fires a break event, so it runs only after the cheap weak check has passed.
            if (Rules.breaks(UniverseNumbers.ascensionBreakWeakBlocks, true, guarded(level, at),
                    at.m_123331_(center), radius)) {
                // Breaker ids run from -1 to -65536 as nextCrack grows (0 gives -1, 1 gives -2),
                // then repeat after the mask.
                int id = -1 - (nextCrack++ & 0xFFFF); // negative breaker id for the crack overlay
                // Shows the overlay at once; the block itself breaks BREAK_TICKS later.
                level.m_6801_(id, at, CRACK_STAGE);
                level.m_5594_(null, at, SoundEvents.f_11983_,
                        SoundSource.BLOCKS, 0.3f, 0.5f);
                // The same lock as breakCracked and onServerStopped, which share the list.
                synchronized (CRACKS) {
                    CRACKS.add(new Crack(level, at.m_7949_(),
                            level.m_46467_() + BREAK_TICKS, id));
                }
                // At most one block cracks per sweep.
                return;
            }
        }
    }

    /** Breaks cracked blocks whose time has come, once per server tick. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, after the worlds have ticked.
        if (event.phase == TickEvent.Phase.END) breakCracked();
    }

    static void breakCracked() {
        synchronized (CRACKS) {
            // Skips the iterator when nothing is waiting.
            if (CRACKS.isEmpty()) return;
            Iterator<Crack> it = CRACKS.iterator();
            while (it.hasNext()) {
                Crack crack = it.next();
                ServerLevel level = crack.level;
                // Each crack is compared with its own level's game time.
                if (level.m_46467_() < crack.breakAt) continue;
                // Removed before breaking, so a crack is handled only once.
                it.remove();
                // Clears the overlay drawn under the same breaker id.
                level.m_6801_(crack.id, crack.pos, -1); // clear the overlay
                // break the block unless it is already gone
                if (level.m_46749_(crack.pos)
                        && !level.m_8055_(crack.pos).m_60795_())
                    level.m_46961_(crack.pos, false);
            }
        }
    }

    /** A cracked block waiting to break. */
    record Crack(ServerLevel level, BlockPos pos, long breakAt, int id) {}
    /**
     * Shared by the tick handlers; every access synchronizes on the list itself.
     */
    private static final List<Crack> CRACKS = new ArrayList<>();
    /**
     * Only ever incremented; crack() masks it to 16 bits.
     */
    private static int nextCrack;

    /** A block is protected if spawn protection covers it or a break
     *  event for a fake player is cancelled. */
    static boolean guarded(ServerLevel level, BlockPos pos) {
        // A fake player stands in as the breaker, so protection checks see a player.
        FakePlayer dustHand = FakePlayerFactory.getMinecraft(level);
        // Positions under spawn protection are never cracked.
        if (level.m_7654_().m_7762_(level, pos, dustHand)) return true;
        // Fires the break event for the fake player; any handler that cancels it protects the
        // block, and onBreak does so only for gates.
        return ForgeHooks
                .onBlockBreakEvent(level, GameType.SURVIVAL, dustHand,
                        pos) < 0;
    }

    // -------------------------------------------------------------------
    // Boss bars are dropped on logout, respawn and server stop.
    // -------------------------------------------------------------------

    private static final Map<UUID, ServerBossEvent> BARS = new ConcurrentHashMap<>();

    /**
     * Only the bar is dropped; the visit keys remain, so the next second's bar() call builds a new
     * bar if the visit is still running.
     */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        ServerBossEvent bar = BARS.remove(event.getEntity().m_20148_());
        if (bar != null) bar.m_7706_();
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // The respawned player gets a fresh bar on the next second, from the same keys.
        ServerBossEvent bar = BARS.remove(event.getEntity().m_20148_());
        if (bar != null) bar.m_7706_();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Hides every bar before the map is emptied, so nothing carries over.
        for (ServerBossEvent bar : BARS.values()) bar.m_7706_();
        BARS.clear();
        // Pending cracks are dropped without breaking their blocks.
        synchronized (CRACKS) { CRACKS.clear(); }
    }

    // -------------------------------------------------------------------
    // Creative tab registration.
    // -------------------------------------------------------------------

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent e) {
        // Adds the gate item only to the tab whose key matches SpiritualWater.TAB.
        if (!e.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        e.accept(GATE_ITEM);
    }

    /**
     * Must be given the mod event bus so the three registers fire and the tab listener is added.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        // The creative-tab listener goes on the mod bus, unlike the @SubscribeEvent handlers on
        // the Forge bus.
        modBus.addListener(AscensionGates::fillCreativeTab);
    }
}
