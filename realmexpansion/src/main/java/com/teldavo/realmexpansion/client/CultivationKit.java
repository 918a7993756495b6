/*
 * Connects this mod's client screens to the cultivation mod's drawing code, and lets every caller
 * fall back to its own look whenever a call returns false or the plain value. Popup pieces go
 * straight through UnifiedPopupStyle behind one shared failed flag that on() reads. The origin
 * plate's three art methods and the jade button's constructor are found by name, cached in
 * volatile fields, and guarded by their own missing flags. Each path turns off for good on its
 * first failure and logs one warning. Callers ask on() or a plate method before each piece and
 * draw their own version when told false.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.client.screen.UnifiedPopupStyle;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The bridge between this mod's client screens and the cultivation mod's client code.
 *
 * <p>The popup panel, titles, cards, buttons and body font are drawn through the cultivation mod's
 * {@code UnifiedPopupStyle}; the origin plate's art and the jade button are reached by name, at run
 * time, and looked up once and kept.</p>
 *
 * <p>If any of it is missing, or shaped differently from what was expected, the matching look turns
 * off and stays off, and every screen keeps drawing its own look instead. A broken link while
 * drawing turns {@link #on()} off for everyone, once, and this mod's own look carries on from
 * there.</p>
 *
 * <p>The {@link Rules} class holds the parts of that with no Minecraft or found-class involvement in
 * them, so they can be tested on their own.</p>
 */
public final class CultivationKit {
    /**
     * Static members only, so there is nothing to construct.
     */
    private CultivationKit() {}

    /** The decisions on their own — no Minecraft, no reflection, nothing to initialise. */
    public static final class Rules {
        /** Dark text colour for the kit's panel. */
        public static final int INK = 0xFF2F4863;
        /** The muted counterpart for hint lines on the kit's panel. */
        public static final int MUTED = 0xFF607385;
        /** 0xFFE8D9A8 — what this mod draws where nothing is found to draw instead. */
        public static final int PLAIN_TEXT = 0xFFE8D9A8;
        /** 0xFF707080 — the plain counterpart for hint lines. */
        public static final int PLAIN_MUTED = 0xFF707080;

        private Rules() {}

        /** Draw through the kit until something breaks; then stop for good. */
        public static boolean useKit(boolean alreadyFailed) {
            // An inversion of the failed flag, kept here so the choice can be checked without
            // Minecraft loaded.
            return !alreadyFailed;
        }

        /** Only a broken link turns the kit off. Anything else is a bug here and is allowed to surface. */
        public static boolean turnsOff(Throwable failure) {
            // A LinkageError covers a missing class or method and a changed signature in the
            // cultivation mod; other throwables are not matched.
            return failure instanceof LinkageError;
        }

        /** The text colour the chosen look calls for. */
        public static int text(boolean kit) {
            // Screens call this with the boolean panel() returned, so text colour always matches
            // whichever panel was actually drawn that frame.
            return kit ? INK : PLAIN_TEXT;
        }

        /** The hint-line colour the chosen look calls for. */
        public static int hint(boolean kit) {
            return kit ? MUTED : PLAIN_MUTED;
        }
    }

    /**
     * Shared by every screen and thread. It starts false and nothing in this class sets it back,
     * so once set the kit stays off until the game restarts.
     */
    private static volatile boolean failed = false;

    /** Whether to draw in the cultivation mod's style. Once this turns off it stays off. */
    public static boolean on() {
        return Rules.useKit(failed);
    }

    /** Turn the kit off, permanently, and say so once. */
    static void failed(Throwable why) {
        // Later failures return here without logging, so a broken link produces a single warning
        // rather than one per frame.
        if (failed) return;
        failed = true;
        TeldavoRealmExpansion.LOGGER.warn(
                "[{}] The cultivation mod's interface look could not be drawn ({}); this mod's screens"
                        + " keep their own look from here on.",
                "teldavo_realm_expansion", why.toString());
    }

    /** Draw the popup panel, if the kit is on. Returns whether it was drawn — the caller draws its own otherwise. */
    public static boolean panel(GuiGraphics g, int x, int y, int w, int h) {
        // The flag is checked before the call, so after the first break no further calls into
        // UnifiedPopupStyle are made.
        if (!on()) return false;
        try {
            UnifiedPopupStyle.panel(g, x, y, w, h);
            return true;
        } catch (LinkageError broken) {
            failed(broken);
            return false;
        }
    }

