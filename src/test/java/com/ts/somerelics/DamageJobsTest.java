/*
 * Plays damage, healing, death and tick scenarios against worn or held relics and compares pools,
 * counters, health and attributes with values recomputed from each relic's own stats. Expected
 * numbers are read through stat rather than written as constants, so a change to stat values
 * leaves the checks valid while a change to a formula breaks them. hitPlayer has the zombie hit p
 * and returns whether the hit landed; attack has p hit a mob. The player starts at 20 health.
 */
package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.*;
import com.ts.somerelics.item.Basic.ISomeRelic;

import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.api.relics.data.LevelingData;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.junit.jupiter.api.Test;

/** Jobs 2, 3, 4, 5 (damage parts), 6 (eat), 7, 8 (rebound, resonance) and 11 (reduction, boost), played from the start. */
class DamageJobsTest {
    /**
     * JUnit builds a new instance for each test method by default, so each test gets its own world
     * and player and no pool or effect carries over from another test.
     */
    private final TestWorld w = new TestWorld();
    private final ServerPlayer p = w.player;

    /**
     * The value depends on the ability level, so read it after worn or upgrade has set that level,
     * as the unlimit test does after raising to 5.
     */
    private double stat(ItemStack s, String ability, String stat) {
        return ((ISomeRelic) s.getItem()).getStatValue(p, s, ability, stat);
    }

    /**
     * Equips first, then raises the ability, so the stack returned already has the level that
     * later stat reads see.
     */
    private ItemStack worn(Item item, String ability, int level) {
        ItemStack s = w.wear(item);
        TestWorld.upgrade(p, s, ability, level);
        return s;
    }

    /**
     * blood_pool is a fraction of 20, truncated: a stat of 0.5 would give a capacity of 10 blood.
     */
    private int full(ItemStack grail) {
        return (int) (20 * stat(grail, "feast", "blood_pool"));
    }

    @Test
    void greedStoresBloodFromDamageTakenAndDealt() {
        ItemStack g = worn(ModItems.BLOOD_GRAIL.get(), "feast", 1);
        double t = stat(g, "feast", "translation");
        Zombie z = w.mob();
        // A zero hit stores nothing, so the pool stays at 0.
        w.hitPlayer(z, 0);
        assertEquals(0, BloodGrailItem.getBlood(g));
        w.hitPlayer(z, 10);
        assertEquals(10, p.getHealth());
        assertEquals((int) (10 * t), BloodGrailItem.getBlood(g));
        w.attack(z, 18);
        // Each hit is truncated on its own: with t of 0.25, hits of 10 and 18 store 2 and 4, so 6
        // in all rather than (int) (28 * 0.25) = 7.
        assertEquals((int) (10 * t) + (int) (18 * t), BloodGrailItem.getBlood(g));
    }

    @Test
    void coffinChrysalisSoaksHitsAndTurnsPartOfHealsIntoBlood() {
        ItemStack g = worn(ModItems.BLOOD_GRAIL.get(), "feast", 2);
        double t = stat(g, "feast", "translation");
        float m = (float) stat(g, "feast", "magnification");
        Zombie z = w.mob();
        BloodGrailItem.setBlood(g, 5);
        // The 5 stored blood soaks all of the 3.2 hit, so health stays 20, hitPlayer reports false
        // and the pool drops to 1.
        assertFalse(w.hitPlayer(z, 3.2f));
        assertEquals(20, p.getHealth());
        assertEquals(1, BloodGrailItem.getBlood(g));
        // The 1 blood left soaks 1 point of the 11 hit, so 10 reaches health; the pool is then
        // refilled with translation of those 10.
        w.hitPlayer(z, 11);
        assertEquals(10, p.getHealth(), 1e-4);
        assertEquals((int) (10 * t), BloodGrailItem.getBlood(g));
        int b = BloodGrailItem.getBlood(g);
        p.heal(4);
        // A heal of 4 gives health only 4 * (1 - m). The diverted part is rounded up, is at least
        // 1 and is capped at full(g): with m of 0.3 that is 2.8 health and ceil(1.2) = 2 blood.
        assertEquals(10 + 4 * (1 - m), p.getHealth(), 1e-4);
        assertEquals(Math.min(full(g), b + Math.max(1, (int) Math.ceil(4 * m))), BloodGrailItem.getBlood(g));
        b = BloodGrailItem.getBlood(g);
        p.setHealth(19);
        p.heal(30);
        // need is the heal that lifts 19 to 20 once the diverted part is taken off, since need *
        // (1 - m) = 1. The remaining 30 - need overflows full health and converts at half rate:
        // with m of 0.5, need is 2 and the pool gains (int) (1 + 28 * 0.25) = 8.
        float need = 1 / (1 - m);
        assertEquals(20, p.getHealth());
        assertEquals(Math.min(full(g), b + (int) (need * m + (30 - need) * m * 0.5f)), BloodGrailItem.getBlood(g));
    }

