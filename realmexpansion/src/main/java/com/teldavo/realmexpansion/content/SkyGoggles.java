/*
 * Registers one head-slot armour item through a deferred register, adds it only to the creative
 * tab keyed by SpiritualWater.TAB, and gives it a grey tooltip line plus a dark grey one while
 * SpaceSwitch reports dormant. register has to be given the mod event bus, because both the
 * deferred register and the tab listener hang off that bus. wornBy is what other code calls, and
 * it tests the head slot against the altimeter tag rather than against this item.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Sky Goggles: a head item that lets its wearer read the sky's layers.
 */
public final class SkyGoggles {
    private SkyGoggles() {
    }

    /**
     * Shared by the registry name, both tooltip keys and the material name, so changing it renames
     * all of them together.
     */
    public static final String ID = "sky_goggles";

    /** Headgear that counts as an altimeter when worn on the head. */
    public static final TagKey<Item> ALTIMETER_HEADGEAR = ItemTags.create(
            new ResourceLocation("teldavo_realm_expansion", "altimeter_headgear"));

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /**
     * Holds the item only once the deferred register has fired; Goggles::new runs then, not when
     * this class loads.
     */
    public static final RegistryObject<Item> SKY_GOGGLES = ITEMS.register(ID, Goggles::new);

    /**
     * Key of the extra dark grey tooltip line; the plain grey line uses the same prefix without
     * the .asleep suffix.
     */
    public static final String ASLEEP_LINE = "tooltip.teldavo_realm_expansion." + ID + ".asleep";

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(SkyGoggles::fillCreativeTab);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the tab keyed by SpiritualWater.TAB gets the goggles; every other tab event passes
        // through untouched.
        if (event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            event.accept(SKY_GOGGLES);
        }
    }

    /** True when the entity wears altimeter headgear in its head slot. */
    public static boolean wornBy(LivingEntity who) {
        // A null entity gives false. Any item carrying ALTIMETER_HEADGEAR counts, so this does not
        // look for the goggles item itself.
        return who != null && who.m_6844_(EquipmentSlot.HEAD).m_204117_(ALTIMETER_HEADGEAR);
    }

    /** The goggles themselves, as an equippable head item. */
    static final class Goggles extends ArmorItem {
        Goggles() {
            // Takes the GOGGLES material below, so the item adds no defense, toughness or
            // knockback resistance.
            super(Material.GOGGLES, ArmorItem.Type.HELMET, new Item.Properties().m_41487_(1));
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237115_("tooltip.teldavo_realm_expansion." + ID)
                    .m_130940_(ChatFormatting.GRAY));
            // The second line appears only while SpaceSwitch.dormant() is true, checked again on
            // every call.
            if (SpaceSwitch.dormant()) {
                lines.add(Component.m_237115_(ASLEEP_LINE).m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
    }

    /**
     * Armour material of the goggles: no defense, toughness or knockback resistance.
     */
    public enum Material implements ArmorMaterial {
        GOGGLES;

        public static final int DURABILITY = 100;
        public static final int ENCHANTING = 10;

        /**
         * Every piece type gets the same DURABILITY; the type argument is ignored.
         */
        @Override
        public int m_266425_(ArmorItem.Type type) {
            return DURABILITY;
        }

        @Override
        public int m_7366_(ArmorItem.Type type) {
            return 0;
        }

        @Override
        public int m_6646_() {
            return ENCHANTING;
        }

        @Override
        public SoundEvent m_7344_() {
            return SoundEvents.f_11678_;
        }

        @Override
        public Ingredient m_6230_() {
            return Ingredient.m_43929_(Items.f_42454_);
        }

        @Override
        public String m_6082_() {
            // Resolves to teldavo_realm_expansion:sky_goggles, built from ID.
            return "teldavo_realm_expansion:" + ID;
        }

        @Override
        public float m_6651_() {
            return 0;
        }

        @Override
        public float m_6649_() {
            return 0;
        }
    }
}
