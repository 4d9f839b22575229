// Stand-in for Relics' RelicExperienceChangeEvent: posted on the game bus whenever a relic's experience changes.
package it.hurts.sskirillss.relics.api.events.relic.leveling;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class RelicExperienceChangeEvent extends Event {
    private final LivingEntity bearer;
    private final ItemStack stack;
    private final double amount;

    public RelicExperienceChangeEvent(LivingEntity bearer, ItemStack stack, double amount) {
        this.bearer = bearer;
        this.stack = stack;
        this.amount = amount;
    }

    // The entity the relic data was read for; may be null.
    public LivingEntity getBearer() {
        return bearer;
    }

    public ItemStack getStack() {
        return stack;
    }

    // The change: positive when experience was added.
    public double getAmount() {
        return amount;
    }
}
