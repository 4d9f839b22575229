/*
 * Drives a single-player test world through ticks and checks five mechanics of the mod's relics:
 * the gift's charges regrowing on random timers, Time turning into The Infinite, The Infinite
 * looping its experience, the Unlimit Module adding curio slots, and custom cooldowns on stacks.
 * Each test builds its own TestWorld, so no state is shared between tests. Within a test, stacks
 * are worn or held and the world is then ticked. Assertions read back through the mod's own
 * accessors, such as DataManager for cooldowns and the relic's leveling data for experience.
 * Custom cooldowns live in the COOLDOWN_TIMESTAMPS data component.
 */
package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ts.somerelics.core.ModDataComponents;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.Basic.ISomeRelic;
import com.ts.somerelics.item.SlimeItem;
import com.ts.somerelics.item.TheGiftOfCreationItem;
import com.ts.somerelics.item.UnlimitModuleItem;
import com.ts.somerelics.util.DataManager;

import it.hurts.sskirillss.relics.api.relics.data.LevelingData;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * Jobs 8 (charges regrow), 9 (Time), 10 (The Infinite), 11 (Unlimit Module) and 14 (custom cooldowns).
 */
class ProgressionTest {
    /**
     * The custom-cooldown name under which the gift keeps its pending regrow timer, so DataManager
     * can read that timer's start and target.
     */
    private static final String NEXT = TheGiftOfCreationItem.KEY_NEXT_CHARGE;

    /**
     * Reads the relic's leveling data as seen by the world's player, which is where Time and The
     * Infinite keep their experience.
     */
    private static LevelingData lv(TestWorld w, ItemStack s) {
        return TestWorld.data(w.player, s).getLevelingData();
    }

    /**
     * Reads the stack in slot i of the "curio" slot type. Tests compare it by identity with
     * assertSame to tell an original stack from a copy put back.
     */
    private static ItemStack slot(TestWorld w, int i) {
        return w.curios().getCurios().get("curio").getStacks().getStackInSlot(i);
    }

    /**
     * The current size of the "curio" slot type, which is 8 without a module and grows with the
     * module's rank.
     */
    private static int slots(TestWorld w) {
        return w.curios().getCurios().get("curio").getSlots();
    }

    /**
     * Asks the relic itself for a computed stat, so the expected values follow whatever the
     * ability level gives. It throws ClassCastException when the item is not an ISomeRelic.
     */
    private static double stat(TestWorld w, ItemStack s, String ability, String stat) {
        return ((ISomeRelic) s.getItem()).getStatValue(w.player, s, ability, stat);
    }

    /**
     * True when any item entity in the level carries the item, which is how a drop to the ground
     * is detected.
     */
    private static boolean lies(TestWorld w, Item item) {
        return w.level.getEntities().stream().anyMatch(e -> e instanceof ItemEntity i && i.getItem().is(item));
    }

    /**
     * Sets a cooldown named "k" and returns the total it stored, so the module's reduction can be
     * read back. Each call overwrites the previous "k" timer.
     */
    private static long total(TestWorld w, ItemStack s, long ticks, boolean cdr) {
        DataManager.setCustomCooldownTarget(w.player, s, "k", w.level, ticks, cdr);
        return DataManager.getCustomTotalCooldown(s, "k");
    }