    /** Draw a main title, if the kit is on. */
    public static boolean title(GuiGraphics g, Font font, Component title, int x, int y, int w) {
        if (!on()) return false;
        try {
            UnifiedPopupStyle.mainTitle(g, font, title, x, y, w);
            return true;
        } catch (LinkageError broken) {
            failed(broken);
            return false;
        }
    }

    // ---------- The origin plate -------------------------------------------------------------

    /** The cultivation mod's title font. */
    static final ResourceLocation TITLE_FACE = new ResourceLocation("teldavo_cultivation", "popup_title");
    /**
     * Fully qualified name looked up with Class.forName in plateReady, so this class loads even
     * when that art class is absent.
     */
    static final String PLATE_ART = "com.teldavo.cultivation.client.screen.FatePlateArt";

    /** All three drawing calls looked up once, `volatile` steps between threads safely without a lock. */
    private static volatile Method plateShell, plateCard, plateRule;

    /** Set once the plate art could not be found or used. */
    private static volatile boolean plateMissing = false;

    /** A title centred on {@code centreX}, as wide as it is in the title font — `title` in this class does the fixed-width case. Returns whether it was drawn. */
    public static boolean centredTitle(GuiGraphics g, Font font, Component title, int centreX, int y) {
        if (!on()) return false;
        try {
            // The measurement uses a version of the title whose style is given TITLE_FACE, while
            // the unstyled title is what gets drawn below.
            Component face = title.m_6881_().m_130938_(style -> style.m_131150_(TITLE_FACE));
            // The measured width is padded by five percent, rounded up, plus one: a width of 100
            // gives ceil(105.0) + 1 = 106, a width of 101 gives ceil(106.05) + 1 = 108.
            int width = (int) Math.ceil(font.m_92852_(face) * 1.05) + 1;
            // Halving the width places the left edge: centre 150 with width 106 draws from x 97,
            // 106 wide.
            UnifiedPopupStyle.mainTitle(g, font, title, centreX - width / 2, y, width);
            return true;
        } catch (LinkageError broken) {
            failed(broken);
            return false;
        }
    }

    /** A card, marked when selected. Returns whether it was drawn. */
    public static boolean card(GuiGraphics g, int x, int y, int w, int h, boolean selected) {
        if (!on()) return false;
        try {
            UnifiedPopupStyle.card(g, x, y, w, h, selected);
            return true;
        } catch (LinkageError broken) {
            failed(broken);
            return false;
        }
    }

    /** A button drawn in the popup's style. Returns whether it was drawn. */
    public static boolean button(GuiGraphics g, Font font, int x, int y, int w, int h, Component label,
                                 boolean active, boolean primary, boolean hovered) {
        if (!on()) return false;
        try {
            // The fixed 0.82F is passed on to UnifiedPopupStyle with every button; the
            // non-primary/primary choice comes from the caller.
            UnifiedPopupStyle.button(g, font, x, y, w, h, label, active, primary, hovered, 0.82F);
            return true;
        } catch (LinkageError broken) {
            failed(broken);
            return false;
        }
    }

    /** The popup's body font when the kit is on, the plain font otherwise. */
    public static Font body() {
        // Fetched before the kit check so every exit, including the failure path, has a font to
        // return.
        Font plain = Minecraft.m_91087_().f_91062_;
        if (!on()) return plain;
        try {
            Font popup = UnifiedPopupStyle.bodyFont();
            // A null from bodyFont falls back to the plain font without turning the kit off.
            return popup != null ? popup : plain;
        } catch (LinkageError broken) {
            failed(broken);
            return plain;
        }
    }

    /** The first attempt waits until it is needed, so nothing this class can lean on breaks the class itself at load. */
    static boolean plateReady() {
        // Once the plate is marked missing, the lookup is never attempted again.
        if (plateMissing) return false;
        // Fast path after the first successful lookup: no reflection per frame.
        if (plateShell != null && plateCard != null && plateRule != null) return true;
        try {
            Class<?> art = Class.forName(PLATE_ART);
            Class<?> g = GuiGraphics.class;
            // The parameter lists must match exactly; any other signature throws
            // NoSuchMethodException, which lands in the catch and turns the plate off.
            Method shell = art.getDeclaredMethod("shell", g, int.class, int.class, int.class, int.class);
            Method card = art.getDeclaredMethod("card", g, int.class, int.class, int.class, int.class, int.class);
            Method rule = art.getDeclaredMethod("titleRule", g, int.class, int.class, int.class);
            shell.setAccessible(true);
            card.setAccessible(true);
            rule.setAccessible(true);
            // The fields are written only after all three methods were found and made accessible,
            // so a partial failure leaves them all null.
            plateShell = shell;
            plateCard = card;
            plateRule = rule;
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException notThere) {
            plateGone(notThere);
            return false;
        }
    }

