/*
 * Gives a log or leaf block the element of its tree's root, reading the world only through the
 * Probe and Placer callbacks. elementAt first sends a leaf through logOf, a breadth-first search
 * over face-adjacent leaves that returns the nearest log within reach. It then passes that log to
 * root, a breadth-first search over all 26 neighbours that keeps the lowest connected log. The
 * element is whatever the Placer reports at the chosen spot.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

/**
 * 一棵树只有一种五行：由树根（相连原木中最低的一块）所在之处定。
 * 树叶沿叶找最近的原木，归那棵树；找不到原木的叶、或不是原木的格，按自身所在之处定。
 * 只经三个探针读世界，故是纯规矩。
 */
public final class TreeElements {

    private TreeElements() {}

    /** 一棵树最多沿这么多块原木找根。 */
    public static final int MOST_LOGS = 1024;

    /** 叶离原木的最远叶距（原版树叶在第 7 格凋落）。 */
    public static final int LEAF_REACH = 6;

    /** 一格方块的坐标。 */
    public record Spot(int x, int y, int z) {}

    /** 某格是否为原木 / 树叶。 */
    @FunctionalInterface
    public interface Probe {
        /**
         * Used both as the log test and as the leaf test.
         */
        boolean at(int x, int y, int z);
    }

    /** 某格所在之处的五行。 */
    @FunctionalInterface
    public interface Placer {
        SpiritualLand.Element at(int x, int y, int z);
    }

    /**
     * Six face offsets used only by logOf; root instead walks all 26 surrounding cells.
     */
    private static final int[][] FACES = {
            {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}
    };

    /** 此格（原木，或 leaf 时为树叶）所属之树的五行。 */
    public static SpiritualLand.Element elementAt(Spot spot, boolean leaf, Probe isLog, Probe isLeaf,
                                                  Placer place) {
        // A spot not passed as a leaf is taken as the log even if it is not one; root then returns
        // it unchanged.
        Spot log = leaf ? logOf(spot, isLog, isLeaf) : spot;
        // A leaf with no log in reach takes the element of its own spot.
        Spot root = log == null ? spot : root(log, isLog);
        return place.at(root.x(), root.y(), root.z());
    }

    /** 沿相连的叶（面相邻）找叶距之内最近的原木；没有则 null。 */
    static Spot logOf(Spot leaf, Probe isLog, Probe isLeaf) {
        Set<Spot> seen = new HashSet<>();
        ArrayDeque<Spot> queue = new ArrayDeque<>();
        // Filled and polled in step with queue, so each polled depth belongs to the polled spot.
        ArrayDeque<Integer> depth = new ArrayDeque<>();
        seen.add(leaf);
        queue.add(leaf);
        depth.add(1);
        while (!queue.isEmpty()) {
            Spot here = queue.poll();
            int d = depth.poll();
            for (int[] f : FACES) {
                Spot next = new Spot(here.x() + f[0], here.y() + f[1], here.z() + f[2]);
                // Every probed neighbour is marked seen, including non-leaf cells, so no cell is
                // probed twice.
                if (!seen.add(next)) continue;
                // Breadth-first order makes the first log found one with the fewest steps. Among
                // equally near logs, queue order and FACES order decide.
                if (isLog.at(next.x(), next.y(), next.z())) return next;
                // The start leaf has depth 1 and leaves are queued only while d < 6, so the
                // deepest queued leaf has depth 6. Its neighbours are six steps away, which makes
                // six the farthest a log is found.
                if (d < LEAF_REACH && isLeaf.at(next.x(), next.y(), next.z())) {
                    queue.add(next);
                    depth.add(d + 1);
                }
            }
        }
        return null;
    }

    /** 沿相连的原木（含棱角相接）找最低的一块；同高取 x 小、再取 z 小者。 */
    static Spot root(Spot log, Probe isLog) {
        // A start that is not a log is returned as is, covering the non-log call from elementAt.
        if (!isLog.at(log.x(), log.y(), log.z())) return log;
        Set<Spot> seen = new HashSet<>();
        ArrayDeque<Spot> queue = new ArrayDeque<>();
        seen.add(log);
        queue.add(log);
        Spot lowest = log;
        while (!queue.isEmpty()) {
            Spot here = queue.poll();
            if (lower(here, lowest)) lowest = here;
            // The 27 offsets include (0,0,0), which is already in seen and is skipped.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        Spot next = new Spot(here.x() + dx, here.y() + dy, here.z() + dz);
                        // Once seen holds 1024 spots nothing more is probed or queued; the queue
                        // only drains, so the lowest log is picked from the part searched.
                        if (seen.size() >= MOST_LOGS || seen.contains(next)
                                || !isLog.at(next.x(), next.y(), next.z())) {
                            continue;
                        }
                        seen.add(next);
                        queue.add(next);
                    }
                }
            }
        }
        return lowest;
    }

    private static boolean lower(Spot a, Spot b) {
        // Example: for (1,64,7) against (2,64,3) the y values tie and 1 < 2, so the first is
        // lower. Only equal spots fall through to z and return false.
        if (a.y() != b.y()) return a.y() < b.y();
        if (a.x() != b.x()) return a.x() < b.x();
        return a.z() < b.z();
    }
}
