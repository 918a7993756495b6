/*
 * Keeps the latest readout packet from the server in one volatile field and words its breakthrough
 * odds, tribulation forecast and lifespan parts as lists of coloured text lines for display.
 * accept replaces that snapshot, while odds, storm and life read from it. Each *Parts method then
 * builds a list that opens with the gold headline from its matching *Line method, followed by
 * white detail lines and grey notes. Methods that need several pieces of one packet copy the field
 * into a local first, so a packet arriving midway cannot mix two readings.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.cultivation.CultivationDifficulty;
import com.teldavo.realmexpansion.content.BreakthroughOdds;
import com.teldavo.realmexpansion.content.BreakthroughPlaces;
import com.teldavo.realmexpansion.content.LifespanReadout;
import com.teldavo.realmexpansion.content.TribulationForecast;
import com.teldavo.realmexpansion.network.CultivatorReadoutPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Client-side holder of the last {@link CultivatorReadoutPacket} the server sent, and the wording of its
 * breakthrough odds, tribulation forecast and lifespan readouts as text lines.
 */
public final class CultivatorReadoutClient {
	/**
	 * Never instantiated; all state is static.
	 */
	private CultivatorReadoutClient() {}

	/** Last thing the server said; everything unset until then. */
	private static volatile CultivatorReadoutPacket last = new com.teldavo.realmexpansion.network.CultivatorReadoutPacket(BreakthroughOdds.Rules.none(), BreakthroughOdds.Rules.none(), LifespanReadout.Rules.none(), 0, "", TribulationForecast.Rules.none());

	public static void accept(final CultivatorReadoutPacket message) {
		// Null messages are dropped, so the field is never null and readers need no null check on
		// the packet itself.
		if (message != null) {
			last = message;
		}
	}

	// ------------------------------------------------------------------ odds

	/** The last reading taken, for the eternal path when it is chosen, otherwise the ordinary one. */
	public static BreakthroughOdds.Rules.Parts odds(final boolean eternalChosen) {
		// One read of the volatile, so the chosen parts and the places come from the same packet.
		final CultivatorReadoutPacket now = last;
		BreakthroughOdds.Rules.Parts p = eternalChosen ? now.eternal() : now.odds();
		// A known roll is shown with the share of the places the cultivator stands in folded in.
		final int share = BreakthroughPlaces.Rules.share(now.places());
		// Only a known ROLL with a nonzero place share is rebuilt, from its difficulty, lock flag,
		// the display chance of its sum and the share; TRIAL, CERTAIN, NONE and unknown rolls are
		// returned exactly as sent.
		if (share != 0 && p.kind() == BreakthroughOdds.Rules.Kind.ROLL && p.known()) {
			p = p.placed(BreakthroughPlaces.Rules.placed(p.difficulty(), p.locked(),
				BreakthroughOdds.Rules.displayChance(p.difficulty(), p.sum()), share));
		}
		return p;
	}

	/** The breakthrough material the server last named. */
	public static String material() {
		return last.material();
	}

	/** The share the current places add to the roll. */
	public static int placeShare() {
		// Recomputed from the current snapshot on each call, so it can differ from the share
		// folded into a Parts taken earlier.
		return BreakthroughPlaces.Rules.share(last.places());
	}

	// ----------------------------------------------------------------- lines

	/** The headline number. */
	public static Component chanceLine(final BreakthroughOdds.Rules.Parts p) {
		// Every kind fills the same chance key and only the argument changes: a whole-number
		// percent for ROLL, worded text for TRIAL and CERTAIN, and a dash for anything else.
		return switch (p.kind()) {
			case ROLL -> Component.m_237110_("screen.teldavo_realm_expansion.odds.chance",
				BreakthroughOdds.Rules.whole(p.total()) + "%");
			case TRIAL -> Component.m_237110_("screen.teldavo_realm_expansion.odds.chance",
				Component.m_237115_("screen.teldavo_realm_expansion.odds.trial"));
			case CERTAIN -> Component.m_237110_("screen.teldavo_realm_expansion.odds.chance",
				Component.m_237115_("screen.teldavo_realm_expansion.odds.certain"));
			default -> Component.m_237110_("screen.teldavo_realm_expansion.odds.chance", "-");
		};
	}

