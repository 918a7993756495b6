/*
 * Changes the wandering cultivator renderer in three ways. The name tag is skipped when the
 * dispatcher is not rendering shadows, the stage text gains a layer and a home marker, and a
 * fading notice floats above the NPC when its standing rises. The notice keeps per-entity state in
 * a weak map, compares each frame's standing with the stored one, and draws with an alpha taken
 * from the notice's age. The static forNotice flag links the notice to the stage hook and keeps
 * the home marker out of notice text.
 */
package com.teldavo.realmexpansion.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.teldavo.cultivation.client.renderer.WanderingCultivatorRenderer;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.content.BreakthroughShow;
import com.teldavo.realmexpansion.content.HomeWorlds;
import com.teldavo.realmexpansion.content.NpcLayerText;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 散修头顶：境界词后拼上层数与来处，突破时在头顶浮出提示。
 */
@Mixin(WanderingCultivatorRenderer.class)
public abstract class WanderingCultivatorRendererLayerMixin {

    /**
     * 不画阴影的渲染（例如界面里的模型）不显示名牌面板。
     */
    @Inject(method = "renderNameTag(Lcom/teldavo/cultivation/entity/npc/WanderingCultivatorEntity;Lnet/minecraft/network/chat/Component;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void realmexp$noPanelOverAPage(WanderingCultivatorEntity npc, Component name,
                                           PoseStack pose, MultiBufferSource buffers, int light,
                                           CallbackInfo ci) {
        try {
            Object dispatcher = Minecraft.m_91087_().m_91290_();
            if (dispatcher instanceof EntityRenderDispatcherAccessor accessor && !accessor.realmexp$shouldRenderShadow()) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
            // 出错时照常画名牌
        }
    }

    /**
     * Per NPC it holds the last standing, the tick the current notice began, and the notice's Kind
     * ordinal, or -1 for none. Weak keys let an entry go once its entity is otherwise unreachable.
     */
    @Unique
    private static final Map<WanderingCultivatorEntity, long[]> realmexp$SEEN = new WeakHashMap<>();

    /**
     * The empty body never runs; calls go to the renderer's own realmStageComponent, whose result
     * the hook at the end of this file also changes.
     */
    @Shadow(remap = false)
    private static Component realmStageComponent(WanderingCultivatorEntity npc) {
        return null;
    }

