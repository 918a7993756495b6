/*
 * Exposes ZombieVillager's startConverting, so code can begin a cure conversion by casting a
 * zombie villager to this interface.
 */
package com.teldavo.realmexpansion.mixin;

import java.util.UUID;

import net.minecraft.world.entity.monster.ZombieVillager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * 调用僵尸村民的开始治愈转化。
 */
@Mixin(ZombieVillager.class)
public interface ZombieVillagerCureInvoker {

    @Invoker("startConverting")
    void realmexp$startConverting(UUID playerUUID, int conversionTime);
}
