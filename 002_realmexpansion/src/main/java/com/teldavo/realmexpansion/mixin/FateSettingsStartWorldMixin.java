/*
 * Adds a start-world picker to the fate settings screen: a button placed beside the narrowed realm
 * button toggles a scrollable list of offered worlds. Every hook reads the latest offer from
 * StartWorldClient.offer() and leaves the enable, visibility, scroll and hit-test decisions to
 * StartWorldClient.Rules. The state shared between hooks is the start button, the open flag and
 * the scroll row. While the list is open, render hides the mouse from the screen underneath, draws
 * the list on top, and mouseClicked takes every click. Each hook is optional (require = 0), and
 * each failure is caught so that the screen keeps working.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.client.screen.FateSettingsScreen;
import com.teldavo.realmexpansion.client.CultivationKit;
import com.teldavo.realmexpansion.client.StartWorldClient;
import com.teldavo.realmexpansion.network.StartWorldOfferPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 在命途设置页加一个选择开局世界的按钮，点开后弹出世界列表。
 *
 * <p>按钮是否可用由 {@link StartWorldClient.Rules} 裁决。</p>
 */
@Mixin(FateSettingsScreen.class)
public abstract class FateSettingsStartWorldMixin extends Screen {

    protected FateSettingsStartWorldMixin(Component title) {
        super(title);
    }

    /**
     * The screen's origin. The button, the list and the cursor-to-list mapping are all placed
     * relative to it.
     */
    @Shadow(remap = false)
    private int x;

    @Shadow(remap = false)
    private int y;

    /**
     * The screen's own realm button, narrowed to 98 wide so the start button fits at x + 110.
     */
    @Shadow(remap = false)
    private Button realm;

    /**
     * Null when no button was added or init failed; the render and draw hooks then do nothing.
     */
    @Unique
    private Button realmexp$start;

    @Unique
    private boolean realmexp$open;

    /**
     * Index of the first visible world, reset to 0 on each toggle and clamped by Rules.clampTop
     * before each draw and scroll.
     */
    @Unique
    private int realmexp$top;

    /**
     * Translation key prefix, completed with "button", "off", "hint" or "locked".
     */
    @Unique
    private static final String REALMEXP_KEY = "screen.teldavo_realm_expansion.start_world.";

    /**
     * Binds to the target's own scale(), the render scale used both to draw the list and to turn
     * cursor positions back into list space.
     */
    @Shadow(remap = false)
    private float scale() {
        return 1.0f;
    }

    @Inject(method = {"init", "m_7856_"}, at = @At("TAIL"), remap = false, require = 0)
    private void realmexp$addStart(CallbackInfo ci) {
        // init can run more than once on the same screen instance, so the stale open state and
        // button are cleared before deciding again.
        realmexp$open = false;
        realmexp$start = null;
        try {
            StartWorldOfferPacket offer = StartWorldClient.offer();
            // No offer, or Rules.shows rejecting it, leaves the screen exactly as the target built
            // it.
            if (offer == null || !StartWorldClient.Rules.shows(true, offer.on(), offer.worlds().size())) return;
            /* narrow the realm button to make room */
            if (realm != null) realm.m_93674_(98);
            Button start = CultivationKit.jadeButton(x + 110, y + 29, 98, 19,
                    realmexp$label(offer), b -> {
                        realmexp$open = !realmexp$open;
                        realmexp$top = 0;
                    });
            // The added button is kept so that freshen can later change its enabled flag, label
            // and tooltip.
            realmexp$start = this.m_142416_(start);
            realmexp$freshen(offer);
        } catch (Throwable ignored) {
            /* the screen stays untouched */
            realmexp$start = null;
        }
    }

    /**
     * Runs before each frame so that the button's enabled state, label and tooltip follow offer
     * changes without reopening the screen.
     */
    @Inject(method = {"render", "m_88315_"}, at = @At("HEAD"), remap = false, require = 0)
    private void realmexp$freshenStart(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (realmexp$start == null) return;
        try { realmexp$freshen(StartWorldClient.offer()); } catch (Throwable ignored) { /* label keeps */ }
    }

    /**
     * Both coordinates become -10000 while the list is open, so nothing on the screen behind it
     * shows a hover state.
     */
    @ModifyVariable(method = {"render", "m_88315_"}, at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false, require = 0)
    private int realmexp$pointerX(int mouseX) {
        /* list open: hide the pointer from the screen underneath */
        return realmexp$open ? -10000 : mouseX;
    }

