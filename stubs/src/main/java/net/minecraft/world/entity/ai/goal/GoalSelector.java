/* Stand-in for Minecraft's GoalSelector (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    /** getAvailableGoals */
    public Set<WrappedGoal> m_148105_() {
        return availableGoals;
    }

    /** tick: stops goals that may not go on, starts usable ones whose flags are free, ticks the running. */
    public void m_25373_() {
        for (WrappedGoal wrapped : availableGoals) {
            // Unlike Minecraft, a goal is not stopped or kept from starting because the mob has
            // disabled one of its control flags.
            if (wrapped.m_7620_() && !wrapped.m_26015_().m_8045_()) wrapped.m_8041_();
        }
        lockedFlags.values().removeIf(wrapped -> !wrapped.m_7620_());
        List<WrappedGoal> byPriority = new ArrayList<>(availableGoals);
        // Minecraft tries goals in the order they were added; this stub sorts them by priority,
        // lowest number first.
        byPriority.sort((a, b) -> Integer.compare(a.m_26012_(), b.m_26012_()));
        for (WrappedGoal wrapped : byPriority) {
            if (wrapped.m_7620_() || !free(wrapped) || !wrapped.m_26015_().m_8036_()) continue;
            for (Goal.Flag flag : wrapped.m_26015_().m_7684_()) {
                WrappedGoal had = lockedFlags.get(flag);
                if (had != null) had.m_8041_();
                lockedFlags.put(flag, wrapped);
            }
            wrapped.m_8056_();
        }
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.m_7620_()) wrapped.m_26015_().m_8037_();
        }
    }

    private boolean free(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.m_26015_().m_7684_()) {
            WrappedGoal had = lockedFlags.get(flag);
            if (had != null && had.m_7620_() && !had.m_26002_(wrapped)) return false;
        }
        return true;
    }
}
