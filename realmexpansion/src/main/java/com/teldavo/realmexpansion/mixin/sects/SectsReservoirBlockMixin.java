/*
 * Patches the sect addon's ReservoirBlock in three places so that a reservoir block entity
 * implementing ReservoirHold is driven by SpiritReservoir. Use tries SpiritReservoir's window
 * first, placement records the placing ServerPlayer as owner, and removal drops the intake's
 * contents. All three hooks return early when f_46443_ is set, so they act only where it is false.
 */
package com.teldavo.realmexpansion.mixin.sects;

import com.teldavo.realmexpansion.content.ReservoirHold;
import com.teldavo.realmexpansion.content.SpiritReservoir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Блок резервуара: своё окно при использовании, хозяин при установке, выброс приёмника при сломе.
 *
 * <p>Класс {@code ReservoirBlock} — {@code @Pseudo}: без сект-аддона патч не применяется.</p>
 */
@Pseudo
@Mixin(targets = "com.teldavo.sectaddon.menu.ReservoirBlock", remap = false)
public abstract class SectsReservoirBlockMixin {

    /** На сервере пробуем открыть наше окно через {@link SpiritReservoir#open}; если оно открылось,
     *  их обработка отменяется. Иначе, и при любой ошибке, открывается их окно. */
    @Inject(method = {"use", "m_6227_"}, at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void realmexp$openOurWindow(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit, CallbackInfoReturnable<InteractionResult> cir) {
        // Non-server players, and any call where f_46443_ is true, fall through to their use with
        // cir untouched.
        if (level.f_46443_ || !(player instanceof ServerPlayer server)) {
            return;
        }
        try {
            // The block entity at pos must implement ReservoirHold, which
            // SectsReservoirEntityMixin adds; if it does not, or open returns false, their own
            // window opens.
            if (level.m_7702_(pos) instanceof ReservoirHold hold && SpiritReservoir.open(server, pos, hold)) {
                // CONSUME as the return value cancels their use at HEAD, so their own window does
                // not open as well.
                cir.setReturnValue(InteractionResult.CONSUME);
            }
        } catch (Throwable ignored) {
            // не вышло — пусть откроется их окно
        }
    }

    /** Записываем хозяином того игрока, кто поставил блок. */
    @Inject(method = {"setPlacedBy", "m_6402_"}, at = @At("TAIL"), require = 0, remap = false)
    private void realmexp$ownerPlaced(Level level, BlockPos pos, BlockState state,
            LivingEntity placer, ItemStack stack, CallbackInfo ci) {
        // Placement by a non-player entity leaves the owner unset.
        if (level.f_46443_ || !(placer instanceof ServerPlayer player)) {
            return;
        }
        // At TAIL their setPlacedBy has already run, and SpiritReservoir.placed gets the hold and
        // the placing player.
        if (level.m_7702_(pos) instanceof ReservoirHold hold) {
            SpiritReservoir.placed(hold, player);
        }
    }

    /** Блок убран (а не сменил состояние) — содержимое нашего приёмника выпадает. */
    @Inject(method = {"onRemove", "m_6810_"}, at = @At("HEAD"), require = 0, remap = false)
    private void realmexp$dropIntake(BlockState state, Level level, BlockPos pos, BlockState next,
            boolean moved, CallbackInfo ci) {
        // When the m_60713_ check of state against next's block holds, nothing drops; running at
        // HEAD reads the hold before their onRemove code executes.
        if (level.f_46443_ || state.m_60713_(next.m_60734_())) {
            return;
        }
        if (level.m_7702_(pos) instanceof ReservoirHold hold) {
            SpiritReservoir.dropIntake(level, pos, hold);
        }
    }
}
