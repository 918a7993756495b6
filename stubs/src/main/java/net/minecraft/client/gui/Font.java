/* Stand-in for Minecraft's Font (plain stand-in written from the mod's callers). */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/** A fixed-pitch font: every character is 6 pixels wide and a line is 9 high. */
public class Font {
    /** Width of one character, spacing included. */
    private static final int ADVANCE = 6;

    public final int f_92710_ = 9;

    /** The plain text of a sequence, read character by character. */
    static String text(FormattedCharSequence sequence) {
        if (sequence == null) return "";
        StringBuilder text = new StringBuilder();
        sequence.accept((position, style, codePoint) -> {
            text.appendCodePoint(codePoint);
            return true;
        });
        return text.toString();
    }

    static String text(Component component) {
        return component == null ? "" : component.getString();
    }

    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int m_92852_(Component text) {
        return m_92895_(text(text));
    }

    public int width(Component text) {
        return m_92852_(text);
    }

    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text(text));
    }

    /** The longest head of the text that fits in the width. */
    public String m_92834_(String text, int width) {
        int chars = Math.max(0, width / ADVANCE);
        if (text.codePointCount(0, text.length()) <= chars) return text;
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Wraps the text into lines no wider than the width, breaking at spaces where it can; none for no text. */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String plain = text(text);
        if (plain.isEmpty()) return lines;
        for (String line : wrap(plain, width)) {
            lines.add(FormattedCharSequence.m_13714_(line, text.m_7383_()));
        }
        return lines;
    }

    private static List<String> wrap(String text, int width) {
        int room = Math.max(1, width / ADVANCE);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            while (rest.codePointCount(0, rest.length()) > room) {
                int cut = rest.offsetByCodePoints(0, room);
                int space = rest.lastIndexOf(' ', cut);
                int end = space > 0 ? space : cut;
                lines.add(rest.substring(0, end));
                rest = rest.substring(space > 0 ? space + 1 : cut);
            }
            lines.add(rest);
        }
        return lines;
    }

    /** Text drawn into the world (signs, labels): no renderer here, so only the end x is worked out. */
    public int m_272077_(Component text, float x, float y, int colour, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + m_92852_(text) + (shadow ? 1 : 0);
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}
