/*
 * Adds an epic-rarity food item made by steeping a golden apple in immortal-grade water, either
 * the vanilla apple or a steeped apple from this mod. Eating it grants qi at most once per game
 * day. The game time of the last eating is kept in the player's persisted data, and the remaining
 * wait is shown as an item cooldown after eating, on login and on respawn.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ImmortalApple {
    private ImmortalApple() {}

    public static final class Rules {
        private Rules() {}

        public static final String APPLE = "golden_apple";

        public static final String ID = "immortal_apple";

        public static final int DAY = 24000;

        public static final int MINUTES = 20;

        /**
         * Only IMMORTAL water turns anything into the apple. In this mod's namespace the path must
         * parse as a steeped food whose second part is "golden_apple".
         */
        public static String steepInto(String namespace, String path, WaterGrade grade) {
            if (grade != WaterGrade.IMMORTAL || namespace == null || path == null) {
                return null;
            }
            if ("minecraft".equals(namespace)) {
                return APPLE.equals(path) ? ID : null;
            }
            if (!"teldavo_realm_expansion".equals(namespace)) {
                return null;
            }
            Object[] steeped = SteepedFood.Rules.parse(path);
            return steeped != null && APPLE.equals(steeped[1]) ? ID : null;
        }

        /**
         * Minutes are multiplied by MINUTES in long arithmetic and capped at Integer.MAX_VALUE, so
         * large inputs cannot overflow; 30 minutes gives 600, and zero or negative gives 0.
         */
        public static int qi(int minutesOfQi) {
            if (minutesOfQi <= 0) {
                return 0;
            }
            return (int) Math.min(Integer.MAX_VALUE, (long) minutesOfQi * MINUTES);
        }

        /**
         * A negative last time means never eaten, so there is no wait. Eaten at 1000 and checked
         * at 5000, the wait is 1000 + 24000 − 5000 = 20000 ticks. The result is capped at one DAY.
         */
        public static int wait(long gameTime, long lastEatenAt) {
            if (lastEatenAt < 0) {
                return 0;
            }
            long left = lastEatenAt + DAY - gameTime;
            if (left <= 0) {
                return 0;
            }
            return (int) Math.min(DAY, left);
        }
    }

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    public static final RegistryObject<Item> APPLE = ITEMS.register(Rules.ID, Apple::new);

    /**
     * Both the item registry and the creative-tab listener go on the mod bus, so this must run
     * with the mod's bus at construction.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(ImmortalApple::fillCreativeTab);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        event.accept(APPLE);
    }

    /**
     * The registered apple is returned only when the rule names it and the registry object is
     * present.
     */
    public static Item steepInto(Item source, WaterGrade grade) {
        if (source == null || grade == null) {
            return null;
        }
        ResourceLocation loc = ForgeRegistries.ITEMS.getKey(source);
        if (loc == null
                || Rules.steepInto(loc.m_135827_(), loc.m_135815_(), grade) == null) {
            return null;
        }
        return APPLE.isPresent() ? APPLE.get() : null;
    }

    public static boolean watchable(Item source) {
        return steepInto(source, WaterGrade.IMMORTAL) != null;
    }

    /**
     * Stored under Forge's persisted sub-compound of the player's data.
     */
    static final String EATEN = "teldavo_realm_expansion.immortal_apple";

    static long eatenAt(Player player) {
        CompoundTag kept = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        return kept.m_128441_(EATEN) ? kept.m_128454_(EATEN) : -1L;
    }

    static void eaten(Player player, long at) {
        CompoundTag data = player.getPersistentData();
        CompoundTag kept = data.m_128469_(Player.PERSISTED_NBT_TAG);
        kept.m_128356_(EATEN, at);
        // The sub-compound is put back after writing, so the time is kept even when it did not
        // exist before.
        data.m_128365_(Player.PERSISTED_NBT_TAG, kept);
    }

    static void showWait(Player player) {
        if (player.m_9236_().f_46443_ || !APPLE.isPresent()) {
            return;
        }
        int left = Rules.wait(player.m_9236_().m_46467_(), eatenAt(player));
        if (left > 0) {
            player.m_36335_().m_41524_(APPLE.get(), left);
        }
    }

    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion")
    public static final class Wait {
        private Wait() {}

        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            showWait(event.getEntity());
        }

        @SubscribeEvent
        public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
            showWait(event.getEntity());
        }
    }

    public static final class Apple extends Item {
        Apple() {
            super(new Item.Properties()
                    .m_41497_(Rarity.EPIC)
                    .m_41489_(Foods.f_38830_));
        }

        @Override
        public boolean m_5812_(ItemStack stack) {
            return true;
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity eater) {
            // Qi is granted only once the wait has run out, but the superclass call below still
            // uses up the stack during the wait. The cooldown is refreshed either way.
            if (!level.f_46443_ && eater instanceof Player player) {
                long now = level.m_46467_();
                if (Rules.wait(now, eatenAt(player)) == 0) {
                    CultivationBridge.absorb(player, Rules.qi(
                            PondThieves.Rules.drinkQi(WaterGrade.IMMORTAL)));
                    eaten(player, now);
                }
                showWait(player);
            }
            return super.m_5922_(stack, level, eater);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237110_(
                    "tooltip.teldavo_realm_expansion.immortal_apple",
                    Rules.qi(PondThieves.Rules.drinkQi(WaterGrade.IMMORTAL)))
                    .m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237115_(
                    "tooltip.teldavo_realm_expansion.immortal_apple.wait")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