    @Test
    void violentAddsPoolScaledDamageToHitsDealtAndTaken() {
        ItemStack g = worn(ModItems.BLOOD_GRAIL.get(), "feast", 3);
        double t = stat(g, "feast", "translation");
        float a = (float) stat(g, "feast", "addition");
        int full = full(g);
        Zombie z = w.mob();
        BloodGrailItem.setBlood(g, full);
        w.attack(z, 10);
        // The bonus is addition times the damage, scaled by how full the pool is (1.0 here). It is
        // paid out of the pool and added to the hit, so with a of 0.2 the zombie takes 12 from a
        // 10 hit, and blood is then refilled from the whole 12 dealt.
        int bonus = (int) (1.0f * a * 10);
        assertEquals(10 - bonus, z.getHealth(), 1e-4);
        assertEquals(full - bonus + (int) ((10 + bonus) * t), BloodGrailItem.getBlood(g));
        BloodGrailItem.setBlood(g, full);
        w.hitPlayer(z, 20);
        // The bonus is also added to a hit taken; the full pool soaks that much, so only through
        // reaches health, the pool empties and is refilled from through.
        float through = 20 + (int) (1.0f * a * 20) - full;
        assertEquals(20 - through, p.getHealth(), 1e-4);
        assertEquals((int) (through * t), BloodGrailItem.getBlood(g));
        // With an empty pool the scale is 0, so no bonus applies and the 10 hit lands unchanged.
        BloodGrailItem.setBlood(g, 0);
        Zombie y = w.mob();
        w.attack(y, 10);
        assertEquals(10, y.getHealth());
    }

    @Test
    void sacrificeCostsHealthOnEachDirectHitAndDeathEmptiesThePool() {
        ItemStack g = worn(ModItems.BLOOD_GRAIL.get(), "feast", 5);
        float s = (float) stat(g, "feast", "self_mutilation");
        Zombie z = w.mob();
        // A zero-damage attack costs no health.
        w.attack(z, 0);
        assertEquals(20, p.getHealth());
        w.attack(z, 4);
        // A 4 hit costs a fraction s of the player's 20 health: with s of 0.1 the player is left
        // at 18.
        assertEquals(20 * (1 - s), p.getHealth(), 1e-4);
        p.setHealth(1.2f);
        w.attack(z, 4);
        // At 1.2 health the cost stops at 1 and does not kill.
        assertEquals(1, p.getHealth());
        BloodGrailItem.setBlood(g, 3);
        // The 3-point pool cannot soak the 30 hit, and the death that follows empties the pool to
        // 0.
        w.hitPlayer(z, 30);
        assertTrue(p.isDeadOrDying());
        assertEquals(0, BloodGrailItem.getBlood(g));
    }

