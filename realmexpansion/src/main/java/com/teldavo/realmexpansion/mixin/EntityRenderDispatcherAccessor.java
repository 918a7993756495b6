/*
 * Exposes the entity render dispatcher's private shouldRenderShadow flag for reading.
 */
package com.teldavo.realmexpansion.mixin;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** 读取实体渲染分发器的影子开关。 */
@Mixin(EntityRenderDispatcher.class)
public interface EntityRenderDispatcherAccessor {

    @Accessor("shouldRenderShadow")
    boolean realmexp$shouldRenderShadow();
}
