/* Stand-in for Minecraft's BlockSetType (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.SoundType;

/** A family of doors, trapdoors, plates and buttons; the vanilla families carry no sounds here. */
public record BlockSetType(String f_271253_, boolean canOpenByHand, SoundType soundType, SoundEvent doorClose,
        SoundEvent doorOpen, SoundEvent trapdoorClose, SoundEvent trapdoorOpen, SoundEvent pressurePlateClickOff,
        SoundEvent pressurePlateClickOn, SoundEvent buttonClickOff, SoundEvent buttonClickOn) {
    private static final List<BlockSetType> VALUES = new ArrayList<>();

    public static final BlockSetType f_271132_ = m_272115_(plain("iron", false, SoundType.f_56743_));
    public static final BlockSetType f_271306_ = m_272115_(plain("gold", false, SoundType.f_56743_));
    public static final BlockSetType f_271208_ = m_272115_(plain("stone", true, SoundType.f_56742_));
    public static final BlockSetType f_271180_ = m_272115_(plain("polished_blackstone", true, SoundType.f_56742_));
    public static final BlockSetType f_271198_ = m_272115_(plain("oak", true, SoundType.f_56736_));
    public static final BlockSetType f_271100_ = m_272115_(plain("spruce", true, SoundType.f_56736_));
    public static final BlockSetType f_271528_ = m_272115_(plain("birch", true, SoundType.f_56736_));
    public static final BlockSetType f_271447_ = m_272115_(plain("acacia", true, SoundType.f_56736_));
    public static final BlockSetType f_271401_ = m_272115_(plain("cherry", true, SoundType.f_56736_));
    public static final BlockSetType f_271290_ = m_272115_(plain("jungle", true, SoundType.f_56736_));
    public static final BlockSetType f_271232_ = m_272115_(plain("dark_oak", true, SoundType.f_56736_));
    public static final BlockSetType f_271479_ = m_272115_(plain("crimson", true, SoundType.f_56736_));
    public static final BlockSetType f_271394_ = m_272115_(plain("warped", true, SoundType.f_56736_));
    public static final BlockSetType f_271383_ = m_272115_(plain("mangrove", true, SoundType.f_56736_));
    public static final BlockSetType f_271397_ = m_272115_(plain("bamboo", true, SoundType.f_56736_));

    private static BlockSetType plain(String name, boolean byHand, SoundType sound) {
        return new BlockSetType(name, byHand, sound, null, null, null, null, null, null, null, null);
    }

    /**
     * Registering the same type twice lists it twice here, because the list keeps duplicates,
     * while Minecraft keeps its types in a set.
     */
    public static synchronized BlockSetType m_272115_(BlockSetType type) {
        VALUES.add(type);
        return type;
    }

    public static synchronized Stream<BlockSetType> m_271801_() {
        return List.copyOf(VALUES).stream();
    }
}
