// Stand-in for Minecraft's Entity: position, motion, tags, persistent data and its level.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Level level;
    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    private final CompoundTag persistentData = new CompoundTag();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    protected boolean removed;
    public int tickCount;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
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

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public AABB getBoundingBox() {
        // Every entity gets the same 0.6 by 1.8 box, whereas Minecraft sizes the box by entity
        // type.
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public Set<String> getTags() {
        return Set.copyOf(tags);
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    /** NeoForge's per-entity data that mods keep on an entity. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public RandomSource getRandom() {
        return level.getRandom();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    /** One game tick of this entity; motion moves it and fades. */
    public void tick() {
        tickCount++;
        setPos(x + deltaMovement.x(), y + deltaMovement.y(), z + deltaMovement.z());
        // There is no gravity or collision: vertical motion is zeroed and horizontal motion kept
        // at 0.6 per tick, unlike Minecraft's friction and gravity.
        deltaMovement = new Vec3(deltaMovement.x() * 0.6, 0, deltaMovement.z() * 0.6);
    }
}
