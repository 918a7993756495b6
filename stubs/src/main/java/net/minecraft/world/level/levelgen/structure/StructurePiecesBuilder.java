/* Stand-in for Minecraft's StructurePiecesBuilder (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;

/** Collects the pieces of a structure as they are made. */
public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public void m_142679_(StructurePiece piece) {
        pieces.add(piece);
    }
}
