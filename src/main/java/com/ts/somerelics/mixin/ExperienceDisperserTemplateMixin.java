/*
 * Adds the unlimit_dispersion synergy to the experience disperser's default relic template once
 * the original method has built it. The synergy requires two relics equipped in Curios slots. One
 * is the disperser with its dispersion ability, and the other is the Unlimit Module with its
 * unlimit ability. It also carries the inventory_dispersion rank modifier, which
 * ExperienceDisperserItemMixin must find enabled before it adds inventory relics to dispersion.
 */
package com.ts.somerelics.mixin;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.UnlimitModuleItem;

import it.hurts.sskirillss.relics.api.relics.IRelicItem;
import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.SynergyTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.AbilityConditionTemplate;
import it.hurts.sskirillss.relics.api.relics.synergies.conditions.RelicConditionTemplate;
import it.hurts.sskirillss.relics.init.RelicsItems;
import it.hurts.sskirillss.relics.init.RelicsRelicContainers;
import it.hurts.sskirillss.relics.items.relics.charm.ExperienceDisperserItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ExperienceDisperserItem.class, remap = false)
public class ExperienceDisperserTemplateMixin {

    private static final String SYNERGY_UNLIMIT = "unlimit_dispersion";
    private static final String SYNERGY_RANK_MOD_INVENTORY = "inventory_dispersion";

    @Inject(method = "constructDefaultRelicTemplate", at = @At("RETURN"), cancellable = true)
    private void somerelics$injectSynergyToDisperser(CallbackInfoReturnable<RelicTemplate> cir) {
        // The template is changed in place, and the put replaces any synergy already stored under
        // the same id.
        RelicTemplate original = cir.getReturnValue();

        original.getAbilities().getSynergies().put(
                SYNERGY_UNLIMIT,

                SynergyTemplate.builder(SYNERGY_UNLIMIT)
                        .rankModifier(4, SYNERGY_RANK_MOD_INVENTORY)

                        .condition(
                                RelicConditionTemplate.builder(() -> (IRelicItem) RelicsItems.EXPERIENCE_DISPERSER.get())
                                        .container(RelicsRelicContainers.CURIOS.get())
                                        .condition(AbilityConditionTemplate.builder("dispersion").build())
                                        .build()
                        )

                        .condition(
                                RelicConditionTemplate.builder(() -> (IRelicItem) ModItems.UNLIMIT_MODULE.get())
                                        .container(RelicsRelicContainers.CURIOS.get())
                                        .condition(AbilityConditionTemplate.builder(UnlimitModuleItem.unlimit).build())
                                        .build()
                        )

                        .build()
        );

        // Sets the changed template as the method's return value.
        cir.setReturnValue(original);
    }
}
