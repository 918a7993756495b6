/* Stand-in for Minecraft's Component (plain stand-in written from the mod's callers). */
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

import java.util.List;

/** A text: its own contents, a style, and sibling texts that follow it. */
public interface Component extends Message {
    ComponentContents getContents();

    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** The readable text: the contents, then every sibling's text. */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(getContents().text());
        for (Component sibling : m_7360_()) out.append(sibling.getString());
        return out.toString();
    }

    /** copy: a mutable copy with the same contents, style and siblings */
    default MutableComponent m_6881_() {
        MutableComponent copy = MutableComponent.m_237204_(getContents());
        copy.m_6270_(m_7383_());
        for (Component sibling : m_7360_()) copy.m_7220_(sibling);
        return copy;
    }

    default MutableComponent copy() {
        return m_6881_();
    }

    /** getVisualOrderText: the characters of the text, each with the style it is shown in */
    default FormattedCharSequence m_7532_() {
        // All characters take this text's own style here, so the siblings' styles are lost, while
        // the game gives each part its own style merged with the styles of the texts around it.
        return FormattedCharSequence.m_13714_(getString(), m_7383_());
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.m_237204_(new LiteralContents(text));
    }

    static MutableComponent literal(String text) {
        return m_237113_(text);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.m_237204_(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent translatable(String key) {
        return m_237115_(key);
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.m_237204_(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatable(String key, Object... args) {
        return m_237110_(key, args);
    }

    /** translatableWithFallback: shows the fallback where the language has no line for the key */
    static MutableComponent m_264568_(String key, String fallback) {
        return MutableComponent.m_237204_(new TranslatableContents(key, fallback, new Object[0]));
    }

    /** empty */
    static MutableComponent m_237119_() {
        return MutableComponent.m_237204_(ComponentContents.EMPTY);
    }

    /** The game's JSON form of texts. */
    class Serializer {
        private Serializer() {
        }

        /** toJson */
        public static String m_130703_(Component component) {
            return toJsonTree(component).toString();
        }

        private static JsonElement toJsonTree(Component component) {
            JsonObject json = new JsonObject();
            Style style = component.m_7383_();
            if (style.m_131135_() != null) json.addProperty("color", style.m_131135_().m_131274_());
            if (style.bold() != null) json.addProperty("bold", style.bold());
            if (style.italic() != null) json.addProperty("italic", style.italic());
            if (style.underlined() != null) json.addProperty("underlined", style.underlined());
            if (style.strikethrough() != null) json.addProperty("strikethrough", style.strikethrough());
            if (style.obfuscated() != null) json.addProperty("obfuscated", style.obfuscated());
            if (style.font() != null) json.addProperty("font", style.font().toString());
            ComponentContents contents = component.getContents();
            if (contents instanceof TranslatableContents t) {
                json.addProperty("translate", t.getKey());
                if (t.getFallback() != null) json.addProperty("fallback", t.getFallback());
                if (t.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : t.getArgs()) {
                        with.add(arg instanceof Component c ? toJsonTree(c) : new JsonPrimitive(String.valueOf(arg)));
                    }
                    json.add("with", with);
                }
            } else {
                // Any other contents are written as plain text here, whereas the game writes
                // score, selector, keybind and nbt contents under their own keys.
                json.addProperty("text", contents.text());
            }
            if (!component.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.m_7360_()) extra.add(toJsonTree(sibling));
                json.add("extra", extra);
            }
            return json;
        }
    }
}
