/* Stand-in for Minecraft's Style (plain stand-in written from the mod's callers). */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

import java.util.Objects;

/** Colour, font and the on/off styles of a text; unset (null) values inherit from the parent text. */
public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null);

    /**
     * Only colour, the on/off styles and font are kept in this stub; the game's Style also holds a
     * click event, a hover event and insertion text, which equality and the JSON form here leave
     * out.
     */
    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final ResourceLocation font;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                  Boolean obfuscated, ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.font = font;
    }

    /** getColor */
    public TextColor m_131135_() { return color; }

    /** withColor(TextColor) */
    public Style m_131148_(TextColor color) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    /** withColor(ChatFormatting) */
    public Style m_131140_(ChatFormatting format) {
        return m_131148_(format == null ? null : TextColor.m_131270_(format));
    }

    /** withColor(int rgb) */
    public Style m_178520_(int rgb) {
        return m_131148_(TextColor.m_131266_(rgb));
    }

    /** withFont */
    public Style m_131150_(ResourceLocation font) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    /** applyFormat: a colour sets the colour, a style code switches its style on, RESET clears all */
    public Style m_131157_(ChatFormatting format) {
        switch (format) {
            case OBFUSCATED: return new Style(color, bold, italic, underlined, strikethrough, true, font);
            case BOLD: return new Style(color, true, italic, underlined, strikethrough, obfuscated, font);
            case STRIKETHROUGH: return new Style(color, bold, italic, underlined, true, obfuscated, font);
            case UNDERLINE: return new Style(color, bold, italic, true, strikethrough, obfuscated, font);
            case ITALIC: return new Style(color, bold, true, underlined, strikethrough, obfuscated, font);
            case RESET: return f_131099_;
            default: return m_131140_(format);
        }
    }

    Boolean bold() { return bold; }
    Boolean italic() { return italic; }
    Boolean underlined() { return underlined; }
    Boolean strikethrough() { return strikethrough; }
    Boolean obfuscated() { return obfuscated; }
    ResourceLocation font() { return font; }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
                && Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, font);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + ", font=" + font + "}";
    }
}
