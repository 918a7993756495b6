package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.FoundationDao;
import com.teldavo.cultivation.cultivation.GoldenCoreDao;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.config.PeakSegments;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Thin tick marks along the cultivation bar at the peak sub-stage, showing which tiers of the
 * next realm's route the player has already reached.
 */
public final class PeakMarks {

	/** Widest the bar is measured at. */
	public static final int MOST_WIDTH = 72;
	public static final int HEIGHT = 6;

	public static final int REACHED = 0xFFFFF1B8;
	public static final int AHEAD = 0xFF8A6A3A;

	private PeakMarks() {}

	/** Where the marks sit, given where the bar is. */
	public static int[] marks(int barLeft, int shownWidth, int tiers) {
		if (tiers < 2) {
			return new int[0];
		}

		int innerLeft = barLeft + 1;
		int innerWidth = Math.max(1, Math.min(shownWidth, MOST_WIDTH) - 2);
		int[] out = new int[tiers - 1];
		for (int tier = 1; tier < tiers; tier++) {
			out[tier - 1] = innerLeft + (int) Math.round((double) (innerWidth * tier) / tiers);
		}
		return out;
	}

	static int tiersAt(Realm realm) {
		int real = 0;
		if (realm == Realm.QI_REFINING) {
			for (FoundationDao tier : FoundationDao.values()) {
				if (tier != FoundationDao.NONE) {
					real++;
				}
			}
		} else if (realm == Realm.FOUNDATION_BUILDING) {
			for (GoldenCoreDao tier : GoldenCoreDao.values()) {
				if (tier != GoldenCoreDao.NONE) {
					real++;
				}
			}
		}
		return real;
	}

	public static void over(GuiGraphics g, Minecraft mc, int left, int top, int shown,
			long current, long needed) {
		if (mc == null || mc.f_91074_ == null) {
			return;
		}
		/* Marks only show when the peak route and its segments are both enabled. */
		if (!RealmExpansionConfig.peakFoundationRouteEnabled()
				|| !RealmExpansionConfig.peakRouteSegments()) {
			return;
		}
		Optional<CultivationData> held = CultivationCapability.get(mc.f_91074_);
		if (held.isEmpty()) {
			return;
		}
		CultivationData data = held.get();
		if (data.getSubStage() != SubStage.PEAK) {
			return;
		}

		/* Only draw over a bar that shows this player's own progress. */
		if (current != data.getCultivationProgress() || needed != data.getMaxCultivation()) {
			return;
		}

		int tiers = tiersAt(data.getRealm());
		if (tiers < 2) {
			return;
		}

		double fraction = PeakSegments.fraction(current, needed);
		int[] at = marks(left, shown, tiers);
		for (int i = 0; i < at.length; i++) {
			boolean reached = PeakSegments.reached(i + 1, tiers, fraction);
			g.m_280509_(at[i], top, at[i] + 1, top + HEIGHT, reached ? REACHED : AHEAD);
		}
	}
}
