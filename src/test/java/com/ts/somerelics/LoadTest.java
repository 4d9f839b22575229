/*
 * Starts a TestWorld and checks that the mod is loaded, that its namespace holds 20 items and 15
 * data component types, that its clientbound payloads are exactly three, and that FoodData carries
 * the IFoodDataBridge interface; then it kills the player to show a death listener reacting.
 */
package com.ts.somerelics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ts.somerelics.core.ModItems;
import com.ts.somerelics.item.BloodGrailItem;
import com.ts.somerelics.util.IFoodDataBridge;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodData;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/**
 * Job 1: the start loads the mod, registers its content, its handlers listen and its mixins apply.
 */
class LoadTest {

    @Test
    void startRegistersEverythingAndHandlersListen() {
        TestWorld world = new TestWorld();
        assertTrue(ModList.get().isLoaded("somerelics"));
        assertEquals(20, BuiltInRegistries.ITEM.entrySet().stream()
                .filter(e -> e.getKey().location().getNamespace().equals("somerelics")).count());
        assertEquals(15, BuiltInRegistries.DATA_COMPONENT_TYPE.entrySet().stream()
                .filter(e -> e.getKey().location().getNamespace().equals("somerelics")).count());
        // List equality also checks order, so these payloads must keep this registration order.
        assertEquals(List.of("somerelics:fate_totem", "somerelics:totem", "somerelics:sync_entity_marks"),
                PayloadRegistrar.clientbound().keySet().stream().map(Object::toString).toList());
        assertInstanceOf(IFoodDataBridge.class, (Object) new FoodData());

        // A posted death reaches the Blood Grail's listener, which empties the pool.
        var grail = world.wear(ModItems.BLOOD_GRAIL.get());
        BloodGrailItem.setBlood(grail, 5);
        // die goes through the normal death path rather than just setting health, so an empty pool
        // shows that the grail's listener received the event.
        world.player.die(world.player.damageSources().generic());
        assertEquals(0, BloodGrailItem.getBlood(grail));
    }
}
