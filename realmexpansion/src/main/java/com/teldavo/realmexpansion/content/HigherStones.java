/*
 * Defines a ladder of edible spirit-stone items above those of SpiritStoneLevels. Rules holds the
 * pure arithmetic: coordinates, registry names, qi worth as powers of ten, and condensing counts.
 * The outer class registers one item per coordinate and routes lookups, tooltips and events
 * through those rules. A stone is addressed everywhere by (tier, grade, level); nameOf builds a
 * registry name from that triple and parse reads it back. Eating goes through HigherStone's use
 * methods, lightning on a dropped supreme level-nine stack is handled in onLightning, and register
 * must be called once with the mod bus so both the items and the static handler are wired up.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.equipment.EquipmentQiRestorationHelper;
import com.teldavo.realmexpansion.config.StoneConfig;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The higher-rank spirit stones: four tiers of five grades, nine levels each.
 * The lowest of them, immortal inferior, is not registered here — it is the
 * supreme grade of {@link SpiritStoneLevels}.
 *
 * <p>Eating a stone restores its qi and, from a configured level on, grants
 * cultivation. Lightning striking a stack of a tier's supreme level-nine stones
 * turns every nine of them into one first stone of the next tier.
 *
 * <h2>The tiers</h2>
 * {@code immortal → divine → primordial → chaos}, inferior at the bottom of each,
 * supreme at the top.
 */
public final class HigherStones {

	private HigherStones() {}

	/** Ladder arithmetic and names, independent of the registry. */
	public static final class Rules {

		private Rules() {}

		/** Levels per grade — nine, same as the lowest grade. */
		public static final int LEVELS = 9;

		// ---- The tiers — index order is rank order ------------------------------------

		public static final String[] TIERS = {"immortal", "divine", "primordial", "chaos"};

		// Tier indices. Tier/grade 0 is immortal_inferior.
		public static final int IMMORTAL = 0, DIVINE = 1, PRIMORDIAL = 2, CHAOS = 3;

		/** Grade names, lowest first. */
		public static final String[] GRADES = {"inferior", "mid", "high", "top", "supreme"};

		/** Grade names used by the chaos tier instead of {@link #GRADES}. */
		public static final String[] CHAOS_GRADES = {"low", "mid", "high", "top", "supreme"};

		/**
		 * FIRST and SUPREME are grade indices, 0 and 4; CHAOS_GRADES has the same length as
		 * GRADES, so both index ranges agree.
		 */
		public static final int FIRST = 0, SUPREME = GRADES.length - 1;
		/**
		 * FIRST_POWER is the exponent that power() gives immortal inferior, tier 0 grade 0.
		 */
		public static final int FIRST_POWER = 8, TIER_STEP_POWER = 4;

		/** Qi per ise unit. */
		public static final long QI_PER_ISE = 1_000L;

		/** Nine stones struck by lightning make one of the next tier. */
		public static final int CONDENSE = 9;
		/**
		 * An index into WaterGrade.values(): climbs requires at least this water grade, and
		 * details names that grade in the tooltip.
		 */
		public static final int CLIMB_WATER = 6;
		/**
		 * Tiers from this index up, primordial and chaos, count as unstable.
		 */
		public static final int FIRST_UNSTABLE = 2;

		/**
		 * Bounds check shared by almost every rule: tier 0..3, grade 0..4, level 1..9. It still
		 * admits immortal inferior; ours is what excludes it.
		 */
		public static boolean real(int tier, int grade, int level) {
			return tier >= 0 && tier < TIERS.length
					&& grade >= 0 && grade < GRADES.length
					&& level >= 1 && level <= LEVELS;
		}

		/** True when {@link HigherStones} should carry this item.
		 *  {@code immortal_inferior} is not registered here: those stones are
		 *  {@link SpiritStoneLevels}' own. */
		public static boolean ours(int tier, int grade, int level) {
			return real(tier, grade, level) && (tier != IMMORTAL || grade != FIRST);
		}