    @Test
    void crimeRecordsTypesOnceRaisesDamageTakenAndSplitsHitsDealt() {
        ItemStack c = w.wear(ModItems.CRIME.get());
        float v = (float) stat(c, "cholera", "vulnerability");
        Zombie z = w.mob();
        // Both hits take 1 + v times their damage, and mob_attack is recorded only once.
        w.hitPlayer(z, 4);
        w.hitPlayer(z, 2);
        assertEquals(20 - 6 * (1 + v), p.getHealth(), 1e-4);
        assertEquals(Set.of("minecraft:mob_attack"), CrimeItem.getRecordedTypes(c));
        Zombie y = w.mob();
        // The first player hit lands whole, 20 - 7 = 13, and records player_attack.
        w.attack(y, 7);
        assertEquals(13, y.getHealth(), 1e-4);
        assertEquals(Set.of("minecraft:mob_attack", "minecraft:player_attack"), CrimeItem.getRecordedTypes(c));
        // With two types recorded, hits of 1 and of 0 each take 2 health: every hit dealt becomes
        // two hits of 1.
        w.attack(y, 1);
        assertEquals(11, y.getHealth(), 1e-4);
        w.attack(y, 0);
        assertEquals(9, y.getHealth(), 1e-4);
        // Activating cholera cycles its mode; afterwards a 1 hit is no longer split, while the
        // vulnerability on hits taken remains.
        TestWorld.data(p, c).getAbilitiesData().getAbilityData("cholera").activate(p);
        w.attack(y, 1);
        assertEquals(8, y.getHealth(), 1e-4);
        float h = p.getHealth();
        w.hitPlayer(z, 1);
        assertEquals(h - (1 + v), p.getHealth(), 1e-4);
    }

    @Test
    void fateSavesALethalHitOnALuckRoll() {
        ItemStack f = w.wear(ModItems.FATE.get());
        Zombie z = w.mob();
        w.hitPlayer(z, 0);
        // 0 then 19 leaves the player alive at 1, so no save is spent.
        w.hitPlayer(z, 19);
        assertEquals(1, p.getHealth());
        assertEquals(0, FateItem.getCount(f));
        // The 5 hit would kill; the save cancels it, so hitPlayer returns false, health becomes 2
        // and the count rises to 1.
        assertFalse(w.hitPlayer(z, 5));
        assertEquals(2, p.getHealth());
        assertEquals(1, FateItem.getCount(f));
        // Total luck -1 leaves no roll at all.
        p.getAttributes().setBaseValue(Attributes.LUCK, -2);
        assertTrue(w.hitPlayer(z, 5));
        assertTrue(p.isDeadOrDying());
        // The fatal hit also resets the count to 0.
        assertEquals(0, FateItem.getCount(f));
    }

    @Test
    void fateSpendsNoSaveOnAHitThatWouldNotKill() {
        ItemStack f = w.wear(ModItems.FATE.get());
        Zombie z = w.mob();
        // Another handler cancels the hit: it lands nothing, and no save is used.
        Consumer<LivingIncomingDamageEvent> cancel = event -> event.setCanceled(true);
        // At NORMAL priority the canceller stops the 50 hit. The finally block unregisters it, so
        // a failed assertion cannot leave it on the shared bus to cancel hits in later tests.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, LivingIncomingDamageEvent.class, cancel);
        try {
            assertFalse(w.hitPlayer(z, 50));
        } finally {
            NeoForge.EVENT_BUS.unregister(cancel);
        }
        assertEquals(20, p.getHealth());
        assertEquals(0, FateItem.getCount(f));
        // Armour 20 leaves 14.08 of a 22 hit at 20 health: no save. A fall bypasses armour, so it is saved.
        p.getAttributes().setBaseValue(Attributes.ARMOR, 20);
        w.hitPlayer(z, 22);
        // With zero toughness the armour reduction is clamp(20 - 22 / 2, 20 * 0.2, 20) / 25 = 9 /
        // 25, so 22 * 16 / 25 = 14.08 lands and 5.92 health is left.
        assertEquals(20 - 22 * (1 - 9 / 25f), p.getHealth(), 1e-4);
        assertEquals(0, FateItem.getCount(f));
        // Clearing the hurt cooldown lets the fall land at once; otherwise a 12 hit just after a
        // 22 hit would be ignored.
        p.invulnerableTime = 0;
        // 12 would kill at 5.92 health, so the save triggers and hurt returns false.
        assertFalse(p.hurt(p.damageSources().source(DamageTypes.FALL, null, null), 12));
        assertEquals(1, FateItem.getCount(f));
    }

