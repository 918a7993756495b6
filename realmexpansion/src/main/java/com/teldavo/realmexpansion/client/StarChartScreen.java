/*
 * Draws a client-side star chart from one StarChartPacket, with a tab per space and that space's
 * bodies projected as filled discs through a turnable, pannable, zoomable camera. All geometry
 * lives in the static Rules class: the screen builds a Rules.View lazily on first paint, projects
 * every body through it on each frame, and replaces the View whenever the mouse turns, pans or
 * zooms. Mouse handling shares state across calls: mouseClicked records the press point,
 * mouseDragged marks whether it moved, and mouseReleased picks a body only for an undragged left
 * click. Setting a course sends a StarChartGoPacket with the current space id and picked body
 * name, then closes the screen.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.cultivation.QiElement;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.content.HomeWorlds;
import com.teldavo.realmexpansion.content.VoidBearings;
import com.teldavo.realmexpansion.content.VoidJumps;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.StarChartGoPacket;
import com.teldavo.realmexpansion.network.StarChartPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The star chart, drawn plain.
 *
 * <p>One tab per charted space. Each space's bodies are projected orthographically
 * and drawn as filled discs, far side first.
 *
 * <h2>Interaction</h2>
 * <ul>
 *   <li>Left drag turns, right drag pans, and the wheel zooms between the bounds
 *       given by {@link Rules#bounds}.</li>
 *   <li>Hovering a body shows a data card.</li>
 *   <li>Clicking a body picks it; in the space you stand in, a line with distance
 *       and travel time is drawn to it, and a course can be set.</li>
 * </ul>
 *
 * <p>All of the framing math is pure and static on {@link Rules}; the Screen is then
 * a thin paint loop over it.
 */
public final class StarChartScreen extends Screen {

    /**
     * Prefix for every translation key the screen uses; each lookup appends a suffix such as
     * "title", "here" or "way".
     */
    private static final String KEY = "screen.teldavo_realm_expansion.star_chart.";

    /** The chart data. */
    private final StarChartPacket chart;
    /** The space being looked at; defaults to the one standing in. */
    private int selected;
    /** Turn, zoom and the point the page was opened on. */
    private Rules.View view;
    /** The body last clicked, for setting a course. */
    private StarChartPacket.Body picked;

