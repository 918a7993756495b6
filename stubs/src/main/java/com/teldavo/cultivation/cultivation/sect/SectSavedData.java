/* Stand-in for the base mod teldavo_cultivation's SectSavedData (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.sect;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** Sect membership per level: member UUID to sect name. */
public class SectSavedData {
    private static final Map<ServerLevel, SectSavedData> BY_LEVEL = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<UUID, String> members = new HashMap<>();

    public static SectSavedData get(ServerLevel level) {
        return BY_LEVEL.computeIfAbsent(level, l -> new SectSavedData());
    }

    public void join(Entity member, String sect) {
        if (sect == null || sect.isEmpty()) members.remove(member.m_20148_());
        else members.put(member.m_20148_(), sect);
    }

    public String sectOf(Entity member) {
        return member == null ? null : members.get(member.m_20148_());
    }

    public boolean sameSect(Entity a, Entity b) {
        String sect = sectOf(a);
        return sect != null && sect.equals(sectOf(b));
    }
}
