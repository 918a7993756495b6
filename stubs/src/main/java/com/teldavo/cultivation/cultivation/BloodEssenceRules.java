/* Stand-in for the base mod teldavo_cultivation's BloodEssenceRules (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.item.HumanBloodEssenceItem;
import com.teldavo.cultivation.registry.ModItems;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The blood essence a human body leaves: graded by its realm, aged by its bone age. */
public final class BloodEssenceRules {
    private BloodEssenceRules() {
    }

    public static ItemStack forBody(LivingEntity body) {
        Realm realm;
        int age;
        if (body instanceof Player player) {
            CultivationData data = CultivationCapability.get(player).orElse(null);
            if (data == null) return ItemStack.f_41583_;
            realm = data.getRealm();
            age = LifespanHelper.displayBoneAge(data);
        } else if (body instanceof WanderingCultivatorEntity npc) {
            realm = npc.getRealm();
            age = 16 + body.f_19797_ / 24000;
        } else {
            return ItemStack.f_41583_;
        }
        // Graded human (a mortal), cultivator (a realm with stages) or immortal (past them).
        int rank = realm == Realm.MORTAL ? 0 : realm.hasSubStages() ? 1 : 2;
        ItemStack stack = new ItemStack(ModItems.HUMAN_BLOOD_ESSENCE.get(rank).get());
        HumanBloodEssenceItem.setAge(stack, age);
        return stack;
    }
}