    /**
     * 境界、小阶或层数上升时，在散修头顶浮出一行渐隐的提示。
     */
    @Inject(method = "render(Lcom/teldavo/cultivation/entity/npc/WanderingCultivatorEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("RETURN"), require = 0, remap = false)
    private void realmexp$breakthroughNotice(WanderingCultivatorEntity npc, float entityYaw, float partialTicks,
                                             PoseStack pose, MultiBufferSource buffers, int light, CallbackInfo ci) {
        try {
            if (!RealmExpansionConfig.npcShowBreakthroughs()) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            // 界面隐藏时不画
            if (mc.f_91066_.f_92062_) {
                return;
            }
            Object dispatcher = mc.m_91290_();
            if (dispatcher instanceof EntityRenderDispatcherAccessor accessor && !accessor.realmexp$shouldRenderShadow()) {
                return;
            }
            // BreakthroughShow.standing folds realm, sub-stage and shown layer into one comparable
            // value.
            long standing = BreakthroughShow.standing(
                    npc.getRealm().ordinal(), npc.getSubStage().ordinal(), NpcLayerText.shownLayer(npc));
            long now = npc.m_9236_().m_46467_();
            long[] seen = realmexp$SEEN.get(npc);
            // A first sighting only records a baseline with no notice, so an NPC that first
            // appears already advanced does not flash one.
            if (seen == null) {
                realmexp$SEEN.put(npc, new long[]{standing, now, -1});
                return;
            }
            if (standing != seen[0]) {
                // moved returns the kind of rise or null; the baseline moves to the new standing
                // either way.
                BreakthroughShow.Kind rose = BreakthroughShow.moved(seen[0], standing);
                seen[0] = standing;
                // 刚显示过更大的提示（20 tick 内）时，不被较小的顶掉
                boolean riseNotYetDissolved = seen[2] > (rose == null ? -1 : rose.ordinal())
                        && now - seen[1] < 20L;
                // A higher Kind ordinal ranks as the bigger notice. With a stored ordinal of 2
                // begun 10 ticks ago, a rise of ordinal 0 neither restarts the clock nor replaces
                // the kind.
                if (rose != null && !riseNotYetDissolved) {
                    seen[1] = now;
                    seen[2] = rose.ordinal();
                }
            }
            // -1 means no notice has been started for this NPC yet.
            if (seen[2] < 0) {
                return;
            }
            // 自提示出现起经过的 tick 数
            int age = (int) Math.max(0, Math.min(Integer.MAX_VALUE, now - seen[1]));
            // Alpha depends on age alone; once it reaches 0, nothing is drawn until a new rise
            // resets the start tick.
            int alpha = BreakthroughShow.alpha(age);
            if (alpha <= 0) {
                return;
            }
            // seen[2] is at least 0 here and was stored from a Kind ordinal, so the index is in
            // range.
            BreakthroughShow.Kind kind = BreakthroughShow.Kind.values()[(int) seen[2]];
            // 提示文字里不带来处标记
            Component words;
            int color;
            float scale;
            // The flag makes the realmStageComponent return hook leave out the home marker;
            // finally clears it even if building the text throws.
            realmexp$forNotice = true;
            try {
                // REALM uses the largest scale and LAYER, the default case, the smallest; each
                // colour leaves its top byte zero for the alpha.
                switch (kind) {
                    case REALM -> {
                        words = Component.m_237110_("notice.teldavo_realm_expansion.realm",
                                realmStageComponent(npc));
                        color = 0x00FFD54A; scale = 0.032F;
                    }
                    case STAGE -> {
                        words = Component.m_237110_("notice.teldavo_realm_expansion.stage",
                                realmStageComponent(npc));
                        color = 0x007FE3FF; scale = 0.028F;
                    }
                    default -> {
                        words = Component.m_237110_("notice.teldavo_realm_expansion.layer",
                                NpcLayerText.shownLayer(npc));
                        color = 0x00FFFFFF; scale = 0.025F;
                    }
                }
            } finally {
                realmexp$forNotice = false;
            }
            pose.m_85836_();
            // Raises the text above the entity's height by 1.45 plus rise(age), so it drifts as it
            // ages.
            pose.m_85837_(0.0, npc.m_20206_() + 1.45 + BreakthroughShow.rise(age), 0.0);
            pose.m_252781_(mc.m_91290_().m_253208_());
            // Negative x and y scales flip the text so it reads upright in world space; REALM
            // gives -0.032, -0.032, 0.032.
            pose.m_85841_(-scale, -scale, scale);
            Font font = mc.f_91062_;
            // Starting at minus half the width centres the text on the entity.
            float half = -font.m_92852_(words) / 2f;
            // Alpha fills the top byte: alpha 128 with colour 0x00FFFFFF gives 0x80FFFFFF.
            font.m_272077_(words, half, 0.0F, (alpha << 24) | color, true,
                    pose.m_85850_().m_252922_(), buffers, Font.DisplayMode.NORMAL, 0, 15728880);
            // Pops the pose pushed above, so later rendering sees the earlier transform.
            pose.m_85849_();
        } catch (Throwable ignored) {
            // 提示出错不影响散修本身的渲染
        }
    }

    /**
     * 为浮动提示取境界词时置真，此时不拼来处。
     */
    @Unique
    private static boolean realmexp$forNotice;

    /**
     * Runs after every realmStageComponent call, including the notice's calls and the renderer's
     * own.
     */
    @Inject(method = "realmStageComponent", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private static void realmexp$withLayer(WanderingCultivatorEntity npc, CallbackInfoReturnable<Component> cir) {
        Component base = cir.getReturnValue();
        int layer;
        // When saysItsOwnLayer holds, the NPC gets no layer suffix but can still get the home
        // marker.
        if (NpcLayerText.saysItsOwnLayer(npc)) {
            layer = 0;
        } else {
            layer = NpcLayerText.shownLayer(npc);
        }
        Component home = realmexp$forNotice ? null : HomeWorlds.panelWords(npc);
        // With no layer and no home marker, the original component is returned untouched.
        if (layer <= 0 && home == null) {
            return;
        }
        Component out = layer > 0 ? NpcLayerText.withLayer(base, layer) : base;
        // The home marker is added after the layer, so the result reads base, then layer, then
        // home.
        if (home != null) {
            out = NpcLayerText.withHome(out, home);
        }
        cir.setReturnValue(out);
    }
}
