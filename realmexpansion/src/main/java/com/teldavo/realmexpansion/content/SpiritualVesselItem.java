/*
 * Provides the vessel as a single-stack item built on SwordItem with its combat and tool behaviour
 * switched off, keeping its fluid as a compound under SpiritualVessel.TAG_FLUID. Used while aimed
 * at a water source it scoops one bucket, aimed at another block it pours one bucket, and aimed at
 * nothing with the main hand raised it can start flight through SteepedFlight. On the server,
 * while the holder is a living entity, it calls SpiritualVessel.age, ripen and steep in that order
 * every 20 ticks. The durability bar and tooltip read the same tag to show fill level, tier,
 * growth and remaining times.
 */
package com.teldavo.realmexpansion.content;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.templates.FluidHandlerItemStack;

/**
 * 灵瓶物品本身。
 *
 * 对着水源方块举瓶便舀一桶，对着别的方块便倒一桶；主手朝天举起可御瓶飞行。
 * {@link #m_6883_} 只在每 20 tick 碰一回 {@code NBT}，替 {@link SpiritualVessel} 计时。
 */
public class SpiritualVesselItem extends SwordItem {

    /**
     * Passed to VesselClock.capacityAfter whenever this vessel's capacity is computed.
     */
    private final VesselClock.Kind kind;

