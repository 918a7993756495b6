/* Stand-in for Minecraft's EntityDataSerializer (plain stand-in written from the mod's callers). */
package net.minecraft.network.syncher;

/** The kind of value an entity data slot holds. */
public interface EntityDataSerializer<T> {
    /** copy: values are shared unless they can change in place */
    default T m_7020_(T value) {
        return value;
    }
}
