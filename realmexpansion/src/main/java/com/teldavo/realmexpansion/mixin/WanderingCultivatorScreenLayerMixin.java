/*
 * Adjusts the wandering cultivator detail page in three ways: rows whose text would overrun are
 * redrawn here with the label or value clipped, the realm name gets a layer added, and every
 * literal string on the left page is passed through readableRatio. Each row hook measures the bold
 * text with the client font and asks DetailFit whether the core layout still fits. It cancels the
 * core method only when the layout does not fit. The capture and release hooks bracket
 * renderDetailLeftPage, so the static drawing field is set only while that page is drawn.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.client.screen.WanderingCultivatorScreen;
import com.teldavo.cultivation.entity.npc.CultivatorLike;
import com.teldavo.realmexpansion.content.DetailFit;
import com.teldavo.realmexpansion.content.NpcLayerText;
import com.teldavo.realmexpansion.content.NpcLayers;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 游修详情页:境界字样补上层数,放不下的标签行改为截断绘制,页上的字面数值换成易读写法
 */
@Mixin(WanderingCultivatorScreen.class)
public abstract class WanderingCultivatorScreenLayerMixin {

    /** renderDetailLeftPage 绘制期间的修士 */
    @Unique private static Object realmexp$drawing;

    /**
     * Opaque colour for clipped labels and values; the same colour is used for the clipped value
     * of a shifted key-value row.
     */
    @Unique private static final int realmexp$LABEL = 0xFF6A5A48;
    @Unique private static final int realmexp$KEY = 0xFF3D332A;

    /**
     * Bound to the screen's own clipped-text helper, so the empty body never runs; callers here
     * pass it a width and a fixed height of 10.
     */
    @Shadow(remap = false)
    private void drawClippedComponent(GuiGraphics g, Component text, int x, int y, int width, int height, int color) {}

    /**
     * 左边标签右边数值的一行,标签过长会与数值重叠时,截断标签再画
     */
    @Inject(method = "drawDetailStatRow", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void realmexp$statRowFits(GuiGraphics g, int left, int right, int y,
                                      Component label, Component value, int color,
                                      CallbackInfoReturnable<Integer> cir) {
        try {
            Font font = Minecraft.m_91087_().f_91062_;
            // The value is measured in bold because it is drawn in bold below; a plain-text width
            // would be narrower, and the label would be given too much room.
            Component shown = value.m_6881_().m_130940_(ChatFormatting.BOLD);
            int vw = font.m_92852_(shown);
            if (!DetailFit.labelCollides(left, right, font.m_92852_(label), vw)) {
                return; // 还装得下,交回 core 原样绘制
            }
            // The label gets only the room DetailFit leaves beside the value, so clipping keeps it
            // from running under the number.
            drawClippedComponent(g, label, left, y, DetailFit.labelRoom(left, right, vw), 10, realmexp$LABEL);
            // The value is right-aligned by starting it at right minus its width, e.g. right 200
            // and width 30 draw it at 170.
            g.m_280614_(font, shown, right - vw, y, color, false);
            // Setting the return value cancels the core row and hands back y + 20 as the method's
            // result.
            cir.setReturnValue(y + 20);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 「键 + 值」一行,键字过长时,值往后挪并截断绘制
     */
    @Inject(method = "drawDetailKV", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void realmexp$pairFits(GuiGraphics g, int x, int y, Component key,
                                   Component value, CallbackInfo ci) {
        try {
            Font font = Minecraft.m_91087_().f_91062_;
            Component shown = key.m_6881_().m_130940_(ChatFormatting.BOLD);
            int keyW = font.m_92852_(shown);
            // 50 is the value column offset; a start of exactly x + 50 means the bold key leaves
            // that column free, and any other start means the key pushes the value along.
            int start = DetailFit.valueStart(x, keyW, 50);
            if (start == x + 50) {
                return; // 键字短,数本来就在原位,交回 core 原样绘制
            }
            g.m_280614_(font, shown, x, y, realmexp$KEY, false);
            // The value is clipped to the room valueRoom gives from the shifted start, so it does
            // not spill past the row.
            drawClippedComponent(g, value, start, y, DetailFit.valueRoom(x, start, 50, 150), 10, realmexp$LABEL);
            ci.cancel();
        } catch (Throwable ignored) {
        }
    }

    @Inject(method = "renderDetailLeftPage", at = @At("HEAD"), remap = false, require = 0)
    private void realmexp$capture(GuiGraphics g, int left, int top, int width, int height,
                                  CultivatorLike who, int mouseX, int mouseY, CallbackInfo ci) {
        // Static, so the field holds the cultivator of whichever page is drawing; it is cleared
        // again on return.
        realmexp$drawing = who;
    }

    @Inject(method = "renderDetailLeftPage", at = @At("RETURN"), remap = false, require = 0)
    private void realmexp$release(GuiGraphics g, int left, int top, int width, int height,
                                  CultivatorLike who, int mouseX, int mouseY, CallbackInfo ci) {
        realmexp$drawing = null;
    }

    @Redirect(method = "renderDetailLeftPage", remap = false, require = 0,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lcom/teldavo/cultivation/entity/npc/CultivatorLike;stageDisplayName()Lnet/minecraft/network/chat/Component;"))
    private Component realmexp$stageWithLayer(CultivatorLike cultivator) {
        // The core name is read first so that the exception path and the null fallback can both
        // return it.
        Component words = cultivator.stageDisplayName();
        try {
            // Stages that already show a layer use the qi-stage wording instead, and fall back to
            // the core name when that wording is null.
            if (NpcLayerText.saysItsOwnLayer(cultivator)) {
                // 境界字样自带层数,不再追加
                Component qiStage = NpcLayerText.qiStageWords(cultivator);
                return qiStage != null ? qiStage : words;
            }
            int layer = NpcLayerText.shownLayer(cultivator);
            // A layer of 0 or below means none is shown, so the core name is returned unchanged.
            return layer > 0 ? NpcLayerText.withLayer(words, layer) : words;
        } catch (Throwable ignored) {
            return words; // 出错时照旧显示原字样
        }
    }

    /**
     * 这页经 {@link Component#literal} 写出的字串,改用 {@link NpcLayers#readableRatio} 的易读写法
     */
    @Redirect(method = "renderDetailLeftPage", remap = false, require = 0,
            at = @At(value = "INVOKE", remap = true,
                    target = "Lnet/minecraft/network/chat/Component;literal(Ljava/lang/String;)Lnet/minecraft/network/chat/MutableComponent;"))
    private MutableComponent realmexp$readableFigures(String text) {
        // Every Component.literal call on this page is built from the readableRatio form of its
        // string; this target keeps remap on because Component belongs to the game.
        return Component.m_237113_(NpcLayers.readableRatio(text));
    }
}
