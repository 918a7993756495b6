/*
 * When a player attempts a great breakthrough, living wandering cultivators within 100 blocks are
 * checked one by one. Each qualifying rival has an even chance to target the player and path
 * toward them, up to ten in all. The player then gets a red message with the count.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.PeakIntent;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * When a player attempts a great breakthrough, hostile or evil wandering cultivators
 * nearby may come for them.
 */
public final class BreakthroughRivals {
	/** The message telling the player how many rivals come. */
	static final String MESSAGE = "message.teldavo_realm_expansion.rivals_come";

	private BreakthroughRivals() {
	}

	public static final class Rules {
		private Rules() {
		}

		/** How far rivals are sought, in blocks. */
		public static final int REACH = 100;

		/** The chance in a hundred that a rival comes. */
		public static final int COMES_IN_A_HUNDRED = 50;

		/** The most rivals one attempt draws. */
		public static final int MOST = 10;

		/** Whether an attempt is great: from the peak, not endless, and not climbing a step. */
		public static boolean great(boolean endless, boolean peak, boolean climbingAStep) {
			// Example: a peak attempt that is not endless and not a step climb is great. Any early
			// substage never is.
			return !endless && peak && !climbingAStep;
		}

		/** Whether a cultivator is a rival: hostile or evil, unless pacified by favour or in a heart demon trial. */
		public static boolean rival(boolean grudged, boolean wickedTo, boolean owedGood, boolean trialOfHeart) {
			// Favour and heart demon trials override both hostility and evil.
			if (owedGood || trialOfHeart) return false;
			return grudged || wickedTo;
		}

		/** Whether a roll out of a hundred brings a rival. */
		public static boolean comes(double coin) {
			// The coin is expected to lie in [0, 100), so values below 50 give even odds.
			return coin >= 0 && coin < COMES_IN_A_HUNDRED;
		}
	}

	/** Sends rivals within reach after the player, and tells the player how many come. */
	public static void attempted(ServerPlayer player, CultivationData data, boolean endless) {
		if (player == null || data == null || !player.m_6084_()) return;
		boolean peak = data.getSubStage() == SubStage.PEAK;
		boolean climbingAStep = PeakIntent.of(data) == PeakIntent.Kind.CLIMB;
		if (!Rules.great(endless, peak, climbingAStep)) return;
		ServerLevel level = player.m_284548_();
		double reach = Rules.REACH;
		// The inflated box includes its corners, which the squared-distance test below trims away.
		java.util.List<WanderingCultivatorEntity> held = level.m_45976_(WanderingCultivatorEntity.class,
				player.m_20191_().m_82400_(reach));
		int come = 0;
		for (WanderingCultivatorEntity npc : held) {
			// Checked before each candidate, so at most ten rivals are sent per attempt.
			if (come >= Rules.MOST) break;
			if (!npc.m_6084_() || npc.m_20280_(player) > reach * reach) continue;
			boolean wanted;
			// A cultivator whose state cannot be read is skipped.
			try {
				wanted = Rules.rival(npc.isPersonallyHostileTo(player),
						MoralityHelper.isEvil(npc.getMorality()),
						npc.isFavorPacifiedToward(player),
						npc.isHeartDemonTrial());
			} catch (Throwable unread) {
				continue;
			}
			// The random double is scaled by 100 to match the coin range in `comes`.
			if (wanted && Rules.comes(level.f_46441_.m_188500_() * 100)) {
				npc.m_6710_(player);
				npc.m_21573_().m_5624_(player, 1.0);
				come++;
			}
		}
		// No message is sent when nobody comes.
		if (come > 0) player.m_213846_(Component.m_237110_(MESSAGE, come).m_130940_(ChatFormatting.RED));
	}
}
