/* Stand-in for Minecraft's StateHolder (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

/** An owner with one value for each of its properties; states are canonical per definition. */
public abstract class StateHolder<O, S extends StateHolder<O, S>> {
    protected final O f_61112_;
    private final Map<Property<?>, Comparable<?>> values;
    StateDefinition<O, S> definition;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.f_61112_ = owner;
        this.values = Collections.unmodifiableMap(values);
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + f_61112_);
        }
        return property.m_61709_().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + f_61112_);
        }
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + f_61112_
                    + ", it is not an allowed value");
        }
        return definition.with(values, property, value);
    }

    public <T extends Comparable<T>> S m_61122_(Property<T> property) {
        T now = m_61143_(property);
        java.util.List<T> all = java.util.List.copyOf(property.m_6908_());
        return m_61124_(property, all.get((all.indexOf(now) + 1) % all.size()));
    }

    public Collection<Property<?>> m_61147_() {
        return values.keySet();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(String.valueOf(f_61112_));
        if (!values.isEmpty()) {
            out.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) out.append(',');
                first = false;
                out.append(e.getKey().m_61708_()).append('=').append(nameOf(e.getKey(), e.getValue()));
            }
            out.append(']');
        }
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
    }
}