    @Test
    void fateNinthSaveWithFavorResetsCountAndRaisesLuck() {
        ItemStack f = w.wear(ModItems.FATE.get());
        // Thousands of rolls make every save up to count 8 all but certain.
        p.getAttributes().setBaseValue(Attributes.LUCK, 6000);
        // The worn relic adds 1 to the base luck.
        assertEquals(6001, p.getAttributeValue(Attributes.LUCK));
        Zombie z = w.mob();
        for (int i = 1; i <= 9; i++) {
            assertFalse(w.hitPlayer(z, 50));
            // Each save sets health to 20 * count * 0.1 with a floor of 2: saves 1 and 2 give 2,
            // save 5 gives 10 and save 9 gives 18.
            assertEquals(Math.max(2f, 20f * i * 0.1f), p.getHealth());
        }
        // The ninth save resets the count and raises the item's luck to 2, seen as total luck
        // 6002.
        assertEquals(0, FateItem.getCount(f));
        assertEquals(2, FateItem.getLuck(f));
        assertEquals(6002, p.getAttributeValue(Attributes.LUCK));
        // At count 60 each roll saves with chance 0.5^60.
        FateItem.setCount(f, 60);
        // At count 60 the roll fails, so the hit kills; the count still resets while the luck of 2
        // is kept.
        assertTrue(w.hitPlayer(z, 50));
        assertTrue(p.isDeadOrDying());
        assertEquals(0, FateItem.getCount(f));
        assertEquals(2, FateItem.getLuck(f));
    }

    @Test
    void rapierDialysisMarkAddsToNextHitCompoundsAndExpires() {
        ItemStack r = w.hold(ModItems.SHATTERING_RAPIER.get());
        float pr = (float) stat(r, "dialysis", "progressive");
        // The duration stat is in seconds; multiplying by 20 gives ticks.
        int dur = (int) ((float) stat(r, "dialysis", "duration") * 20f);
        String tag = ShatteringRapierItem.tag_cumulative_damage;
        Zombie z = w.mob();
        // The first hit lands plain and leaves a mark of 4 * pr on the zombie.
        w.attack(z, 4);
        assertEquals(16, z.getHealth());
        float m1 = 4 * pr;
        assertEquals(m1, z.getPersistentData().getFloat(tag));
        w.attack(z, 5);
        // The second hit adds the stored mark, and the mark grows by (5 + m1) * pr: with pr of
        // 0.5, m1 is 2, health drops from 16 to 9 and the mark becomes 5.5.
        assertEquals(11 - m1, z.getHealth(), 1e-5);
        assertEquals(m1 + (5 + m1) * pr, z.getPersistentData().getFloat(tag), 1e-6);
        w.tick(dur);
        // The mark lasts exactly dur ticks and is gone on the next one.
        assertTrue(z.getPersistentData().contains(tag));
        w.tick(1);
        assertFalse(z.getPersistentData().contains(tag));
        float h = z.getHealth();
        // A zero hit after expiry adds nothing and sets no new mark.
        w.attack(z, 0);
        assertEquals(h, z.getHealth());
        assertFalse(z.getPersistentData().contains(tag));
    }

