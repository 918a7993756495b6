/*
 * Keeps an owner, a ten-slot intake and an intake progress counter inside the sect addon's
 * reservoir block entity. These, together with its shadowed fields, are exposed to SpiritReservoir
 * through ReservoirHold. Tick gives SpiritReservoir a heartbeat first, stockQi adds the owner's
 * qi, and burnOne burns from that stock before theirs. The hooks that call SpiritReservoir swallow
 * throwables so their own logic keeps running.
 */
package com.teldavo.realmexpansion.mixin.sects;

import com.teldavo.realmexpansion.content.ReservoirHold;
import com.teldavo.realmexpansion.content.SpiritReservoir;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Хозяин, приёмник и его прогресс — в самой сущности резервуара, с доступом к её полям через
 * {@link ReservoirHold}.
 *
 * <p>Класс {@code ReservoirBlockEntity} — {@code @Pseudo}: без сект-аддона патч не применяется.
 * Свои данные сохраняются в NBT под отдельными ключами с приставкой {@code realmexp_}.</p>
 */
@Pseudo
@Mixin(targets = "com.teldavo.sectaddon.menu.ReservoirBlockEntity", remap = false)
public abstract class SectsReservoirEntityMixin implements ReservoirHold {

    /**
     * Shadows of the addon's own fields and methods; realmexp$status and the burn bookkeeping read
     * and write them directly, so their names and types must match the target class.
     */
    @Shadow @Final public SimpleContainer stones;
    @Shadow int target;
    @Shadow boolean treasury;
    @Shadow String sect;
    @Shadow long supplied;
    @Shadow long burned;
    @Shadow long bank;
    @Shadow int cores;
    @Shadow @Final int[] corePct;
    @Shadow @Final int[] coreDrain;
    @Shadow @Final int[] coreTier;
    @Shadow String arrayNote;
    @Shadow int veinTier;
    @Shadow @Final public static int[] TARGETS;
    @Shadow @Final static double[] GRADE_BONUS;

    @Shadow abstract int range();
    @Shadow abstract long stockQi();
    @Shadow abstract void button(ServerPlayer who, int action);

    @Unique private final SimpleContainer realmexp$intake = new SimpleContainer(10);
    @Unique private UUID realmexp$owner;
    @Unique private String realmexp$ownerName = "";
    @Unique private int realmexp$progress;

    @Unique private static final String OWNER = "realmexp_owner";
    @Unique private static final String OWNER_NAME = "realmexp_owner_name";
    @Unique private static final String INTAKE = "realmexp_intake";
    @Unique private static final String PROGRESS = "realmexp_intake_progress";

    /** Закэшированный {@code AddonConfig.stoneWorth()}, найденный через отражение. */
    @Unique private static volatile Method realmexp$stoneWorthRead;

    /** В начале их {@code tick} даём такт нашему приёмнику. */
    @Inject(method = "tick(Lnet/minecraft/server/level/ServerLevel;)V", at = @At("HEAD"), require = 0, remap = false)
    private void realmexp$intakeBeat(ServerLevel level, CallbackInfo ci) {
        try {
            // Runs at HEAD of their tick, so the intake is processed before their own tick work; a
            // failure only skips this beat.
            SpiritReservoir.heartbeat(level, (BlockEntity) (Object) this, this);
        } catch (Throwable ignored) {
            // не вышло — подождём следующего такта
        }
    }

