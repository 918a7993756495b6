/* Stand-in for Minecraft's WrappedGoal (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.ai.goal;

/**
 * Unlike Minecraft's, this wrapper is not a Goal and compares by identity rather than by its goal.
 */
public class WrappedGoal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    /** getGoal */
    public Goal m_26015_() {
        return goal;
    }

    /** getPriority */
    public int m_26012_() {
        return priority;
    }

    /** isRunning */
    public boolean m_7620_() {
        return running;
    }

    /** canBeReplacedBy */
    public boolean m_26002_(WrappedGoal other) {
        return goal.m_6767_() && other.priority < priority;
    }

    /** start */
    public void m_8056_() {
        if (!running) {
            running = true;
            goal.m_8056_();
        }
    }

    /** stop */
    public void m_8041_() {
        if (running) {
            running = false;
            goal.m_8041_();
        }
    }
}
