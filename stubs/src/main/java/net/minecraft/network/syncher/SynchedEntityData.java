/* Stand-in for Minecraft's SynchedEntityData (plain stand-in written from the mod's callers). */
package net.minecraft.network.syncher;

import net.minecraft.world.entity.Entity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** An entity's synced values, one per slot defined with {@link #m_135353_}. */
public class SynchedEntityData {
    // One counter for every entity class: ids only need to differ between the slots of one entity.
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    /** define: the slot's first value; a slot is defined once */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
        }
        values.put(accessor.id(), accessor.serializer().m_7020_(value));
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        }
        return (T) values.get(accessor.id());
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        Object old = m_135370_(accessor);
        if (!java.util.Objects.equals(old, value)) {
            values.put(accessor.id(), accessor.serializer().m_7020_(value));
        }
    }
}
