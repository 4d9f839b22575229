/*
 * Implements a relic that slowly matures while worn and then turns into The Infinite. On the
 * server it gains one experience per 20 ticks of world time until its level reaches the computed
 * max. The leveling cost is 24 × 60 × 60 = 86400, one experience per second at 20 ticks per
 * second. At max level curioTick puts a new Infinite stack into the same curio slot, or into the
 * inventory if one is already owned, and empties this stack. Unequipping it for anything other
 * than another Time clears its accumulated experience.
 */
package com.ts.somerelics.item;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;
import com.ts.somerelics.util.INonDispersibleRelic;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourceTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.ExperienceSourcesTemplate;
import it.hurts.sskirillss.relics.api.relics.data.LevelingData;
import it.hurts.sskirillss.relics.api.relics.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public class TimeItem extends SomeRelicWearableItemBase implements INonDispersibleRelic {

    /**
     * Names both the ability and its only experience source.
     */
    private static final String decline = "decline";


    public TimeItem() {
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
        );
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder(decline)
                                .initialMaxLevel(1)
                                .passive()
                                .experienceSources(ExperienceSourcesTemplate.builder()
                                        .source(ExperienceSourceTemplate.builder(decline).build())
                                        .build())
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(24 * 60 * 60L)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.WILDCARD)
                        .build())
                .build();
    }

    public static ItemStack findTime(LivingEntity livingEntity) {
        return findItem(livingEntity, ModItems.TIME.get());
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        super.onUnequip(slotContext, newStack, stack);

        // Swapping it for another Time stack in the same slot keeps progress.
        if(newStack.getItem() == stack.getItem()){
            return;
        }

        // Progress is reset only server-side and only for players.
        if (slotContext.entity().level().isClientSide() || !(slotContext.entity() instanceof Player player))
            return;

        RelicData relicData = getRelicData(player, stack);

        if (relicData == null || relicData.getLevelingData() == null)
            return;

        LevelingData leveling = relicData.getLevelingData();

        // Only experience is cleared; level and points stay. Example: level 0 with 5000 experience
        // drops to 0 experience.
        if (leveling.getLevel() > 0 || leveling.getExperience() > 0.0D) {
            leveling.setExperience(0.0D);
        }
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        super.curioTick(slotContext, stack);

        LivingEntity entity = slotContext.entity();

        if (entity.level().isClientSide() || !(entity instanceof Player player))
            return;

        if(!isAbilityUnlocked(player, stack, decline))
            return;

        Level level = player.level();

        long currentTime = level.getGameTime();

        RelicData relicData = getRelicData(player, stack);

        if (relicData == null || relicData.getLevelingData() == null)
            return;

        LevelingData leveling = relicData.getLevelingData();

        int maxLevel = relicData.calculateMaxLevel();

        // Experience stops accruing once max level is reached, so the evolution below is not fed
        // further.
        if (currentTime % 20 == 0 && leveling.getLevel() < maxLevel) {
            addRelicExperience(player, stack, decline, decline, 1);
        }

        // At max level the relic turns into The Infinite; if one is already owned, the new one goes to the inventory
        if (leveling.getLevel() >= maxLevel) {
            ItemStack evolvedStack = new ItemStack(ModItems.THE_INFINITE.get());

            // Checked before the slot changes, so a copy already worn or held decides where the
            // new stack goes.
            boolean hasInfinite = !TheInfiniteItem.findInfinite(player).isEmpty();

            var inventoryOpt = CuriosApi.getCuriosInventory(player);

            inventoryOpt.ifPresent(inv -> {
                // Looks up the slot group this Time was worn in, using the same identifier and
                // index from slotContext.
                ICurioStacksHandler stacksHandler = inv.getCurios().get(slotContext.identifier());

                if (stacksHandler != null) {
                    if (!hasInfinite) {
                        // The evolved stack takes the exact slot the Time occupied.
                        stacksHandler.getStacks().setStackInSlot(slotContext.index(), evolvedStack);
                    } else {
                        stacksHandler.getStacks().setStackInSlot(slotContext.index(), ItemStack.EMPTY);

                        // If the inventory is full, the stack is dropped into the world at the
                        // player.
                        if (!player.getInventory().add(evolvedStack)) {
                            player.drop(evolvedStack, false);
                        }
                    }
                }
            });
            // This runs whether or not the slot write above happened, and it empties the Time
            // stack this tick received.
            stack.setCount(0);
        }
    }
}