	/** The whole readout, already worded: the chance, then each merit and each loss, then the few words the bare number cannot say. */
	public static List<Component> chanceParts(final BreakthroughOdds.Rules.Parts p) {
		List<Component> lines = new ArrayList<>();
		// The headline is restyled gold here; chanceLine on its own returns it unstyled.
		lines.add(chanceLine(p).m_6881_().m_130940_(ChatFormatting.GOLD));
		switch (p.kind()) {
			case ROLL -> rollParts(p, lines);
			// why() of 2 picks the easy wording, 4 picks layer, and any other value picks always.
			case CERTAIN -> lines.add(grey(Component.m_237115_("screen.teldavo_realm_expansion.odds."
				+ (p.why() == 2 ? "easy" : p.why() == 4 ? "layer" : "always"))));
			// why() of 6 picks the storm wording; any other value uses the base cultivation mod's
			// trial text.
			case TRIAL -> lines.add(grey(p.why() == 6
				? Component.m_237115_("screen.teldavo_realm_expansion.odds.storm")
				: Component.m_237115_("progression.teldavo_cultivation.chance.trial")));
			case NONE -> lines.add(grey(Component.m_237115_("screen.teldavo_realm_expansion.odds.closed")));
		}
		// The red missing-material warning is skipped for NONE, which already gets the closed
		// note.
		if (!p.ready() && p.kind() != BreakthroughOdds.Rules.Kind.NONE) {
			lines.add(Component.m_237115_("progression.teldavo_cultivation.material_missing")
				.m_130940_(ChatFormatting.RED));
		}
		// Material lines always come last, after the warning, and are told whether the path is
		// open and whether the material is ready.
		BreakthroughMaterialLines.add(p.kind() != BreakthroughOdds.Rules.Kind.NONE, material(), p.ready(), lines);

		return lines;
	}

