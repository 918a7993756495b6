/*
 * Turns a sneaking right-click with a pond catalyst or growth block into a read-only survey of the
 * aimed spiritual water source. Both interaction handlers go through clicked, which works out a
 * Feed from the held stack, finds the aimed pond and builds a Forecast. The client side then
 * replaces the shared volatile preview through outline, while the server side sends PondShapeSync
 * data and the chat report from tell. The pure Rules half does the flood walk, the volume and
 * lining reading and the feed choice over a Ground, which LevelGround answers from the live level.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.network.PondShapeSync;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The spiritual pond surveyor: sneak-clicking a spiritual water pond while
 * holding a catalyst or growth block reads the pond and forecasts what the
 * held item would do; on the client the result is outlined.
 */
public final class PondSurvey {
    /**
     * The surveyor's outline, set on the client. Stored as plain cell lists.
     */
    public record Preview(List<PondCatalyst.Rules.Cell> water,
                          PondCatalyst.Rules.Cell low, PondCatalyst.Rules.Cell high, int tint, long madeAt,
                          List<int[]> rim) {
        /** The shape without a rim. */
        public Preview(List<PondCatalyst.Rules.Cell> water,
                       PondCatalyst.Rules.Cell low, PondCatalyst.Rules.Cell high, int tint, long madeAt) {
            // Delegates with an empty rim, so a preview without a surface outline still holds a
            // non-null rim list.
            this(water, low, high, tint, madeAt, List.of());
        }
    }

    /**
     * Replaced whole by outline and cleared by forgetPreview; volatile so a reader on another
     * thread sees the latest record, and null means there is nothing to draw.
     */
    private static volatile Preview preview;

    private PondSurvey() {}

    public static Preview preview() {
        return preview;
    }

    /** Clears the current outline. */
    public static void forgetPreview() {
        preview = null;
    }

    /** The shared surveying walk. Pure. */
    public static final class Rules {
        /** The pond source of a grade. */
        public interface Ground {
            /**
             * True when the walk may step into this cell: a source of the ground's grade.
             */
            boolean source(PondCatalyst.Rules.Cell cell);

            /** What a cell next to the pond is. */
            Kind kind(PondCatalyst.Rules.Cell cell);
        }

        /** What a face-neighbour of the pond is, for the lining reading. */
        public enum Kind {POND, RAW, CONDENSED, OTHER, UNLINED, OPEN}

        /**
         * cells are in breadth-first order from the start cell; sea is true when the walk stopped
         * at its cap while more source cells still touched it.
         */
        public record Walked(List<PondCatalyst.Rules.Cell> cells, boolean sea) {}

        /** Everything the surveyor reads off one pond. */
        public record Reading(int volume, boolean sea, int depth, int width, int length,
                              int raw, int condensed, int other, int unlined, int open) {}

        /**
         * How long an outline lasts, in game ticks; at 20 ticks a second this is the 10 that
         * seconds() reports, so the two change together.
         */
        public static final int PREVIEW_TICKS = 200;
        /** Most water cells one outline draws. */
        public static final int PREVIEW_MOST = 1000;

        /**
         * All six face neighbours; the flood spreads through each of them.
         */
        private static final int[][] FACES = {
                {-1, 0, 0}, {1, 0, 0}, {0, 0, -1}, {0, 0, 1}, {0, -1, 0}, {0, 1, 0}
        };
        /**
         * The faces minus straight up: lining is read on the sides and floor only, so whatever
         * sits over the surface is never counted.
         */
        private static final int[][] HELD = {
                {-1, 0, 0}, {1, 0, 0}, {0, 0, -1}, {0, 0, 1}, {0, -1, 0}
        };
        private static final int TICKS_A_SECOND = 20;

        private Rules() {}

        private static PondCatalyst.Rules.Cell at(PondCatalyst.Rules.Cell c, int[] d) {
            return new PondCatalyst.Rules.Cell(c.x() + d[0], c.y() + d[1], c.z() + d[2]);
        }

