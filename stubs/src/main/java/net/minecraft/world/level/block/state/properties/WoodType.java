/* Stand-in for Minecraft's WoodType (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public record WoodType(String f_61839_, BlockSetType setType) {
    private static final List<WoodType> VALUES = new ArrayList<>();

    public static final WoodType f_61830_ = m_61844_(new WoodType("oak", BlockSetType.f_271198_));
    public static final WoodType f_61831_ = m_61844_(new WoodType("spruce", BlockSetType.f_271100_));
    public static final WoodType f_61832_ = m_61844_(new WoodType("birch", BlockSetType.f_271528_));
    public static final WoodType f_61833_ = m_61844_(new WoodType("acacia", BlockSetType.f_271447_));
    public static final WoodType f_271295_ = m_61844_(new WoodType("cherry", BlockSetType.f_271401_));
    public static final WoodType f_61834_ = m_61844_(new WoodType("jungle", BlockSetType.f_271290_));
    public static final WoodType f_61835_ = m_61844_(new WoodType("dark_oak", BlockSetType.f_271232_));
    public static final WoodType f_61836_ = m_61844_(new WoodType("crimson", BlockSetType.f_271479_));
    public static final WoodType f_61837_ = m_61844_(new WoodType("warped", BlockSetType.f_271394_));
    public static final WoodType f_223002_ = m_61844_(new WoodType("mangrove", BlockSetType.f_271383_));
    public static final WoodType f_271128_ = m_61844_(new WoodType("bamboo", BlockSetType.f_271397_));

    public static synchronized WoodType m_61844_(WoodType type) {
        // A type registered twice is listed twice here, while Minecraft keeps wood types in a set,
        // so an equal one is held once.
        VALUES.add(type);
        return type;
    }

    public static synchronized Stream<WoodType> m_61843_() {
        return List.copyOf(VALUES).stream();
    }
}
