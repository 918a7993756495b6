/* Stand-in for Minecraft's EntityArgument (plain stand-in written from the mod's callers). */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

import java.util.Collection;

/** A player selector: @a, @p, @r, @s or a player's name. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType ERROR_INVALID =
            new SimpleCommandExceptionType(() -> "Invalid name or selector");

    private EntityArgument() {
    }

    /** players */
    public static EntityArgument m_91470_() {
        return new EntityArgument();
    }

    /** getPlayers */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_121166_(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Only the one letter is read, so bracketed filters such as @a[limit=1] are left
            // unread and the command then fails to parse, while the game's selector parser reads
            // them.
            if (reader.canRead() && "aprs".indexOf(reader.peek()) >= 0) {
                return new EntitySelector("@" + reader.read());
            }
            reader.setCursor(start);
            throw ERROR_INVALID.createWithContext(reader);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw ERROR_INVALID.createWithContext(reader);
        return new EntitySelector(name);
    }
}
