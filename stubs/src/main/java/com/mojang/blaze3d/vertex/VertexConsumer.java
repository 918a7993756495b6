/* Stand-in for Minecraft's VertexConsumer (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