        /**
         * Breadth-first flood from start over face-touching source cells, capped at most cells.
         * The cap is checked against seen, which already holds every queued cell, so no more than
         * most cells are ever queued or returned; any further source neighbour only sets sea.
         * Example: most 3 on a straight run of five sources returns the first three cells with sea
         * true. A cap of zero or less, or a start that is not a source, yields an empty walk with
         * sea false.
         */
        public static Walked walk(Ground ground, PondCatalyst.Rules.Cell start, int most) {
            List<PondCatalyst.Rules.Cell> out = new ArrayList<>();
            if (most <= 0 || !ground.source(start)) return new Walked(out, false);
            Set<PondCatalyst.Rules.Cell> seen = new HashSet<>();
            ArrayDeque<PondCatalyst.Rules.Cell> queue = new ArrayDeque<>();
            queue.add(start);
            seen.add(start);
            boolean sea = false;
            while (!queue.isEmpty()) {
                PondCatalyst.Rules.Cell here = queue.poll();
                out.add(here);
                for (int[] face : FACES) {
                    PondCatalyst.Rules.Cell next = at(here, face);
                    // Testing seen first spares a level lookup for cells already queued.
                    if (seen.contains(next) || !ground.source(next)) continue;
                    if (seen.size() >= most) {
                        sea = true;
                        continue;
                    }
                    seen.add(next);
                    queue.add(next);
                }
            }
            return new Walked(out, sea);
        }

        /** Volume, size and lining, read off one walk. */
        public static Reading read(Ground ground, Walked walked) {
            List<PondCatalyst.Rules.Cell> pond = walked.cells();
            // An empty walk reads as all zeros but keeps its sea flag.
            if (pond.isEmpty()) {
                return new Reading(0, walked.sea(), 0, 0, 0, 0, 0, 0, 0, 0);
            }
            // A set copy makes the inside test a hash lookup for every neighbour.
            Set<PondCatalyst.Rules.Cell> in = new HashSet<>(pond);
            // Counts pond cells per (x, z) column; depth is the largest count, so it counts the
            // cells in a column whether or not they are stacked without gaps.
            Map<Long, Integer> columns = new HashMap<>();
            int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
            int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
            int raw = 0, condensed = 0, other = 0, unlined = 0, open = 0;
            // Each outside neighbour is tallied once even when two pond cells touch it, as at an
            // inner corner.
            Set<PondCatalyst.Rules.Cell> seen = new LinkedHashSet<>();
            for (PondCatalyst.Rules.Cell c : pond) {
                // Packs x into the high 32 bits and z into the low 32; masking z keeps a negative
                // z from sign-extending over x. Example: x 1, z -1 gives 0x1FFFFFFFF.
                columns.merge(((long) c.x() << 32) ^ (c.z() & 0xFFFFFFFFL), 1, Integer::sum);
                minX = Math.min(minX, c.x());
                maxX = Math.max(maxX, c.x());
                minZ = Math.min(minZ, c.z());
                maxZ = Math.max(maxZ, c.z());
                for (int[] d : HELD) {
                    PondCatalyst.Rules.Cell n = at(c, d);
                    if (in.contains(n) || !seen.add(n)) continue;
                    // A POND neighbour lies outside the walk, for instance past a capped walk, and
                    // falls to the default branch, so it adds to no count.
                    switch (ground.kind(n)) {
                        case RAW -> raw++;
                        case CONDENSED -> condensed++;
                        case OTHER -> other++;
                        case UNLINED -> unlined++;
                        case OPEN -> open++;
                        default -> {}
                    }
                }
            }
            int depth = 0;
            for (int count : columns.values()) depth = Math.max(depth, count);
            // Width and length are the inclusive x and z extents: cells at x 3 and x 5 give width
            // 3.
            return new Reading(pond.size(), walked.sea(), depth,
                    maxX - minX + 1, maxZ - minZ + 1, raw, condensed, other, unlined, open);
        }

        /** What one held piece, stack or block means to this pond. */
        public enum Feed {NONE, PIECE, STACK, BLOCK}

