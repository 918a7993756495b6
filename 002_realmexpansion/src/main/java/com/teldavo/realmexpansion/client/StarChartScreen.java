/*
 * Draws a star chart of the bodies in one space at a time, with tabs to pick the space. The
 * player's current body gets a pulsing ring, and a crosshair marks their position. The constructor
 * asks Rules.opening which tab to open on. Each frame, the selected space's bodies go through
 * Rules.fit to get one scale and offset, and each body is then placed, sized by Rules.disc, drawn,
 * labelled and hit-tested for a tooltip built by card. The click handler repeats the tab layout of
 * tabs, so clicks land on the tabs that were drawn.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.cultivation.QiElement;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.content.HomeWorlds;
import com.teldavo.realmexpansion.network.StarChartPacket;
import com.teldavo.realmexpansion.network.StarChartPacket.Body;
import com.teldavo.realmexpansion.network.StarChartPacket.Space;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class StarChartScreen extends Screen {

	public static final class Rules {

		private Rules() {}

		/**
		 * Picks the opening tab in this order: the space whose id is the player's location, then
		 * the first space holding a body whose target is that location, else 0. With no spaces it
		 * returns 0, which the render path tolerates because it returns early on an empty list.
		 */
		public static int opening(StarChartPacket chart) {
			List<Space> spaces = chart.spaces();
			for (int i = 0; i < spaces.size(); i++)
				if (spaces.get(i).id().equals(chart.here())) return i;

			for (int i = 0; i < spaces.size(); i++)
				for (Body b : spaces.get(i).bodies())
					if (b.target().equals(chart.here())) return i;
			return 0;
		}

		/**
		 * Disc diameter grows with the square root of the radius and is clamped to 8..40 pixels.
		 * Radius 100 gives round(10 × 1.6) = 16, a radius of 0 or less gives 8, and radius 1000
		 * gives 51, clamped to 40.
		 */
		public static int disc(double radius) {
			int d = (int) Math.round(Math.sqrt(Math.max(0, radius)) * 1.6);
			return Math.max(8, Math.min(40, d));
		}

		/**
		 * Buckets qi into levels: 0 or less is 0 (card then shows no qi line), 1–29 is 1, 30–49 is
		 * 2, 50–89 is 3, and 90 and up is 4.
		 */
		public static int qiLevel(int qi) {
			if (qi <= 0) return 0;
			if (qi >= 90) return 4;
			if (qi >= 50) return 3;
			if (qi >= 30) return 2;
			return 1;
		}

		/**
		 * Returns {scale, offsetX, offsetY}, so a body lands at offset + coordinate × scale. The
		 * bodies' x/z bounding box is scaled uniformly to fit the area less MARGIN on each side,
		 * then centred. Example: x in −100..100, z in −50..50 and area 24..424 by 58..276 give
		 * width 352, height 170, scale min(1.76, 1.7) = 1.7 and offsetX 224. Only body centres
		 * count, so MARGIN is what leaves room for discs and labels.
		 */
		public static double[] fit(List<Body> bodies, int left, int top, int right, int bottom) {
			// With no bodies, the scale is 1 and coordinate 0 maps to the area's centre.
			if (bodies.isEmpty()) return new double[] { 1, (left + right) / 2.0, (top + bottom) / 2.0 };
			double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
			double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
			for (Body b : bodies) {
				minX = Math.min(minX, b.x());
				maxX = Math.max(maxX, b.x());
				minZ = Math.min(minZ, b.z());
				maxZ = Math.max(maxZ, b.z());
			}
			double width = Math.max(1, (right - left) - MARGIN * 2);
			double height = Math.max(1, (bottom - top) - MARGIN * 2);
			double spanX = maxX - minX, spanZ = maxZ - minZ;
			// An axis with zero span is left out of the minimum. If both spans are zero (one body,
			// or all at one point), the scale stays 1, so no division by zero happens.
			double scale = (spanX <= 0 && spanZ <= 0) ? 1.0
					: Math.min(spanX <= 0 ? Double.MAX_VALUE : width / spanX,
							spanZ <= 0 ? Double.MAX_VALUE : height / spanZ);
			double cx = (minX + maxX) / 2.0;
			double cz = (minZ + maxZ) / 2.0;
			return new double[] { scale, (left + right) / 2.0 - cx * scale, (top + bottom) / 2.0 - cz * scale };
		}
	}

	private static final String KEY = "screen.teldavo_realm_expansion.star_chart.";

	private static final int TAB_HEIGHT = 14;
	private static final int TOP = 58;
	private static final int MARGIN = 24;

	private final StarChartPacket chart;
	/**
	 * Index into chart.spaces(). Clicks on tabs set it, and rendering clamps it before use.
	 */
	private int selected;

	public StarChartScreen(StarChartPacket chart) {
		super(Component.m_237115_(KEY + "title"));
		this.chart = chart;
		this.selected = Rules.opening(chart);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
		// kit decides the style for the whole frame. With it, the panel, title, text lines and
		// tabs go through CultivationKit, and the starfield is drawn only for the chart box
		// further down. Without it, a full-screen backdrop and starfield are drawn here.
		boolean kit = CultivationKit.panel(g, 0, 0, f_96543_, f_96544_);
		if (!kit) {
			g.m_280509_(0, 0, f_96543_, f_96544_, 0xF0040710);
			stars(g);
		}
		// Because of short-circuiting, centredTitle is only tried in kit mode, and a false result
		// falls back to the plain centred title.
		if (!kit || !CultivationKit.centredTitle(g, f_96547_, f_96539_, f_96543_ / 2, 8))
			g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFE8D9A8);
		line(g, Component.m_237110_(KEY + "visited", chart.visited(), chart.charted()), 20,
				kit ? 0xFF2F4863 : 0xFFB8B8C8, kit);

		tabs(g, mouseX, mouseY, kit);

		List<Space> spaces = chart.spaces();
		if (spaces.isEmpty()) {
			line(g, Component.m_237115_(KEY + "empty"), f_96544_ / 2, kit ? 0xFF2F4863 : 0xFF909090, kit);
			super.m_88315_(g, mouseX, mouseY, partial);
			return;
		}
		// Clamps selected in case it is out of range for this chart's list.
		Space space = spaces.get(Math.max(0, Math.min(selected, spaces.size() - 1)));

		int left = MARGIN;
		int right = f_96543_ - MARGIN;
		int top = TOP;
		int bottom = f_96544_ - MARGIN;
		// In kit mode the backdrop and starfield were skipped above, so they are drawn here for
		// the chart box, with the star pass placed between the two calls around it.
		if (kit) {
			g.m_280509_(left, top, right, bottom, 0xF0040710);
			g.m_280588_(left, top, right, bottom);
			stars(g);
			g.m_280618_();
		}
		g.m_280637_(left, top, right - left, bottom - top, 0x40A0B0D0);

		double[] fit = Rules.fit(space.bodies(), left, top, right, bottom);
		Body hovered = null;
		long time = System.currentTimeMillis();

		for (Body body : space.bodies()) {
			int cx = (int) Math.round(fit[1] + body.x() * fit[0]);
			int cy = (int) Math.round(fit[2] + body.z() * fit[0]);
			int d = Rules.disc(body.radius());

			drawBody(g, body, cx, cy, d);

			if (body.visited()) ring(g, cx, cy, d / 2.0 + 2, 0xFFD8B04A);
			boolean here = body.target().equals(chart.here());
			if (here) {
				// Alpha swings between 1 and 255 around 128 with a period of about 1.9 s (2π × 300
				// ms), packed into the top byte over white.
				int pulse = (int) (128 + 127 * Math.sin(time / 300.0));
				ring(g, cx, cy, d / 2.0 + 4, (pulse << 24) | 0xFFFFFF);
			}

			// Bodies with an empty target are labelled by their own name.
			Component name = nameOf(body.target().isEmpty() ? body.name() : body.target());
			int colour = body.visited() ? 0xFFFFFFFF : 0xFF8C8C9C;
			g.m_280653_(f_96547_, name, cx, cy + d / 2 + 3, colour);

			double dx = mouseX - cx;
			double dy = mouseY - cy;
			// The hit test uses the same radius as the visited ring (d/2 + 2). Where discs
			// overlap, the last body in list order wins.
			if (dx * dx + dy * dy <= (d / 2.0 + 2) * (d / 2.0 + 2)) hovered = body;
		}

		// The crosshair maps the player's hereX/hereZ through the same fit, and is shown only on
		// the space the player is in.
		if (space.id().equals(chart.here())) {
			int hx = (int) Math.round(fit[1] + chart.hereX() * fit[0]);
			int hz = (int) Math.round(fit[2] + chart.hereZ() * fit[0]);
			g.m_280509_(hx - 4, hz, hx + 5, hz + 1, 0xFFFFFFFF);
			g.m_280509_(hx, hz - 4, hx + 1, hz + 5, 0xFFFFFFFF);
			g.m_280430_(f_96547_, Component.m_237115_(KEY + "here"), hx + 6, hz - 4, 0xFFFFFFFF);
		}
		line(g, Component.m_237115_(KEY + "hint"), f_96544_ - 14, kit ? 0xFF607385 : 0xFF707080, kit);

		// The tooltip comes after super's pass, so it is drawn last.
		super.m_88315_(g, mouseX, mouseY, partial);
		if (hovered != null) g.m_280666_(f_96547_, card(hovered), mouseX, mouseY);
	}

	/**
	 * Kit mode centres the text by hand from its width, while the other branch uses the centred
	 * call.
	 */
	private void line(GuiGraphics g, Component text, int y, int colour, boolean kit) {
		if (kit)
			g.m_280614_(f_96547_, text, f_96543_ / 2 - f_96547_.m_92852_(text) / 2, y, colour, false);
		else
			g.m_280653_(f_96547_, text, f_96543_ / 2, y, colour);
	}

	// Starfield from a fixed-seed LCG, so it stays the same for a given screen size.
	private void stars(GuiGraphics g) {
		long seed = 0x9E3779B97F4A7C15L ^ ((long) f_96543_ << 20) ^ f_96544_;
		// Each star takes two LCG steps: x comes from the first step, y from the second, and alpha
		// (60..187) from bits 13–19 of the second. The same 220 stars come back every frame.
		for (int i = 0; i < 220; i++) {
			seed = seed * 6364136223846793005L + 1442695040888963407L;
			int x = (int) ((seed >>> 33) % Math.max(1, f_96543_));
			seed = seed * 6364136223846793005L + 1442695040888963407L;
			int y = (int) ((seed >>> 33) % Math.max(1, f_96544_));
			int a = 60 + (int) ((seed >>> 13) & 127);
			g.m_280509_(x, y, x + 1, y + 1, (a << 24) | 0xE0E8FF);
		}
	}

	/**
	 * Tabs start at y 36, are label width + 10 wide, and have 4 px gaps. Once x passes width −
	 * MARGIN − 40, the next tab wraps to a new row 16 px lower, but never after the last tab. The
	 * click handler copies this layout, so any change must be made in both places.
	 */
	private void tabs(GuiGraphics g, int mouseX, int mouseY, boolean kit) {
		List<Space> spaces = chart.spaces();
		int x = MARGIN;
		int y = 22 + 14;
		for (int i = 0; i < spaces.size(); i++) {
			Component label = nameOf(spaces.get(i).id());
			int w = f_96547_.m_92852_(label) + 10;
			boolean on = i == selected;
			boolean over = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + TAB_HEIGHT;
			if (kit) {
				// When the kit button call returns false, the same plain tab as the non-kit branch
				// is drawn instead.
				if (!CultivationKit.button(g, f_96547_, x, y, w, TAB_HEIGHT, label, true, on, over)) {
					g.m_280509_(x, y, x + w, y + TAB_HEIGHT, on ? 0xC0504020 : over ? 0x80303850 : 0x60202838);
					g.m_280637_(x, y, w, TAB_HEIGHT, on ? 0xFFD8B04A : 0x60A0B0D0);
					g.m_280430_(f_96547_, label, x + 5, y + 3, on ? 0xFFFFE8B0 : 0xFFC0C0D0);
				}
			} else {
				g.m_280509_(x, y, x + w, y + TAB_HEIGHT, on ? 0xC0504020 : over ? 0x80303850 : 0x60202838);
				g.m_280637_(x, y, w, TAB_HEIGHT, on ? 0xFFD8B04A : 0x60A0B0D0);
				g.m_280430_(f_96547_, label, x + 5, y + 3, on ? 0xFFFFE8B0 : 0xFFC0C0D0);
			}
			x += w + 4;
			if (x > f_96543_ - MARGIN - 40 && i < spaces.size() - 1) {
				x = MARGIN;
				y += TAB_HEIGHT + 2;
			}
		}
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		List<Space> spaces = chart.spaces();
		int x = MARGIN;
		int y = 22 + 14;
		for (int i = 0; i < spaces.size(); i++) {
			int w = f_96547_.m_92852_(nameOf(spaces.get(i).id())) + 10;
			if (mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + TAB_HEIGHT) {
				selected = i;
				return true;
			}
			x += w + 4;
			if (x > f_96543_ - MARGIN - 40 && i < spaces.size() - 1) {
				x = MARGIN;
				y += TAB_HEIGHT + 2;
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	/**
	 * Draws the disc as d one-pixel rows, each as wide as the circle at that row's centre.
	 * Example: d = 16, row 0 gives dy = −7.5, half = √(64 − 56.25) ≈ 2.78, and width round(5.57) =
	 * 6.
	 */
	private void drawBody(GuiGraphics g, Body body, int cx, int cy, int d) {
		double r = d / 2.0;
		int left = (int) Math.round(cx - r);
		int top = (int) Math.round(cy - r);

		ResourceLocation picture = body.texture().isEmpty() ? null : pictureOf(body.texture());
		// A glow of 0 means a grey disc. Otherwise the low 24 bits are used, forced to full alpha.
		int glow = body.glow() == 0 ? 0xFF808890 : 0xFF000000 | (body.glow() & 0xFFFFFF);

		for (int j = 0; j < d; j++) {
			double dy = (j + 0.5) - r;
			double half = Math.sqrt(Math.max(0, r * r - dy * dy));
			int x0 = (int) Math.round(cx - half);
			int w = (int) Math.round(half * 2);
			if (w <= 0) continue;

			if (picture != null) {
				// Across the disc, u runs from 128 to 384 and v from 0 to 256, with 512 and 256
				// passed last. Each row samples a slice 256/d tall, and at least 1.
				float u = (float) (128 + (x0 - left) / (double) d * 256);
				float v = (float) (j / (double) d * 256);
				int uw = Math.max(1, (int) Math.round(w / (double) d * 256));
				int vh = Math.max(1, (int) Math.round(256.0 / d));
				g.m_280411_(picture, x0, top + j, w, 1, u, v, uw, vh, 512, 256);
			} else {
				g.m_280509_(x0, top + j, x0 + w, top + j + 1, glow);
			}
		}
	}

	private static ResourceLocation pictureOf(String texture) {
		return ResourceLocation.m_214293_("cosmos", "textures/" + texture + ".png");
	}

	private static void ring(GuiGraphics g, int cx, int cy, double r, int colour) {
		// The point count grows with the radius, with a minimum of 24; r = 10 gives 60
		// single-pixel dots.
		int steps = Math.max(24, (int) (r * 6));
		for (int i = 0; i < steps; i++) {
			double a = 2 * Math.PI * i / steps;
			int x = (int) Math.round(cx + r * Math.cos(a));
			int y = (int) Math.round(cy + r * Math.sin(a));
			g.m_280509_(x, y, x + 1, y + 1, colour);
		}
	}

	/**
	 * Uses HomeWorlds' name key when there is one and the language check accepts it. Otherwise it
	 * shows a readable form of the id's path.
	 */
	private static Component nameOf(String id) {
		String key = HomeWorlds.Rules.nameKey(id);
		if (key != null && Language.m_128107_().m_6722_(key)) return Component.m_237115_(key);
		return Component.m_237113_(HomeWorlds.Rules.readable(HomeWorlds.Rules.pathOf(id)));
	}


	/**
	 * Builds the tooltip lines: name, kind, gravity only when it is not negative, and air. A qi
	 * line appears only above level 0, and a realm line only for floor 1 up to the last Realm
	 * index. Then come the visited line and a here line when the body is the player's location.
	 */
	private List<Component> card(Body body) {
		List<Component> lines = new ArrayList<>();

		lines.add(nameOf(body.target().isEmpty() ? body.name() : body.target()).m_6881_()
				.m_130944_(ChatFormatting.BOLD, ChatFormatting.WHITE));
		lines.add(Component.m_237115_(KEY + "kind." + (body.space() ? "space" : "planet"))
				.m_130940_(ChatFormatting.GRAY));
		if (body.gravity() >= 0)
			lines.add(Component.m_237110_(KEY + "gravity", body.gravity()).m_130940_(ChatFormatting.GRAY));
		lines.add(Component.m_237115_(KEY + "air." + (body.air() ? "yes" : "no"))
				.m_130940_(body.air() ? ChatFormatting.GREEN : ChatFormatting.RED));

		int level = Rules.qiLevel(body.qi());
		if (level > 0) {
			Component element = elementName(body.element());
			lines.add(Component.m_237110_(KEY + "qi", Component.m_237115_(KEY + "qi." + level), element)
					.m_130940_(ChatFormatting.AQUA));
		}

		if (body.floor() > 0 && body.floor() < Realm.values().length)
			lines.add(Component.m_237110_(KEY + "floor", Realm.values()[body.floor()].displayName())
					.m_130940_(ChatFormatting.LIGHT_PURPLE));

		lines.add(Component.m_237115_(KEY + "visited." + (body.visited() ? "yes" : "no"))
				.m_130940_(body.visited() ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY));

		if (body.target().equals(chart.here()))
			lines.add(Component.m_237115_(KEY + "here").m_130940_(ChatFormatting.AQUA));
		return lines;
	}

	/**
	 * A null result or any throwable from QiElement.byId falls back to a readable form of the raw
	 * id.
	 */
	private static Component elementName(String id) {
		try {
			QiElement element = QiElement.byId(id);
			if (element != null) return element.displayName();
		} catch (Throwable ignored) {
		}
		return Component.m_237113_(HomeWorlds.Rules.readable(id));
	}

}
