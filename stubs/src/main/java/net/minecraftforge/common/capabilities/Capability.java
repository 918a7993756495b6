/* Stand-in for Forge's Capability (plain stand-in written from the mod's callers). */
package net.minecraftforge.common.capabilities;

/** A kind of thing an object can offer (an item handler, a fluid handler); compared by identity. */
public final class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
