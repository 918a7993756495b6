/*
 * Builds a breakdown of a player's breakthrough chance. `read` gathers every input from the
 * player's cultivation data into an `Ask`, `Rules.of` turns it into `Parts`, and for rolled
 * readings the cultivation mod's own total is compared and swapped in when the two differ. `Rules`
 * holds only arithmetic over fixed tables, so it can be reckoned without a player. Players
 * climbing the heaven ladder skip the roll entirely and go through `Rules.heaven`. The `whole`,
 * `share` and `percent` helpers turn the resulting numbers into shown text.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.BreakthroughAdmission;
import com.teldavo.cultivation.cultivation.BreakthroughChance;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.HongmengPurpleQi;
import com.teldavo.cultivation.cultivation.ProgressionState;
import com.teldavo.cultivation.cultivation.TaixuanOrigin;
import com.teldavo.cultivation.cultivation.beast.TaotieFeeding;
import com.teldavo.cultivation.cultivation.companion.CompanionPractice;
import com.teldavo.cultivation.cultivation.equipment.RelicAccessoryRules;
import com.teldavo.cultivation.cultivation.equipment.RelicStat;
import com.teldavo.cultivation.qinglong.QinglongGifts;
import com.teldavo.realmexpansion.HeavenLadder;
import com.teldavo.realmexpansion.IHeavenState;
import com.teldavo.realmexpansion.PeakIntent;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;

import java.util.Locale;
import java.util.function.DoubleSupplier;

import net.minecraft.server.level.ServerPlayer;

/**
 * Reads a player's breakthrough chance and splits it into its parts. Where the cultivation
 * mod's own total disagrees with this reading, its figure is kept and the parts are marked
 * as unknown.
 */
public final class BreakthroughOdds {
	/** The progression credit key for essence bonuses. */
	static final String ESSENCE = "essence_chance";

	private BreakthroughOdds() {
	}

	/** The pure reckonings for the whole roll and its parts. */
	public static final class Rules {
		private Rules() {
		}

		/** Realm ordinals the rules single out. */
		public static final int MORTAL = 0;
		public static final int QI_REFINING = 1;
		public static final int NASCENT_SOUL = 4;
		public static final int TRIBULATION_TRANSCENDENCE = 9;

		/** Substage ordinals. */
		public static final int EARLY = 0, MIDDLE = 1, LATE = 2, PEAK = 3;

		/** Difficulty ordinals, the number of table columns and the hidden column. */
		public static final int EASY = 0, NORMAL = 1, HARD = 2, INFERNO = 3, COLUMNS = 7, HIDDEN_COLUMN = 6;

		/** Base chances by column: the Mortal realm, and the minor steps read by {@link #base}. */
		public static final int[] ENTRY = {60, 50, 20, 10, 4, 1, 0};
		/**
		 * Indexed by the clamped column like `ENTRY`. `base` lowers these by the substage or Qi
		 * layer and never lets them fall below `MINOR_FLOOR`.
		 */
		public static final int[] MINOR = {80, 70, 45, 30, 18, 12, 14};

		/** Base chances of the major breakthrough, by realm and column. */
		public static final int[][] MAJOR = {
			/* Mortal */               ENTRY,
			/* Qi Refining */          { 40, 32, 14, 8, 4, 2, 1 },
			{ 30, 24, 10, 6, 3, 2, 1 },
			{ 22, 18, 8, 5, 3, 1, 1 },
			/* Nascent Soul */         { 95, 95, 95, 95, 95, 95, 95 },
			{ 16, 12, 6, 4, 2, 1, 1 },
			{ 14, 10, 5, 3, 2, 1, 1 },
			{ 12, 9, 4, 3, 2, 1, 1 },
			{ 10, 8, 4, 2, 2, 1, 1 },
		};