    /**
     * The view is left null here and built on the first paint from the laid-out size, so the
     * constructor depends on nothing but the packet.
     */
    public StarChartScreen(StarChartPacket chart) {
        super(Component.translatable(KEY + "title"));
        this.chart = chart;
        this.selected = Rules.opening(chart);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // =====================================================================
    //  Layout
    // =====================================================================

    private static final int TAB_HEIGHT = 14;
    private static final int TOP = 58;
    private static final int MARGIN = 24;

    /**
     * Clamps the tab index into range, so a stale selected value still yields a space; with 3
     * spaces and selected at 5 it returns index 2. Returns null only when the packet holds no
     * spaces, and every caller checks for that.
     */
    private StarChartPacket.Space space() {
        List<StarChartPacket.Space> spaces = chart.spaces();
        if (spaces.isEmpty()) return null;
        return spaces.get(Math.max(0, Math.min(selected, spaces.size() - 1)));
    }

    private int left() { return MARGIN; }

    private int right() { return this.width - MARGIN; }

    /**
     * Leaves room below the chart for the button row, which starts at bottom() + 4 and is 14 high,
     * and for the hint line at height - 12.
     */
    private int bottom() { return this.height - MARGIN - TAB_HEIGHT - 6; }

    /**
     * The view the page opens on: the whole system framed, looking straight down.
     */
    private Rules.View opened(StarChartPacket.Space space) {
        List<StarChartPacket.Body> bodies = space.bodies();
        double[] fit = Rules.fit(bodies, left(), TOP, right(), bottom());
        // Fit the system, but stay inside the zoom range.
        double[] bounds = Rules.bounds(bodies, (bottom() - TOP) / 2.0);
        // The fitted scale is clamped into the wheel's zoom range, so the first wheel notch never
        // jumps from an out-of-range scale.
        double scale = Math.max(bounds[0], Math.min(bounds[1], fit[0]));
        // fit returned offset = screenCentre - worldCentre * scale, so this subtraction and
        // division recover the world X of the system's middle; the unclamped fit scale is used
        // because the offset was built with it.
        double fx = ((left() + right()) / 2.0 - fit[1]) / fit[0];
        double fz = ((TOP + bottom()) / 2.0 - fit[2]) / fit[0];
        // The look point height is the mean body height, so the chart starts level
        // with the system instead of staring into the void above the planets.
        double fy = 0;
        // An empty space leaves fy at 0 rather than dividing by zero.
        for (StarChartPacket.Body b : bodies) fy += b.y();
        fy = bodies.isEmpty() ? 0 : fy / bodies.size();
        // A looking-straight-down start is azimuth 0 from elevation 90.
        return new Rules.View(fx, fy, fz, 0, 90, scale);
    }

    /** Centre the view on where you stand, keeping turn and zoom. */
    private void home() {
        // With no space there is nothing to centre on. A null view is first built with the opening
        // framing, so home keeps the default turn and zoom when pressed before any paint.
        StarChartPacket.Space space = space();
        if (space == null) return;
        if (view == null) view = opened(space);
        if (space.id().equals(chart.here())) {
            // Centre on the exact standing location, not a body's centre.
            view = new Rules.View(chart.hereX(), chart.hereY(), chart.hereZ(),
                    view.azimuth(), view.elevation(), view.scale());
            return;
        }
        // In any other space the view centres on the first body whose target is where you stand;
        // if none matches, the view is left where it was.
        for (StarChartPacket.Body b : space.bodies()) {
            if (b.target().equals(chart.here())) {
                view = new Rules.View(b.x(), b.y(), b.z(),
                        view.azimuth(), view.elevation(), view.scale());
                return;
            }
        }
    }

    // =====================================================================
    //  Paint
    // =====================================================================

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // When CultivationKit.panel returns false, a plain dark backdrop and star field are
        // painted instead; the title, lines and buttons all branch on the same flag.
        boolean kit = CultivationKit.panel(g, 0, 0, this.width, this.height);
        if (!kit) {
            g.fill(0, 0, this.width, this.height, 0xF0040710);
            stars(g);
        }
        if (!kit || !CultivationKit.centredTitle(g, this.font, this.title,
                this.width / 2, 8)) {
            g.drawCenteredString(this.font, this.title, this.width / 2, 8, 0xFFE8D9A8);
        }
        line(g, Component.translatable(KEY + "visited",
                chart.visited(), chart.charted()), 20, kit ? 0xFF2F4863 : 0xFFB8B8C8, kit);

        // Tabs are drawn before the empty check so the header row stays the same whether or not a
        // space exists.
        tabs(g, mouseX, mouseY, kit);
        StarChartPacket.Space space = space();
        if (space == null) {
            line(g, Component.translatable(KEY + "empty"), this.height / 2,
                    kit ? 0xFF2F4863 : 0xFF909090, kit);
            super.render(g, mouseX, mouseY, partialTick);
            return;
        }
        // A null view means either first paint or a tab switch, which clears it, so the new space
        // opens framed.
        if (view == null) view = opened(space);

        int left = left(), right = right(), top = TOP, bottom = bottom();
        if (kit) {
            g.fill(left, top, right, bottom, 0xF0040710);
            g.enableScissor(left, top, right, bottom);
            stars(g);
            g.disableScissor();
        }
        // The chart frame.
        g.renderOutline(left, top, right - left, bottom - top, 0x40A0B0D0);

        double cx = (left + right) / 2.0;
        double cy = (top + bottom) / 2.0;
        boolean here = space.id().equals(chart.here());

        // Draw in depth order: the far side first so the near side covers it, which is
        // what makes the projection read as spherical.
        g.enableScissor(left + 1, top + 1, right - 1, bottom - 1);
        // The list is copied before sorting so the packet's own body order, which mouseReleased
        // indexes by, is left untouched.
        List<StarChartPacket.Body> order = new ArrayList<>(space.bodies());
        order.sort(Comparator.comparingDouble(
                (StarChartPacket.Body b) -> Rules.project(view, b.x(), b.y(), b.z(), cx, cy)[2]).reversed());

        StarChartPacket.Body hovered = null;
        List<double[]> discs = new ArrayList<>();
        long time = System.currentTimeMillis();
        // Drawn discs are capped at twice the chart height. Hit-testing still uses the full
        // diameter, so a huge zoomed-in body stays clickable across its whole projected circle.
        int most = 2 * Math.max(1, bottom - top);  // cap on the drawn size
        for (StarChartPacket.Body body : order) {
            double[] at = Rules.project(view, body.x(), body.y(), body.z(), cx, cy);
            int d = Rules.disc(body.radius(), view.scale());
            // Hit-test the real disc.
            discs.add(new double[]{at[0], at[1], d, at[2]});
            // The disc entry is added before the off-chart skip, so discs.get(i) always describes
            // order.get(i) and the pick index below maps straight back to a body.
            int px = (int) Math.round(at[0]), py = (int) Math.round(at[1]);
            // Skip discs lying wholly off the chart.
            if (px + d / 2 < left || px - d / 2 > right
                    || py + d / 2 < top || py - d / 2 > bottom) continue;
            drawBody(g, body, px, py, Math.min(d, most));
            // A ring for visited bodies, a pulse for the one you stand on, and one
            // for the pick.
            if (body.visited()) {
                ring(g, px, py, Math.min(d, most) / 2.0 + 2, 0xFFD8B04A);
            }
            if (body.target().equals(chart.here())) {
                // Alpha swings between 0x80 - 0x7F = 0x01 and 0x80 + 0x7F = 0xFF, with one full
                // cycle every 2π × 300 ≈ 1885 ms.
                int pulse = (int) (0x80 + 0x7F * Math.sin(time / 300.0));
                ring(g, px, py, Math.min(d, most) / 2.0 + 4, pulse << 24 | 0xFFFFFF);
            }
            if (body == picked) {
                ring(g, px, py, Math.min(d, most) / 2.0 + 6, 0xFFFFE070);
            }
            // Bodies with an empty target are labelled by their own name; otherwise the target id
            // gives the label.
            Component name = nameOf(body.target().isEmpty() ? body.name() : body.target());
            int colour = body.visited() ? 0xFFFFFFFF : 0xFF8C8C9C;
            g.drawCenteredString(this.font, name, px,
                    py + Math.min(d, most) / 2 + 3, colour);
        }
        // A body counts as hovered only while the mouse is inside the chart frame, even if its
        // disc spills past it.
        int under = Rules.pick(discs, mouseX, mouseY);
        if (under >= 0 && mouseX >= left && mouseX <= right
                && mouseY >= top && mouseY <= bottom) {
            hovered = order.get(under);
        }

        // The standing mark and its octant lines.
        if (here) {
            // The standing mark is drawn only in the space you stand in, at the exact packet
            // coordinates.
            double[] you = Rules.project(view, chart.hereX(), chart.hereY(), chart.hereZ(), cx, cy);
            int hx = (int) Math.round(you[0]), hy = (int) Math.round(you[1]);
            octantLines(g, chart.hereX(), chart.hereY(), chart.hereZ(), cx, cy);

            // The way to the picked body, with its distance and travel time.
            if (picked != null && space.bodies().contains(picked)) {
                // The contains check drops a pick that belongs to another space's body list.
                double[] to = Rules.project(view, picked.x(), picked.y(), picked.z(), cx, cy);
                stroke(g, you[0], you[1], to[0], to[1], 0xC0FFE070);
                // Distance runs to the picked body's surface, not its centre. A negative
                // secondsLeft selects the "way.far" text, which shows only the distance.
                long blocks = Rules.ground(chart.hereX(), chart.hereY(), chart.hereZ(), picked);
                int seconds = VoidJumps.Rules.secondsLeft(blocks, chart.pace());
                String far = String.format(Locale.ROOT, "%,d", blocks);
                Component way = seconds >= 0
                        ? Component.translatable(KEY + "way", far, VoidCompass.Rules.time(seconds))
                        : Component.translatable(KEY + "way.far", far);
                g.drawCenteredString(this.font, way,
                        (int) Math.round((you[0] + to[0]) / 2),
                        (int) Math.round((you[1] + to[1]) / 2) - 10, 0xFFFFE8B0);
            }

            // Two 9-pixel bars form a cross centred on the standing point.
            g.fill(hx - 4, hy, hx + 5, hy + 1, 0xFFFFFFFF);
            g.fill(hx, hy - 4, hx + 1, hy + 5, 0xFFFFFFFF);
            g.drawString(this.font, Component.translatable(KEY + "here"),
                    hx + 6, hy - 4, 0xFFFFFFFF);
        }
        g.disableScissor();

        buttons(g, mouseX, mouseY, kit, space);
        line(g, Component.translatable(KEY + "hint.turn"), this.height - 12,
                kit ? 0xFF607385 : 0xFF707080, kit);

        // The tooltip is drawn after super.render so it sits above everything else on the screen.
        super.render(g, mouseX, mouseY, partialTick);
        if (hovered != null) {
            g.renderComponentTooltip(this.font, card(hovered), mouseX, mouseY);
        }
    }

