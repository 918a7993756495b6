package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the row of hearts as a bar, unless the config says to leave it to the Config Extension
 * when that mod is loaded.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
		bus = Mod.EventBusSubscriber.Bus.FORGE,
		value = Dist.CLIENT)
public final class HealthBarOverlay {

	public static final String CONFIG_EXTENSION_ID = "teldavo_config_ext";

	private HealthBarOverlay() {}

	/**
	 * Resolved once. The event fires every frame and there is no reason to ask the mod list
	 * about the same mod each time.
	 */
	private static final boolean CONFIG_EXTENSION_PRESENT = configExtensionPresent();

	/** Half of 182, less where the bar starts. */
	private static final int LEFT_OF_CENTRE = 91;

	/** Where the stock row of hearts begins, measured up from the bottom of the screen. */
	private static final int UP_FROM_BOTTOM = 39;
	private static final int BAR_HEIGHT = 9;
	private static final int FRAME = 0xFF000000;
	private static final int TRACK = 0xFF3B1414;
	private static final int FILL = 0xFFD62828;
	private static final int FILL_LOW = 0xFF8C1C1C;
	private static final int ABSORB = 0xFFE8B23A;
	private static final int TEXT = 0xFFFFFFFF;

	/** Plain data, so the maths has a test that does not need a renderer. */
	public static final class Rules {

		private Rules() {}

		public static boolean standsDown(boolean extensionPresent, boolean barLeftToIt) {
			return extensionPresent && barLeftToIt;
		}
	}

	private static boolean configExtensionPresent() {
		try {
			return ModList.get().isLoaded(CONFIG_EXTENSION_ID);
		} catch (Throwable tooEarlyOrNoModList) {
			return false;
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onRenderHealth(RenderGuiOverlayEvent.Pre event) {
		if (event.getOverlay() != VanillaGuiOverlay.PLAYER_HEALTH.type()) {
			return;
		}
		if (!RealmExpansionConfig.healthBarEnabled()) {
			return;
		}
		if (Rules.standsDown(CONFIG_EXTENSION_PRESENT, RealmExpansionConfig.healthBarLeftToConfigExtension())) {
			return;
		}

		Minecraft client = Minecraft.m_91087_();
		LocalPlayer player = client.f_91074_;
		if (player == null) {
			return;
		}
		/* The same test the game makes before it draws hearts at all, and nothing while the
		   interface is hidden. */
		if (!(client.f_91065_ instanceof ForgeGui forge)
				|| !forge.shouldDrawSurvivalElements() || client.f_91066_.f_92062_) {
			return;
		}

		float max = player.m_21233_();
		if (max <= RealmExpansionConfig.healthBarAbove()) {
			return;
		}

		/* Take the old row away only once we know we are drawing one of our own. */
		event.setCanceled(true);
		forge.leftHeight += BAR_HEIGHT + 1;

		/* Drawing the bar must never be the thing that takes the interface down with it. */
		try {
			draw(event.getGuiGraphics(), client, player, max);
		} catch (Throwable ignored) {
		}
	}

	private static void draw(GuiGraphics graphics, Minecraft client, LocalPlayer player, float max) {
		int screenWidth = client.m_91268_().m_85445_();
		int screenHeight = client.m_91268_().m_85446_();
		int width = RealmExpansionConfig.healthBarWidth();
		int left = screenWidth / 2 - LEFT_OF_CENTRE;
		int top = screenHeight - UP_FROM_BOTTOM;

		float health = Math.max(0, player.m_21223_());
		float absorption = Math.max(0, player.m_6103_());

		graphics.m_280509_(left - 1, top - 1, left + width + 1, top + BAR_HEIGHT + 1, FRAME);
		graphics.m_280509_(left, top, left + width, top + BAR_HEIGHT, TRACK);

		int filled = scaled(health, max, width);
		if (filled > 0) {
			graphics.m_280509_(left, top, left + filled, top + BAR_HEIGHT,
					health / max <= 0.25f ? FILL_LOW : FILL);
		}

		/* Absorption is a thin strip at the far end of the bar. */
		if (absorption > 0) {
			int extra = Math.max(1, scaled(absorption, max, width));
			int from = Math.max(left, left + width - extra);
			graphics.m_280509_(from, top, left + width, top + 2, ABSORB);
		}

		if (!RealmExpansionConfig.healthBarShowsNumbers()) {
			return;
		}

		String label = whole(health) + " / " + whole(max);
		if (absorption > 0) {
			label += " +" + whole(absorption);
		}
		int textWidth = client.f_91062_.m_92895_(label);
		int textLeft = left + (width - textWidth) / 2;
		int textTop = top + (BAR_HEIGHT - client.f_91062_.f_92710_) / 2 + 1;
		graphics.m_280056_(client.f_91062_, label, textLeft, textTop, TEXT, true);
	}

	private static int scaled(float value, float max, int width) {
		if (max <= 0 || value <= 0) {
			return 0;
		}
		if (value >= max) {
			return width;
		}
		/* At least a pixel, so a player with one heart left can see it is not empty. */
		return Math.max(1, (int) Math.ceil(value / max * width));
	}

	/** Rounded up to a whole number, with grouping separators. */
	private static String whole(float value) {
		long rounded = (long) Math.ceil(value);
		return String.format(Locale.ROOT, "%,d", rounded);
	}
}
