package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.client.screen.UnifiedPopupStyle;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;

import java.lang.reflect.Constructor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The one place this mod learns what "the cultivation look" is - so every
 * screen it draws can wear it, and so it can refuse to, in one file, the day
 * the kit moves or breaks.
 *
 * <p>If the kit answers with a linkage error, {@link #on()} flips to false for
 * the rest of the run, and every caller keeps its own plain path.
 */
public final class CultivationKit {
    private CultivationKit() {}

    /**
     * The pure decisions, by name - kept apart from the draws, which need the
     * kit's classes on hand.
     */
    public static final class Rules {
        /** Body text on the kit's panels. */
        public static final int INK = 0xFF2F4863;
        /** Muted text on the kit's panels - hints, not warnings. */
        public static final int MUTED = 0xFF607385;
        /** Body text when the kit's look is off. */
        public static final int PLAIN_TEXT = 0xFFE8D9A8;
        /** Muted text when the kit's look is off. */
        public static final int PLAIN_MUTED = 0xFF707080;

        private Rules() {}

        /** The look is worn exactly while nobody has refused it. */
        public static boolean useKit(boolean refused) {
            return !refused;
        }

        /** Only linkage errors turn the look off. */
        public static boolean turnsOff(Throwable problem) {
            return problem instanceof LinkageError;
        }

        /** Body text colour: ink while the kit is drawing, plain otherwise. */
        public static int text(boolean dressed) {
            return dressed ? INK : PLAIN_TEXT;
        }

        /** Helper copy / hints: the muted sibling of {@link #text}. */
        public static int hint(boolean dressed) {
            return dressed ? MUTED : PLAIN_MUTED;
        }
    }

    private static volatile boolean refused = false;

    /** Is the cultivation look in force for this run? */
    public static boolean on() {
        return Rules.useKit(refused);
    }

    /** Something was refused - turn the look off for the rest of the run. */
    static void failed(Throwable cause) {
        if (refused) {
            return;
        }
        refused = true;
        TeldavoRealmExpansion.LOGGER.warn(
                "[{}] The cultivation mod's interface look could not be drawn ({}); this mod's screens keep their own look from here on.",
                "teldavo_realm_expansion", cause.toString());
    }

    /**
     * A panel - exactly the kit's own {@code UnifiedPopupStyle.panel}.
     *
     * @return whether the kit drew it - false means paint the plain one.
     */
    public static boolean panel(GuiGraphics g, int x, int y, int w, int h) {
        if (!on()) {
            return false;
        }
        try {
            UnifiedPopupStyle.panel(g, x, y, w, h);
            return true;
        } catch (LinkageError refusal) {
            failed(refusal);
            return false;
        }
    }

    /** A popup title, left-aligned. */
    public static boolean title(GuiGraphics g, Font font, Component text, int x, int y, int maxWidth) {
        if (!on()) {
            return false;
        }
        try {
            UnifiedPopupStyle.mainTitle(g, font, text, x, y, maxWidth);
            return true;
        } catch (LinkageError refusal) {
            failed(refusal);
            return false;
        }
    }

    static final ResourceLocation TITLE_FACE = new ResourceLocation("teldavo_cultivation", "popup_title");

    /**
     * A title centred on its own point, measured in the kit's title typeface.
     *
     * @return whether the kit drew it - false means paint the plain one.
     */
    public static boolean centredTitle(GuiGraphics g, Font font, Component text, int centreX, int y) {
        if (!on()) {
            return false;
        }
        try {
            // measured in the title face, widened by 5% and one pixel so the
            // drawn title does not come up short
            Component brush = text.m_6881_().m_130938_(s -> s.m_131150_(TITLE_FACE));
            int span = (int) Math.ceil(font.m_92852_(brush) * 1.05) + 1;
            UnifiedPopupStyle.mainTitle(g, font, text, centreX - span / 2, y, span);
            return true;
        } catch (LinkageError refusal) {
            failed(refusal);
            return false;
        }
    }

    /** A card, highlighted when selected. */
    public static boolean card(GuiGraphics g, int x, int y, int w, int h, boolean selected) {
        if (!on()) {
            return false;
        }
        try {
            UnifiedPopupStyle.card(g, x, y, w, h, selected);
            return true;
        } catch (LinkageError refusal) {
            failed(refusal);
            return false;
        }
    }

    /**
     * A kit-styled button. The plain fallback is a vanilla button added by
     * the caller.
     */
    public static boolean button(GuiGraphics g, Font font, int x, int y, int w, int h, Component label,
            boolean active, boolean primary, boolean hovered) {
        if (!on()) {
            return false;
        }
        try {
            UnifiedPopupStyle.button(g, font, x, y, w, h, label, active, primary, hovered, 0.82f);
            return true;
        } catch (LinkageError refusal) {
            failed(refusal);
            return false;
        }
    }

    /**
     * The body font - the kit's, or the vanilla font whenever the look is off
     * or the kit has none.
     */
    public static Font body() {
        Font vanilla = Minecraft.m_91087_().f_91062_;
        if (!on()) {
            return vanilla;
        }
        try {
            Font bodyFont = UnifiedPopupStyle.bodyFont();
            return bodyFont != null ? bodyFont : vanilla;
        } catch (LinkageError refusal) {
            failed(refusal);
            return vanilla;
        }
    }

    // reflection, not a link: a missing or changed button class only falls
    // back to a plain button
    private static volatile Constructor<?> jade;
    private static volatile boolean jadeMissing = false;

    /**
     * The kit's jade button.
     *
     * @return the borrowed button, or a vanilla one when the kit does not
     *         offer it any more.
     */
    public static Button jadeButton(int x, int y, int w, int h, Component label, Button.OnPress onPress) {
        if (!jadeMissing) {
            try {
                Constructor<?> ctor = jade;
                if (ctor == null) {
                    Class<?> cls = Class.forName(
                            "com.teldavo.cultivation.client.screen.FatePlateArt$JadeButton");
                    ctor = cls.getDeclaredConstructor(
                            int.class, int.class, int.class, int.class, Component.class, Button.OnPress.class);
                    ctor.setAccessible(true);
                    jade = ctor;
                }
                Object made = ctor.newInstance(x, y, w, h, label, onPress);
                if (made instanceof Button button) {
                    return button;
                }
            } catch (ReflectiveOperationException | LinkageError | RuntimeException noJade) {
                jadeMissing = true;
                TeldavoRealmExpansion.LOGGER.warn(
                        "[{}] The Fate Settings plate's jade button could not be made ({}); a plain button stands in.",
                        "teldavo_realm_expansion", noJade.toString());
            }
        }
        return Button.m_253074_(label, onPress).m_252987_(x, y, w, h).m_253136_();
    }
}
