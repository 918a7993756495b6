/* Stand-in for Minecraft's GuiGraphics (plain stand-in written from the mod's callers). */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector4f;

/**
 * The 2-D drawing surface of screens and the HUD. Nothing is painted: every string, filled box and
 * item drawn is kept, at its place on screen after the pose (translate/scale) is applied, in
 * {@link #texts}, {@link #fills} and {@link #items}, so what was shown can be read back.
 */
public class GuiGraphics {
    /** A drawn string: its plain text, top-left corner on screen and ARGB colour. */
    public record Text(String text, int x, int y, int colour) {
    }

    /** A filled box on screen, corners (x1, y1) inclusive to (x2, y2) exclusive, ARGB colour. */
    public record Fill(int x1, int y1, int x2, int y2, int colour) {
    }

    /** A part of a texture drawn into a box on screen. */
    public record Blit(ResourceLocation texture, int x, int y, int width, int height) {
    }

    /** An item drawn at a slot position. */
    public record Item(ItemStack stack, int x, int y) {
    }

    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    /** Textured boxes drawn (no pixels: where, how big and from which texture). */
    public final List<Blit> blits = new ArrayList<>();
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource buffers;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
        this.buffers = buffers;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    /** The point on screen that (x, y) lands on under the current pose. */
    private int[] at(float x, float y) {
        Vector4f v = pose.m_85850_().m_252922_().transform(new Vector4f(x, y, 0.0F, 1.0F));
        return new int[]{Math.round(v.x()), Math.round(v.y())};
    }

    private int text(Font font, String text, int x, int y, int colour, boolean shadow) {
        int[] p = at(x, y);
        texts.add(new Text(text, p[0], p[1], colour));
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    // ---- boxes ----

    public void m_280509_(int x1, int y1, int x2, int y2, int colour) {
        int[] a = at(x1, y1);
        int[] b = at(x2, y2);
        fills.add(new Fill(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]), colour));
    }

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        m_280509_(x1, y1, x2, y2, colour);
    }

    /** A one-pixel frame round the box, as four fills. */
    public void m_280637_(int x, int y, int width, int height, int colour) {
        m_280509_(x, y, x + width, y + 1, colour);
        m_280509_(x, y + height - 1, x + width, y + height, colour);
        m_280509_(x, y + 1, x + 1, y + height - 1, colour);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, colour);
    }

    public void renderOutline(int x, int y, int width, int height, int colour) {
        m_280637_(x, y, width, height, colour);
    }

    // ---- strings (each returns the x where the text ends) ----

    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        return text(font, text, x, y, colour, shadow);
    }

    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return text(font, Font.text(text), x, y, colour, shadow);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) {
        return text(font, Font.text(text), x, y, colour, shadow);
    }

    public int m_280430_(Font font, Component text, int x, int y, int colour) {
        return m_280614_(font, text, x, y, colour, true);
    }

    public int drawString(Font font, Component text, int x, int y, int colour) {
        return m_280430_(font, text, x, y, colour);
    }

    public int drawString(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return m_280614_(font, text, x, y, colour, shadow);
    }

    public void m_280137_(Font font, String text, int x, int y, int colour) {
        text(font, text, x - font.m_92895_(text) / 2, y, colour, true);
    }

    public void m_280653_(Font font, Component text, int x, int y, int colour) {
        m_280137_(font, Font.text(text), x, y, colour);
    }

    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int colour) {
        m_280137_(font, Font.text(text), x, y, colour);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int colour) {
        m_280653_(font, text, x, y, colour);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int colour) {
        m_280137_(font, text, x, y, colour);
    }

    // ---- tooltips: lines kept as text beside the mouse, as the game lays them out ----

    private void tooltip(Font font, List<String> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int x = mouseX + 12;
        int y = mouseY - 12;
        pose.m_85836_();
        pose.m_252880_(0.0F, 0.0F, 400.0F);
        for (int i = 0; i < lines.size(); i++) {
            text(font, lines.get(i), x, y, 0xFFFFFFFF, true);
            y += i == 0 ? 12 : 10;
        }
        pose.m_85849_();
    }

    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        List<String> plain = new ArrayList<>();
        for (FormattedCharSequence line : lines) plain.add(Font.text(line));
        tooltip(font, plain, mouseX, mouseY);
    }

    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        List<String> plain = new ArrayList<>();
        for (Component line : lines) plain.add(Font.text(line));
        tooltip(font, plain, mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        m_280666_(font, lines, mouseX, mouseY);
    }

    /** An item's tooltip: its name. */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        tooltip(font, List.of(Font.text(stack.m_41786_())), mouseX, mouseY);
    }

    // ---- items ----

    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) return;
        int[] p = at(x, y);
        items.add(new Item(stack, p[0], p[1]));
    }

    /** The stack count in the slot's lower right corner, when more than one. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_() || stack.m_41613_() == 1) return;
        String count = String.valueOf(stack.m_41613_());
        pose.m_85836_();
        pose.m_252880_(0.0F, 0.0F, 200.0F);
        text(font, count, x + 19 - 2 - font.m_92895_(count), y + 6 + 3, 0xFFFFFFFF, true);
        pose.m_85849_();
    }

    // ---- textures (kept as boxes), tint and clipping ----

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        int[] p = at(x, y);
        blits.add(new Blit(texture, p[0], p[1], width, height));
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
        int[] p = at(x, y);
        blits.add(new Blit(texture, p[0], p[1], width, height));
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        m_280411_(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight);
    }

    public void m_280246_(float red, float green, float blue, float alpha) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }
}
