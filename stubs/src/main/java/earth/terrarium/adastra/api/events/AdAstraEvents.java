/* Stand-in for the mod Ad Astra's tick events (plain stand-in written from the mod's caller AdAstraNatives, which looks
 * up OxygenTickEvent and TemperatureTickEvent by name, registers a listener with each one's static register and is
 * asked tick(level, entity)). */
package earth.terrarium.adastra.api.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** The questions Ad Astra asks its listeners before its worlds hurt a living thing: each may answer false to spare it. */
public final class AdAstraEvents {
    private static final List<BiPredicate<ServerLevel, LivingEntity>> OXYGEN = new CopyOnWriteArrayList<>();
    private static final List<BiPredicate<ServerLevel, LivingEntity>> TEMPERATURE = new CopyOnWriteArrayList<>();

    private AdAstraEvents() {
    }

    /** Whether every listener lets a living thing in a world with no oxygen lose its breath. */
    public static boolean oxygenTicks(ServerLevel level, LivingEntity entity) {
        return OXYGEN.stream().allMatch(listener -> listener.test(level, entity));
    }

    /** Whether every listener lets a living thing in a world too hot or too cold for it be hurt by it. */
    public static boolean temperatureTicks(ServerLevel level, LivingEntity entity) {
        return TEMPERATURE.stream().allMatch(listener -> listener.test(level, entity));
    }

    /** Asked before a living thing loses its breath: whether the loss goes ahead. */
    @FunctionalInterface
    public interface OxygenTickEvent {
        boolean tick(ServerLevel level, LivingEntity entity);

        static void register(OxygenTickEvent listener) {
            OXYGEN.add(listener::tick);
        }
    }

    /** Asked before a living thing is hurt by the heat or the cold: whether the harm goes ahead. */
    @FunctionalInterface
    public interface TemperatureTickEvent {
        boolean tick(ServerLevel level, LivingEntity entity);

        static void register(TemperatureTickEvent listener) {
            TEMPERATURE.add(listener::tick);
        }
    }
}