    @Test
    void giftRegrowsChargesOnARandomTimerUpToMaxCharge() {
        // Ability level 0 gives a max charge of 1, and level 4 gives 2.
        for (int level : new int[] {0, 4}) {
            TestWorld w = new TestWorld();
            ItemStack gift = w.wear(ModItems.THE_GIFT_OF_CREATION.get());
            TestWorld.upgrade(w.player, gift, "world", level);
            int max = (int) Math.round(stat(w, gift, "world", "max_charge"));
            assertEquals(level == 0 ? 1 : 2, max);
            // One worn tick rolls the first timer, so its start must equal the current game time.
            w.tick(1);
            for (int c = 1; c <= max; c++) {
                // Each timer is rolled when the last one ends, min_time..max_time seconds long.
                long start = DataManager.getCustomCooldownStart(gift, NEXT);
                long len = DataManager.getCustomCooldownTarget(gift, NEXT) - start;
                assertEquals(w.level.getGameTime(), start);
                // The bounds allow one tick either way for the seconds-to-ticks rounding; a
                // min_time of 10 seconds, for example, accepts a length of 199 ticks.
                assertTrue(len >= (long) (stat(w, gift, "world", "min_time") * 20) - 1
                        && len <= stat(w, gift, "world", "max_time") * 20 + 1, "timer " + len);
                // After len - 1 ticks the charge is still missing, and the next tick adds it, so
                // the charge lands exactly on the target tick.
                w.tick((int) len - 1);
                assertEquals(c - 1, TheGiftOfCreationItem.getCharges(gift));
                w.tick(1);
                assertEquals(c, TheGiftOfCreationItem.getCharges(gift));
            }
            // Full: the pending timer is cleared and no charge is added.
            w.tick(1);
            assertEquals(max, TheGiftOfCreationItem.getCharges(gift));
            // Clearing the last timer removes the whole component, not just its entry.
            assertFalse(gift.has(ModDataComponents.COOLDOWN_TIMESTAMPS.get()));
        }
        // Not worn, only held: no timer is rolled and nothing grows.
        TestWorld w = new TestWorld();
        ItemStack held = w.hold(ModItems.THE_GIFT_OF_CREATION.get());
        // 7201 ticks is six minutes plus one tick, and it still rolls no timer for a held stack.
        w.tick(20 * 360 + 1);
        assertEquals(0, TheGiftOfCreationItem.getCharges(held));
        // A missing timer reads as target 0.
        assertEquals(0, DataManager.getCustomCooldownTarget(held, NEXT));
    }

    @Test
    void timeGainsExperienceWhileWornAndTurnsIntoTheInfinite() {
        TestWorld w = new TestWorld();
        ItemStack a = w.wear(ModItems.TIME.get());
        // One experience per 20 ticks, so 40 ticks give 2.
        w.tick(40);
        assertEquals(2, lv(w, a).getExperience());
        // Swapped in its slot for another Time: the first keeps its experience; the second loses its
        // own when taken off.
        ItemStack b = new ItemStack(ModItems.TIME.get());
        // The slot is overwritten directly instead of through equip, yet the new stack still
        // starts gaining after the swap.
        w.curios().getCurios().get("curio").getStacks().setStackInSlot(0, b);
        w.tick(20);
        assertEquals(2, lv(w, a).getExperience());
        assertEquals(1, lv(w, b).getExperience());
        assertTrue(w.curios().unequip("curio", 0));
        assertEquals(0, lv(w, b).getExperience());
        // A day of seconds: at the level-up it turns into The Infinite in the same slot.
        assertTrue(w.equip(a));
        // 86399 plus the one second from the next 20 ticks makes 86400, the number of seconds in a
        // day, which triggers the level-up.
        lv(w, a).setExperience(86399);
        w.tick(20);
        // The worn Time stack is emptied rather than moved, and a new The Infinite takes slot 0.
        assertTrue(a.isEmpty());
        assertSame(ModItems.THE_INFINITE.get(), slot(w, 0).getItem());
        // One already worn: the new one goes to the inventory, or to the ground when it is full.
        for (boolean full : new boolean[] {false, true}) {
            TestWorld v = new TestWorld();
            v.wear(ModItems.THE_INFINITE.get());
            ItemStack t = v.wear(ModItems.TIME.get());
            // Fills all 36 main inventory slots with Phase, so the new The Infinite has no room
            // and is dropped.
            for (int i = 0; full && i < 36; i++) v.player.getInventory().items.set(i, new ItemStack(ModItems.PHASE.get()));
            lv(v, t).setExperience(86399);
            v.tick(20);
            // Time was in slot 1 behind the first The Infinite, and only that slot is emptied.
            assertTrue(slot(v, 1).isEmpty());
            assertEquals(!full, v.player.getInventory().items.get(0).is(ModItems.THE_INFINITE.get()));
            assertEquals(full, lies(v, ModItems.THE_INFINITE.get()));
        }
        // Held, not worn: no experience.
        TestWorld h = new TestWorld();
        ItemStack held = h.hold(ModItems.TIME.get());
        h.tick(40);
        assertEquals(0, lv(h, held).getExperience());
    }