        /** What a held item means to the pond below it. Pure. */
        public static Feed feed(boolean catalyst, int blockLevel, int count, int most) {
            // A growth level of zero or more wins over the catalyst test; a negative level means
            // the item is no growth block.
            if (blockLevel >= 0) return Feed.BLOCK;
            // Non-catalyst items and empty stacks feed nothing.
            if (!(catalyst && count > 0)) return Feed.NONE;
            // PondGrowth decides whether the count fills a stack; a full one plans growth,
            // anything less is a single catalyst piece.
            return PondGrowth.Rules.fullStack(count, most) ? Feed.STACK : Feed.PIECE;
        }

        /** Survey only while sneaking and holding something that names a feed. */
        public static boolean surveys(boolean sneaking, Feed feed) {
            // Both must hold, so a plain click with the same item is not taken as a survey.
            return sneaking && feed != Feed.NONE;
        }

        /** How long the outline shows, in seconds. */
        public static int seconds() {
            return 10;
        }

        /**
         * Clamps a cell count into 0..PREVIEW_MOST: 1500 gives 1000 and -2 gives 0; outline uses
         * the result as a subList end.
         */
        public static int outlined(int blocks) {
            return Math.max(0, Math.min(blocks, PREVIEW_MOST));
        }

        public static boolean showing(long ticks) {
            // True for ages in [0, PREVIEW_TICKS): a negative age, as from a clock behind madeAt,
            // shows nothing.
            return ticks >= 0 && ticks < PREVIEW_TICKS;
        }
    }

    /** The ground of a live level for one water grade. */
    private static final class LevelGround implements Rules.Ground {
        private final Level level;
        private final WaterGrade grade;

        LevelGround(Level level, WaterGrade grade) {
            this.level = level;
            this.grade = grade;
        }

        @Override
        public boolean source(PondCatalyst.Rules.Cell cell) {
            BlockPos pos = new BlockPos(cell.x(), cell.y(), cell.z());
            // Unloaded cells read as non-source, so the walk stops at unloaded edges instead of
            // reading into them.
            if (!level.m_46749_(pos)) return false;
            BlockState state = level.m_8055_(pos);
            return state.m_60819_().m_76170_() && SpiritualWater.tierOf(state) == grade;
        }

        @Override
        public Rules.Kind kind(PondCatalyst.Rules.Cell cell) {
            BlockPos pos = new BlockPos(cell.x(), cell.y(), cell.z());
            // Unloaded cells and cells outside the build height count as OTHER, so they never
            // raise the unlined or open warnings.
            if (!level.m_46749_(pos) || level.m_151570_(pos)) return Rules.Kind.OTHER;
            BlockState state = level.m_8055_(pos);
            if (state.m_60819_().m_76170_() && SpiritualWater.tierOf(state) == grade) {
                return Rules.Kind.POND;
            }
            // Order matters: spirit obsidian is RAW before the HOLDS tag is tested, and only a
            // cell that neither holds nor matches is split into OPEN or UNLINED.
            if (state.m_60713_(SpiritObsidian.SPIRIT_OBSIDIAN.get())) return Rules.Kind.RAW;
            if (state.m_204336_(HardenedSpiritObsidian.HOLDS)) return Rules.Kind.CONDENSED;
            if (PondCatalyst.holdsAt(level, pos)) return Rules.Kind.OTHER;
            return PondCatalyst.openAt(level, pos) ? Rules.Kind.OPEN : Rules.Kind.UNLINED;
        }
    }

    /**
     * Everything one held item forecasts for one pond. The refusal is a
     * translation key suffix, or null when the item would feed the pond.
     */
    record Forecast(Rules.Feed feed, List<PondCatalyst.Rules.Cell> water, String refusal, int rings, int layers,
                    long tally, int need) {
        /**
         * True only for an accepted item that also names cells: a PIECE forecast carries one
         * lining cell, a growth forecast its planned water.
         */
        boolean grows() {
            return refusal == null && !water.isEmpty();
        }
    }

