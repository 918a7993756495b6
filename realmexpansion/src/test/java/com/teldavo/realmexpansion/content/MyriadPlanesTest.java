/*
 * Samples biomes in the sky realm at fixed points. The first test checks that the origin carries
 * the verdant plane tag and that some point further out along +x does not. The second test walks
 * rings of 36 points looking for the infernal tag. It then adds a piglin and a hoglin there and a
 * piglin at the origin, and reads each one's zombification flag from its saved tag. Every mob
 * added is discarded in `finally`.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.level.biome.Biome;
import org.junit.jupiter.api.Test;

/** The sky realm's biomes come from the myriad source: the verdant plane at the centre, other planes ring by ring. */
class MyriadPlanesTest {

    /**
     * Builds a biome tag in the mod's namespace; for example, "verdant" becomes
     * teldavo_realm_expansion:verdant_plane.
     */
    private static TagKey<Biome> plane(String name) {
        return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("teldavo_realm_expansion", name + "_plane"));
    }

    @Test
    void theCentreIsVerdantAndTheRingsBeyondAreOtherPlanes() {
        ServerLevel sky = PlayerActs.world("sky_realm");
        Holder<Biome> centre = sky.m_204166_(new BlockPos(0, 100, 0));
        assertTrue(centre.m_203656_(plane("verdant")), centre.toString());
        boolean elsewhere = false;
        // Samples at 70,000, 90,000 and so on up to 390,000, seventeen points, stopping at the
        // first that is not verdant.
        for (int x = 70_000; x < 400_000 && !elsewhere; x += 20_000) {
            elsewhere = !sky.m_204166_(new BlockPos(x, 100, 0)).m_203656_(plane("verdant"));
        }
        assertTrue(elsewhere, "beyond the centre lie other planes");
    }

    /** Piglins and hoglins that join the sky realm on the infernal plane never turn to zombies; elsewhere they still do. */
    @Test
    void theInfernalPlaneKeepsItsPiglinsFromZombifying() {
        ServerLevel sky = PlayerActs.world("sky_realm");
        BlockPos infernal = null;
        for (int r = 70_000; r < 400_000 && infernal == null; r += 20_000) {
            for (int a = 0; a < 36 && infernal == null; a++) {
                // Each step of `a` is ten degrees, so 36 steps make a full circle. At r=70,000 and
                // a=9, the point rounds to (0, 100, 70000).
                BlockPos at = new BlockPos((int) (r * Math.cos(a * Math.PI / 18)), 100, (int) (r * Math.sin(a * Math.PI / 18)));
                if (sky.m_204166_(at).m_203656_(MyriadPlanes.INFERNAL)) infernal = at;
            }
        }
        assertTrue(infernal != null, "the sky realm has an infernal plane");
        // The piglin and hoglin types are built here from their constructors and given the vanilla
        // ids.
        EntityType<AbstractPiglin> piglin = EntityType.Builder.<AbstractPiglin>m_20704_(AbstractPiglin::new, MobCategory.MONSTER).m_20712_("minecraft:piglin");
        EntityType<Hoglin> hoglin = EntityType.Builder.<Hoglin>m_20704_(Hoglin::new, MobCategory.MONSTER).m_20712_("minecraft:hoglin");
        List<Mob> there = List.of(piglin.m_20615_(sky), hoglin.m_20615_(sky));
        Mob away = piglin.m_20615_(sky);
        try {
            for (Mob mob : there) {
                // The half-block offsets centre the mob in the block column; the height is the
                // same 100 at which the biome was sampled.
                mob.m_6027_(infernal.m_123341_() + 0.5, infernal.m_123342_(), infernal.m_123343_() + 0.5);
                sky.m_7967_(mob);
                // The flag is read from a freshly saved tag; a flag that was never written reads
                // as false and fails this check.
                assertTrue(mob.m_20240_(new CompoundTag()).m_128471_("IsImmuneToZombification"), mob.toString());
            }
            // The origin was shown to be verdant above, so this piglin stands off the infernal
            // plane.
            away.m_6027_(0.5, 100, 0.5);
            sky.m_7967_(away);
            assertFalse(away.m_20240_(new CompoundTag()).m_128471_("IsImmuneToZombification"), "the verdant plane keeps no piglin");
        } finally {
            there.forEach(Mob::m_146870_);
            away.m_146870_();
        }
    }
}
