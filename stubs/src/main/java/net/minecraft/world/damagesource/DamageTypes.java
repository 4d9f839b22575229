// Stand-in for Minecraft's DamageTypes: the vanilla damage types each level registers.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> ARROW = key("arrow");

    private DamageTypes() {}

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    public static Registry<DamageType> bootstrap() {
        Registry<DamageType> registry = new Registry<>(Registries.DAMAGE_TYPE);
        for (ResourceKey<DamageType> key : new ResourceKey[] {GENERIC, PLAYER_ATTACK, MOB_ATTACK, FALL, ON_FIRE, MAGIC, ARROW}) {
            // Only fall and magic bypass armour here; Minecraft's bypasses_armor tag also holds
            // on_fire and generic, among others.
            Set<TagKey<DamageType>> tags = key == FALL || key == MAGIC ? Set.of(DamageTypeTags.BYPASSES_ARMOR) : Set.of();
            // The msgId is just the path here; in Minecraft player_attack uses player.
            registry.register(key.location(), new DamageType(key.location().getPath(), tags));
        }
        return registry;
    }
}
