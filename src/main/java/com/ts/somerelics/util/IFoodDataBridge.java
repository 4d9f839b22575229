package com.ts.somerelics.util;

import net.minecraft.world.entity.player.Player;

/**
 * Implemented on FoodData by MixinFoodData, which keeps the player that owns it.
 */
public interface IFoodDataBridge {
    void somerelics$setPlayer(Player player);

    Player somerelics$getPlayer();
}