    /** Plan, do not do. Reads the pond, the lining and the catalyst tally. */
    static Forecast forecast(Level level, BlockPos spot, WaterGrade grade, ItemStack held) {
        // The feed is worked out from the stack exactly as clicked does, so the two agree for the
        // same item.
        Rules.Feed feed = Rules.feed(PondCatalyst.is(held), PondGrowth.levelOf(held), held.m_41613_(), held.m_41741_());
        PondCatalyst.Rules.Cell start =
                new PondCatalyst.Rules.Cell(spot.m_123341_(), spot.m_123342_(), spot.m_123343_());
        if (feed == Rules.Feed.BLOCK || feed == Rules.Feed.STACK) {
            int block = PondGrowth.levelOf(held);
            // A full catalyst stack plans one ring and no layers; only a growth block takes rings
            // and layers from its level.
            int rings = feed == Rules.Feed.BLOCK ? PondGrowth.Rules.rings(block) : 1;
            int layers = feed == Rules.Feed.BLOCK ? PondGrowth.Rules.layers(block) : 0;
            PondGrowth.Rules.Plan plan = PondGrowth.Rules.plan(new PondGrowth.LevelGround(level, grade),
                    start, rings, layers, Math.max(1, WaterNumbers.pondWalkBlocks));
            // The refusal becomes pond_growth.<reason in lower case>, or pond_growth.full when the
            // plan neither grows nor names a reason; the planned water is dropped on any refusal.
            String why = plan.grows() ? null : "pond_growth."
                    + (plan.refusal() == null ? "full" : plan.refusal().name().toLowerCase(Locale.ROOT));
            return new Forecast(feed, plan.grows() ? plan.water() : List.of(), why,
                    plan.rings(), plan.layers(), 0, 0);
        }
        // NONE carries no cells and no refusal; clicked never forecasts for NONE, since surveys
        // rejects it first.
        if (feed != Rules.Feed.PIECE) {
            return new Forecast(feed, List.of(), null, 0, 0, 0, 0);
        }
        PondCatalyst.LevelPond pond = new PondCatalyst.LevelPond(level, grade);
        PondCatalyst.Rules.Walk walk = PondCatalyst.Rules.walk(pond, start, false);
        // No meal means the catalyst would be refused; PondCatalyst.reason supplies the key after
        // pond_catalyst.
        if (walk.meal() == null) {
            return new Forecast(feed, List.of(),
                    "pond_catalyst." + PondCatalyst.reason(pond, start, walk), 0, 0, 0, 0);
        }
        long tally = 0;
        // The ledger is read only on a server level, so a client forecast always carries a tally
        // of 0.
        if (level instanceof ServerLevel server) {
            PondLedger ledger = PondLedger.of(server);
            for (PondCatalyst.Rules.Cell cell : walk.walked()) {
                // Sums what the ledger holds for every walked cell, keyed by the packed block
                // position; zero or negative entries add nothing.
                long eaten = ledger.pieces(new BlockPos(cell.x(), cell.y(), cell.z()).m_121878_());
                if (eaten > 0) tally += eaten;
            }
        }
        int need = PondCatalyst.Rules.requirement(walk.size(),
                WaterNumbers.pondCatalystPerEdge, WaterNumbers.catalystCost(grade));
        // The one cell drawn for a piece is the meal's lining cell.
        return new Forecast(feed, List.of(walk.meal().lining()), null, 0, 0, tally, need);
    }

    /** The pond block aimed at, if any. */
    static BlockPos pondAt(Level level, Player player) {
        // Accepts a source of any grade; the caller then reads the grade off the same block.
        BlockPos spot = StoneByHand.aim(level, player);
        if (spot == null) return null;
        BlockState state = level.m_8055_(spot);
        return state.m_60819_().m_76170_() && SpiritualWater.tierOf(state) != null ? spot : null;
    }

