/*
 * Draws the altimeter as a GUI overlay, choosing each frame between two ways of reading. When
 * UniverseGravity.standsDown() is false, draw takes layers from LayeredSky.here and asks the
 * server's SpaceSpheresPacket whether the player is in space; in space it prints only the distance
 * to the nearest sphere's air. Otherwise drawByLine builds layers from the SkyLinesPacket line
 * through Rules.byLine. Both paths end in gauge, which turns a Layers set into bands, boundary
 * ticks, a player pointer and three figures. Rules holds the static arithmetic, so every screen
 * position and figure can be traced without a running client.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.HomeWorlds;
import com.teldavo.realmexpansion.content.SkyGoggles;
import com.teldavo.realmexpansion.content.SkyLayers;
import com.teldavo.realmexpansion.content.Universe;
import com.teldavo.realmexpansion.content.UniverseGravity;
import com.teldavo.realmexpansion.content.UniverseNumbers;
import com.teldavo.realmexpansion.network.SkyLinesPacket;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The altimeter's reading, and the gauge beside it, client side.
 *
 * <p>Under a layered sky it is a ribbon of bands, one per layer,
 * with a tick at each boundary, the player marked where it is, and
 * sea level, the ground beneath and the blocks left to space as
 * numbers. In space the reading is how far you are from the nearest
 * world's air.
 *
 * @see Rules
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class Altimeter {

    private Altimeter() {
    }

    /**
     * The overlay id handed to registerAboveAll.
     */
    public static final String NAME = "altimeter";

    /**
     * Prefix for the read-out's translation keys; "sea", "ground", "space" and "air" are appended
     * to it.
     */
    static final String KEY = "hud.teldavo_realm_expansion.altimeter.";

    /** The altimeter's numbers. */
    public static final class Rules {

        /**
         * GUI pixels: the bar spans x LEFT to LEFT + WIDTH, text starts GAP pixels right of it,
         * and text lines sit LINE pixels apart.
         */
        public static final int LEFT = 10;
        public static final int WIDTH = 10;
        /**
         * The tallest the gauge may be; height() shrinks it on short screens.
         */
        public static final int HEIGHT = 120;
        public static final int MARGIN = 20;
        public static final int GAP = 10;
        public static final int LINE = 10;
        /**
         * Used only as the floor when proportions() measures OWN, not as any live world's sea
         * level.
         */
        public static final int OVERWORLD_SEA = 63;

        private Rules() {
        }

        /** How the reading is taken. */
        public enum Reads {
            /** Against this world's layered sky, while our own space is awake. */
            OUR_LAYERS,
            /** Against the sky lines the server sent. */
            LINES
        }

        /** How the reading is taken, by whether our own space is awake. */
        public static Reads reads(boolean ourSpaceAwake) {
            // Callers pass !UniverseGravity.standsDown().
            return ourSpaceAwake ? Reads.OUR_LAYERS : Reads.LINES;
        }

        /**
         * Whether the altimeter is shown at all.
         *
         * <p>Headgear always shows it; otherwise it shows in flight,
         * when that is switched on, in space or while flying above
         * the troposphere.
         *
         * @param sunken true when the sky is powered down
         * @param on     whether the altimeter is switched on
         * @param headgear whether headgear is worn
         * @param inFlightOn whether the altimeter shows in flight
         * @param flying true while flying or gliding
         * @param overTroposphere whether the player sits above the
         *               troposphere band
         * @param inSpace whether the player is in space
         * @return whether the reading shows
         */
        public static boolean shown(boolean sunken, boolean on, boolean headgear,
                boolean inFlightOn, boolean flying, boolean overTroposphere,
                boolean inSpace) {
            // This test comes first, so a powered-down sky or a switched-off altimeter hides it
            // even with headgear.
            if (sunken || !on) {
                return false;
            }
            if (headgear) {
                return true;
            }
            // && binds tighter than ||, so this reads inFlightOn && (inSpace || (flying &&
            // overTroposphere)); flying below the troposphere band without headgear shows nothing.
            return inFlightOn && (inSpace || flying && overTroposphere);
        }

        /**
         * Whether the altimeter is shown when read against the sky's
         * lines: as {@link #shown}, never asleep and never in space.
         */
        public static boolean shownByLine(boolean on, boolean headgear, boolean inFlightOn,
                boolean flying, boolean overTroposphere) {
            return shown(false, on, headgear, inFlightOn, flying, overTroposphere, false);
        }

        /** The default layer set, whose fractions the lines are split by. */
        public static final SkyLayers.Rules.Layers OWN = SkyLayers.Rules.of(320, 100.0, 4000.0, true);

        /**
         * Where each layer boundary below space sits between sea level
         * and space, as a fraction, in the default layer set.
         */
        public static double[] proportions() {
            // copyOf drops the last of marks' entries, so the result is one shorter than
            // OWN.tops().
            double[] marks = marks(OWN, OVERWORLD_SEA);
            return Arrays.copyOf(marks, marks.length - 1);
        }

        /**
         * One world's layers laid out against the sky's line: the
         * same five bands as the default set, run between the world's
         * sea level and its line.
         *
         * @param floor the sea level the column starts at
         * @param top   the line where space begins
         * @return the layer set
         */
        public static SkyLayers.Rules.Layers byLine(double floor, int top) {
            double[] fractions = proportions();
            int[] tops = new int[fractions.length + 1];
            // Starting at MIN_VALUE leaves the first boundary with no lower clamp.
            int floorTop = Integer.MIN_VALUE;
            for (int i = 0; i < fractions.length; i++) {
                // Each fraction is scaled into floor..top; 0.5 with floor 63 and top 320 gives
                // 191.5 before SkyLayers.Rules.whole makes it an int.
                int line = SkyLayers.Rules.whole(
                        floor + fractions[i] * (top - floor));
                // The clamp keeps the tops non-decreasing and never above the line. With floor 100
                // and top 50, every scaled value exceeds 50 and is pulled down to 50.
                tops[i] = Math.min(top, Math.max(floorTop, line));
                floorTop = tops[i];
            }
            // The last slot is the line itself, so the built sky always ends exactly where the
            // server's line is.
            tops[fractions.length] = top;
            return new SkyLayers.Rules.Layers(true,
                    tops[0], tops[1], tops[2], tops[3], tops[4]);
        }

        /**
         * The gauge's length for a screen's height, leaving a margin
         * above and below.
         *
         * @param screenHeight the GUI's height in pixels
         * @return the gauge height, never negative
         */
        public static int height(int screenHeight) {
            // A 200-pixel screen gives min(120, 160) = 120; a 50-pixel screen gives 10; a 30-pixel
            // screen gives -10, raised to 0, which callers treat as nothing to draw.
            return Math.max(0, Math.min(HEIGHT, screenHeight - 2 * MARGIN));
        }

        /**
         * How far up the gauge a height sits, where sea level is 0
         * and space is 1; 0 with no layers.
         */
        public static double along(SkyLayers.Rules.Layers layers, double floor, double y) {
            if (layers == null) {
                return 0.0;
            }
            // The span is held at 1 or more, so a space at or below the floor neither divides by
            // zero nor flips sign. With floor 63 and space 320, y 191.5 gives 128.5 / 257 = 0.5.
            // Heights below the floor read 0, and heights above space read 1.
            double span = Math.max(1.0, layers.space() - floor);
            return Math.max(0.0, Math.min(1.0, (y - floor) / span));
        }

        /** Where each layer's top sits on the gauge, in the layers' order. */
        public static double[] marks(SkyLayers.Rules.Layers layers, double floor) {
            // Each top goes through along, so a top outside floor..space lands at 0 or 1.
            int[] tops = layers.tops();
            double[] out = new double[tops.length];
            for (int i = 0; i < tops.length; i++) {
                out[i] = along(layers, floor, tops[i]);
            }
            return out;
        }

        /**
         * The read-out's three figures for a height: above sea level,
         * above the ground beneath, and the blocks left to space.
         *
         * @param layers the sky's layers, or {@code null}, when the
         *               third figure is 0
         * @return sea, ground, and left to space
         */
        public static long[] readings(SkyLayers.Rules.Layers layers, double y,
                double floor, double ground) {
            // With y 100.7, floor 63, ground 64 and space 320, this gives floor(37.7) = 37,
            // floor(36.7) = 36 and ceil(219.3) = 220. Below the floor the first figure is negative
            // (y 60.7 gives -3), and the third figure never drops below 0.
            return new long[] {
                    Math.round(Math.floor(y - floor)),
                    Math.round(Math.floor(y - ground)),
                    layers == null ? 0L : Math.max(0L, Math.round(Math.ceil(
                            layers.space() - y)))
            };
        }

        /**
         * The sphere whose air is nearest to a point.
         *
         * @return its index, -1 when there is none, and the distance
         *         to the edge of its air, 0 when there is none
         */
        public static double[] nearest(List<SpaceSpheresPacket.Sphere> hung,
                double x, double y, double z) {
            int best = -1; // -1 while no sphere has been found
            double least = Double.MAX_VALUE;
            for (int i = 0; i < hung.size(); i++) {
                SpaceSpheresPacket.Sphere s = hung.get(i);
                double dx = s.x() - x;
                double dy = s.y() - y;
                double dz = s.z() - z;
                // The distance from the point to the sphere's centre, less its radius and air, is
                // clamped at 0, so anywhere inside the air reads 0.
                double to = Math.max(0.0, Math.sqrt(dx * dx + dy * dy + dz * dz)
                        - s.radius() - s.air());
                // The strict < keeps the first sphere when two are equally near.
                if (to < least) {
                    least = to;
                    best = i;
                }
            }
            // The index travels as a double beside the distance, and the caller casts it back. An
            // empty list gives {-1, 0}.
            return new double[] { best, best < 0 ? 0.0 : least };
        }

        /**
         * Which world a sphere's name stands for: "home_door" is the
         * overworld, "belt_N" the asteroid belt, and any other name a
         * world of this mod; empty for no name.
         */
        public static String worldOf(String id) {
            // Null and empty are handled first, so matches never sees null.
            if (id == null || id.isEmpty()) {
                return "";
            } else if ("home_door".equals(id)) {
                return "minecraft:overworld";
            } else if (id.matches("belt_\\d+")) {
                return "teldavo_realm_expansion:asteroid_belt";
            }
            return "teldavo_realm_expansion:" + id;
        }

        /**
         * How many blocks, with thousands grouped.
         */
        public static String figure(long blocks) {
            // Locale.ROOT groups with commas whatever the player's language: 1234567 gives
            // "1,234,567", and -1500 gives "-1,500".
            return String.format(Locale.ROOT, "%,d", blocks);
        }

        /** Each band's fill, from the ground up; the last is space. */
        public static final int[] BANDS = {
                0xff78a7ff,
                0xff2850b4,
                0xff5a2e9a,
                0xff1e1440,
                0xff0a0a1e,
                0xff000000};
    }

    /** Registers the overlay, on the mod bus. */
    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Overlay {

        private Overlay() {
        }

        @SubscribeEvent
        public static void onRegisterAltimeter(RegisterGuiOverlaysEvent event) {
            // The method reference fits the overlay's (gui, graphics, partialTick, width, height)
            // shape, so draw runs each frame above the other overlays.
            event.registerAboveAll(Altimeter.NAME, Altimeter::draw);
        }
    }

    /** Leaving a server forgets what it said about lines. */
    @SubscribeEvent
    public static void onLeaveSkyLines(ClientPlayerNetworkEvent.LoggingOut event) {
        SkyLinesPacket.forget();
    }

    /**
     * Entry point each frame. height is the GUI height, used only to size and centre the gauge,
     * and width is unused.
     */
    static void draw(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        Minecraft mc = gui.getMinecraft();
        LocalPlayer player = mc.f_91074_;
        // Returns when mc.f_91066_.f_92062_ is set, or when either the player or mc.f_91073_ is
        // null, since everything below reads both.
        if (mc.f_91066_.f_92062_ || player == null || mc.f_91073_ == null) {
            return;
        }
        // While our own space is asleep, the sky's lines are read instead.
        Rules.Reads reads = Rules.reads(!UniverseGravity.standsDown());
        if (reads == Rules.Reads.LINES) {
            drawByLine(mc, g, height, player);
            return;
        }
        String world = Universe.idOf(mc.f_91073_.m_46472_());
        // told is null when nothing was heard for this world, which counts as not in space.
        SpaceSpheresPacket told = SpaceSpheresPacket.heard(world);
        boolean inSpace = told != null && told.space();
        SkyLayers.Rules.Layers layers = LayeredSky.here(mc.f_91073_);
        double y = player.m_20186_();
        // Either flag counts as flying for the in-flight rule.
        boolean flying = player.m_150110_().f_35935_ || player.m_21255_();
        if (!Rules.shown(UniverseGravity.standsDown(),
                UniverseNumbers.altimeter, SkyGoggles.wornBy(player), UniverseNumbers.altimeterInFlight, flying,
                SkyLayers.Rules.thin(layers, y), inSpace)) {
            return;
        }
        // Out of space and with no layers there is nothing to read against.
        if (!inSpace && layers == null) {
            return;
        }
        // A screen too short for the margins gives 0, and nothing is drawn.
        int tall = Rules.height(height);
        if (tall <= 0) {
            return;
        }

        int x = Rules.LEFT;
        // Centres the gauge: a height of 240 gives tall 120, top 60 and bottom 180, with text
        // starting at x 30.
        int top = (height - tall) / 2;
        int right = x + Rules.WIDTH;
        int bottom = top + tall;
        int letters = right + Rules.GAP;

        // These coordinates reach one pixel beyond the bar on every side, framing the area the
        // bands occupy.
        g.m_280509_(x - 1, top - 1, right + 1, bottom + 1, 0xa0101018);

        if (inSpace) {
            // In space the whole bar takes the last BANDS entry, the one for space.
            g.m_280509_(x, top, right, bottom, Rules.BANDS[Rules.BANDS.length - 1]);
            double[] near = Rules.nearest(told.spheres(),
                    player.m_20185_(), y, player.m_20189_());
            int line = top;
            g.m_280430_(mc.f_91062_, Component.m_237115_("layer.teldavo_realm_expansion.space"),
                    letters, line, 0xffe0e0ff);
            // -1 means the list was empty; the air line is then left out and only the space title
            // shows.
            if (near[0] >= 0) {
                SpaceSpheresPacket.Sphere sphere = told.spheres().get((int) near[0]);
                Component name = nameOf(Rules.worldOf(sphere.name()));
                // The distance is rounded to whole blocks before grouping: 12345.6 shows as
                // "12,346".
                g.m_280430_(mc.f_91062_, Component.m_237110_(KEY + "air", name,
                        Rules.figure(Math.round(near[1]))), letters, line + Rules.LINE, 0xffc8d8ff);
            }
            return;
        }

        // The height the gauge and its figures count from.
        double floor = mc.f_91073_.m_5736_();
        gauge(mc, g, player, layers, floor, y, top, tall);
    }

    /**
     * The reading against the sky's line for this world: the gauge
     * where there is a line, otherwise sea and ground as plain
     * figures.
     */
    static void drawByLine(Minecraft mc, GuiGraphics g, int height, LocalPlayer player) {
        // line is null when the server sent no line for this world; layers then stays null and
        // only plain figures are shown.
        Integer line = SkyLinesPacket.lineOf(Universe.idOf(mc.f_91073_.m_46472_()));
        double floor = mc.f_91073_.m_5736_();
        double y = player.m_20186_();
        SkyLayers.Rules.Layers layers = line == null ? null : Rules.byLine(floor, line);
        boolean flying = player.m_150110_().f_35935_ || player.m_21255_();
        if (!Rules.shownByLine(UniverseNumbers.altimeter, SkyGoggles.wornBy(player), UniverseNumbers.altimeterInFlight, flying,
                SkyLayers.Rules.thin(layers, y))) {
            return;
        }
        int tall = Rules.height(height);
        if (tall <= 0) {
            return;
        }
        int top = (height - tall) / 2;
        if (layers == null) {
            // No line for this world: only the plain figures.
            int ground = mc.f_91073_.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                    player.m_146903_(), player.m_146907_());
            // With null layers the third figure is 0 and is not printed here.
            long[] read = Rules.readings(null, y, floor, ground);
            // The two lines are centred on the gauge's middle: top 60 and tall 120 put them at 110
            // and 120.
            int at = top + tall / 2 - Rules.LINE;
            g.m_280430_(mc.f_91062_, Component.m_237110_(KEY + "sea",
                    Rules.figure(read[0])), Rules.LEFT, at, 0xffe0e8ff);
            g.m_280430_(mc.f_91062_, Component.m_237110_(KEY + "ground",
                    Rules.figure(read[1])), Rules.LEFT, at + Rules.LINE, 0xffe0e8ff);
            return;
        }
        // The backing frame is drawn only when there is a gauge, matching the one draw lays down
        // before calling gauge.
        g.m_280509_(Rules.LEFT - 1, top - 1, Rules.LEFT + Rules.WIDTH + 1, top + tall + 1, 0xa0101018);
        gauge(mc, g, player, layers, floor, y, top, tall);
    }

    /** The one gauge, whichever way the layers were found. */
    static void gauge(Minecraft mc, GuiGraphics g, LocalPlayer player,
            SkyLayers.Rules.Layers layers, double floor, double y, int top, int tall) {
        int x = Rules.LEFT;
        int right = x + Rules.WIDTH;
        int bottom = top + tall;
        int letters = right + Rules.GAP;

        int[] tops = layers.tops();
        // below starts at the floor, so the first band runs from sea level up to the first top.
        double below = floor;
        for (int i = 0; i < tops.length; i++) {
            double from = Rules.along(layers, floor, below);
            double to = Rules.along(layers, floor, tops[i]);
            // Screen y grows downward, so higher heights get smaller y. With a fraction of 0.5,
            // tall 120 and bottom 180, y0 is 120.
            int y0 = bottom - (int) Math.round(to * tall);
            int y1 = bottom - (int) Math.round(from * tall);
            // Bands whose two edges round to the same row are skipped.
            if (y1 > y0) {
                g.m_280509_(x, y0, right, y1,
                        layers.air() ? Rules.BANDS[i] : Rules.BANDS[4]);
            }
            below = tops[i];
        }
        // The lines between the bands, so the ribbon reads as layers.
        for (double mark : Rules.marks(layers, floor)) {
            // Each tick is one pixel tall and juts two pixels past the bar on each side.
            int at = bottom - (int) Math.round(mark * tall);
            g.m_280509_(x - 2, at, right + 2, at + 1, 0xc0ffffff);
        }
        // The player, with a point pushing out of the bar.
        int at = bottom - (int) Math.round(Rules.along(layers, floor, y) * tall);
        // Four columns right of the bar, each two rows shorter than the last: seven rows (at-3 to
        // at+3) at i = 0, down to one row at i = 3. Together they form a point aimed away from the
        // bar.
        for (int i = 0; i < 4; i++) {
            g.m_280509_(right + 1 + i, at - 3 + i, right + 2 + i, at + 4 - i, 0xffffe070);
        }

        int ground = mc.f_91073_.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                player.m_146903_(), player.m_146907_());
        long[] read = Rules.readings(layers, y, floor, ground);
        // The layer's key picks the title's translation.
        SkyLayers.Layer layer = SkyLayers.Rules.layer(layers, y);
        // The four text lines aim to start two lines above the pointer, but are clamped to end
        // above bottom and never start above top. With top 60 and bottom 180, a pointer at 180
        // puts them at 140, and one at 70 puts them at 60.
        int line = Math.max(top, Math.min(bottom - 4 * Rules.LINE, at - Rules.LINE * 2));
        g.m_280430_(mc.f_91062_, Component.m_237115_("layer.teldavo_realm_expansion."
                + layer.key()), letters, line, 0xfffff0c0);
        g.m_280430_(mc.f_91062_, Component.m_237110_(KEY + "sea", Rules.figure(read[0])),
                letters, line + Rules.LINE, 0xffe0e8ff);
        g.m_280430_(mc.f_91062_, Component.m_237110_(KEY + "ground", Rules.figure(read[1])),
                letters, line + Rules.LINE * 2, 0xffe0e8ff);
        g.m_280430_(mc.f_91062_, Component.m_237110_(KEY + "space", Rules.figure(read[2])),
                letters, line + Rules.LINE * 3, 0xffe0e8ff);
    }

    /** A world's translated name, or the readable words of its path. */
    static Component nameOf(String id) {
        // nameKey may give null, and the Language check avoids printing an untranslated key; in
        // either case the readable form of the id's path is shown instead.
        String key = HomeWorlds.Rules.nameKey(id);
        return key != null && Language.m_128107_().m_6722_(key)
                ? Component.m_237115_(key)
                : Component.m_237113_(HomeWorlds.Rules.readable(HomeWorlds.Rules.pathOf(id)));
    }
}