    @Test
    void theInfiniteStartsOverAtLevelZero() {
        TestWorld w = new TestWorld();
        ItemStack inf = w.wear(ModItems.THE_INFINITE.get());
        // 1180 ticks is 59 seconds, giving 59 experience; the next second reaches 60, which resets
        // level, points and experience to 0.
        w.tick(1180);
        assertEquals(59, lv(w, inf).getExperience());
        w.tick(20);
        assertEquals(0, lv(w, inf).getLevel());
        assertEquals(0, lv(w, inf).getPoints());
        assertEquals(0, lv(w, inf).getExperience());
        // From 30 experience, 30 seconds close the next loop.
        lv(w, inf).setExperience(30);
        w.tick(580);
        assertEquals(59, lv(w, inf).getExperience());
        w.tick(20);
        assertEquals(0, lv(w, inf).getExperience());
        w.tick(20);
        assertEquals(1, lv(w, inf).getExperience());
        // Held, not worn: no experience.
        ItemStack held = w.hold(ModItems.THE_INFINITE.get());
        w.tick(40);
        assertEquals(0, lv(w, held).getExperience());
    }

    @Test
    void moduleAddsSlotsByRankIsKeptOnDeathAndOnlyACreativePlayerTakesItOff() {
        TestWorld w = new TestWorld();
        ItemStack module = w.wear(ModItems.UNLIMIT_MODULE.get());
        w.wear(ModItems.TIME.get());
        // Below rank 2 no slots are added. Rank 5 ends at 18, so extra_slots rounds to 10 there.
        for (int level : new int[] {1, 2, 5}) {
            TestWorld.upgrade(w.player, module, "unlimit", level);
            w.tick(1);
            long extra = level < 2 ? 0 : Math.round(stat(w, module, "unlimit", "extra_slots"));
            assertEquals(8 + extra, slots(w));
        }
        assertEquals(18, slots(w));
        // Unequip is refused for a survival player.
        assertFalse(w.curios().unequip("curio", 0));
        // On death the module stays in slot 0 while Time in slot 1 is emptied and dropped to the
        // ground.
        w.player.die(w.player.damageSources().generic());
        assertSame(module, slot(w, 0));
        assertTrue(slot(w, 1).isEmpty());
        assertTrue(lies(w, ModItems.TIME.get()));
        // Once creative, the player may take the module off, and the slot count falls back to 8.
        w.player.setCreative(true);
        assertTrue(w.curios().unequip("curio", 0));
        assertEquals(8, slots(w));
        // Using a held module never equips it.
        ItemStack held = w.hold(ModItems.UNLIMIT_MODULE.get());
        // findModule finds nothing after use, and the same held stack keeps its count of 1.
        w.player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(UnlimitModuleItem.findModule(w.player).isEmpty());
        assertSame(held, w.player.getMainHandItem());
        assertEquals(1, held.getCount());
    }

    @Test
    void equippingTheModuleReequipsTheOtherRelics() {
        TestWorld w = new TestWorld();
        ItemStack time = w.wear(ModItems.TIME.get());
        ItemStack slime = w.wear(ModItems.SLIME.get());
        w.tick(40);
        SlimeItem.setStoredSaturation(slime, 3);
        w.player.getFoodData().setFoodLevel(10);
        // Equipping the module takes copies of the worn relics and equips them again, which runs
        // their unequip and equip hooks.
        ItemStack module = w.wear(ModItems.UNLIMIT_MODULE.get());
        // Time's onUnequip ran (experience cleared) on the worn stack; the copy put back, taken
        // before it, keeps what it had. Slime's onEquip ran (store drained into food).
        assertEquals(0, lv(w, time).getExperience());
        assertEquals(2, lv(w, slot(w, 0)).getExperience());
        // A food level of 10 plus the 3 stored saturation gives 13.
        assertEquals(13, w.player.getFoodData().getFoodLevel());
        assertEquals(0, SlimeItem.getStoredSaturation(slot(w, 1)));
        assertSame(module, slot(w, 2));
        // A module swapped for another module is no new equip: Time keeps what it gained.
        w.tick(20);
        assertEquals(3, lv(w, slot(w, 0)).getExperience());
        w.curios().getCurios().get("curio").getStacks().setStackInSlot(2, new ItemStack(ModItems.UNLIMIT_MODULE.get()));
        w.tick(1);
        assertEquals(3, lv(w, slot(w, 0)).getExperience());
    }

