/*
 * Registers the mod's items under the "somerelics" namespace, one DeferredItem per item. Each
 * supplier builds its item's single instance when the registry event fires, and only once ITEMS is
 * registered on the mod event bus. The string IDs become the saved item IDs, so renaming one
 * breaks stacks already in worlds. Every holder is typed as DeferredItem<Item>, so code that needs
 * an item's own class must cast.
 */
package com.ts.somerelics.core;

import com.ts.somerelics.item.BloodGrailItem;
import com.ts.somerelics.item.BookOfWisdomItem;
import com.ts.somerelics.item.CrimeItem;
import com.ts.somerelics.item.DreamcatcherItem;
import com.ts.somerelics.item.FateItem;
import com.ts.somerelics.item.FissureItem;
import com.ts.somerelics.item.PhaseItem;
import com.ts.somerelics.item.PotOfGreedItem;
import com.ts.somerelics.item.PowerSaw.PowerSawFactory;
import com.ts.somerelics.item.ProtectionItem;
import com.ts.somerelics.item.ShatteringRapierItem;
import com.ts.somerelics.item.ShieldOfTheCenturyItem;
import com.ts.somerelics.item.SlimeItem;
import com.ts.somerelics.item.SparkItem;
import com.ts.somerelics.item.TheGiftOfCreationItem;
import com.ts.somerelics.item.TheInfiniteItem;
import com.ts.somerelics.item.TheVoidOfChaosItem;
import com.ts.somerelics.item.TimeItem;
import com.ts.somerelics.item.UnlimitModuleItem;
import com.ts.somerelics.item.YinYangPendantItem;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
	/**
	 * Any holder below can be read only after item registration has run. Calling get() earlier
	 * throws, because the value is not yet bound.
	 */
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("somerelics");
	/**
	 * The ID "yinyang_pendant" has no underscore between yin and yang, unlike the constant's name.
	 * Lookups and data files must use the ID exactly as written here.
	 */
	public static final DeferredItem<Item> YIN_YANG_PENDANT = ITEMS.register("yinyang_pendant",() -> new YinYangPendantItem());
	public static final DeferredItem<Item> SHIELD_OF_THE_CENTURY = ITEMS.register("shield_of_the_century",() -> new ShieldOfTheCenturyItem());
	public static final DeferredItem<Item> BLOOD_GRAIL = ITEMS.register("blood_grail",() -> new BloodGrailItem());
	public static final DeferredItem<Item> SPARK = ITEMS.register("spark",() -> new SparkItem());
	public static final DeferredItem<Item> SHATTERING_RAPIER = ITEMS.register("shattering_rapier",() -> new ShatteringRapierItem());
	public static final DeferredItem<Item> THE_VOID_OF_CHAOS = ITEMS.register("the_void_of_chaos",() -> new TheVoidOfChaosItem());
	public static final DeferredItem<Item> TIME = ITEMS.register("time",() -> new TimeItem());
	public static final DeferredItem<Item> THE_INFINITE = ITEMS.register("the_infinite",() -> new TheInfiniteItem());
	public static final DeferredItem<Item> FISSURE = ITEMS.register("fissure",() -> new FissureItem());
	public static final DeferredItem<Item> CRIME = ITEMS.register("crime",() -> new CrimeItem());
	public static final DeferredItem<Item> FATE = ITEMS.register("fate",() -> new FateItem());
	public static final DeferredItem<Item> SLIME = ITEMS.register("slime",() -> new SlimeItem());
	public static final DeferredItem<Item> THE_GIFT_OF_CREATION = ITEMS.register("the_gift_of_creation", () -> new TheGiftOfCreationItem());
	public static final DeferredItem<Item> PHASE = ITEMS.register("phase",() -> new PhaseItem());
	public static final DeferredItem<Item> POT_OF_GREED = ITEMS.register("pot_of_greed", () -> new PotOfGreedItem());
	/**
	 * This item is built by a factory method instead of a constructor. The factory runs at
	 * registration time in the same way as the constructor lambdas.
	 */
	public static final DeferredItem<Item> POWER_SAW = ITEMS.register("power_saw", PowerSawFactory::create);
	public static final DeferredItem<Item> BOOK_OF_WISDOM = ITEMS.register("book_of_wisdom", () -> new BookOfWisdomItem());
	public static final DeferredItem<Item> PROTECTION = ITEMS.register("protection", () -> new ProtectionItem());
	public static final DeferredItem<Item> DREAMCATCHER = ITEMS.register("dreamcatcher", () -> new DreamcatcherItem());
	public static final DeferredItem<Item> UNLIMIT_MODULE = ITEMS.register("unlimit_module",() -> new UnlimitModuleItem());
}
