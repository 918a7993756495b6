package com.teldavo.realmexpansion.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.EmptyPoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Surface placement for structures: one start piece set on the surface read from the generator's
 * {@link NoiseColumn}s, either dry land or open water, instead of at a fixed height.
 */
public final class StructureSites {
  private StructureSites() {}

  public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
      DeferredRegister.create(Registries.f_256938_, "teldavo_realm_expansion");

  public static final RegistryObject<StructureType<Sited>> SITED =
      STRUCTURE_TYPES.register("sited", () -> () -> Sited.CODEC);

  // --- Pure placement rules over column kinds; nothing here touches a Holder or a world. ---
  public static final class Rules {
    private Rules() {}

    /** Sentinel: this column found no site. */
    public static final int NONE = Integer.MIN_VALUE;

    public static final char AIR = 'a', FLUID = 'f', SOLID = 's', OTHER = 'o';

    /** Widest gap between two probe columns across a footprint. */
    public static final int PROBE_STEP = 8;

    /** Share (percent) meaning every probe must find ground. */
    public static final int ALL = 100;

    /** Probes spread evenly across [lo, hi], at most {@code most} apart, endpoints included. */
    public static int[] probes(int lo, int hi, int most) {
      if (hi < lo) { int t = lo; lo = hi; hi = t; }
      int span = hi - lo;
      int step = Math.max(1, most);
      int n = span == 0 ? 1 : (span + step - 1) / step + 1;
      int[] out = new int[n];
      for (int i = 0; i < n; i++) {
        out[i] = n == 1 ? lo : lo + (int) ((long) span * i / (n - 1));
      }
      return out;
    }

    /** Clear rows needed above a surface for a footprint of this height shifted by {@code offset}. */
    public static int headroom(int height, int offset) {
      return Math.max(0, height + offset - 1);
    }

    /** The lowest row read from a column: deep enough below {@code minY} for the solid and water checks. */
    public static int readFrom(int minY, int solidBelow, int maxWater) {
      return minY - Math.max(solidBelow, maxWater + 1) - 1;
    }

    /** The highest row read from a column: {@code maxY} plus the headroom above it. */
    public static int readTo(int maxY, int headroom) {
      return maxY + headroom + 1;
    }

    static char at(char[] column, int base, int y) {
      int i = y - base;
      return i >= 0 && i < column.length ? column[i] : AIR;
    }

    /** Highest SOLID cell in [lowY, highY] with {@code headroom} AIR cells above it and
        {@code solidBelow - 1} more SOLID cells under it, or NONE. */
    public static int landSurface(char[] column, int base, int lowY, int highY, int solidBelow, int headroom) {
      for (int y = highY; y >= lowY; y--) {
        if (at(column, base, y) != SOLID) continue;
        boolean open = true;
        for (int k = 1; k <= headroom && open; k++) open = at(column, base, y + k) == AIR;
        if (!open) continue;
        boolean deep = true;
        for (int k = 1; k < solidBelow && deep; k++) deep = at(column, base, y - k) == SOLID;
        if (deep) return y;
      }
      return NONE;
    }

    /** Top of the first water column found from {@code highY} down, if its depth is in
        [minWater, maxWater] with {@code headroom} AIR above it and SOLID under it; otherwise NONE. */
    public static int seaSurface(char[] column, int base, int lowY, int highY, int minWater, int maxWater, int headroom) {
      // Only a SOLID cell under the water counts as a floor.
      for (int y = highY; y >= lowY; y--) {
        char here = at(column, base, y);
        if (here == AIR) continue;
        if (here != FLUID) return NONE;
        for (int k = 1; k <= headroom; k++) if (at(column, base, y + k) != AIR) return NONE;
        int depth = 0, k = y;
        for (; at(column, base, k) == FLUID && depth <= maxWater; depth++, k--) {}
        return at(column, base, k) == SOLID && depth >= minWater && depth <= maxWater ? y : NONE;
      }
      return NONE;
    }

