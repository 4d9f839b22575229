/*
 * Runs client-side checks on relics inside a TestWorld: each test wears or holds relic stacks,
 * drives hits, attacks and ticks, then asserts health, entity tags, bar width and colour, and the
 * last tooltip line. Several tests set mc.player or mc.level to null for one step to act as if the
 * client had not joined yet, then restore them before the next assert. The last test sends every
 * mod data component through both the saved JSON form and the network buffer form and compares
 * what comes back.
 */
package com.ts.somerelics;

import static com.ts.somerelics.core.ModDataComponents.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.serialization.JsonOps;
import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.*;

import java.util.*;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

/** Jobs 4, 5, 8 (client side), the bars and tooltips of jobs 2, 3, 5, 6, 8, and job 16 (components saved and synced). */
@SuppressWarnings("unchecked")
class ClientJobsTest {
    /**
     * Tag the tests expect on an entity while its rapier mark is known on the client, and expect
     * gone once the mark is used or expires.
     */
    static final String MARK = "somerelics:client_rapier";
    /**
     * Tests swap this client's player and level fields to null and back, so each swap must be
     * undone before the next check.
     */
    final Minecraft mc = Minecraft.getInstance();

    @Test
    void fateSavePlaysNewStaticFateStackWithCount() {
        TestWorld w = new TestWorld();
        // Each save that shows an animation appends one stack here, so index c - 1 holds the c-th
        // save's stack.
        List<ItemStack> shown = mc.gameRenderer.itemActivations;
        ItemStack fate = w.wear(ModItems.FATE.get());
        // 200 luck: 202 rolls, so a save at chance 1/2 or 1/8 a roll all but always comes.
        w.player.getAttributes().setBaseValue(Attributes.LUCK, 200);
        Zombie z = w.mob();
        for (int c = 1; c <= 2; c++) {
            w.hitPlayer(z, 50);
            // A save leaves 10% of 20 health per count, at least 2: count 1 gives max(2, 2) = 2,
            // count 2 gives 4.
            assertEquals(Math.max(2f, 20 * c * 0.1f), w.player.getHealth(), 1e-4);
            ItemStack anim = shown.get(c - 1);
            // The shown stack is a separate copy carrying that save's count and the static flag,
            // not the worn stack.
            assertNotSame(fate, anim);
            assertSame(ModItems.FATE.get(), anim.getItem());
            assertEquals(c, anim.get(FATE_COUNT.get()));
            assertEquals(true, anim.get(FATE_STATIC.get()));
        }
        mc.player = null; // no client player yet: the save still happens, nothing is shown
        w.hitPlayer(z, 50);
        mc.player = w.player;
        assertEquals(3, FateItem.getCount(fate));
        assertEquals(6f, w.player.getHealth(), 1e-4);
        assertEquals(2, shown.size());
    }

    @Test
    void giftReboundPlaysTheStackItself() {
        TestWorld w = new TestWorld();
        List<ItemStack> shown = mc.gameRenderer.itemActivations;
        ItemStack gift = w.wear(ModItems.THE_GIFT_OF_CREATION.get());
        TestWorld.upgrade(w.player, gift, TheGiftOfCreationItem.world, 5);
        TheGiftOfCreationItem.setCharges(gift, 2);
        Zombie z = w.mob();
        for (int c = 2; c > 0; c--) {
            w.hitPlayer(z, 50);
            // At world level 5 each rebound leaves 20 × (0.4 + charges × 0.1) health: 2 charges
            // give 12, 1 gives 10.
            assertEquals(20 * (0.4f + c * 0.1f), w.player.getHealth(), 1e-4);
            ItemStack anim = shown.get(shown.size() - 1);
            assertNotSame(gift, anim);
            assertSame(gift.getItem(), anim.getItem());
            // The shown copy already has the spent charge removed and the same cooldown timestamps
            // as the worn stack.
            assertEquals(c - 1, TheGiftOfCreationItem.getCharges(anim));
            assertEquals(gift.get(COOLDOWN_TIMESTAMPS.get()), anim.get(COOLDOWN_TIMESTAMPS.get()));
        }
        w.hitPlayer(z, 50); // no charge left: the hit kills, nothing is shown
        assertTrue(w.player.isDeadOrDying());
        assertEquals(2, shown.size());
    }

