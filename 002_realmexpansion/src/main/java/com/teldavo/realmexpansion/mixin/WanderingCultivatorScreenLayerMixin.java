/*
 * Patches the wandering cultivator detail screen at draw time. Both row hooks run at the head of
 * the original drawers and either return early, so the original draws unchanged, or draw the row
 * themselves and cancel. Hooks on renderDetailLeftPage add a layer suffix to the stage name and
 * pass every Component.literal text through readableRatio. They also hold the drawn NPC in a
 * static field between the method's head and its return. Every hook uses require = 0, so a missing
 * target leaves the screen as it was.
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
 * 散修详情页：境界词后拼上层数，数值换成易读写法，过长的标签与值裁剪后再画。
 */
@Mixin(WanderingCultivatorScreen.class)
public abstract class WanderingCultivatorScreenLayerMixin {

    /**
     * ARGB colour for text clipped by these hooks, used for row labels and for key-value values.
     */
    @Unique
    private static final int realmexp$LABEL = 0xFF6A5A48;
    @Unique
    private static final int realmexp$KEY = 0xFF3D332A;

    /**
     * The empty body never runs; Mixin binds calls here to the screen's own drawClippedComponent.
     */
    @Shadow(remap = false)
    private void drawClippedComponent(GuiGraphics g, Component text, int x, int y, int width, int height,
                                      int color) {
    }

    /**
     * 标签与右对齐的值相撞时，裁剪标签后自己画这一行。
     */
    @Inject(method = "drawDetailStatRow", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void realmexp$statRowFits(GuiGraphics g, int labelX, int labelRight, int y, Component label,
                                      Component valueComp, int color, CallbackInfoReturnable<Integer> cir) {
        try {
            Font font = Minecraft.m_91087_().f_91062_;
            // The value is measured in bold so its width matches how it is drawn below.
            Component value = valueComp.m_6881_().m_130940_(ChatFormatting.BOLD);
            int valueWidth = font.m_92852_(value);
            // When labelCollides reports no clash between the label and the right-aligned value,
            // returning leaves cir untouched and the original method draws the row.
            if (!DetailFit.labelCollides(labelX, labelRight, font.m_92852_(label), valueWidth)) {
                return;
            }
            // The label gets only the width labelRoom leaves beside the value, inside a clip 10
            // pixels high.
            drawClippedComponent(g, label, labelX, y, DetailFit.labelRoom(labelX, labelRight, valueWidth), 10,
                    realmexp$LABEL);
            // Right-aligns the value so its right edge sits on labelRight; with labelRight 200 and
            // valueWidth 36 it starts at x 164.
            g.m_280614_(font, value, labelRight - valueWidth, y, color, false);
            // Setting a return value cancels the original, and y + 20 becomes the method's result,
            // so a row drawn at y 40 returns 60.
            cir.setReturnValue(y + 20);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 键名超出默认宽度时，把值往后挪并裁剪。
     */
    @Inject(method = "drawDetailKV", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void realmexp$pairFits(GuiGraphics g, int x, int y, Component key, Component value, CallbackInfo ci) {
        try {
            Font font = Minecraft.m_91087_().f_91062_;
            Component bold = key.m_6881_().m_130940_(ChatFormatting.BOLD);
            int keyWidth = font.m_92852_(bold);
            // valueStart derives the value's x from the bold key width and the default key column
            // of 50.
            int valueX = DetailFit.valueStart(x, keyWidth, 50);
            // A result equal to x + 50 means the default layout holds, so the original draws the
            // pair.
            if (valueX == x + 50) {
                return;
            }
            g.m_280614_(font, bold, x, y, realmexp$KEY, false);
            // The value is clipped to the width valueRoom gives for the shifted start, using the
            // 50 and 150 column figures.
            drawClippedComponent(g, value, valueX, y, DetailFit.valueRoom(x, valueX, 50, 150), 10, realmexp$LABEL);
            ci.cancel();
        } catch (Throwable ignored) {
            // 出错时交回原方法
        }
    }

    /**
     * Set only while renderDetailLeftPage runs and null otherwise; being static, it is shared by
     * every screen instance.
     */
    @Unique
    private static Object realmexp$drawing;

    /** 记下左页正在画的是谁。 */
    @Inject(method = "renderDetailLeftPage", at = @At("HEAD"), require = 0, remap = false)
    private void realmexp$capture(GuiGraphics g, int x, int y, int total, int pageW, CultivatorLike npc,
                                  int mouseX, int mouseY, CallbackInfo ci) {
        realmexp$drawing = npc;
    }

    /**
     * Clears the field when the method returns normally.
     */
    @Inject(method = "renderDetailLeftPage", at = @At("RETURN"), require = 0, remap = false)
    private void realmexp$release(GuiGraphics g, int x, int y, int total, int pageW, CultivatorLike npc,
                                  int mouseX, int mouseY, CallbackInfo ci) {
        realmexp$drawing = null;
    }

    /**
     * 左页境界词后拼上层数；出错时原样返回境界词。
     */
    @Redirect(method = "renderDetailLeftPage", remap = false,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lcom/teldavo/cultivation/entity/npc/CultivatorLike;stageDisplayName()Lnet/minecraft/network/chat/Component;"),
            require = 0)
    private Component realmexp$stageWithLayer(CultivatorLike npc) {
        // Read outside the try so each failure path below can still return the plain stage name.
        Component base = npc.stageDisplayName();
        try {
            if (NpcLayerText.saysItsOwnLayer(npc)) {
                return base;
            }
            int layer = NpcLayerText.shownLayer(npc);
            // A layer of 0 or below adds no suffix.
            return layer > 0 ? NpcLayerText.withLayer(base, layer) : base;
        } catch (Throwable ignored) {
            return base;
        }
    }

    /**
     * 左页的字面文本过一遍 {@link NpcLayers#readableRatio}，把数值换成易读写法。
     */
    @Redirect(method = "renderDetailLeftPage", remap = false,
            at = @At(value = "INVOKE", remap = true,
                    target = "Lnet/minecraft/network/chat/Component;literal(Ljava/lang/String;)Lnet/minecraft/network/chat/MutableComponent;"),
            require = 0)
    private MutableComponent realmexp$readableFigures(String text) {
        // Replaces every Component.literal call inside renderDetailLeftPage, so each literal
        // string there is rewritten before the component is built.
        return Component.m_237113_(NpcLayers.readableRatio(text));
    }
}
