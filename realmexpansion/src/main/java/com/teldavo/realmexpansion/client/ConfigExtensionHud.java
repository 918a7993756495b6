/*
 * Reaches the optional HUD placement mod only through reflection, guarded by whether the mod is
 * loaded. place resolves two static methods once and caches them, places checks place against the
 * live window width, and release works on a static config field.
 */
package com.teldavo.realmexpansion.client;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModList;

/**
 * Optional bridge to the teldavo_config_ext mod's HUD placement, reached only
 * by reflection so nothing here needs that mod's classes at load time.
 *
 * <ol>
 *   <li>{@link #place(int)} reads the placement; a read that fails once marks
 *       the placement unreadable for good.</li>
 *   <li>{@link #places()} says whether a placement is currently given.</li>
 *   <li>{@link #release()} turns the mod's position setting off and saves it.</li>
 * </ol>
 */
public final class ConfigExtensionHud {

    private ConfigExtensionHud() {}

    /** Names looked up by reflection in the config extension mod. */
    static final String PLACEMENT = "com.teldavo.configext.client.HudPlacement";
    static final String CONFIG = "com.teldavo.configext.config.ExtendedConfig";
    static final String USE_POSITION = "CLIENT_HUD_USE_POSITION";

    /**
     * Decided once when the class initializes; a mod list lookup that throws counts as absent.
     */
    private static final boolean PRESENT = present();

    private static Method x;
    private static Method y;
    /** Set once a read has thrown; no further reads are tried. */
    private static boolean unreadable;

    private static boolean present() {
        try { return ModList.get().isLoaded("teldavo_config_ext"); }
        catch (Throwable ignored) { return false; }
    }

    public static boolean installed() { return PRESENT; }

    /**
     * Where the host places the HUD: x for this screen width, and y. Null where
     * it places nothing, or where the host is absent or unreadable.
     */
    public static int[] place(int screenW) {
        if (!PRESENT || unreadable) return null;
        try {
            // The methods are looked up once and kept. x takes the screen width, y takes nothing,
            // and both are invoked with a null target, as static methods.
            if (x == null || y == null) {
                Class<?> cls = Class.forName(PLACEMENT);
                x = cls.getMethod("x", int.class);
                y = cls.getMethod("y");
            }
            int py = ((Number) y.invoke(null)).intValue();
            // A negative y means the host gives no placement.
            if (py < 0) return null;
            // Results are cast to Number, so any numeric return type is accepted.
            return new int[]{((Number) x.invoke(null, screenW)).intValue(), py};
        } catch (Throwable read) {
            // A missing class, a missing method or a non-numeric result all land here, so a single
            // failure stops every later read.
            unreadable = true;
            return null;
        }
    }

    /** Whether the host currently gives a placement for the current screen width. */
    public static boolean places() {
        if (!PRESENT || unreadable) return false;
        // place repeats these guards; the catch covers screenWidth throwing before place runs.
        try { return place(screenWidth()) != null; }
        catch (Throwable noScreen) { return false; }
    }

    /**
     * Turns off the host's position setting, saving the change.
     *
     * @return true where the host is absent or the setting was readable;
     *         false where it could not be read or written
     */
    public static boolean release() {
        // release does not check unreadable, so it still tries after a failed placement read.
        if (!PRESENT) return true;
        try {
            Object field = Class.forName(CONFIG).getField(USE_POSITION).get(null);
            if (!(field instanceof ForgeConfigSpec.BooleanValue on)) return false;
            // Saved, not merely set, so the change persists.
            if (Boolean.TRUE.equals(on.get())) { on.set(false); on.save(); }
            return true;
        } catch (Throwable noConfig) {
            return false;
        }
    }

    private static int screenWidth() {
        return Minecraft.m_91087_().m_91268_().m_85445_();
    }
}
