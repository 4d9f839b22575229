/*
 * Describes a wearable relic held one to a stack at epic rarity, whose default relic template is
 * the bare builder output with no stat, leveling or experience source settings.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * Wearable relic with no ability yet.
 */
public class PotOfGreedItem extends SomeRelicWearableItemBase {

    public PotOfGreedItem() {
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
        );
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .build();
    }
}
