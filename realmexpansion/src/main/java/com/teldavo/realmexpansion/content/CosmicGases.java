/*
 * Registers the cosmic gas particle type and holds the pure math for emitting it. Rules picks a
 * colour pair from distance to the origin, turns a particle setting into a live cap and a per-tick
 * release count, and fades particles in and out by age. It also spins points around a centre and
 * spreads cloud directions evenly over a sphere. None of the Rules methods touch the world, so the
 * code that spawns particles supplies distance, setting, alive count, tick and age.
 */
package com.teldavo.realmexpansion.content;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * <p>宇宙气体的粒子注册，以及放气的纯规则。</p>
 */
public final class CosmicGases {
    private CosmicGases() {
    }

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "teldavo_realm_expansion");

    public static final RegistryObject<SimpleParticleType> COSMIC_GAS =
            PARTICLES.register("cosmic_gas", () -> new SimpleParticleType(false));

    public static void register(IEventBus modBus) {
        PARTICLES.register(modBus);
    }

    /**
     * 放气的纯规则：配色、数量、淡入淡出、回旋与云团分布。
     */
    public static final class Rules {
        private Rules() {
        }

        /** 三档距离各一对颜色。 */
        public static final int[][] PALETTES = {
                {0x8C78FF, 0x50A0FF},
                {0x40D0C0, 0x60F0A0},
                {0xFF9060, 0xFF60A0},
        };

        /** 离原点近于此，用第一张配色。 */
        public static final int INNER = 100_000;

        /** 近于此用第二张，再远用第三张。 */
        public static final int MIDDLE = 200_000;

        /** 同时存在的最多片数。 */
        public static final int MOST = 100;
        public static final int MOST_DECREASED = 50;

        /** 每一秒放几片。 */
        public static final int A_SECOND = 20;
        public static final int A_SECOND_DECREASED = 10;
        /** 一秒的刻数。 */
        public static final int TICKS = 20;

        /** 放气的远近。 */
        public static final int NEAR = 10;
        public static final int FAR = 30;

        /** 一片活这么久（刻）。 */
        public static final int LIFE = 200;
        /** 额外的寿命（刻）。 */
        public static final int LIFE_MORE = 100;

        /** 淡入、淡出的刻数。 */
        public static final int FADE_IN = 20;
        public static final int FADE_OUT = 40;

        /** 最亮时的不透明度（百分数）。 */
        public static final int BRIGHTEST = 30;

        public static final int SWIRL = 10;

        /** 云团个数。 */
        public static final int CLOUDS = 10;
        public static final int CLOUD_WIDTH = 40;
        public static final int CLOUD_LIGHT = 10;

        /** 粒子设置档位。 */
        public static final int ALL = 0;
        public static final int DECREASED = 1;
        public static final int MINIMAL = 2;

        /** 按离原点的距离选配色；负数与 NaN 用第一张。 */
        public static int[] palette(double distance) {
            // A comparison with NaN is false, so !(distance >= 0) catches NaN as well as
            // negatives. Example: 150000 falls to the second palette and 250000 to the third.
            if (!(distance >= 0) || distance < INNER) {
                return PALETTES[0];
            }
            if (distance < MIDDLE) {
                return PALETTES[1];
            }
            return PALETTES[2];
        }

        /** 各档同时存在的上限；最低档一片都不放。 */
        public static int cap(int setting) {
            // Any value other than ALL or DECREASED, including MINIMAL, gives a cap of 0.
            return setting == ALL ? MOST : setting == DECREASED ? MOST_DECREASED : 0;
        }

        /** 这一刻该放几片：把每秒的片数均摊到一秒的各刻，不超过剩下的上限。 */
        public static int letOut(int setting, int alive, long tick) {
            int most = cap(setting);
            int second = setting == ALL ? A_SECOND : setting == DECREASED ? A_SECOND_DECREASED : 0;
            // floorMod keeps the slot in 0..19 even for a negative tick.
            long now = Math.floorMod(tick, TICKS);
            // The difference of two floors spreads second over twenty ticks. With DECREASED (10 a
            // second), tick 0 gives 0, tick 1 gives 1 and tick 2 gives 0, so exactly 10 come out
            // every 20 ticks; with ALL each tick gives 1.
            int want = (int) ((now + 1) * second / TICKS - now * second / TICKS);
            // A negative alive count counts as zero, and an alive count at or above the cap gives
            // 0.
            return Math.max(0, Math.min(want, most - Math.max(0, alive)));
        }

        /** 按年龄淡入淡出的不透明度；寿命之外为零。 */
        public static float alpha(int age, int life) {
            // 0.3 matches BRIGHTEST as a fraction.
            float most = 0.3f;
            if (age < 0 || age >= life) {
                return 0.0f;
            }
            // Example with life 200: age 10 gives 0.15, age 100 gives 0.3 and age 180 (20 ticks
            // left) gives 0.15. Fade-in is checked first, so it wins when life is shorter than
            // both fades together.
            if (age < FADE_IN) {
                return most * age / FADE_IN;
            }
            int left = life - age;
            if (left < FADE_OUT) {
                return most * left / FADE_OUT;
            }
            return most;
        }

        /** 把一点绕 (mx, mz) 转 {@code turn} 弧度。 */
        public static double[] swirl(double mx, double mz, double x, double z, double turn) {
            double dx = x - mx;
            double dz = z - mz;
            double c = Math.cos(turn);
            double s = Math.sin(turn);
            // A plain 2D rotation of the offset from the centre. Turning by 0 returns the same
            // point, and the distance from the centre never changes.
            return new double[] {mx + dx * c - dz * s, mz + dx * s + dz * c};
        }

        /**
         * 单位球上第 {@code i} 团云的方向：斐波那契球面分布，均匀铺开。
         */
        public static double[] cloud(int i) {
            // y runs from 0.9 down to -0.9 in equal steps for 10 clouds, and r is the matching
            // ring radius, so each result has length 1.
            double y = 1 - (2.0 * (i + 0.5)) / CLOUDS;
            double r = Math.sqrt(Math.max(0.0, 1 - y * y));
            // The step angle is the golden angle, about 2.4 radians. Example: i = 0 gives roughly
            // (0.436, 0.9, 0).
            double a = i * Math.PI * (3 - Math.sqrt(5));
            return new double[] {r * Math.cos(a), y, r * Math.sin(a)};
        }

        /** 每次回旋的角度（弧度）。 */
        public static double turn() {
            return 0.01;
        }
    }
}
