package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.SlimeItem;
import com.ts.somerelics.item.UnlimitModuleItem;
import com.ts.somerelics.util.DataManager;

import it.hurts.sskirillss.relics.init.RelicsItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * Jobs 6, 11, 12 and 14 through the mod's mixins: Slime stomach, Unlimit Module uniqueness, disperser synergy, cooldown on the card.
 */
class MixinJobsTest {

    private static double exp(Player p, ItemStack s) {
        return TestWorld.data(p, s).getLevelingData().getExperience();
    }

    @Test
    void slimeStoresSurplusFoodAndPaysExhaustionFromTheStore() {
        TestWorld w = new TestWorld();
        Player p = w.player;
        FoodData food = p.getFoodData();
        // No Slime: at full food the player cannot eat.
        assertFalse(p.eat(new FoodProperties(4, 2f, false)));
        ItemStack slime = w.wear(ModItems.SLIME.get());
        TestWorld.upgrade(p, slime, SlimeItem.stomach, 3);
        SlimeItem relic = (SlimeItem) slime.getItem();
        double conv = relic.getStatValue(p, slime, SlimeItem.stomach, SlimeItem.conversion);
        float cap = 20f * (float) relic.getStatValue(p, slime, SlimeItem.stomach, SlimeItem.stomach_cap);
        // Empty store: exhaustion is paid from saturation as usual.
        food.addExhaustion(4.5f);
        w.tick(1);
        assertEquals(4f, food.getSaturationLevel(), 1e-4);
        assertEquals(0f, SlimeItem.getStoredSaturation(slime));

        // Full food, saturation 4: the 4 food past 20 are digested; saturation fills to 20, the rest is stored.
        assertTrue(p.canEat(false));
        assertTrue(p.eat(new FoodProperties(4, 16f, false)));
        assertEquals(20, food.getFoodLevel());
        assertEquals(20f, food.getSaturationLevel(), 1e-4);
        float stored = (float) Math.min(cap, 4 * conv);
        assertEquals(stored, SlimeItem.getStoredSaturation(slime), 1e-4);
        // Saturation already full: all of a second food goes to the store.
        assertTrue(p.eat(new FoodProperties(2, 3f, false)));
        stored = (float) Math.min(cap, stored + 3 + 2 * conv);
        assertEquals(stored, SlimeItem.getStoredSaturation(slime), 1e-4);
        // A full store ends eating.
        assertTrue(p.eat(new FoodProperties(20, 100f, false)));
        assertEquals(cap, SlimeItem.getStoredSaturation(slime), 1e-4);
        assertFalse(p.canEat(false));
        assertFalse(p.eat(new FoodProperties(1, 1f, false)));

        // 0.5 + 9 exhaustion: two stored points pay 8 of it, saturation is untouched.
        food.addExhaustion(9f);
        w.tick(1);
        assertEquals(1.5f, food.getExhaustionLevel(), 1e-4);
        assertEquals(20f, food.getSaturationLevel(), 1e-4);
        assertEquals(cap - 2, SlimeItem.getStoredSaturation(slime), 1e-4);

        // Taken off, food falls to 17; worn again, the store refills 3 food first.
        assertTrue(w.curios().unequip("curio", 0));
        food.setFoodLevel(17);
        food.setSaturation(15f);
        assertTrue(w.equip(slime));
        assertEquals(20, food.getFoodLevel());
        float left = cap - 5;
        float sat = Math.min(20f, 15f + left);
        assertEquals(sat, food.getSaturationLevel(), 1e-4);
        assertEquals(left - (sat - 15f), SlimeItem.getStoredSaturation(slime), 1e-4);
    }

    @Test
    void unlimitModuleRefusesASecondCopyOfAnyRelic() {
        TestWorld w = new TestWorld();
        Item disperser = RelicsItems.EXPERIENCE_DISPERSER.get();
        // No module: the disperser has no one-copy rule of its own.
        w.wear(disperser);
        w.wear(disperser);
        assertEquals(2, w.curios().findCurios(disperser).size());
        // Wearing the module re-equips the others: the first copy is now refused and goes to the inventory.
        w.wear(ModItems.UNLIMIT_MODULE.get());
        assertEquals(1, w.curios().findCurios(disperser).size());
        assertEquals(1, w.player.getInventory().items.stream().filter(s -> s.is(disperser)).count());
        assertFalse(w.equip(new ItemStack(disperser)));
        // Another relic still goes on, once.
        w.wear(ModItems.SLIME.get());
        assertFalse(w.equip(new ItemStack(ModItems.SLIME.get())));
    }

