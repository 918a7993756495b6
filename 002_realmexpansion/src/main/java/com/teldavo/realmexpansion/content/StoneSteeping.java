package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.config.StoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Spirit-stone steeping: a dropped spirit stone below level 9 that lies in or on a Spiritual Water
 * source climbs one level once it has steeped long enough, as decided by {@link SpiritStoneLevels.Rules}.
 *
 * <p>A stone dropped while sneaking is flagged as set down, see {@link #resting}.
 */
public final class StoneSteeping {
  private StoneSteeping() {}

  static final String RESTING_KEY = "teldavo_realm_expansion.steeping";

  /** Ticks between the small particle pulses while a stone steeps. */
  static final int PULSE_TICKS = 40;

  /** Per-dimension ceiling on watched stones, so a pathological fill cannot grow this without bound. */
  static final int WATCH_CAP = 256;

  static final String SET_DOWN_KEY = "message.teldavo_realm_expansion.spirit_stone_level.set_down";
  static final String CLIMBED_KEY = "message.teldavo_realm_expansion.spirit_stone_level.climbed";

  @SubscribeEvent
  public static void onToss(ItemTossEvent event) {
    var player = event.getPlayer();
    var item = event.getEntity();
    if (player == null || item == null || player.m_9236_().f_46443_) return;
    // Only a sneaking drop flags the stone as set down.
    if (player.m_6144_() && climbable(item.m_32055_())) {
      item.getPersistentData().m_128379_(RESTING_KEY, true);
      player.m_5661_(Component.m_237110_(SET_DOWN_KEY, item.m_32055_().m_41786_()), true);
    }
  }

  // ---- Per-world registry, fed by entity join/leave rather than an every-item scan. ----

  /** Climbable stones currently being watched, by level key -> (entity id -> steeping clock). */
  private static final Map<String, Map<Integer, Soak>> WATCHED = new HashMap<>();

  static final class Soak {
    long ticks;
  }

  /** True when {@code item} was flagged as set down by {@link #onToss}. */
  public static boolean resting(ItemEntity item) {
    return item != null && item.getPersistentData().m_128471_(RESTING_KEY);
  }

  /** True when the stone carries a climbable rung and so is worth watching. */
  static boolean climbable(ItemStack stack) {
    var rung = SpiritStoneLevels.rungOf(stack);
    return rung != null && rung.level() < 9;
  }

  @SubscribeEvent
  public static void onEntityJoin(EntityJoinLevelEvent event) {
    if (event.getLevel().f_46443_) return;
    if (event.getEntity() instanceof ItemEntity item && climbable(item.m_32055_())) {
      var map = WATCHED.computeIfAbsent(key(event.getLevel()), k -> new HashMap<>());
      if (map.size() >= WATCH_CAP) return;
      // An already watched stone keeps its clock.
      map.putIfAbsent(item.m_19879_(), new Soak());
    }
  }

  @SubscribeEvent
  public static void onEntityLeave(EntityLeaveLevelEvent event) {
    if (event.getLevel().f_46443_) return;
    var map = WATCHED.get(key(event.getLevel()));
    if (map != null) map.remove(event.getEntity().m_19879_());
  }

  @SubscribeEvent
  public static void onLevelTick(TickEvent.LevelTickEvent event) {
    if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
    var map = WATCHED.get(key(level));
    if (map == null || map.isEmpty() || !StoneConfig.steeping()) return;
    steep(level, map);
  }

  @SubscribeEvent
  public static void onLevelUnload(LevelEvent.Unload event) {
    if (event.getLevel().m_5776_()) return;
    WATCHED.remove(key(event.getLevel()));
  }

  private static String key(LevelAccessor level) {
    return level instanceof Level real ? real.m_46472_().m_135782_().toString() : String.valueOf(level);
  }

  /** Snapshot of the watched stones, so the map may change while they are stepped. */
  static List<Map.Entry<Integer, Soak>> candidates(Map<Integer, Soak> map) {
    return new ArrayList<>(map.entrySet());
  }

  private static void steep(ServerLevel level, Map<Integer, Soak> map) {
    for (var it = candidates(map).iterator(); it.hasNext(); ) {
      var entry = it.next();
      var ent = level.m_6815_(entry.getKey());
      if (!(ent instanceof ItemEntity item) || item.m_213877_() || !climbable(item.m_32055_())) {
        map.remove(entry.getKey());
        continue;
      }
      var rung = SpiritStoneLevels.rungOf(item.m_32055_());
      var s = entry.getValue();
      if (!SpiritStoneLevels.Rules.climbs(rung.grade(), rung.level(), waterAt(level, item))) {
        s.ticks = 0; // left the water (or the water emptied): the clock starts over
        continue;
      }
      s.ticks++;
      if (!SpiritStoneLevels.Rules.ready(s.ticks, StoneConfig.steepSeconds())) {
        if (s.ticks % PULSE_TICKS == 0) stir(level, item, rung.level());
        continue;
      }
      s.ticks = 0;
      climb(level, item, rung);
    }
  }

  /** The grade of the water source this stone stands in or on, or -1. */
  private static int waterAt(Level level, ItemEntity item) {
    var pos = item.m_20183_();
    var at = SpiritualWater.tierOf(level.m_8055_(pos));
    if (at != null) return at.ordinal();
    var under = SpiritualWater.tierOf(level.m_8055_(pos.m_7495_()));
    return under == null ? -1 : under.ordinal();
  }

  /** A small particle pulse while a stone steeps; higher levels give a few more. */
  private static void stir(ServerLevel level, ItemEntity item, int filled) {
    level.m_8767_(ParticleTypes.f_123810_, item.m_20185_(), item.m_20186_() + 0.3, item.m_20189_(),
        1 + filled / 3, 0.15, 0.1, 0.15, 0.01);
  }

  private static void climb(ServerLevel level, ItemEntity item, SpiritStoneLevels.Rung rung) {
    Item next = SpiritStoneLevels.item(rung.grade(), rung.level() + 1);
    if (next == null) return;
    var was = item.m_32055_();
    var now = new ItemStack(next, was.m_41613_());
    // The stack's tag carries over to the stone it becomes.
    if (was.m_41783_() != null) now.m_41751_(was.m_41783_().m_6426_());
    item.m_32045_(now);
    level.m_8767_(ParticleTypes.f_123810_, item.m_20185_(), item.m_20186_() + 0.4, item.m_20189_(), 10, 0.3, 0.2, 0.3, 0.04);
    level.m_8767_(ParticleTypes.f_123748_, item.m_20185_(), item.m_20186_() + 0.5, item.m_20189_(), 4, 0.3, 0.2, 0.3, 0.0);
    level.m_5594_(null, item.m_20183_(), SoundEvents.f_144243_,
        SoundSource.BLOCKS, 0.7f, 0.9f + 0.08f * (rung.level() + 1));

    Player near = level.m_45924_(item.m_20185_(), item.m_20186_(), item.m_20189_(), 16, false);
    if (near != null) {
      near.m_5661_(Component.m_237110_(CLIMBED_KEY, was.m_41786_(), rung.level() + 1), true);
    }
  }
}
