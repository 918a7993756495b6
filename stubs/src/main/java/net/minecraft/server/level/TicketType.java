/* Stand-in for Minecraft's TicketType (plain stand-in written from the mod's callers). */
package net.minecraft.server.level;

import java.util.Comparator;

/** A reason to keep chunks loaded, with how long a ticket of it lasts (0: until removed). */
public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;
    final long timeout;

    protected TicketType(String name, Comparator<T> comparator, long timeout) {
        this.name = name;
        this.comparator = comparator;
        this.timeout = timeout;
    }

    public static <T> TicketType<T> m_9462_(String name, Comparator<T> comparator) {
        return new TicketType<>(name, comparator, 0L);
    }

    public static <T> TicketType<T> m_9465_(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name, comparator, lifespan);
    }

    @Override
    public String toString() {
        return name;
    }
}
