/*
 * Draws the remaining cooldown, in whole seconds, over each non-synergy ability card that the
 * relics client handler renders. It only does this for stacks whose item is one of this mod's
 * relic base types. It runs after the original renderAbility has finished and reads the remaining
 * ticks for the card's ability id from DataManager. It then centres the number inside a pushed
 * pose, so its translation and scale do not leak into later drawing.
 */
package com.ts.somerelics.mixin;

import com.ts.somerelics.item.Basic.SomeRelicItemBase;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;
import com.ts.somerelics.util.DataManager;

import it.hurts.sskirillss.relics.api.relic_containers.AbilityReference;
import it.hurts.sskirillss.relics.client.handlers.ActiveAbilitiesClientHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ActiveAbilitiesClientHandler.class, remap = false)
public class CustomRelicsClientHandlerMixin {

    @Inject(method = "renderAbility", at = @At("TAIL"))
    private static void drawCustomCooldownOnCards(
            GuiGraphics guiGraphics, AbilityReference reference, double x, double y, boolean selected, float openScale, float alpha,
            CallbackInfo ci) {

        Minecraft mc = Minecraft.getInstance();
        // Rendering can run before a player or level exists, and both are needed to resolve the
        // stack and read the cooldown.
        if (mc.player == null || mc.level == null) return;

        if (reference.isSynergy()) return;

        ItemStack stack = reference.stackReference().getStack(mc.player);

        if (!(stack.getItem() instanceof SomeRelicWearableItemBase) && !(stack.getItem() instanceof SomeRelicItemBase)) {
            return;
        }

        String abilityId = reference.ability();

        int ticks = (int) DataManager.getCustomRemainingCooldown(stack, abilityId, mc.level);
        if (ticks <= 0) return;

        // Rounds up so that a partial second still shows: 21 ticks gives 21 / 20 = 1.05, which
        // becomes 2, while 20 ticks gives 1.
        double sec = Math.ceil(ticks / 20.0f);
        String text = String.valueOf((int) sec);

        guiGraphics.pose().pushPose();
        // Offsets the point by (20, 24) from the card origin and moves it to z 200, so the number
        // is drawn in front of the card.
        guiGraphics.pose().translate(x + 20, y + 24, 200);
        guiGraphics.pose().scale(openScale, openScale, 1.0f);

        int textWidth = mc.font.width(text);

        // A negative half-width centres the string on the translated point, and colour -1 is
        // opaque white with a shadow.
        guiGraphics.drawString(mc.font, text, -textWidth / 2, -4, -1, true);

        guiGraphics.pose().popPose();
    }
}
