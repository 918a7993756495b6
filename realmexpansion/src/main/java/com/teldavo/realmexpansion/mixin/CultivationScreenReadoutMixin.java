/*
 * Adds up to three readout lines to the breakthrough tab, plus a hover tooltip for them, with
 * state passed between hooks that must run in order. Each screen render first zeroes the stored
 * widths. The tab's head hook and its first-centred-line hook then record the graphics and the
 * centre. The hook after that first line draws the chance, life and optional storm lines and
 * stores a box for each. Finally the render's tail hook tests the pointer against those boxes.
 * Every line and every tooltip comes from CultivatorReadoutClient, which is queried again for the
 * tooltip instead of being cached.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.client.screen.CultivationScreen;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.client.CultivatorReadoutClient;
import com.teldavo.realmexpansion.content.TribulationForecast;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Draws the chance, life and storm readout lines on the breakthrough tab,
 * remembers where each one was drawn, and shows its parts as a tooltip when
 * the pointer is over it.
 *
 * <p>Every body is guarded, so a failure here leaves the tab as it was.
 */
@Mixin(CultivationScreen.class)
public abstract class CultivationScreenReadoutMixin {

    /**
     * Vertical step between readout lines; the tab's y is pushed down one step per drawn line, so
     * two or three steps in all.
     */
    @Unique
    private static final int REALMEXP_LINE = 12;

    /**
     * Text colour of the readout lines.
     */
    @Unique
    private static final int REALMEXP_INK = 0xFF3A6550;

    // the things already held on the screen, for the pointer
    @Shadow(remap = false) private boolean selectedEndlessQi;
    /**
     * Checked at the render's tail, so the tooltip is only looked for while this flag is set.
     */
    @Shadow(remap = false) private boolean mouseOverBreakthroughViewport;

    /**
     * The body is empty because calls resolve to the screen's own drawSmallCentered, so the
     * readout is drawn the same way as the tab's lines.
     */
    @Shadow(remap = false)
    private void drawSmallCentered(GuiGraphics g, Component text, int centreX, int y, int colour) {}

    /**
     * Centre and graphics of the tab being drawn, caught at its head.
     */
    @Unique private int realmexp$centre;
    /**
     * Set by the tab's head hook and null until that hook has run once; the drawing hook returns y
     * untouched while it is null.
     */
    @Unique private GuiGraphics realmexp$graphics;

    // where each readout line was last drawn, for the hover check
    @Unique private int realmexp$lineX, realmexp$lineY, realmexp$lineW;
    @Unique private int realmexp$lifeX, realmexp$lifeY, realmexp$lifeW;
    /**
     * A width of zero marks a line as not drawn this frame; the storm box keeps zero whenever the
     * forecast is not told, so it cannot be hovered.
     */
    @Unique private int realmexp$stormX, realmexp$stormY, realmexp$stormW;

    /**
     * Holds the tab's centre and graphics for the readout drawn below.
     */
    @Inject(
        method = "renderBreakthroughTab(Lnet/minecraft/client/gui/GuiGraphics;IILnet/minecraft/client/player/LocalPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;II)I",
        at = @At("HEAD"), remap = false, require = 0)
    private void realmexp$tabBegins(GuiGraphics g, int centreX, int y,
                                    LocalPlayer player,
                                    CultivationData data, int mouseX, int mouseY,
                                    CallbackInfoReturnable<Integer> cir) {
        // A first value for the centre, replaced below if the tab's first centred line is reached.
        realmexp$centre = centreX;
        realmexp$graphics = g;
    }

    /**
     * The centre given to the tab's first centred line, used as the centre
     * of the readout lines.
     */
    @ModifyArg(
        method = "renderBreakthroughTab(Lnet/minecraft/client/gui/GuiGraphics;IILnet/minecraft/client/player/LocalPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;II)I",
        at = @At(value = "INVOKE",
                 target = "Lcom/teldavo/cultivation/client/screen/CultivationScreen;drawSmallCentered(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/network/chat/Component;III)V",
                 ordinal = 0),
        index = 2, remap = false, require = 0)  // centreX
    private int realmexp$theRealmsCentre(int centreX) {
        // Takes the centre actually passed to the first centred line, so the readout sits under
        // that line even if it differs from the tab's parameter; the value is returned unchanged,
        // so the stock draw is untouched.
        realmexp$centre = centreX;
        return centreX;
    }

