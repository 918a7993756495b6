/* Stand-in for Minecraft's EntityType (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Registers a few entity types and builds new entities through each type's stored factory,
 * category and size. Unlike in Minecraft, the builder's fire-immunity, tracking-range and
 * update-interval calls change nothing, so the types built here carry none of those settings.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> f_20465_ =
            register("lightning_bolt", Builder.<LightningBolt>m_20704_(LightningBolt::new, MobCategory.MISC).m_20699_(0.0F, 0.0F));
    /** ITEM */
    public static final EntityType<ItemEntity> f_20461_ =
            register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    /** PLAYER: players are made by the server, not by their type. */
    public static final EntityType<Player> f_20532_ =
            register("player", Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F));
    public static final EntityType<Shulker> f_20521_ =
            register("shulker", Builder.<Shulker>m_20704_(Shulker::new, MobCategory.MONSTER).m_20699_(1.0F, 1.0F));
    /** FISHING_BOBBER */
    public static final EntityType<net.minecraft.world.entity.projectile.FishingHook> f_20533_ =
            register("fishing_bobber", Builder.<net.minecraft.world.entity.projectile.FishingHook>m_20704_(
                    net.minecraft.world.entity.projectile.FishingHook::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final EntityType<Display.TextDisplay> f_268607_ =
            register("text_display", Builder.<Display.TextDisplay>m_20704_(Display.TextDisplay::new, MobCategory.MISC).m_20699_(0.0F, 0.0F));

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        EntityType<T> type = builder.m_20712_("minecraft:" + name);
        return net.minecraft.core.Registry.register(BuiltInRegistries.ENTITY_TYPE, name, type);
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String id) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.descriptionId = "entity." + id.replace(':', '.');
    }

    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    public MobCategory m_20674_() {
        return category;
    }

    public float m_20678_() {
        return width;
    }

    public float m_20679_() {
        return height;
    }

    public Component m_20676_() {
        return Component.m_237115_(descriptionId);
    }

    /** is(tag): the tag's members come from the entity type registry. */
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        for (Holder<EntityType<?>> holder : BuiltInRegistries.ENTITY_TYPE.m_206058_(tag)) {
            if (holder.m_203334_() == this) return true;
        }
        return false;
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** fireImmune: fire deals no damage here, so there is nothing to be immune to. */
        public Builder<T> m_20719_() {
            // Minecraft marks the built type fire immune here; this stub returns the builder
            // unchanged.
            return this;
        }

        /** clientTrackingRange: no client tracking here. */
        public Builder<T> m_20702_(int range) {
            return this;
        }

        /** updateInterval: no client tracking here. */
        public Builder<T> m_20717_(int interval) {
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, width, height, id);
        }
    }
}
