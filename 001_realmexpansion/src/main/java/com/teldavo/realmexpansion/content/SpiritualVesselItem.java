/*
 * A single-stack item that carries spiritual water for its VesselClock.Kind. It extends SwordItem
 * only so it can be held, and every combat hook returns nothing. The water is kept in one NBT
 * entry under SpiritualVessel.TAG_FLUID. The Forge item fluid capability, contents and store all
 * read and write that same entry. A use on a fluid source scoops one bucket, a use on anything
 * else pours one bucket, and a use that hits no block at all may start SteepedFlight. The
 * durability bar and tooltip are both derived from the stored contents and the vessel's own kind.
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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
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
 * A held vessel of spiritual water. It scoops and pours one bucket at a
 * time, and aimed at the sky it takes its holder into flight.
 */
public class SpiritualVesselItem extends SwordItem {

    /* ===== translation keys ===== */

    public static final String REFUSES_KEY = "message.teldavo_realm_expansion.vessel.refuses";
    public static final String RIDES_KEY = "item.teldavo_realm_expansion.vessel.rides";

    /**
     * The kind is fixed per item. It decides the capacity, the accepted grades, the rarity, the
     * bar tint and the tooltip grade.
     */
    private final VesselClock.Kind kind;

    public SpiritualVesselItem(VesselClock.Kind kind) {
        super(Tiers.WOOD, 0, -2.4F, new Item.Properties()
                .m_41487_(1)
                .m_41497_(kind.grade().rarity()));
        this.kind = kind;
    }

    public VesselClock.Kind kind() {
        return kind;
    }

    /* ----- it is a sword so that it may be held, and that is all ----- */

    // No attack modifiers, no enchanting, no mining.
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Returning an empty multimap means holding the vessel adds no attribute modifiers in any
        // slot.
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