    /** Turn the plate's look off for good, once, so a mismatched version costs one warning and not one per frame. */
    static void plateGone(Throwable why) {
        // Same once-only pattern as failed(): the first cause is logged, later ones are dropped.
        if (plateMissing) return;
        plateMissing = true;
        TeldavoRealmExpansion.LOGGER.warn(
                "[{}] The origin plate's look could not be drawn ({}); the starting world's plate keeps"
                        + " its own colours from here on.",
                "teldavo_realm_expansion", why.toString());
    }

    /** Draw the plate's outer shell, if the plate art is found. Returns whether it was drawn. */
    public static boolean plateShell(GuiGraphics g, int x, int y, int w, int h) {
        if (!plateReady()) return false;
        try {
            // A null receiver is passed because the methods are invoked as static; the ints are
            // boxed for invoke. An exception thrown inside the drawing method arrives wrapped in
            // InvocationTargetException and also turns the plate off.
            plateShell.invoke(null, g, x, y, w, h);
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException broken) {
            plateGone(broken);
            return false;
        }
    }

    /** Draw one plate card around the region declared, if the plate art is found. Returns whether it was drawn. */
    public static boolean plateCard(GuiGraphics g, int x, int y, int w, int h, int accentRgb) {
        if (!plateReady()) return false;
        try {
            plateCard.invoke(null, g, x, y, w, h, accentRgb);
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException broken) {
            plateGone(broken);
            return false;
        }
    }

    /** The rule under the plate's title, if the plate art is found. Returns whether it was drawn. */
    public static boolean plateTitleRule(GuiGraphics g, int centreX, int y, int halfWidth) {
        if (!plateReady()) return false;
        try {
            plateRule.invoke(null, g, centreX, y, halfWidth);
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException broken) {
            plateGone(broken);
            return false;
        }
    }

    // ---------- The jade button --------------------------------------------------------------

    /** Set once the jade button could not be made; a plain button is used from then on. */
    private static volatile boolean jadeMissing;

    /** Mark a button as primary, when it has such a method. */
    public static Button jadePrimary(Button button) {
        try {
            // getDeclaredMethod searches only the button's own runtime class, not its
            // superclasses, so a plain Button normally ends up in the catch.
            Method primary = button.getClass().getDeclaredMethod("primary");
            primary.setAccessible(true);
            // No missing flag is kept here, so the lookup is tried again on every call.
            primary.invoke(button);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException noJade) {
            // Not a jade button: it is left as it is.
        }
        // The same button is returned either way, so the call can wrap a jadeButton result inline.
        return button;
    }

    /** The jade button's constructor, once found. */
    private static volatile Constructor<?> jade;

    /**
     * A jade button when the cultivation mod's plate art is to hand, a plain button when it is not.
     */
    public static Button jadeButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        if (!jadeMissing) {
            try {
                // Read once into a local so the volatile field is read a single time per call.
                var make = jade;
                if (make == null) {
                    var type = Class.forName("com.teldavo.cultivation.client.screen.FatePlateArt$JadeButton");
                    make = type.getDeclaredConstructor(int.class, int.class, int.class, int.class,
                            Component.class, Button.OnPress.class);
                    // The constructor is cached only after setAccessible succeeds.
                    make.setAccessible(true);
                    jade = make;
                }
                // Arguments are boxed and must match the constructor's parameter types found
                // above.
                Object button = make.newInstance(x, y, width, height, message, onPress);
                // An instance that is not a Button falls through to the plain button without
                // setting jadeMissing, so the next call tries again.
                if (button instanceof Button made) return made;
            } catch (ReflectiveOperationException | LinkageError | RuntimeException notThere) {
                // Set before logging, so every later call skips straight to the plain button.
                jadeMissing = true;
                TeldavoRealmExpansion.LOGGER.warn(
                        "[{}] The Fate Settings plate's jade button could not be made ({}); a plain button stands in.",
                        "teldavo_realm_expansion", notThere.toString());
            }
        }
        // Built with the same message, handler, position and size as the jade button would have
        // had.
        return Button.m_253074_(message, onPress).m_252987_(x, y, width, height).m_253136_();
    }
}
