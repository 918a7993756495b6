/* Stand-in for Minecraft's CommandSource (plain stand-in written from the mod's callers). */
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Whoever reads the replies of a command: a player, the server console, or a test's list. */
@FunctionalInterface
public interface CommandSource {
    /** NULL: drops every reply */
    CommandSource f_80164_ = message -> {
    };

    /** sendSystemMessage */
    void m_213846_(Component message);

    /** acceptsSuccess */
    default boolean m_6999_() { return true; }

    /** acceptsFailure */
    default boolean m_7028_() { return true; }

    /** shouldInformAdmins */
    default boolean m_6102_() { return true; }
}
