// Stand-in for Minecraft's CombatRules: what armour leaves of a hit.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public final class CombatRules {
    private CombatRules() {}

    /**
     * Each armour point that counts takes off 4%, up to 20 points (80%). A heavy hit makes armour count for less,
     * toughness lessens that, and at least a fifth of the armour always counts.
     */
    public static float getDamageAfterAbsorb(LivingEntity entity, float damage, DamageSource source, float armor, float toughness) {
        float counted = Math.max(armor / 5, Math.min(20, armor - damage / (2 + toughness / 4)));
        return damage * (1 - counted / 25);
    }
}
