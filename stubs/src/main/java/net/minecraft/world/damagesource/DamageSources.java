/* Stand-in for Minecraft's DamageSources (plain stand-in written from the mod's callers). */
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;

/** The level's common damage sources, from the damage types in its registries. */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.m_175515_(Registries.f_268580_);
    }

    private DamageSource source(String name) {
        return new DamageSource(damageTypes.m_246971_(DamageTypes.key(name)));
    }

    private DamageSource source(ResourceKey<DamageType> key, net.minecraft.world.entity.Entity entity) {
        return new DamageSource(damageTypes.m_246971_(key), entity);
    }

    /** lightningBolt */
    public DamageSource m_269548_() {
        return source("lightning_bolt");
    }

    /** magic */
    public DamageSource m_269425_() {
        return source("magic");
    }

    /** freeze */
    public DamageSource m_269109_() {
        return source("freeze");
    }

    /** fall */
    public DamageSource m_268989_() {
        return source("fall");
    }

    /** drown */
    public DamageSource m_269063_() {
        return source("drown");
    }

    /** wither */
    public DamageSource m_269251_() {
        return source("wither");
    }

    /** explosion: caused by whoever set it off. */
    public DamageSource m_269093_(Explosion explosion) {
        // Always the plain explosion type, with one entity as both direct and causing entity, and
        // a null explosion throws; Minecraft keeps both entities, switches to player_explosion
        // when both are present, and accepts null.
        return new DamageSource(damageTypes.m_246971_(DamageTypes.key("explosion")), explosion.m_253049_());
    }

    public DamageSource lightningBolt() {
        return new DamageSource(damageTypes.m_246971_(DamageTypes.f_268450_));
    }

    /** playerAttack */
    public DamageSource m_269075_(Player player) {
        return source(DamageTypes.f_268464_, player);
    }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) {
        return source(DamageTypes.key("mob_attack"), mob);
    }
}
