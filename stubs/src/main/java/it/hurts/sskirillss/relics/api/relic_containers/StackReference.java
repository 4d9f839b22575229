// Stand-in for Relics' stack reference: finds, for a player, the stack an ability card stands for.
package it.hurts.sskirillss.relics.api.relic_containers;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface StackReference {
    ItemStack getStack(Player player);
}