    /** The site over a probe grid: the lowest found top when at least {@code share} percent of the
        probes found one and the found tops lie within {@code maxStep} of each other, else NONE. With a
        share of 100 any missing probe means NONE. */
    public static int site(int[] tops, int maxStep) { return site(tops, maxStep, 100); }

    public static int site(int[] tops, int maxStep, int share) {
      if (tops == null || tops.length == 0) return NONE;
      int found = 0, low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
      for (int t : tops) {
        if (t == NONE) { if (share >= 100) return NONE; continue; }
        found++;
        low = Math.min(low, t);
        high = Math.max(high, t);
      }
      if (found == 0 || (long) found * 100 < (long) share * tops.length) return NONE;
      return high - low > maxStep ? NONE : low;
    }

    /** True when every cell from {@code fromY} to {@code toY} reads AIR; cells outside the read
        column count as AIR. */
    public static boolean clear(char[] column, int base, int fromY, int toY) {
      for (int y = fromY; y <= toY; y++) if (at(column, base, y) != AIR) return false;
      return true;
    }

    /** The anchor for a chosen structure level, or NONE when the shifted box would leave the build
        range. */
    public static int origin(int site, int offset, int height, int minBuild, int maxBuild) {
      if (site == NONE) return NONE;
      int y = site + offset;
      return y < minBuild || y + height > maxBuild ? NONE : y;
    }
  }

  public enum Ground implements StringRepresentable {
    LAND("land"),
    SEA("sea");

    public static final Codec<Ground> CODEC = StringRepresentable.m_216439_(Ground::values);
    private final String name;

    Ground(String name) { this.name = name; }

    @Override public String m_7912_() { return name; }
  }

  /** One start piece, placed on a land or sea site found between {@code min_y} and {@code max_y}. */
  public static final class Sited extends Structure {
    public static final Codec<Sited> CODEC = RecordCodecBuilder.create(i -> i.group(
        Structure.m_226567_(i),
        StructureTemplatePool.f_210555_.fieldOf("start_pool").forGetter(s -> s.startPool),
        Ground.CODEC.fieldOf("site").forGetter(s -> s.ground),
        // The height band the surface is searched in.
        Codec.intRange(-2048, 2048).fieldOf("min_y").forGetter(s -> s.minY),
        Codec.intRange(-2048, 2048).fieldOf("max_y").forGetter(s -> s.maxY),
        // Largest height difference allowed between the probes' surfaces on land.
        Codec.intRange(0, 64).optionalFieldOf("max_step", 3).forGetter(s -> s.maxStep),
        Codec.intRange(1, 64).optionalFieldOf("solid_below", 2).forGetter(s -> s.solidBelow),
        // Water depth band a SEA site requires.
        Codec.intRange(0, 64).optionalFieldOf("min_water", 0).forGetter(s -> s.minWater),
        Codec.intRange(0, 64).optionalFieldOf("max_water", 0).forGetter(s -> s.maxWater),
        // Added to the found surface to get the anchor (0 = a footprint resting on the surface).
        Codec.intRange(-128, 128).optionalFieldOf("offset", 0).forGetter(s -> s.offset),
        // Percent of the probes that must find ground on land; a SEA site always needs all of them.
        Codec.intRange(1, 100).optionalFieldOf("ground_share", 100).forGetter(s -> s.groundShare)
    ).apply(i, Sited::new));

    private final Holder<StructureTemplatePool> startPool;
    private final Ground ground;
    private final int minY, maxY, maxStep, solidBelow, minWater, maxWater, offset, groundShare;

    public Sited(StructureSettings settings, Holder<StructureTemplatePool> startPool, Ground ground,
                 int minY, int maxY, int maxStep, int solidBelow, int minWater, int maxWater, int offset,
                 int groundShare) {
      super(settings);
      this.startPool = startPool; this.ground = ground;
      this.minY = minY; this.maxY = maxY; this.maxStep = maxStep; this.solidBelow = solidBelow;
      this.minWater = minWater; this.maxWater = maxWater; this.offset = offset;
      this.groundShare = groundShare;
    }

