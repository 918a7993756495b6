/*
 * Integer geometry for sizing a round pond from its water cells. It picks the most populated
 * layer, places a centre on a half-block grid, and finds the smallest reach that holds every cell.
 * It then offers candidate reaches and a narrower bed reach. Centres and reaches use half-block
 * units, radii use whole blocks, and least links the two. Separate helpers size whole-block discs
 * and trace a layer's boundary edges.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.teldavo.realmexpansion.content.PondCatalyst.Rules.Cell;

public final class PondShape {
    private PondShape() {
    }

    public static final class Rules {
        public static final int BLOCK = 2;
        public static final int BED_STEP = 1;
        public static final int BED_STEP_LEAST = 0;
        public static final int BED_STEP_MOST = 10;
        public static final int RING_TRIES = 3;
        public static final int OUTLINE_MOST = 10_000;

        private Rules() {
        }

        // Middle coordinates are in half-block units, so a middle can sit on a block edge.
        public record Middle(int x, int z) {
            /**
             * Checking x alone is enough because middle() always returns x and z with equal
             * parity.
             */
            public boolean onBlock() {
                return Math.floorMod(x, BLOCK) == 0;
            }
        }

        // Squared distance in half-block units.
        public static long far(Middle middle, int x, int z) {
            // Doubling the cell coordinate puts it on the same half-block scale as the middle. For
            // example, cell (2,0) against middle (0,0) gives 4*4 = 16.
            long dx = 2L * x - middle.x();
            long dz = 2L * z - middle.z();
            return dx * dx + dz * dz;
        }

        public static int least(Middle middle) {
            // An on-block centre can reach odd half-distances starting at 1, while an off-block
            // centre starts at 2. Valid reaches are always least + 2k.
            return middle.onBlock() ? BED_STEP : BLOCK;
        }

        public static boolean within(Middle middle, int x, int z, int reach) {
            return reach >= least(middle) && far(middle, x, z) <= (long) reach * reach;
        }

        public static int reach(Middle middle, int radius) {
            // Inverse of radius: with an on-block centre, radius 3 gives 7 and radius(7) gives 3;
            // with an off-block centre, radius 3 gives 8.
            return radius < 0 ? 0 : radius * BLOCK + least(middle);
        }

        public static int radius(Middle middle, int reach) {
            return reach < least(middle) ? -1 : (reach - least(middle)) / BLOCK;
        }

        public static int holding(Middle middle, Collection<Cell> cells) {
            if (cells.isEmpty()) return 0;
            long most = 0L;
            for (Cell c : cells) most = Math.max(most, far(middle, c.x(), c.z()));
            // Exact integer square root, correcting any floating-point rounding.
            long reach = (long) Math.ceil(Math.sqrt((double) most));
            while (reach * reach < most) reach++;
            while (reach > 0 && (reach - 1) * (reach - 1) >= most) reach--;
            int least = least(middle);
            if (reach < least) reach = least;
            // Rounds up to the least + 2k grid so radius() divides evenly. For an on-block middle
            // (0,0) and a farthest cell (2,0): most 16, root 4, bumped to 5, radius 2.
            if ((reach - least) % BLOCK != 0) reach++;
            return (int) Math.min(Integer.MAX_VALUE - 1, reach);
        }

        public static Middle middle(Collection<Cell> cells) {
            if (cells.isEmpty()) return null;
            long n = cells.size();
            long sumX = 0, sumZ = 0;
            for (Cell c : cells) {
                sumX += c.x();
                sumZ += c.z();
            }
            // Computes twice the mean, rounded to the nearest integer with halves rounding up, and
            // the following off values keep the sign of the rounding error.
            long x = Math.floorDiv(4L * sumX + n, 2L * n);
            long z = Math.floorDiv(4L * sumZ + n, 2L * n);
            long offX = 2L * sumX - x * n;
            long offZ = 2L * sumZ - z * n;
            // Keep x and z of equal parity, nudging along the axis with the larger error.
            if (Math.floorMod(x + z, 2L) != 0L) {
                // Ties nudge x upward. For cells (0,0),(1,0): x = 1, z = 0, both errors are 0, so
                // x becomes 2 and the middle sits on block x = 1.
                if (Math.abs(offX) >= Math.abs(offZ)) x += offX >= 0 ? 1 : -1;
                else z += offZ >= 0 ? 1 : -1;
            }
            return new Middle((int) x, (int) z);
        }

        // The y level holding the most cells, preferring the higher level on ties.
        public static int surface(Collection<Cell> pond) {
            Map<Integer, Integer> wide = new HashMap<>();
            for (Cell c : pond) wide.merge(c.y(), 1, Integer::sum);
            // Returns Integer.MIN_VALUE for an empty pond. Any non-empty layer beats the starting
            // count of 0.
            int best = Integer.MIN_VALUE;
            int most = 0;
            for (Map.Entry<Integer, Integer> layer : wide.entrySet()) {
                if (layer.getValue() > most || layer.getValue() == most && layer.getKey() > best) {
                    best = layer.getKey();
                    most = layer.getValue();
                }
            }
            return best;
        }

        public static List<Cell> layer(Collection<Cell> pond, int y) {
            List<Cell> out = new ArrayList<>();
            for (Cell c : pond) if (c.y() == y) out.add(c);
            return out;
        }

        public static Middle middleOf(Collection<Cell> pond) {
            // Only the surface layer sets the centre, so cells on other levels do not move it.
            return pond.isEmpty() ? null : middle(layer(pond, surface(pond)));
        }

        public static int[] tries(Middle middle, int holding, int cap) {
            if (holding <= 0) return new int[0];
            int count = 0;
            int[] out = new int[RING_TRIES];
            for (int wider = 0; wider < RING_TRIES; wider++) {
                // Steps by BLOCK so that every candidate stays on the same parity grid as holding.
                // With holding 5 and cap 8, the candidates are 5 and 7.
                long reach = holding + wider * (long) BLOCK;
                if (reach <= cap) out[count++] = (int) reach;
            }
            // If even holding exceeds cap, the cap itself is offered as the only reach, provided
            // it reaches at least least.
            if (count == 0) return cap >= least(middle) ? new int[]{cap} : new int[0];
            return Arrays.copyOf(out, count);
        }

        public static int bed(Middle middle, int above, int step) {
            // Clamps step to 0..10 and pulls the reach in by two half-units per step. For example,
            // above 7 with step 2 gives 3, and with step 4 gives -1, which becomes 0. Since 0 is
            // below least, within() then rejects every cell.
            long reach = above - (long) Math.max(BED_STEP_LEAST, Math.min(BED_STEP_MOST, step)) * BLOCK;
            return reach < least(middle) ? BED_STEP_LEAST : (int) reach;
        }

        public static boolean inDisc(int dx, int dz, int radius) {
            // dx²+dz² <= r²+r holds exactly for integers when the distance is at most r + ½.
            // Radius 1 therefore includes the diagonals and holds 9 blocks, radius 0 holds 1, and
            // a negative radius holds none.
            return radius >= 0 && (long) dx * dx + (long) dz * dz <= (long) radius * radius + radius;
        }

        public static List<int[]> disc(int radius) {
            List<int[]> out = new ArrayList<>();
            for (int dx = -radius; dx <= radius; dx++)
                for (int dz = -radius; dz <= radius; dz++) if (inDisc(dx, dz, radius)) out.add(new int[]{dx, dz});
            return out;
        }

        public static int blocks(int radius) {
            int n = 0;
            for (int dx = -radius; dx <= radius; dx++)
                for (int dz = -radius; dz <= radius; dz++) if (inDisc(dx, dz, radius)) n++;
            return n;
        }

        // Largest radius whose disc fits in the given number of blocks, or -1 if none does.
        public static int widest(int blocks) {
            int radius = -1;
            while (blocks(radius + 1) <= blocks) radius++;
            return radius;
        }

        public static boolean rim(Middle middle, int x, int z, int reach) {
            // A rim cell lies inside the reach but has at least one of its four whole-block
            // neighbours outside it.
            if (!within(middle, x, z, reach)) return false;
            return !within(middle, x - BED_STEP, z, reach) || !within(middle, x + BED_STEP, z, reach)
                    || !within(middle, x, z - BED_STEP, reach) || !within(middle, x, z + BED_STEP, reach);
        }

        // Edge segments {x1, z1, x2, z2} between cells of the layer and cells outside it.
        public static List<int[]> outline(Collection<Cell> layer) {
            Set<Long> in = new HashSet<>();
            for (Cell c : layer) in.add(key(c.x(), c.z()));
            List<int[]> out = new ArrayList<>();
            for (Cell c : layer) {
                // The limit is checked once per cell, so one cell can still add up to four edges
                // past OUTLINE_MOST.
                if (out.size() >= OUTLINE_MOST) break;
                int x = c.x();
                int z = c.z();
                // Cell (x,z) covers the square from corner (x,z) to (x+1,z+1). Each edge facing a
                // missing neighbour becomes a segment between two of those corners.
                if (!in.contains(key(x - 1, z))) out.add(new int[]{x, z, x, z + 1});
                if (!in.contains(key(x + 1, z))) out.add(new int[]{x + 1, z, x + 1, z + 1});
                if (!in.contains(key(x, z - 1))) out.add(new int[]{x, z, x + 1, z});
                if (!in.contains(key(x, z + 1))) out.add(new int[]{x, z + 1, x + 1, z + 1});
            }
            return out;
        }

        private static long key(int x, int z) {
            // Packs x into the high 32 bits and z, masked to unsigned, into the low 32 bits.
            // Distinct (x,z) pairs therefore never share a key.
            return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
        }
    }
}