    @Test
    void rapierMarksReachClientAndUseStartsBar() {
        TestWorld w = new TestWorld();
        ItemStack r = w.hold(ModItems.SHATTERING_RAPIER.get());
        ShatteringRapierItem relic = (ShatteringRapierItem) r.getItem();
        TestWorld.upgrade(w.player, r, ShatteringRapierItem.dialysis, 0); // relic level 25 unlocks shattering_burst
        Zombie a = w.mob(), b = w.mob();
        w.attack(a, 4);
        w.tick(1);
        assertTrue(a.getTags().contains(MARK));
        mc.level = null; // no client level yet: b's mark update is dropped
        w.attack(b, 4);
        w.tick(1);
        mc.level = w.level;
        assertFalse(b.getTags().contains(MARK));
        assertFalse(r.isBarVisible());

        w.tick(20); // past a's invulnerability
        // Health and stored cumulative damage are read just before use, since the burst takes
        // stored × burst_multiplier from a.
        float h = a.getHealth(), stored = a.getPersistentData().getFloat(ShatteringRapierItem.tag_cumulative_damage);
        double multiplier = relic.getStatValue(w.player, r, ShatteringRapierItem.shattering_burst, ShatteringRapierItem.burst_multiplier);
        assertEquals(InteractionResult.SUCCESS, w.player.useItem(InteractionHand.MAIN_HAND).getResult());
        assertEquals(h - (float) (stored * multiplier), a.getHealth(), 1e-6);
        assertFalse(a.getTags().contains(MARK));
        // Cooldown in ticks, the stat in seconds times 20.
        long total = (long) (relic.getStatValue(w.player, r, ShatteringRapierItem.shattering_burst, ShatteringRapierItem.cooldown) * 20);
        assertTrue(r.isBarVisible());
        // Right after the burst the bar shows at width 0 in the purple colour.
        assertEquals(0, r.getBarWidth());
        assertEquals(0xA855F7, r.getBarColor());
        w.tick((int) total / 4);
        // A quarter of the cooldown gives 13 × quarter / total, rounded: if total were 200, 13 ×
        // 50 / 200 = 3.25 gives width 3.
        assertEquals(Math.round(13f * (total / 4) / total), r.getBarWidth());
        mc.level = null;
        assertFalse(r.isBarVisible());
        assertEquals(0, r.getBarWidth());
        mc.level = w.level;

        w.attack(a, 4);
        w.tick(1);
        assertTrue(a.getTags().contains(MARK));
        // Mark duration in ticks, the duration stat in seconds times 20.
        long dur = (long) ((float) relic.getStatValue(w.player, r, ShatteringRapierItem.dialysis, ShatteringRapierItem.duration) * 20f);
        w.tick((int) dur - 1); // still valid at its expiry tick
        assertTrue(a.getTags().contains(MARK));
        w.tick(1);
        assertFalse(a.getTags().contains(MARK));
    }