    @Test
    void rapierDecisiveKillRaisesAttackDamage() {
        ItemStack r = w.hold(ModItems.SHATTERING_RAPIER.get());
        TestWorld.upgrade(p, r, "dialysis", 5);
        double h = stat(r, "dialysis", "harvest_ratio");
        // 5 is the attack damage at the start, before any kill.
        assertEquals(5, p.getAttributeValue(Attributes.ATTACK_DAMAGE));
        Zombie small = w.mob();
        small.getAttributes().setBaseValue(Attributes.MAX_HEALTH, 3);
        w.attack(small, 50);
        assertEquals(5, p.getAttributeValue(Attributes.ATTACK_DAMAGE));
        // Attack damage is 2 + mod, and mod starts at 3. Each kill moves mod toward the victim's
        // max health by harvest_ratio, so the 3-health kill moved it by (3 - 3) * h = 0.
        double mod = 3;
        for (int max : new int[] {20, 40}) {
            Zombie z = w.mob();
            z.getAttributes().setBaseValue(Attributes.MAX_HEALTH, max);
            w.attack(z, 50);
            // Computed in float like the mod: with h of 0.1, killing the 20-health mob gives mod
            // 4.7 and the 40-health mob gives 4.7 + 3.53 = 8.23.
            mod += (float) ((max - (float) mod) * h);
            assertEquals(2 + mod, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        }
    }

    @Test
    void slimeEatStoresPartOfAKilledMobsMaxHealth() {
        ItemStack s = worn(ModItems.SLIME.get(), "stomach", 5);
        double r = stat(s, "stomach", "hp_ratio");
        // Killing a 20-health mob stores 20 * r saturation.
        w.attack(w.mob(), 50);
        float stored = (float) (20f * r);
        assertEquals(stored, SlimeItem.getStoredSaturation(s), 1e-6);
        Zombie big = w.mob();
        big.getAttributes().setBaseValue(Attributes.MAX_HEALTH, 40);
        w.attack(big, 50);
        stored += (float) (40f * r);
        assertEquals(stored, SlimeItem.getStoredSaturation(s), 1e-5);
        // A kill by generic damage, not by the player, stores nothing.
        w.mob().hurt(p.damageSources().generic(), 50);
        assertEquals(stored, SlimeItem.getStoredSaturation(s), 1e-5);
    }

    @Test
    void circulationTurnsSpentBloodIntoSaturationAndSpentSaturationIntoBlood() {
        ItemStack g = worn(ModItems.BLOOD_GRAIL.get(), "feast", 3);
        ItemStack s = worn(ModItems.SLIME.get(), "stomach", 3);
        float rate = 0.15f + 0.35f * 3 / 5; // saturation_return_rate at synergy rank 3 of 5
        float a = (float) stat(g, "feast", "addition");
        int full = full(g);
        var food = p.getFoodData();
        Zombie z = w.mob();
        w.hitPlayer(z, 2);
        // With the pool empty nothing is spent, so saturation stays at 5.
        assertEquals(5, food.getSaturationLevel());
        float sat = 5;
        for (int hit : new int[] {6, 10}) {
            BloodGrailItem.setBlood(g, full);
            w.hitPlayer(z, hit);
            // Spent blood is the hit plus its bonus, capped at full, and rate of it comes back as
            // rounded saturation: with full 10, a hit of 6 and a of 0.2, 7 blood is spent and
            // round(7 * 0.36) = 3 comes back.
            sat += Math.round(Math.min(full, hit + (int) (1.0f * a * hit)) * rate);
            assertEquals(sat, food.getSaturationLevel(), 1e-5);
            assertEquals(20, food.getFoodLevel());
        }
        // Eating at full food fills Slime's store, which the exhaustion below then draws on.
        assertTrue(p.eat(new FoodProperties(6, 20f, false)));
        assertTrue(SlimeItem.getStoredSaturation(s) > 4);
        for (int spent : new int[] {2, 4}) {
            int b = BloodGrailItem.getBlood(g);
            food.addExhaustion(spent * 4 + 0.5f);
            w.tick(1);
            // spent * 4 exhaustion uses spent stored points, and the grail gains ceil(spent *
            // 1.6): 2 gives ceil(3.2) = 4 and 4 gives ceil(6.4) = 7.
            assertEquals(b + (int) Math.ceil(spent * 1.6f), BloodGrailItem.getBlood(g)); // blood_generation_rate at rank 3 of 5
        }
    }

    @Test
    void giftReboundSpendsAChargeToCancelALethalHit() {
        ItemStack g = worn(ModItems.THE_GIFT_OF_CREATION.get(), "world", 5);
        Zombie z = w.mob();
        TheGiftOfCreationItem.setCharges(g, 1);
        // A 3 hit that does not kill spends no charge.
        w.hitPlayer(z, 3);
        assertEquals(17, p.getHealth());
        assertEquals(1, TheGiftOfCreationItem.getCharges(g));
        // The lethal 25 hit spends a charge, is cancelled and leaves 10 health with Regeneration
        // II, Resistance IV and 200 ticks of Fire Resistance.
        w.hitPlayer(z, 25);
        assertEquals(10, p.getHealth(), 1e-4);
        assertEquals(0, TheGiftOfCreationItem.getCharges(g));
        assertEquals(1, p.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(3, p.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        assertEquals(200, p.getEffect(MobEffects.FIRE_RESISTANCE).getDuration());
        TheGiftOfCreationItem.setCharges(g, 3);
        w.hitPlayer(z, 30);
        // Starting from 3 charges, the same save leaves 14 health and 2 charges.
        assertEquals(14, p.getHealth(), 1e-4);
        assertEquals(2, TheGiftOfCreationItem.getCharges(g));
        TheGiftOfCreationItem.setCharges(g, 0);
        // With no charges the hit kills.
        w.hitPlayer(z, 30);
        assertTrue(p.isDeadOrDying());
    }

    @Test
    void giftResonanceHealsPerChargeEachSecondAndEarnsFromHeals() {
        ItemStack g = w.wear(ModItems.THE_GIFT_OF_CREATION.get());
        // Levelled only to 3, not to the max level, so that experience can still be earned.
        AbilityData world = TestWorld.data(p, g).getAbilitiesData().getAbilityData("world");
        LevelingData lv = TestWorld.data(p, g).getLevelingData();
        while (world.getLevel() < 3) if (!world.upgrade()) assertTrue(lv.addExperience("world", "test", 50));
        // heal_ratio is a percentage, so it is divided by 100.
        float ratio = (float) stat(g, "world", "heal_ratio") / 100f;
        p.setHealth(10);
        for (int charges : new int[] {2, 1, 0}) {
            TheGiftOfCreationItem.setCharges(g, charges);
            float h = p.getHealth();
            double xp = lv.getExperience();
            w.tick(20);
            // Over 20 ticks health rises by 20 * charges * ratio, and experience rises by 2 when
            // there are charges and by 1 when there are none.
            assertEquals(h + 20f * (charges * ratio), p.getHealth(), 1e-5);
            assertEquals(xp + (charges > 0 ? 2 : 1), lv.getExperience());
        }
    }

    @Test
    void unlimitReducesDamageTakenAndBoostsDamageDealt() {
        ItemStack u = worn(ModItems.UNLIMIT_MODULE.get(), "unlimit", 3);
        Zombie z = w.mob();
        // At level 3 neither reduction nor boost applies, so both 4 hits land whole.
        w.hitPlayer(z, 4);
        w.attack(z, 4);
        assertEquals(16, p.getHealth());
        assertEquals(16, z.getHealth());
        TestWorld.upgrade(p, u, "unlimit", 5);
        float r = (float) stat(u, "unlimit", "incoming_reduction");
        float b = (float) stat(u, "unlimit", "outgoing_boost");
        float ph = 16, zh = 16;
        for (int dmg : new int[] {10, 2}) {
            w.hitPlayer(z, dmg);
            w.attack(z, dmg);
            ph -= dmg * (1 - r);
            // With r of 0.2 and b of 0.3, a hit of 10 takes 8 from the player and 13 from the
            // zombie.
            zh -= dmg * (1 + b);
            assertEquals(ph, p.getHealth(), 1e-4);
            assertEquals(zh, z.getHealth(), 1e-4);
        }
    }
}
