/*
 * Drives the Power Saw through held use over ticks, melee hits and block breaking, using the saw's
 * experience as a count of sawing hits, bleed stacks and tears, and checking the damage each one
 * did. Each scenario reads its numbers from the chainsaw stats through stat, and raise sets
 * ability levels without adding experience so that these counts start at 0. Further tests check
 * that the server refuses a second copy of a relic, that an instantaneous activation calls
 * activateAbility once, that Crime's mode cycles, and that ten more relic ids are wearable.
 */
package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.event.PowerSawHandler;
import com.ts.somerelics.item.Basic.SomeRelicWearableItemBase;
import com.ts.somerelics.item.CrimeItem;
import com.ts.somerelics.item.PowerSaw.PowerSawItem;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationStage;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.activation.AbilityActivationType;
import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.api.relics.data.LevelingData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.Test;

/**
 * Jobs 13 (Power Saw), 15 (wearing relics) and 17 (the ten relics no file describes).
 */
class PowerSawTest {

    /** Raises an ability with points of the relic's own, leaving its level (and so its experience) where it is. */
    private static void raise(LivingEntity owner, ItemStack stack, String ability, int level) {
        AbilityData data = TestWorld.data(owner, stack).getAbilitiesData().getAbilityData(ability);
        TestWorld.data(owner, stack).getLevelingData().setPoints(level);
        while (data.getLevel() < level) assertTrue(data.upgrade());
    }

    /**
     * Every saw stat read here belongs to the chainsaw ability.
     */
    private static double stat(Player player, ItemStack saw, String stat) {
        return ((PowerSawItem) saw.getItem()).getStatValue(player, saw, PowerSawHandler.chainsaw, stat);
    }

    @Test
    void holdingUseSawsTheNearestMobForExperience() {
        TestWorld world = new TestWorld();
        Zombie mob = world.mob();
        ItemStack saw = world.hold(ModItems.POWER_SAW.get());
        LevelingData leveling = TestWorld.data(world.player, saw).getLevelingData();
        world.player.useItem(InteractionHand.MAIN_HAND);
        world.tick(20);
        int hits = (int) leveling.getExperience();
        // Each saw hit earns 1 experience, and the first hit can fall after the first tick, so one
        // hit fewer than frequency is allowed.
        assertTrue(hits >= (int) stat(world.player, saw, PowerSawHandler.frequency) - 1, "hits " + hits);
        float perHit = (float) (2.0 * stat(world.player, saw, PowerSawHandler.damage_ratio));
        // Each saw hit deals 2.0 * damage_ratio, so health loss matches the hit count.
        assertEquals(20f - hits * perHit, mob.getHealth(), 1e-3);
        assertFalse(PowerSawHandler.isSawing());
        // Letting go of use stops the sawing.
        world.player.stopUsingItem();
        // After use stops, another 20 ticks add no experience.
        world.tick(20);
        assertEquals(hits, (int) leveling.getExperience());
    }

    @Test
    void bleedStacksPerStreakAndTearsFollowUp() {
        TestWorld world = new TestWorld();
        Zombie mob = world.mob();
        // 1000 health keeps the mob alive through every hit here.
        mob.getAttributes().setBaseValue(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, 1000);
        mob.setHealth(1000);
        ItemStack saw = world.hold(ModItems.POWER_SAW.get());
        raise(world.player, saw, PowerSawHandler.chainsaw, 2);
        LevelingData leveling = TestWorld.data(world.player, saw).getLevelingData();
        // The second stack's bonus is bleed_bonus, capped at max_bonus.
        double bonus = Math.min(stat(world.player, saw, PowerSawHandler.max_bonus), stat(world.player, saw, PowerSawHandler.bleed_bonus));

        // The first hit starts the streak with one stack and no bonus.
        world.attack(mob, 10);
        assertEquals(990, mob.getHealth(), 1e-3);
        world.attack(mob, 10);
        assertEquals(990 - 10 * (1 + bonus), mob.getHealth(), 1e-3);
        assertEquals(3, leveling.getExperience(), 1e-9);  // two sawing, one bleeding
        // Past the bleed duration the streak starts again at one stack: no bonus.
        world.tick((int) (stat(world.player, saw, PowerSawHandler.bleed_duration) * 20) + 1);
        float before = mob.getHealth();
        world.attack(mob, 10);
        assertEquals(before - 10, mob.getHealth(), 1e-3);

        // Tear: follow-up hits of tear_damage each, spread over about a second, each for experience.
        raise(world.player, saw, PowerSawHandler.chainsaw, 4);
        // Waiting out the bleed again makes the next hit start a new streak without bonus.
        world.tick((int) (stat(world.player, saw, PowerSawHandler.bleed_duration) * 20) + 1);
        before = mob.getHealth();
        double xp = leveling.getExperience();
        world.attack(mob, 10);
        // The landed hit is read from health, so the tear check does not depend on any bonus.
        float hit = before - mob.getHealth();
        world.tick(25);
        int tears = (int) Math.round(stat(world.player, saw, PowerSawHandler.tear_count));
        // Each tear deals hit * tear_damage: a 10 hit with 3 tears at 0.2 takes 10 + 6 in all.
        assertEquals(before - hit - tears * hit * stat(world.player, saw, PowerSawHandler.tear_damage), mob.getHealth(), 1e-2);
        // 1 for the hit plus 1 for each tear.
        assertEquals(xp + 1 + tears, leveling.getExperience(), 1e-9);
    }