    @Test
    void barsAndTooltipsReadOnClient() {
        TestWorld w = new TestWorld();
        // Max health 40 makes the grail's capacity differ from the 20 used when no client player
        // exists.
        w.player.getAttributes().setBaseValue(Attributes.MAX_HEALTH, 40);
        ItemStack grail = w.wear(ModItems.BLOOD_GRAIL.get()), crime = w.wear(ModItems.CRIME.get());
        ItemStack slime = w.wear(ModItems.SLIME.get()), gift = w.wear(ModItems.THE_GIFT_OF_CREATION.get());
        float pool = (float) ((BloodGrailItem) grail.getItem()).getStatValue(w.player, grail, BloodGrailItem.feast, BloodGrailItem.blood_pool);
        assertFalse(grail.isBarVisible());
        for (int blood : new int[] {3, 1000}) {
            BloodGrailItem.setBlood(grail, blood);
            assertTrue(grail.isBarVisible());
            // Width is 13 × blood / (max health × blood_pool), capped at 13 by the min; 1000 blood
            // is there to reach that cap.
            assertEquals(Math.round(13 * Math.min(1f, blood / (40 * pool))), grail.getBarWidth());
        }
        assertEquals(0xBE1E2D, grail.getBarColor());

        assertEquals("Recorded damage types: 0", tip(crime));
        Zombie z = w.mob();
        // Being hit records one damage type and dealing damage records another, so the count goes
        // 0, 1, 2.
        w.hitPlayer(z, 1);
        assertEquals("Recorded damage types: 1", tip(crime));
        w.attack(z, 1);
        assertEquals("Recorded damage types: 2", tip(crime));

        SlimeItem slimeItem = (SlimeItem) slime.getItem();
        float cap = 20 * (float) slimeItem.getStatValue(w.player, slime, SlimeItem.stomach, SlimeItem.stomach_cap);
        assertFalse(slime.isBarVisible());
        ItemStack loose = new ItemStack(slimeItem); // not the worn Slime: no capacity
        for (ItemStack s : List.of(slime, loose)) SlimeItem.setStoredSaturation(s, 2f);
        assertTrue(slime.isBarVisible());
        assertEquals(Math.round(13 * Math.min(1f, 2 / cap)), slime.getBarWidth());
        assertEquals(String.format("Stored saturation: 2.0 / %.1f", cap), tip(slime));
        assertEquals(0, loose.getBarWidth());
        assertEquals(String.format("Stored saturation: 2.0 / %.1f", 0f), tip(loose));
        assertEquals(0x6F4E37, slime.getBarColor());

        TestWorld.upgrade(w.player, gift, TheGiftOfCreationItem.world, 10);
        assertFalse(gift.isBarVisible());
        // At level 10 the gift holds at most 4 charges, and with none stored the bar is hidden.
        assertEquals("Charges: 0 / 4", tip(gift));
        TheGiftOfCreationItem.setCharges(gift, 1);
        // Width is 13 × charges / 4 rounded: 1 charge gives 3.25, so 3; 3 charges give 9.75, so
        // 10.
        assertEquals(3, gift.getBarWidth());
        TheGiftOfCreationItem.setCharges(gift, 3);
        assertTrue(gift.isBarVisible());
        assertEquals(10, gift.getBarWidth());
        assertEquals("Charges: 3 / 4", tip(gift));
        assertEquals(0x77ff33, gift.getBarColor());

        BloodGrailItem.setBlood(grail, 3);
        mc.player = null; // no client player yet: 20 max health and food, the worn check skipped
        int grailWidth = grail.getBarWidth(), looseWidth = loose.getBarWidth();
        String giftTip = tip(gift);
        mc.player = w.player;
        // Without a client player the capacity uses 20 health, so 3 / (20 × pool) sets the width.
        assertEquals(Math.round(13 * Math.min(1f, 3 / (20 * pool))), grailWidth);
        float looseCap = 20 * (float) slimeItem.getStatValue(null, loose, SlimeItem.stomach, SlimeItem.stomach_cap);
        // The loose slime now gets its capacity from the stat read with a null player instead of
        // 0.
        assertEquals(Math.round(13 * Math.min(1f, 2 / looseCap)), looseWidth);
        assertEquals("Charges: 3 / 4", giftTip);
    }

