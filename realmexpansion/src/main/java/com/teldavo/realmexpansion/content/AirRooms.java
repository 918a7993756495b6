/*
 * Tracks sealed pockets of air ("rooms") in each in-scope server level and runs their breathing,
 * pressure, heat, fire, poison and airlock simulation. The pure math lives in Rules, and the rest
 * of the class applies it to the world. A room is found by a budgeted flood fill (Rules.Flood over
 * a LevelGrid) that runs a few cells per tick from a queue of Jobs. finish() then turns the result
 * into a new, grown, shrunk, merged, breached or forgotten Room. Rooms and their gas amounts
 * persist in Saved, one per level, held in the static WORLDS map. Every tick runs measuring,
 * airlock passings and draughts. Once a second upkeep runs every room and each player gets a
 * readout and, when outside any room, a periodic probe for a new one. Block events only mark
 * nearby rooms for early remeasure.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.network.AirRoomPacket;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 密封舱段的空气。
 *
 * 房间不是方块。房间是一团彼此连通、与外界隔绝的空气格；
 * 壁是方块、门、玻璃、铁栏。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirRooms {
    /**
     * Ticks per game second. Periodic work checks game time modulo this value, so per-second work
     * only runs on ticks where the time is a multiple of 20.
     */
    public static final int SECOND = 20;
    /** 一个世界最多记多少间房。 */
    public static final int MOST_ROOMS = 512;
    /** 同时排队的新房探测最多几件。 */
    static final int MOST_LOOKS = 16;

    private AirRooms() {}


    /**
     * Blocks with this tag are recorded during a flood by LevelGrid.note(). Each second
     * litMakers() counts those whose lit property is true, and each one adds a fixed amount of
     * oxygen to its room.
     */
    public static final TagKey<Block> AIR_MAKERS =
            BlockTags.create(new ResourceLocation("teldavo_realm_expansion", "air_makers"));

    /** 标在会显示气况的块上。 */
    public static final TagKey<Block> AIR_GAUGES =
            BlockTags.create(new ResourceLocation("teldavo_realm_expansion", "air_gauges"));

    /** 标在会吸走二氧化碳的块上。 */
    public static final TagKey<Block> AIR_SCRUBBERS =
            BlockTags.create(new ResourceLocation("teldavo_realm_expansion", "air_scrubbers"));

    /** 扫洗器记着自己累计洗下了多少二氧化碳。 */
    public static final String SCRUBBED_CO2 = "RealmExpansionScrubbedCo2";

    /** 它最近一次洗气时的游戏刻。 */
    public static final String SCRUBBED_AT = "RealmExpansionScrubbedAt";

    /** 标在会放热的块上。 */
    public static final TagKey<Block> AIR_HEATERS =
            BlockTags.create(new ResourceLocation("teldavo_realm_expansion", "air_heaters"));

    /**
     * 这一刻，这具灵炉肯往屋子里放多少热。
     *
     * 单位是瓦。
     */
    public static final String HEAT_WATTS = "RealmExpansionHeatWatts";

    /**
     * 判房间的纯计算规则，不碰世界。
     */
    public static final class Rules {
        private Rules() {}

        // ---- 坐标 -----------------------------------------------------------

        public static final int DOWN = 0;
        /**
         * These indices match the order of Minecraft's Direction 3D data values (down, up, north,
         * south, west, east), and code() builds its bit masks from those values. That keeps a mask
         * read from a block shape in line with shut() and the DX/DY/DZ tables.
         */
        public static final int UP = 1;
        public static final int NORTH = 2;
        public static final int SOUTH = 3;
        public static final int WEST = 4;
        public static final int EAST = 5;

        /** 六个邻位。顺序定了，{@link #shut} 里的位下标才有意思。 */
        static final int[] DX = {0, 0, 0, 0, -1, 1};
        /**
         * Entry i is the step taken toward side i. For example, side 2 (NORTH) moves z by -1, and
         * side 5 (EAST) moves x by +1.
         */
        static final int[] DY = {-1, 1, 0, 0, 0, 0};
        static final int[] DZ = {0, 0, -1, 1, 0, 0};

        public static int opposite(int side) {
            return side ^ 1; // 0<->1, 2<->3, 4<->5
        }

        /** 方块坐标打包进一个 long。 */
        public static long pack(int x, int y, int z) {
            // Packs x and z into 26 signed bits each and y into 12. For example, pack(1, -1, 2) =
            // (1<<38) | (2<<12) | 0xFFF = 274877919231. Usable ranges are ±33,554,432 for x and z
            // and -2048..2047 for y. Values outside these ranges wrap and collide with other
            // cells.
            return ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL);
        }

        public static int x(long packed) {
            // An arithmetic shift of the top 26 bits brings back the sign of x.
            return (int) (packed >> 38);
        }

        public static int y(long packed) {
            // Moves the low 12 bits to the top and shifts them back with sign extension. With the
            // 0xFFF from the example above, this gives -1 again.
            return (int) ((packed << 52) >> 52);
        }

        public static int z(long packed) {
            // The left shift drops the 26 x bits, and the arithmetic right shift then sign-extends
            // the 26 z bits that sat at bit 12.
            return (int) ((packed << 26) >> 38);
        }

        // ---- 一格空气能去的地方 ---------------------------------------------

        /** 整封墙。 */
        public static final int SOLID = -1;
        /** 露天，或在世界高度之外。 */
        public static final int OUTSIDE = -2;
        /** 区块还没载入——这一格说不清。 */
        public static final int UNKNOWN = -3;
        public static final double EMPTY_UNITS = 1.0;

        /** 负码是墙或说不清；非负码里，第 {@code side} 位为 1 表示那一面封死。 */
        public static boolean shut(int cell, int side) {
            // For example, cell 4 (bit 2 set) is shut toward NORTH but open on the other five
            // sides. Cell 0 is plain air, open on all sides. Any negative code counts as shut on
            // every side.
            return cell < 0 || (cell & 1 << side) != 0;
        }

        /** 把若干方向的位拢成一个掩码。 */
        public static int shutSides(int... sides) {
            int out = 0;
            for (int side : sides) out |= 1 << side;
            return out;
        }

        /**
         * The flood reads cells only through cell() and reports through inside() and wall().
         * inside() is called once per dequeued air cell. wall() is called for every blocked step,
         * so the same wall block can be reported several times from different air cells and
         * different sides.
         */
        public interface Grid {
            int cell(int x, int y, int z);

            /** 淹到的一格空气。 */
            default void inside(int x, int y, int z, int cell) {}

            /** 挡住空气的一格墙，{@code side} 是从空气走向它的方向。 */
            default void wall(int x, int y, int z, int side) {}
        }

        /**
         * SEALED means the queue emptied without reaching open sky. OPEN means open sky was
         * reached. TOO_BIG means the cap was hit. UNKNOWN means an unloaded chunk was reached.
         * NONE means the seed itself was solid.
         */
        public enum Seal {SEALED, OPEN, TOO_BIG, UNKNOWN, NONE}

        /**
         * 从一格出发，成片淹没所有邻接空气。
         */
        public static final class Flood {
            /**
             * This set serves both as the visited set and as the final room. A cell is added when
             * it is queued, not when it is processed, so each cell is enqueued at most once.
             */
            private final LongOpenHashSet cells = new LongOpenHashSet();
            private final LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
            private final int cap;
            private final long seed;
            private Seal result;
            /**
             * hole starts at the seed so that hole() gives a valid position even when the flood
             * ends on the seed itself.
             */
            private long hole;
            private int holeSide = -1;
            private int minX, minY, minZ, maxX, maxY, maxZ;

            /**
             * The cap is forced to be at least 1. A seed code that is negative settles the result
             * here, with an empty cell set, so step() and run() return at once. Only an air or
             * partial-block seed is queued.
             */
            public Flood(int seedX, int seedY, int seedZ, int seedCell, int cap) {
                this.cap = Math.max(1, cap);
                seed = pack(seedX, seedY, seedZ);
                hole = seed;
                maxX = minX = seedX;
                maxY = minY = seedY;
                maxZ = minZ = seedZ;
                if (seedCell == SOLID) {
                    result = Seal.NONE;
                } else if (seedCell == OUTSIDE) {
                    result = Seal.OPEN;
                } else if (seedCell == UNKNOWN) {
                    result = Seal.UNKNOWN;
                } else {
                    cells.add(seed);
                    queue.enqueue(seed);
                }
            }

            /** 做至多 {@code budget} 个格。返回剩余的预算。 */
            public int step(Grid grid, int budget) {
                while (result == null && budget > 0) {
                    // The queue only empties once every reachable cell has been expanded without
                    // any open face leading outside or into an unloaded chunk, so an empty queue
                    // means the room is closed.
                    if (queue.isEmpty()) {
                        result = Seal.SEALED;
                        break;
                    }
                    budget--;
                    long current = queue.dequeueLong();
                    int cx = x(current), cy = y(current), cz = z(current);
                    int cellValue = grid.cell(cx, cy, cz);
                    // 排队之后这一格可能变成了墙。
                    if (cellValue == SOLID) { cells.remove(current); continue; }
                    // The queued cell itself is now open or unloaded. It becomes the hole, with
                    // side UP as the fixed marker for this case.
                    if (cellValue == OUTSIDE || cellValue == UNKNOWN) {
                        result = cellValue == OUTSIDE ? Seal.OPEN : Seal.UNKNOWN;
                        hole = current;
                        holeSide = UP;
                        break;
                    }
                    grid.inside(cx, cy, cz, cellValue);
                    for (int side = 0; side < 6 && result == null; side++) {
                        // A face closed on the current cell's own side, for example a slab's full
                        // bottom, blocks the step even if the neighbour is open.
                        if (shut(cellValue, side)) continue;
                        int nx = cx + DX[side], ny = cy + DY[side], nz = cz + DZ[side];
                        long near = pack(nx, ny, nz);
                        // The cell is already queued or processed. Skipping it keeps each cell at
                        // one visit and stops duplicate wall reports from that neighbour.
                        if (cells.contains(near)) continue;
                        int nearCell = grid.cell(nx, ny, nz);
                        // The side passed to wall() is the direction from the air cell toward the
                        // wall, which LevelGrid.wall() uses to step back to the air in front.
                        if (nearCell == SOLID) { grid.wall(nx, ny, nz, side); continue; }
                        // One open face toward sky or an unloaded chunk ends the whole flood. The
                        // cells gathered so far stay in the set but form only a partial room.
                        if (nearCell == OUTSIDE || nearCell == UNKNOWN) {
                            result = nearCell == OUTSIDE ? Seal.OPEN : Seal.UNKNOWN;
                            hole = current;
                            holeSide = side;
                            break;
                        }
                        // The neighbour must also be open on the face toward us. For example,
                        // stepping EAST (5) into a cell whose WEST bit (4) is set counts that cell
                        // as a wall.
                        if (shut(nearCell, opposite(side))) { grid.wall(nx, ny, nz, side); continue; }
                        // The size is checked before the new cell is added. With cap 3, the flood
                        // stops when it tries to add a fourth cell, so a TOO_BIG room holds
                        // exactly cap cells.
                        if (cells.size() >= cap) {
                            result = Seal.TOO_BIG;
                            hole = current;
                            holeSide = side;
                            break;
                        }
                        cells.add(near);
                        queue.enqueue(near);
                        // else-if is enough because min and max both start at the seed, so a new
                        // coordinate can move at most one of the two bounds.
                        if (nx < minX) minX = nx; else if (nx > maxX) maxX = nx;
                        if (ny < minY) minY = ny; else if (ny > maxY) maxY = ny;
                        if (nz < minZ) minZ = nz; else if (nz > maxZ) maxZ = nz;
                    }
                }
                // Unused budget is handed back so that measure() can go on with the next job in
                // the same tick.
                return budget;
            }

            /** 一口气做完。 */
            public Seal run(Grid grid) {
                while (!done()) step(grid, Integer.MAX_VALUE);
                return result;
            }

            public boolean done() {
                return result != null;
            }

            public Seal result() {
                return result;
            }

            /**
             * Returns the flood's own set, not a copy. sealed() stores it directly as the room's
             * cell set, so the flood must not be stepped after that.
             */
            public LongOpenHashSet cells() {
                return cells;
            }

            public int volume() {
                return cells.size();
            }

            public long seed() {
                return seed;
            }

            /** 从哪一格见了天。 */
            public long hole() {
                return hole;
            }

            /** 见天的方向；格子本身见了天时是 {@link #UP}。 */
            public int holeSide() {
                return holeSide;
            }

            /**
             * The array order (min x, y, z, then max x, y, z) is the order Room.box() and the
             * saved "box" array expect.
             */
            public int[] box() {
                return new int[]{minX, minY, minZ, maxX, maxY, maxZ};
            }
        }

        // ---- 空气 -----------------------------------------------------------

        public record Air(double oxygen, double co2) {
            /**
             * Zero oxygen and zero CO2. The simulation returns this for a missing room, a null
             * input or non-positive amounts, and drain() compares against it as the vacuum
             * baseline.
             */
            public static final Air NONE = new Air(0, 0);

            /**
             * One unit per cell equals one full atmosphere of that gas. share() caps the result at
             * 1, so a room holding more than one unit per cell still reads as 100%.
             */
            public double oxygenShare(int volume) {
                return share(oxygen, volume);
            }

            public double co2Share(int volume) {
                return share(co2, volume);
            }
        }

        /**
         * NaN is turned into the floor, so a failed division yields the lower bound instead of
         * passing NaN on into saved values.
         */
        static double clamp(double value, double floor, double ceil) {
            if (Double.isNaN(value)) return floor;
            return Math.max(floor, Math.min(ceil, value));
        }

        /** 一格里，有多少是这个气。 */
        public static double share(double units, int volume) {
            // For example, 30 units in 150 cells gives 0.2. A volume of 0 or less gives 0 instead
            // of dividing by zero.
            return volume <= 0 ? 0 : clamp(units / volume, 0, 1);
        }

        /** 满额时一屋里贮多少氧。 */
        public static double full(int volume, double fullPercent) {
            // For example, volume 200 with fullPercent 21 gives 42 units. The percent is clamped
            // to 0..100, so passing Double.MAX_VALUE as supply() does means one unit per cell.
            return Math.max(0, volume) * clamp(fullPercent, 0, 100) / 100.0;
        }

        /**
         * 呼吸、制氧、植物与扫洗，在一秒钟里动一动。
         */
        public static Air second(int volume, Air air, double spend, double make,
                                 double plants, double scrub, double fullPercent) {
            // Worked example with volume 100, fullPercent 21 and air (20, 1): spend 0.5, make 0.3,
            // plants 0.2 and scrub 0 give oxygen 20 - 0.5 + 0.5 = 20 and CO2 1 + 0.5 - 0.2 = 1.3.
            // Oxygen already above the target is not lowered. It just gets no additions.
            if (volume <= 0 || air == null) return Air.NONE;

            // top is the oxygen target that making and plants fill toward. most (1000 units per
            // cell) is a hard ceiling on both gases.
            double top = full(volume, fullPercent);
            double most = volume * 1000.0;

            double oxygen = clamp(air.oxygen, 0, most);
            double co2 = clamp(air.co2, 0, most);

            // 呼吸：进氧，出二氧化碳。
            double used = Math.min(Math.max(0, spend), oxygen);
            // Breathing can use no more oxygen than the room holds, and every unit used comes back
            // as one unit of CO2.
            oxygen -= used;
            co2 += used;

            // 植物吸二氧化碳，吐氧。
            double greens = Math.max(0, plants);
            // Plants remove up to their own rate in CO2, but they add their full rate in oxygen on
            // the next line even when there was no CO2 to take in.
            co2 -= Math.min(greens, co2);
            double added = Math.max(0, make) + greens;

            // 往满了送。
            if (oxygen < top) oxygen = Math.min(top, oxygen + added);

            // Scrubbing runs after breathing and plants, so it also removes the CO2 breathed out
            // in this same second.
            co2 -= Math.min(Math.max(0, scrub), co2);

            // The final clamp keeps both gases in 0..volume*1000 for any mix of inputs.
            return new Air(clamp(oxygen, 0, most), clamp(co2, 0, most));
        }

        /** 一块灵石，值多少。 */
        public static long stoneWorth(String stonePath, long low, long mid,
                                      long high, long supreme) {
            // Maps a spirit stone's registry path to one of four caller-supplied values. Any other
            // path, or null, is worth 0, and negative values are floored at 0.
            if (stonePath == null) return 0;
            return switch (stonePath) {
                case "low_spirit_stone" -> Math.max(0, low);
                case "mid_spirit_stone" -> Math.max(0, mid);
                case "high_spirit_stone" -> Math.max(0, high);
                case "supreme_spirit_stone" -> Math.max(0, supreme);
                default -> 0;
            };
        }

        /** 这个生灵这一秒，把屋子里的氧吃多少。 */
        public static double breath(boolean breathes, boolean player, boolean sprinting,
                                    boolean moving, double rest, double walk, double sprint,
                                    double creature) {
            // Non-breathers use nothing. Non-players use one flat rate. Players pick sprint over
            // walk over rest, so a sprinting player uses the sprint rate whether or not moving is
            // true.
            if (!breathes) return 0;
            if (!player) return Math.max(0, creature);
            return Math.max(0, sprinting ? sprint : moving ? walk : rest);
        }

        /** 屋里的灯火这一秒吃多少氧。 */
        public static double burn(int torches, int furnaces, int campfires, int fires,
                                  int lava, double torch, double furnace,
                                  double campfire, double fire, double lavaRate) {
            // Each count and rate is floored at 0 before multiplying, so a negative setting cannot
            // add oxygen back.
            return Math.max(0, torches) * Math.max(0, torch)
                    + Math.max(0, furnaces) * Math.max(0, furnace)
                    + Math.max(0, campfires) * Math.max(0, campfire)
                    + Math.max(0, fires) * Math.max(0, fire)
                    + Math.max(0, lava) * Math.max(0, lavaRate);
        }

        /** 屋子曾经能呼吸，如今氧不够了，灯火就该灭。 */
        public static boolean snuffed(boolean aired, double oxygenShare, double lowPercent) {
            // The aired flag stops a room that has never been breathable (for example, a freshly
            // sealed vacuum) from putting out flames just because it starts empty.
            return aired && oxygenShare * 100.0 < lowPercent;
        }

        /** 走了不到一格的水平位移，就算没动。 */
        public static boolean moving(double distance) {
            // breathOf() passes the horizontal distance covered since the previous second's
            // sample, so a player must move at least one block per second to count as moving.
            return distance >= 1.0;
        }

        /** 漏掉一成。 */
        public static Air leak(Air air, double leakPercent) {
            // For example, leakPercent 10 on (50, 2) gives (45, 1.8). It is a fixed fraction per
            // call, so the amount falls toward zero but never reaches it exactly.
            if (air == null) return Air.NONE;
            double keep = 1.0 - clamp(leakPercent, 0, 100) / 100.0;
            return new Air(Math.max(0, air.oxygen) * keep, Math.max(0, air.co2) * keep);
        }

        /** 漏了一阵子，气只剩零头——这间房可以忘了。 */
        public static boolean dead(boolean breached, Air air, long breachedSeconds, int forgetSeconds) {
            // An intact room is never dead. A breached room is dead once fewer than one unit of
            // gas is left and it has been open for at least the forget time.
            if (!breached || air == null) return false;
            return air.oxygen() + air.co2() < 1
                    && breachedSeconds >= Math.max(0, forgetSeconds);
        }

        /** 每格外界空气里各有多少氧与二氧化碳。 */
        public static Air outside(double pressure, double oxygenShare, double co2Share) {
            // Pressure in pascals divided by one atmosphere gives units per cell. For example,
            // 50662.5 Pa with an oxygen share of 0.2 gives 0.1 oxygen units per cell. NaN,
            // infinite, zero or negative pressure gives no air.
            if (!(pressure > 0) || !Double.isFinite(pressure)) return Air.NONE;
            return new Air(pressure * clamp(oxygenShare, 0, 1) / ATMOSPHERE,
                    pressure * clamp(co2Share, 0, 1) / ATMOSPHERE);
        }

        /** 每格外界空气里，氧与二氧化碳以外的气。 */
        public static Map<String, Double> outsideOthers(WorldAir air) {
            // Uses the same per-cell scale as outside(), but for every gas other than oxygen and
            // carbon dioxide. A missing or zero-pressure world gives an empty map.
            Map<String, Double> out = new LinkedHashMap<>();
            if (air == null || !(air.pressure() > 0)) return out;
            for (Map.Entry<String, Double> gas : AirMakeup.Rules.shares(air.gases()).entrySet()) {
                if ("oxygen".equals(gas.getKey()) || "carbon_dioxide".equals(gas.getKey())) continue;
                out.put(gas.getKey(), air.pressure() * gas.getValue() / ATMOSPHERE);
            }
            return out;
        }

        public static Air outside(WorldAir air) {
            // AirMakeup.Rules.shares turns the told gas map into shares. A gas that is absent
            // counts as share 0.
            if (air == null) return Air.NONE;
            Map<String, Double> shares = AirMakeup.Rules.shares(air.gases());
            return outside(air.pressure(), shares.getOrDefault("oxygen", 0.0),
                    shares.getOrDefault("carbon_dioxide", 0.0));
        }

        public static int pascals(double units, int volume) {
            // Converts through kilopascals() and rounds to the nearest pascal. Very large values
            // are capped at Integer.MAX_VALUE instead of overflowing.
            return (int) Math.min(Integer.MAX_VALUE, Math.round(kilopascals(units, volume) * 1000.0));
        }

        /** 每格的空气乘上格数。 */
        public static Air filled(Air perBlock, double blocks) {
            // Turns per-cell air into a room-sized amount. Zero, negative or NaN block counts give
            // no air.
            if (perBlock == null || !(blocks > 0)) return Air.NONE;
            return new Air(Math.max(0, perBlock.oxygen) * blocks, Math.max(0, perBlock.co2) * blocks);
        }

        /** 朝外界的空气漏去一成；外界没有空气时便是真空漏。 */
        public static Air leak(Air air, Air outside, double leakPercent) {
            // An outside with no oxygen and no CO2 counts as vacuum and goes to the plain
            // fractional leak. Otherwise each gas moves the given share of the gap toward the
            // outside value. For example, 50 oxygen against an outside of 20 at 10% becomes 47.
            if (air == null) return Air.NONE;
            if (outside == null || (outside.oxygen <= 0 && outside.co2 <= 0)) return leak(air, leakPercent);
            double share = clamp(leakPercent, 0, 100) / 100.0;
            double oxygen = Math.max(0, air.oxygen);
            double co2 = Math.max(0, air.co2);
            return new Air(oxygen + (outside.oxygen - oxygen) * share, co2 + (outside.co2 - co2) * share);
        }

        /** 漏了一阵子，屋里的气已和外界无异。 */
        public static boolean dead(boolean breached, Air air, Air outside, long breachedSeconds, int forgetSeconds) {
            // Compares against the outside air instead of zero: the room is dead once its oxygen
            // and CO2 together differ from the outside by less than one unit and it has been
            // breached long enough.
            if (!breached || air == null) return false;
            Air out = outside == null ? Air.NONE : outside;
            return Math.abs(air.oxygen - out.oxygen) + Math.abs(air.co2 - out.co2) < 1
                    && breachedSeconds >= Math.max(0, forgetSeconds);
        }

        /** 别的模组告知的一个世界的大气：世界、气压（帕）、各气的份额。 */
        public record WorldAir(String world, double pressure, Map<String, Double> gases) {}

        /** 解析 {@code "id pressure gas share gas share ..."}。 */
        public static WorldAir worldAir(String word) {
            // Expects "namespace:path pressure gas share ...". The id needs a colon that is not
            // the first character, and the pressure must be finite and at least 0. A trailing gas
            // name without a share is ignored. Gases that AirMakeup.Rules.named rejects, or that
            // have a non-positive or unparsable share, are dropped, while the world itself is
            // still accepted.
            if (word == null) return null;
            String[] parts = word.trim().split("\\s+");
            if (parts.length < 2 || parts[0].indexOf(':') <= 0) return null;
            double pressure = number(parts[1]);
            if (!(pressure >= 0) || !Double.isFinite(pressure)) return null;
            Map<String, Double> gases = new LinkedHashMap<>();
            for (int i = 2; i + 1 < parts.length; i += 2) {
                double share = number(parts[i + 1]);
                if (AirMakeup.Rules.named(parts[i]) && share > 0 && Double.isFinite(share)) {
                    gases.put(parts[i], share);
                }
            }
            return new WorldAir(parts[0], pressure, Collections.unmodifiableMap(gases));
        }

        /**
         * Returns NaN for unparsable text, so callers can reject it with range tests like !(x >=
         * 0) instead of catching exceptions.
         */
        static double number(String text) {
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException notOne) {
                return Double.NaN;
            }
        }

        // ---- 压力 -----------------------------------------------------------

        /** 一个标准大气，帕。 */
        public static final double ATMOSPHERE = 101_325;

        /** 一个标准大气，千帕。 */
        public static final double KPA_ATMOSPHERE = 101.325;

        public static final double MOST_ATMOSPHERES = 1_000;

        /** 压差超过承受力的这个百分比，墙就吃紧了。 */
        public static final double STRAIN_PERCENT = 80;

        /** 爆裂的威力上下限。 */
        public static final float LEAST_BLAST = 3f;
        public static final float MOST_BLAST = 6f;

        /** 最弱的墙，抗爆也按这个算。 */
        public static final double LEAST_RESISTANCE = 0.3;

        /** 压差低于此，不起风。 */
        public static final double LEAST_DRAUGHT_KPA = 10;
        /**
         * Scale factor for draught(): a full atmosphere of difference gives a pull of 0.1 before
         * the distance falloff.
         */
        public static final double DRAUGHT = 0.1;

        /** 风力上限。 */
        public static final double MOST_DRAUGHT = 0.4;

        public static double kilopascals(double units, int volume) {
            // One unit per cell reads as one standard atmosphere. For example, 150 units in 100
            // cells gives 151.99 kPa.
            if (volume <= 0 || !(units > 0)) return 0;
            return units / volume * KPA_ATMOSPHERE;
        }

        /**
         * 与房间同体积的球的半径。
         */
        public static double reach(int volume) {
            // For example, volume 100 gives cbrt(300 / 4π) ≈ 2.88. Volume is floored at 1, so the
            // radius is never zero.
            return Math.cbrt(3.0 * Math.max(1, volume) / (4.0 * Math.PI));
        }

        /**
         * 房间能承受的压差，千帕。墙越弱、房越大，越低。
         */
        public static double capacity(double weakest, int volume, double wallStrength) {
            // Worked example: weakest 6, volume 100 and wallStrength S give S * √6 / 2.88 ≈ 0.85 S
            // kPa. A NaN weakest value (no wall recorded) returns NaN, which bursts() and
            // capacityPascals() both treat as a room that cannot burst.
            if (!(weakest >= 0) || Double.isInfinite(weakest) || volume <= 0) return Double.NaN;
            return Math.max(0, wallStrength)
                    * Math.sqrt(Math.max(LEAST_RESISTANCE, weakest))
                    / reach(volume);
        }

        /** 压差超过承受力，墙就破了。 */
        public static boolean bursts(double insideKpa, double outsideKpa, double capacityKpa) {
            // The capacityKpa >= 0 test is false for NaN, so a room with no known wall never
            // bursts.
            return capacityKpa >= 0 && Math.abs(insideKpa - outsideKpa) > capacityKpa;
        }

        /** 墙吃紧，但还没破。 */
        public static boolean straining(double insideKpa, double outsideKpa, double capacityKpa) {
            // Strain starts above 80% of capacity and ends where bursting begins. For example, a
            // capacity of 50 kPa strains for differences in (40, 50].
            return capacityKpa > 0
                    && Math.abs(insideKpa - outsideKpa) * 100 > capacityKpa * STRAIN_PERCENT
                    && !bursts(insideKpa, outsideKpa, capacityKpa);
        }

        /** 外面压力更大：是压垮，不是撑破。 */
        public static boolean crushed(double insideKpa, double outsideKpa) {
            // Used only to choose the message text. The wall is destroyed the same way in both
            // directions.
            return outsideKpa > insideKpa;
        }

        /**
         * 破墙时的爆炸威力。
         */
        public static float blast(double insideKpa, double outsideKpa, int volume) {
            // For example, a 101.325 kPa difference over 1000 cells gives cbrt(101325) / 10 ≈
            // 4.66. Any result is clamped to 3..6.
            double pressure = Math.abs(insideKpa - outsideKpa);
            double in = pressure * Math.max(0, volume);
            return (float) clamp(Math.cbrt(in) / 10.0, LEAST_BLAST, MOST_BLAST);
        }

        /**
         * 破口处的风力。正则往破口吸，负则往里推；离破口越远越弱。
         */
        public static double draught(double insideKpa, double outsideKpa, double distance) {
            // For example, a 50 kPa difference at distance 4 gives min(0.4, 50 / 101.325 * 0.1) /
            // 4 ≈ 0.0123 toward the hole. Differences under 10 kPa, or NaN, give 0. Distances
            // under one block are treated as 1.
            double pressure = insideKpa - outsideKpa;
            if (!(Math.abs(pressure) >= LEAST_DRAUGHT_KPA)) return 0;
            double pull = Math.min(MOST_DRAUGHT, Math.abs(pressure) / KPA_ATMOSPHERE * DRAUGHT);
            return Math.signum(pressure) * pull / Math.max(1, distance);
        }

        // ---- 燃烧 -----------------------------------------------------------

        /**
         * 一份燃气烧掉时吃多少氧、吐多少二氧化碳与水、放多少焦耳；
         * 可燃的浓度上下限、最少的氧、自燃的温度。
         */
        public record Fuel(double oxygen, double co2, double water, double joules,
                           double lowest, double highest, double leastOxygen, double lightsAt) {
        }

        /**
         * Per unit of fuel: oxygen used, CO2 and water made, joules released, the flammable range
         * as a percent of all gas, the least oxygen percent, and the self-ignition temperature in
         * kelvin. For example, a unit of methane uses 2 oxygen and releases 802,300 J.
         */
        public static final Map<String, Fuel> FUELS = Map.of(
                "methane", new Fuel(2, 1, 2, 802_300, 5, 15, 12, 810),
                "hydrogen", new Fuel(0.5, 0, 1, 241_800, 4, 75, 5, 858),
                "carbon_monoxide", new Fuel(0.5, 1, 0, 283_000, 12.5, 74, 5.5, 882),
                "hydrogen_sulfide", new Fuel(1.5, 0, 1, 518_000, 4, 46, 7.5, 505),
                "ammonia", new Fuel(0.75, 0, 1.5, 316_800, 15, 28, 15, 924)
        );

        /** 烧完还会生出的别的气。 */
        public static final Map<String, Map<String, Double>> MADE = Map.of(
                "hydrogen_sulfide", Map.of("sulfur_dioxide", 1.0),
                "ammonia", Map.of("nitrogen", 0.5)
        );

        /** 氧不够时的不完全燃烧。 */
        public static final Map<String, Fuel> STARVED = Map.of(
                "methane", new Fuel(1.5, 0, 2, 519_300, 5, 15, 12, 810)
        );

        /** 不完全燃烧生出的气。 */
        public static final Map<String, Map<String, Double>> STARVED_MADE = Map.of(
                "methane", Map.of("carbon_monoxide", 1.0)
        );

        /** 室温，开尔文。 */
        public static final double ROOM_KELVIN = 293.15;
        public static final double GAS_CONSTANT = 8.314462618;

        /** 每份气的热容。 */
        public static final double HEAT_CAPACITY = 20.786156545;

        /** 滚烫的屋子每秒向外界靠拢的百分比。 */
        public static final double COOL_PERCENT = 10;

        /** 到这个温度，屋里的生灵会着火。 */
        public static final double SCALDING_KELVIN = 373.15;

        /**
         * Upper bound for room temperature, used by warmed(), by combust() when heat is added, and
         * by worldHeat() when parsing.
         */
        public static final double MOST_KELVIN = 10_000;

        /** 按温度修正的气压。 */
        public static double kilopascals(double units, int volume, double kelvin) {
            // Scales pressure linearly with absolute temperature. For example, 100 units in 100
            // cells at 586.3 K read 202.65 kPa. A non-positive or non-finite temperature falls
            // back to room temperature.
            double temperature = kelvin > 0 && Double.isFinite(kelvin) ? kelvin : ROOM_KELVIN;
            return kilopascals(units, volume) * temperature / ROOM_KELVIN;
        }

        /**
         * kelvin here is the temperature rise caused by this fire, not an absolute temperature.
         * combust() adds it to the room.
         */
        public record Fire(double fuel, double oxygen, double co2, double water, double kelvin) {
            public static final Fire NONE = new Fire(0, 0, 0, 0, 0);
        }

        /**
         * 点火。浓度不在范围、氧不够、又没火又不够热，就不烧。
         */
        public static Fire ignite(Fuel fuel, double fuelUnits, double oxygenUnits,
                                  double totalUnits, double kelvin, boolean touchingFlame) {
            // Without a flame, the room must already be at or above the fuel's lightsAt
            // temperature. A NaN kelvin fails this test and does not ignite.
            if (fuel == null || !(fuelUnits > 0) || !(totalUnits > 0)) return Fire.NONE;
            if (!touchingFlame && !(kelvin >= fuel.lightsAt())) return Fire.NONE;

            // Both shares are percentages of all gas in the room. For example, 10 methane and 18
            // oxygen out of 100 total give 10% fuel (inside 5..15) and 18% oxygen (at least 12),
            // so it burns.
            double share = fuelUnits / totalUnits * 100.0;
            double oxygenShare = Math.max(0, oxygenUnits) / totalUnits * 100.0;
            if (share < fuel.lowest() || share > fuel.highest() || oxygenShare < fuel.leastOxygen()) {
                return Fire.NONE;
            }

            // Burns whatever the oxygen allows, up to all the fuel. With 10 methane and 18 oxygen,
            // 18 / 2 = 9 units burn.
            double burned = Math.min(fuelUnits, Math.max(0, oxygenUnits) / fuel.oxygen());
            if (!(burned > 0)) return Fire.NONE;

            double joules = burned * fuel.joules();
            // The heat rise spreads over all gas in the room, using the fixed per-unit heat
            // capacity. For example, 9 methane in 100 units gives 9 * 802300 / (100 * 20.786) ≈
            // 3474 K, which callers cap at MOST_KELVIN.
            double rise = joules / (totalUnits * HEAT_CAPACITY);

            return new Fire(burned,
                    burned * fuel.oxygen(),
                    burned * fuel.co2(),
                    burned * fuel.water(),
                    rise);
        }

        /** 一场燃烧，连同它生出的别的气。 */
        public record Combustion(Fire fire, Map<String, Double> made) {
            public static final Combustion NONE = new Combustion(Fire.NONE, Map.of());
        }

        /**
         * 烧一种气。氧不够烧完时，有不完全燃烧的就分成完全与不完全两份。
         */
        public static Combustion combustion(String gas, double available, double oxygenUnits,
                                            double totalUnits, double kelvin, boolean touchingFlame) {
            // Worked example for methane with 10 available and 18 oxygen: ignite() burns 9, which
            // is short of 10, so the split applies. Since 18 >= 1.5 * 10, the full part is (18 -
            // 15) / (2 - 1.5) = 6 and the starved part is 4. The oxygen used is 6 * 2 + 4 * 1.5 =
            // 18, and 4 units of carbon monoxide are made.
            Fuel full = FUELS.get(gas);
            Fire fire = ignite(full, available, oxygenUnits, totalUnits, kelvin, touchingFlame);
            if (!(fire.fuel() > 0)) return Combustion.NONE;

            Fuel partial = STARVED.get(gas);
            double oxygen = Math.max(0, oxygenUnits);
            double full_used = fire.fuel();
            double partial_used = 0;
            // The split applies only to gases with a starved form and only when oxygen ran out
            // before the fuel did. Other gases keep ignite()'s single result.
            if (partial != null && full_used < available) {
                if (oxygen >= partial.oxygen() * available) {
                    full_used = (oxygen - partial.oxygen() * available)
                            / (full.oxygen() - partial.oxygen());
                    partial_used = available - full_used;
                } else {
                    // There is too little oxygen even for a fully starved burn of all the fuel, so
                    // whatever oxygen there is burns fuel the starved way.
                    full_used = 0;
                    partial_used = oxygen / partial.oxygen();
                }
                fire = new Fire(full_used + partial_used,
                        full_used * full.oxygen() + partial_used * partial.oxygen(),
                        full_used * full.co2() + partial_used * partial.co2(),
                        full_used * full.water() + partial_used * partial.water(),
                        (full_used * full.joules() + partial_used * partial.joules())
                                / (totalUnits * HEAT_CAPACITY));
            }

            // By-products scale with the units burned in each mode. For example, 2 units of
            // hydrogen sulfide burned fully give 2 units of sulfur dioxide.
            Map<String, Double> made = new LinkedHashMap<>();
            for (var entry : MADE.getOrDefault(gas, Map.of()).entrySet()) {
                made.merge(entry.getKey(), entry.getValue() * full_used, Double::sum);
            }
            if (partial_used > 0) {
                for (var entry : STARVED_MADE.getOrDefault(gas, Map.of()).entrySet()) {
                    made.merge(entry.getKey(), entry.getValue() * partial_used, Double::sum);
                }
            }
            return new Combustion(fire, made);
        }

        // ---- 毒 -------------------------------------------------------------

        /**
         * 一个大气下，到多少 ppm 便有毒。
         */
        public static final Map<String, Double> DEADLY_PPM = Map.ofEntries(
                Map.entry("carbon_monoxide", 1_200.0),
                Map.entry("sulfur_dioxide", 100.0),
                Map.entry("ammonia", 300.0),
                Map.entry("hydrogen_sulfide", 100.0),
                Map.entry("ozone", 5.0),
                Map.entry("hydrogen_chloride", 50.0),
                Map.entry("hydrogen_fluoride", 30.0),
                Map.entry("chlorine", 10.0),
                Map.entry("nitrogen_dioxide", 13.0),
                Map.entry("hydrogen_cyanide", 50.0),
                Map.entry("phosgene", 2.0)
        );

        /** 超出毒限这么多倍，开始凋零。 */
        public static final double WITHERS_TIMES = 10;

        /** 超出这么多倍，凋零加重。 */
        public static final double WITHERS_HARDER_TIMES = 100;

        /** 氧分压到这么多个大气，氧本身就有毒。 */
        public static final double OXYGEN_TOXIC_ATMOSPHERES = 1.6;

        /** 到这个温度，墙上的可燃物会自己烧起来。 */
        public static final double KINDLING_KELVIN = 573.15;

        /** 每秒点燃多少百分比的可燃墙。 */
        public static final double KINDLE_PERCENT = 10;

        /**
         * Gas names that miasma() reads straight from a room's other gases. They are handled
         * there, not through DEADLY_PPM.
         */
        public static final String QI_DISSOLVING = "qi_dissolving_miasma";
        public static final String IMMORTAL_BANE = "immortal_bane_miasma";

        public static final double QI_DISSOLVING_PPM = 100;
        public static final double IMMORTAL_BANE_PPM = 10;

        /**
         * Seconds to drain all qi or health at 1 to 10 times the mark. The other two constants
         * cover 10 times and 100 times or more.
         */
        public static final int DISSOLVE_SECONDS = 100;

        /** 浓到十倍、百倍时，耗尽所需的秒数。 */
        public static final int DISSOLVE_SECONDS_TEN = 30;
        public static final int DISSOLVE_SECONDS_HUNDRED = 10;

        /** 墙导热的快慢。 */
        public static final double WALL_SECONDS = 50;

        /** 外面是真空时，导热慢这么多倍。 */
        public static final double VACUUM_SLOW = 10;
        /**
         * These constants cover the freezing point, the temperature floor used by warmed(), the
         * limit on a heater's reported watts, the freeze ticks added per second and the extra
         * ticks allowed past full freeze. SIDE_OPEN and SIDE_UNTOLD are the airlock side codes
         * other than a room id. Room ids start at 1, so any positive side code is a room.
         * SCRUBBER_CO2 is what one scrubber removes per second.
         */
        public static final double FREEZING_KELVIN = 273.15;
        public static final double LEAST_KELVIN = 10;
        public static final int MOST_WATTS = 1_000_000;
        public static final int FREEZE_TICKS = 60;
        public static final int THAW_TICKS = 40;
        public static final int SIDE_OPEN = 0;
        public static final int SIDE_UNTOLD = -1;
        public static final long SCRUBBER_CO2 = 10;

        public record Poison(String gas, double times) {
        }

        /** 超出毒限最多的那种气；都没超就是 null。 */
        public static Poison poison(Map<String, Double> others, double totalUnits, double kpa) {
            // times is the gas's partial pressure divided by its limit at one atmosphere. For
            // example, 0.24 carbon monoxide in 100 units at 101.325 kPa is 2400 ppm, which is 2
            // times the 1200 ppm mark. Gases under 1 times are ignored. Ties go to the
            // alphabetically first name, so the result does not depend on map order.
            if (others == null || !(totalUnits > 0) || !(kpa > 0)) return null;
            Poison worst = null;
            for (var entry : others.entrySet()) {
                Double ppm = DEADLY_PPM.get(entry.getKey());
                if (ppm == null || !(entry.getValue() > 0)) continue;
                double times = (entry.getValue() / totalUnits) * kpa
                        / ((ppm / 1_000_000.0) * KPA_ATMOSPHERE);
                if (!(times >= 1)) continue;
                boolean rises = worst == null || times > worst.times
                        || (times == worst.times && entry.getKey().compareTo(worst.gas) < 0);
                if (rises) worst = new Poison(entry.getKey(), times);
            }
            return worst;
        }

        /** 氧分压，按大气计。 */
        public static double oxygenAtmospheres(double oxygenUnits, int volume, double kelvin) {
            // For example, 160 oxygen units in 100 cells at room temperature give 1.6 atmospheres,
            // exactly the toxic threshold. Heat raises the figure in proportion to kelvin.
            if (volume <= 0 || !(oxygenUnits > 0)) return 0;
            double temperature = kelvin > 0 && Double.isFinite(kelvin) ? kelvin : ROOM_KELVIN;
            return oxygenUnits / volume * temperature / ROOM_KELVIN;
        }

        public static boolean oxygenToxic(double oxygenUnits, int volume, double kelvin) {
            return oxygenAtmospheres(oxygenUnits, volume, kelvin) >= OXYGEN_TOXIC_ATMOSPHERES;
        }

        /** 这一秒点燃几块可燃墙。 */
        public static int kindled(int burnable, double kelvin, boolean oxygen) {
            // Rounds up, so any nonzero number of burnable walls lights at least one per second
            // once the room reaches 573.15 K with enough oxygen. For example, 25 walls give
            // ceil(2.5) = 3.
            if (burnable <= 0 || !oxygen || !(kelvin >= KINDLING_KELVIN)) return 0;
            return (int) Math.ceil(burnable * KINDLE_PERCENT / 100.0);
        }

        /** 凋零等级：0 不凋零，1、2 逐级加重。 */
        public static int poisonStrength(double times) {
            // Returned as a level so that poison() can pass strength - 1 as the effect amplifier,
            // and miasma() passes it unchanged.
            if (times >= WITHERS_HARDER_TIMES) return 2;
            if (times >= WITHERS_TIMES) return 1;
            return 0;
        }

        /** 超出毒限多少倍。 */
        public static double times(double gasUnits, double totalUnits, double kpa, double markPpm) {
            // Same partial-pressure ratio as poison(), for one gas with a caller-given mark. Any
            // non-positive or NaN input gives 0.
            if (!(gasUnits > 0) || !(totalUnits > 0) || !(kpa > 0) || !(markPpm > 0)) return 0;
            return (gasUnits / totalUnits) * kpa / ((markPpm / 1_000_000.0) * KPA_ATMOSPHERE);
        }

        /** 多少秒耗尽；没超毒限为 0。 */
        public static int dissolveSeconds(double times) {
            // For example, 5 times gives 100 seconds, 12 times gives 30 seconds and 150 times
            // gives 10 seconds. Below 1 time nothing drains.
            if (!(times >= 1)) return 0;
            if (times >= WITHERS_HARDER_TIMES) return DISSOLVE_SECONDS_HUNDRED;
            if (times >= WITHERS_TIMES) return DISSOLVE_SECONDS_TEN;
            return DISSOLVE_SECONDS;
        }

        /** 这一秒化去多少灵气，向上取整。 */
        public static long qiTaken(long maxQi, double times) {
            // Rounds up so that the drain finishes within the stated seconds. For example, maxQi
            // 1000 at 12 times gives 1000 / 30 = 33 remainder 10, so 34 per second.
            int seconds = dissolveSeconds(times);
            if (seconds <= 0 || maxQi <= 0) return 0;
            return maxQi / seconds + (maxQi % seconds == 0 ? 0 : 1);
        }

        /** 这一秒夺去多少生命。 */
        public static float lifeTaken(float maxHealth, double times) {
            // Not rounded. For example, 20 health at 150 times takes 2 per second.
            int seconds = dissolveSeconds(times);
            if (seconds <= 0 || !(maxHealth > 0) || !Float.isFinite(maxHealth)) return 0;
            return maxHealth / seconds;
        }

        /** 盔甲架、创造或旁观、护身者不受仙祸。 */
        public static boolean baneTakes(boolean armourStand, boolean creativeOrWatching, boolean suited) {
            // Each true flag exempts the entity on its own.
            return !armourStand && !creativeOrWatching && !suited;
        }

        /** 向 {@code own} 靠拢 {@code percent}。 */
        public static double cooled(double kelvin, double own, double percent) {
            // Moves the given percent of the way to own. For example, 400 K toward 293.15 K at 10%
            // gives 389.3 K. An invalid temperature snaps straight to own.
            if (!(kelvin > 0) || !Double.isFinite(kelvin)) return own;
            return kelvin + (own - kelvin) * clamp(percent, 0, 100) / 100.0;
        }

        /**
         * 隔着墙，屋里的温度一秒钟向外界靠拢多少。
         */
        public static double walled(double kelvin, double outside, int volume, boolean vacuum) {
            // Above scalding, and hotter than outside, the room cools 10% of the gap per second.
            // Otherwise it relaxes over WALL_SECONDS * radius seconds, ten times slower into
            // vacuum. For example, 300 K against 293.15 K in 100 cells keeps 1 - 1/143.9 of the
            // gap, which gives ≈ 299.95 K.
            double temperature = outside > 0 && Double.isFinite(outside) ? outside : ROOM_KELVIN;
            if (!(kelvin > 0) || !Double.isFinite(kelvin)) return temperature;
            if (kelvin > SCALDING_KELVIN && kelvin > temperature) {
                return cooled(kelvin, temperature, COOL_PERCENT);
            }
            double slowing = vacuum ? VACUUM_SLOW : 1.0;
            double seconds = Math.max(1.0, WALL_SECONDS * reach(volume) * slowing);
            return temperature + (kelvin - temperature) * (1.0 - 1.0 / seconds);
        }

        /** 一秒钟放进这么多瓦后的温度。 */
        public static double warmed(double kelvin, double watts, double totalUnits) {
            // For example, 1000 W into 100 units raises the temperature by 1000 / (100 * 20.786) ≈
            // 0.48 K per second. The result stays within 10..10000 K. Non-finite input or an empty
            // room returns the temperature unchanged.
            if (!(totalUnits > 0) || !Double.isFinite(watts) || !Double.isFinite(kelvin)) {
                return kelvin;
            }
            return clamp(kelvin + watts / (totalUnits * HEAT_CAPACITY),
                    LEAST_KELVIN, MOST_KELVIN);
        }

        /** 灵炉报的瓦数，限在上下限里。 */
        public static double watts(int named) {
            // Negative watts are allowed, so a heater can also cool, within ±1,000,000.
            return clamp(named, -MOST_WATTS, MOST_WATTS);
        }

        public static boolean freezes(double kelvin) {
            return kelvin < FREEZING_KELVIN;
        }

        /** 冻结刻数再加一把，但不超过冻透之后太多。 */
        public static int frozen(int ticks, int whole) {
            // Adds 60 ticks per second, but stops adding once whole + 40 is reached. For example,
            // with whole 140: 0 becomes 60 and 170 becomes 180. A value already above 180 is kept
            // as it is, never lowered.
            return Math.max(ticks, Math.min(whole + THAW_TICKS, ticks + FREEZE_TICKS));
        }

        public record WorldHeat(String world, double kelvin) {
        }

        /** 解析 {@code "id kelvin"}。 */
        public static WorldHeat worldHeat(String message) {
            // Exactly two fields are required. The temperature must be above 0 and at most
            // MOST_KELVIN, and unparsable text returns null.
            if (message == null) return null;
            String[] fields = message.trim().split("\\s+");
            if (fields.length != 2 || fields[0].indexOf(':') <= 0) return null;
            try {
                double kelvin = Double.parseDouble(fields[1]);
                if (!(kelvin > 0) || kelvin > MOST_KELVIN) return null;
                return new WorldHeat(fields[0], kelvin);
            } catch (NumberFormatException notNumber) {
                return null;
            }
        }

        // ---- 多种气 ---------------------------------------------------------

        /** 气里一共有几份。 */
        public static double units(Air air, Map<String, Double> others) {
            // Counts oxygen and CO2 floored at 0, and only the positive, finite other gases. This
            // total is what share-based poison and heat capacity use.
            double total = air == null ? 0 : Math.max(0, air.oxygen) + Math.max(0, air.co2);
            if (others != null) {
                for (double v : others.values()) {
                    if (v > 0 && Double.isFinite(v)) total += v;
                }
            }
            return total;
        }

        /** 各气乘上同一个比例。 */
        public static Map<String, Double> scaled(Map<String, Double> gases, double share) {
            // Always builds a new map and drops non-positive or non-finite entries. scaled(map, 1)
            // therefore doubles as a cleaned copy, and a non-positive share gives an empty map.
            Map<String, Double> out = new LinkedHashMap<>();
            if (gases == null || !(share > 0)) return out;
            for (var entry : gases.entrySet()) {
                if (entry.getValue() <= 0 || !Double.isFinite(entry.getValue())) continue;
                out.put(entry.getKey(), entry.getValue() * share);
            }
            return out;
        }

        /**
         * Starts from a cleaned copy of a and sums b into it, so neither input map is changed.
         */
        public static Map<String, Double> joined(Map<String, Double> a, Map<String, Double> b) {
            Map<String, Double> out = scaled(a, 1);
            if (b == null) return out;
            for (var entry : b.entrySet()) {
                if (entry.getValue() <= 0 || !Double.isFinite(entry.getValue())) continue;
                out.merge(entry.getKey(), entry.getValue(), Double::sum);
            }
            return out;
        }

        /**
         * Gases that drop to zero or below are removed from the result. Gases missing from taken
         * keep their amount.
         */
        public static Map<String, Double> less(Map<String, Double> gases, Map<String, Double> taken) {
            Map<String, Double> out = new LinkedHashMap<>();
            if (gases == null) return out;
            for (var entry : gases.entrySet()) {
                double left = entry.getValue() - (taken == null ? 0
                        : Math.max(0, taken.getOrDefault(entry.getKey(), 0.0)));
                if (left > 0) out.put(entry.getKey(), left);
            }
            return out;
        }

        /** 各气朝外界靠拢一成。 */
        public static Map<String, Double> toward(Map<String, Double> gases,
                                                 Map<String, Double> outside, double leakPercent) {
            // Works over the union of both key sets, so gases only found outside begin seeping in.
            // For example, inside 10 against outside 0 at 10% leaves 9.
            double share = clamp(leakPercent, 0, 100) / 100.0;
            Map<String, Double> out = new LinkedHashMap<>();
            Map<String, Double> mine = gases == null ? Map.of() : gases;
            Map<String, Double> them = outside == null ? Map.of() : outside;
            Set<String> names = new LinkedHashSet<>(mine.keySet());
            names.addAll(them.keySet());
            for (String name : names) {
                double inside = Math.max(0, mine.getOrDefault(name, 0.0));
                double beyond = Math.max(0, them.getOrDefault(name, 0.0));
                double next = inside + (beyond - inside) * share;
                if (next > 0) out.put(name, next);
            }
            return out;
        }

        /** 两份气各气之差的总和。 */
        public static double apart(Map<String, Double> a, Map<String, Double> b) {
            // Missing keys count as 0 on that side. For example, {a: 3} against {a: 1, b: 0.5}
            // gives 2.5.
            Map<String, Double> left = a == null ? Map.of() : a;
            Map<String, Double> right = b == null ? Map.of() : b;
            Set<String> names = new LinkedHashSet<>(left.keySet());
            names.addAll(right.keySet());
            double gap = 0;
            for (String name : names) {
                gap += Math.abs(left.getOrDefault(name, 0.0) - right.getOrDefault(name, 0.0));
            }
            return gap;
        }

        // ---- 气闸 -----------------------------------------------------------

        /** 穿过气闸时带过去几份气。 */
        public static double pocketUnits(int frames, double carryPercent) {
            // For example, 3 frames at a 50% carry give 1.5 units of gas moved.
            return Math.max(0, frames) * clamp(carryPercent, 0, 100) / 100.0;
        }

        /** 从房里取走的那一口气。 */
        public static Air pocketOf(Air air, int volume, double units) {
            // The share is capped at 1, so a pocket larger than the room takes all of it. For
            // example, 1.5 units from a 100-cell room with 20 oxygen takes 0.3 oxygen.
            if (air == null || volume <= 0 || !(units > 0)) return Air.NONE;
            double share = Math.min(1, units / volume);
            return new Air(Math.max(0, air.oxygen) * share, Math.max(0, air.co2) * share);
        }

        /**
         * Floors at zero instead of going negative when the pocket is larger than what is left.
         */
        public static Air without(Air air, Air pocket) {
            if (air == null) return Air.NONE;
            if (pocket == null) return air;
            return new Air(Math.max(0, air.oxygen - Math.max(0, pocket.oxygen)),
                    Math.max(0, air.co2 - Math.max(0, pocket.co2)));
        }

        /**
         * Added gas is clamped to the same 1000-units-per-cell ceiling that second() enforces.
         */
        public static Air with(Air air, Air pocket, int volume) {
            if (air == null || volume <= 0) return Air.NONE;
            if (pocket == null) return air;
            double most = volume * 1000.0;
            return new Air(clamp(air.oxygen + Math.max(0, pocket.oxygen), 0, most),
                    clamp(air.co2 + Math.max(0, pocket.co2), 0, most));
        }

        /** 两边都说得清、确有气可带，而且换了地方或放过气，才算挪了一口气。 */
        public static boolean moves(int from, int to, boolean vented, double units) {
            // Without venting, moving within the same side carries nothing. Venting makes even a
            // same-side pass count, so that the pocket is removed from where it came.
            if (from == SIDE_UNTOLD || to == SIDE_UNTOLD || !(units > 0)) return false;
            if (vented) return true;
            return from != to;
        }

        /** 带进来的那口气二氧化碳太多。 */
        public static boolean foul(Air pocket, double units, double highCo2Percent) {
            // Compares the pocket's CO2 against the units carried, not against the room.
            if (pocket == null || !(units > 0)) return false;
            return pocket.co2 / units * 100.0 > highCo2Percent;
        }

        public static boolean breathable(double oxygenShare, double co2Share, double lowPercent,
                                         double highCo2Percent) {
            return oxygenShare * 100.0 >= lowPercent && co2Share * 100.0 <= highCo2Percent;
        }

        /** 还能呼吸，但氧已稀薄。 */
        public static boolean thin(double oxygenShare, double co2Share, double thinPercent,
                                   double lowPercent, double highCo2Percent) {
            // Thin is a sub-band of breathable: enough oxygen to pass the low mark but under the
            // thin mark.
            return breathable(oxygenShare, co2Share, lowPercent, highCo2Percent)
                    && oxygenShare * 100.0 < thinPercent;
        }

        /** 这个世界归不归房间管：主世界和天界本有空气，不管。 */
        public static boolean inScope(boolean on, String world, boolean worldHasAir) {
            // The overworld and the sky realm are always out of scope, even when inScope(Level)
            // passes false for worldHasAir because the world was told to be airless.
            if (!on || world == null || world.isEmpty() || worldHasAir) return false;
            return !"minecraft:overworld".equals(world)
                    && !"teldavo_realm_expansion:sky_realm".equals(world);
        }

        /** 千分比。 */
        public static int tenths(double share) {
            // For example, 0.2345 gives 235. Values outside 0..1 are clamped first.
            return (int) Math.round(clamp(share, 0, 1) * 1000.0);
        }

        /** 读数：体积、满额的千分比、二氧化碳的千分比。 */
        public static int[] readoutFigures(boolean shown, int volume, double oxygen, double co2,
                                           double fullPercent) {
            // All zeros when figures are hidden or the room is empty. The oxygen figure is a
            // fraction of the full target, while CO2 is a plain per-cell share.
            if (!shown || volume <= 0) return new int[]{0, 0, 0};
            return new int[]{volume,
                    tenths(RoomPressure.Rules.ofFull(oxygen, volume, fullPercent) / 100.0),
                    tenths(share(co2, volume))};
        }

        /**
         * 各扫洗器这一秒洗下多少。不够每台都洗满时，平分整数份，余数按轮次轮流给。
         */
        public static long[] scrubbed(double co2, int scrubbers, long rate, long turn) {
            // Worked example: 25.7 CO2, 3 scrubbers, rate 10, turn 7. 25 / 3 = 8 is under 10, so
            // each gets 8, and the 1 left over goes to index 7 mod 3 = 1, giving {8, 9, 8}. With
            // 40 CO2, 40 / 3 ≥ 10, so every scrubber takes 10. Less than 1 CO2 gives all zeros.
            long[] out = new long[Math.max(0, scrubbers)];
            if (out.length == 0 || rate <= 0 || !(co2 >= 1)) return out;
            long held = (long) Math.floor(co2);
            int n = out.length;
            if (held / n >= rate) {
                Arrays.fill(out, rate);
                return out;
            }
            long each = held / n;
            int over = (int) (held % n);
            int first = (int) Math.floorMod(turn, (long) n);
            Arrays.fill(out, each);
            for (int k = 0; k < over; k++) {
                out[(first + k) % n] += 1;
            }
            return out;
        }

        /**
         * Only CO2 is reduced, floored at 0.
         */
        public static Air cleared(Air air, long taken) {
            if (air == null) return Air.NONE;
            if (taken <= 0) return air;
            return new Air(air.oxygen, Math.max(0, air.co2 - taken));
        }

        /** 不溢出的累加。 */
        public static long added(long had, long taken) {
            // Saturates at Long.MAX_VALUE instead of wrapping around.
            if (taken <= 0) return had;
            return had > Long.MAX_VALUE - taken ? Long.MAX_VALUE : had + taken;
        }
    }

    /**
     * A tracked room. After loading from a save, only the id, seed, volume, box, gases and heat
     * are known, so cells is null, found is empty and breached is false until the first remeasure.
     */
    static final class Room {
        final int id;
        /**
         * Packed position that the next remeasure starts from. remeasure() moves it to another air
         * cell if this one has become wall.
         */
        long seed;
        /**
         * Number of cells, used as the divisor for every per-cell share and pressure.
         */
        int volume;
        double oxygen;
        double co2;
        /** 氧与二氧化碳以外的气。 */
        Map<String, Double> others = new LinkedHashMap<>();

        /** 空气温度，开尔文。 */
        double kelvin = Rules.ROOM_KELVIN;
        /**
         * Inclusive bounding box of the cells.
         */
        int minX, minY, minZ, maxX, maxY, maxZ;
        /** 房间占的格；刚从存档读出时还不知道，为 null。 */
        LongOpenHashSet cells;
        /**
         * Block lists and counts taken from the most recent sealed flood. It is replaced only when
         * a flood seals, so a breached room keeps its last sealed list.
         */
        Found found = Found.NONE;
        /**
         * True while a remeasure job for this room is queued or running, so that upkeep() does not
         * queue a second one.
         */
        boolean queued;
        /** 这间房曾经能呼吸过。 */
        boolean aired;
        /**
         * Game time of the next remeasure. 0 (set by touched()) makes it run at the next upkeep.
         */
        long nextCheck;
        /**
         * A breached room leaks every second and is remeasured every upkeep until a flood seals it
         * again.
         */
        boolean breached;
        /**
         * breachedAt is when the current breach began, and drain() measures forget time from it.
         * hole is the packed cell that draw() pulls toward.
         */
        long breachedAt;
        long hole;
        /** 破口内外的压差，千帕。 */
        double draught;

        Room(int id) {
            this.id = id;
        }

        /**
         * Builds a new value each time, so changes to it do not touch the room. Use set() to write
         * back.
         */
        Rules.Air air() {
            return new Rules.Air(oxygen, co2);
        }

        void set(Rules.Air air) {
            oxygen = air.oxygen();
            co2 = air.co2();
        }

        /**
         * Pressure counts every gas, not just oxygen and CO2, corrected for the room's
         * temperature.
         */
        double kilopascals() {
            return Rules.kilopascals(Rules.units(air(), others), volume, kelvin);
        }

        boolean inBox(int x, int y, int z) {
            return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
        }

        /**
         * When cells is null (just loaded), the whole bounding box counts as the room. This can
         * claim box cells that are not really air in the room.
         */
        boolean holds(int x, int y, int z) {
            if (!inBox(x, y, z)) return false;
            return cells == null || cells.contains(Rules.pack(x, y, z));
        }

        void box(int[] box) {
            minX = box[0];
            minY = box[1];
            minZ = box[2];
            maxX = box[3];
            maxY = box[4];
            maxZ = box[5];
        }

        /**
         * The max bound is +1 because blocks span [min, max + 1) in world coordinates.
         */
        AABB aabb() {
            return new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
        }
    }

    /** 测房时找到的家当，一次记下。 */
    record Found(int grass, int plants, int ponds, long[] makers,
                 long[] gauges, long[] scrubbers, long[] doors, boolean[] doorsOpen,
                 long[] flames, double weakest, long weakestAt,
                 long[] vents, long[] valves, long[] filters,
                 long[] kindling, long[] heaters) {
        /**
         * weakest is NaN, so capacity() returns NaN and an unmeasured room can neither burst nor
         * show strain.
         */
        static final Found NONE = new Found(0, 0, 0, new long[0],
                new long[0], new long[0], new long[0], new boolean[0],
                new long[0], Double.NaN, 0, new long[0],
                new long[0], new long[0], new long[0], new long[0]);
    }

    /** 存档里的房间。 */
    public static final class Saved extends SavedData {
        /**
         * The name is the key in the level's data storage. VERSION is written on save but not
         * checked on load.
         */
        static final String NAME = "teldavo_realm_expansion_air_rooms";
        static final int VERSION = 1;
        /**
         * Insertion-ordered, so World.at() and the per-second loop always visit rooms in creation
         * order.
         */
        final LinkedHashMap<Integer, Room> rooms = new LinkedHashMap<>();
        int nextId = 1;

        /**
         * Records with id ≤ 0, volume ≤ 0 or a box that is not six ints are skipped. nextId is
         * raised past the largest loaded id so new rooms never reuse one. A record without
         * "kelvin" keeps the room-temperature default.
         */
        static Saved load(CompoundTag tag) {
            Saved saved = new Saved();
            saved.nextId = Math.max(1, tag.m_128451_("next"));
            ListTag list = tag.m_128437_("rooms", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag one = list.m_128728_(i);
                Room room = new Room(one.m_128451_("id"));
                room.seed = one.m_128454_("seed");
                room.volume = one.m_128451_("volume");
                room.oxygen = one.m_128459_("oxygen");
                room.co2 = one.m_128459_("co2");
                room.aired = one.m_128471_("aired");
                if (one.m_128441_("kelvin")) room.kelvin = one.m_128459_("kelvin");
                CompoundTag others = one.m_128469_("others");
                for (String gas : others.m_128431_()) {
                    double units = others.m_128459_(gas);
                    // Only positive, finite gas amounts are restored, matching what the rest of
                    // the code keeps in others.
                    if (units > 0 && Double.isFinite(units)) room.others.put(gas, units);
                }
                int[] box = one.m_128465_("box");
                if (room.id > 0 && room.volume > 0 && box.length == 6) {
                    room.box(box);
                    saved.rooms.put(room.id, room);
                    saved.nextId = Math.max(saved.nextId, room.id + 1);
                }
            }
            return saved;
        }

        /**
         * Saves only the fields that load() reads. Cells, found, breach state and draught are
         * rebuilt on the first remeasure. The "others" tag is left out when empty, and load()
         * treats a missing tag as no gases.
         */
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128405_("version", VERSION);
            tag.m_128405_("next", nextId);
            ListTag list = new ListTag();
            for (Room room : rooms.values()) {
                CompoundTag one = new CompoundTag();
                one.m_128405_("id", room.id);
                one.m_128356_("seed", room.seed);
                one.m_128405_("volume", room.volume);
                one.m_128347_("oxygen", room.oxygen);
                one.m_128347_("co2", room.co2);
                one.m_128379_("aired", room.aired);
                CompoundTag others = new CompoundTag();
                for (Map.Entry<String, Double> gas : room.others.entrySet()) {
                    others.m_128347_(gas.getKey(), gas.getValue());
                }
                if (!others.m_128456_()) one.m_128365_("others", others);
                one.m_128347_("kelvin", room.kelvin);
                one.m_128385_("box", new int[]{room.minX, room.minY, room.minZ, room.maxX, room.maxY, room.maxZ});
                list.add(one);
            }
            tag.m_128365_("rooms", list);
            return tag;
        }
    }

    /** 一件测房的活。{@code roomId} 为 0 是在找新房。 */
    static final class Job {
        /**
         * Each job owns its flood and its grid, and finish() reads both together: the flood gives
         * the cells and result, and the grid gives what was found and which rooms were overlapped.
         */
        final Rules.Flood flood;
        final LevelGrid grid;
        /**
         * 0 means a search for a new room. A positive id means a remeasure of that room.
         */
        final int roomId;
        /**
         * Gas to seed a new room with, from a shrunk room's remnant. It is null for plain searches
         * and remeasures, and it is used only when the flood seals.
         */
        final Rules.Air carried;
        final Map<String, Double> carriedOthers;

        Job(Rules.Flood flood, LevelGrid grid, int roomId, Rules.Air carried, Map<String, Double> carriedOthers) {
            this.flood = flood;
            this.grid = grid;
            this.roomId = roomId;
            this.carried = carried;
            this.carriedOthers = carriedOthers;
        }
    }

    /** 一个世界的房间与进行中的活。 */
    static final class World {
        /**
         * Per-level state that exists only while the level is loaded. Only saved goes to disk.
         */
        final ServerLevel level;
        final Saved saved;
        /**
         * Jobs run one at a time in FIFO order. running is the job partway through its flood,
         * carried over between ticks.
         */
        final ArrayDeque<Job> jobs = new ArrayDeque<>();
        Job running;
        /**
         * nextLook holds the game time before which a player outside any room will not probe
         * again. lastSeen holds each player's x and z at the last second, for movement. passing
         * holds entities currently inside airlock frames.
         */
        final Map<UUID, Long> nextLook = new HashMap<>();
        final Map<UUID, double[]> lastSeen = new HashMap<>();
        final Map<UUID, Pass> passing = new HashMap<>();

        World(ServerLevel level, Saved saved) {
            this.level = level;
            this.saved = saved;
        }

        Collection<Room> rooms() {
            return saved.rooms.values();
        }

        /**
         * Linear scan in creation order. The first room whose holds() matches wins, so a loaded
         * room with null cells can take a cell first through its box.
         */
        Room at(int x, int y, int z) {
            for (Room room : saved.rooms.values()) {
                if (room.holds(x, y, z)) return room;
            }
            return null;
        }

        /** 正在找新房的活有几件。 */
        int looks() {
            // Counts the running job too, so the MOST_LOOKS limit covers both queued and
            // in-progress searches.
            int n = running != null && running.roomId == 0 ? 1 : 0;
            for (Job job : jobs) {
                if (job.roomId == 0) n++;
            }
            return n;
        }
    }

    /** 一个正穿过气闸的生灵。 */
    static final class Pass {
        /**
         * The entity reference is kept so that a different entity object with the same UUID starts
         * a new pass.
         */
        final LivingEntity who;
        final int from;
        /**
         * Packed positions of the distinct frames touched, capped at MOST_PASSED. The count sets
         * how much gas is carried.
         */
        final LongOpenHashSet frames = new LongOpenHashSet();
        boolean vented;

        Pass(LivingEntity who, int from) {
            this.who = who;
            this.from = from;
        }
    }

    /**
     * Keyed by dimension. An entry is trusted only if its level is the same instance, so a
     * reloaded level gets fresh state.
     */
    private static final Map<ResourceKey<Level>, World> WORLDS = new HashMap<>();
    /**
     * Players who were last sent a visible readout. hide() sends the clear packet only to these,
     * so clearing is not repeated every second.
     */
    private static final Set<UUID> SHOWN = new HashSet<>();

    /**
     * Creates the World, and its saved data, on first use or after the level instance changes.
     * Out-of-scope levels get null and are never registered.
     */
    static World world(ServerLevel level) {
        if (!inScope(level)) return null;
        World world = WORLDS.get(level.m_46472_());
        if (world == null || world.level != level) {
            Saved saved = level.m_8895_().m_164861_(Saved::load, Saved::new, Saved.NAME);
            world = new World(level, saved);
            WORLDS.put(level.m_46472_(), world);
        }
        return world;
    }

    /**
     * Unlike world(), never creates state and ignores scope. Event handlers use it so that
     * unregistered levels cost nothing.
     */
    static World existing(Level level) {
        World world = WORLDS.get(level.m_46472_());
        return world != null && world.level == level ? world : null;
    }

    /**
     * Concurrent because messages from other mods arrive on the mod-bus processing thread, while
     * the tick code reads the set on the server thread.
     */
    private static final Set<String> TOLD = ConcurrentHashMap.newKeySet();

    /** 别的模组告知：这个世界没有空气。 */
    public static final String TELL = "airless_world";

    /** 生灵最近一次在能呼吸的房里的游戏刻。 */
    public static final String KEY_BREATHES = "RealmExpansionRoomBreathes";

    /** 生灵最近一次在房里的游戏刻。 */
    public static final String KEY_IN_ROOM = "RealmExpansionInRoom";

    /** 别的模组告知一个世界的大气。 */
    public static final String TELL_AIR = "world_air";

    /**
     * Ids without a colon, or starting with one, are ignored.
     */
    public static void airlessWorld(String id) {
        if (id != null && id.indexOf(':') > 0) TOLD.add(id);
    }

    /**
     * Registered on the mod bus, separately from the outer class, because inter-mod messages are
     * delivered there during the processing phase.
     */
    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Told {
        private Told() {
        }

        @SubscribeEvent
        public static void onWord(InterModProcessEvent event) {
            event.getIMCStream(TELL::equals).forEach(message -> {
                Object body = message.messageSupplier().get();
                if (body instanceof String id) airlessWorld(id);
            });
            event.getIMCStream(TELL_AIR::equals).forEach(message -> {
                Object body = message.messageSupplier().get();
                if (body instanceof String word) worldAir(word);
            });
            event.getIMCStream(TELL_HEAT::equals).forEach(message -> {
                Object body = message.messageSupplier().get();
                if (body instanceof String word) worldHeat(word);
            });
        }
    }

    /**
     * Latest told atmosphere per world id. A newer message for the same id replaces the old one.
     */
    private static final Map<String, Rules.WorldAir> TOLD_AIR = new ConcurrentHashMap<>();

    /** 别的模组告知一个世界的温度：{@code "id kelvin"}。 */
    public static final String TELL_HEAT = "world_heat";

    /**
     * Only successfully parsed messages are stored, so bad input never erases an existing entry.
     */
    public static void worldAir(String message) {
        Rules.WorldAir parsed = Rules.worldAir(message);
        if (parsed != null) TOLD_AIR.put(parsed.world(), parsed);
    }

    public static Rules.WorldAir toldAir(String world) {
        return world == null ? null : TOLD_AIR.get(world);
    }

    private static final Map<String, Double> TOLD_HEAT = new ConcurrentHashMap<>();

    /**
     * Bad or out-of-range messages are dropped, leaving any earlier value for that world in place.
     */
    public static void worldHeat(String message) {
        Rules.WorldHeat heat = Rules.worldHeat(message);
        if (heat != null) TOLD_HEAT.put(heat.world(), heat.kelvin());
    }

    /**
     * Worlds with no told temperature default to room temperature.
     */
    static double outsideKelvin(ServerLevel level) {
        return TOLD_HEAT.getOrDefault(Universe.idOf(level.m_46472_()), Rules.ROOM_KELVIN);
    }

    /** 每格外界空气。 */
    static Rules.Air outsideOf(ServerLevel level) {
        // With no told atmosphere the outside is vacuum (Air.NONE). Leaks then drain to zero, and
        // new cells beyond what was kept start empty.
        return Rules.outside(TOLD_AIR.get(Universe.idOf(level.m_46472_())));
    }

    static Map<String, Double> outsideOthersOf(ServerLevel level) {
        return Rules.outsideOthers(TOLD_AIR.get(Universe.idOf(level.m_46472_())));
    }

    /**
     * Told pressure is in pascals, and all room comparisons use kilopascals. No entry, or zero
     * pressure, means 0.
     */
    static double outsideKpa(ServerLevel level) {
        Rules.WorldAir told = TOLD_AIR.get(Universe.idOf(level.m_46472_()));
        return told == null || !(told.pressure() > 0) ? 0 : told.pressure() / 1000.0;
    }

    /**
     * False for anything that is not a Level, such as a world-generation region.
     */
    public static boolean told(LevelAccessor level) {
        return level instanceof Level l && TOLD.contains(Universe.idOf(l.m_46472_()));
    }

    /**
     * Being told a world is airless overrides its usual air flag, which pulls the world into
     * scope.
     */
    public static boolean inScope(Level level) {
        if (level == null) return false;
        String id = Universe.idOf(level.m_46472_());
        // 被告知无空气的世界，即便本有空气也归房间管。
        return Rules.inScope(UniverseNumbers.airRooms, id,
                Universe.hasAir(id) && !TOLD.contains(id));
    }

    // ---- 世界 ----------------------------------------------------------------

    public static boolean breathes(LivingEntity who, ServerLevel level) {
        // Requires state that already exists for the level. A level that has not ticked yet
        // reports false instead of creating state here.
        if (!UniverseNumbers.airRooms || who == null) return false;
        World world = existing(level);
        if (world == null || !inScope(level)) return false;
        Room room = roomOfHead(world, who);
        return room != null && Rules.breathable(
                Rules.share(room.oxygen, room.volume),
                Rules.share(room.co2, room.volume),
                UniverseNumbers.airLowOxygen, UniverseNumbers.airHighCo2);
    }

    /**
     * ofFull gives the oxygen as a fraction of the full target, which RoomPressure.Rules compares
     * against the configured percent.
     */
    static boolean pressurized(Room room) {
        return room != null && RoomPressure.Rules.pressurized(room.breached,
                RoomPressure.Rules.ofFull(room.oxygen, room.volume, UniverseNumbers.airFullOxygen),
                UniverseNumbers.pressurizedOxygenPercent);
    }

    public static boolean pressurizedAt(LivingEntity who, ServerLevel level) {
        if (!UniverseNumbers.airRooms || who == null) return false;
        World world = existing(level);
        if (world == null || !inScope(level)) return false;
        return pressurized(roomOfHead(world, who));
    }

    /** 头所在的那一格属于哪间房。 */
    static Room roomOfHead(World world, LivingEntity who) {
        // Uses the eye position, so an entity counts as inside when its head cell belongs to the
        // room, whatever its feet are in.
        BlockPos head = BlockPos.m_274561_(who.m_20185_(), who.m_20188_(), who.m_20189_());
        return world.at(head.m_123341_(), head.m_123342_(), head.m_123343_());
    }

    /** 紧挨这个方块的房间。 */
    static Room roomBeside(ServerLevel level, BlockPos pos) {
        // Returns the first room found in Direction order (down, up, north, south, west, east).
        World world = existing(level);
        if (world == null) return null;
        for (Direction side : Direction.values()) {
            BlockPos near = pos.m_121945_(side);
            Room room = world.at(near.m_123341_(), near.m_123342_(), near.m_123343_());
            if (room != null) return room;
        }
        return null;
    }

    /** 在这个方块四周找新房；只要一边已有房就不找。 */
    static void lookBeside(ServerLevel level, BlockPos pos) {
        // Sides are checked in Direction order. A side is probed only if no earlier side had a
        // room. Once a side with a room is reached, the remaining sides are not checked.
        World world = world(level);
        if (world == null) return;
        for (Direction side : Direction.values()) {
            BlockPos near = pos.m_121945_(side);
            if (world.at(near.m_123341_(), near.m_123342_(), near.m_123343_()) != null) return;
            look(world, near, null);
        }
    }

    /** 往房里加氧、减二氧化碳。 */
    static void supply(ServerLevel level, Room room, double made, double scrubbed) {
        // Passing Double.MAX_VALUE as the full percent clamps to 100, so made oxygen fills up to
        // one unit per cell.
        World world = existing(level);
        if (world == null || room == null) return;
        Rules.Air next = Rules.second(room.volume, room.air(), 0,
                made, 0, scrubbed,
                Double.MAX_VALUE);
        room.set(next);
        // Marking the saved data dirty makes the change persist with the level.
        world.saved.m_77762_();
    }

    // ---- 看 ------------------------------------------------------------------

    static void look(World world, BlockPos seed, Rules.Air handedOver) {
        // A search with no carried gas. It counts against MOST_LOOKS.
        look(world, seed, handedOver, null);
    }

    /** 从这一格找新房。带着气来的，不受同时探测件数的限制。 */
    static void look(World world, BlockPos seed, Rules.Air handedOver, Map<String, Double> othersOver) {
        // Checks run from cheapest to costliest. If any fails, nothing is queued: the room cap,
        // the search cap, a cell already in a room, a cell already inside a queued search's flood,
        // and finally a seed that is not air.
        if (world.saved.rooms.size() >= MOST_ROOMS) return;
        if (handedOver == null && world.looks() >= MOST_LOOKS) return;
        if (world.at(seed.m_123341_(), seed.m_123342_(), seed.m_123343_()) != null) return;
        long packed = Rules.pack(seed.m_123341_(), seed.m_123342_(), seed.m_123343_());

        Job job = world.running;
        // Any cell a pending search has already reached would only produce the same room again.
        if (job != null && job.roomId == 0 && job.flood.cells().contains(packed)) return;
        for (Job queued : world.jobs) {
            if (queued.roomId == 0 && queued.flood.cells().contains(packed)) return;
        }

        // A grid with self 0 treats every existing room it floods into as overlapped, and sealed()
        // merges those rooms.
        LevelGrid grid = new LevelGrid(world, 0);
        int seedCell = grid.cell(seed.m_123341_(), seed.m_123342_(), seed.m_123343_());
        if (seedCell == Rules.OUTSIDE || seedCell == Rules.UNKNOWN || seedCell == Rules.SOLID) return;
        world.jobs.add(new Job(new Rules.Flood(seed.m_123341_(), seed.m_123342_(), seed.m_123343_(),
                seedCell, UniverseNumbers.airRoomCap), grid, 0, handedOver, othersOver));
    }

    /**
     * 重测一间既有的房。
     */
    static void remeasure(World world, Room room) {
        // A remeasure for this room is already pending. queued is cleared in finish().
        if (room.queued) return;
        LevelGrid grid = new LevelGrid(world, room.id);
        int sx = Rules.x(room.seed), sy = Rules.y(room.seed), sz = Rules.z(room.seed);
        int code = grid.cell(sx, sy, sz);
        // The seed is wall or open sky. Up to 64 candidate cells are tried: the room's own cells
        // if known, or else the in-box neighbours of the seed. The first air or partial cell
        // becomes the new seed.
        if (code < 0 && code != Rules.UNKNOWN) {
            // 种子那格不再是空气，换一格房里的空气当种子。
            int tried = 0;
            for (long beside : (room.cells != null ? room.cells.toLongArray() : besideSeed(room))) {
                if (++tried > 64) break;
                int c = grid.cell(Rules.x(beside), Rules.y(beside), Rules.z(beside));
                if (c >= 0) {
                    sx = Rules.x(beside);
                    sy = Rules.y(beside);
                    sz = Rules.z(beside);
                    code = c;
                    room.seed = beside;
                    break;
                }
            }
        }
        // An unloaded seed postpones by 200 ticks (10 seconds) instead of flooding into a result
        // that would be UNKNOWN anyway.
        if (code == Rules.UNKNOWN) {
            // 区块未载入，过一阵再测。
            room.nextCheck = world.level.m_46467_() + 200;
            return;
        }
        room.queued = true;
        world.jobs.add(new Job(new Rules.Flood(sx, sy, sz, code, UniverseNumbers.airRoomCap), grid, room.id, null, null));
    }

    /** 种子四周、还在房间框内的格。 */
    static long[] besideSeed(Room room) {
        // Gives at most six candidates. Used only when cells are unknown, so the search cannot
        // range across the room.
        LongArrayList out = new LongArrayList(6);
        int cx = Rules.x(room.seed), cy = Rules.y(room.seed), cz = Rules.z(room.seed);
        for (int side = 0; side < 6; side++) {
            int x = cx + Rules.DX[side], y = cy + Rules.DY[side], z = cz + Rules.DZ[side];
            if (!room.inBox(x, y, z)) continue;
            out.add(Rules.pack(x, y, z));
        }
        return out.toLongArray();
    }

    /**
     * 这一刻分给测房的格数，按排队顺序做活。
     */
    static void measure(World world) {
        // At least 64 cells per tick, even if configured lower. Leftover budget flows into the
        // next job, so several small floods can finish in one tick.
        int budget = Math.max(64, UniverseNumbers.airCellsPerTick);
        while (budget > 0) {
            Job job = world.running;
            if (job == null) {
                job = world.jobs.poll();
                if (job == null) return;
                world.running = job;
            }
            // Chunk and block caches from an earlier tick may be stale, so they are cleared before
            // each step.
            job.grid.fresh();
            budget = job.flood.step(job.grid, budget);
            if (job.flood.done()) {
                world.running = null;
                // running is cleared before finish() runs, because finish() can queue new jobs,
                // such as a remnant search.
                finish(world, job);
            }
        }
    }

    /**
     * 一件活做完了，按结果处置房间。
     */
    static void finish(World world, Job job) {
        // The room can be gone by now (merged or forgotten while the job waited), so a remeasure
        // falls back to null.
        Room room = job.roomId == 0 ? null : world.saved.rooms.get(job.roomId);
        long now = world.level.m_46467_();
        if (room != null) {
            room.queued = false;
            // Rechecks no sooner than every 5 seconds. The switch below can shorten this for
            // UNKNOWN or breach.
            room.nextCheck = now + Math.max(5, UniverseNumbers.airRecheckSeconds) * 20L;
        }
        Rules.Flood flood = job.flood;
        switch (flood.result()) {
            case UNKNOWN -> {
                if (room != null) room.nextCheck = now + 200;
            }
            case NONE -> {
                // 种子已是实心，房间没了。
                if (room != null) forget(world, room);
            }
            case SEALED -> sealed(world, job, room);
            default -> {
                // 见了天或太大，都算破了。
                if (room != null) breach(world, room, flood.hole(), now);
            }
        }
    }

    /**
     * Called on every open result, so the hole and the one-second recheck are refreshed each time.
     * The start time, the draught and the sound are set only on the first breach.
     */
    static void breach(World world, Room room, long hole, long now) {
        room.nextCheck = now + 20;
        room.hole = hole;
        if (room.breached) return;
        room.breached = true;
        room.breachedAt = now;
        room.draught = UniverseNumbers.airDraught ? room.kilopascals() - outsideKpa(world.level) : 0;
        sound(world, hole, SoundEvents.f_11914_, 0.8f);
    }

    /** 破口又封上了。 */
    static void resealed(World world, Room room) {
        // Does nothing unless the room was breached, so a normal reseal after each sealed flood
        // stays silent.
        if (!room.breached) return;
        room.breached = false;
        room.draught = 0;
        sound(world, room.hole, SoundEvents.f_12011_, 0.8f);
    }

    /**
     * Plays at the centre of the packed cell on the block sound channel, heard by all nearby
     * players.
     */
    static void sound(World world, long at, SoundEvent sound, float pitch) {
        world.level.m_6263_(null, Rules.x(at) + 0.5, Rules.y(at) + 0.5, Rules.z(at) + 0.5,
                sound, SoundSource.BLOCKS, 1.0f, pitch);
    }

    // ---- 漏 -------------------------------------------------------------------

    /** 破了的房漏一秒；返回这间房是否已被忘掉。 */
    static boolean drain(World world, Room room, long now) {
        // Each call is one second of leaking. Oxygen and CO2 relax toward the outside air scaled
        // to the room's volume, and other gases toward outside others. The draught is then
        // recomputed from the new pressure, so the pull weakens as the room empties.
        Rules.Air before = room.air();
        Rules.Air outside = Rules.filled(outsideOf(world.level), room.volume);
        Rules.Air after = Rules.leak(before, outside, UniverseNumbers.airLeakPercent);
        if (!after.equals(before)) {
            room.set(after);
            world.saved.m_77762_();
        }
        Map<String, Double> outsideOthers = Rules.scaled(outsideOthersOf(world.level), room.volume);
        if (!room.others.isEmpty() || !outsideOthers.isEmpty()) {
            room.others = Rules.toward(room.others, outsideOthers, UniverseNumbers.airLeakPercent);
            world.saved.m_77762_();
        }
        room.draught = room.breached && UniverseNumbers.airDraught
                ? room.kilopascals() - outsideKpa(world.level) : 0;

        // Game ticks since the breach, divided by 20, give whole seconds.
        long openSeconds = Math.max(0, now - room.breachedAt) / 20L;
        // The room is forgotten only when both the main gases and the other gases are within one
        // unit of outside.
        if (Rules.dead(room.breached, after, outside, openSeconds, UniverseNumbers.airLeakForgetSeconds)
                && Rules.apart(room.others, outsideOthers) < 1) {
            forget(world, room);
            return true;
        }
        return false;
    }

    // ---- 封 -------------------------------------------------------------------

    /**
     * 测出一间封好的房：记下它，把旧房、并进来的房与外界补的气都算进去。
     */
    static void sealed(World world, Job job, Room room) {
        // Gas sources are used in order: the old room (scaled down if it shrank), or the carried
        // pocket for a new room. Overlapped rooms are then merged in, and outside air fills any
        // cells still unaccounted for.
        Rules.Flood flood = job.flood;
        LongOpenHashSet cells = flood.cells();
        int volume = cells.size();
        // Defensive check, since a sealed flood always holds at least its seed.
        if (volume <= 0) {
            if (room != null) forget(world, room);
            return;
        }
        double oxygen = 0;
        double co2 = 0;
        Map<String, Double> others = new LinkedHashMap<>();
        int kept = 0;
        // 房间变小时被切掉的那部分空气，之后另找新房带过去。
        Rules.Air remnantAir = null;
        Map<String, Double> remnantOthers = null;
        long remnantCell = 0;

        if (room != null) {
            oxygen = room.oxygen;
            co2 = room.co2;
            others = Rules.scaled(room.others, 1);
            kept = Math.min(volume, room.volume);
            // Shrinking splits the gas by volume ratio. For example, 100 cells with 80 oxygen that
            // shrink to 60 cells keep 48 here. The other 32 are handed to a new search seeded at
            // the first old cell that is no longer in the room and is not now a wall.
            if (room.cells != null && volume < room.volume) {
                double scale = (double) volume / Math.max(1, room.volume);
                LongIterator it = room.cells.iterator();
                while (it.hasNext()) {
                    long old = it.nextLong();
                    if (cells.contains(old)
                            || job.grid.cell(Rules.x(old), Rules.y(old), Rules.z(old)) < 0) continue;
                    remnantAir = new Rules.Air(oxygen * (1 - scale), co2 * (1 - scale));
                    remnantOthers = Rules.scaled(others, 1 - scale);
                    remnantCell = old;
                    break;
                }
                oxygen *= scale;
                co2 *= scale;
                others = Rules.scaled(others, scale);
            }
        } else if (job.carried != null) {
            oxygen = job.carried.oxygen();
            co2 = job.carried.co2();
            others = Rules.scaled(job.carriedOthers, 1);
            kept = volume;
        }

        // 淹到的别的房并进来，温度按气量加权。
        double kelvin = room != null ? room.kelvin : Rules.ROOM_KELVIN;
        double weight = room != null ? Rules.units(room.air(), room.others) : 0;
        for (int id : job.grid.overlapped) {
            Room other = world.saved.rooms.get(id);
            if (other == null || other == room) continue;
            double otherWeight = Rules.units(other.air(), other.others);
            if (weight + otherWeight > 0) {
                kelvin = (kelvin * weight + other.kelvin * otherWeight) / (weight + otherWeight);
            }
            weight += otherWeight;
            oxygen += other.oxygen;
            co2 += other.co2;
            others = Rules.joined(others, other.others);
            kept += other.volume;
            // The merged room is removed at once. Its gas and volume now belong to this room.
            world.saved.rooms.remove(id);
        }
        // Cells gained beyond the old volume, the pocket and the merged rooms start with outside
        // air. For example, a room that grows from 100 to 120 cells gets 20 cells of outside air.
        if (kept < volume) {
            // 多出来的格按外界空气补。
            Rules.Air fresh = Rules.filled(outsideOf(world.level), volume - kept);
            oxygen += fresh.oxygen();
            co2 += fresh.co2();
            others = Rules.joined(others, Rules.scaled(outsideOthersOf(world.level), volume - kept));
        }

        if (room == null) {
            // At the room cap, a new room is not created and the gas gathered for it is not kept.
            if (world.saved.rooms.size() >= MOST_ROOMS) return;
            room = new Room(world.saved.nextId++);
            world.saved.rooms.put(room.id, room);
            room.nextCheck = world.level.m_46467_() + Math.max(5, UniverseNumbers.airRecheckSeconds) * 20L;
        }
        // The flood's own set becomes the room's cells, so the job must not be stepped again.
        room.cells = cells;
        room.volume = volume;
        room.seed = flood.seed();
        room.box(flood.box());
        // found() is called here, once per sealed flood.
        room.found = job.grid.found();
        // 只为把气压在上限以内。
        room.set(Rules.second(volume, new Rules.Air(oxygen, co2), 0, 0, 0, 0, 100));
        room.others = others;
        room.kelvin = kelvin;
        resealed(world, room);
        world.saved.m_77762_();

        if (remnantAir != null) {
            look(world, new BlockPos(Rules.x(remnantCell), Rules.y(remnantCell), Rules.z(remnantCell)), remnantAir, remnantOthers);
        }
    }

    /**
     * Removes the room from the map. Other holders of the Room object, such as queued jobs, find
     * it missing by id later.
     */
    static void forget(World world, Room room) {
        world.saved.rooms.remove(room.id);
        world.saved.m_77762_();
    }

    // ---- 知 -------------------------------------------------------------------

    /**
     * 方块变了：挨着的房尽快重测，附近的玩家尽快再找新房。
     */
    static void touched(Level level, BlockPos pos) {
        // Only marks work. It does not flood. The room box is widened by 1 so a changed wall block
        // is noticed, and a room with known cells must hold the block or one of its six
        // neighbours.
        if (!(level instanceof ServerLevel server)) return;
        World world = existing(server);
        if (world == null) return;
        int bx = pos.m_123341_(), by = pos.m_123342_(), bz = pos.m_123343_();
        for (Room room : world.rooms()) {
            if (bx < room.minX - 1 || bx > room.maxX + 1
                    || by < room.minY - 1 || by > room.maxY + 1
                    || bz < room.minZ - 1 || bz > room.maxZ + 1) continue;

            boolean near = room.cells == null || room.cells.contains(Rules.pack(bx, by, bz));
            for (int side = 0; side < 6 && !near; side++) {
                near = room.cells.contains(Rules.pack(bx + Rules.DX[side], by + Rules.DY[side], bz + Rules.DZ[side]));
            }
            if (near) room.nextCheck = 0;
        }
        for (ServerPlayer player : server.m_6907_()) {
            // Players within 32 blocks (squared distance 1024) lose their probe cooldown, so their
            // next per-second look can probe at once.
            if (player.m_20275_(bx + 0.5, by + 0.5, bz + 0.5) > 32 * 32) continue;
            world.nextLook.remove(player.m_20148_());
        }
    }

    // ---- 方块种类 --------------------------------------------------------------

    /** 各方块的种类，算过一次便记下。 */
    private static final Map<Block, Integer> KINDS = new IdentityHashMap<>();

    /**
     * Block categories used by note(), burning() and putOut(). Codes 6 through 10 are the flame
     * kinds, and note() tests them as a range. MOST_* limit how many positions of each kind one
     * flood records.
     */
    static final int PLAIN = 0;
    static final int PANE = 1;
    static final int PLANT = 2;
    static final int GRASS = 3;
    static final int DOOR = 5;
    static final int TORCH = 6;
    static final int FURNACE = 7;
    static final int CAMPFIRE = 8;
    static final int FIRE = 9;
    static final int LAVA = 10;
    static final int AIRLOCK = 11;
    static final int MOST_FLAMES = 256;
    static final int MOST_MAKERS = 100;
    static final int MOST_GAUGES = 100;
    static final int MOST_SCRUBBERS = 100;
    static final int MOST_HEATERS = 100;

    /** 玩家身上记着的世界大气，以及记下的时刻。 */
    public static final String KEY_WORLD_AIR = "TeldavoWorldAir";
    public static final String KEY_WORLD_AIR_AT = "TeldavoWorldAirAt";
    static final String QI_DISSOLVING_KEY = "message.teldavo_realm_expansion.air.qi_dissolving";
    static final String IMMORTAL_BANE_KEY = "message.teldavo_realm_expansion.air.immortal_bane";

    /**
     * Cached per Block instance in an identity map, so after the first call every state of that
     * block gets the same kind without the instanceof chain. The checks run top to bottom, so the
     * first match wins. For example, a modded class that is both a door and a torch counts as a
     * door.
     */
    static int kindOf(BlockState state) {
        Block block = state.m_60734_();
        Integer cached = KINDS.get(block);
        if (cached != null) return cached;

        int kind = PLAIN;
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        String ns = key == null ? "" : key.m_135827_();
        String path = key == null ? "" : key.m_135815_();

        if (block instanceof AirlockFrame.FrameBlock) {
            kind = AIRLOCK;
        } else if (block instanceof IronBarsBlock && path.contains("pane")) {
            // 玻璃板。
            kind = PANE;
        } else if (block instanceof DoorBlock || block instanceof TrapDoorBlock
                || block instanceof FenceGateBlock) {
            kind = DOOR;
        } else if (block instanceof TorchBlock && !(block instanceof RedstoneTorchBlock)) {
            kind = TORCH;
        } else if (block instanceof AbstractFurnaceBlock) {
            kind = FURNACE;
        } else if (block instanceof CampfireBlock) {
            kind = CAMPFIRE;
        } else if (block instanceof BaseFireBlock) {
            kind = FIRE;
        } else if (block instanceof LiquidBlock && state.m_60819_().m_205070_(FluidTags.f_13132_)) {
            kind = LAVA;
        } else if (block instanceof SpiritualLand.LandGrass ground) {
            // 魔土上的草不产氧。
            kind = ground.demonic() ? PLAIN : GRASS;
        } else if (block instanceof LevitatingGrass.GrassBlock) {
            kind = GRASS;
        } else if ("teldavo_realm_expansion".equals(ns) && (block instanceof BushBlock
                || block instanceof LeavesBlock || block instanceof GrowingPlantBlock)) {
            kind = PLANT;
        }
        KINDS.put(block, kind);
        return kind;
    }

    /**
     * 方块的格码：空气为 0，墙为 {@link Rules#SOLID}，其余是封死面的位掩码。
     */
    static int code(BlockState state, BlockGetter level, BlockPos pos) {
        // Air gives 0. A liquid source, a pane, an airlock frame or a full solid render shape
        // gives SOLID. Other blocks give a mask of their full collision faces.
        if (state.m_60795_()) return 0;

        FluidState fluid = state.m_60819_();
        // Only source fluid blocks seal. Flowing fluid falls through to the shape checks.
        if (!fluid.m_76178_() && fluid.m_76170_()) return Rules.SOLID;

        int kind = kindOf(state);
        if (kind == PANE || kind == AIRLOCK) return Rules.SOLID;
        if (state.m_60838_(level, pos)) return Rules.SOLID;

        VoxelShape shape = state.m_60812_(level, pos);
        // No collision shape, like grass or a torch, counts as open air.
        if (shape.m_83281_()) return 0;
        int shut = 0;
        for (Direction side : Direction.values()) {
            // The bit index comes from Direction's 3D data value, which matches Rules' side
            // numbers. For example, a bottom slab sets only bit 0 (DOWN).
            if (Block.m_49918_(shape, side)) shut |= 1 << side.m_122411_();
        }
        // All six faces full (mask 63) counts as a plain wall.
        return shut == 63 ? Rules.SOLID : shut;
    }

    /**
     * 读世界方块的格子，顺手记下淹到的家当。
     */
    static final class LevelGrid implements Rules.Grid {
        /**
         * Used by one flood only, across several ticks. It reads blocks, caches one chunk and the
         * last block, and collects what the flood meets into the lists below.
         */
        final World world;
        final ServerLevel level;
        /**
         * The id of the room being remeasured (0 for a new search), skipped when checking for
         * overlapped rooms.
         */
        final int self;
        final int minY;
        final int maxY;

        final BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        LevelChunk chunk;
        int chunkX = Integer.MIN_VALUE, chunkZ = Integer.MIN_VALUE;
        /** 最近读过的一格，免得 inside 再读一遍。 */
        long lastCell = Long.MIN_VALUE;
        BlockState lastState;

        /** 淹到的别的房。 */
        final Set<Integer> overlapped = new HashSet<>();
        /**
         * Positions already counted by note(). A block reached both as inside air and as a wall
         * counts once.
         */
        final LongOpenHashSet seen = new LongOpenHashSet();
        final LongArrayList makers = new LongArrayList();
        final LongArrayList gauges = new LongArrayList();
        final LongArrayList heaters = new LongArrayList();
        final LongArrayList scrubbers = new LongArrayList();
        final LongArrayList doors = new LongArrayList();
        final List<Boolean> doorsOpen = new ArrayList<>();
        final LongArrayList ponds = new LongArrayList();
        final LongArrayList flames = new LongArrayList();
        int grass;
        int plants;
        /**
         * Starts at infinity so the first wall seen becomes the weakest. found() turns an
         * untouched infinity into NaN.
         */
        double weakest = Double.POSITIVE_INFINITY;
        long weakestAt;

        final LongArrayList vents = new LongArrayList();
        final LongArrayList valves = new LongArrayList();
        final LongArrayList filters = new LongArrayList();
        /** 挨着可燃墙的空气格。 */
        final LongArrayList kindling = new LongArrayList();
        final LongOpenHashSet seenKindling = new LongOpenHashSet();
        final LongOpenHashSet seenValves = new LongOpenHashSet();

        LevelGrid(World world, int self) {
            this.world = world;
            this.level = world.level;
            this.self = self;
            this.minY = level.m_141937_();
            this.maxY = level.m_151558_();
        }

        /** 每刻开工前丢掉缓存的区块与方块。 */
        void fresh() {
            // Resetting the chunk coordinates to MIN_VALUE forces the next chunk() call to look
            // the chunk up again.
            chunkX = Integer.MIN_VALUE;
            chunkZ = Integer.MIN_VALUE;
            chunk = null;
            lastCell = Long.MIN_VALUE;
            lastState = null;
        }

        LevelChunk chunk(int cx, int cz) {
            // Caches the last chunk looked up. A null result (chunk not loaded) is cached too and
            // becomes UNKNOWN in cell().
            if (cx != chunkX || cz != chunkZ) {
                chunkX = cx;
                chunkZ = cz;
                chunk = level.m_7726_().m_7131_(cx, cz);
            }
            return chunk;
        }

        BlockState state(int x, int y, int z) {
            long key = Rules.pack(x, y, z);
            // Reuses the state cell() just read for the same position, since inside() and wall()
            // follow right after a cell() call.
            if (key == lastCell) return lastState;
            LevelChunk chunk = chunk(x >> 4, z >> 4);
            return chunk == null ? null : chunk.m_8055_(at.m_122178_(x, y, z));
        }

        @Override
        public int cell(int x, int y, int z) {
            // Above the build height or below the minimum counts as outside, so a room touching
            // the world's edges is never sealed.
            if (y < minY || y >= maxY) return Rules.OUTSIDE;

            LevelChunk chunk = chunk(x >> 4, z >> 4);
            if (chunk == null) return Rules.UNKNOWN;

            // Any cell above the highest non-air block in its column counts as open sky. For
            // example, with a surface height of 70 in that column, every cell from y 71 up is
            // outside.
            if (y > chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15)) {
                return Rules.OUTSIDE;
            }

            at.m_122178_(x, y, z);
            BlockState state = chunk.m_8055_(at);
            // Recording the position and state here lets state() skip a second chunk read.
            lastCell = Rules.pack(x, y, z);
            lastState = state;
            return code(state, level, at);
        }

        @Override
        public void inside(int x, int y, int z, int cell) {
            long key = Rules.pack(x, y, z);
            // A room with null cells is matched only by its seed cell, not its whole box, so a
            // cell elsewhere in an unmeasured box does not trigger a merge.
            for (Room other : world.rooms()) {
                if (other.id == self || !other.inBox(x, y, z)) continue;
                if ((other.cells != null ? other.cells.contains(key) : other.seed == key)) {
                    overlapped.add(other.id);
                }
            }

            BlockState state = state(x, y, z);
            // Pure air has nothing to record. Partial blocks the flood passes through, such as
            // torches, doors and plants, go on to note().
            if (state == null || state.m_60795_()) return;
            note(state, x, y, z);
        }

        @Override
        public void wall(int x, int y, int z, int side) {
            BlockState state = state(x, y, z);
            if (state == null) return;
            // The block's explosion resistance is the strength compared. The lowest value and its
            // position choose which wall capacity() uses and which burst() breaks.
            double hardness = state.m_60734_().m_7325_();
            if (hardness < weakest) {
                weakest = hardness;
                weakestAt = Rules.pack(x, y, z);
            }
            // For a burnable wall, the air cell in front of it is recorded, up to MOST_FLAMES,
            // because fire is later placed in that air cell, not in the wall.
            if (state.m_278200_() && kindling.size() < MOST_FLAMES) {
                // 可燃墙前面的那格空气，日后火就放在那里。
                long behind = Rules.pack(x - Rules.DX[side], y - Rules.DY[side], z - Rules.DZ[side]);
                if (seenKindling.add(behind)) kindling.add(behind);
            }
            // 墙里的灵水，看它属于哪个水池。
            FluidState fluid = state.m_60819_();
            // Non-lava fluids in walls are checked against SpiritualWater tiers. Up to 16
            // positions are kept and later grouped by pond in found().
            if (!fluid.m_76178_() && ponds.size() < 16
                    && !fluid.m_205070_(FluidTags.f_13132_)
                    && SpiritualWater.tierOf(fluid.m_76152_()) != null) {
                long pond = Rules.pack(x, y, z);
                if (!ponds.contains(pond)) ponds.add(pond);
            }
            // Walls are also noted, so lit furnaces, gauges and similar devices built into the
            // walls count toward the room.
            note(state, x, y, z);
        }

        void note(BlockState state, int x, int y, int z) {
            if (state.m_60734_() instanceof GasValves.VentBlock
                    || state.m_60734_() instanceof GasValves.ValveBlock
                    || state.m_60734_() instanceof GasValves.FilterBlock) {
                long pos = Rules.pack(x, y, z);
                LongArrayList list = state.m_60734_() instanceof GasValves.VentBlock ? vents
                        : state.m_60734_() instanceof GasValves.ValveBlock ? valves : filters;
                // Vents, valves and filters are de-duplicated with their own seen set and capped
                // at MOST_MAKERS per list.
                if (seenValves.add(pos) && list.size() < MOST_MAKERS) list.add(pos);
            }
            boolean maker = state.m_204336_(AIR_MAKERS);
            boolean gauge = state.m_204336_(AIR_GAUGES);
            boolean scrubber = state.m_204336_(AIR_SCRUBBERS);
            boolean heater = state.m_204336_(AIR_HEATERS);
            int kind = kindOf(state);
            // Anything that is not a device, plant, grass, door or flame is skipped before
            // touching the seen set, so plain blocks cost only the tag and kind checks.
            if (!maker && !gauge && !scrubber && !heater
                    && kind != PLANT && kind != GRASS && kind != DOOR
                    && !(kind >= TORCH && kind <= LAVA)) {
                return;
            }
            long key = Rules.pack(x, y, z);
            if (!seen.add(key)) return;

            if (maker && makers.size() < MOST_MAKERS) makers.add(key);
            if (gauge && gauges.size() < MOST_GAUGES) gauges.add(key);
            if (scrubber && scrubbers.size() < MOST_SCRUBBERS) scrubbers.add(key);
            if (heater && heaters.size() < MOST_HEATERS) heaters.add(key);
            switch (kind) {
                case PLANT -> plants++;
                case GRASS -> grass++;
                case DOOR -> {
                    doors.add(key);
                    // Records the door's open state now. upkeep() compares it each second to
                    // notice a door being opened or closed.
                    doorsOpen.add(state.m_61138_(BlockStateProperties.f_61446_)
                            && state.m_61143_(BlockStateProperties.f_61446_));
                }
                case TORCH, FURNACE, CAMPFIRE, FIRE, LAVA -> {
                    if (flames.size() < MOST_FLAMES) flames.add(key);
                }
                default -> {
                }
            }
        }

        /**
         * Each pond core counts once, and only ponds whose projects() is true add to the pond
         * oxygen.
         */
        Found found() {
            // 同一个水池只算一次。
            Set<BlockPos> blessing = new HashSet<>();
            for (long pond : ponds) {
                SpiritualWaterField.Pond p = SpiritualWaterField.pondAt(level,
                        new BlockPos(Rules.x(pond), Rules.y(pond), Rules.z(pond)));
                if (p != null && p.projects()) blessing.add(p.core());
            }
            boolean[] open = new boolean[doorsOpen.size()];
            // Copies the boxed list into the boolean array that the record needs.
            for (int i = 0; i < open.length; i++) open[i] = doorsOpen.get(i);
            return new Found(grass, plants, blessing.size(),
                    makers.toLongArray(), gauges.toLongArray(), scrubbers.toLongArray(),
                    doors.toLongArray(), open, flames.toLongArray(),
                    Double.isInfinite(weakest) ? Double.NaN : weakest, weakestAt,
                    vents.toLongArray(), valves.toLongArray(), filters.toLongArray(),
                    kindling.toLongArray(), heaters.toLongArray());
        }
    }

    /**
     * Measuring, airlock passings and draughts run every tick. Everything else runs once per
     * second, on ticks divisible by 20.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)) {
            return;
        }
        // While SpaceSwitch is dormant, only levels told to be airless keep simulating.
        World world = SpaceSwitch.dormant() && !told(level) ? null : world(level);
        // On an out-of-scope or resting level, readouts are cleared once a second, but only while
        // some player is still marked as shown.
        if (world == null) {
            // 这个世界不归房间管：收起玩家的读数。
            if (level.m_46467_() % SECOND == 0 && !SHOWN.isEmpty()) {
                for (ServerPlayer player : level.m_6907_()) hide(player);
            }
            return;
        }

        measure(world);
        passings(world);
        draughts(world);

        long now = level.m_46467_();
        if (now % SECOND != 0) return;

        for (ServerPlayer player : level.m_6907_()) hear(player, now);

        // Iterates over a copy, because upkeep() can merge, forget or add rooms in the live map.
        // Rooms removed earlier in the same pass are skipped.
        for (Room room : new ArrayList<>(world.rooms())) {
            if (!world.saved.rooms.containsKey(room.id)) continue;
            upkeep(world, room, now);
        }
        for (ServerPlayer player : level.m_6907_()) {
            // Runs after upkeep, so this second's readout reflects the new gas values, and
            // lastSeen is sampled for next second's breathing.
            look(world, player, now);
        }
    }

    /**
     * 玩家身上新近记下的世界大气，当作告知。
     */
    static void hear(ServerPlayer player, long now) {
        // Numeric type 99 accepts any number tag. The stored world air is applied only while
        // RoomPressure.Rules.fresh accepts its timestamp.
        CompoundTag data = player.getPersistentData();
        if (data.m_128425_(KEY_WORLD_AIR_AT, 99)
                && RoomPressure.Rules.fresh(data.m_128454_(KEY_WORLD_AIR_AT), now)) {
            worldAir(data.m_128461_(KEY_WORLD_AIR));
        }
    }

    /**
     * 一间房每秒的事。
     */
    static void upkeep(World world, Room room, long now) {
        // Does nothing while the seed's chunk is unloaded. The room's gas, leak and timers all
        // pause.
        ServerLevel level = world.level;
        if (level.m_7726_().m_7131_(Rules.x(room.seed) >> 4, Rules.z(room.seed) >> 4) == null) {
            return;
        }

        // A room forgotten by drain() must not be remeasured or breathed in.
        if (room.breached && drain(world, room, now)) return;

        // Cells unknown, breached or due means a full remeasure. Otherwise only the doors recorded
        // at the last seal are checked. A door that changed state, or a block that is no longer a
        // door, counts as stale.
        if (room.cells == null || room.breached || now >= room.nextCheck) {
            remeasure(world, room);
        } else {
            // 门开合变了就重测。
            Found found = room.found;
            boolean stale = false;
            for (int i = 0; i < found.doors().length; i++) {
                long at = found.doors()[i];
                BlockState state = level.m_8055_(new BlockPos(Rules.x(at), Rules.y(at), Rules.z(at)));
                boolean open = state.m_61138_(BlockStateProperties.f_61446_)
                        && state.m_61143_(BlockStateProperties.f_61446_);
                if (open != found.doorsOpen()[i] || kindOf(state) != DOOR) {
                    stale = true;
                    break;
                }
            }
            if (stale) remeasure(world, room);
        }

        // Breathing runs on the current values even while a remeasure is queued, so gas keeps
        // changing between floods.
        breathe(world, room, now);
        burst(world, room, now);
    }

    /**
     * 房里一秒的呼吸、燃烧、冷暖与毒。
     */
    static void breathe(World world, Room room, long now) {
        // Order matters: breathing, making, plants and scrubbing first, then vents and valves,
        // heaters, combustion with wall cooling, and freezing. The aired flag, putting out flames,
        // thin-air effects, poison and miasma, and readouts all use the values after these steps.
        ServerLevel level = world.level;

        double used = 0;
        List<LivingEntity> breathers = new ArrayList<>();
        // lived is judged from the air before this second's changes. It only stamps entities in
        // worlds told to be airless.
        boolean told = TOLD.contains(Universe.idOf(level.m_46472_()));
        boolean lived = told && Rules.breathable(
                Rules.share(room.oxygen, room.volume), Rules.share(room.co2, room.volume),
                UniverseNumbers.airLowOxygen, UniverseNumbers.airHighCo2);
        List<ServerPlayer> players = new ArrayList<>();
        // Searches the room box grown by 1, then keeps entities whose head is in this room, so
        // those standing in a doorway count only for the room their head is in.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                room.aabb().m_82400_(1), LivingEntity::m_6084_)) {
            if (roomOfHead(world, e) != room) continue;
            if (told) e.getPersistentData().m_128356_(KEY_IN_ROOM, now);
            if (lived) e.getPersistentData().m_128356_(KEY_BREATHES, now);
            if (e instanceof ServerPlayer player) players.add(player);
            double taken = breathOf(world, e);
            used += taken;
            // Only players and wandering cultivators that actually breathe receive effects, poison
            // and miasma. Other mobs only use up oxygen.
            if (taken > 0 && (e instanceof Player || e instanceof WanderingCultivatorEntity)) {
                breathers.add(e);
            }
        }

        Found found = room.found;
        double distributed = litMakers(level, found) * UniverseNumbers.distributorOxygen;
        double photosynthesis = found.grass() * UniverseNumbers.grassOxygen
                + found.plants() * UniverseNumbers.plantOxygen
                + found.ponds() * UniverseNumbers.pondOxygen;

        // The five flame counts also tell combust() whether any open flame is present.
        int[] burning = burning(level, found);
        used += Rules.burn(burning[0], burning[1], burning[2], burning[3], burning[4],
                UniverseNumbers.burnTorch, UniverseNumbers.burnFurnace,
                UniverseNumbers.burnCampfire, UniverseNumbers.burnFire, UniverseNumbers.burnLava);
        Rules.Air before = room.air();
        Rules.Air after = Rules.second(room.volume, before, used, distributed,
                photosynthesis, 0, UniverseNumbers.airFullOxygen);
        // Scrubbing is applied after second(), so it acts on the CO2 that includes this second's
        // breath.
        after = scrub(world, room, after, now);
        if (!after.equals(before)) {
            room.set(after);
            world.saved.m_77762_();
        }

        ventAndRelieve(world, room);
        warm(world, room);
        combust(world, room,
                burning[0] + burning[1] + burning[2] + burning[3] + burning[4] > 0, now);
        if (UniverseNumbers.airCold && Rules.freezes(room.kelvin)) {
            freeze(world, room);
        }

        double oxygenShare = Rules.share(room.oxygen, room.volume);
        double co2Share = Rules.share(room.co2, room.volume);

        // Set once, on the first breathable second, and saved. Flames are put out only after this.
        if (!room.aired && Rules.breathable(oxygenShare, co2Share,
                UniverseNumbers.airLowOxygen, UniverseNumbers.airHighCo2)) {
            room.aired = true;
            world.saved.m_77762_();
        }

        if (Rules.snuffed(room.aired, oxygenShare, UniverseNumbers.airLowOxygen)) {
            putOut(level, found);
        }

        // The thin-air effects are reapplied every second with short durations, so they stop soon
        // after the air improves.
        if (Rules.thin(oxygenShare, co2Share, UniverseNumbers.airThinOxygen,
                UniverseNumbers.airLowOxygen, UniverseNumbers.airHighCo2)) {
            for (LivingEntity e : breathers) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0, false, false, true));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, false, true));
            }
        }

        if (UniverseNumbers.airPoison && !breathers.isEmpty()) poison(room, breathers);
        if (UniverseNumbers.airPoison && !room.others.isEmpty()) miasma(world, room, breathers);
        tellGauges(world, room, now);

        if (!players.isEmpty()) tellPlayers(world, room, players, now);
    }

    /**
     * 告诉房里的玩家气况。
     */
    static void tellPlayers(World world, Room room, List<ServerPlayer> players, long now) {
        // Gas amounts are converted once into ppm for the packet. The pressure is recomputed from
        // all gases and temperature, the same way Room.kilopascals() computes it.
        Map<String, Double> units = AirMakeup.Rules.amounts(room.oxygen, room.co2, room.others);
        double total = 0;
        for (double g : units.values()) total += g;

        CompoundTag gases = AirMakeup.compound(AirMakeup.Rules.ppm(units));
        int capacity = capacityPascals(world, room);
        int oxygen = RoomPressure.Rules.gaugeOxygen(RoomPressure.Rules.ofFull(
                room.oxygen, room.volume, UniverseNumbers.airFullOxygen));
        int co2 = RoomPressure.Rules.gaugeCo2(room.co2, room.volume);
        boolean pressurized = pressurized(room);

        int pascals = Rules.pascals(total * room.kelvin / Rules.ROOM_KELVIN, room.volume);
        int heat = (int) Math.round(room.kelvin);
        int outside = pascalsOf(outsideKpa(world.level));
        int outsideHeat = (int) Math.round(outsideKelvin(world.level));
        for (ServerPlayer player : players) {
            RoomPressure.tellPlayer(player, oxygen, co2, !room.breached, pressurized, room.volume, now, gases, pascals);
            // The room and outside pressure readouts are whole pascals. A capacity of -1 means the
            // room cannot burst.
            RoomPressure.tellLimits(player, pascalsOf(room.kilopascals()), capacity, outside, heat, outsideHeat);
        }
    }

    /**
     * 告诉房里的气压计气况。
     */
    static void tellGauges(World world, Room room, long now) {
        // Each recorded gauge is checked again: loaded chunk, a block entity that is not removed,
        // and a state still tagged as a gauge. A gauge broken and replaced since the flood is
        // skipped.
        long[] gauges = room.found.gauges();
        if (gauges.length == 0) return;
        ServerLevel level = world.level;
        int oxygen = RoomPressure.Rules.gaugeOxygen(RoomPressure.Rules.ofFull(
                room.oxygen, room.volume, UniverseNumbers.airFullOxygen));
        int co2 = RoomPressure.Rules.gaugeCo2(room.co2, room.volume);
        boolean pressurized = pressurized(room);
        CompoundTag gases = AirMakeup.compound(AirMakeup.Rules.ppm(
                AirMakeup.Rules.amounts(room.oxygen, room.co2, room.others)));
        int pascals = pascalsOf(room.kilopascals());
        int capacity = capacityPascals(world, room);
        int outside = pascalsOf(outsideKpa(world.level));
        int outsideHeat = (int) Math.round(outsideKelvin(world.level));
        for (long pos : gauges) {
            int x = Rules.x(pos), y = Rules.y(pos), z = Rules.z(pos);
            LevelChunk chunk = level.m_7726_().m_7131_(x >> 4, z >> 4);
            if (chunk == null) continue;
            BlockEntity gauge = chunk.m_7702_(new BlockPos(x, y, z));
            if (gauge == null || gauge.m_58901_()) continue;
            if (!gauge.m_58900_().m_204336_(AIR_GAUGES)) continue;
            RoomPressure.tell(gauge, oxygen, co2, !room.breached, pressurized, room.volume, now, gases);
            RoomPressure.tellLimits(gauge, pascals, capacity, outside, (int) Math.round(room.kelvin), outsideHeat);
        }
    }

    // ---- 墙 ------------------------------------------------------------------

    /** 房间能承受的压差，帕；不会破时为 -1。 */
    static int capacityPascals(World world, Room room) {
        // -1 when bursting is turned off or the capacity is NaN (no wall recorded).
        if (!UniverseNumbers.airBurst) return -1;
        double kpa = Rules.capacity(room.found.weakest(), room.volume, UniverseNumbers.airWallStrength);
        return kpa >= 0 ? (int) Math.min(Integer.MAX_VALUE, Math.round(kpa * 1000)) : -1;
    }

    /**
     * 压差太大就炸开最弱的那块墙。
     */
    static boolean burst(World world, Room room, long now) {
        // Rooms already breached, or with unknown cells, never burst, so one breach cannot chain
        // into repeated bursts.
        if (!UniverseNumbers.airBurst || room.breached || room.cells == null) return false;

        double inside = room.kilopascals();
        double outside = outsideKpa(world.level);
        double capacity = Rules.capacity(room.found.weakest(), room.volume, UniverseNumbers.airWallStrength);
        if (!Rules.bursts(inside, outside, capacity)) return false;

        long at = room.found.weakestAt();
        BlockPos wall = new BlockPos(Rules.x(at), Rules.y(at), Rules.z(at));
        ServerLevel level = world.level;

        // The weakest wall's chunk must be loaded. Otherwise the burst is put off, and the check
        // runs again next second.
        if (level.m_7726_().m_7131_(wall.m_123341_() >> 4, wall.m_123343_() >> 4) == null) return false;

        String word = Rules.crushed(inside, outside)
                ? "message.teldavo_realm_expansion.air.crushed"
                : "message.teldavo_realm_expansion.air.burst";
        for (ServerPlayer player : level.m_6907_()) {
            if (roomOfHead(world, player) == room) {
                player.m_5661_(Component.m_237115_(word)
                        .m_130940_(ChatFormatting.RED), true);
            }
        }

        // The weakest wall block is destroyed first, with drops, and then the explosion is centred
        // on it. Whether it breaks more blocks depends on the airBurstBreaks setting.
        level.m_46961_(wall, true);
        level.m_254849_(null, wall.m_123341_() + 0.5, wall.m_123342_() + 0.5, wall.m_123343_() + 0.5,
                Rules.blast(inside, outside, room.volume),
                UniverseNumbers.airBurstBreaks ? Level.ExplosionInteraction.BLOCK
                        : Level.ExplosionInteraction.NONE);
        // Breaching at the wall's position makes the draught pull toward where the wall was.
        breach(world, room, at, now);
        world.saved.m_77762_();
        return true;
    }

    static int pascalsOf(double kpa) {
        // Negative or NaN pressure reads as 0, and very large values are capped at
        // Integer.MAX_VALUE.
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, Math.round(kpa * 1000)));
    }

    /** 区块已载入，且方块受红石充能。 */
    static boolean powered(ServerLevel level, BlockPos pos) {
        // The area check covers the block and 2 blocks to each side horizontally, so reading
        // neighbour signals cannot load chunks.
        return level.m_46832_(pos.m_7918_(-2, 0, -2), pos.m_7918_(2, 0, 2))
                && level.m_276867_(pos);
    }

    /** 排气口放气、泄压阀泄压、过滤器滤气。 */
    static void ventAndRelieve(World world, Room room) {
        Found found = room.found;
        if (found.vents().length == 0 && found.valves().length == 0 && found.filters().length == 0) return;
        ServerLevel level = world.level;

        // Vents push their stored gas into the room until the pressure set on the vent is reached.
        // A redstone signal disables them.
        for (long pos : found.vents()) {
            BlockPos at = new BlockPos(Rules.x(pos), Rules.y(pos), Rules.z(pos));
            LevelChunk chunk = level.m_7726_().m_7131_(at.m_123341_() >> 4, at.m_123343_() >> 4);
            if (chunk == null || !(chunk.m_7702_(at) instanceof GasValves.VentEntity vent)) continue;
            BlockState state = chunk.m_8055_(at);
            if (!state.m_61138_(GasValves.SETTING) || powered(level, at)) continue;
            String gas = vent.gas();
            double give = GasValves.Rules.vented(room.kilopascals(),
                    GasValves.Rules.kilopascals(state.m_61143_(GasValves.SETTING)),
                    room.volume, vent.held() / 1000.0, 10.0);
            if (gas == null || !(give > 0)) continue;
            // The gas the vent gives up is split into parts by GasValves.Rules.split and added to
            // the room through take().
            take(room, GasValves.Rules.split(gas, vent.take(give)));
            GasFlow.stream(level, at, GasFlow.into(room, at), give, false);
            world.saved.m_77762_();
        }

        for (long pos : found.valves()) {
            BlockPos at = new BlockPos(Rules.x(pos), Rules.y(pos), Rules.z(pos));
            LevelChunk chunk = level.m_7726_().m_7131_(at.m_123341_() >> 4, at.m_123343_() >> 4);
            if (chunk == null) continue;
            BlockState state = chunk.m_8055_(at);
            if (!(state.m_60734_() instanceof GasValves.ValveBlock)) continue;
            // A powered valve relieves down to outside pressure. An unpowered one relieves down to
            // its own setting.
            double set = powered(level, at) ? outsideKpa(level)
                    : GasValves.Rules.kilopascals(state.m_61143_(GasValves.SETTING));
            double out = GasValves.Rules.relieved(room.kilopascals(), set,
                    room.volume, 100.0);
            double all = Rules.units(room.air(), room.others);
            if (!(out > 0) || !(all > 0)) continue;
            // Every gas is reduced by the same fraction. For example, relieving 20 units out of
            // 200 keeps 0.9 of each.
            double keep = Math.max(0, 1 - out / all);
            room.set(new Rules.Air(room.oxygen * keep, room.co2 * keep));
            room.others = Rules.scaled(room.others, keep);
            world.saved.m_77762_();
            level.m_5594_(null, at, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.4f, 1.8f);
            GasFlow.stream(level, at, GasFlow.outOf(level, room, at), out, false);
        }

        // A filter moves up to 10 units per second of its chosen gas out of the room into its own
        // store. Power disables it.
        for (long pos : found.filters()) {
            BlockPos at = new BlockPos(Rules.x(pos), Rules.y(pos), Rules.z(pos));
            LevelChunk chunk = level.m_7726_().m_7131_(at.m_123341_() >> 4, at.m_123343_() >> 4);
            if (chunk == null || !(chunk.m_7702_(at) instanceof GasValves.FilterEntity filter)) continue;
            BlockState state = chunk.m_8055_(at);
            if (!state.m_61138_(GasValves.GAS) || powered(level, at)) continue;
            String gas = GasValves.Rules.filterGas(state.m_61143_(GasValves.GAS));
            double out = GasValves.Rules.filtered(heldOf(room, gas), 10.0);
            if (!(out > 0)) continue;
            filter.keep(GasValves.fluidOf(gas), out);
            remove(room, gas, out);
            GasFlow.stream(level, at, GasFlow.into(room, at), out, true);
            world.saved.m_77762_();
        }
    }

    /**
     * Oxygen and CO2 live in their own fields, and every other gas lives in others.
     */
    static double heldOf(Room room, String gas) {
        return switch (gas) {
            case "oxygen" -> room.oxygen;
            case "carbon_dioxide" -> room.co2;
            default -> room.others.getOrDefault(gas, 0.0);
        };
    }

    /**
     * Goes through less() for other gases, so a gas reduced to zero is removed from the map.
     */
    static void remove(Room room, String gas, double units) {
        switch (gas) {
            case "oxygen" -> room.oxygen = Math.max(0, room.oxygen - units);
            case "carbon_dioxide" -> room.co2 = Math.max(0, room.co2 - units);
            default -> room.others = Rules.less(room.others, Map.of(gas, units));
        }
    }

    /**
     * 燃气燃烧，烫伤与点燃，再隔墙散热。
     */
    static void combust(World world, Room room, boolean lit, long now) {
        // With fire turned off, only the heat exchange through the walls runs.
        if (!UniverseNumbers.airFire) {
            room.kelvin = Rules.walled(room.kelvin, outsideKelvin(world.level),
                    room.volume, outsideKpa(world.level) <= 0);
            return;
        }

        boolean ignited = false;
        // Fuels burn in map iteration order, and each one sees the oxygen and total left after the
        // fuels before it.
        for (var entry : Rules.FUELS.entrySet()) {
            double held = room.others.getOrDefault(entry.getKey(), 0.0);
            if (!(held > 0)) continue;

            // Any open flame in the room (lit) can ignite a gas whatever the temperature. Without
            // a flame, the gas must be at or above its self-ignition temperature.
            Rules.Combustion combustion = Rules.combustion(entry.getKey(), held, room.oxygen,
                    Rules.units(room.air(), room.others), room.kelvin, lit);
            Rules.Fire fire = combustion.fire();
            if (fire.fuel() <= 0) continue;

            room.others = Rules.less(room.others, Map.of(entry.getKey(), fire.fuel()));
            // Water vapour goes into others, so it counts toward pressure and total units.
            if (fire.water() > 0) room.others.merge("water_vapour", fire.water(), Double::sum);
            take(room, combustion.made());
            room.set(new Rules.Air(Math.max(0, room.oxygen - fire.oxygen()),
                    room.co2 + fire.co2()));
            // The rise is added directly, capped at MOST_KELVIN.
            room.kelvin = Math.min(Rules.MOST_KELVIN, room.kelvin + fire.kelvin());
            ignited = true;
        }

        ServerLevel level = world.level;
        if (ignited) {
            world.saved.m_77762_();
            AABB box = room.aabb();
            level.m_8767_(ParticleTypes.f_123744_, box.m_82399_().f_82479_, box.m_82399_().f_82480_,
                    box.m_82399_().f_82481_, 60, box.m_82362_() / 4, box.m_82376_() / 4, box.m_82385_() / 4, 0.05);
            level.m_5594_(null, BlockPos.m_274446_(box.m_82399_()),
                    SoundEvents.f_11874_, SoundSource.BLOCKS, 1f, 0.6f);
            for (ServerPlayer player : level.m_6907_()) {
                if (roomOfHead(world, player) == room) {
                    player.m_5661_(Component.m_237115_("message.teldavo_realm_expansion.air.ignited")
                            .m_130940_(ChatFormatting.RED), true);
                }
            }
        }

        // 滚烫的空气让房里的生灵着火。
        if (room.kelvin >= Rules.SCALDING_KELVIN) {
            for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                    room.aabb().m_82400_(1), LivingEntity::m_6084_)) {
                if (roomOfHead(world, entity) == room) entity.m_20254_(5);
            }
        }

        // Kindling runs before wall cooling, so it uses this second's temperature after
        // combustion.
        kindle(world, room);
        // Cooling through the walls runs last, and more slowly when the outside pressure is 0
        // (vacuum).
        room.kelvin = Rules.walled(room.kelvin, outsideKelvin(world.level),
                room.volume, outsideKpa(world.level) <= 0);
    }

    /**
     * 点着的灵炉往房里放热。
     */
    static void warm(World world, Room room) {
        // A heater adds its watts only while its state has a lit property that is true and its
        // block entity is still present. The watts come from its persistent data, limited to
        // ±1,000,000.
        long[] heaters = room.found.heaters();
        if (heaters.length == 0) return;
        double total = Rules.units(room.air(), room.others);
        if (!(total > 0)) return;

        ServerLevel level = world.level;
        double watts = 0;
        for (long key : heaters) {
            int x = Rules.x(key), y = Rules.y(key), z = Rules.z(key);
            LevelChunk chunk = level.m_7726_().m_7131_(x >> 4, z >> 4);
            if (chunk == null) continue;
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = chunk.m_8055_(pos);
            if (!state.m_204336_(AIR_HEATERS)) continue;
            if (!state.m_61138_(BlockStateProperties.f_61443_)
                    || !state.m_61143_(BlockStateProperties.f_61443_)) continue;
            BlockEntity be = chunk.m_7702_(pos);
            if (be == null || be.m_58901_()) continue;
            watts += Rules.watts(be.getPersistentData().m_128451_(HEAT_WATTS));
        }
        // No heat means no change and no save. Negative totals cool the room.
        if (watts == 0) return;

        room.kelvin = Rules.warmed(room.kelvin, watts, total);
        world.saved.m_77762_();
    }

    /** 冰冷的房间冻住房里的生灵。 */
    static void freeze(World world, Room room) {
        // Only entities that can freeze are affected, and their frozen ticks are raised through
        // Rules.frozen each second.
        for (LivingEntity entity : world.level.m_6443_(
                LivingEntity.class, room.aabb().m_82400_(1),
                LivingEntity::m_6084_)) {
            if (roomOfHead(world, entity) != room) continue;
            if (!entity.m_142079_()) continue;
            entity.m_146917_(Rules.frozen(entity.m_146888_(),
                    entity.m_146891_()));
        }
    }

    /**
     * 房里够热又有氧，就在可燃墙前放火。
     */
    static void kindle(World world, Room room) {
        // Picks random kindling spots, with repeats possible. A fire is placed only where the spot
        // is still air, its neighbourhood is loaded and the chosen fire state can survive there.
        long[] walls = room.found.kindling();
        double oxygen = Rules.share(room.oxygen, room.volume);
        int count = Rules.kindled(walls.length, room.kelvin,
                oxygen >= UniverseNumbers.airLowOxygen);
        if (count <= 0) return;

        ServerLevel level = world.level;
        for (int i = 0; i < count; i++) {
            long at = walls[level.f_46441_.m_188503_(walls.length)];
            BlockPos pos = new BlockPos(Rules.x(at), Rules.y(at), Rules.z(at));
            LevelChunk chunk = level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            if (chunk == null || !chunk.m_8055_(pos).m_60795_()) continue;
            if (!level.m_46832_(pos.m_7918_(-1, 0, -1), pos.m_7918_(1, 0, 1))) continue;

            BlockState flame = BaseFireBlock.m_49245_(level, pos);
            if (flame.m_60710_(level, pos)) level.m_7731_(pos, flame, 3);
        }
    }

    /** 氧过浓与毒气。 */
    static void poison(Room room, List<LivingEntity> breathers) {
        // Too much oxygen applies two status effects to each breather, every second.
        if (Rules.oxygenToxic(room.oxygen, room.volume, room.kelvin)) {
            for (LivingEntity e : breathers) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, true, true));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0, false, true, true));
                if (e instanceof ServerPlayer player) {
                    player.m_5661_(Component.m_237115_("message.teldavo_realm_expansion.air.too_rich")
                            .m_130940_(ChatFormatting.DARK_GREEN), true);
                }
            }
        }

        Rules.Poison poison = Rules.poison(room.others, Rules.units(room.air(), room.others),
                room.kilopascals());
        if (poison == null) return;

        int strength = Rules.poisonStrength(poison.times());
        Component gas = Component.m_237115_("message.teldavo_realm_expansion.gas." + poison.gas());
        for (LivingEntity e : breathers) {
            // Every qualifying gas applies the base effect. A second effect is added at amplifier
            // 0 for 10 times the limit and amplifier 1 for 100 times.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 0, false, true, true));
            if (strength > 0) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, strength - 1, false, true, true));
            }
            if (e instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237110_("message.teldavo_realm_expansion.air.poison", gas)
                        .m_130940_(ChatFormatting.DARK_GREEN), true);
            }
        }
    }

    static final ResourceKey<DamageType> IMMORTAL_BANE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("teldavo_realm_expansion", "immortal_bane"));
    /**
     * The most frames one airlock pass counts, which caps the gas carried at 10 × carry percent.
     */
    static final int MOST_PASSED = 10;

    /** 化灵瘴化去灵气；仙祸瘴夺命，不论呼不呼吸。 */
    static void miasma(World world, Room room, List<LivingEntity> breathers) {
        // Both miasma ratios use the same partial-pressure formula as poison(), with their own ppm
        // marks.
        double total = Rules.units(room.air(), room.others);
        double kpa = room.kilopascals();
        double qi = Rules.times(room.others.getOrDefault(Rules.QI_DISSOLVING, 0.0), total, kpa, Rules.QI_DISSOLVING_PPM);
        double bane = Rules.times(room.others.getOrDefault(Rules.IMMORTAL_BANE, 0.0), total, kpa, Rules.IMMORTAL_BANE_PPM);

        if (qi >= 1) {
            Component gas = Component.m_237115_("message.teldavo_realm_expansion.gas.qi_dissolving_miasma");
            for (LivingEntity e : breathers) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60,
                        Rules.poisonStrength(qi), false, true, true));
                if (e instanceof ServerPlayer player) {
                    // Qi is drained only from players, with the multiple passed to
                    // CultivationBridge.dissolve. Other breathers only get the effect.
                    CultivationBridge.dissolve(player, qi);
                    player.m_5661_(Component.m_237110_("message.teldavo_realm_expansion.air.qi_dissolving", gas)
                            .m_130940_(ChatFormatting.DARK_PURPLE), true);
                }
            }
        }

        if (!(bane >= 1)) return;
        ServerLevel level = world.level;
        Component gas = Component.m_237115_("message.teldavo_realm_expansion.gas.immortal_bane_miasma");
        // Immortal bane ignores breathing: every living entity whose head is in the room is
        // checked, except armour stands, creative or spectator players, and those QiShield counts
        // as suited.
        for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                room.aabb().m_82400_(1), LivingEntity::m_6084_)) {
            if (roomOfHead(world, entity) != room) continue;
            boolean armourStand = entity instanceof ArmorStand;
            boolean watching = entity instanceof Player p
                    && (p.m_7500_() || p.m_5833_());
            if (!Rules.baneTakes(armourStand, watching, QiShield.suited(entity))) continue;
            eat(level, entity, Rules.lifeTaken(entity.m_21233_(), bane));
            if (entity instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237110_("message.teldavo_realm_expansion.air.immortal_bane", gas)
                        .m_130940_(ChatFormatting.DARK_RED), true);
            }
        }
    }

    /** 扣去生命；不够扣就以仙祸致死。 */
    static void eat(ServerLevel level, LivingEntity entity, float life) {
        // Health is lowered directly while more than the loss remains. Otherwise a kill-level hit
        // from the custom damage type runs the normal death path.
        if (!(life > 0)) return;
        if (entity.m_21223_() > life) {
            entity.m_21153_(entity.m_21223_() - life);
        } else {
            entity.m_6469_(new DamageSource(
                    level.m_9598_().m_175515_(Registries.f_268580_)
                            .m_246971_(IMMORTAL_BANE)), Float.MAX_VALUE);
        }
    }

    /** 把气加进房里。 */
    static void take(Room room, Map<String, Double> gases) {
        // Only positive amounts are added. Oxygen and CO2 are not capped here.
        for (var entry : gases.entrySet()) {
            double units = entry.getValue();
            if (!(units > 0)) continue;
            switch (entry.getKey()) {
                case "oxygen" -> room.oxygen += units;
                case "carbon_dioxide" -> room.co2 += units;
                default -> room.others.merge(entry.getKey(), units, Double::sum);
            }
        }
    }

    /** 墙是否吃紧。 */
    static boolean straining(World world, Room room) {
        // Uses the same conditions as burst(), so straining never shows for a room that cannot
        // burst.
        if (!UniverseNumbers.airBurst || room.breached || room.cells == null) return false;
        return Rules.straining(room.kilopascals(), outsideKpa(world.level),
                Rules.capacity(room.found.weakest(), room.volume, UniverseNumbers.airWallStrength));
    }

    // ---- 扫洗 ------------------------------------------------------------------

    /**
     * 点着的扫洗器洗去二氧化碳，各自记账。
     */
    static Rules.Air scrub(World world, Room room, Rules.Air before, long now) {
        long[] scrubbers = room.found.scrubbers();
        // Less than one unit of CO2 is not worth splitting. Scrubbers then do nothing and record
        // nothing.
        if (scrubbers.length == 0 || !(before.co2() >= 1)) return before;

        ServerLevel level = world.level;
        List<BlockEntity> working = new ArrayList<>(scrubbers.length);
        for (long pos : scrubbers) {
            int x = Rules.x(pos), y = Rules.y(pos), z = Rules.z(pos);
            LevelChunk chunk = level.m_7726_().m_7131_(x >> 4, z >> 4);
            if (chunk == null) continue;
            BlockPos at = new BlockPos(x, y, z);
            BlockState state = chunk.m_8055_(at);
            // A scrubber works only while it is tagged, lit and has a block entity that is not
            // removed. The share index follows this filtered list.
            if (!state.m_204336_(AIR_SCRUBBERS) || !lit(state)) continue;
            BlockEntity unit = chunk.m_7702_(at);
            if (unit != null && !unit.m_58901_()) working.add(unit);
        }
        if (working.isEmpty()) return before;

        // The turn is game seconds, so the leftover unit rotates among scrubbers one step each
        // second.
        long[] shares = Rules.scrubbed(before.co2(), working.size(), Rules.SCRUBBER_CO2, now / SECOND);
        long removed = 0;
        for (int i = 0; i < shares.length; i++) {
            if (shares[i] <= 0) continue;
            tellScrubber(working.get(i), shares[i], now);
            removed += shares[i];
        }
        return Rules.cleared(before, removed);
    }

    static void tellScrubber(BlockEntity unit, long removed, long now) {
        CompoundTag data = unit.getPersistentData();
        // The lifetime total saturates instead of overflowing. The timestamp records the last tick
        // with work. setChanged makes the block entity save.
        data.m_128356_(SCRUBBED_CO2, Rules.added(data.m_128454_(SCRUBBED_CO2), removed));
        data.m_128356_(SCRUBBED_AT, now);
        unit.m_6596_();
    }

    /** 火把、熔炉、营火、火、岩浆各有几处在烧。 */
    static int[] burning(ServerLevel level, Found found) {
        // Furnaces and campfires count only when lit. Torches, fire and lava count simply by being
        // present.
        int[] out = new int[5];
        for (long pos : found.flames()) {
            BlockState state = level.m_8055_(new BlockPos(Rules.x(pos), Rules.y(pos), Rules.z(pos)));
            switch (kindOf(state)) {
                case TORCH -> out[0]++;
                case FURNACE -> out[1] += lit(state) ? 1 : 0;
                case CAMPFIRE -> out[2] += lit(state) ? 1 : 0;
                case FIRE -> out[3]++;
                case LAVA -> out[4]++;
                default -> {
                }
            }
        }
        return out;
    }

    static boolean lit(BlockState state) {
        return state.m_61138_(BlockStateProperties.f_61443_) && state.m_61143_(BlockStateProperties.f_61443_);
    }

    /** 缺氧时灭掉火把、营火与火。 */
    static void putOut(ServerLevel level, Found found) {
        // Torches are destroyed with drops, and campfires are unlit. Fire is removed. Furnaces and
        // lava are left alone.
        for (long pos : found.flames()) {
            BlockPos at = new BlockPos(Rules.x(pos), Rules.y(pos), Rules.z(pos));
            BlockState state = level.m_8055_(at);
            switch (kindOf(state)) {
                case TORCH -> level.m_46961_(at, true);
                case CAMPFIRE -> {
                    if (lit(state)) {
                        level.m_7731_(at, state.m_61124_(CampfireBlock.f_51227_, false), 3);
                        level.m_5594_(null, at, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.5f, 1f);
                    }
                }
                case FIRE -> {
                    level.m_7471_(at, false);
                    level.m_5594_(null, at, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.5f, 1f);
                }
                default -> {
                }
            }
        }
    }

    /** 点着的制氧器有几台。 */
    static int litMakers(ServerLevel level, Found found) {
        int lit = 0;
        for (long pos : found.makers()) {
            BlockState state = level.m_8055_(new BlockPos(Rules.x(pos), Rules.y(pos), Rules.z(pos)));
            if (state.m_204336_(AIR_MAKERS) && state.m_61138_(BlockStateProperties.f_61443_)
                    && state.m_61143_(BlockStateProperties.f_61443_)) {
                lit++;
            }
        }
        return lit;
    }

    // ---- 呼吸 ----------------------------------------------------------------

    /** 这个生灵这一秒吃掉多少氧。 */
    static double breathOf(World world, LivingEntity entity) {
        // Armour stands, undead, entities with unending qi, and creative or spectator players use
        // no oxygen.
        boolean player = entity instanceof Player;
        // 盔甲架、亡灵、灵气无尽者、创造与旁观的玩家不呼吸。
        boolean breathes = !(entity instanceof ArmorStand)
                && entity.m_6336_() != MobType.f_21641_
                && !QiShield.Rules.unending(QiShield.capacityOf(entity))
                && (!(entity instanceof Player p) || !p.m_7500_() && !p.m_5833_());

        boolean moving = false;
        // Movement is the horizontal distance since last second's sample. A player with no sample
        // yet counts as not moving.
        if (player) {
            double[] before = world.lastSeen.get(entity.m_20148_());
            if (before != null) {
                double dx = entity.m_20185_() - before[0];
                double dz = entity.m_20189_() - before[1];
                moving = Rules.moving(Math.sqrt(dx * dx + dz * dz));
            }
        }

        return Rules.breath(breathes, player, entity.m_20142_(), moving,
                UniverseNumbers.breathRest, UniverseNumbers.breathWalk,
                UniverseNumbers.breathSprint, UniverseNumbers.breathCreature);
    }

    /**
     * 给玩家看读数；不在房里时隔一阵从头所在处找新房。
     */
    static void look(World world, ServerPlayer player, long now) {
        // lastSeen is stored before anything else, so even spectators get a sample.
        world.lastSeen.put(player.m_20148_(), new double[]{player.m_20185_(), player.m_20189_()});

        if (player.m_5833_()) {
            hide(player);
            return;
        }

        Room room = roomOfHead(world, player);
        if (room != null) {
            double oxygen = Rules.share(room.oxygen, room.volume);
            double co2 = Rules.share(room.co2, room.volume);
            // Readout codes: 5 breached, 8 straining, 4 unbreathable, 3 thin, 7 pressurized, 2
            // normal. Outside any room sends 1, and 0 hides. The order means a breach outranks
            // every other state.
            byte state;
            if (room.breached) {
                state = 5;
            } else if (straining(world, room)) {
                state = 8;
            } else if (!Rules.breathable(oxygen, co2,
                    UniverseNumbers.airLowOxygen, UniverseNumbers.airHighCo2)) {
                state = 4;
            } else if (Rules.thin(oxygen, co2, UniverseNumbers.airThinOxygen,
                    UniverseNumbers.airLowOxygen, UniverseNumbers.airHighCo2)) {
                state = 3;
            } else if (pressurized(room)) {
                state = 7;
            } else {
                state = 2;
            }
            // When AirSuits.keeping is true for this player, the room readout is not sent.
            if (!AirSuits.keeping(player, now)) show(player, readout(state, room));
            return;
        }

        if (!AirSuits.keeping(player, now)) show(player, new AirRoomPacket((byte) 1, 0, 0, 0));

        Long next = world.nextLook.get(player.m_20148_());
        if (next != null && now < next) return;
        // The cooldown is set before probing, so a full search queue still waits the whole probe
        // interval.
        world.nextLook.put(player.m_20148_(), now + (long) Math.max(1, UniverseNumbers.airProbeSeconds) * SECOND);

        BlockPos head = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_());
        // Probes from the head's cell. A cell that is not air gives no new search.
        look(world, head, null);
    }

    static AirRoomPacket readout(byte state, Room room) {
        boolean shown = UniverseNumbers.showAirFigures;
        int[] figures = Rules.readoutFigures(shown, room.volume, room.oxygen, room.co2,
                UniverseNumbers.airFullOxygen);
        // The packet carries the shown flag, and the figures are zero when hidden.
        return new AirRoomPacket(state, figures[0], figures[1], figures[2], shown);
    }

    static void show(ServerPlayer player, AirRoomPacket packet) {
        SHOWN.add(player.m_20148_());
        RealmExpansionNetwork.sendTo(player, packet);
    }

    static void hide(ServerPlayer player) {
        if (SHOWN.remove(player.m_20148_())) {
            RealmExpansionNetwork.sendTo(player, new AirRoomPacket((byte) 0, 0, 0, 0));
        }
    }

    // ---- 气闸 ------------------------------------------------------------------

    /**
     * 生灵碰到气闸框：记下它从哪边来、穿过了几块框。
     */
    static void inFrame(ServerLevel level, BlockPos pos, LivingEntity entity) {
        // Called while an entity touches a frame. The first touch records the side it came from,
        // and later touches add frames.
        if (!UniverseNumbers.airRooms || entity == null) return;
        World world = existing(level);
        if (world == null || !inScope(level)) return;

        Pass pass = world.passing.get(entity.m_20148_());
        // A new pass is started only for a new UUID or a different entity object. The original
        // from side is kept for the whole pass.
        if (pass == null || pass.who != entity) {
            pass = new Pass(entity, sideOf(world, entity, true));
            world.passing.put(entity.m_20148_(), pass);
        }
        if (pass.frames.size() < MOST_PASSED) pass.frames.add(pos.m_121878_());
    }

    /** 生灵在哪一边：房号、外面，或说不清。 */
    static int sideOf(World world, LivingEntity entity, boolean entering) {
        // 刚进框时头已在框里，就看上一刻的位置。
        BlockPos point = BlockPos.m_274561_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
        // When entering, the head is usually already in the frame, so the previous tick's position
        // at eye height is used to find where the entity came from.
        if (entering && frameAt(world.level, point)) {
            point = BlockPos.m_274561_(entity.f_19854_,
                    entity.f_19855_ + entity.m_20192_(), entity.f_19856_);
        }

        LevelChunk chunk = world.level.m_7726_().m_7131_(point.m_123341_() >> 4, point.m_123343_() >> 4);
        // An unloaded chunk, a point still in a frame, or a solid block all give SIDE_UNTOLD, and
        // moves() then carries nothing.
        if (chunk == null || frameAt(world.level, point)) return Rules.SIDE_UNTOLD;

        Room room = world.at(point.m_123341_(), point.m_123342_(), point.m_123343_());
        if (room != null) return room.id;

        int code = code(chunk.m_8055_(point), world.level, point);
        // A point that is in no room and not solid counts as open outside.
        return code == Rules.SOLID ? Rules.SIDE_UNTOLD : Rules.SIDE_OPEN;
    }

    static boolean frameAt(ServerLevel level, BlockPos pos) {
        LevelChunk chunk = level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk != null && chunk.m_8055_(pos).m_60734_() instanceof AirlockFrame.FrameBlock;
    }

    /** 生灵的碰撞箱是否碰着任何一块气闸框。 */
    static boolean inAnyFrame(ServerLevel level, LivingEntity entity) {
        // Shrinking the box by 1e-7 stops an entity standing exactly on a frame's boundary from
        // counting as inside it.
        AABB box = entity.m_20191_().m_82406_(1e-7);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = Mth.m_14107_(box.f_82288_); x <= Mth.m_14107_(box.f_82291_); x++) {
            for (int y = Mth.m_14107_(box.f_82289_); y <= Mth.m_14107_(box.f_82292_); y++) {
                for (int z = Mth.m_14107_(box.f_82290_); z <= Mth.m_14107_(box.f_82293_); z++) {
                    if (frameAt(level, at.m_122178_(x, y, z))) return true;
                }
            }
        }
        return false;
    }

    // ---- 风 ------------------------------------------------------------------

    /**
     * 破了的房，压差够大就起风。
     */
    static void draughts(World world) {
        // Runs every tick, but only for breached rooms with known cells and a stored difference of
        // at least 10 kPa.
        if (!UniverseNumbers.airDraught) return;
        for (Room room : world.rooms()) {
            if (!room.breached || room.cells == null) continue;
            if (!(Math.abs(room.draught) >= Rules.LEAST_DRAUGHT_KPA)) continue;
            draw(world, room);
        }
    }

    /** 会被风带动的实体：旁观者、无碰撞的、死的、创造玩家都不会。 */
    static boolean drawn(Entity entity) {
        // Spectators, no-clip entities, dead entities and creative players are not moved by the
        // draught.
        return !entity.m_5833_() && !entity.f_19794_ && entity.m_6084_()
                && !(entity instanceof Player p && p.m_7500_());
    }

    /**
     * 把房里的实体往破口拉（或推），并在破口处冒烟。
     */
    static void draw(World world, Room room) {
        ServerLevel level = world.level;
        double hx = Rules.x(room.hole) + 0.5;
        double hy = Rules.y(room.hole) + 0.5;
        double hz = Rules.z(room.hole) + 0.5;

        AABB box = new AABB(room.minX, room.minY, room.minZ,
                room.maxX + 1, room.maxY + 1, room.maxZ + 1);
        // Entities are fetched from the room's box, then filtered by the cell at mid-height. A
        // room with null cells uses its whole box.
        for (Entity entity : level.m_6249_(null, box, AirRooms::drawn)) {
            // 按身体中间那格判断在不在房里。
            double mid = entity.m_20186_() + entity.m_20206_() / 2.0;
            if (!room.holds(Mth.m_14107_(entity.m_20185_()),
                    Mth.m_14107_(mid), Mth.m_14107_(entity.m_20189_()))) continue;

            double dx = hx - entity.m_20185_();
            double dy = hy - mid;
            double dz = hz - entity.m_20189_();
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (!(dist > 0)) continue;

            // The stored difference is used as the inside pressure and 0 as outside. A positive
            // value pulls toward the hole, and a negative value pushes away from it.
            double push = Rules.draught(room.draught, 0, dist);
            if (push == 0) continue;

            entity.m_20256_(entity.m_20184_().m_82520_(
                    dx / dist * push, dy / dist * push, dz / dist * push));
            // Flagging the motion as changed makes the new velocity reach clients.
            entity.f_19864_ = true;
        }

        // 隔一刻冒一次烟，顺着风向走。
        if (level.m_46467_() % 2 != 0) return;
        // Smoke spawns within 2 blocks of the hole and moves toward it when the room is losing
        // air, or away from it otherwise. Length is floored at 0.5 so the speed stays bounded.
        double direction = Math.signum(room.draught);
        for (int i = 0; i < 2; i++) {
            double ox = (level.f_46441_.m_188500_() - 0.5) * 4;
            double oy = (level.f_46441_.m_188500_() - 0.5) * 4;
            double oz = (level.f_46441_.m_188500_() - 0.5) * 4;
            double length = Math.max(0.5, Math.sqrt(ox * ox + oy * oy + oz * oz));

            level.m_8767_(ParticleTypes.f_123796_, hx + ox, hy + oy, hz + oz, 0,
                    -ox / length * direction, -oy / length * direction, -oz / length * direction, 0.3);
        }
    }

    // ---- 穿行 ------------------------------------------------------------------

    /**
     * 走出气闸框的生灵，结算它带过去的气。
     */
    static void passings(World world) {
        // An entity that was removed or changed levels drops its pass without carrying gas. One
        // that left every frame settles with the side it ends up on.
        if (world.passing.isEmpty()) return;
        Iterator<Pass> iterator = world.passing.values().iterator();
        while (iterator.hasNext()) {
            Pass pass = iterator.next();
            LivingEntity entity = pass.who;
            if (entity.m_213877_() || entity.m_9236_() != world.level) {
                iterator.remove();
                continue;
            }
            if (inAnyFrame(world.level, entity)) continue;

            iterator.remove();
            settle(world, pass, sideOf(world, entity, false));
        }
    }

    /** 把一口气从来处挪到去处；放过气的就不带。 */
    static void settle(World world, Pass pass, int to) {
        // Worked example: 3 frames at a 50% carry move 1.5 units. Leaving a 100-cell room with 20
        // oxygen removes 0.3 oxygen plus 1.5% of each other gas.
        double units = Rules.pocketUnits(pass.frames.size(), UniverseNumbers.airlockCarryPercent);
        if (!Rules.moves(pass.from, to, pass.vented, units)) return;

        Rules.Air carried = Rules.Air.NONE;
        Map<String, Double> carriedOthers = Map.of();
        Room from = pass.from > Rules.SIDE_OPEN ? world.saved.rooms.get(pass.from) : null;
        if (from != null) {
            carried = Rules.pocketOf(from.air(), from.volume, units);
            from.set(Rules.without(from.air(), carried));
            // Other gases leave in the same volume share as oxygen and CO2.
            carriedOthers = Rules.scaled(from.others, Math.min(1, units / Math.max(1, from.volume)));
            from.others = Rules.less(from.others, carriedOthers);
        } else if (pass.from == Rules.SIDE_OPEN) {
            // 从外面来，带的是外界的空气。
            carried = Rules.filled(outsideOf(world.level), units);
            carriedOthers = Rules.scaled(outsideOthersOf(world.level), units);
        }

        // Venting discards the pocket after it has been taken from the source, so the gas is lost,
        // not moved.
        if (pass.vented) {
            carried = Rules.Air.NONE;
            carriedOthers = Map.of();
        }

        Room into = to > Rules.SIDE_OPEN ? world.saved.rooms.get(to) : null;
        if (into != null) {
            into.set(Rules.with(into.air(), carried, into.volume));
            into.others = Rules.joined(into.others, carriedOthers);

            // The warning fires only for players entering a known room whose incoming pocket is
            // over the CO2 limit.
            if (pass.who instanceof ServerPlayer player
                    && Rules.foul(carried, units, UniverseNumbers.airHighCo2)) {
                player.m_5661_(Component.m_237115_("message.teldavo_realm_expansion.airlock.carried")
                        .m_130940_(ChatFormatting.GOLD), true);
            }
        }
        world.saved.m_77762_();
    }

    /**
     * 玩家在气闸里放气；没在穿行就返回 false。
     */
    static boolean vent(ServerLevel level, ServerPlayer player) {
        // Only marks the current pass, and the effect applies at settle(). False when there is no
        // state for the level or no matching pass.
        World world = existing(level);
        Pass pass = world == null ? null : world.passing.get(player.m_20148_());
        if (pass == null || pass.who != player) return false;
        pass.vented = true;
        return true;
    }

    // ---- 事件 ----------------------------------------------------------------

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Placing a block only marks nearby rooms and players. Any search or remeasure happens on
        // later ticks.
        if (SpaceSwitch.dormant() && !told(event.getLevel())) return;
        if (event.getLevel() instanceof Level level) {
            touched(level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (SpaceSwitch.dormant() && !told(event.getLevel())) return;
        if (event.getLevel() instanceof Level level) {
            touched(level, event.getPos());
        }
    }

    /**
     * Every block the explosion affects is passed on, so a blast can mark many rooms at once.
     */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (SpaceSwitch.dormant() && !told(event.getLevel())) return;
        Level level = event.getLevel();
        if (!(level instanceof ServerLevel server) || existing(server) == null) return;

        for (BlockPos pos : event.getAffectedBlocks()) {
            touched(level, pos);
        }
    }

    /** 开关门也算方块变了。 */
    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        // Client-side calls are ignored. Only right-clicks on door, trapdoor or fence-gate blocks
        // mark nearby rooms. The door check in upkeep() covers doors switched in other ways.
        if (SpaceSwitch.dormant() && !told(event.getLevel())) return;
        Level level = event.getLevel();
        if (level.m_5776_() || !(level instanceof ServerLevel server) || existing(server) == null) return;
        if (kindOf(level.m_8055_(event.getPos())) == DOOR) {
            touched(level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        // The entry is removed only if it belongs to this exact level instance, so a newer
        // instance's state is never dropped.
        if (event.getLevel() instanceof ServerLevel level) {
            World world = WORLDS.get(level.m_46472_());
            if (world != null && world.level == level) WORLDS.remove(level.m_46472_());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The shown flag, probe cooldown, movement sample and any airlock pass of the player are
        // cleared in every level. A pass in progress carries no gas.
        UUID id = event.getEntity().m_20148_();
        SHOWN.remove(id);
        for (World world : WORLDS.values()) {
            world.nextLook.remove(id);
            world.lastSeen.remove(id);
            world.passing.remove(id);
        }
    }
}
