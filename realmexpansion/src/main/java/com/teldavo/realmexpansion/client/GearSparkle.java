package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.DemonicRules;
import com.teldavo.realmexpansion.content.SpiritualGear;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT)
public final class GearSparkle {

	/** Sparkles are rolled once every this many ticks of game time. */
	static final int EVERY = 5;
	/** Only players within this many blocks are worth dressing up. */
	static final double REACH = 32.0;

	private GearSparkle() {}

	public static final class Rules {

		private Rules() {}

		/** Chance of drawing a sparkle for a single slot, by grade. */
		public static double chance(int gradeOrdinal) {
			/* The lowest grade sparkles one roll in ten on average; the chance is
			   capped so a fully-clad player does not fill the world. */
			return Math.min(2.0 / 3.0, 0.1 + 0.1 * Math.max(0, gradeOrdinal));
		}

		/** Scale by the player's own particle setting: 0 ALL, 1 DECREASED, 2 MINIMAL. */
		public static double withSetting(double chance, int particleSetting) {
			if (particleSetting <= 0) {
				return chance;
			}
			if (particleSetting == 1) {
				return chance / 3.0;
			}
			return 0.0;
		}

		/** A lit, pale tint of the grade colour - readable without washing out. */
		public static float[] dust(int rgb) {
			float r = ((rgb >> 16) & 0xFF) / 255.0f;
			float g = ((rgb >> 8) & 0xFF) / 255.0f;
			float b = (rgb & 0xFF) / 255.0f;
			return new float[] {
					0.35f + 0.65f * r, 0.35f + 0.65f * g, 0.35f + 0.65f * b
			};
		}
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		if (level == null || mc.f_91074_ == null || mc.m_91104_()) {
			return;
		}
		if (level.m_46467_() % EVERY != 0L) {
			return;
		}
		/* Minimal is the player's own request for "as little as possible". */
		int setting = mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.ALL ? 0
				: mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.DECREASED ? 1 : 2;
		if (setting >= 2) {
			return;
		} // Minimal
		boolean firstPerson = mc.f_91066_.m_92176_().m_90612_();
		RandomSource rnd = level.m_213780_();

		for (Player player : level.m_6907_()) {
			if (player == mc.f_91074_ && firstPerson) {
				continue;
			}
			/* Stealth is stealth: nothing should give a player away. */
			if (player.m_20145_()) {
				continue;
			}
			if (player.m_20280_(mc.f_91074_) > REACH * REACH) {
				continue;
			}
			for (EquipmentSlot slot : EquipmentSlot.values()) {
				ItemStack stack = player.m_6844_(slot);
				if (stack.m_41619_()) {
					continue;
				}
				SpiritualGear.Root root = SpiritualGear.rootOf(stack.m_41720_());
				if (root == null) {
					continue;
				}
				if (rnd.m_188500_() >= Rules.withSetting(Rules.chance(root.grade().ordinal()), setting)) {
					continue;
				}
				int rgb = root.demonic() ? DemonicRules.tint(root.grade()) : root.grade().tint();
				float[] c = Rules.dust(rgb);
				double[] at = where(player, slot, rnd);
				level.m_7106_(new DustParticleOptions(new Vector3f(c[0], c[1], c[2]), 0.6f),
						at[0], at[1], at[2], 0, 0.01, 0);
			}
		}
	}

	/** Roughly where a piece of that slot sits - enough to read, not a map. */
	private static double[] where(Player player, EquipmentSlot slot, RandomSource rnd) {
		double yaw = Math.toRadians(player.f_20883_);
		double fx = -Math.sin(yaw);
		double fz = Math.cos(yaw);
		/* Sideways across the body, perpendicular to forward. */
		double rx = -fz;
		double rz = fx;
		double right = 0, fwd = 0, height;
		switch (slot) {
		case HEAD -> height = 1.6;
		case CHEST -> height = 1.1;
		case LEGS -> height = 0.6;
		case FEET -> height = 0.15;
		case MAINHAND -> {
			height = 0.8;
			fwd = 0.3;
			right = player.m_5737_() == HumanoidArm.RIGHT ? -0.4 : 0.4;
		}
		case OFFHAND -> {
			height = 0.8;
			fwd = 0.3;
			right = player.m_5737_() == HumanoidArm.RIGHT ? 0.4 : -0.4;
		}
		default -> height = 0.15;
		}
		double jitter = 0.25;
		return new double[] {
				player.m_20185_() + rx * right + fx * fwd + (rnd.m_188500_() - 0.5) * jitter,
				player.m_20186_() + height + (rnd.m_188500_() - 0.5) * jitter,
				player.m_20189_() + rz * right + fz * fwd + (rnd.m_188500_() - 0.5) * jitter
		};
	}
}