    /**
     * May leave {@code y} untouched - if the readout could not be made, the
     * page keeps its own height exactly.
     */
    @ModifyVariable(
        method = "renderBreakthroughTab(Lnet/minecraft/client/gui/GuiGraphics;IILnet/minecraft/client/player/LocalPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;II)I",
        at = @At(value = "INVOKE",
                 target = "Lcom/teldavo/cultivation/client/screen/CultivationScreen;drawSmallCentered(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/network/chat/Component;III)V",
                 ordinal = 0, shift = At.Shift.AFTER),
        index = 3, remap = false, require = 0)  // y, now left pointing below them
    private int realmexp$underTheRealm(int y) {
        GuiGraphics g = realmexp$graphics;
        if (g == null) {
            return y; // our injection of this same method did not run
        }
        try {
            Component chance = CultivatorReadoutClient.chanceLine(CultivatorReadoutClient.odds(selectedEndlessQi));
            // Example: with y at 80 the chance line is drawn at 92, the life line at 104 and, if
            // told, the storm line at 116.
            int at = y + REALMEXP_LINE;
            drawSmallCentered(g, chance, realmexp$centre, at, REALMEXP_INK);
            Font font = Minecraft.m_91087_().f_91062_;
            int lineWidth = font.m_92852_(chance);
            // The box starts half the measured width left of the centre, matching a centred draw;
            // with centre 200 and width 60 it spans x 170 to 230.
            realmexp$lineX = realmexp$centre - lineWidth / 2;
            realmexp$lineY = at;
            realmexp$lineW = lineWidth;

            // the life line sits one line below the chance line, and the
            // storm line, when there is a forecast, one below that
                var life = CultivatorReadoutClient.life();
            var lifeLine = CultivatorReadoutClient.lifeLine(life);
            int lifeAt = at + REALMEXP_LINE;
            drawSmallCentered(g, lifeLine, realmexp$centre,
                    lifeAt, REALMEXP_INK);
                        int lifeWidth = font.m_92852_(lifeLine);
            realmexp$lifeX = realmexp$centre - lifeWidth / 2;
            realmexp$lifeY = lifeAt;
            realmexp$lifeW = lifeWidth;

            // Uses the same endless flag as the chance line, and the tooltip asks again with that
            // flag.
            TribulationForecast.Rules.Storm forecast = CultivatorReadoutClient.storm(selectedEndlessQi);
            if (forecast.told()) {
                var line = CultivatorReadoutClient.stormLine(forecast);
                int stormAt = lifeAt + REALMEXP_LINE;
                drawSmallCentered(g, line, realmexp$centre,
                        stormAt, REALMEXP_INK);
                int sw = font.m_92852_(line);
                realmexp$stormX = realmexp$centre - sw / 2;
                realmexp$stormY = stormAt;
                realmexp$stormW = sw;
                // The returned value replaces the tab's local y, so later stock lines start below
                // the readout: from 80 this gives 116.
                return y + REALMEXP_LINE * 3;
            }
            // Without a told forecast only two lines were drawn, so from 80 this gives 104.
            return y + REALMEXP_LINE * 2;
        } catch (Throwable theirTab) {
            // Any failure hands back the incoming y, so the tab's following lines keep their stock
            // positions.
            return y;
        }
    }

    /**
     * Forgets last frame's line places, so a line not drawn this frame
     * cannot be hovered.
     */
    @Inject(
        method = {"render", "m_88315_"},
        at = @At("HEAD"), remap = false, require = 0)
    private void realmexp$frameBegins(GuiGraphics g, int mouseX, int mouseY,
                                      float partialTick, CallbackInfo ci) {
        // Zeroing is what makes realmexp$over reject a line, since that test needs a positive
        // width; the tab hook sets the widths again only for lines it draws.
        realmexp$lineW = 0;
        realmexp$lifeW = 0;
        realmexp$stormW = 0;
    }

    /**
     * Shows the parts of the readout line under the pointer as a tooltip.
     */
    @Inject(
        method = {"render", "m_88315_"},
        at = @At("TAIL"), remap = false, require = 0)
    private void realmexp$partsUnderThePointer(GuiGraphics g, int mouseX, int mouseY,
                                               float partialTick, CallbackInfo ci) {
        // not on the page - there is nothing to be over
        if (!mouseOverBreakthroughViewport) {
            return;
        }
        try {
            List<Component> parts = null;
            // Tested in order chance, life, storm; the boxes lie 12 apart and cover 11 rows, so at
            // most one of them can match.
            if (realmexp$over(mouseX, mouseY, realmexp$lineX, realmexp$lineY, realmexp$lineW)) {
                parts = CultivatorReadoutClient.chanceParts(CultivatorReadoutClient.odds(selectedEndlessQi));
            } else if (realmexp$over(mouseX, mouseY, realmexp$lifeX, realmexp$lifeY, realmexp$lifeW)) {
                    parts = CultivatorReadoutClient
                        .lifeParts(CultivatorReadoutClient.life());
            } else if (realmexp$over(mouseX, mouseY, realmexp$stormX, realmexp$stormY, realmexp$stormW)) {
                    parts = CultivatorReadoutClient
                        .stormParts(CultivatorReadoutClient.storm(selectedEndlessQi));
            }
            if (parts != null) {
                // Renders the chosen parts at the pointer with the client's font; when no box
                // matched, parts stays null and nothing is drawn.
                g.m_280666_(Minecraft.m_91087_().f_91062_, parts, mouseX, mouseY);
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    @Unique
    private static boolean realmexp$over(int mouseX, int mouseY, int x, int y, int w) {
        // The box includes its edges and runs from one row above the draw y to nine rows below it;
        // for x 170, y 92, w 60 a hit needs mouseX 170 to 230 and mouseY 91 to 101.
        return w > 0
                && mouseX >= x && mouseX <= x + w
                && mouseY >= y - 1 && mouseY <= y + 9;
    }
}