    @Test
    void customCooldownsAreSetReadExpireAndShortenedByTheModule() {
        TestWorld w = new TestWorld();
        ItemStack stack = new ItemStack(ModItems.TIME.get());
        // The stack is not worn and no module is worn yet, so both timers keep their full length;
        // the names "a" and "b" are stored side by side on one stack.
        DataManager.setCustomCooldownTarget(w.player, stack, "a", w.level, 200);
        DataManager.setCustomCooldownTarget(w.player, stack, "b", w.level, 100);
        w.tick(50);
        // 200 - 50 = 150.
        assertEquals(150, DataManager.getCustomRemainingCooldown(stack, "a", w.level));
        assertTrue(DataManager.isCustomCooldownActive(stack, "a", w.level));
        // At 200 ticks the timer is no longer active, but its total stays readable until it is
        // removed.
        w.tick(150);
        assertFalse(DataManager.isCustomCooldownActive(stack, "a", w.level));
        assertEquals(200, DataManager.getCustomTotalCooldown(stack, "a"));
        DataManager.removeCustomCooldown(stack, "a");
        // A removed timer reads as target 0, and removing "a" leaves "b" in place.
        assertEquals(0, DataManager.getCustomCooldownTarget(stack, "a"));
        assertEquals(100, DataManager.getCustomTotalCooldown(stack, "b"));
        DataManager.removeCustomCooldown(stack, "b");
        // Removing the last timer removes the component itself.
        assertFalse(stack.has(ModDataComponents.COOLDOWN_TIMESTAMPS.get()));
        // An empty stack keeps nothing and reads 0.
        DataManager.setCustomCooldownTarget(w.player, ItemStack.EMPTY, "a", w.level, 200);
        assertEquals(0, DataManager.getCustomTotalCooldown(ItemStack.EMPTY, "a"));
        // Worn module: below rank 3 no reduction; then 200 * (1 - cdr), never under 1; unflagged: none.
        ItemStack module = w.wear(ModItems.UNLIMIT_MODULE.get());
        for (int level : new int[] {2, 3, 5}) {
            TestWorld.upgrade(w.player, module, "unlimit", level);
            double cdr = level < 3 ? 0 : stat(w, module, "unlimit", "cooldown");
            // The reduced total is rounded and floored at 1 tick. The final check at rank 5 reads
            // 100 from 200, so cdr is 0.5 there.
            assertEquals(Math.max(1, Math.round(200 * (1 - cdr))), total(w, stack, 200, true));
            // A 1-tick cooldown cannot shrink below 1.
            assertEquals(1, total(w, stack, 1, true));
            assertEquals(200, total(w, stack, 200, false));
        }
        assertEquals(100, total(w, stack, 200, true));
    }

    @Test
    void nativeAbilityCooldownIsMirroredAndClearedEachTick() {
        TestWorld w = new TestWorld();
        ItemStack time = w.wear(ModItems.TIME.get());
        ISomeRelic relic = (ISomeRelic) time.getItem();
        // A native cooldown with no custom one behind it is cleared on the next tick.
        TestWorld.data(w.player, time).getAbilitiesData().getAbilityData("decline").setActivationCooldown(100);
        w.tick(1);
        assertEquals(0, relic.getAbilityCooldown(w.player, time, "decline"));
        assertEquals(w.level.getGameTime(), DataManager.getCustomCooldownTarget(time, "decline"));
        // Set through the relic, both run in step.
        relic.setAbilityCooldown(w.player, time, "decline", 100);
        w.tick(40);
        assertEquals(60, relic.getAbilityCooldown(w.player, time, "decline"));
        assertEquals(60, DataManager.getCustomRemainingCooldown(time, "decline", w.level));
        w.tick(60);
        assertEquals(0, relic.getAbilityCooldown(w.player, time, "decline"));
        // With the module at rank 5 the custom one is shorter, and the native one ends with it.
        ItemStack module = w.wear(ModItems.UNLIMIT_MODULE.get());
        TestWorld.upgrade(w.player, module, "unlimit", 5);
        // The module re-equipped a copy of Time into slot 0, so the old reference no longer points
        // to the worn stack.
        time = slot(w, 0);
        relic.setAbilityCooldown(w.player, time, "decline", 100);
        // With cdr 0.5 at rank 5, d = round(100 * 0.5) = 50.
        long d = DataManager.getCustomTotalCooldown(time, "decline");
        assertEquals(Math.round(100 * (1 - stat(w, module, "unlimit", "cooldown"))), d);
        w.tick((int) d - 1);
        // The native counter still counts down from 100, reading 51 after 49 ticks; it is cleared
        // on the tick the shorter custom cooldown ends.
        assertEquals(100 - d + 1, relic.getAbilityCooldown(w.player, time, "decline"));
        w.tick(1);
        assertEquals(0, relic.getAbilityCooldown(w.player, time, "decline"));
        // An empty stack is left alone.
        relic.setAbilityCooldown(w.player, ItemStack.EMPTY, "decline", 100);
        assertEquals(0, relic.getAbilityCooldown(w.player, ItemStack.EMPTY, "decline"));
    }
}
