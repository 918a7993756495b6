/* Stand-in for the beasts mod threateningly_mobs's mod entry (plain stand-in written from the mod's callers). */
package threateningly_mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registers the mod's beast (an entity type in its namespace). */
@Mod(ThreateninglyMobs.MOD_ID)
public class ThreateninglyMobs {
    public static final String MOD_ID = "threateningly_mobs";
    static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);

    public static final RegistryObject<EntityType<Beast>> DIRE_WOLF = ENTITIES.register("dire_wolf",
            () -> EntityType.Builder.<Beast>m_20704_(Beast::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 1.2F).m_20712_(MOD_ID + ":dire_wolf"));

    public ThreateninglyMobs(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        ENTITIES.register(bus);
    }
}
