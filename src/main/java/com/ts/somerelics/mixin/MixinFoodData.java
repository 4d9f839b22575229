/*
 * Ties each FoodData to its player and lets the Slime relic take over hunger behaviour while it is
 * equipped. The player is cached on every tick and exposed through IFoodDataBridge, and on the
 * client a missing player falls back to the client player. While the Slime is worn, SlimeItem
 * rules replace needsFood, and they replace add on the server only. At the start of each server
 * tick, saturation stored by SlimeItem is spent to cancel accumulated exhaustion.
 */
package com.ts.somerelics.mixin;

import com.ts.somerelics.item.SlimeItem;
import com.ts.somerelics.util.ClientAccess;
import com.ts.somerelics.util.IFoodDataBridge;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.neoforged.fml.loading.FMLEnvironment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FoodData.class)
public abstract class MixinFoodData implements IFoodDataBridge {

    @Shadow
    private int foodLevel;
    @Shadow
    private float saturationLevel;
    @Shadow
    private float exhaustionLevel;

    /**
     * This stays null until setPlayer is called or the first tick runs, which is why the getter
     * has a client fallback.
     */
    @Unique
    private Player somerelics$player;

    @Override
    public void somerelics$setPlayer(Player player) {
        this.somerelics$player = player;
    }

    @Override
    public Player somerelics$getPlayer() {
        if (this.somerelics$player == null && FMLEnvironment.dist.isClient()) {
            return ClientAccess.getClientPlayer();
        }
        return this.somerelics$player;
    }

    @Inject(method = "needsFood", at = @At("HEAD"), cancellable = true)
    private void somerelics$overrideNeedsFood(CallbackInfoReturnable<Boolean> cir) {
        Player player = somerelics$getPlayer();
        if (player != null && SlimeItem.hasSlimeEquipped(player)) {
            // Replaces the vanilla answer entirely with SlimeItem's decision, which is based on
            // the current food and saturation levels.
            cir.setReturnValue(SlimeItem.canPlayerEatOrGain(player, this.foodLevel, this.saturationLevel));
        }
    }

    @Inject(method = "add", at = @At("HEAD"), cancellable = true)
    private void somerelics$onAdd(int foodLevelModifier, float saturationLevelModifier, CallbackInfo ci) {
        Player player = somerelics$getPlayer();
        if (player != null && !player.level().isClientSide() && SlimeItem.hasSlimeEquipped(player)) {
            // Cancelling skips the vanilla add, so food and saturation change only through
            // applyFoodGain.
            SlimeItem.applyFoodGain(player, (FoodData) (Object) this, foodLevelModifier, saturationLevelModifier);
            ci.cancel();
        }
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void somerelics$consumeStoredExhaustion(Player player, CallbackInfo ci) {
        // Refreshes the cached player on every tick, so that later needsFood and add calls can
        // find it.
        this.somerelics$player = player;

        if (!player.level().isClientSide() && SlimeItem.hasSlimeEquipped(player)) {
            float stored = SlimeItem.getStoredSaturationFromPlayer(player);

            // Each whole unit of stored saturation removes 4 exhaustion, and a remaining fraction
            // removes a proportional amount. For example, exhaustion 9.5 with 1.5 stored first
            // becomes 5.5 with 0.5 stored, and then becomes 5.5 - 2 = 3.5 with 0 stored.
            if (stored > 0 && this.exhaustionLevel > 4.0F) {
                while (this.exhaustionLevel > 4.0F && stored > 0.0F) {
                    if (stored >= 1.0F) {
                        this.exhaustionLevel -= 4.0F;
                        stored -= 1.0F;
                    } else {
                        this.exhaustionLevel -= stored * 4.0F;
                        stored = 0.0F;
                        break;
                    }
                }
                // The remainder is written back only when the loop had something to spend.
                SlimeItem.setStoredSaturationForPlayer(player, stored);
            }
        }
    }
}