    private static void outline(Level level, BlockPos spot, WaterGrade grade, Forecast forecast) {
        LevelGround ground = new LevelGround(level, grade);
        // Walks the pond again on this side, capped at pondWalkBlocks but never below 1.
        Rules.Walked walked = Rules.walk(ground, new PondCatalyst.Rules.Cell(
                spot.m_123341_(), spot.m_123342_(), spot.m_123343_()),
                Math.max(1, WaterNumbers.pondWalkBlocks));
        // The bounds start at the aimed block and stretch over every walked cell and every
        // forecast cell, including those past the PREVIEW_MOST drawn, so the box covers the whole
        // planned change.
        int minX = spot.m_123341_(), minY = spot.m_123342_(), minZ = spot.m_123343_();
        int maxX = minX, maxY = minY, maxZ = minZ;
        List<PondCatalyst.Rules.Cell> all = new ArrayList<>(walked.cells());
        all.addAll(forecast.water());
        for (PondCatalyst.Rules.Cell c : all) {
            minX = Math.min(minX, c.x());
            minY = Math.min(minY, c.y());
            minZ = Math.min(minZ, c.z());
            maxX = Math.max(maxX, c.x());
            maxY = Math.max(maxY, c.y());
            maxZ = Math.max(maxZ, c.z());
        }
        // Only the first PREVIEW_MOST forecast cells are drawn.
        List<PondCatalyst.Rules.Cell> shown = new ArrayList<>(
                forecast.water().subList(0, Rules.outlined(forecast.water().size())));
        // The rim of the pond's surface layer, only where PondShapeSync allows it.
        List<int[]> rim = PondShapeSync.round(level.m_5776_())
                ? PondShape.Rules.outline(PondShape.Rules.layer(all, PondShape.Rules.surface(all))) : List.of();
        // madeAt is the level's game time when the outline was made; the lists are copied so the
        // stored preview keeps no reference to the working lists.
        preview = new Preview(List.copyOf(shown),
                new PondCatalyst.Rules.Cell(minX, minY, minZ),
                new PondCatalyst.Rules.Cell(maxX, maxY, maxZ),
                grade.tint(), level.m_46467_(), List.copyOf(rim));
    }

    @SubscribeEvent
    public static void onSurveyClickedOnBlock(PlayerInteractEvent.RightClickBlock event) {
        if (clicked(event.getEntity(), event.getHand())) {
            // Cancelling with the sided success result ends the click on this side, so neither the
            // item's nor the block's own use runs.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.m_19078_(event.getLevel().f_46443_));
        }
    }

    /** A click that hits no block still surveys the pond in aim. */
    @SubscribeEvent
    public static void onSurveyClickedInAir(PlayerInteractEvent.RightClickItem event) {
        if (clicked(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.m_19078_(event.getLevel().f_46443_));
        }
    }

    /** Observes only: the survey never changes the world. */
    private static boolean clicked(Player player, InteractionHand hand) {
        try {
            // Fake players never survey, so machines using the item fall through to its normal
            // use.
            if (player == null || player instanceof FakePlayer) return false;
            ItemStack held = player.m_21120_(hand);
            if (held.m_41619_()) return false;
            Rules.Feed feed = Rules.feed(PondCatalyst.is(held), PondGrowth.levelOf(held),
                    held.m_41613_(), held.m_41741_());
            if (!Rules.surveys(player.m_6144_(), feed)) return false;
            Level level = player.m_9236_();
            BlockPos pond = pondAt(level, player);
            if (pond == null) return false;
            // The grade is read again from the aimed block because forecast, outline and tell all
            // need it.
            WaterGrade grade = SpiritualWater.tierOf(level.m_8055_(pond));
            if (grade == null) return false;
            Forecast forecast = forecast(level, pond, grade, held);
            // The client side only builds the outline; the server side sends the shape sync to
            // real server players and then the chat report.
            if (level.m_5776_()) {
                outline(level, pond, grade, forecast);
            } else {
                if (player instanceof ServerPlayer surveyor) {
                    PondShapeSync.tell(surveyor);
                }
                tell(player, level, pond, grade, held, forecast);
            }
            // Returning true on either side makes the handlers cancel the event.
            return true;
        } catch (Throwable ignored) {
            // A failed survey must never break the interaction.
            return false;
        }
    }