    /** The eight octant lines projected from the local standing point. */
    private void octantLines(GuiGraphics g, double x, double y, double z,
                             double cx, double cy) {
        double[] you = Rules.project(view, x, y, z, cx, cy);
        // Turns the fixed pixel length into world blocks at the current scale, so the lines keep
        // the same on-screen length at every zoom; at scale 2, reach is 15 blocks. The 1.0e-9
        // floor keeps a zero scale from dividing by zero.
        double reach = Rules.OCTANT_LENGTH / Math.max(1.0e-9, view.scale());
        double[][] ways = Rules.octants();
        // octants() is indexed by ordinal, so direction and label always come from the same
        // Trigram.
        for (VoidBearings.Trigram t : VoidBearings.Trigram.values()) {
            double[] w = ways[t.ordinal()];
            double[] end = Rules.project(view, x + w[0] * reach,
                    y + w[1] * reach, z + w[2] * reach, cx, cy);
            stroke(g, you[0], you[1], end[0], end[1], 0x80A0C8FF);
            g.drawCenteredString(this.font, t.sign,
                    (int) Math.round(end[0]), (int) Math.round(end[1]) - 4, 0xFFC8DCFF);
        }
    }

    // =====================================================================
    //  Buttons
    // =====================================================================

    private void buttons(GuiGraphics g, int mouseX, int mouseY, boolean kit,
                         StarChartPacket.Space space) {
        int y = bottom() + 4;
        // Both buttons are 80 wide with an 8-pixel gap centred on the screen; mouseClicked repeats
        // these exact positions.
        int homeX = this.width / 2 - 80 - 4, goX = this.width / 2 + 4;
        boolean go = Rules.mayGo(chart, space, picked);
        button(g, homeX, y, Component.translatable(KEY + "home"), true, mouseX, mouseY, kit);
        button(g, goX, y, Component.translatable(KEY + "set_course"), go, mouseX, mouseY, kit);
    }

    private void button(GuiGraphics g, int x, int y, Component label, boolean active,
                        int mouseX, int mouseY, boolean kit) {
        // Hover is computed even for an inactive button, but it only changes the look while
        // active.
        boolean over = mouseX >= x && mouseX < x + 80 && mouseY >= y && mouseY < y + 14;
        // When CultivationKit.button returns true the plain button below is skipped.
        if (kit && CultivationKit.button(g, this.font, x, y, 80, 14, label,
                active, active, over && active)) return;
        g.fill(x, y, x + 80, y + 14, !active ? 0x40202838
                : over ? 0x80303850 : 0x60202838);
        g.renderOutline(x, y, 80, 14, active ? 0xFFD8B04A : 0x40A0B0D0);
        g.drawCenteredString(this.font, label, x + 40, y + 3,
                active ? 0xFFFFE8B0 : 0xFF808090);
    }

    private void line(GuiGraphics g, Component text, int y, int colour, boolean kit) {
        if (kit) {
            // The kit path centres the text by hand and passes false for the shadow, which
            // drawCenteredString does not allow.
            g.drawString(this.font, text, this.width / 2 - this.font.width(text) / 2, y, colour, false);
        } else {
            g.drawCenteredString(this.font, text, this.width / 2, y, colour);
        }
    }

