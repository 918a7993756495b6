/*
 * Holds the client's latest start-world offer, plus the geometry used to lay out and hit-test the
 * start-world plate. accept stores an offer, offer() reads it, and the Leaving handler clears it
 * on logout so it is not carried into the next connection. choose sends the picked world to the
 * server as a StartWorldPacket. begun reports whether the local player already has a chosen
 * identity.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.content.HomeWorlds;
import com.teldavo.realmexpansion.content.StartWorlds;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.StartWorldOfferPacket;
import com.teldavo.realmexpansion.network.StartWorldPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class StartWorldClient {

	public static final class Rules {

		public static final int PLATE_WIDTH = 218;
		public static final int PLATE_HEIGHT = 224;

		public static final int ROW_X = 10;
		public static final int ROW_Y = 29;
		/**
		 * With the plate 218 wide, the row is 198 wide, the gate is 98 wide, the start button sits
		 * at x 110 and is also 98 wide, and the list top is at y 50.
		 */
		public static final int ROW_WIDTH = PLATE_WIDTH - ROW_X * 2;
		public static final int ROW_HEIGHT = 19;
		public static final int GAP = 2;

		public static final int GATE_WIDTH = (ROW_WIDTH - GAP) / 2;
		public static final int START_X = ROW_X + GATE_WIDTH + GAP;
		public static final int START_WIDTH = ROW_WIDTH - GATE_WIDTH - GAP;

		public static final int CLOSE_X = PLATE_WIDTH - 25;
		public static final int CLOSE_Y = 5;
		public static final int CLOSE_WIDTH = 18;
		public static final int CLOSE_HEIGHT = 16;

		public static final int LIST_WIDTH = 150;
		public static final int LIST_X = 58;
		public static final int LIST_Y = ROW_Y + ROW_HEIGHT + 2;
		public static final int LINE = 20;
		public static final int MARGIN = 10;
		public static final int SHOWN = 7;

		private Rules() {}

		public static int shown(int worlds) {
			return Math.max(0, Math.min(worlds, SHOWN));
		}
		public static int listHeight(int worlds) {
			return MARGIN * 2 + shown(worlds) * LINE;
		}
		public static boolean scrolls(int worlds) {
			return worlds > SHOWN;
		}
		/**
		 * Keeps the top index in 0..worlds − 7: with 12 worlds it tops out at 5, and with 7 or
		 * fewer it stays at 0.
		 */
		public static int clampTop(int top, int worlds) {
			return Math.max(0, Math.min(top, Math.max(0, worlds - SHOWN)));
		}
		/**
		 * The up and down zones are the top and bottom MARGIN-tall strips of the list, and they
		 * are live only when the list scrolls.
		 */
		public static boolean upAt(double px, double py, int worlds) {
			return scrolls(worlds)
					&& px >= LIST_X && px < LIST_X + LIST_WIDTH
					&& py >= LIST_Y && py < LIST_Y + MARGIN;
		}
		public static boolean downAt(double px, double py, int worlds) {
			double bottom = LIST_Y + listHeight(worlds);
			return scrolls(worlds)
					&& px >= LIST_X && px < LIST_X + LIST_WIDTH
					&& py >= bottom - MARGIN && py < bottom;
		}

		/**
		 * Since shown caps at 7, the height tops out at 160, so the list ends at 210 ≤ 224 for any
		 * count.
		 */
		public static boolean fits(int worlds) {
			return LIST_Y + listHeight(worlds) <= PLATE_HEIGHT;
		}

		public static int rowAt(double px, double py, int worlds) {
			return rowAt(px, py, worlds, 0);
		}

		/**
		 * Maps a point to a world index inside the list's inner area, or returns −1. Example: with
		 * 12 worlds, top 3 and py 105, (105 − 60)/20 floors to row 2, so the world is 5. Points
		 * below the last shown row give row ≥ shown and return −1.
		 */
		public static int rowAt(double px, double py, int worlds, int top) {
			double left = LIST_X + MARGIN;
			double right = LIST_X + LIST_WIDTH - MARGIN;
			double first = LIST_Y + MARGIN;
			if (px < left || px >= right || py < first) return -1;
			int row = (int) Math.floor((py - first) / LINE);
			if (row < 0 || row >= shown(worlds)) return -1;
			int world = clampTop(top, worlds) + row;
			return world < worlds ? world : -1;
		}

		/**
		 * A single world is never offered.
		 */
		public static boolean shows(boolean told, boolean on, int worlds) {
			return told && on && worlds > 1;
		}

		public static boolean active(boolean player, boolean locked, boolean begun) {
			return player && !locked && !begun;
		}

		/**
		 * Rectangles are {x, y, width, height}, and edges that only touch do not count as overlap.
		 */
		public static boolean overlap(int[] a, int[] b) {
			return a[0] < b[0] + b[2] && b[0] < a[0] + a[2]
					&& a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
		}
	}

	static final String KEY = "screen.teldavo_realm_expansion.start_world.";

	/**
	 * volatile, so a write by accept or the logout handler is seen by the next offer() on any
	 * thread.
	 */
	private static volatile StartWorldOfferPacket offer;

	private StartWorldClient() {}

	public static StartWorldOfferPacket offer() {
		return offer;
	}

	public static void accept(StartWorldOfferPacket message) {
		offer = message;
	}

	public static void choose(String world) {
		RealmExpansionNetwork.sendToServer(new StartWorldPacket(world));
	}

	public static boolean begun() {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91074_ == null) return false;
		// No player yet, an empty capability, or any throwable while reading it all count as not
		// begun.
		try {
			return CultivationCapability.get(mc.f_91074_)
					.map(CultivationData::hasChosenIdentity)
					.orElse(false);
		} catch (Throwable unreadable) {
			return false;
		}
	}

	public static Component name(String world) {
		String key = StartWorlds.nameKey(world);
		if (Language.m_128107_().m_6722_(key)) return Component.m_237115_(key);
		return Component.m_237113_(HomeWorlds.Rules.readable(HomeWorlds.Rules.pathOf(world)));
	}

	/**
	 * Unlike name, this builds no text from the id when the .line key is missing.
	 */
	public static Component line(String world) {
		String key = StartWorlds.nameKey(world) + ".line";
		if (Language.m_128107_().m_6722_(key)) return Component.m_237115_(key);
		return Component.m_237119_();
	}

	@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
	public static final class Leaving {

		private Leaving() {}

		@SubscribeEvent
		public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
			offer = null;
		}
	}
}
