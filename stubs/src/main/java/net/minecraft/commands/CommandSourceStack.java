/* Stand-in for Minecraft's CommandSourceStack (plain stand-in written from the mod's callers). */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

/** Who runs a command, where, with which permission level, and where its replies go. */
public class CommandSourceStack {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(() -> "A player is required to run this command here");

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getPosition */
    public Vec3 m_81371_() { return worldPosition; }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }

    /** getTextName */
    public String m_81368_() { return textName; }

    /** getEntity */
    public Entity m_81373_() { return entity; }

    /** getPlayer: null when no player runs the command */
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    /**
     * sendSuccess: tells the source, and when {@code allowLogging} also writes the line to the server
     * log as the game tells its operators.
     */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        boolean tellSource = source.m_6999_();
        boolean tellLog = allowLogging && source.m_6102_() && server != null && source != server;
        if (!tellSource && !tellLog) return;
        Component line = message.get();
        if (tellSource) source.m_213846_(line);
        if (tellLog) {
            server.m_213846_(Component.m_237113_("[").m_7220_(displayName).m_130946_(": ").m_7220_(line)
                    .m_130946_("]").m_130940_(ChatFormatting.GRAY).m_130940_(ChatFormatting.ITALIC));
        }
    }

    /** sendFailure: the message in red, to the source */
    public void m_81352_(Component message) {
        if (source.m_7028_()) {
            source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
        }
    }
}
