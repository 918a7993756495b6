/* Stand-in for Minecraft's StructurePiece (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure;

/** One placed part of a structure and the box it fills. */
public abstract class StructurePiece {
    protected BoundingBox f_73383_;

    protected StructurePiece(BoundingBox box) {
        this.f_73383_ = box;
    }

    public BoundingBox m_73547_() {
        return f_73383_;
    }
}