	/**
	 * Appends the breakdown of a roll in a fixed order: base, bonuses, places, difficulty, then
	 * the cap and floor notes.
	 */
	private static void rollParts(final BreakthroughOdds.Rules.Parts p, final List<Component> lines) {
		// An unknown roll gets one note and no numbers.
		if (!p.known()) {
			lines.add(grey(Component.m_237115_("screen.teldavo_realm_expansion.odds.theirs")));
			return;
		}
		// A locked roll also stops at a single note, hiding every component.
		if (p.locked()) {
			lines.add(grey(Component.m_237115_("progression.teldavo_cultivation.hidden_locked")));
			return;
		}
		lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.odds.base",
			BreakthroughOdds.Rules.percent(p.realmBase()))));
		if (p.qinglong() != 0.0D) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.odds.qinglong",
				BreakthroughOdds.Rules.share(p.qinglong()))));
		}
		// The eternal path shows its qi layer and foundation share; otherwise a step line appears
		// only from step 1 upward, worded as perfection when perfect() is set.
		if (p.eternal()) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.odds.eternal",
				p.qiLayer(), BreakthroughOdds.Rules.share(p.foundationShare()))));
		} else if (p.step() >= 1) {
			// The tier is clamped to 1..4 so the key always names one of tier.1 to tier.4; tier 0
			// shows tier.1 and tier 7 shows tier.4.
			final Component tier = Component.m_237115_("screen.teldavo_realm_expansion.odds.tier." + Math.max(1, Math.min(4, p.tier())));
			lines.add(line(p.perfect()
				? Component.m_237110_("screen.teldavo_realm_expansion.odds.perfection", tier, BreakthroughOdds.Rules.share(p.foundationShare()))
				: Component.m_237110_("screen.teldavo_realm_expansion.odds.step", p.step(), tier, BreakthroughOdds.Rules.share(p.foundationShare()))));
		}
		// The total is per-step times count, cast to double before multiplying; 3 pills at 5 per
		// step show 5 each and 15 in all.
		if (p.pills() > 0) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.odds.pills",
				p.pills(), BreakthroughOdds.Rules.percent(p.perStep()), BreakthroughOdds.Rules.share((double) p.perStep() * p.pills()))));
		}
		// Failures use the same per-step figure and the same layout as pills.
		if (p.failures() > 0) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.odds.failures",
				p.failures(), BreakthroughOdds.Rules.percent(p.perStep()), BreakthroughOdds.Rules.share((double) p.perStep() * p.failures()))));
		}
		// Each remaining bonus gets a line only when it is nonzero.
		if (p.essence() != 0L) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.odds.essence", BreakthroughOdds.Rules.share(p.essence()))));
		}
		if (p.taotie() != 0.0D) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.odds.taotie", BreakthroughOdds.Rules.share(p.taotie()))));
		}
		if (p.companion() != 0.0D) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.odds.companion", BreakthroughOdds.Rules.share(p.companion()))));
		}
		if (p.hongmeng() != 0.0D) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.odds.hongmeng", BreakthroughOdds.Rules.share(p.hongmeng()))));
		}
		if (p.taixuan() != 0.0D) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.odds.taixuan", BreakthroughOdds.Rules.share(p.taixuan()))));
		}
		if (p.relic() != 0.0D) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.odds.relics", BreakthroughOdds.Rules.share(p.relic()))));
		}
		// One line per place stood in, with the key suffix from PLACE_LINES and the share from
		// SHARES at the same index, so the two arrays must stay aligned; the places are read from
		// the field again here.
		for (final int place : BreakthroughPlaces.Rules.places(last.places())) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.odds." + PLACE_LINES[place],
				BreakthroughOdds.Rules.share(BreakthroughPlaces.Rules.SHARES[place]))));
		}
		// The difficulty line is always present, showing the difficulty's label and its offset.
		lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.odds.difficulty",
			difficulty(p.difficulty()), BreakthroughOdds.Rules.share(p.offset()))));
		// The cap note shows when the server flagged the roll as capped, or when places add a
		// share and the total has reached 95; && binds before ||.
		if (p.capped() || placeShare() > 0 && p.total() >= 95.0D) {
			lines.add(grey(Component.m_237110_("screen.teldavo_realm_expansion.odds.cap",
				BreakthroughOdds.Rules.percent(95.0D))));
		}
		if (p.floored()) {
			lines.add(grey(Component.m_237110_("screen.teldavo_realm_expansion.odds.floor", BreakthroughOdds.Rules.percent(0.0D))));
		}
	}

	/**
	 * The tribulation forecast for the chosen path; none when there is no forecast or the path is eternal.
	 */
	public static TribulationForecast.Rules.Storm storm(final boolean eternalChosen) {
		// Taken once so the chosen parts and the forecast belong to the same packet.
		final CultivatorReadoutPacket now = last;
		final BreakthroughOdds.Rules.Parts odds = eternalChosen ? now.eternal() : now.odds();
		final TribulationForecast.Rules.Storm forecast = now.storm();
		// A missing forecast and the eternal path both give the empty storm, so callers never
		// receive null.
		return forecast == null || odds.eternal() ? TribulationForecast.Rules.none() : forecast;
	}

	/** The storm line, worded: waves, bolts and the strength of a strike. */
	public static Component stormLine(final TribulationForecast.Rules.Storm s) {
		return Component.m_237110_("screen.teldavo_realm_expansion.storm.line",
			s.waves(), s.bolts(), LifespanReadout.Rules.grouped(s.strike()));
	}

	/** The whole storm reading, already worded: its kind, how many strikes and their colours, how hard a strike
	 *  lands against the shield and health, and whether the whole storm can be borne. */
	public static List<Component> stormParts(final TribulationForecast.Rules.Storm s) {
		List<Component> lines = new ArrayList<>();
		lines.add(stormLine(s).m_6881_().m_130940_(ChatFormatting.GOLD));
		// A kind of 2 adds the heavens note.
		if (s.kind() == 2) {
			lines.add(grey(Component.m_237115_("screen.teldavo_realm_expansion.storm.heavens")));
		}
		lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.storm.bolts",
			LifespanReadout.Rules.grouped(s.allBolts()))));
		// The colours line is dropped only for a single-wave highest storm; with firstGold 3 of 5
		// waves it names wave 3, and with firstGold 6 of 5 it shows the plain wording.
		if (!s.highest() || s.waves() != 1) {
			lines.add(line(s.firstGold() <= s.waves()
				? Component.m_237110_("screen.teldavo_realm_expansion.storm.colours_gold", s.firstGold())
				: Component.m_237115_("screen.teldavo_realm_expansion.storm.colours_plain")));
		}
		if (s.highest()) {
			lines.add(Component.m_237115_("screen.teldavo_realm_expansion.storm.colours_blood")
				.m_130940_(ChatFormatting.DARK_RED));
		}
		// Karma makes the storm stronger (positive) or weaker (negative) by a percentage.
		if (s.karma() > 0) {
			// Positive karma reads red and negative reads green; a negative value is negated so
			// the wording carries the sign, so -20 shows as 20%.
			lines.add(Component.m_237110_("screen.teldavo_realm_expansion.storm.karma_more", s.karma() + "%")
				.m_130940_(ChatFormatting.RED));
		} else if (s.karma() < 0) {
			lines.add(Component.m_237110_("screen.teldavo_realm_expansion.storm.karma_less", (-s.karma()) + "%")
				.m_130940_(ChatFormatting.GREEN));
		}
		// One strike is also shown as a percent of health, worked out by TribulationForecast.
		lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.storm.bolt",
			LifespanReadout.Rules.grouped(s.strike()),
			TribulationForecast.Rules.percent(s.strike(), s.health()) + "%",
			LifespanReadout.Rules.grouped(s.health()))));
		// With a shield the line shows what gets through and the percent held; without one a red
		// warning stands in its place.
		if (s.shield()) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.storm.shield",
				LifespanReadout.Rules.grouped(s.through()), s.held() + "%")));
		} else {
			lines.add(Component.m_237115_("screen.teldavo_realm_expansion.storm.unshielded")
				.m_130940_(ChatFormatting.RED));
		}
		// The whole storm's landed total, shown against health in the same way as a single strike.
		lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.storm.whole",
			LifespanReadout.Rules.grouped(s.landed()),
			TribulationForecast.Rules.percent(s.landed(), s.health()) + "%")));
		// Closes with a green verdict when the storm can be borne and a red one when it cannot.
		lines.add(s.borne()
			? Component.m_237115_("screen.teldavo_realm_expansion.storm.borne").m_130940_(ChatFormatting.GREEN)
			: Component.m_237115_("screen.teldavo_realm_expansion.storm.beyond").m_130940_(ChatFormatting.RED));
		return lines;
	}

	// ------------------------------------------------------------------ life

	public static LifespanReadout.Rules.Life life() {
		// May hand back whatever the packet carries; lifeLine and lifeParts both accept null.
		return last.life();
	}

	/** The headline: how many of the years allotted remain. */
	public static Component lifeLine(final LifespanReadout.Rules.Life life) {
		// Null or an empty realm key means the server has no reading yet.
		if (life == null || life.realmKey().isEmpty()) {
			return Component.m_237115_("screen.teldavo_realm_expansion.life.unknown");
		}
		// An unending life shows no year counts at all.
		if (life.unending()) {
			return Component.m_237115_("screen.teldavo_realm_expansion.life.unending");
		}
		return Component.m_237110_("screen.teldavo_realm_expansion.life.line",
			LifespanReadout.Rules.grouped(life.left()), LifespanReadout.Rules.grouped(life.cap()));
	}

	/** The whole lifespan readout, already worded. */
	public static List<Component> lifeParts(final LifespanReadout.Rules.Life l) {
		List<Component> lines = new ArrayList<>();
		lines.add(lifeLine(l).m_6881_().m_130940_(ChatFormatting.GOLD));
		// Same test as lifeLine, so in that case the list holds only the headline.
		if (l == null || l.realmKey().isEmpty()) {
			return lines;
		}
		lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.life.age",
			LifespanReadout.Rules.grouped(l.age()))));
		// An unknown life shows the age and one note, with no breakdown.
		if (!l.known()) {
			lines.add(grey(Component.m_237115_("screen.teldavo_realm_expansion.life.theirs")));
			return lines;
		}
		final String y = LifespanReadout.Rules.grouped(l.realmYears());
		// Realm 0 uses the mortal wording; any other realm is named through its own key.
		lines.add(line(l.realm() == 0
			? Component.m_237110_("screen.teldavo_realm_expansion.life.mortal", y)
			: Component.m_237110_("screen.teldavo_realm_expansion.life.realm", Component.m_237115_(l.realmKey()), y)));
		// The race multiplier is shown only when it is not 1.
		if (l.multiplier() != 1) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.life.race", l.multiplier())));
		}
		// Foundation and core share the dao key; each appears only when counted, nonzero and
		// keyed.
		if (l.countsFoundation() && l.foundation() != 0 && !l.foundationKey().isEmpty()) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.life.dao",
				Component.m_237115_(l.foundationKey()), signed(l.foundation()))));
		}
		if (l.countsCore() && l.core() != 0 && !l.coreKey().isEmpty()) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.life.dao",
				Component.m_237115_(l.coreKey()), signed(l.core()))));
		}
		// Essence appears only when positive, while longevity appears for any nonzero value.
		if (l.essence() > 0) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.life.essence", signed(l.essence()))));
		}
		if (l.longevity() != 0) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.life.longevity", signed(l.longevity()))));
		}
		if (l.deaths() != 0) {
			// Deaths cost years, so they are shown as a loss.
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.life.deaths", signed(-l.deaths()))));
		}
		// Layer years are fractional and are worded through years() rather than grouped().
		if (l.layerYears() > 0.0D) {
			lines.add(line(Component.m_237110_("screen.teldavo_realm_expansion.life.layers",
				LifespanReadout.Rules.years(l.layerYears()))));
		}
		if (l.unending()) {
			lines.add(grey(Component.m_237115_("screen.teldavo_realm_expansion.life.never")));
		}
		return lines;
	}

	private static String signed(final long years) {
		// Zero gets a plus sign; -1200 becomes "-" followed by grouped(1200).
		return (years < 0L ? "-" : "+") + LifespanReadout.Rules.grouped(Math.abs(years));
	}

	// -------------------------------------------------------------- helpers

	static final String KEY = "screen.teldavo_realm_expansion.odds.";

	/** Key suffixes of the place lines, indexed like {@link BreakthroughPlaces.Rules#SHARES}. */
	static final String[] PLACE_LINES = {
		"place.vein", "place.blessed", "place.nether", "place.battle", "place.fight"
	};

	static final String STORM = "screen.teldavo_realm_expansion.storm.";

	static final String LIFE = "screen.teldavo_realm_expansion.life.";

	/** The difficulty's own label, or its number when it is out of range. */
	private static Component difficulty(final int ordinal) {
		// An ordinal outside values(), or any throw while reading them, falls back to the bare
		// number, so 9 with fewer constants shows "9".
		try {
			final CultivationDifficulty[] all = CultivationDifficulty.values();
			if (ordinal >= 0 && ordinal < all.length) {
				return all[ordinal].label();
			}
		} catch (final Throwable ignored) {
		}
		return Component.m_237113_(String.valueOf(ordinal));
	}

	/**
	 * line and grey only apply a colour: white for figures and grey for notes.
	 */
	private static Component line(final MutableComponent c) {
		return c.m_130940_(ChatFormatting.WHITE);
	}

	private static Component grey(final MutableComponent c) {
		return c.m_130940_(ChatFormatting.GRAY);
	}

}
