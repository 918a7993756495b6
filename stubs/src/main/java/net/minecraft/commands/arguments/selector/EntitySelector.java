/* Stand-in for Minecraft's EntitySelector (plain stand-in written from the mod's callers). */
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Players picked by @a (all), @p (nearest), @r (one at random), @s (the source itself) or by name. */
public class EntitySelector {
    private static final SimpleCommandExceptionType NO_PLAYERS =
            new SimpleCommandExceptionType(() -> "No player was found");
    private static final Random RANDOM = new Random();

    private final String token;

    public EntitySelector(String token) {
        this.token = token;
    }

    /** findPlayers */
    public List<ServerPlayer> m_121166_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> online = source.m_81377_() == null ? List.of() : source.m_81377_().m_6846_().m_11314_();
        List<ServerPlayer> found = new ArrayList<>();
        switch (token) {
            case "@a" -> found.addAll(online);
            case "@s" -> {
                if (source.m_230896_() != null) found.add(source.m_230896_());
            }
            case "@r" -> {
                if (!online.isEmpty()) found.add(online.get(RANDOM.nextInt(online.size())));
            }
            case "@p" -> {
                Vec3 at = source.m_81371_();
                ServerPlayer nearest = null;
                double best = Double.MAX_VALUE;
                for (ServerPlayer player : online) {
                    double dx = player.m_20185_() - at.f_82479_, dy = player.m_20186_() - at.f_82480_,
                            dz = player.m_20189_() - at.f_82481_;
                    double distance = dx * dx + dy * dy + dz * dz;
                    if (distance < best) {
                        best = distance;
                        nearest = player;
                    }
                }
                if (nearest != null) found.add(nearest);
            }
            default -> {
                for (ServerPlayer player : online) {
                    // Every online player whose name matches, ignoring case, is added here, while
                    // the game looks a typed name up as at most one player.
                    if (player.m_7755_().getString().equalsIgnoreCase(token)) found.add(player);
                }
            }
        }
        if (found.isEmpty()) throw NO_PLAYERS.create();
        return found;
    }
}