    private static void tell(Player player, Level level, BlockPos spot, WaterGrade grade, ItemStack held, Forecast forecast) {
        // Walks and reads the pond with the live ground, then reports grade, size, lining and the
        // forecast; a refusal ends the report early, before the outline line.
        LevelGround ground = new LevelGround(level, grade);
        Rules.Walked walked = Rules.walk(ground, new PondCatalyst.Rules.Cell(
                spot.m_123341_(), spot.m_123342_(), spot.m_123343_()),
                Math.max(1, WaterNumbers.pondWalkBlocks));
        Rules.Reading r = Rules.read(ground, walked);
        player.m_213846_(Component.m_237110_(MESSAGE_KEY + "head",
                Component.m_237115_(grade.nameKey())).m_130940_(ChatFormatting.AQUA));
        // A walk that hit its cap reports under the sea key, with the same four numbers.
        player.m_213846_(Component.m_237110_(MESSAGE_KEY + (r.sea() ? "sea" : "size"),
                r.volume(), r.depth(), r.width(), r.length()).m_130940_(ChatFormatting.GRAY));
        player.m_213846_(Component.m_237110_(MESSAGE_KEY + "lining",
                r.raw(), r.condensed(), r.other()).m_130940_(ChatFormatting.GRAY));
        if (r.unlined() > 0) {
            player.m_213846_(Component.m_237110_(MESSAGE_KEY + "unlined", r.unlined())
                    .m_130940_(ChatFormatting.RED));
        }
        if (r.open() > 0) {
            player.m_213846_(Component.m_237110_(MESSAGE_KEY + "open", r.open())
                    .m_130940_(ChatFormatting.RED));
        }
        Component item = held.m_41786_();
        // The refusal key is appended to the mod's message prefix, e.g. pond_growth.full becomes
        // message.teldavo_realm_expansion.pond_growth.full, with the item name as its argument.
        if (forecast.refusal() != null) {
            // Name why the held item would not feed the pond.
            player.m_213846_(Component.m_237110_("message.teldavo_realm_expansion." + forecast.refusal(), item)
                    .m_130940_(ChatFormatting.GOLD));
            return;
        }
        // NONE yields null and ends the report without the outline line.
        Component next = switch (forecast.feed()) {
            case PIECE -> Component.m_237110_(MESSAGE_KEY + "piece", item,
                    forecast.tally(), forecast.need());
            case STACK -> Component.m_237110_(MESSAGE_KEY + "stack", item, forecast.water().size());
            case BLOCK -> Component.m_237110_(MESSAGE_KEY + "block", item,
                    forecast.rings(), forecast.layers(), forecast.water().size());
            default -> null;
        };
        if (next == null) return;
        // Sent as a copy with the purple style applied.
        player.m_213846_(next.m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE));
        // The strain line follows only for a catalyst piece, and only when PondGeyser judges the
        // tally against the need worth showing.
        if (forecast.feed() == Rules.Feed.PIECE
                && PondGeyser.Rules.shows(forecast.tally(), forecast.need())) {
            player.m_213846_(Component.m_237110_(MESSAGE_KEY + "strain",
                            PondGeyser.Rules.strain(forecast.tally(), forecast.need()),
                            10)
                    .m_130940_(ChatFormatting.GOLD));
        }
        player.m_213846_(Component.m_237110_(MESSAGE_KEY + "outlined", Rules.seconds())
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    public static void register(IEventBus modBus) {
        // Registers the annotated static handlers on the Forge bus.
        MinecraftForge.EVENT_BUS.register(PondSurvey.class);
    }

    /**
     * Prefix for every survey chat key, e.g. MESSAGE_KEY + "head".
     */
    static final String MESSAGE_KEY = "message.teldavo_realm_expansion.pond_survey.";
}