		/** The major base for a realm outside the table. */
		public static final double PAST_THE_TABLE = 95;
		/** The lowest minor base, and how much each substage lowers it. */
		public static final double MINOR_FLOOR = 8, MINOR_STAGE_STEP = 3;
		/** The Qi layer from which the major base applies, and the last layer before the endless steps. */
		public static final long QI_MAJOR_FROM = 13, ETERNAL_PAST = 12;
		/** How much each endless layer lowers the base, and the lowest endless base. */
		public static final double ETERNAL_STEP = 2, ETERNAL_FLOOR = 1;

		/** The flat offset added to the sum, by difficulty. */
		public static final int[] OFFSET = {0, 15, 0, -15};
		/** The points each pill and each failure is worth, by difficulty. */
		public static final int[] PER_STEP = {0, 10, 5, 1};

		/** The highest rolled chance, and a certain one. */
		public static final double CAP = 95, CERTAIN = 100;
		/** The Hongmeng bonus, the relic fraction's scale, and the Qinglong and Taixuan figures. */
		public static final double HONGMENG = 15, RELIC_SCALE = 100, QINGLONG = 10, TAIXUAN = 30;

		public static final int TIERS = 4;
		/** Why a reading has the kind it has. */
		public static final int WHY_NONE = 0, WHY_ROLL = 1, WHY_EASY = 2, WHY_ALWAYS = 3,
				WHY_LAYER = 4, WHY_HEART = 5, WHY_STORM = 6;
		/** The heaven ladder's steps. */
		public static final int HEAVEN_LAYER_UP = 0, HEAVEN_TRIBULATION = 1, HEAVEN_SUMMIT = 2;

		/** What kind of chance a reading shows. */
		public enum Kind {
			/** Nothing to show. */
			NONE,
			/** A rolled chance with its parts. */
			ROLL,
			/** A certain success. */
			CERTAIN,
			/** A trial rather than a roll. */
			TRIAL
		}

		/** Everything the reading needs, already read from the player. */
		public record Ask(boolean open, boolean questionHeart, boolean endless, boolean endlessAllowed,
						  boolean ready, int difficulty, int realm, int stage, long qiLayer, int column,
						  int pills, int failures, long essence, boolean hongmeng, double relic, double qinglong,
						  double taotie, double companion, double taixuan, int step, int steps, boolean leaving,
						  boolean perfect) {}

		/** A reading's total and the parts it was added from. */
		public record Parts(Kind kind, int why, double total, double base, double realmBase, int step,
							int tier, boolean perfect, boolean eternal, long qiLayer, int pills, int perStep,
							int failures, long essence, double hongmeng, double relic, double qinglong,
							double taotie, double companion, double taixuan, int difficulty, int offset,
							boolean locked, boolean ready, boolean known) {
			/** How far the base stands above the realm's own base. */
			public double foundationShare() {
				// Zero whenever `realmBase` was taken from the base itself, which happens when the
				// reading is neither held nor endless. Example: realm 2, early substage, column 1
				// gives a base of 70 against a major base of 24, so the share is 46.
				return base - realmBase;
			}

			/** The parts added together, without the difficulty offset. */
			public double sum() {
				// Hongmeng and relic are already stored as points here (15 or 0, and the relic
				// fraction times 100), so this matches the sum in `displayTotal`. Example: on
				// Normal, perStep is 10, so 2 pills and 1 failure add 30.
				return base + qinglong + perStep * (double) pills + perStep * (double) failures
						+ essence + taotie + companion + hongmeng + taixuan + relic;
			}

			public boolean capped() {
				// Compares the unclamped sum plus offset against the cap. A reading marked unknown
				// by `theirs` never reports capped, because its parts no longer explain its total.
				return kind == Kind.ROLL && known && !locked && sum() + offset > CAP;
			}

			public boolean floored() {
				// Same guards as `capped`; a negative raw sum means the shown total was lifted to
				// 0.
				return kind == Kind.ROLL && known && !locked && sum() + offset < 0;
			}

			/** The same reading with another total. */
			public Parts placed(double total) {
				return new Parts(kind, why, total, base, realmBase, step, tier, perfect, eternal, qiLayer,
						pills, perStep, failures, essence, hongmeng, relic, qinglong, taotie,
						companion, taixuan, difficulty, offset, locked, ready, known);
			}

			/** The same reading carrying the cultivation mod's own total, its parts no longer known to add up. */
			public Parts theirs(double total) {
				// Identical to `placed` except that `known` becomes false, which turns off
				// `capped` and `floored`.
				return new Parts(kind, why, total, base, realmBase, step, tier, perfect, eternal, qiLayer,
						pills, perStep, failures, essence, hongmeng, relic, qinglong, taotie,
						companion, taixuan, difficulty, offset, locked, ready, false);
			}
		}

