/* Stand-in for Minecraft's RandomSource (plain stand-in written from the mod's callers). */
package net.minecraft.util;

import java.util.Random;

/** Random numbers; {@link #m_216335_} and {@link #m_216327_} give one backed by java.util.Random. */
public interface RandomSource {
    /** nextInt(int) */
    int m_188503_(int bound);

    default int nextInt(int bound) {
        return m_188503_(bound);
    }

    /** nextLong */
    long m_188505_();

    /** nextDouble */
    double m_188500_();

    /** nextFloat */
    float m_188501_();

    /** nextBoolean */
    boolean m_188499_();

    /** nextGaussian */
    double m_188583_();

    /** create(long) */
    static RandomSource m_216335_(long seed) {
        return new Backed(new Random(seed));
    }

    /** create() */
    static RandomSource m_216327_() {
        return new Backed(new Random());
    }

    final class Backed implements RandomSource {
        private final Random random;

        Backed(Random random) {
            this.random = random;
        }

        @Override
        public int m_188503_(int bound) { return random.nextInt(bound); }

        @Override
        public long m_188505_() { return random.nextLong(); }

        @Override
        public double m_188500_() { return random.nextDouble(); }

        @Override
        public float m_188501_() { return random.nextFloat(); }

        @Override
        public boolean m_188499_() { return random.nextBoolean(); }

        @Override
        public double m_188583_() { return random.nextGaussian(); }
    }
}
