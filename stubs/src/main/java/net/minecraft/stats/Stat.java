/* Stand-in for Minecraft's Stat (plain stand-in written from the mod's callers). */
package net.minecraft.stats;

/** One statistic: its type and the value it counts for. */
public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() { return type + ":" + value; }
}