		/** A reading with nothing to show. */
		public static Parts none() {
			return special(Kind.NONE, WHY_NONE, true);
		}

		/** A reading without parts; certain ones stand at a hundred. */
		public static Parts special(Kind kind, int why, boolean ready) {
			// Every part is zero and `known` stays true. Only the kind, the why code and readiness
			// carry information.
			return new Parts(kind, why, kind == Kind.CERTAIN ? CERTAIN : 0, 0, 0,
					0, 0, false, false, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, false, ready, true);
		}

		static int column(int column) {
			// Clamps into 0..6; for example, -2 becomes 0 and 9 becomes the hidden column 6.
			return Math.max(0, Math.min(HIDDEN_COLUMN, column));
		}

		/** The major base for a realm and column. */
		public static double major(int realm, int column) {
			// `MAJOR` has rows for realms 0 to 8 only. Tribulation Transcendence (9), any later
			// realm and negative ordinals therefore all read 95.
			if (realm < 0) return PAST_THE_TABLE;
			return realm < MAJOR.length ? MAJOR[realm][column(column)] : PAST_THE_TABLE;
		}

		/** The base chance for the realm, substage, Qi layer and column. */
		public static double base(int realm, int stage, long qiLayer, int column, boolean endless) {
			int c = column(column);
			// The Mortal row ignores the substage and layer entirely.
			if (realm == MORTAL) return ENTRY[c];
			if (realm == QI_REFINING) {
				// Each endless layer past 12 costs 2 points, and at least one step is always
				// charged. Example: column 1 at layer 15 gives 32 - 2*3 = 26; at layer 13 it gives
				// 32 - 2 = 30. The result never goes below 1.
				if (endless) return Math.max(ETERNAL_FLOOR, MAJOR[QI_REFINING][c]
						- ETERNAL_STEP * Math.max(1, qiLayer - ETERNAL_PAST));
				// Below layer 13 each layer above the first costs one point. Example: column 1 at
				// layer 5 gives 70 - 4 = 66. From layer 13 the major row applies.
				return qiLayer < QI_MAJOR_FROM ? Math.max(MINOR_FLOOR, MINOR[c] - (qiLayer - 1))
						: major(realm, c);
			}
			// Each substage below the peak costs 3 points. Example: column 2 at the late substage
			// gives 45 - 6 = 39, with a floor of 8. At the peak the major table is used instead.
			return stage != PEAK ? Math.max(MINOR_FLOOR, MINOR[c] - MINOR_STAGE_STEP * stage) : major(realm, c);
		}

		/** A Mortal on the hidden column with no bonus at all cannot succeed. */
		public static boolean locked(int realm, int column, int pills, long essence, double taixuan, double qinglong) {
			// Hongmeng, relic, taotie, companion and failures do not unlock this case. Here the
			// base is already `ENTRY[6]`, which is 0.
			return realm == MORTAL && column == HIDDEN_COLUMN && pills == 0 && essence == 0
					&& taixuan == 0 && qinglong == 0;
		}