    @Test
    void sawExperienceNeedsAxeBlocksAndGeckoLib() {
        TestWorld world = new TestWorld();
        ItemStack saw = world.hold(ModItems.POWER_SAW.get());
        LevelingData leveling = TestWorld.data(world.player, saw).getLevelingData();
        world.level.setBlock(new BlockPos(0, 0, 1), Blocks.OAK_LOG.defaultBlockState());
        world.level.setBlock(new BlockPos(0, 0, 2), Blocks.STONE.defaultBlockState());
        assertTrue(world.player.gameMode.destroyBlock(new BlockPos(0, 0, 1)));
        assertTrue(world.player.gameMode.destroyBlock(new BlockPos(0, 0, 2)));
        // The oak log earns 1; the stone earns nothing.
        assertEquals(1, leveling.getExperience(), 1e-9);

        // Without GeckoLib every saw handler stands aside.
        Zombie mob = world.mob();
        // The finally block restores load(true) even if an assertion fails, so later tests see
        // GeckoLib as present.
        FMLLoader.load(false);
        try {
            world.attack(mob, 4);
            world.level.setBlock(new BlockPos(0, 0, 1), Blocks.OAK_LOG.defaultBlockState());
            world.player.gameMode.destroyBlock(new BlockPos(0, 0, 1));
            assertEquals(1, leveling.getExperience(), 1e-9);
        } finally {
            FMLLoader.load(true);
        }
    }

    @Test
    void crimeSplitsSawHitsOnlyWithThePestilenceSynergy() {
        TestWorld world = new TestWorld();
        Zombie mob = world.mob();
        ItemStack crime = world.wear(ModItems.CRIME.get());
        world.hitPlayer(mob, 1);        // records mob_attack
        world.attack(mob, 2);           // records player_attack
        // With two types recorded, each player hit is split into two hits of 1.
        assertEquals(2, CrimeItem.getRecordedTypes(crime).size());
        float afterRecording = mob.getHealth();

        // The saw in the main hand is in the inventory: the synergy holds, and each saw hit becomes two hits of 1.
        ItemStack saw = world.hold(ModItems.POWER_SAW.get());
        world.player.useItem(InteractionHand.MAIN_HAND);
        world.tick(20);
        // This run counts 3 saw experience per saw hit, so dividing by 3 gives the number of hits.
        int sawHits = (int) TestWorld.data(world.player, saw).getLevelingData().getExperience() / 3;
        assertTrue(sawHits > 0);
        // Each split saw hit took 2 health.
        assertEquals(afterRecording - 2 * sawHits, mob.getHealth(), 1e-3);

        // In the off hand the saw is not in the inventory list: no synergy, the saw hit passes whole.
        world.player.stopUsingItem();
        world.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        world.player.setItemInHand(InteractionHand.OFF_HAND, saw);
        assertFalse(((CrimeItem) crime.getItem()).isSynergyActive(world.player, crime, CrimeItem.SYNERGY_PESTILENCE));
        float before = mob.getHealth();
        world.player.useItem(InteractionHand.OFF_HAND);
        world.tick(20);
        float perHit = (float) (2.0 * stat(world.player, saw, PowerSawHandler.damage_ratio));
        float lost = before - mob.getHealth();
        // What was lost is a whole number of unsplit perHit hits, and less than the split run
        // took.
        assertEquals(Math.round(lost / perHit) * perHit, lost, 1e-3);
        assertTrue(lost > 0 && lost < 2 * sawHits);
    }

    @Test
    void theServerDecidesOneCopyAndActivationReachesEnd() {
        TestWorld world = new TestWorld();
        world.wear(ModItems.FATE.get());
        // A second Fate is refused while a first Slime still goes on, with no Unlimit Module worn.
        assertFalse(world.equip(new ItemStack(ModItems.FATE.get())));
        assertTrue(world.equip(new ItemStack(ModItems.SLIME.get())));

        List<AbilityActivationStage> reached = new ArrayList<>();
        // A throwaway relic with one INSTANTANEOUS ability named strike; its activateAbility
        // records END, so one entry means one call.
        Item relic = new SomeRelicWearableItemBase() {
            @Override
            public RelicTemplate constructDefaultRelicTemplate() {
                return RelicTemplate.builder().abilities(AbilitiesTemplate.builder().ability(AbilityTemplate.builder("strike")
                        .activation(AbilityActivationTemplate.builder(AbilityActivationType.INSTANTANEOUS).build()).build()).build()).build();
            }

            @Override
            public void activateAbility(String id, Player player, ItemStack stack) {
                reached.add(AbilityActivationStage.END);
            }
        };
        ItemStack stack = new ItemStack(relic);
        // The stack is never equipped; its data is reached directly.
        TestWorld.data(world.player, stack).getAbilitiesData().getAbilityData("strike").activate(world.player);
        assertEquals(List.of(AbilityActivationStage.END), reached);

        // Crime's cholera cycles its mode on activation.
        ItemStack crime = world.wear(ModItems.CRIME.get());
        AbilityData cholera = TestWorld.data(world.player, crime).getAbilitiesData().getAbilityData(CrimeItem.cholera);
        cholera.activate(world.player);
        // One activation moves cholera's mode to disabled.
        assertEquals("disabled", cholera.getMode());
    }

    @Test
    void theTenUndescribedRelicsAreRegisteredAndWearable() {
        TestWorld world = new TestWorld();
        for (String id : List.of("yinyang_pendant", "shield_of_the_century", "spark", "the_void_of_chaos", "fissure", "phase",
                "pot_of_greed", "book_of_wisdom", "protection", "dreamcatcher")) {
            // The ids are looked up by registry name, and each assertion carries the id as its
            // message, so a failure names the relic.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("somerelics", id));
            assertTrue(item instanceof SomeRelicWearableItemBase, id);
            world.wear(item);
            // Emptying curio slot 0 after each wear leaves it free for the next id.
            assertTrue(world.curios().unequip("curio", 0), id);
        }
    }
}