    @Test
    void disperserSynergySharesWithInventoryBoostsThisModsRelicsAndSkipsNonDispersible() {
        TestWorld w = new TestWorld();
        Player p = w.player;
        ItemStack module = w.wear(ModItems.UNLIMIT_MODULE.get());
        TestWorld.upgrade(p, module, UnlimitModuleItem.unlimit, 3);
        ItemStack disperser = w.wear(RelicsItems.EXPERIENCE_DISPERSER.get());
        TestWorld.upgrade(p, disperser, "dispersion", 3);
        assertTrue(TestWorld.data(p, disperser).getAbilitiesData().getSynergyData("unlimit_dispersion").isUnlocked());
        ItemStack worn = w.wear(ModItems.SLIME.get());
        ItemStack crime = w.wear(ModItems.CRIME.get());
        ItemStack grail = new ItemStack(ModItems.BLOOD_GRAIL.get());
        ItemStack other = new ItemStack(RelicsItems.EXPERIENCE_DISPERSER.get());
        p.getInventory().add(grail);
        p.getInventory().add(other);
        double bonus = 1 + 0.1 + 0.4 * 3 / 5; // mod_exp_bonus at synergy rank 3 of 5

        // Rank 3: Crime's experience for recording a hit taken is shared with the worn module (max level) and Slime only.
        double ratio = ratio(p, disperser);
        w.hitPlayer(w.mob(), 1);
        double gained = exp(p, crime);
        assertTrue(gained > 0);
        double slimeExp = gained * ratio / 2 * bonus;
        assertEquals(slimeExp, exp(p, worn), 1e-6);
        assertEquals(0, exp(p, grail));
        assertEquals(0, exp(p, other));

        // Rank 4: inventory_dispersion adds the inventory relics; the bonus reaches this mod's relics only.
        TestWorld.upgrade(p, module, UnlimitModuleItem.unlimit, 4);
        TestWorld.upgrade(p, disperser, "dispersion", 4);
        bonus = 1 + 0.1 + 0.4 * 4 / 5;
        ratio = ratio(p, disperser);
        w.attack(w.mob(), 1);
        double share = (exp(p, crime) - gained) * ratio / 4;
        slimeExp += share * bonus;
        assertEquals(slimeExp, exp(p, worn), 1e-6);
        assertEquals(share * bonus, exp(p, grail), 1e-6);
        assertEquals(share, exp(p, other), 1e-6);

        // Time's second of experience and The Gift of Creation's levelling are shared with no one.
        ItemStack time = w.wear(ModItems.TIME.get());
        w.tick(20);
        assertTrue(exp(p, time) > 0);
        assertEquals(slimeExp, exp(p, worn), 1e-6);
        TestWorld.upgrade(p, w.wear(ModItems.THE_GIFT_OF_CREATION.get()), "world", 1);
        assertEquals(slimeExp, exp(p, worn), 1e-6);
        assertEquals(share * bonus, exp(p, grail), 1e-6);
    }

    private static double ratio(Player p, ItemStack disperser) {
        return TestWorld.data(p, disperser).getAbilitiesData().getAbilityData("dispersion").getStatData("ratio").getValue();
    }

    @Test
    void customCooldownSecondsAreDrawnOnTheCardRoundedUp() {
        TestWorld w = new TestWorld();
        ItemStack slime = w.wear(ModItems.SLIME.get());
        ItemStack disperser = w.wear(RelicsItems.EXPERIENCE_DISPERSER.get());
        ItemStack rapier = w.hold(ModItems.SHATTERING_RAPIER.get());
        DataManager.setCustomCooldownTarget(w.player, slime, SlimeItem.stomach, w.level, 21);
        DataManager.setCustomCooldownTarget(w.player, disperser, "dispersion", w.level, 21);
        DataManager.setCustomCooldownTarget(w.player, rapier, "dialysis", w.level, 41);
        GuiGraphics g = Minecraft.getInstance().renderGui();
        // 21 ticks show 2 over the first card (x 10, y 10), centred, in white; 41 show 3; the disperser is not this mod's.
        assertEquals(new GuiGraphics.DrawnString("2", 27, 30, -1), g.drawnStrings.get(1));
        assertEquals(List.of("stomach", "2", "dispersion", "dialysis", "3", "shattering_burst"), drawn());
        w.tick(1);
        assertEquals(List.of("stomach", "1", "dispersion", "dialysis", "2", "shattering_burst"), drawn());
        // Expired: no number.
        w.tick(20);
        assertEquals(List.of("stomach", "dispersion", "dialysis", "1", "shattering_burst"), drawn());
    }

    private static List<String> drawn() {
        return Minecraft.getInstance().renderGui().drawnStrings.stream().map(GuiGraphics.DrawnString::text).toList();
    }
}