    @Test
    void everyComponentComesBackSavedAndSynced() {
        TestWorld w = new TestWorld();
        // A nested stack with count 2 and its own blood value checks that components inside
        // component values survive.
        ItemStack inner = new ItemStack(ModItems.SPARK.get(), 2);
        inner.set(BLOOD_GRAIL_BLOOD.get(), 9);
        Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();
        values.put(BLOOD_GRAIL_BLOOD.get(), 7);
        values.put(FATE_COUNT.get(), 3);
        values.put(FATE_STATIC.get(), true);
        values.put(FATE_LUCK.get(), 4);
        // A repeated entry checks that the list keeps both order and duplicates.
        values.put(CRIME_RECORDED_TYPES.get(), List.of("minecraft:fall", "minecraft:fall", "a"));
        values.put(WISDOM_TIER.get(), 2);
        values.put(PHASE_WARP_CHARGES.get(), -5);
        values.put(PROTECTION_SHIELD.get(), new ProtectionShieldData(List.of(new ShieldLayer(10, true, false, 3)), 1, 500L, 900L));
        values.put(CENTURY_SHIELD_HURT_TIMES.get(), 6);
        values.put(SLIME_STORED_SATURATION.get(), 2.5f);
        values.put(CREATION_CHARGES.get(), 3);
        values.put(VOID_TARGETS.get(), List.of(new AnnihilationTarget(inner, Component.literal("Spark"))));
        values.put(VOID_EXP_BUFFER.get(), 11);
        values.put(YIN_YANG_DATA.get(), new YinYangPendantData(1.5f, 40L,
                List.of(new YinYangQueueEntry(2f, 5L, 4, 1)), List.of(new YinYangQueueEntry(3f, 6L, 2, 0))));
        values.put(COOLDOWN_TIMESTAMPS.get(), Map.of("a", new CooldownEntry(1L, 20L), "b", new CooldownEntry(4L, 8L)));
        // Fails if a put was dropped or two keys collided, keeping 15 distinct component types.
        assertEquals(15, values.size());
        ItemStack stack = new ItemStack(ModItems.PHASE.get());
        values.forEach((t, v) -> stack.set((DataComponentType<Object>) t, v));
        // Each value must match after both round trips; the message names the failing component's
        // registry id.
        for (ItemStack back : both(w, stack)) {
            values.forEach((t, v) -> assertEquals(norm(v), norm(back.get(t)), BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(t).toString()));
        }
        for (ItemStack back : both(w, new ItemStack(ModItems.FATE.get()))) { // item defaults come back
            assertEquals(0, back.get(FATE_COUNT.get()));
            assertEquals(1, back.get(FATE_LUCK.get()));
        }
        for (ItemStack back : both(w, ItemStack.EMPTY)) assertTrue(back.isEmpty());
    }

    /** The stack through its saved form, then through its network form. */
    private static List<ItemStack> both(TestWorld w, ItemStack stack) {
        ItemStack saved = ItemStack.CODEC.parse(JsonOps.INSTANCE, ItemStack.CODEC.encodeStart(JsonOps.INSTANCE, stack).getOrThrow()).getOrThrow();
        // The network codec needs the level's registry access to write registry references.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(w.level.registryAccess());
        ItemStack.STREAM_CODEC.encode(buf, stack);
        // Encoding and decoding share one buffer, so the decode reads exactly what was written.
        return List.of(saved, ItemStack.STREAM_CODEC.decode(buf));
    }

    /** Item stacks compare by identity: a target is read as its stack's item, count, blood and its name. */
    private static Object norm(Object v) {
        // Only list entries that are targets are rewritten; other entries and non-list values pass
        // through unchanged.
        return v instanceof List<?> l ? l.stream().map(e -> e instanceof AnnihilationTarget t
                ? t.template() + "/" + t.template().get(BLOOD_GRAIL_BLOOD.get()) + "/" + t.displayName() : e).toList() : v;
    }

    private String tip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.of(mc.level), lines, TooltipFlag.NORMAL);
        // Only the last tooltip line is returned, which is where these tests expect the relic's
        // status text.
        return lines.get(lines.size() - 1).getString();
    }
}