		/**
		 * Returns an empty string for an out-of-range grade rather than throwing. The tier only
		 * chooses the word list, so grade 0 reads low in chaos and inferior in any other tier.
		 */
		public static String gradeWord(int tier, int grade) {
			if (grade < 0 || grade >= GRADES.length) return "";
			return tier == CHAOS ? CHAOS_GRADES[grade] : GRADES[grade];
		}

		/** Registry name of a stone; immortal inferior gets the short form. */
		public static String nameOf(int tier, int grade, int level) {
			// No bounds check here: an out-of-range tier throws from the array index, so callers
			// pass coordinates that real accepts. Example: (1, 2, 7) gives
			// divine_high_spirit_stone_7 and (3, 0, 1) gives chaos_low_spirit_stone_1.
			if (tier == IMMORTAL && grade == FIRST) {
				return "immortal_spirit_stone_" + level;
			}
			return TIERS[tier] + "_" + gradeWord(tier, grade) + "_spirit_stone_" + level;
		}

		/**
		 * Inverse of nameOf for the stones registered here, returning {tier, grade, level} or
		 * null. Each prefix is tried in turn, and the name must be exactly one character longer,
		 * so only a single-digit level can match. A non-digit yields a value outside 1..9, which
		 * ours rejects. Example: divine_mid_spirit_stone_4 yields {1, 1, 4}.
		 */
		public static int[] parse(String path) {
			if (path == null) return null;
			for (int tier = 0; tier < TIERS.length; tier++) {
				for (int grade = 0; grade < GRADES.length; grade++) {
					if (tier == IMMORTAL && grade == FIRST) continue;   // SpiritStoneLevels
					String head = TIERS[tier] + "_" + gradeWord(tier, grade) + "_spirit_stone_";
					if (!path.startsWith(head) || path.length() != head.length() + 1) continue;
					int level = path.charAt(head.length()) - '0';
					return ours(tier, grade, level) ? new int[] {tier, grade, level} : null;
				}
			}
			return null;
		}

		/** The power of ten giving one level-one stone's worth. Strictly increasing
		 *  across tiers and grades, so comparing powers compares stones. */
		public static int power(int tier, int grade) {
			// A tier adds 8 and a grade at most 4, so the ranges never overlap: immortal supreme
			// is 12 and divine inferior is 16. The largest, chaos supreme, is 36, far past what a
			// long can hold, hence the BigInteger arithmetic below.
			return FIRST_POWER + 8 * tier + grade;
		}

		public static BigInteger levelOne(int tier, int grade) {
			return BigInteger.TEN.pow(power(tier, grade));
		}

		/**
		 * Worth grows linearly with level inside a grade: immortal mid (power 9) at level 3 holds
		 * 3 × 10^9 qi. Invalid coordinates are worth zero rather than throwing.
		 */
		public static BigInteger qi(int tier, int grade, int level) {
			return real(tier, grade, level)
					? levelOne(tier, grade).multiply(BigInteger.valueOf(level))
					: BigInteger.ZERO;
		}

		/**
		 * Integer division by QI_PER_ISE, so the 3 × 10^9 example is 3,000,000 ise; any remainder
		 * is dropped.
		 */
		public static BigInteger ise(int tier, int grade, int level) {
			return qi(tier, grade, level).divide(BigInteger.valueOf(QI_PER_ISE));
		}

		// ---- The climb ----------------------------------------------------------------

		public static int[] condensesInto(int tier, int grade) {
			// The next grade within the same tier. It is null at supreme, because leaving a tier
			// is tierStep's job, and null for out-of-range input.
			return tier >= 0 && tier < TIERS.length && grade >= 0 && grade < SUPREME
					? new int[] {tier, grade + 1} : null;
		}

		/** A tier's supreme level-nine stone steps to the next tier's first level-one
		 *  stone; null anywhere else and above chaos. */
		public static int[] tierStep(int tier, int grade, int level) {
			// The result always has grade 0 and level 1: immortal supreme 9 gives {1, 0, 1},
			// divine inferior level 1.
			return real(tier, grade, level) && grade == SUPREME && level == LEVELS
					&& tier < CHAOS ? new int[] {tier + 1, 0, 1} : null;
		}

