/*
 * Works out which situational places apply to a player as a bit mark, sums their shares, and adds
 * that to the cultivation mod's shown chance. `placedTotal` reads the mark and stores it under the
 * player's UUID for `lastMark`. Only when the share is non-zero does it fetch the display total
 * and the locked flag from `BreakthroughOdds` and apply `Rules.placed`. Each place check runs in
 * its own guard, so a failing check drops only its own bit.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.block.spirit.SpiritVeinCoreBlockEntity;
import com.teldavo.cultivation.cultivation.BreakthroughChance;
import com.teldavo.cultivation.cultivation.CultivationData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Where a breakthrough is attempted shifts its chance: near a spirit vein or in a blessed
 * place it rises, in the Nether or during or just after a fight it falls.
 */
public final class BreakthroughPlaces {
	private BreakthroughPlaces() {
	}

	/** The pure reckonings of place. */
	public static final class Rules {
		private Rules() {
		}

		/** The places' bits, in the order of {@link #NAMES} and {@link #SHARES}. */
		public static final int VEIN = 1;
		public static final int BLESSED = 1 << 1;
		public static final int NETHER = 1 << 2;
		public static final int BATTLE = 1 << 3;
		public static final int FIGHT = 1 << 4;

		/** The places' names. */
		public static final String[] NAMES = {"vein", "blessed", "nether", "battle", "fight"};

		/** Each place's share of the chance, in percentage points. */
		public static final int[] SHARES = {10, 10, -10, -10, -10};

		/** How far a spirit vein core may be, in blocks. */
		public static final int VEIN_REACH = 20;

		/** How many ticks after a hit the player still counts as in battle. */
		public static final int BATTLE_TICKS = 600;
		/** How many ticks after a hit the player still counts as fighting. */
		public static final int FIGHT_TICKS = 100;

		/** The highest chance a place may raise to. */
		static final double CAP = 95;

		/** The sum of the shares of every place in a mark. */
		public static int share(int mark) {
			int share = 0;
			// Example: VEIN, NETHER and FIGHT set (0b10101) give 10 - 10 - 10 = -10. Battle and
			// fight often both apply, which stacks to -20.
			for (int i = 0; i < SHARES.length; i++) if ((mark & 1 << i) != 0) share += SHARES[i];
			return share;
		}

		/** The shown chance with a place's share added; easy and locked chances are left alone. */
		public static double placed(int difficulty, boolean locked, double display, int share) {
			// Difficulty 0 is Easy. With a share, the result lies between 0 and 95; for example,
			// 90 plus 10 gives 95, and -5 minus 10 gives 0.
			if (difficulty == 0 || locked || share == 0) return Math.max(0, display);
			return Math.max(0, Math.min(CAP, display + share));
		}

		/** Whether a timestamp lies within the battle window before now. */
		public static boolean fresh(int now, int at) {
			// A stamp of 0 means never hit, and a stamp in the future is rejected. The 600-tick
			// window is inclusive.
			return at > 0 && now >= at && now - at <= BATTLE_TICKS;
		}

		/** Whether a timestamp lies within the fight window before now. */
		public static boolean inFight(int now, int at) {
			return at > 0 && now >= at && now - at <= FIGHT_TICKS;
		}

		/** The indices of the places in a mark, in order. */
		public static int[] places(int mark) {
			// Bits above the five named places are masked out, so the array length matches the
			// loop's count.
			int[] out = new int[Integer.bitCount(mark & ((1 << NAMES.length) - 1))];
			int k = 0;
			for (int i = 0; i < NAMES.length; i++) if ((mark & 1 << i) != 0) out[k++] = i;
			return out;
		}
	}

	/** The last mark read for each player. */
	private static final Map<UUID, Integer> LAST_MARK = new ConcurrentHashMap<>();

	/** The mark last read for the player, or nothing. */
	public static int lastMark(ServerPlayer player) {
		if (player == null) return 0;
		Integer mark = LAST_MARK.get(player.m_20148_());
		return mark == null ? 0 : mark;
	}

	/** The places the player stands in now; each check that fails counts as absent. */
	public static int mark(ServerPlayer player) {
		if (player == null) return 0;
		int mark = 0;
		try { if (overVein(player)) mark |= Rules.VEIN; } catch (Throwable ignored) { }
		try { if (SpiritualWaterAura.blessed(player)) mark |= Rules.BLESSED; } catch (Throwable ignored) { }
		try { if (player.m_9236_().m_46472_() == Level.f_46429_) mark |= Rules.NETHER; } catch (Throwable ignored) { }
		try {
			// Both stamps are compared against the player's own tick count. Since 100 ≤ 600, any
			// fight also sets BATTLE.
			int now = player.f_19797_;
			int taken = player.m_21213_(), struck = player.m_21215_();
			if (Rules.fresh(now, taken) || Rules.fresh(now, struck)) mark |= Rules.BATTLE;
			if (Rules.inFight(now, taken) || Rules.inFight(now, struck)) mark |= Rules.FIGHT;
		} catch (Throwable ignored) { }
		return mark;
	}

	/** Whether a spirit vein core lies within reach, in loaded chunks only. */
	static boolean overVein(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		BlockPos at = player.m_20183_();
		int reach = Rules.VEIN_REACH;
		// The box loop covers every chunk the reach touches, and the squared distance (400) then
		// trims it to a sphere.
		long reachSqr = (long) reach * reach;
		// Shifting right by 4 turns a block coordinate into a chunk coordinate.
		for (int cx = (at.m_123341_() - reach) >> 4; cx <= (at.m_123341_() + reach) >> 4; cx++)
			for (int cz = (at.m_123343_() - reach) >> 4; cz <= (at.m_123343_() + reach) >> 4; cz++) {
				LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
				// Chunks that come back null are skipped, so cores in them are never seen.
				if (chunk == null) continue;
				for (BlockEntity be : chunk.m_62954_().values())
					if (be instanceof SpiritVeinCoreBlockEntity
							&& be.m_58899_().m_123331_(at) <= reachSqr) return true;
			}
		return false;
	}

	/** The breakthrough chance with the place's share added, remembering the mark read. */
	public static double placedTotal(ServerPlayer player, CultivationData data, boolean endlessAllowed) {
		// Fetched first so that it can serve as the fallback on every exit.
		double hundredths = BreakthroughChance.total(data, endlessAllowed);
		int mark = mark(player);
		// The mark is stored even when its share turns out to be 0.
		LAST_MARK.put(player.m_20148_(), mark);
		int share = Rules.share(mark);
		if (share == 0) return hundredths;
		try {
			double display = BreakthroughChance.displayTotal(data, endlessAllowed);
			// The locked flag comes from this mod's own reading, even when that reading's total
			// was replaced.
			boolean locked = BreakthroughOdds.read(player, data, endlessAllowed).locked();
			return Rules.placed(data.getCultivationDifficulty().ordinal(), locked, display, share);
		} catch (Throwable unread) {
			return hundredths;
		}
	}
}