		/** The shown chance for a sum, capped but not floored. */
		public static double displayChance(int difficulty, double sum) {
			// Easy always shows a certain chance, whatever the sum.
			if (difficulty == EASY) return CERTAIN;
			// The cap applies but the floor does not. Example: Inferno with a sum of 10 shows -5.
			return Math.min(CAP, sum + offsetOf(difficulty));
		}

		public static double chance(int difficulty, double sum) {
			return Math.max(0, displayChance(difficulty, sum));
		}

		static int offsetOf(int difficulty) {
			// Out-of-range difficulties get no offset; Hard's offset is also 0.
			return difficulty >= 0 && difficulty < OFFSET.length ? OFFSET[difficulty] : 0;
		}

		static int perStepOf(int difficulty) {
			return difficulty >= 0 && difficulty < PER_STEP.length ? PER_STEP[difficulty] : 0;
		}

		/** The shown total, capped but not floored. */
		public static double displayTotal(int difficulty, int realm, int column, int pills, int failures, long essence,
										  double base, boolean hongmeng, double relic, double qinglong, double taotie,
										  double companion, double taixuan) {
			if (difficulty == EASY) return CERTAIN;
			// The locked check comes before the offset is added, so even Normal's +15 cannot lift
			// a locked Mortal above 0.
			if (locked(realm, column, pills, essence, taixuan, qinglong)) return 0;
			double perStep = perStepOf(difficulty);
			// Example: on Hard with a base of 45, 2 pills and a relic fraction of 0.05, the sum is
			// 45 + 10 + 5 = 60, and Hard adds no offset.
			double sum = base + qinglong + perStep * pills + perStep * failures + essence + taotie + companion
					+ (hongmeng ? HONGMENG : 0) + taixuan + RELIC_SCALE * relic;
			return displayChance(difficulty, sum);
		}

		/** The total chance, between nothing and the cap. */
		public static double total(int difficulty, int realm, int column, int pills, int failures, long essence,
								   double base, boolean hongmeng, double relic, double qinglong, double taotie,
								   double companion, double taixuan) {
			return Math.max(0, displayTotal(difficulty, realm, column, pills, failures, essence, base, hongmeng,
					relic, qinglong, taotie, companion, taixuan));
		}

		/** The reading for an ask. */
		public static Parts of(Ask ask) {
			if (ask == null || !ask.open()) return none();
			// Endless is only honoured for Qi Refining from layer 13 on; a request anywhere else
			// reads as an ordinary attempt.
			boolean endless = ask.endless() && ask.realm() == QI_REFINING && ask.qiLayer() >= QI_MAJOR_FROM;
			if (endless && !ask.endlessAllowed()) return none();
			// A question-heart trial takes precedence over both the certain peak of the last realm
			// and Easy.
			if (ask.questionHeart()) return special(Kind.TRIAL, WHY_HEART, ask.ready());
			// The final substage of the last realm always succeeds.
			if (ask.realm() == TRIBULATION_TRANSCENDENCE && ask.stage() == PEAK)
				return special(Kind.CERTAIN, WHY_ALWAYS, ask.ready());
			if (ask.difficulty() == EASY)
				return special(Kind.CERTAIN, WHY_EASY, ask.ready());

			int col = column(ask.column());
			// The raw column is passed on because `base` clamps it itself.
			double base = base(ask.realm(), ask.stage(), ask.qiLayer(), ask.column(), endless);
			// Leaving the peak from a step measures against the realm's major base.
			boolean held = ask.leaving() && ask.step() >= 1 && ask.steps() >= 1;
			// For held and endless readings the reference is the major base, which makes
			// `foundationShare` non-zero.
			double realmBase = !held && !endless ? base : major(ask.realm(), col);
			int tier = held ? opened(ask.step(), ask.steps(), ask.perfect()) : 0;
			// Already floored at 0 and capped at 95. The locked flag below is reckoned again, so
			// that `capped` and `floored` can exclude locked readings.
			double totalSum = total(ask.difficulty(), ask.realm(), ask.column(), ask.pills(), ask.failures(),
					ask.essence(), base, ask.hongmeng(), ask.relic(), ask.qinglong(), ask.taotie(), ask.companion(),
					ask.taixuan());
			return new Parts(Kind.ROLL, WHY_ROLL, totalSum, base, realmBase,
					held ? ask.step() : 0, tier, held && ask.perfect(), endless, ask.qiLayer(), ask.pills(),
					perStepOf(ask.difficulty()), ask.failures(), ask.essence(),
					ask.hongmeng() ? HONGMENG : 0, RELIC_SCALE * ask.relic(),
					ask.qinglong(), ask.taotie(), ask.companion(), ask.taixuan(), ask.difficulty(),
					offsetOf(ask.difficulty()), locked(ask.realm(), ask.column(), ask.pills(), ask.essence(),
					ask.taixuan(), ask.qinglong()), ask.ready(), true);
		}

