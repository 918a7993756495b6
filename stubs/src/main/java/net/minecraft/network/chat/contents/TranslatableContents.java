/* Stand-in for Minecraft's TranslatableContents (plain stand-in written from the mod's callers). */
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

import java.util.Arrays;
import java.util.Objects;

/**
 * A translation key with its arguments. The text is the language's line for the key with the
 * arguments put in for {@code %s} / {@code %1$s}; with no line for the key it is the fallback, or
 * else the key followed by its arguments, e.g. {@code message.x.y [3, Steve]}.
 */
public class TranslatableContents implements ComponentContents {
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args == null ? new Object[0] : args;
    }

    public String getKey() { return key; }

    public String getFallback() { return fallback; }

    public Object[] getArgs() { return args; }

    private static String argText(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public String text() {
        Language language = Language.getInstance();
        String line = language.m_6722_(key) ? language.m_6834_(key) : fallback;
        if (line == null) {
            if (args.length == 0) return key;
            // The game shows just the key here; the bracketed list of arguments is this stub's
            // own.
            StringBuilder out = new StringBuilder(key).append(" [");
            for (int i = 0; i < args.length; i++) out.append(i > 0 ? ", " : "").append(argText(args[i]));
            return out.append(']').toString();
        }
        return format(line);
    }

    /**
     * The game shows the whole line unformatted when an argument is missing or a code is not %s,
     * %n$s or %%; here a missing argument becomes empty and an unknown code keeps its '%'.
     */
    private String format(String line) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c != '%' || i + 1 >= line.length()) {
                out.append(c);
                continue;
            }
            char d = line.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(next < args.length ? argText(args[next]) : "");
                next++;
                i++;
            } else {
                int dollar = line.indexOf("$s", i);
                String index = dollar > i ? line.substring(i + 1, dollar) : "";
                if (!index.isEmpty() && index.chars().allMatch(Character::isDigit)) {
                    int at = Integer.parseInt(index) - 1;
                    out.append(at >= 0 && at < args.length ? argText(args[at]) : "");
                    i = dollar + 1;
                } else {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback)
                && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
