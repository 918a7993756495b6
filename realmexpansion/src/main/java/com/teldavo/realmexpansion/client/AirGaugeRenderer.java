/*
 * Renders a gauge block's readings as text floating just off its front face. The pose moves to the
 * block centre, turns toward FACING, pushes out to the face and scales with Y flipped; three
 * header lines sit above the centre and the gas list hangs below it in a second, smaller pushed
 * frame. All values come from the gauge's shown getters, formatted by AirGauge.Rules and ordered
 * by AirMakeup.Rules.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.teldavo.realmexpansion.content.AirGauge;
import com.teldavo.realmexpansion.content.AirMakeup;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

/**
 * Paints the gauge's readings on its face: oxygen, carbon dioxide, the
 * state word, then the other gases, largest first.
 */
public final class AirGaugeRenderer implements BlockEntityRenderer<AirGauge.GaugeEntity> {
    static final float SCALE = 0.013671875f;
    static final float OFF_GLASS = 0.005f;
    static final int LINE = 10;

    static final int OXYGEN = 0xFF7FFFD4;
    static final int CO2 = 0xFFB0B0B0;
    static final int SEALED = 0xFF80FF80;
    static final int BREACHED = 0xFFFF9040;
    static final int OPEN = 0xFFFF5555;

    private final Font font;

    static final int GAS_LINES = 10;
    static final float GAS_SCALE = 0.3f;
    static final int RAISED = -15;
    static final float GAS_GAP = 2f;
    static final int GAS = 0xFFC8E8FF;

    public AirGaugeRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.m_173586_();
    }

    @Override
    public void m_6922_(AirGauge.GaugeEntity gauge, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Direction facing = gauge.m_58900_().m_61143_(AirGauge.GaugeBlock.FACING);
        byte state = gauge.shownState();

        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5);
        switch (facing) {
            case UP -> pose.m_252781_(Axis.f_252529_.m_252977_(-90f));
            case DOWN -> pose.m_252781_(Axis.f_252529_.m_252977_(90f));
            // Wall-facing gauges turn about the vertical axis by the negated facing angle; UP and
            // DOWN tip about the X axis instead.
            default -> pose.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_()));
        }
        // Out to the face, one pixel in from the block's side, lifted off it by OFF_GLASS.
        pose.m_85837_(0, 0, -(0.5 - 1.0 / 16 - OFF_GLASS));
        // Negative Y turns text, whose rows grow downward, the right way up in the world.
        pose.m_85841_(SCALE, -SCALE, SCALE);

        // Header lines sit at y -30, -20 and -10, so the last ends just above the block's centre.
        line(pose, buffers, Component.m_237110_(
                "gauge.teldavo_realm_expansion.air.oxygen",
                AirGauge.Rules.figure(state, gauge.shownOxygen())), -30, OXYGEN);
        line(pose, buffers, Component.m_237110_(
                "gauge.teldavo_realm_expansion.air.co2",
                AirGauge.Rules.figure(state, gauge.shownCo2())), -20, CO2);
        line(pose, buffers, Component.m_237115_("gauge.teldavo_realm_expansion.air."
                + AirGauge.Rules.word(state)), -10,
                state == 1 ? SEALED : state == 2 ? BREACHED : OPEN);

        // Then the rest of the mix, largest first, at most GAS_LINES, in smaller print.
        List<Map.Entry<String, Integer>> gases =
                AirMakeup.Rules.largestFirst(AirMakeup.read(gauge.shownGases()));
        // This inner push is popped before the outer one, so the two pops at the end must stay
        // paired with these two pushes.
        pose.m_85836_();
        pose.m_252880_(0f, GAS_GAP, 0f);
        pose.m_85841_(GAS_SCALE, GAS_SCALE, GAS_SCALE);
        int y = 0;
        for (int i = 0; i < Math.min(GAS_LINES, gases.size()); i++) {
            Map.Entry<String, Integer> gas = gases.get(i);
            line(pose, buffers, Component.m_237110_(
                    "gauge.teldavo_realm_expansion.air.gas",
                    Component.m_237115_("gas.teldavo_realm_expansion." + gas.getKey()),
                    AirGauge.Rules.share(gas.getValue())), y, GAS);
            // Rows step 10 units before the 0.3 scale, so ten gases take 30 units in the header's
            // scale.
            y += 10;
        }
        pose.m_85849_();
        pose.m_85849_();
    }

    void line(PoseStack pose, MultiBufferSource buffers, Component text, int y, int colour) {
        // Shifting left by half the width centres the text on the block's vertical axis.
        float x = -font.m_92852_(text) / 2f;
        // Centred on x, full bright; the polygon offset keeps the text off the face.
        font.m_272077_(text, x, y, colour, false, pose.m_85850_().m_252922_(), buffers,
                Font.DisplayMode.POLYGON_OFFSET, 0, 15728880);
    }
}