    /** К их запасу ци прибавляем запас хозяина, если он есть. */
    @Inject(method = "stockQi()J", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private void realmexp$ownersStock(CallbackInfoReturnable<Long> cir) {
        try {
            long more = SpiritReservoir.ownersQi(((BlockEntity) (Object) this).m_58904_(), this);
            // A zero or negative owner amount leaves their value as returned. Otherwise a negative
            // result of theirs counts as 0 before Rules.plus adds the owner's qi, so their -5 and
            // the owner's 40 combine 0 with 40.
            if (more > 0L) {
                cir.setReturnValue(SpiritReservoir.Rules.plus(
                        Math.max(0L, cir.getReturnValue()), more));
            }
        } catch (Throwable ignored) {
            // не вышло — остаётся их значение
        }
    }

    /** Сначала пробуем сжечь ци из нашего запаса; получилось — учитываем и отменяем их сжигание. */
    @Inject(method = "burnOne(Lnet/minecraft/server/level/ServerLevel;J)J", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void realmexp$burnFromStock(ServerLevel level, long order, CallbackInfoReturnable<Long> cir) {
        long qi;
        try {
            // A throwable returns before cir is touched, so their burnOne runs as if unpatched.
            qi = SpiritReservoir.burn(level, this, order);
        } catch (Throwable ignored) {
            // не вышло — жгут они, как обычно
            return;
        }
        // Zero or less means SpiritReservoir.burn supplied nothing, and their burnOne proceeds.
        if (qi <= 0L) {
            return;
        }
        // realmexp$burned adds one to burned and qi to supplied before the return value cancels
        // their burnOne, so this path keeps those totals itself.
        realmexp$burned(qi);
        cir.setReturnValue(qi);
    }

    @Inject(method = {"saveAdditional", "m_183515_"}, at = @At("TAIL"), require = 0, remap = false)
    private void realmexp$saveOwn(CompoundTag tag, CallbackInfo ci) {
        // The owner key is written only when an owner exists; load treats a missing key as no
        // owner.
        if (realmexp$owner != null) {
            tag.m_128362_(OWNER, realmexp$owner);
        }
        tag.m_128359_(OWNER_NAME, realmexp$ownerName == null ? "" : realmexp$ownerName);
        tag.m_128365_(INTAKE, realmexp$intake.m_7927_());
        tag.m_128405_(PROGRESS, realmexp$progress);
    }

    @Inject(method = {"load", "m_142466_"}, at = @At("TAIL"), require = 0, remap = false)
    private void realmexp$loadOwn(CompoundTag tag, CallbackInfo ci) {
        realmexp$owner = tag.m_128403_(OWNER) ? tag.m_128342_(OWNER) : null;
        realmexp$ownerName = tag.m_128461_(OWNER_NAME);
        // Clearing first means a tag with no intake list leaves the container empty instead of
        // holding items from before the load.
        realmexp$intake.m_6211_();
        if (tag.m_128425_(INTAKE, 9)) {
            ListTag list = tag.m_128437_(INTAKE, 10);
            realmexp$intake.m_7797_(list);
        }
        realmexp$progress = Math.max(0, tag.m_128451_(PROGRESS));
    }

    @Override public UUID realmexp$owner() { return realmexp$owner; }

    @Override public String realmexp$ownerName() {
        return realmexp$ownerName == null ? "" : realmexp$ownerName;
    }

    /**
     * A null name becomes empty text, and m_6596_ is called on the block entity after the change,
     * as realmexp$burned also does.
     */
    @Override public void realmexp$setOwner(UUID owner, String name) {
        realmexp$owner = owner;
        realmexp$ownerName = name == null ? "" : name;
        ((BlockEntity) (Object) this).m_6596_();
    }

    @Override public SimpleContainer realmexp$intake() { return realmexp$intake; }

    @Override public int realmexp$progress() { return realmexp$progress; }

    @Override public void realmexp$setProgress(int ticks) {
        realmexp$progress = Math.max(0, ticks);
    }

    @Override public SimpleContainer realmexp$oldStones() { return stones; }

    /**
     * Calls the shadowed stockQi, so the owner's qi added by realmexp$ownersStock is included.
     */
    @Override public long realmexp$stockQi() { return stockQi(); }

    @Override public void realmexp$press(ServerPlayer who, int action) { button(who, action); }

    @Override
    public SpiritReservoir.Status realmexp$status() {
        // индекс порога и число ядер зажимаем в границы их массивов
        int[] keeps = TARGETS == null || TARGETS.length == 0 ? new int[] {100} : TARGETS;
        // For example, target 7 with five thresholds reads index 4 and a negative target reads
        // index 0; with TARGETS null or empty the single threshold is 100.
        int keep = keeps[Math.max(0, Math.min(target, keeps.length - 1))];
        // Cores beyond the length of corePct are not copied, so 12 cores with 8 entries show 8;
        // coreDrain and coreTier are read with the same bound.
        int shown = Math.max(0, Math.min(cores, corePct.length));
        int[] pct = new int[shown];
        int[] drain = new int[shown];
        int[] tiers = new int[shown];
        for (int i = 0; i < shown; i++) {
            pct[i] = corePct[i];
            drain[i] = coreDrain[i];
            tiers[i] = coreTier[i];
        }
        // cores itself is passed unclamped beside the copied arrays, and the sect flag is true
        // only for a non-null, non-empty sect.
        return new SpiritReservoir.Status(keep, treasury, sect != null && !sect.isEmpty(), range(),
                veinTier, bank, burned, cores, pct, drain, tiers,
                arrayNote == null ? "" : arrayNote);
    }

    @Override
    public double[] realmexp$gradeBonus() {
        // Returns their static array itself, not a copy.
        return GRADE_BONUS;
    }

    @Override
    public double realmexp$stoneWorth() {
        try {
            // The looked-up Method is cached in a volatile field; two threads may both look it up,
            // and either result names the same method.
            Method read = realmexp$stoneWorthRead;
            if (read == null) {
                read = Class.forName("com.teldavo.sectaddon.AddonConfig").getMethod("stoneWorth");
                realmexp$stoneWorthRead = read;
            }
            Object value = read.invoke(null);
            // A non-number, NaN or infinite value falls back to 1.0, as does any failure to find
            // or call AddonConfig.stoneWorth.
            return value instanceof Number number && Double.isFinite(number.doubleValue())
                    ? number.doubleValue() : 1.0;
        } catch (Throwable ignored) {
            // конфиг недоступен — цена по умолчанию 1.0
            return 1.0;
        }
    }

    @Override
    public void realmexp$burned(long qi) {
        // burned counts burns while supplied sums their qi, so two calls with 30 and 50 add 2 to
        // burned and 80 to supplied.
        burned++;
        supplied += qi;
        ((BlockEntity) (Object) this).m_6596_();
    }
}
