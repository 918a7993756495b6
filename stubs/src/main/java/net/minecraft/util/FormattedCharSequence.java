/* Stand-in for Minecraft's FormattedCharSequence (plain stand-in written from the mod's callers). */
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Styled characters, handed one by one to a sink. */
@FunctionalInterface
public interface FormattedCharSequence {
    /** EMPTY */
    FormattedCharSequence f_13691_ = sink -> true;

    boolean accept(FormattedCharSink sink);

    /** forward: the characters of a string, all in one style */
    static FormattedCharSequence m_13714_(String text, Style style) {
        return sink -> {
            int position = 0;
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                if (!sink.accept(position++, style, codePoint)) return false;
                i += Character.charCount(codePoint);
            }
            return true;
        };
    }
}
