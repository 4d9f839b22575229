// Stand-in for Minecraft's DamageSources: ready-made sources over a level's damage types.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(Registry<DamageType> types) {
        this.types = types;
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        // A missing type throws only when used here; Minecraft resolves these sources on
        // construction.
        return new DamageSource(types.getHolder(key).orElseThrow(), direct, causing);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC, null, null);
    }
}