		public static int opened(int step, int steps, boolean perfect) {
			// Always passes the Nascent Soul ordinal, not the realm being asked about.
			return PeakIntent.Rules.open(NASCENT_SOUL, step, steps, perfect);
		}

		/** The reading while climbing the heaven ladder. */
		public static Parts heaven(boolean storming, int step, boolean full, boolean waiting) {
			// A layer-up step reads as certain even while the player is waiting. A tribulation
			// step shows a trial only once the wait is over.
			if (storming || step == HEAVEN_SUMMIT || !full) return none();
			if (step == HEAVEN_LAYER_UP) return special(Kind.CERTAIN, WHY_LAYER, true);
			if (waiting) return none();
			return special(Kind.TRIAL, WHY_STORM, true);
		}

		/** A chance as a whole percent; only nothing is 0 and only certainty is 100. */
		public static int whole(double chance) {
			// The negated test also sends NaN to 0.
			if (!(chance > 0)) return 0;
			if (chance >= CERTAIN) return 100;
			long r = Math.round(chance);
			// Keeps the ends honest. Example: 0.3 would round to 0 and 99.6 would round to 100, so
			// they show as 1 and 99.
			if (r < 1) return 1;
			if (r > 99) return 99;
			return (int) r;
		}

		/** A signed share, rounded to a tenth. */
		public static String share(double shares) {
			// Examples: -2.34 gives "-2.3%", 3 gives "+3%", and -0.04 rounds to zero and gives
			// "+0%".
			double r = Math.round(shares * 10) / 10D;
			return (r < 0 ? "-" : "+") + plain(Math.abs(r)) + "%";
		}

		/** A percentage, rounded to a tenth. */
		public static String percent(double chance) {
			// Example: 12.345 becomes 123.45, rounds to 123, and shows as "12.3%".
			return plain(Math.round(chance * 10) / 10D) + "%";
		}

		/** One decimal, or none for a whole number. */
		static String plain(double chance) {
			// Whole values are printed through a long, so 5.0 shows as "5". Locale.ROOT keeps the
			// decimal point a dot in every locale.
			return chance == Math.rint(chance) ? String.format(Locale.ROOT, "%d", (long) chance)
					: String.format(Locale.ROOT, "%.1f", chance);
		}
	}

	/** Whether the disagreement with the cultivation mod has been logged. */
	private static volatile boolean toldTheirs;