    @Override
    public Optional<GenerationStub> m_214086_(GenerationContext context) {
      WorldgenRandom random = context.f_226626_();
      Rotation rotation = Rotation.m_221990_(random);
      StructurePoolElement element = startPool.m_203334_().m_227355_(random);
      // The empty element means no structure this roll.
      if (element == EmptyPoolElement.f_210175_) return Optional.empty();

      var templates = context.f_226625_();
      var pos = context.f_226628_();
      var chunkCorner = new BlockPos(pos.m_45604_(), 0, pos.m_45605_());
      // Gate on the whole footprint: a grid of probe columns spread across its box.
      BoundingBox box = element.m_214015_(templates, chunkCorner, rotation);
      int height = box.m_162400_() - box.m_162396_() + 1;
      // Clear rows the piece needs above the surface once shifted by the offset.
      int headroom = Rules.headroom(height, offset);

      ChunkGenerator generator = context.f_226622_();
      LevelHeightAccessor heights = context.f_226629_();
      int base = Rules.readFrom(minY, solidBelow, maxWater);
      int top = Rules.readTo(maxY, headroom);
      int[] xs = Rules.probes(box.m_162395_(), box.m_162399_(), Rules.PROBE_STEP);
      int[] zs = Rules.probes(box.m_162398_(), box.m_162401_(), Rules.PROBE_STEP);
      int[] tops = new int[xs.length * zs.length];
      int share = ground == Ground.SEA ? 100 : groundShare;
      // The columns are kept so probes that found no ground can be checked for clearance afterwards.
      char[][] read = new char[tops.length][];
      int n = 0;
      for (int px : xs) for (int pz : zs) {
        NoiseColumn column = generator.m_214184_(px, pz, heights, context.f_226624_());
        char[] kinds = new char[top - base + 1];
        for (int y = base; y <= top; y++) kinds[y - base] = kind(column.m_183556_(y));
        int found = ground == Ground.SEA
            ? Rules.seaSurface(kinds, base, minY, maxY, minWater, maxWater, headroom)
            : Rules.landSurface(kinds, base, minY, maxY, solidBelow, headroom);
        if (found == Rules.NONE && share >= 100) return Optional.empty();
        read[n] = kinds;
        tops[n++] = found;
      }
      // Sea probes must agree exactly. When some land probes may miss, their columns must be clear
      // of the piece above the site.
      int site = Rules.site(tops, ground == Ground.SEA ? 0 : maxStep, share);
      if (site != Rules.NONE && share < 100) {
        int roof = site + offset + height - 1;
        for (int i = 0; i < n; i++) {
          if (tops[i] != Rules.NONE) continue;
          if (!Rules.clear(read[i], base, site + maxStep + 1, roof)) return Optional.empty();
        }
      }
      // Skip the site when the shifted piece would leave the build range.
      int y = Rules.origin(site, offset, height, heights.m_141937_(), heights.m_151558_());
      if (y == Rules.NONE) return Optional.empty();
      BlockPos origin = new BlockPos(chunkCorner.m_123341_(), y, chunkCorner.m_123343_());
      PoolElementStructurePiece tmpl = new PoolElementStructurePiece(templates, element, origin,
          element.m_210540_(), rotation, element.m_214015_(templates, origin, rotation));
      // The start position is the middle of the placed piece's box, at the site height.
      BoundingBox bb = tmpl.m_73547_();
      BlockPos center = new BlockPos((bb.m_162395_() + bb.m_162399_()) / 2, site,
          (bb.m_162398_() + bb.m_162401_()) / 2);
      return Optional.of(new GenerationStub(center, b -> b.m_142679_(tmpl)));
    }

    /** Classifies a block state as AIR, FLUID, SOLID or OTHER for the column scan. */
    private static char kind(BlockState state) {
      if (state.m_60795_()) return Rules.AIR;
      if (!state.m_60819_().m_76178_()) return Rules.FLUID;
      return state.m_280296_() ? Rules.SOLID : Rules.OTHER;
    }

    @Override
    public StructureType<?> m_213658_() {
      return SITED.get();
    }
  }

  public static void register(IEventBus modBus) {
    STRUCTURE_TYPES.register(modBus);
  }
}
