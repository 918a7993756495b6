/* Stand-in for Minecraft's Axis (plain stand-in written from the mod's callers). */
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis; turns an angle into a quaternion about it. */
@FunctionalInterface
public interface Axis {
    /** -Y. */
    Axis f_252392_ = r -> new Quaternionf().rotationAxis(r, 0.0F, -1.0F, 0.0F);
    /** +Y. */
    Axis f_252436_ = r -> new Quaternionf().rotationY(r);
    /** +X. */
    Axis f_252529_ = r -> new Quaternionf().rotationX(r);
    /** -Z. */
    Axis f_252393_ = r -> new Quaternionf().rotationAxis(r, 0.0F, 0.0F, -1.0F);
    /** +Z. */
    Axis f_252403_ = r -> new Quaternionf().rotationZ(r);

    /** Rotation by an angle in radians. */
    Quaternionf m_252961_(float radians);

    /** Rotation by an angle in degrees. */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180.0F));
    }
}