    @ModifyVariable(method = {"render", "m_88315_"}, at = @At("HEAD"), argsOnly = true, ordinal = 1, remap = false, require = 0)
    private int realmexp$pointerY(int mouseY) {
        return realmexp$open ? -10000 : mouseY;
    }

    /**
     * Runs after the screen has drawn, so the list covers it; it uses its own cursor because the
     * arguments were replaced at HEAD.
     */
    @Inject(method = {"render", "m_88315_"}, at = @At("TAIL"), remap = false, require = 0)
    private void realmexp$drawList(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        /* nothing to draw while the list is closed */
        if (!realmexp$open || realmexp$start == null) return;
        StartWorldOfferPacket offer = StartWorldClient.offer();
        // The offer can disappear while the list is open, and the list then closes instead of
        // drawing stale rows.
        if (offer == null) {
            realmexp$open = false;
            return;
        }
        try {
            /* real cursor in GUI coordinates; the arguments were pushed off-screen at HEAD */
            Minecraft m = Minecraft.m_91087_();
            // Maps the raw cursor into GUI units by the ratio of two window sizes; Math.max(1, …)
            // keeps a zero size from dividing by zero.
            double realMouseX = m.f_91067_.m_91589_() * m.m_91268_().m_85445_() / Math.max(1, m.m_91268_().m_85443_());
            double realMouseY = m.f_91067_.m_91594_() * m.m_91268_().m_85446_() / Math.max(1, m.m_91268_().m_85444_());
            float s = scale();
            /* screen space divided by render scale minus the offset */
            double cx = realMouseX / s - x;
            double cy = realMouseY / s - y;
            List<String> worlds = offer.worlds();
            /* keep the scroll within the current list */
            realmexp$top = StartWorldClient.Rules.clampTop(realmexp$top, worlds.size());
            int top = realmexp$top;
            // A negative result means that no row is under the cursor.
            int hover = StartWorldClient.Rules.rowAt(cx, cy, worlds.size(), top);
            // Pushes the pose so that the scale and z lift apply only to the list; the matching
            // pop comes before the tooltip.
            graphics.m_280168_().m_85836_();
            /* draw at the screen's scale */
            graphics.m_280168_().m_85841_(s, s, 1.0f);
            /* lift above the rest of the screen */
            graphics.m_280168_().m_252880_(0.0f, 0.0f, 300.0f);
            // The list sits 58 right and 50 below the origin and is 150 wide; its height comes
            // from Rules.listHeight for the world count.
            int lx = x + 58;
            int ly = y + 50;
            int lw = 150;
            int lh = StartWorldClient.Rules.listHeight(worlds.size());
            Font font = this.f_96547_;
            /* kit frame; plain fill and border if unavailable */
            if (!CultivationKit.card(graphics, lx, ly, lw, lh, false)) {
                graphics.m_280509_(lx, ly, lx + lw, ly + lh, 0xF0202830);
                graphics.m_280637_(lx, ly, lw, lh, 0xFFB89A5A);
            }
            int margin = 10;
            /* row pitch */
            int rowH = 20;
            /* visible row count for the scrolled list */
            int shown = StartWorldClient.Rules.shown(worlds.size());
            boolean scrolls = StartWorldClient.Rules.scrolls(worlds.size());
            if (scrolls) {
                /* scroll arrows */
                int cue = 0xFF8A7040;
                if (top > 0) graphics.m_280137_(font, "\u25B2", lx + lw / 2, ly + 1, cue);
                // The down arrow appears only when rows remain below the window; for example, with
                // top = 2, shown = 5 and 8 worlds, 7 < 8 shows it.
                if (top + shown < worlds.size()) graphics.m_280137_(font, "\u25BC", lx + lw / 2, ly + lh - margin + 1, cue);
            }
            /* the scrolled window, not the head of the list */
            for (int i = top; i < top + shown && i < worlds.size(); i++) {
                String world = worlds.get(i);
                /* the row's left edge */
                int rx = lx + margin;
                // Rows are placed relative to top, so with top = 2, row i = 3 is drawn at ly + 10
                // + 20.
                int ry = (ly + margin) + (i - top) * rowH;
                /* the row's full width */
                int rw = lw - 2 * margin;
                boolean active = world.equals(offer.chosen());
                Component label = StartWorldClient.name(world);
                // Rows are inset 1 pixel above and below inside the 20-pixel pitch; the fallback
                // fill lets hover take precedence over the chosen highlight.
                if (!CultivationKit.button(graphics, font, rx, ry + 1, rw, rowH - 2,
                        label, true, active, i == hover)) {
                    graphics.m_280509_(rx, ry + 1, rx + rw, ry + rowH - 1,
                            (i == hover) ? 0xFF3A4A5A : active ? 0xFF4A3A20 : 0xFF283038);
                    graphics.m_280653_(font, label, rx + rw / 2,
                            ry + 6, active ? 0xFFFFE8B0 : 0xFFE0E0E0);
                }
            }
            // The pose is popped first, so the tooltip is drawn unscaled at the real cursor
            // position and is not lifted or shrunk with the list.
            graphics.m_280168_().m_85849_();
            if (hover >= 0) {
                /* tooltip for the hovered row */
                Component hint = StartWorldClient.line(worlds.get(hover));
                // A world with an empty hint line gets no tooltip.
                if (!hint.getString().isEmpty()) {
                    graphics.m_280245_(font, font.m_92923_(hint, 200), (int) realMouseX, (int) realMouseY);
                }
            }
        } catch (Throwable ignored) {
            /* close the list on failure */
            realmexp$open = false;
        }
    }

