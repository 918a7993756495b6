/* Stand-in for Minecraft's Entity (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.FluidType;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_TO_CHUNK(false),
        UNLOADED_WITH_PLAYER(false),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        /** shouldDestroy */
        public boolean m_146965_() {
            return destroy;
        }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean noGravity;
    private boolean invisible;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean wasTouchingWater;
    private boolean inLava;
    private int airSupply;
    private int remainingFireTicks;
    private int ticksFrozen;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;

    /** xo, yo, zo: position at the start of the tick. */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    /** xOld, yOld, zOld: position before the last move. */
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    /** yRotO, xRotO */
    public float f_19859_;
    public float f_19860_;
    /** fallDistance */
    public float f_19789_;
    /** noPhysics */
    public boolean f_19794_;
    /** hurtMarked, under both names */
    public boolean f_19864_;
    public boolean hurtMarked;
    /** tickCount, under both names */
    public int f_19797_;
    public int tickCount;
    /** invulnerableTime */
    public int f_19802_;
    /** random */
    protected final RandomSource f_19796_ = RandomSource.m_216335_(UUID.randomUUID().getMostSignificantBits());
    /** entityData */
    protected final SynchedEntityData f_19804_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.airSupply = getMaxAirSupply();
        m_8097_();
    }

    // ---- identity ----

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public int getId() {
        return m_19879_();
    }

    public UUID m_20148_() {
        return uuid;
    }

    public UUID getUUID() {
        return m_20148_();
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public Level m_9236_() {
        return level;
    }

    public Level level() {
        return m_9236_();
    }

    /** Moves the entity into another level (a dimension change). */
    protected void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    public RandomSource getRandom() {
        return m_217043_();
    }

    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public boolean m_20049_(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    /** Forge: data kept with the entity across saves. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Component m_7755_() {
        // No custom name is kept, so this is always the type's name; Minecraft returns a custom
        // name first when one is set.
        return m_6095_().m_20676_();
    }

    public Component m_5446_() {
        return m_7755_();
    }

    public Component getDisplayName() {
        return m_5446_();
    }

    // ---- position and motion ----

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public double getX() {
        return m_20185_();
    }

    public double getY() {
        return m_20186_();
    }

    public double getZ() {
        return m_20189_();
    }

    public Vec3 m_20182_() {
        return position;
    }

    public int m_146903_() {
        return Mth.m_14107_(m_20185_());
    }

    public int m_146907_() {
        return Mth.m_14107_(m_20189_());
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_());
    }

    public BlockPos blockPosition() {
        return m_20183_();
    }

    /** getOnPos: the block under the feet. */
    public BlockPos m_20097_() {
        return BlockPos.m_274561_(m_20185_(), m_20186_() - 0.2, m_20189_());
    }

    /** getBlockStateOn */
    public BlockState m_20075_() {
        return level.m_8055_(m_20097_());
    }

    /** The interpolated position between the last tick and this one. */
    public Vec3 m_20318_(float partialTick) {
        return new Vec3(f_19854_ + (m_20185_() - f_19854_) * partialTick,
                f_19855_ + (m_20186_() - f_19855_) * partialTick,
                f_19856_ + (m_20189_() - f_19856_) * partialTick);
    }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    /** moveTo: sets position, rotation and the old position alike. */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    /** moveTo(x, y, z), keeping the rotation */
    public void m_6027_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    /** restoreFrom: everything the other one saves, its own data and its id included, as when it changes worlds. */
    public void m_20361_(Entity other) {
        m_20258_(other.m_20240_(new CompoundTag()));
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
        // Riders go to the very same point, on any level; Minecraft moves only on a server level
        // and seats each rider through the vehicle's rider positioning.
        for (Entity rider : passengers) rider.m_6021_(x, y, z);
    }

    /** move: plain motion that only collides downwards, landing on top of a block with a collision shape. */
    public void m_6478_(MoverType type, Vec3 motion) {
        f_19790_ = m_20185_();
        f_19791_ = m_20186_();
        f_19792_ = m_20189_();
        double x = m_20185_() + motion.f_82479_;
        double y = m_20186_() + motion.f_82480_;
        double z = m_20189_() + motion.f_82481_;
        boolean landed = false;
        if (motion.f_82480_ <= 0 && !f_19794_ && level != null) {
            BlockPos feet = BlockPos.m_274561_(x, y, z);
            if (solid(feet)) {
                y = feet.m_123342_() + 1;
                landed = true;
            } else {
                // Swept down the column, so a fast fall lands on the first solid block instead of passing it.
                for (int by = (int) Math.floor(m_20186_() - 1.0E-3); !landed && by >= (int) Math.floor(y - 1.0E-3); by--) {
                    if (solid(BlockPos.m_274561_(x, by, z))) {
                        y = Math.max(y, by + 1);
                        landed = true;
                    }
                }
            }
        }
        // Landing neither reports the fall nor clears the fall distance; Minecraft hands the
        // distance to the block landed on, which deals fall damage, and then resets it.
        if (motion.f_82480_ < 0 && !landed) f_19789_ -= (float) motion.f_82480_;
        m_6034_(x, y, z);
        onGround = landed;
        if (landed) deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0, deltaMovement.f_82481_);
        checkInsideBlocks();
    }

    /** checkInsideBlocks: every block the box stands in hears that the entity is inside it. */
    protected void checkInsideBlocks() {
        if (level == null || m_213877_()) return;
        AABB box = m_20191_().m_82406_(1.0E-7);
        BlockPos from = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        BlockPos to = BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        for (BlockPos pos : BlockPos.m_121940_(from, to)) {
            level.m_8055_(pos).m_60682_(level, pos.m_7949_(), this);
        }
    }

    private boolean solid(BlockPos pos) {
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public Vec3 getDeltaMovement() {
        return m_20184_();
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(Vec3 motion) {
        m_20256_(motion);
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public void setDeltaMovement(double x, double y, double z) {
        m_20334_(x, y, z);
    }

    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
    }

    public boolean m_20096_() {
        return onGround;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** turn: the mouse's movement turns the look, 0.15 degrees a step, the pitch held within straight up and down. */
    public void m_19884_(double yRot, double xRot) {
        float pitch = (float) xRot * 0.15F;
        float yaw = (float) yRot * 0.15F;
        m_146926_(Math.max(-90.0F, Math.min(90.0F, m_146909_() + pitch)));
        m_146922_(m_146908_() + yaw);
        f_19860_ = Math.max(-90.0F, Math.min(90.0F, f_19860_ + pitch));
        f_19859_ += yaw;
    }

    public float m_6080_() {
        return 0.0F;
    }

    public void m_5616_(float headRot) {
    }

    /** getDirection: the horizontal facing from the yaw. */
    public Direction m_6350_() {
        Direction[] byYaw = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
        return byYaw[Mth.m_14107_(m_146908_() / 90.0 + 0.5) & 3];
    }

    /** The unit vector the entity looks along, from pitch and yaw in degrees. */
    public Vec3 m_20252_(float partialTick) {
        // The partial tick is ignored and the current rotation is used; Minecraft blends from the
        // previous tick's rotation when the partial tick is below 1.
        float pitch = m_146909_() * ((float) Math.PI / 180F);
        float yaw = -m_146908_() * ((float) Math.PI / 180F);
        float cy = (float) Math.cos(yaw);
        float sy = (float) Math.sin(yaw);
        float cp = (float) Math.cos(pitch);
        float sp = (float) Math.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    public Vec3 m_20154_() {
        return m_20252_(1.0F);
    }

    public float m_20205_() {
        return type.m_20678_();
    }

    public float m_20206_() {
        return type.m_20679_();
    }

    public float m_20192_() {
        return m_20206_() * 0.85F;
    }

    public double m_20188_() {
        return m_20186_() + m_20192_();
    }

    public double getEyeY() {
        return m_20188_();
    }

    public Vec3 m_146892_() {
        return new Vec3(m_20185_(), m_20188_(), m_20189_());
    }

    public AABB m_20191_() {
        double half = m_20205_() / 2.0;
        return new AABB(m_20185_() - half, m_20186_(), m_20189_() - half,
                m_20185_() + half, m_20186_() + m_20206_(), m_20189_() + half);
    }

    public AABB getBoundingBox() {
        return m_20191_();
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.m_20185_(), other.m_20186_(), other.m_20189_());
    }

    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x;
        double dy = m_20186_() - y;
        double dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20238_(Vec3 to) {
        return m_20275_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /** pick: what the entity looks at within the distance (blocks only). */
    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        Vec3 eye = m_20299_(partialTick);
        Vec3 end = eye.m_82549_(m_20252_(partialTick).m_82490_(distance));
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    /** getEyePosition between the last tick and this one */
    public Vec3 m_20299_(float partialTick) {
        return m_20318_(partialTick).m_82520_(0.0, m_20192_(), 0.0);
    }

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_183634_() {
        f_19789_ = 0.0F;
    }

    /** causeFallDamage: the plain entity takes none. */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Passengers get nothing either; Minecraft's base Entity hands the fall to each
        // passenger's own fall-damage method.
        return false;
    }

    // ---- state ----

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean down) {
        this.shiftKeyDown = down;
    }

    /** isEyeInFluid */
    public boolean m_204029_(TagKey<Fluid> fluid) {
        // Reads the eye block's fluid live, whatever its height; during the base tick, Minecraft
        // notes only fluids whose surface is above a point just under the eyes.
        return level.m_6425_(BlockPos.m_274561_(m_20185_(), m_20188_(), m_20189_())).m_205070_(fluid);
    }

    /** Forge: whether the eyes are in a fluid of this type. */
    public boolean isEyeInFluidType(FluidType type) {
        return level.m_6425_(BlockPos.m_274561_(m_20185_(), m_20188_(), m_20189_())).m_76152_().getFluidType() == type;
    }

    public boolean m_20069_() {
        return wasTouchingWater;
    }

    public boolean m_20077_() {
        return inLava;
    }

    public boolean m_6060_() {
        // Fire-immune types count as burning too; Minecraft's isOnFire is false for them.
        return remainingFireTicks > 0;
    }

    public void m_20254_(int seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public void m_20095_() {
        remainingFireTicks = 0;
    }

    public int m_20146_() {
        return airSupply;
    }

    public void m_20301_(int air) {
        this.airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int m_6062_() {
        return getMaxAirSupply();
    }

    public int m_146888_() {
        return ticksFrozen;
    }

    public void m_146917_(int ticks) {
        this.ticksFrozen = ticks;
    }

    /** getTicksRequiredToFreeze */
    public int m_146891_() {
        return 140;
    }

    /** canFreeze */
    public boolean m_142079_() {
        // True for every type; Minecraft returns false for types in the freeze-immune entity type
        // tag.
        return true;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean isSpectator() {
        return m_5833_();
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public boolean isAlive() {
        return m_6084_();
    }

    public boolean m_20365_(Entity other) {
        return false;
    }

    // ---- riding ----

    public Entity m_20202_() {
        return vehicle;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public List<Entity> m_20197_() {
        return passengers;
    }

    /** getIndirectPassengers: riders, their riders, and so on. */
    public Iterable<Entity> m_146897_() {
        List<Entity> all = new ArrayList<>();
        for (Entity rider : passengers) {
            all.add(rider);
            for (Entity deeper : rider.m_146897_()) all.add(deeper);
        }
        return all;
    }

    public Entity m_20201_() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    public Entity getRootVehicle() {
        return m_20201_();
    }

    public Entity m_6688_() {
        // Gives the first rider of any kind; Minecraft's base Entity has no controlling passenger
        // and returns null unless a subclass overrides it.
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean m_7998_(Entity mount, boolean force) {
        // The force flag is ignored, and nothing asks whether this may ride or whether the vehicle
        // takes passengers; Minecraft checks canRide and canAddPassenger unless forced.
        if (mount == this || mount == vehicle) return false;
        for (Entity e = mount; e != null; e = e.vehicle) {
            if (e == this) return false;
        }
        if (vehicle != null) m_8127_();
        vehicle = mount;
        mount.passengers.add(this);
        m_6034_(mount.m_20185_(), mount.m_20186_() + mount.m_20206_(), mount.m_20189_());
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    // ---- removal ----

    public boolean m_213877_() {
        return removalReason != null;
    }

    public RemovalReason m_146911_() {
        return removalReason;
    }

    public void m_142687_(RemovalReason reason) {
        m_142467_(reason);
    }

    public void m_142467_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        for (Entity rider : new ArrayList<>(passengers)) rider.m_8127_();
        // Leaves its own vehicle whatever the reason; Minecraft stops its riding only for
        // destroying reasons and also tells the level's entity callback of the removal.
        m_8127_();
    }

    /** unsetRemoved */
    public void m_146912_() {
        removalReason = null;
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    // ---- ticking ----

    public void m_8119_() {
        m_6075_();
    }

    public void m_6075_() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
        if (level != null) {
            // Only the fluid in the block at the position counts, and there is no pushing;
            // Minecraft tests the whole bounding box against fluid and is pushed by the current.
            wasTouchingWater = level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_);
            inLava = level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13132_);
        }
        // Burning and lava deal no damage here; Minecraft's base tick hurts a burning entity every
        // 20 ticks, and lava sets it alight and hurts it each tick.
        if (inLava) m_20254_(15);
        if (remainingFireTicks > 0) remainingFireTicks -= wasTouchingWater ? remainingFireTicks : 1;
        tickCount = ++f_19797_;
        if (f_19802_ > 0) f_19802_--;
    }

    // ---- interaction and damage ----

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        f_19864_ = true;
        hurtMarked = true;
        return false;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6097_() {
        return true;
    }

    public boolean m_6094_() {
        return false;
    }

    /** canChangeDimensions */
    public boolean m_6072_() {
        return true;
    }

    /** ignoreExplosion */
    public boolean m_6128_() {
        return false;
    }

    /** getPickResult */
    public ItemStack m_142340_() {
        return null;
    }

    /** shouldShowName */
    public boolean m_6052_() {
        return false;
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // Plays even for a silent entity; Minecraft skips the sound then.
        level.m_6263_((Player) null, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
    }

    /** getSoundSource */
    public net.minecraft.sounds.SoundSource m_5720_() {
        return net.minecraft.sounds.SoundSource.NEUTRAL;
    }

    /** playerTouch: a player walked into this entity. */
    public void m_6123_(Player player) {
    }

    public ItemEntity m_19983_(ItemStack stack) {
        // The drop always enters the level; under Forge, drops captured while an entity dies go
        // into a list for the drops event instead.
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity drop = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
        drop.m_32060_();
        level.m_7967_(drop);
        return drop;
    }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        return m_19983_(stack);
    }

    // ---- synched data and saving ----

    /** defineSynchedData, reached by both names. */
    protected void m_8097_() {
        defineSynchedData();
    }

    protected void defineSynchedData() {
    }

    protected void m_7378_(CompoundTag tag) {
        readAdditionalSaveData(tag);
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
        addAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Saves position, motion and rotation under separate keys instead of Minecraft's Pos,
        // Motion and Rotation lists, leaves out fire ticks and passengers, and keeps tags as one
        // newline-joined string rather than a list.
        tag.m_128347_("PosX", m_20185_());
        tag.m_128347_("PosY", m_20186_());
        tag.m_128347_("PosZ", m_20189_());
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128405_("Air", airSupply);
        tag.m_128405_("TicksFrozen", ticksFrozen);
        tag.m_128362_("UUID", uuid);
        if (!tags.isEmpty()) tag.m_128359_("Tags", String.join("\n", tags));
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"),
                tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        f_19789_ = tag.m_128457_("FallDistance");
        onGround = tag.m_128471_("OnGround");
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128441_("Air")) airSupply = tag.m_128451_("Air");
        ticksFrozen = tag.m_128451_("TicksFrozen");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        tags.clear();
        String saved = tag.m_128461_("Tags");
        if (!saved.isEmpty()) tags.addAll(List.of(saved.split("\n")));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }
}