		/**
		 * Counts whole groups of CONDENSE in a stack; together with unstruck it splits a count, so
		 * 20 gives 2 made and 2 left. A non-positive count gives zero for both.
		 */
		public static int struck(int count) {
			return count <= 0 ? 0 : count / CONDENSE;
		}

		public static int unstruck(int count) {
			return count <= 0 ? 0 : count % CONDENSE;
		}

		/**
		 * Level 9 never climbs, since there is no tenth level to step to.
		 */
		public static boolean climbs(int level, int water) {
			return level >= 1 && level < LEVELS && water >= CLIMB_WATER;
		}

		public static boolean unstable(int tier) {
			return tier >= FIRST_UNSTABLE && tier < TIERS.length;
		}

		/** A positive worth capped just below {@code Long.MAX_VALUE}; zero for null or
		 *  non-positive worth. */
		public static long clampLong(BigInteger worth) {
			// Null is treated like non-positive worth, so callers may pass the zero qi of invalid
			// coordinates. Larger values are lowered to the cap, never wrapped.
			if (worth == null || worth.signum() <= 0) return 0L;
			BigInteger most = BigInteger.valueOf(Long.MAX_VALUE - 7);
			return worth.min(most).longValue();
		}

		/** Cultivation granted on eating: {@code percent}% of one level-one worth for each
		 *  level from {@code max(2, fromLevel)} up to this one, capped to a {@code long}. */
		public static long cultivationOnUse(int tier, int grade, int level, int fromLevel, int percent) {
			if (!real(tier, grade, level)) return 0L;
			// Level 1 never grants cultivation, whatever the config says. Example: immortal mid
			// level 5 with fromLevel 3 and percent 10 counts levels 3..5, so 10^9 × 3 × 10 / 100 =
			// 3 × 10^8 before clamping and tens.
			int first = Math.max(2, fromLevel);
			if (level < first || percent <= 0) return 0L;
			BigInteger levels = BigInteger.valueOf(level - first + 1L);
			BigInteger whole = levelOne(tier, grade).multiply(levels)
					.multiply(BigInteger.valueOf(percent)).divide(BigInteger.valueOf(100));
			// The clamp comes before tens, so every stone whose share exceeds the cap ends up with
			// the same value.
			return SpiritStoneLevels.Rules.tens(clampLong(whole));
		}

		// ---- Naming & numbers ----------------------------------------------------------

		/** Short reading of a figure, the same as the lower stones print. */
		public static String brief(BigInteger figure) {
			return SpiritStoneLevels.Rules.brief(figure);
		}

		public static String brief(long figure) {
			return SpiritStoneLevels.Rules.brief(figure);
		}

		/**
		 * Inserts thousands separators into the digits of the absolute value and re-adds the sign
		 * at the end. A comma goes before index i when the digits still to come are a multiple of
		 * three, so 1234567 gives 1,234,567.
		 */
		public static String group(BigInteger figure) {
			String digits = figure.abs().toString();
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < digits.length(); i++) {
				if (i > 0 && (digits.length() - i) % 3 == 0) out.append(',');
				out.append(digits.charAt(i));
			}
			return figure.signum() < 0 ? "-" + out : out.toString();
		}

		// ---- Colour ----------------------------------------------------------------------

		/** One tint per tier, not per grade. */
		public static final int[] COLOUR = {0xFFF2C8, 0xFFC830, 0x6C8CFF, 0xC070FF};

