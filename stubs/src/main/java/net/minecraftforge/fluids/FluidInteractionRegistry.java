/* Stand-in for Forge's FluidInteractionRegistry (plain stand-in written from the mod's callers). */
package net.minecraftforge.fluids;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;

/** What happens when a fluid of a type meets a neighbour (lava and water making stone, say). */
public final class FluidInteractionRegistry {
    private static final Map<FluidType, List<InteractionInformation>> INTERACTIONS = new ConcurrentHashMap<>();

    private FluidInteractionRegistry() {
    }

    public static synchronized void addInteraction(FluidType source, InteractionInformation interaction) {
        INTERACTIONS.computeIfAbsent(source, s -> new CopyOnWriteArrayList<>()).add(interaction);
    }

    /**
     * Runs the first interaction whose test passes for the fluid at pos against a neighbour on any
     * side but above (the sides a fluid flows to); true when one ran.
     */
    public static boolean canInteract(Level level, BlockPos pos) {
        FluidState state = level.m_6425_(pos);
        List<InteractionInformation> interactions = INTERACTIONS.getOrDefault(state.m_76152_().getFluidType(), new ArrayList<>());
        for (Direction direction : Direction.values()) {
            if (direction == Direction.UP) continue;
            BlockPos relativePos = pos.m_121945_(direction.m_122424_());
            for (InteractionInformation interaction : interactions) {
                if (interaction.predicate().test(level, pos, relativePos, state)) {
                    interaction.interaction().interact(level, pos, relativePos, state);
                    return true;
                }
            }
        }
        return false;
    }

    public record InteractionInformation(HasFluidInteraction predicate, FluidInteraction interaction) {
    }

    @FunctionalInterface
    public interface HasFluidInteraction {
        boolean test(Level level, BlockPos currentPos, BlockPos relativePos, FluidState currentState);
    }

    @FunctionalInterface
    public interface FluidInteraction {
        void interact(Level level, BlockPos currentPos, BlockPos relativePos, FluidState currentState);
    }
}