    public SpiritualVesselItem(VesselClock.Kind kind) {
        // 单个堆叠；瓶不是兵器，属性修正在 m_7167_ 里清空。
        super(Tiers.WOOD, 0, -2.4F, new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.UNCOMMON));
        this.kind = kind;
    }

    public VesselClock.Kind kind() {
        return kind;
    }

    // ================================================================
    //  不是兵器：没有属性修正，不可附魔，也不能当工具挖掘。
    // ================================================================

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return ImmutableMultimap.of();
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return false;
    }

    @Override
    public int m_6473_() {
        return 0;
    }

    @Override
    public boolean m_8096_(BlockState state) {
        return false;
    }

    // ================================================================
    //  流体能力：容量取自 SpiritualVessel.capacity。
    // ================================================================

    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
        // Capacity is computed from the stack at the moment the handler is built, so it reflects
        // the growth and tier recorded then.
        return new FluidHandlerItemStack(stack, SpiritualVessel.capacity(stack)) {
            @Override
            public boolean isFluidValid(int tank, FluidStack fluid) {
                // 只收普通水和灵水。
                return SpiritualVessel.accepts(fluid);
            }

            @Override
            public boolean canFillFluidType(FluidStack fluid) {
                // Same test as isFluidValid, so both checks refuse any fluid other than plain or
                // spiritual water.
                return SpiritualVessel.accepts(fluid);
            }

            /**
             * 倒空时只删掉 {@code Fluid} 标签，瓶的其余标签原样留着。
             */
            @Override
            protected void setContainerToEmpty() {
                container.m_41749_(SpiritualVessel.TAG_FLUID);
            }
        };
    }

    /**
     * A stack with no tag or no fluid entry yields FluidStack.EMPTY, so callers never receive
     * null.
     */
    public static FluidStack contents(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(SpiritualVessel.TAG_FLUID)) {
            return FluidStack.loadFluidStackFromNBT(tag.m_128469_(SpiritualVessel.TAG_FLUID));
        }
        return FluidStack.EMPTY;
    }

    static void store(ItemStack stack, FluidStack fluid) {
        // An empty fluid removes the entry instead of writing an empty compound, so contents and
        // the bar see the vessel as empty.
        if (fluid.isEmpty()) {
            stack.m_41749_(SpiritualVessel.TAG_FLUID);
            return;
        }
        stack.m_41784_().m_128365_(SpiritualVessel.TAG_FLUID, fluid.writeToNBT(new CompoundTag()));
    }

    // ================================================================
    //  举瓶：舀水 / 倒水 / 起飞
    // ================================================================

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // 视线只认水源方块，流动的水不算。
        BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);

        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            // 没对着方块时：开了御瓶飞行、主手朝天举起便起飞。
            if (hand == InteractionHand.MAIN_HAND && WaterNumbers.vesselFlight
                    && SteepedFlight.Rules.raisedToTheSky(player.m_146909_())) {
                if (!level.f_46443_ && player instanceof ServerPlayer rider) {
                    SteepedFlight.takeOff(rider);
                }
                // Returns the same result on both sides, passing the side flag; only the server
                // starts the flight.
                return InteractionResultHolder.m_19092_(held, level.f_46443_);
            }
            // Off hand, flight switched off or arm not raised: the stack comes back unchanged.
            return InteractionResultHolder.m_19098_(held);
        }

        BlockPos pos = hit.m_82425_();
        FluidStack inside = contents(held);
        // Example: capacity 4000 holding 2500 leaves 1500, enough for a bucket; holding 3500
        // leaves 500, so no scoop is tried and the pour branch may run instead.
        int room = SpiritualVessel.capacity(held) - inside.getAmount();
        FluidState there = level.m_6425_(pos);

        // 对着水源、还装得下一桶时便舀起
        if (there.m_76170_() && room >= SpiritualVessel.ONE_BUCKET && level.m_7966_(player, pos)) {
            FluidStack scooped = new FluidStack(there.m_76152_(), SpiritualVessel.ONE_BUCKET);
            // 瓶里已有别的液体时不混装。
            boolean mixes = !inside.isEmpty() && !inside.isFluidEqual(scooped);
            // When refused, control falls through to the pour branch, so the same click may pour
            // out the vessel's contents instead.
            if (SpiritualVessel.accepts(scooped) && !mixes) {
                if (!level.f_46443_) {
                    // 方块和 NBT 只在服务端改。
                    BlockState state = level.m_8055_(pos);
                    // A block that has this BlockStateProperties property keeps its block with the
                    // property set to false; any other source block is replaced outright.
                    level.m_7731_(pos, state.m_61138_(BlockStateProperties.f_61362_)
                            ? state.m_61124_(BlockStateProperties.f_61362_, false)
                            : Blocks.f_50016_.m_49966_(), 11);
                    // Keeps the scooped fluid type with the old amount plus one bucket, for
                    // example 2000 mB of water becomes 3000 mB.
                    store(held, new FluidStack(scooped.getFluid(), inside.getAmount() + SpiritualVessel.ONE_BUCKET));
                    // Calling ripen at once starts the plain-water timer from this moment instead
                    // of waiting for the next 20-tick check.
                    SpiritualVessel.ripen(held, level.m_46467_());
                }
                level.m_5594_(player, player.m_20183_(), SoundEvents.f_11781_, SoundSource.PLAYERS, 1.0F, 1.0F);
                return InteractionResultHolder.m_19092_(held, level.f_46443_);
            }
        }

        // 装着至少一桶时，往对着的方块（或它旁边那格）倒一桶。
        if (inside.getAmount() >= SpiritualVessel.ONE_BUCKET) {
            // Pours into the hit block when it passes this check, otherwise into the neighbour on
            // the face that was hit.
            BlockPos into = level.m_8055_(pos).m_247087_() ? pos : pos.m_121945_(hit.m_82434_());
            if (level.m_8055_(into).m_247087_() && level.m_7966_(player, into)) {
                if (!level.f_46443_) {
                    // Places the stored fluid's block form; timers are left alone here and are
                    // settled by the next inventory check.
                    level.m_7731_(into, inside.getFluid().m_76145_().m_76188_(), 11);
                    int left = inside.getAmount() - SpiritualVessel.ONE_BUCKET;
                    // Pouring the last bucket stores EMPTY, which removes the fluid entry, for
                    // example 1000 mB leaves 0 and the vessel reads as empty.
                    store(held, left <= 0 ? FluidStack.EMPTY : new FluidStack(inside.getFluid(), left));
                }
                level.m_5594_(player, player.m_20183_(), SoundEvents.f_11778_, SoundSource.PLAYERS, 1.0F, 1.0F);
                return InteractionResultHolder.m_19092_(held, level.f_46443_);
            }
        }

        return InteractionResultHolder.m_19098_(held);
    }

    // ================================================================
    //  随身计时
    // ================================================================

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {
        super.m_6883_(stack, level, holder, slot, selected);
        // The clocks write NBT, so they run only on the server.
        if (level.f_46443_) {
            return;
        }

        // 只有活物带着的瓶才计时。
        if (!(holder instanceof LivingEntity)) {
            return;
        }

        // 每 20 tick 才查一回。
        long now = level.m_46467_();
        // Checks land on game times divisible by 20; each clock compares against its stored start
        // time, so skipped ticks delay a change by at most 19 ticks but lose no time.
        if (now % 20L != 0L) {
            return;
        }
        SpiritualVessel.age(stack, now);
        // ripen runs before steep, so water that turns in this pass is already spiritual when
        // steep reads the contents and can start its soak in the same pass.
        SpiritualVessel.ripen(stack, now);
        SpiritualVessel.steep(stack, now);
    }

    // ================================================================
    //  耐久条显示瓶中的水量。
    // ================================================================

    @Override
    public boolean m_142522_(ItemStack stack) {
        return !contents(stack).isEmpty();
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // 容量至少按 1 算，免得除以零。
        int capacity = Math.max(1, SpiritualVessel.capacity(stack));
        // Maps fill onto a 0 to 13 value, for example 1000 of 4000 mB gives round(3.25) = 3.
        return Math.round(13.0F * contents(stack).getAmount() / capacity);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        // 灵水与普通水的条颜色不同。
        return SpiritualVessel.isSpiritualWater(contents(stack)) ? 0x3FE0B0 : 0x3F76E4;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        super.m_7373_(stack, level, lines, flag);

        FluidStack inside = contents(stack);
        int capacity = SpiritualVessel.capacity(stack);
        // Both amounts are divided as integers, so only whole buckets show: 2500 of 4000 mB reads
        // as 2 of 4.
        lines.add(Component.m_237110_(
                        "item.teldavo_realm_expansion.vessel.holds",
                        inside.getAmount() / SpiritualVessel.ONE_BUCKET, capacity / SpiritualVessel.ONE_BUCKET)
                .m_130940_(ChatFormatting.GRAY));
        if (!inside.isEmpty()) {
            lines.add(Component.m_237110_(
                            "item.teldavo_realm_expansion.vessel.of",
                            inside.getDisplayName())
                    .m_130940_(ChatFormatting.DARK_AQUA));
        }

        // A plain vessel gets the basic line; a raised one gets its grade's name.
        WaterGrade steeped = SpiritualVessel.grade(stack);
        lines.add((steeped == null
                        ? Component.m_237115_("item.teldavo_realm_expansion.vessel.tier.basic")
                        : Component.m_237110_(
                                "item.teldavo_realm_expansion.vessel.tier",
                                Component.m_237115_(steeped.nameKey())))
                .m_130940_(ChatFormatting.GOLD));

        int doubled = SpiritualVessel.doublings(stack);
        // An ungrown vessel shows no growth line.
        if (doubled > 0) {
            lines.add(Component.m_237110_(
                            "item.teldavo_realm_expansion.vessel.grown",
                            doubled, SpiritualVessel.MAX_DOUBLINGS)
                    .m_130940_(ChatFormatting.AQUA));
        }

        // The countdown lines need the world's game time; without a level, only the fixed lines
        // appear.
        if (level != null) {
            long now = level.m_46467_();

            long untilTier = SpiritualVessel.untilTier(stack, now);
            if (untilTier >= 0L) {
                lines.add(Component.m_237110_(
                                "item.teldavo_realm_expansion.vessel.steeping",
                                SpiritualVessel.spellOutTicks(untilTier))
                        .m_130940_(ChatFormatting.DARK_GRAY));
            }

            long untilBigger = SpiritualVessel.untilNextDoubling(stack, now);
            // Also needs a recorded start, because untilNextDoubling returns a full interval for a
            // vessel never carried, which would show a countdown that is not running.
            if (untilBigger >= 0L && SpiritualVessel.heldSince(stack) != 0L) {
                lines.add(Component.m_237110_(
                                "item.teldavo_realm_expansion.vessel.doubles_in",
                                SpiritualVessel.spellOutTicks(untilBigger))
                        .m_130940_(ChatFormatting.DARK_GRAY));
            }

            long untilTurned = SpiritualVessel.untilWaterTurns(stack, now);
            if (untilTurned >= 0L) {
                lines.add(Component.m_237110_(
                                "item.teldavo_realm_expansion.vessel.turns_in",
                                SpiritualVessel.spellOutTicks(untilTurned))
                        .m_130940_(ChatFormatting.DARK_GREEN));
            }
        }

        // 飞行速度按瓶的等级算。
        String speed = SteepedFlight.speedText(SteepedFlight.gradeOf(stack));
        // The flight wording follows the WaterNumbers.vesselFlight switch, and the speed text
        // appears either way.
        if (WaterNumbers.vesselFlight) {
            lines.add(Component.m_237110_("item.teldavo_realm_expansion.vessel.flyable", speed)
                    .m_130940_(ChatFormatting.DARK_PURPLE));
            lines.add(Component.m_237115_("item.teldavo_realm_expansion.vessel.step_off")
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        }
        else {
            lines.add(Component.m_237110_("item.teldavo_realm_expansion.vessel.flyable_technique", speed)
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        }
        double hover = SteepedFlight.hoverHeightOf(stack);
        // A negative value from hoverHeightOf adds no hover line.
        if (hover >= 0.0) {
            lines.add(Component.m_237110_("item.teldavo_realm_expansion.vessel.hovers",
                            SteepedFlight.Rules.speedLabel(hover))
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }
}
