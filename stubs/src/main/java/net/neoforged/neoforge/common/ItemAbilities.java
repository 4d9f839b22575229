// Stand-in for NeoForge's ItemAbilities: the sword actions the mod names.
package net.neoforged.neoforge.common;

public final class ItemAbilities {
    public static final ItemAbility SWORD_SWEEP = new ItemAbility("sword_sweep");
    public static final ItemAbility SWORD_DIG = new ItemAbility("sword_dig");

    private ItemAbilities() {}
}