    /**
     * Only acts when the list is open; otherwise the screen handles clicks as usual.
     */
    @Inject(method = {"mouseClicked", "m_6375_"}, at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void realmexp$clickList(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        /* the open list takes every click */
        if (!realmexp$open) return;
        try {
            StartWorldOfferPacket offer = StartWorldClient.offer();
            float s = scale();
            /* arrow clicks scroll in place so they never pick a row */
            if (offer != null) {
                int n = offer.worlds().size();
                double cx = mouseX / s - x;
                double cy = mouseY / s - y;
                /* ▲/▼ hot-zones from the shared rules */
                if (StartWorldClient.Rules.upAt(cx, cy, n) || StartWorldClient.Rules.downAt(cx, cy, n)) {
                    int step = StartWorldClient.Rules.upAt(cx, cy, n) ? -1 : 1;
                    realmexp$top = StartWorldClient.Rules.clampTop(realmexp$top + step, n);
                    cir.setReturnValue(true);
                    return;
                }
            }
        } catch (Throwable ignored) {
            /* fall through to closing the list */
        }
        /* every other click closes the list */
        realmexp$open = false;
        // A click on a row picks that world, but only while the start button is enabled; clicks
        // elsewhere just close the list.
        try {
            StartWorldOfferPacket offer = StartWorldClient.offer();
            float s = scale();
            // The row test uses the same scale-and-offset mapping and the same scroll row as
            // drawing, so the row picked is the row that was shown under the cursor.
            int row = offer == null ? -1 : StartWorldClient.Rules.rowAt(
                    mouseX / s - x, mouseY / s - y,
                    offer.worlds().size(), realmexp$top);
            if (row >= 0 && realmexp$start != null && realmexp$start.f_93623_) {
                StartWorldClient.choose(offer.worlds().get(row));
            }
        } catch (Throwable ignored) {
        }
        /* consume the click */
        cir.setReturnValue(true);
    }

    /**
     * Builds the button text from the chosen world's display name; a null offer, or a null or
     * empty choice, shows the overworld.
     */
    @Unique
    private Component realmexp$label(
            StartWorldOfferPacket offer) {
        /* no choice yet falls back to the overworld */
        String chosen = offer == null || offer.chosen() == null || offer.chosen().isEmpty() ? "minecraft:overworld" : offer.chosen();
        return Component.m_237110_(REALMEXP_KEY + "button",
                StartWorldClient.name(chosen));
    }

    /**
     * Recomputes the button from the offer. A null offer counts as locked, and disabling the
     * button also closes the list.
     */
    @Unique
    private void realmexp$freshen(StartWorldOfferPacket offer) {
        if (realmexp$start == null) return;
        /* tooltip names why; label names what */
        boolean join = Minecraft.m_91087_().f_91074_ != null;
        /* no offer counts as locked */
        boolean locked = offer == null || offer.locked();
        boolean live = StartWorldClient.begun();
        realmexp$start.f_93623_ = StartWorldClient.Rules.active(join, locked, live);
        if (!realmexp$start.f_93623_) realmexp$open = false;
        realmexp$start.m_93666_(realmexp$label(offer));
        // The tooltip reads "off" when the offer is switched off, "hint" when the button is
        // enabled, and "locked" otherwise, including when there is no offer.
        String why = offer != null && !offer.on() ? "off"
                : realmexp$start.f_93623_ ? "hint"
                : "locked";
        realmexp$start.m_257544_(Tooltip.m_257550_(
                Component.m_237115_(REALMEXP_KEY + why)));
    }
}
