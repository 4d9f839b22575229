/*
 * Gives a worn relic a single ability that loops forever: on the server it gains one experience
 * each time world game time hits a multiple of 20 ticks. Whenever its level reaches the computed
 * max level, level, points and experience are all set back to zero. findInfinite lets other code,
 * such as the Time relic before it evolves, check whether an entity already owns one.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourceTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourcesTemplate;
import it.hurts.sskirillss.relics.api.relics.data.LevelingData;
import it.hurts.sskirillss.relics.api.relics.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import top.theillusivec4.curios.api.SlotContext;

public class TheInfiniteItem extends SomeRelicWearableItemBase {
    
    /**
     * Names both the ability and its only experience source.
     */
    public static final String cycle = "cycle";
    
    public TheInfiniteItem() {
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
        );
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(cycle)
                                .initialMaxLevel(1)
                                .passive()
                                .experienceSources(ExperienceSourcesTemplate.builder()
                                        .source(ExperienceSourceTemplate.builder(cycle).build())
                                        .build())
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(60)
                        .build())
                
                .build();
    }

    /**
     * Used by TimeItem to decide whether its evolved stack replaces it in the slot or goes to the
     * inventory.
     */
    public static ItemStack findInfinite(LivingEntity livingEntity) {
        return findItem(livingEntity, ModItems.THE_INFINITE.get());
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        super.curioTick(slotContext, stack);
        
        LivingEntity entity = slotContext.entity();
        
        // Only the server and only players are processed.
        if (entity.level().isClientSide() || !(entity instanceof Player player))
            return;
        
        if (!isAbilityUnlocked(player, stack, cycle))
            return;
        
        // Without relic or leveling data there is nothing to advance or reset.
        RelicData relicData = getRelicData(player, stack);
        
        if (relicData == null || relicData.getLevelingData() == null)
            return;
        
        LevelingData leveling = relicData.getLevelingData();
        
        long currentTime = player.level().getGameTime();
        
        // Uses world game time, so every worn copy gains experience on the same ticks, no matter
        // when its player joined.
        if (currentTime % 20 == 0) {
            addRelicExperience(player, stack, cycle, cycle, 1);
        }

        // Reaching the max level starts the cycle over from zero
        if (leveling.getLevel() >= relicData.calculateMaxLevel()) {
            // Points are cleared along with level and experience, so nothing carries over into the
            // next cycle.
            leveling.setLevel(0);
            leveling.setPoints(0);
            leveling.setExperience(0.0D);
        }
    }
}
