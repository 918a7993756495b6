/* Stand-in for the base mod teldavo_cultivation's ModEntities (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.registry;

import com.teldavo.cultivation.entity.SeatEntity;
import com.teldavo.cultivation.entity.SpiritBeastEntity;
import com.teldavo.cultivation.entity.XuanGuiEntity;
import com.teldavo.cultivation.entity.npc.CorpseEntity;
import com.teldavo.cultivation.entity.npc.MengPoEntity;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, ModItems.MOD_ID);

    public static final RegistryObject<EntityType<WanderingCultivatorEntity>> WANDERING_CULTIVATOR =
            ENTITIES.register("wandering_cultivator",
                    () -> EntityType.Builder.<WanderingCultivatorEntity>m_20704_(WanderingCultivatorEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6F, 1.95F)
                            .m_20712_("teldavo_cultivation:wandering_cultivator"));
    public static final RegistryObject<EntityType<MengPoEntity>> MENG_PO = ENTITIES.register("meng_po",
            () -> EntityType.Builder.<MengPoEntity>m_20704_(MengPoEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F).m_20712_("teldavo_cultivation:meng_po"));
    public static final RegistryObject<EntityType<XuanGuiEntity>> XUAN_GUI = ENTITIES.register("xuan_gui",
            () -> EntityType.Builder.<XuanGuiEntity>m_20704_(XuanGuiEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.4F, 0.9F).m_20712_("teldavo_cultivation:xuan_gui"));
    public static final RegistryObject<EntityType<SpiritBeastEntity>> SPIRIT_BEAST = ENTITIES.register("spirit_beast",
            () -> EntityType.Builder.<SpiritBeastEntity>m_20704_(SpiritBeastEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.9F, 1.3F).m_20712_("teldavo_cultivation:spirit_beast"));
    public static final RegistryObject<EntityType<CorpseEntity>> CORPSE = ENTITIES.register("corpse",
            () -> EntityType.Builder.<CorpseEntity>m_20704_(CorpseEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.4F).m_20712_("teldavo_cultivation:corpse"));
    public static final RegistryObject<EntityType<SeatEntity>> SEAT = ENTITIES.register("seat",
            () -> EntityType.Builder.<SeatEntity>m_20704_(SeatEntity::new, MobCategory.MISC)
                    .m_20699_(0.01F, 0.01F).m_20712_("teldavo_cultivation:seat"));

    private ModEntities() {
    }

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
    }
}