    /* ----- the water, carried ----- */

    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
        // The capacity comes from the kind, so a stack can never be filled beyond kind.capacity()
        // through the capability.
        return new FluidHandlerItemStack(stack, kind.capacity()) {

            @Override
            public boolean isFluidValid(int tank, FluidStack fluid) {
                // Both validity hooks defer to SpiritualVessel.accepts, so a fill through either
                // path follows the same rule as scooping.
                return SpiritualVessel.accepts(kind, fluid);
            }

            @Override
            public boolean canFillFluidType(FluidStack fluid) {
                return SpiritualVessel.accepts(kind, fluid);
            }

            @Override
            protected void setContainerToEmpty() {
                // Only the fluid entry is dropped, so any other tag data on the stack survives
                // being emptied.
                container.m_41749_(SpiritualVessel.TAG_FLUID);
            }
        };
    }

    /** The water stored in the stack, or empty. */
    public static FluidStack contents(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // With no tag, or no fluid entry, the vessel is treated as empty.
        if (tag == null || !tag.m_128441_(SpiritualVessel.TAG_FLUID)) return FluidStack.EMPTY;
        return FluidStack.loadFluidStackFromNBT(tag.m_128469_(SpiritualVessel.TAG_FLUID));
    }

    static void store(ItemStack stack, FluidStack fluid) {
        // An empty stack removes the entry rather than writing an empty one, which keeps it
        // consistent with contents returning EMPTY.
        if (fluid.isEmpty()) {
            stack.m_41749_(SpiritualVessel.TAG_FLUID);
        } else {
            // The whole entry is overwritten with the given fluid and amount, so callers pass the
            // new total and not a change.
            stack.m_41784_().m_128365_(SpiritualVessel.TAG_FLUID, fluid.writeToNBT(new CompoundTag()));
        }
    }

    /* ----- one bucket a click ----- */

    /**
     * Scoops or pours one bucket per use.
     *
     * With no block in reach and the main hand raised to the sky, the vessel
     * takes off instead, when vessel flight is enabled.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // SOURCE_ONLY lets the trace stop on fluid source blocks, so water in front of the player
        // can be scooped.
        BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);

        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            // Nothing in reach: the main hand aimed at the sky takes off.
            if (hand == InteractionHand.MAIN_HAND && WaterNumbers.vesselFlight
                    && SteepedFlight.Rules.raisedToTheSky(player.m_146909_())) {
                // Takeoff only happens on the server with a ServerPlayer; the client just reports
                // the use.
                if (!level.f_46443_ && player instanceof ServerPlayer rider) {
                    SteepedFlight.takeOff(rider);
                }
                return InteractionResultHolder.m_19092_(stack, level.f_46443_);
            }
            return InteractionResultHolder.m_19098_(stack);
        }

        BlockPos pos = hit.m_82425_();
        FluidStack inside = contents(stack);
        // For example, capacity 4000 with 3000 inside leaves room for exactly one bucket. With
        // 3500 inside there is room for only 500, so no scoop happens and the use falls through to
        // pouring.
        int room = kind.capacity() - inside.getAmount();

        // Scoop a source block, if this vessel takes that water.
        FluidState there = level.m_6425_(pos);
        if (there.m_76170_()) {
            FluidStack scooped = new FluidStack(there.m_76152_(), SpiritualVessel.ONE_BUCKET);
            // offered is null for fluids that are not spiritual water. Those skip the refusal
            // below, fail the accepts check and fall through to pouring.
            WaterGrade offered = SpiritualWater.tierOf(there.m_76152_());

            // Spiritual water of a grade this vessel refuses shows a message and ends the use, so
            // the vessel also pours nothing.
            if (offered != null && !SpiritualVessel.accepts(kind, scooped)) {
                if (!level.f_46443_) refuse(player, offered);
                return InteractionResultHolder.m_19092_(stack, level.f_46443_);
            }

            if (SpiritualVessel.accepts(kind, scooped) && room >= SpiritualVessel.ONE_BUCKET
                    && (inside.isEmpty() || inside.getFluid() == scooped.getFluid())
                    && level.m_7966_(player, pos)) {
                if (!level.f_46443_) {
                    // remove the source; a waterlogged block only gives up its water
                    BlockState state = level.m_8055_(pos);
                    level.m_7731_(pos, state.m_61138_(BlockStateProperties.f_61362_)
                            ? state.m_61124_(BlockStateProperties.f_61362_, false)
                            : Blocks.f_50016_.m_49966_(), 11);
                    // The stored fluid becomes the scooped one, with the old amount plus one
                    // bucket: 2000 inside becomes 3000.
                    store(stack, new FluidStack(scooped.getFluid(), inside.getAmount() + SpiritualVessel.ONE_BUCKET));
                }
                level.m_5594_(player, player.m_20183_(), SoundEvents.f_11781_,
                        SoundSource.PLAYERS, 1.0F, 1.0F);
                return InteractionResultHolder.m_19092_(stack, level.f_46443_);
            }
        }

        // Otherwise pour one bucket out, as a bucket itself would.
        if (inside.getAmount() >= SpiritualVessel.ONE_BUCKET) {
            // The fluid goes into the hit block itself when m_247087_ holds for it. Otherwise it
            // goes into the neighbour on the face that was hit.
            BlockPos into = level.m_8055_(pos).m_247087_() ? pos : pos.m_121945_(hit.m_82434_());
            // The chosen position is checked again with m_247087_, and m_7966_ is checked with the
            // player, before anything is placed.
            if (level.m_8055_(into).m_247087_() && level.m_7966_(player, into)) {
                if (!level.f_46443_) {
                    level.m_7731_(into, inside.getFluid().m_76145_().m_76188_(), 11);
                    // For example, 3000 leaves 2000. A last bucket leaves 0, which is stored as
                    // EMPTY, so the fluid entry is removed.
                    int left = inside.getAmount() - SpiritualVessel.ONE_BUCKET;
                    store(stack, left <= 0 ? FluidStack.EMPTY : new FluidStack(inside.getFluid(), left));
                }
                level.m_5594_(player, player.m_20183_(), SoundEvents.f_11778_,
                        SoundSource.PLAYERS, 1.0F, 1.0F);
                return InteractionResultHolder.m_19092_(stack, level.f_46443_);
            }
        }

        // This is reached when no source was scooped and there was less than a bucket to pour, or
        // when the pour target failed its checks.
        return InteractionResultHolder.m_19098_(stack);
    }

    /** Shown on the action bar rather than in chat. */
    private void refuse(Player player, WaterGrade offered) {
        player.m_5661_(Component.m_237110_(REFUSES_KEY,
                Component.m_237115_(kind.grade().nameKey()),
                Component.m_237115_(offered.nameKey())
            ).m_130940_(ChatFormatting.RED), true);
    }

    /* ----- fill level bar ----- */

    @Override
    public boolean m_142522_(ItemStack stack) {
        // The bar appears only while the vessel holds something.
        return !contents(stack).isEmpty();
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // The capacity is floored at 1 to avoid a division by zero. With 2000 in a 4000 vessel the
        // bar width is round(6.5) = 7 of 13, and a full vessel gives 13.
        int capacity = Math.max(1, kind.capacity());
        return Math.round(13.0F * contents(stack).getAmount() / capacity);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        // the vessel's own grade tint, not the contents'
        return kind.grade().tint() & 0xFFFFFF;
    }

    /* ----- tooltip ----- */

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        // The inherited lines come first, then the vessel's own lines are appended after them.
        super.m_7373_(stack, level, lines, flag);
        FluidStack inside = contents(stack);

        // Integer division floors partial buckets, so 1500 shows as 1.
        lines.add(Component.m_237110_("item.teldavo_realm_expansion.vessel.holds",
                inside.getAmount() / SpiritualVessel.ONE_BUCKET, kind.buckets()
        ).m_130940_(ChatFormatting.GRAY));

        if (!inside.isEmpty()) {
            lines.add(Component.m_237110_("item.teldavo_realm_expansion.vessel.of", inside.getDisplayName())
                    .m_130940_(ChatFormatting.DARK_AQUA));
        }

        // The vessel's own grade.
        lines.add(Component.m_237110_("item.teldavo_realm_expansion.vessel.own_grade",
                Component.m_237115_(kind.grade().nameKey())
        ).m_130940_(ChatFormatting.GOLD));

        // The speed text is worked out once and shared by both flight branches.
        String speed = SteepedFlight.speedText(SteepedFlight.gradeOf(stack));
        if (WaterNumbers.vesselFlight) {
            // Vessel flight on: raised to the sky, the vessel takes off.
            lines.add(Component.m_237110_("item.teldavo_realm_expansion.vessel.flyable", speed)
                    .m_130940_(ChatFormatting.DARK_PURPLE));
            lines.add(Component.m_237115_("item.teldavo_realm_expansion.vessel.step_off")
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        } else {
            // Vessel flight off: flying it takes a technique.
            lines.add(Component.m_237110_("item.teldavo_realm_expansion.vessel.flyable_technique", speed)
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        }
        lines.add(Component.m_237115_(RIDES_KEY).m_130940_(ChatFormatting.DARK_PURPLE));

        double hover = SteepedFlight.hoverHeightOf(stack);
        // A negative height means the vessel has no hover height, so the line is left out.
        if (hover >= 0) {
            // Hover height, only when the vessel has one.
            lines.add(Component.m_237110_("item.teldavo_realm_expansion.vessel.hovers",
                    SteepedFlight.Rules.speedLabel(hover)
            ).m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }
}
