// Stand-in for Minecraft's Entity: position, rotation, motion, flags and removal kept in fields; only what
// npcplus calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements CommandSource {
    private static final AtomicInteger IDS = new AtomicInteger();

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        CHANGED_DIMENSION
    }

    private final EntityType<?> type;
    private Level level;
    private final int id = IDS.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData = new SynchedEntityData();
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean swimming;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean invisible;
    public int tickCount;
    public float fallDistance;
    private RemovalReason removalReason;
    private final java.util.Set<String> tags = new java.util.HashSet<>();
    private CompoundTag persistentData = new CompoundTag();
    private boolean invulnerable;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    // Null for a type that is not registered.
    public final String getEncodeId() {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return id == null ? null : id.toString();
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 position) {
        setPos(position.x, position.y, position.z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    /**
     * A fixed 0.6 by 1.8 box around the feet for every entity type in this stub; the game sizes it
     * from the type's dimensions.
     */
    public AABB getBoundingBox() {
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    /**
     * Follows the shift-key flag in this stub; the game checks for the crouching pose instead.
     */
    public boolean isCrouching() {
        return shiftKeyDown;
    }

    /**
     * Does nothing in this stub; the game recomputes the size and bounding box here.
     */
    public void refreshDimensions() {
    }

    public float getBbWidth() {
        return 0.6F;
    }

    public float getBbHeight() {
        return 1.8F;
    }

    /**
     * Always false, since this stub has no riding.
     */
    public boolean isPassenger() {
        return false;
    }

    public double distanceToSqr(double x, double y, double z) {
        return position().distanceToSqr(new Vec3(x, y, z));
    }

    public double distanceToSqr(Vec3 point) {
        return position().distanceToSqr(point);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public net.minecraft.world.level.ChunkPos chunkPosition() {
        return new net.minecraft.world.level.ChunkPos(blockPosition().getX() >> 4, blockPosition().getZ() >> 4);
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public java.util.Set<String> getTags() {
        return tags;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /**
     * Plays nothing in this stub.
     */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    /**
     * This stub ignores spectator mode and teams, which the game checks before it falls back to
     * the invisible flag.
     */
    public boolean isInvisibleTo(Player player) {
        return invisible;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level instanceof ServerLevel server) server.removeEntity(this);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
    }

    /**
     * Ignores any custom name and gives the registry path as literal text ("entity" when
     * unregistered); the game gives the custom name or the type's translated description.
     */
    public Component getName() {
        var key = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return Component.literal(key == null ? "entity" : key.getPath());
    }

    public Component getDisplayName() {
        return getName();
    }

    protected int getPermissionLevel() {
        return 0;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), level instanceof ServerLevel s ? s : null,
                getPermissionLevel(), getName().getString(), getServer(), this);
    }

    /**
     * Writes only position, UUID, the invulnerable and invisible flags, tags and NeoForge data;
     * motion, rotation, fall distance, fire and air, which the game saves, are left out.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        tag.putUUID("UUID", uuid);
        if (invulnerable) tag.putBoolean("Invulnerable", true);
        if (invisible) tag.putBoolean("Invisible", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            tags.forEach(t -> list.add(net.minecraft.nbt.StringTag.valueOf(t)));
            tag.put("Tags", list);
        }
        if (!persistentData.isEmpty()) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", net.minecraft.nbt.Tag.TAG_DOUBLE);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        invulnerable = tag.getBoolean("Invulnerable");
        invisible = tag.getBoolean("Invisible");
        ListTag list = tag.getList("Tags", net.minecraft.nbt.Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public void sendSystemMessage(Component message) {
    }

    @Override
    public boolean acceptsSuccess() {
        return false;
    }

    @Override
    public boolean acceptsFailure() {
        return false;
    }
}