	public static Rules.Parts read(ServerPlayer player, CultivationData data, boolean endlessAllowed) {
		if (player == null || data == null) return Rules.none();
		try {
			if (!data.hasChosenIdentity()) return Rules.none();
			// Climbers never reach the roll; their reading comes only from the ladder state.
			if (HeavenLadder.climbing(data)) return heaven(player, data);
			ProgressionState progression = data.progression();
			// Rules.of checks this again and returns nothing when endless is wanted but not
			// admitted.
			boolean endless = endlessAllowed && data.getRealm().ordinal() == Rules.QI_REFINING
					&& data.getQiLayer() >= Rules.QI_MAJOR_FROM;
			// Only the four bonuses wrapped in `part` can fail on their own and count as 0. Any
			// other failed read drops the whole reading through the catch below.
			Rules.Parts parts = Rules.of(new Rules.Ask(data.canBreakthrough(), BreakthroughChance.questionHeart(data),
					endless, endless && BreakthroughAdmission.canEndless(data),
					BreakthroughAdmission.ready(player, data), data.getCultivationDifficulty().ordinal(),
					data.getRealm().ordinal(), data.getSubStage().ordinal(), data.getQiLayer(),
					BreakthroughChance.column(data), progression.pills(), progression.failures(),
					progression.credit(ESSENCE), HongmengPurpleQi.active(data),
					RelicAccessoryRules.value(data, RelicStat.BREAKTHROUGH), part(() -> QinglongGifts.breakthrough(data)),
					part(() -> TaotieFeeding.chance(data)), part(() -> CompanionPractice.chance(data)),
					part(() -> TaixuanOrigin.chanceBonus(data)), PeakIntent.step(data), PeakIntent.steps(data),
					PeakIntent.of(data) == PeakIntent.Kind.LEAVE, PeakIntent.perfect(data)));
			if (parts.kind() == Rules.Kind.ROLL) {
				// The cultivation mod's own total wins where the two disagree.
				double theirs = BreakthroughChance.total(data, parts.eternal());
				// The 1e-06 tolerance absorbs floating-point noise, so only real differences
				// replace the total.
				if (Math.abs(theirs - parts.total()) > 1e-06) {
					tellTheirs(theirs, parts.total());
					parts = parts.theirs(theirs);
				}
			}
			return parts;
		} catch (Throwable unreadable) {
			// Any throwable, including errors raised by the other mod, yields an empty reading
			// rather than reaching the caller.
			return Rules.none();
		}
	}

	/** A bonus read safely; failures and non-finite values count as nothing. */
	private static double part(DoubleSupplier read) {
		try {
			double value = read.getAsDouble();
			// NaN and the infinities become 0, so one bad bonus cannot poison the sum.
			return Double.isFinite(value) ? value : 0;
		} catch (Throwable unreadable) {
			return 0;
		}
	}

	/** The reading while the player climbs the heaven ladder. */
	private static Rules.Parts heaven(ServerPlayer player, CultivationData data) {
		// A cast failure here is caught by the catch in `read`.
		IHeavenState heaven = (IHeavenState) data;
		HeavenLadder.Rules.Step ladder = HeavenLadder.Rules.stepFrom(data.getRealm().name(), heaven.realmexp$heavenLayer());
		// Any step other than layer-up or summit is treated as a tribulation.
		int why = ladder == HeavenLadder.Rules.Step.LAYER_UP ? Rules.HEAVEN_LAYER_UP
				: ladder == HeavenLadder.Rules.Step.SUMMIT ? Rules.HEAVEN_SUMMIT : Rules.HEAVEN_TRIBULATION;
		boolean full = HeavenLadder.Rules.full(data.getCultivationProgress(), HeavenLadder.requirement(data));
		// The time left is measured against the player's level clock; any positive remainder
		// counts as waiting.
		boolean waiting = HeavenLadder.Rules.secondsLeft(player.m_9236_().m_46467_(), heaven.realmexp$heavenWaitUntil()) > 0;
		return Rules.heaven(HeavenRealms.inTribulation(player), why, full, waiting);
	}

	/** Logs the first disagreement only. */
	private static void tellTheirs(double theirs, double ours) {
		// Only the first disagreement since the class loaded is logged. Later ones still swap in
		// the other mod's total, but silently.
		if (toldTheirs) return;
		toldTheirs = true;
		TeldavoRealmExpansion.LOGGER.info("[{}] The cultivation mod reckons a breakthrough's chance as {} where this mod's reading gives {}; its own figure is shown, without the parts.",
				"teldavo_realm_expansion", theirs, ours);
	}
}
