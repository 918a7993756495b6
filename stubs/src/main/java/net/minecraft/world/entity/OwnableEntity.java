/* Stand-in for Minecraft's OwnableEntity (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    /** getOwnerUUID */
    UUID m_21805_();
}
