/* Stand-in for the beasts mod threateningly_mobs's beasts (plain stand-in written from the mod's callers). */
package threateningly_mobs;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/** A hostile beast: it has health and an attack. */
public class Beast extends PathfinderMob implements Enemy {
    public Beast(EntityType<? extends Beast> type, Level level) {
        super(type, level);
    }
}