    // =====================================================================
    //  Paint helpers
    // =====================================================================

    /** A fixed scatter, so the backdrop does not crawl between frames. */
    private void stars(GuiGraphics g) {
        // The seed depends only on the screen size, so every frame redraws the same 220 points; a
        // resize gives a new but again fixed scatter.
        long seed = 0x9E3779B97F4A7C15L ^ ((long) this.width << 20) ^ this.height;
        for (int i = 0; i < 220; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            // The top bits of the 64-bit state are used for coordinates. Math.max(1, ...) keeps a
            // zero-sized screen from taking a modulo by zero.
            int x = (int) ((seed >>> 33) % Math.max(1, this.width));
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            int y = (int) ((seed >>> 33) % Math.max(1, this.height));
            // Masking 7 bits gives an extra 0 to 127, so alpha runs from 0x3C to 0xBB.
            int alpha = 0x3C + (int) ((seed >>> 13) & 0x7F);
            g.fill(x, y, x + 1, y + 1, alpha << 24 | 0xE0E8FF);
        }
    }

    // =====================================================================
    //  Tabs
    // =====================================================================

    private void tabs(GuiGraphics g, int mouseX, int mouseY, boolean kit) {
        List<StarChartPacket.Space> spaces = chart.spaces();
        // Tabs flow left to right from y = 36 and wrap to a new row once x passes width - MARGIN -
        // 40. A wrap is never started after the last tab, so no empty row is added.
        int x = MARGIN, y = 36;
        for (int i = 0; i < spaces.size(); i++) {
            Component label = nameOf(spaces.get(i).id());
            int w = this.font.width(label) + 10;
            boolean on = i == selected;
            boolean over = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + TAB_HEIGHT;
            if (!kit || !CultivationKit.button(g, this.font, x, y, w, TAB_HEIGHT, label,
                    true, on, over)) {
                g.fill(x, y, x + w, y + TAB_HEIGHT, on ? 0xC0504020
                        : over ? 0x80303850 : 0x60202838);
                g.renderOutline(x, y, w, TAB_HEIGHT, on ? 0xFFD8B04A : 0x60A0B0D0);
                g.drawString(this.font, label, x + 5, y + 3, on ? 0xFFFFE8B0 : 0xFFC0C0D0);
            }
            x += w + 4;
            if (x > this.width - MARGIN - 40 && i < spaces.size() - 1) {
                x = MARGIN;
                y += TAB_HEIGHT + 2;
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Tabs first.
        List<StarChartPacket.Space> spaces = chart.spaces();
        // This layout loop must stay identical to tabs(); if the two differ, clicks land on a
        // different tab from the one drawn.
        int x = MARGIN, y = 36;
        for (int i = 0; i < spaces.size(); i++) {
            int w = this.font.width(nameOf(spaces.get(i).id())) + 10;
            if (mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + TAB_HEIGHT) {
                // Clicking the tab already open changes nothing. A new tab clears the view and the
                // pick, so a body from the old space cannot stay picked.
                if (selected != i) { selected = i; view = null; picked = null; }
                return true;
            }
            x += w + 4;
            if (x > this.width - MARGIN - 40 && i < spaces.size() - 1) {
                x = MARGIN;
                y += TAB_HEIGHT + 2;
            }
        }
        // The buttons.
        int by = bottom() + 4;
        // Only a left click inside the button row's 14 rows reaches the buttons; the Home button
        // is always active.
        if (button == 0 && mouseY >= by && mouseY < by + 14) {
            int homeX = this.width / 2 - 80 - 4, goX = this.width / 2 + 4;
            if (mouseX >= homeX && mouseX < homeX + 80) { home(); return true; }
            StarChartPacket.Space space = space();
            // mayGo guarantees picked and space are non-null before their fields are read here.
            if (mouseX >= goX && mouseX < goX + 80 && Rules.mayGo(chart, space, picked)) {
                RealmExpansionNetwork.sendToServer(
                        new StarChartGoPacket(space.id(), picked.name()));
                // The screen closes as soon as the course is sent.
                this.onClose();
                return true;
            }
        }
        // Clicks outside the chart go to the base Screen. Inside the chart a press is always
        // consumed and only starts a possible drag or pick.
        if (mouseX < left() || mouseX > right() || mouseY < TOP || mouseY > bottom()) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // The press point is what mouseDragged measures against to decide whether the gesture
        // moved enough to count as a drag.
        pressX = mouseX;
        pressY = mouseY;
        dragged = false;
        return true;
    }

    private double pressX, pressY;
    private boolean dragged;

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button,
                                double dragX, double dragY) {
        if (view == null) return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        // A move of more than 3 pixels in Manhattan distance from the press turns the gesture into
        // a drag. Turning and panning still follow every smaller move.
        if (Math.abs(mouseX - pressX) + Math.abs(mouseY - pressY) > 3) dragged = true;
        if (button == 0) {
            view = Rules.turn(view, dragX, dragY);
        } else if (button == 1) {
            view = Rules.pan(view, dragX, dragY);
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        StarChartPacket.Space space = space();
        // Only a left button release that never became a drag, inside the chart, counts as a pick
        // click.
        if (button == 0 && !dragged && view != null && space != null
                && mouseX >= left() && mouseX <= right()
                && mouseY >= TOP && mouseY <= bottom()) {
            // A click that did not drag, so it picks.
            double cx = (left() + right()) / 2.0;
            double cy = (TOP + bottom()) / 2.0;
            List<double[]> discs = new ArrayList<>();
            // Discs are rebuilt from the current view in packet order, so the returned index is an
            // index into space.bodies().
            for (StarChartPacket.Body b : space.bodies()) {
                double[] at = Rules.project(view, b.x(), b.y(), b.z(), cx, cy);
                discs.add(new double[]{at[0], at[1], Rules.disc(b.radius(), view.scale()), at[2]});
            }
            int i = Rules.pick(discs, mouseX, mouseY);
            // A click on empty chart space clears the pick.
            picked = i >= 0 ? space.bodies().get(i) : null;
        }
        dragged = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        StarChartPacket.Space space = space();
        if (view == null || space == null) {
            return super.mouseScrolled(mouseX, mouseY, delta);
        }
        // The range is recomputed from the current space on every notch, so it follows tab
        // switches.
        double[] bounds = Rules.bounds(space.bodies(), (bottom() - TOP) / 2.0);
        // Only the scale changes; the look point stays at the chart centre, so the zoom centres on
        // it rather than on the mouse.
        view = new Rules.View(view.fx(), view.fy(), view.fz(),
                view.azimuth(), view.elevation(), Rules.zoom(view.scale(), delta, bounds));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (key == 268) { home(); return true; }  // Home
        return super.keyPressed(key, scan, modifiers);
    }

    // =====================================================================
    //  Drawing a body
    // =====================================================================

    /**
     * A body, filled to its circle row by row: textured when it has a picture,
     * flat-coloured otherwise.
     */
    private void drawBody(GuiGraphics g, StarChartPacket.Body body, int cx, int cy, int d) {
        // d is the already-capped drawn diameter, and left/top form the disc's bounding square.
        double r = d / 2.0;
        int left = (int) Math.round(cx - r), top = (int) Math.round(cy - r);
        // An empty texture name means a flat disc.
        ResourceLocation picture = body.texture().isEmpty() ? null : pictureOf(body.texture());
        // A glow of 0 gives a fixed grey; otherwise the low 24 bits are made fully opaque. For
        // example, 0x123456 becomes 0xFF123456.
        int glow = body.glow() == 0 ? 0xFF808890 : 0xFF000000 | body.glow() & 0xFFFFFF;

        // Row by row, so the whole round boundary is covered; rows outside the chart
        // are skipped.
        int from = Math.max(0, TOP - top);
        // Rows are limited to the part of the disc between TOP and bottom(), so a disc far larger
        // than the chart costs only the visible rows.
        int to = Math.min(d, bottom() - top);
        for (int j = from; j < to; j++) {
            // dy is measured from the row's centre, which keeps the top and bottom rows from
            // having zero width on small discs.
            double dy = j + 0.5 - r;
            double half = Math.sqrt(Math.max(0, r * r - dy * dy));
            int x0 = (int) Math.round(cx - half);
            int w = (int) Math.round(2 * half);
            if (w <= 0) continue;
            if (picture != null) {
                // Sample a 256-texel-wide window of the 512x256 picture across the disc.
                float u = (float) (128 + (x0 - left) / (double) d * 256);
                float v = (float) (j / (double) d * 256);
                // Each row's source width is proportional to its on-screen width, so the 256-texel
                // window, from u = 128 to 384, maps onto the circle. At d = 64, a full-width row
                // reads 256 texels.
                int uw = Math.max(1, (int) Math.round(w / (double) d * 256));
                // A magnified object changes the source texel density instead of folding
                // and repeating the object.
                int vh = Math.max(1, (int) Math.round(256 / (double) d));
                // The final two arguments give the full texture size, 512 by 256, so u and v are
                // texel coordinates.
                g.blit(picture, x0, top + j, w, 1, u, v, uw, vh, 512, 256);
            } else {
                g.fill(x0, top + j, x0 + w, top + j + 1, glow);
            }
        }
    }

    /** The picture for a body's texture name. */
    private static ResourceLocation pictureOf(String texture) {
        // tryBuild can return null for a name that is not a valid path, and that null is passed on
        // to blit.
        return ResourceLocation.tryBuild(
                "teldavo_realm_expansion", "textures/space/" + texture + ".png");
    }

    /** A circle outline, drawn point by point so it stays round at any diameter. */
    private static void ring(GuiGraphics g, int cx, int cy, double r, int colour) {
        // About six points per pixel of radius, kept between 24 and 2000. For example, r = 10
        // gives 60 points and r = 2 gives 24.
        int steps = Math.max(24, Math.min(2000, (int) (r * 6)));
        for (int i = 0; i < steps; i++) {
            double a = i * 2 * Math.PI / steps;
            int x = (int) Math.round(cx + r * Math.cos(a));
            int y = (int) Math.round(cy + r * Math.sin(a));
            g.fill(x, y, x + 1, y + 1, colour);
        }
    }

    /** A line, one pixel at a time, because the GUI has no line primitive. */
    private static void stroke(GuiGraphics g, double x0, double y0, double x1, double y1, int colour) {
        double length = Math.hypot(x1 - x0, y1 - y0);
        // One point per pixel of length, at most 4000. A zero-length line still draws its single
        // start pixel, because t is 0 when steps is 0.
        int steps = (int) Math.min(4000, Math.ceil(length));
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            int x = (int) Math.round(x0 + (x1 - x0) * t);
            int y = (int) Math.round(y0 + (y1 - y0) * t);
            g.fill(x, y, x + 1, y + 1, colour);
        }
    }

    private static Component nameOf(String id) {
        // A translation is used only when nameKey gives a key that the current language defines;
        // otherwise the id's path is made readable.
        String key = HomeWorlds.Rules.nameKey(id);
        if (key != null && Language.getInstance().has(key)) {
            return Component.translatable(key);
        }
        return Component.literal(HomeWorlds.Rules.readable(HomeWorlds.Rules.pathOf(id)));
    }

    // =====================================================================
    //  The data card
    // =====================================================================

    private List<Component> card(StarChartPacket.Body body) {
        List<Component> lines = new ArrayList<>();
        // copy() gives a mutable component before the styles are applied.
        lines.add(nameOf(body.target().isEmpty() ? body.name() : body.target())
                .copy().withStyle(ChatFormatting.BOLD, ChatFormatting.WHITE));
        lines.add(Component.translatable(KEY + (body.space() ? "kind.space" : "kind.planet"))
                .withStyle(ChatFormatting.GRAY));
        // A negative gravity hides that line.
        if (body.gravity() >= 0) {
            lines.add(Component.translatable(KEY + "gravity", body.gravity())
                    .withStyle(ChatFormatting.GRAY));
        }
        lines.add(Component.translatable(KEY + (body.air() ? "air.yes" : "air.no"))
                .withStyle(body.air() ? ChatFormatting.GREEN : ChatFormatting.RED));
        // qi of 0 or less adds no line. Otherwise the level picks the "qi.1" to "qi.4" wording.
        int level = Rules.qiLevel(body.qi());
        if (level > 0) {
            Component element = elementName(body.element());
            lines.add(Component.translatable(KEY + "qi", Component.translatable(KEY + "qi." + level), element)
                    .withStyle(ChatFormatting.AQUA));
        }
        // Floor 0 and any index past the last Realm are left off the card, so the array index is
        // always in range.
        if (body.floor() > 0 && body.floor() < Realm.values().length) {
            lines.add(Component.translatable(KEY + "floor",
                            Realm.values()[body.floor()].displayName())
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        lines.add(Component.translatable(KEY + (body.visited() ? "visited.yes" : "visited.no"))
                .withStyle(body.visited() ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY));
        if (body.target().equals(chart.here())) {
            lines.add(Component.translatable(KEY + "here").withStyle(ChatFormatting.AQUA));
        }
        return lines;
    }

    private static Component elementName(String id) {
        try {
            // Any failure or null from byId falls back to the raw id made readable.
            QiElement element = QiElement.byId(id);
            if (element != null) return element.displayName();
        } catch (Throwable ignored) {
            // Fall back to the readable id below.
        }
        return Component.literal(HomeWorlds.Rules.readable(id));
    }

    // =====================================================================
    //  Pure rules
    // =====================================================================

    /**
     * Every decision the chart makes, with no screen underneath it.
     */
    public static final class Rules {

        /** The smallest drawn disc, in pixels. */
        public static final int LEAST_DISC = 6;
        /** Hundredths of a degree turned per pixel dragged. */
        public static final int TURN_HUNDREDTHS = 50;

        private Rules() {}

        /** Zoom factor per wheel notch, in percent. */
        public static final int ZOOM_PERCENT = 120;
        /** Percent of the half-height the smallest body may fill at the closest zoom. */
        public static final int NEAREST_FILL = 70;
        /** Percent of the half-height the whole system fills at the farthest zoom. */
        public static final int FARTHEST_FILL = 80;
        /** Length of the octant lines, in pixels. */
        public static final int OCTANT_LENGTH = 30;

        /** The tab the page opens on: where you stand. */
        public static int opening(StarChartPacket chart) {
            // The exact space you stand in wins over a body that merely targets it.
            List<StarChartPacket.Space> spaces = chart.spaces();
            for (int i = 0; i < spaces.size(); i++) {
                if (spaces.get(i).id().equals(chart.here())) return i;
            }
            // Otherwise the space holding the body whose target you stand in.
            for (int i = 0; i < spaces.size(); i++) {
                for (StarChartPacket.Body b : spaces.get(i).bodies()) {
                    if (b.target().equals(chart.here())) return i;
                }
            }
            // With no match, or no spaces at all, the first tab opens.
            return 0;
        }

        /** The qi level shown on the card: 0 for none, then 1 to 4. */
        public static int qiLevel(int qi) {
            // For example, qi 29 gives 1, 30 gives 2, 50 gives 3 and 90 gives 4.
            if (qi <= 0) return 0;
            if (qi >= 90) return 4;
            if (qi >= 50) return 3;
            if (qi >= 30) return 2;
            return 1;
        }

        /**
         * The scale and offset that fit the system flat on the screen, so the tilted view
         * starts as the whole thing you know and turns away from there.
         *
         * @return {@code {scale, offsetX, offsetY}}
         */
        public static double[] fit(List<StarChartPacket.Body> bodies,
                                   int left, int top, int right, int bottom) {
            // With no bodies the chart is centred at scale 1.
            if (bodies.isEmpty()) {
                return new double[]{1, (left + right) / 2.0, (top + bottom) / 2.0};
            }
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
            double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
            for (StarChartPacket.Body b : bodies) {
                minX = Math.min(minX, b.x());
                maxX = Math.max(maxX, b.x());
                minZ = Math.min(minZ, b.z());
                maxZ = Math.max(maxZ, b.z());
            }
            // Keeps 24 pixels clear on every side, so the outermost discs and their labels sit
            // inside the frame.
            int room = LEAST_DISC * 4;
            double width = Math.max(1, right - left - 2 * room);
            double height = Math.max(1, bottom - top - 2 * room);
            double spanX = maxX - minX, spanZ = maxZ - minZ;
            // A zero span on one axis leaves only the other axis to set the scale; both zero gives
            // 1. For example, x spanning 200 and z spanning 100 in a 352 × 152 usable area give
            // min(1.76, 1.52) = 1.52.
            double scale = (spanX <= 0 && spanZ <= 0) ? 1
                    : Math.min(spanX <= 0 ? Double.MAX_VALUE : width / spanX,
                               spanZ <= 0 ? Double.MAX_VALUE : height / spanZ);
            // The offsets put the bounding box's middle at the screen centre, with +Z going down
            // the screen.
            double cx = (minX + maxX) / 2, cz = (minZ + maxZ) / 2;
            return new double[]{scale,
                    (left + right) / 2.0 - cx * scale,
                    (top + bottom) / 2.0 - cz * scale};
        }

        /** A camera: the point it looks at, its turn, and its scale. */
        public record View(double fx, double fy, double fz,
                           double azimuth, double elevation, double scale) {

            /**
             * Only elevation is bounded; azimuth is kept as given and can grow past 360, which the
             * sine and cosine in basis accept.
             */
            public View {
                // Clamped between straight down and straight up.
                elevation = Math.max(-90, Math.min(90, elevation));
            }
        }

        /**
         * The camera basis {@code {right, up, forward}} for a heading and tilt in degrees.
         */
        public static double[][] basis(double azimuth, double elevation) {
            // For example, azimuth 0 and elevation 90 give forward (0, -1, 0), right (1, 0, 0) and
            // up (0, 0, -1). The camera looks straight down with -Z at the top of the screen.
            double t = Math.toRadians(azimuth), e = Math.toRadians(elevation);
            // Forward from the eye to the look point, with the horizontal heading
            // measured from negative Z. The vertical basis vector is then literally
            // where up goes on the screen.
            double[] f = {-Math.cos(e) * Math.sin(t), -Math.sin(e), -Math.cos(e) * Math.cos(t)};
            // Right always stays horizontal, so turning never rolls the picture.
            double[] r = {Math.cos(t), 0, -Math.sin(t)};
            // Up is the cross product right × forward. Right and forward are perpendicular unit
            // vectors, so the three form an orthonormal set, which unproject relies on.
            double[] u = {r[1] * f[2] - r[2] * f[1], r[2] * f[0] - r[0] * f[2],
                    r[0] * f[1] - r[1] * f[0]};
            return new double[][]{r, u, f};
        }

        /**
         * Project a point to screen coordinates, keeping the depth that orders it.
         *
         * @return {@code {screenX, screenY, depth}}
         */
        public static double[] project(View v, double px, double py, double pz,
                                       double cx, double cy) {
            double[][] b = basis(v.azimuth(), v.elevation());
            // Everything is measured from the look point, which always lands at the chart centre
            // (cx, cy).
            double dx = px - v.fx(), dy = py - v.fy(), dz = pz - v.fz();
            double side = dx * b[0][0] + dy * b[0][1] + dz * b[0][2];
            double up = dx * b[1][0] + dy * b[1][1] + dz * b[1][2];
            // A larger depth lies farther from the eye; render sorts on it with the largest first,
            // and pick keeps the smallest.
            double into = dx * b[2][0] + dy * b[2][1] + dz * b[2][2];
            // Screen y grows downward, so up is subtracted.
            return new double[]{cx + side * v.scale(), cy - up * v.scale(), into};
        }

        /**
         * The inverse of {@link #project}: the world point behind a screen pixel at the
         * given depth. With the depth at zero the point lies on the plane through the
         * look point.
         */
        public static double[] unproject(View v, double sx, double sy, double into,
                                         double cx, double cy) {
            double[][] b = basis(v.azimuth(), v.elevation());
            // Reverses the scaling and the downward screen y of project.
            double side = (sx - cx) / v.scale();
            double up = -(sy - cy) / v.scale();
            // Because the basis is orthonormal, summing the basis vectors weighted by the
            // coordinates inverts the dot products taken in project.
            return new double[]{
                    v.fx() + b[0][0] * side + b[1][0] * up + b[2][0] * into,
                    v.fy() + b[0][1] * side + b[1][1] * up + b[2][1] * into,
                    v.fz() + b[0][2] * side + b[1][2] * up + b[2][2] * into};
        }

        /** The turn a drag gives. Left turns the world, right pans it. */
        public static View turn(View v, double dragX, double dragY) {
            // Half a degree per pixel, so a 10-pixel drag turns 5 degrees. Dragging right lowers
            // azimuth, and dragging down raises elevation, up to the clamp at 90.
            double step = TURN_HUNDREDTHS / 100.0;
            return new View(v.fx(), v.fy(), v.fz(),
                    v.azimuth() - dragX * step, v.elevation() + dragY * step, v.scale());
        }

        /** Pan by a pixel drag, moving the look point across the screen plane. */
        public static View pan(View v, double dragX, double dragY) {
            double[][] b = basis(v.azimuth(), v.elevation());
            // Dividing by scale converts pixels to blocks. The look point moves against the drag,
            // so the drawn world follows the mouse.
            double side = -dragX / v.scale(), up = dragY / v.scale();
            return new View(v.fx() + b[0][0] * side + b[1][0] * up,
                    v.fy() + b[0][1] * side + b[1][1] * up,
                    v.fz() + b[0][2] * side + b[1][2] * up,
                    v.azimuth(), v.elevation(), v.scale());
        }

        /**
         * The zoom range for the system on screen.
         *
         * @return {@code {min, max}} in pixels per block
         */
        public static double[] bounds(List<StarChartPacket.Body> bodies, double halfHeight) {
            // These defaults give a wide range for an empty space or a chart with no height.
            if (bodies == null || bodies.isEmpty() || halfHeight <= 0) {
                return new double[]{1.0e-6, 1.0};
            }
            // The range is measured around the centroid, not the bounding-box centre that fit
            // uses.
            double cx = 0, cy = 0, cz = 0;
            for (StarChartPacket.Body b : bodies) { cx += b.x(); cy += b.y(); cz += b.z(); }
            cx /= bodies.size(); cy /= bodies.size(); cz /= bodies.size();
            double farthest = 0, nearest = Double.MAX_VALUE;
            for (StarChartPacket.Body b : bodies) {
                double dx = b.x() - cx, dy = b.y() - cy, dz = b.z() - cz;
                // farthest is the largest centre distance plus radius, so the whole outermost body
                // fits.
                farthest = Math.max(farthest, Math.sqrt(dx * dx + dy * dy + dz * dz) + b.radius());
                // Bodies with no radius are left out of the closest-zoom limit.
                if (b.radius() > 0) nearest = Math.min(nearest, b.radius());
            }
            // For example, a half-height of 100 and farthest 500 give 0.16 pixels per block. A
            // nearest radius of 10 gives 7, letting that body fill 70 pixels.
            double farCap = halfHeight * FARTHEST_FILL / 100.0 / Math.max(1, farthest);
            double nearCap = halfHeight * NEAREST_FILL / 100.0 / Math.max(1, nearest == Double.MAX_VALUE ? 1 : nearest);
            // The pair is ordered, so bounds[0] is always the smaller value even in a system where
            // the two limits cross.
            return farCap <= nearCap ? new double[]{farCap, nearCap} : new double[]{nearCap, farCap};
        }

        /** Zoom by wheel notches, clamped to the range. */
        public static double zoom(double scale, double notches, double[] bounds) {
            // Each notch multiplies by 1.2 and a negative delta divides. For example, two notches
            // from scale 1 give 1.44 before clamping.
            double next = scale * Math.pow(ZOOM_PERCENT / 100.0, notches);
            return Math.max(bounds[0], Math.min(bounds[1], next));
        }

        /**
         * The on-screen diameter of a body: smaller than {@link #LEAST_DISC}, it is drawn as
         * a disc that size and still hit-tested as that circle.
         */
        public static int disc(double radius, double scale) {
            // Negative radius or scale counts as zero, so such a body is drawn at the least size.
            double across = 2 * Math.max(0, radius) * Math.max(0, scale);
            // A disc bigger than the screen would map to 2^31 GUI pixels and take
            // the rasteriser down with it; the eye cannot see past a million anyway.
            if (!(across < 1.0e6)) return 1_000_000;
            // For example, radius 0.5 at scale 2 is 2 pixels across, raised to 6; radius 100 at
            // scale 3 gives 600. The !(<) test also sends NaN to the million-pixel cap.
            return (int) Math.max(LEAST_DISC, Math.round(across));
        }

        /** The drawn circle is the hit-test circle; of overlapping discs the nearest wins. */
        public static int pick(List<double[]> discs, double mouseX, double mouseY) {
            // Returns -1 when the point is in no disc.
            int best = -1;
            double nearest = Double.MAX_VALUE;
            for (int i = 0; i < discs.size(); i++) {
                double[] d = discs.get(i);
                double dx = mouseX - d[0], dy = mouseY - d[1];
                // One pixel of slack beyond the drawn edge.
                double r  = d[2] / 2 + 1;
                // Among all discs containing the point, the smallest depth, closest to the eye, is
                // kept. Equal depths keep the earlier entry.
                if (!(dx * dx + dy * dy > r * r) && d[3] < nearest) {
                    nearest = d[3];
                    best = i;
                }
            }
            return best;
        }

        /** The eight octant directions in chart space. */
        public static double[][] octants() {
            double[][] out = new double[8][];
            // Each octant direction is (±1, ±1, ±1) scaled to unit length.
            double s = 1 / Math.sqrt(3);
            for (VoidBearings.Trigram t : VoidBearings.Trigram.values()) {
                out[t.ordinal()] = new double[]{t.east ? s : -s, t.up ? s : -s, t.south ? s : -s};
            }
            return out;
        }

        /**
         * The distance to a body's surface: the distance to its centre less its radius.
         */
        public static long ground(double px, double py, double pz,
                                  StarChartPacket.Body b) {
            double dx = b.x() - px, dy = b.y() - py, dz = b.z() - pz;
            // A point inside the body reports 0 rather than a negative distance.
            return Math.max(0, Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz) - b.radius()));
        }

        /**
         * A course can be set only in the space you stand in, and only toward a picked
         * body that is not itself a space.
         */
        public static boolean mayGo(StarChartPacket chart, StarChartPacket.Space space,
                                    StarChartPacket.Body picked) {
            // Both the space and the pick are checked for null before use, so callers may pass
            // either as null.
            return picked != null && space != null
                    && space.id().equals(chart.here()) && !picked.space();
        }
    }
}
