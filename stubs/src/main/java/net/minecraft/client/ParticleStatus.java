/* Stand-in for Minecraft's ParticleStatus (plain stand-in written from the mod's callers). */
package net.minecraft.client;

public enum ParticleStatus {
    ALL(0),
    DECREASED(1),
    MINIMAL(2);

    private final int id;

    ParticleStatus(int id) {
        this.id = id;
    }

    public int m_35965_() {
        return id;
    }
}