		/**
		 * Unknown tiers fall back to a plain white tint.
		 */
		public static int colour(int tier) {
			return tier >= 0 && tier < COLOUR.length ? COLOUR[tier] : 0xFFFFFF;
		}
	}

	// ============================ the stones ============================

	public static final DeferredRegister<Item> ITEMS =
			DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

	/**
	 * Maps registry name to deferred item. The static block below fills it in tier, grade, level
	 * order, and that is the order all() returns.
	 */
	private static final Map<String, RegistryObject<Item>> STONES = new LinkedHashMap<>();
	static {
		for (int tier = 0; tier < Rules.TIERS.length; tier++) {
			for (int grade = 0; grade < Rules.GRADES.length; grade++) {
				for (int level = 1; level <= Rules.LEVELS; level++) {
					if (!Rules.ours(tier, grade, level)) continue;
					// The supplier runs later and may capture only effectively final values, so
					// fixed copies are taken on each pass.
					int t = tier, g = grade, l = level;
					String name = Rules.nameOf(t, g, l);
					STONES.put(name, ITEMS.register(name, () -> new HigherStone(t, g, l)));
				}
			}
		}
	}

	/**
	 * Returns an unmodifiable snapshot, so callers cannot alter the map.
	 */
	public static List<RegistryObject<Item>> all() {
		return List.copyOf(STONES.values());
	}

	/** Null for coordinates {@link Rules} would refuse to hold. Immortal inferior is
	 *  served by the supreme grade of {@link SpiritStoneLevels}. */
	public static Item item(int tier, int grade, int level) {
		if (!Rules.real(tier, grade, level)) return null;
		// Valid coordinates that are not ours can only be immortal inferior, which maps to grade 4
		// of SpiritStoneLevels at the same level.
		if (!Rules.ours(tier, grade, level)) return SpiritStoneLevels.item(4, level);
		RegistryObject<Item> held = STONES.get(Rules.nameOf(tier, grade, level));
		// Also null when a name was never registered.
		return held == null ? null : held.get();
	}

	/** Adds every higher stone, then the unstable ones, to the creative tab. */
	static void fillTab(CreativeModeTab.Output out) {
		for (int tier = 0; tier < Rules.TIERS.length; tier++) {
			for (int grade = 0; grade < Rules.GRADES.length; grade++) {
				// Probing level 1 skips the immortal inferior grade as a whole, because for valid
				// levels ours depends only on tier and grade.
				if (!Rules.ours(tier, grade, Rules.FIRST + 1)) continue;
				for (int level = Rules.FIRST + 1; level <= Rules.LEVELS; level++) {
					Item stone = item(tier, grade, level);
					if (stone != null) out.m_246326_(stone);
				}
			}
		}
		// Unstable stones come after every ladder stone in the tab.
		UnstableStones.fillTab(out);
	}

	// ============================ the lookup ============================

	/** Where in the ladder a stack stands. Supreme-grade {@code SpiritStoneLevels}
	 *  stones count as immortal inferior. */
	public record Rung(int tier, int grade, int level) {

		/**
		 * Uses the same formula as Rules.qi, so an immortal inferior rung is priced like any
		 * other.
		 */
		public BigInteger worth() {
			return Rules.qi(tier, grade, level);
		}
	}

	public static Rung rungOf(ItemStack stack) {
		if (stack == null || stack.m_41619_()) return null;
		// A registered stone carries its own coordinates. Anything else is asked of
		// SpiritStoneLevels, where only grade 4 counts, as tier 0 grade 0; empty stacks and other
		// lower stones give null.
		if (stack.m_41720_() instanceof HigherStone stone) {
			return new Rung(stone.tier, stone.grade, stone.level);
		}
		SpiritStoneLevels.Rung low = SpiritStoneLevels.rungOf(stack);
		return low != null && low.grade() == 4
				? new Rung(Rules.IMMORTAL, Rules.FIRST, low.level()) : null;
	}

	/** Climbable means a higher stone below the top level. */
	static boolean climbable(ItemStack stack) {
		// Immortal inferior stones are not HigherStone instances, so they are never climbable
		// here.
		return stack != null && stack.m_41720_() instanceof HigherStone stone && stone.level < Rules.LEVELS;
	}

	// ============================ the stone ============================

	/** Edible and fireproof. Eating hands over the level's qi and, from the configured
	 *  level on, cultivation; one stone is used up unless the eater is in creative. */
	public static final class HigherStone extends Item {

		/**
		 * Fixed at registration and read by the eating, tooltip and climb code.
		 */
		final int tier, grade, level;

		HigherStone(int tier, int grade, int level) {
			super(new Properties().m_41497_(Rarity.EPIC).m_41486_());
			this.tier = tier;
			this.grade = grade;
			this.level = level;
		}

		public int tier() { return tier; }

		public int grade() { return grade; }

		public int level() { return level; }

		@Override
		public int m_8105_(ItemStack stack) {
			// Same use time as the supreme loose spirit stone, 32 ticks if it has none.
			Item own = SpiritStoneBlocks.looseStone(WaterGrade.Stone.SUPREME);
			// A fresh stack of that item is built only to ask its use time; a non-positive answer
			// also falls back.
			int ticks = own == null ? 0 : own.m_8105_(new ItemStack(own));
			return ticks > 0 ? ticks : 32;
		}

		@Override
		public UseAnim m_6164_(ItemStack stack) {
			return UseAnim.EAT;
		}

		/** Always glints. */
		@Override
		public boolean m_5812_(ItemStack stack) {
			return true;
		}

		@Override
		public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
			// Only starts the eating; the effect lands in the finish method below once the use
			// time runs out, and the held stack is returned as it is.
			player.m_6672_(hand);
			return InteractionResultHolder.m_19096_(player.m_21120_(hand));
		}

		@Override
		public ItemStack m_5922_(ItemStack stack, Level world, LivingEntity who) {
			// Qi, cultivation, the message and the sound happen only on the server and only for
			// server players.
			if (!world.f_46443_ && who instanceof ServerPlayer player) {
				// The BigInteger worth is clamped to a long before restoring, and the message
				// reports what restore returns, not the stone's full worth.
				long gained = EquipmentQiRestorationHelper.restore(player, Rules.clampLong(Rules.qi(tier, grade, level)));
				// The long cultivation is narrowed with intTens before absorb. Absorb is skipped
				// at zero, and its result picks which of the two messages is sent.
				int grows = SpiritStoneLevels.Rules.intTens(Rules.cultivationOnUse(
						tier, grade, level, StoneConfig.cultivationFromLevel(), StoneConfig.cultivationPercent()));
				boolean grew = grows > 0 && CultivationBridge.absorb(player, grows);
				Component name = stack.m_41786_();
				player.m_5661_(grew
						? Component.m_237110_("message.teldavo_realm_expansion.spirit_stone_level.taken_grown",
								SpiritStoneLevels.Rules.brief(gained), name, SpiritStoneLevels.Rules.brief(grows))
						: Component.m_237110_("message.teldavo_realm_expansion.spirit_stone_level.taken",
								SpiritStoneLevels.Rules.brief(gained), name), true);
				// Pitch rises with level, from 0.65 at level 1 to 1.05 at level 9.
				world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
						SoundEvents.f_144243_, SoundSource.PLAYERS, 0.5F, 0.6F + 0.05F * level);
			}
			// Runs on both sides so that client and server shrink the stack alike; creative
			// players keep the stone.
			if (who instanceof Player player && !player.m_150110_().f_35937_) {
				stack.m_41774_(1);
			}
			return stack;
		}

		@Override
		public void m_7373_(ItemStack stack, Level world, List<Component> lines, TooltipFlag flag) {
			super.m_7373_(stack, world, lines, flag);
			// The stone's lines follow the base tooltip.
			lines.addAll(details(tier, grade, level));
		}
	}

	// ============================ chrome ============================

	/** The level line with its slices, tinted by tier. */
	static MutableComponent describe(int tier, int level) {
		// Shows the level out of LEVELS with the slices text appended, tinted by tier rather than
		// by grade.
		return Component.m_237110_("tooltip.teldavo_realm_expansion.spirit_stone_level.level",
				level, Rules.LEVELS)
				.m_130946_(" " + SpiritStoneLevels.Rules.slices(level))
				.m_130938_(style -> style.m_178520_(Rules.colour(tier)));
	}

	/**
	 * Builds the tooltip body in a fixed order: level, held qi, cultivation, climb or full, tier
	 * step, unstable lines, then the hint. StoneConfig is read on every call, so config changes
	 * show up without touching the items.
	 */
	static List<Component> details(int tier, int grade, int level) {
		List<Component> out = new ArrayList<>();
		out.add(describe(tier, level));

		BigInteger qi = Rules.qi(tier, grade, level);
		// Only the immortal tier also shows its worth in ise.
		out.add(tier == Rules.IMMORTAL
				? Component.m_237110_("tooltip.teldavo_realm_expansion.spirit_stone_level.holds_ise",
						Rules.brief(Rules.ise(tier, grade, level)), Rules.brief(qi))
						.m_130940_(ChatFormatting.GRAY)
				: Component.m_237110_("tooltip.teldavo_realm_expansion.spirit_stone_level.holds",
						Rules.brief(qi)).m_130940_(ChatFormatting.GRAY));

		long grows = Rules.cultivationOnUse(tier, grade, level,
				StoneConfig.cultivationFromLevel(), StoneConfig.cultivationPercent());
		// The cultivation line is left out when the config and the level give none.
		if (grows > 0L) {
			out.add(Component.m_237110_("tooltip.teldavo_realm_expansion.spirit_stone_level.grows",
					SpiritStoneLevels.Rules.brief(grows)).m_130940_(ChatFormatting.GREEN));
		}

		// A level-nine stone reads as full. Below that, the climb line appears only while steeping
		// is enabled.
		if (level >= Rules.LEVELS) {
			out.add(Component.m_237115_("tooltip.teldavo_realm_expansion.spirit_stone_level.full")
					.m_130940_(ChatFormatting.GOLD));
		} else if (StoneConfig.steeping()) {
			Component in = Component.m_237115_(WaterGrade.values()[Rules.CLIMB_WATER].nameKey());
			int seconds = StoneConfig.steepSeconds();
			// A whole number of minutes reads as minutes and anything else as seconds: 120 shows 2
			// minutes, 90 shows 90 seconds.
			out.add((seconds % 60 == 0
					? Component.m_237110_("tooltip.teldavo_realm_expansion.spirit_stone_level.climbs_minutes",
							in, seconds / 60)
					: Component.m_237110_("tooltip.teldavo_realm_expansion.spirit_stone_level.climbs_seconds",
							in, seconds)).m_130940_(ChatFormatting.AQUA));
		}

		// Only supreme level-nine stones below chaos get the lightning hint, which names CONDENSE
		// and the target's display name.
		int[] step = Rules.tierStep(tier, grade, level);
		if (step != null) {
			Item into = item(step[0], step[1], step[2]);
			if (into != null) {
				out.add(Component.m_237110_(STRUCK_HINT_KEY, Rules.CONDENSE,
						new ItemStack(into).m_41786_()).m_130940_(ChatFormatting.YELLOW));
			}
		}

		out.addAll(UnstableStones.lines(tier));
		out.add(Component.m_237115_("tooltip.teldavo_realm_expansion.spirit_stone_level.hint")
				.m_130940_(ChatFormatting.DARK_GRAY));
		return out;
	}

	// ============================ the climb ============================

	static final String KEY = "teldavo_realm_expansion.higher_stone.";
	/**
	 * The struck hint and the struck message share one key stem and differ only in the tooltip or
	 * message prefix.
	 */
	static final String STRUCK_HINT_KEY = "tooltip." + KEY + "struck";
	static final String STRUCK_KEY = "message." + KEY + "struck";
	/** How far away the nearest player is told about a strike. */
	static final double STRUCK_TOLD_REACH = 30.0;

	/** Lightning never burns one of these stones. Where the stone has a tier step,
	 *  every nine in the stack become one of the next tier; the remainder is dropped
	 *  as its own stack. */
	@SubscribeEvent
	public static void onLightning(EntityStruckByLightningEvent event) {
		// Handles only dropped item entities, and only on the server.
		if (!(event.getEntity() instanceof ItemEntity item) || item.m_9236_().f_46443_) return;
		// rungOf also counts supreme SpiritStoneLevels stones, so those are spared here too.
		Rung rung = rungOf(item.m_32055_());
		if (rung == null) return;

		event.setCanceled(true);   // the stones are not destroyed by lightning

		// Cancelling happened first, so stones without a step, such as chaos supreme or any level
		// below nine, are spared but left unchanged.
		int[] step = Rules.tierStep(rung.tier(), rung.grade(), rung.level());
		if (step == null || !(item.m_9236_() instanceof ServerLevel level)) return;
		try {
			strikeInto(level, item, step);
		} catch (RuntimeException threw) {
			// A failed strike is ignored; the lightning stays cancelled.
		}
	}

	private static void strikeInto(ServerLevel level, ItemEntity item, int[] step) {
		ItemStack was = item.m_32055_();
		// With 20 stones, made is 2 and left is 2; the next-tier item comes from item() at the
		// stepped coordinates.
		int made = Rules.struck(was.m_41613_());
		if (made <= 0) return;   // eight and under: not enough to make one
		Item into = item(step[0], step[1], step[2]);
		if (into == null) return;
		int left = Rules.unstruck(was.m_41613_());
		Component from = was.m_41786_();

		// The struck entity itself is reused for the new stones, so it keeps its position; the new
		// stack starts without the old stack's tag.
		item.m_32045_(new ItemStack(into, made));
		if (left > 0) {
			// The remainder is a copy of the original stack, so it keeps its item and tag, and it
			// spawns as a separate entity at the same spot.
			ItemStack rest = was.m_41777_();
			rest.m_41764_(left);
			ItemEntity stays = new ItemEntity(level, item.m_20185_(), item.m_20186_(), item.m_20189_(), rest);
			stays.m_32060_();
			level.m_7967_(stays);
		}

		level.m_8767_(ParticleTypes.f_175830_, item.m_20185_(), item.m_20186_() + 0.5,
				item.m_20189_(), 40, 0.4, 0.4, 0.4, 0.2);
		level.m_8767_(ParticleTypes.f_123810_, item.m_20185_(), item.m_20186_() + 0.5,
				item.m_20189_(), 20, 0.3, 0.6, 0.3, 0.05);
		level.m_5594_(null, item.m_20183_(), SoundEvents.f_11736_, SoundSource.BLOCKS, 1.0F, 0.6F);

		// Only the single nearest player within STRUCK_TOLD_REACH is told. The count reported is
		// CONDENSE × made, 18 for a stack of 20, not the whole stack.
		Player near = level.m_45924_(item.m_20185_(), item.m_20186_(), item.m_20189_(), STRUCK_TOLD_REACH, false);
		if (near != null) {
			near.m_5661_(Component.m_237110_(STRUCK_KEY, Rules.CONDENSE * made, from, made,
					new ItemStack(into).m_41786_()), false);
		}
	}

	/** Raises a dropped higher stone one level, keeping its count and tag. */
	static void climb(ServerLevel level, ItemEntity item) {
		// Only HigherStone items climb. At level 9, item() rejects level 10 and returns null, so
		// nothing changes.
		if (!(item.m_32055_().m_41720_() instanceof HigherStone stone)) return;
		Item next = item(stone.tier, stone.grade, stone.level + 1);
		if (next == null) return;
		ItemStack was = item.m_32055_();
		ItemStack now = new ItemStack(next, was.m_41613_());
		// Any tag is copied onto the new stack, so the two stacks never share one.
		if (was.m_41783_() != null) now.m_41751_(was.m_41783_().m_6426_());
		item.m_32045_(now);
		level.m_8767_(ParticleTypes.f_123810_, item.m_20185_(), item.m_20186_() + 0.4,
				item.m_20189_(), 10, 0.3, 0.2, 0.3, 0.04);
		// Pitch follows the new level, from 0.66 at level 2 up to 1.22 at level 9.
		level.m_5594_(null, item.m_20183_(), SoundEvents.f_144243_, SoundSource.BLOCKS,
				0.7F, 0.5F + 0.08F * (stone.level + 1));
		// Only the nearest player within 16 blocks hears of the climb.
		Player near = level.m_45924_(item.m_20185_(), item.m_20186_(), item.m_20189_(), 16.0, false);
		if (near != null) {
			near.m_5661_(Component.m_237110_("message.teldavo_realm_expansion.spirit_stone_level.climbed",
					was.m_41786_(), stone.level + 1), true);
		}
	}

	/**
	 * Both steps are needed: the deferred register must join the mod bus before registration runs,
	 * and the class goes on the game bus so that the static onLightning handler receives events.
	 */
	public static void register(IEventBus modBus) {
		ITEMS.register(modBus);
		MinecraftForge.EVENT_BUS.register(HigherStones.class);
	}
}
