/*
 * Declares the mod's custom item data components and the immutable record types stored in them,
 * under the "somerelics" namespace. Each component pairs a persistent codec, which saves the value
 * with the item stack, with a stream codec, which sends it to clients. The nested records are
 * value types: every "with" method returns a new copy, and the stored value never changes in
 * place. Records give equality by field, which is what stack comparisons use. The components exist
 * only after REGISTRAR is attached to the mod event bus during startup.
 */
package com.ts.somerelics.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {
	/**
	 * Every holder below resolves only after registration has run. Reading one earlier, for
	 * example from a static initializer in another class, fails because the holder is not yet
	 * bound.
	 */
	public static final DeferredRegister.DataComponents REGISTRAR =
			DeferredRegister.createDataComponents("somerelics");

	/**
	 * Each ID string is written into saved item data. Renaming an ID makes existing stacks lose
	 * the value. VAR_INT uses fewer bytes for small non-negative numbers, such as 1 byte for
	 * 0–127. Any negative number takes 5 bytes.
	 */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BLOOD_GRAIL_BLOOD =
            REGISTRAR.registerComponentType("blood_grail_blood", builder ->
                    builder.persistent(Codec.INT)
                           .networkSynchronized(ByteBufCodecs.VAR_INT));
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> FATE_COUNT =
			REGISTRAR.registerComponentType("fate_count", builder ->
					builder.persistent(Codec.INT)
							.networkSynchronized(ByteBufCodecs.VAR_INT));
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> FATE_STATIC =
	        REGISTRAR.registerComponentType("fate_static", builder ->
	                builder.persistent(Codec.BOOL)
	                        .networkSynchronized(ByteBufCodecs.BOOL));
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> FATE_LUCK =
	        REGISTRAR.registerComponentType("fate_luck", builder ->
	                builder.persistent(Codec.INT)
	                       .networkSynchronized(ByteBufCodecs.VAR_INT));
	/**
	 * On disk this is a plain list of strings. On the wire each string is sent as UTF-8 behind a
	 * length prefix.
	 */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<String>>> CRIME_RECORDED_TYPES =
			REGISTRAR.registerComponentType("crime_recorded_types", builder ->
					builder.persistent(Codec.STRING.listOf())
							.networkSynchronized(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list() )));
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> WISDOM_TIER =
	        REGISTRAR.registerComponentType("wisdom_tier", builder ->
	                builder.persistent(Codec.INT)
	                       .networkSynchronized(ByteBufCodecs.VAR_INT));
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> PHASE_WARP_CHARGES =
	        REGISTRAR.registerComponentType("phase_warp_charges", builder ->
	                builder.persistent(Codec.INT)
	                       .networkSynchronized(ByteBufCodecs.VAR_INT));
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<ProtectionShieldData>> PROTECTION_SHIELD =
	        REGISTRAR.registerComponentType("protection_shield", builder ->
	                builder.persistent(ProtectionShieldData.CODEC)
	                       .networkSynchronized(ProtectionShieldData.STREAM_CODEC));
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CENTURY_SHIELD_HURT_TIMES =
	        REGISTRAR.registerComponentType("century_shield_hurt_times", builder ->
	                builder.persistent(Codec.INT)
	                       .networkSynchronized(ByteBufCodecs.VAR_INT));
	/**
	 * FLOAT is always 4 bytes on the wire, unlike the variable-length integer encodings used
	 * elsewhere.
	 */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> SLIME_STORED_SATURATION =
	        REGISTRAR.registerComponentType("slime_stored_saturation", builder ->
	                builder.persistent(Codec.FLOAT)
	                       .networkSynchronized(ByteBufCodecs.FLOAT));
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CREATION_CHARGES =
	        REGISTRAR.registerComponentType("creation_charges", builder ->
	                builder.persistent(Codec.INT)
	                       .networkSynchronized(ByteBufCodecs.VAR_INT));
	/**
	 * Sync runs the same Codec through registry-aware encoding instead of
	 * AnnihilationTarget.STREAM_CODEC. Item stacks need registry lookups to encode, which is why
	 * the plain ByteBuf codecs are not used here.
	 */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<AnnihilationTarget>>> VOID_TARGETS =
	        REGISTRAR.registerComponentType("void_targets", builder ->
	                builder.persistent(AnnihilationTarget.CODEC.listOf())
	                       .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(AnnihilationTarget.CODEC.listOf())));
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> VOID_EXP_BUFFER =
	        REGISTRAR.registerComponentType("void_exp_buffer", builder ->
	                builder.persistent(Codec.INT)
	                       .networkSynchronized(ByteBufCodecs.VAR_INT));
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<YinYangPendantData>> YIN_YANG_DATA =
	        REGISTRAR.registerComponentType("yin_yang_data", builder ->
	                builder.persistent(YinYangPendantData.CODEC)
	                       .networkSynchronized(YinYangPendantData.STREAM_CODEC));
	/**
	 * Built with the plain builder rather than registerComponentType, but it ends up as the same
	 * kind of component. On the client the map is rebuilt as a HashMap, so key order is not kept.
	 */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Map<String, CooldownEntry>>> COOLDOWN_TIMESTAMPS =
	        REGISTRAR.register("cooldown_timestamps", () ->
	                DataComponentType.<Map<String, CooldownEntry>>builder()
	                       .persistent(Codec.unboundedMap(Codec.STRING, CooldownEntry.CODEC))
	                       .networkSynchronized(ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, CooldownEntry.STREAM_CODEC))
	                       .build());

	/**
	 * Holds one shield layer. Each codec field name, such as "dur", is a saved key. A missing key
	 * makes decoding fail, because fieldOf makes every field required.
	 */
	public record ShieldLayer(int dur, boolean broken, boolean dd, int dmg) {
		public static final Codec<ShieldLayer> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.INT.fieldOf("dur").forGetter(ShieldLayer::dur),
				Codec.BOOL.fieldOf("broken").forGetter(ShieldLayer::broken),
				Codec.BOOL.fieldOf("dd").forGetter(ShieldLayer::dd),
				Codec.INT.fieldOf("dmg").forGetter(ShieldLayer::dmg)
		).apply(instance, ShieldLayer::new));

		/**
		 * The field order here sets the wire layout. The client and server must agree on this
		 * order, so it must not be changed on one side only.
		 */
		public static final StreamCodec<ByteBuf, ShieldLayer> STREAM_CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_INT, ShieldLayer::dur,
				ByteBufCodecs.BOOL, ShieldLayer::broken,
				ByteBufCodecs.BOOL, ShieldLayer::dd,
				ByteBufCodecs.VAR_INT, ShieldLayer::dmg,
				ShieldLayer::new
		);

		/**
		 * Each wither copies the three other fields unchanged, so chained calls such as
		 * withDur(0).withBroken(true) give a new layer and leave the original as it was.
		 */
		public ShieldLayer withDur(int newDur) { return new ShieldLayer(newDur, this.broken, this.dd, this.dmg); }
		public ShieldLayer withBroken(boolean newBroken) { return new ShieldLayer(this.dur, newBroken, this.dd, this.dmg); }
		public ShieldLayer withDd(boolean newDd) { return new ShieldLayer(this.dur, this.broken, newDd, this.dmg); }
		public ShieldLayer withDmg(int newDmg) { return new ShieldLayer(this.dur, this.broken, this.dd, newDmg); }
	}

	/**
	 * Groups the shield layers with an "act" index and two tick-style timestamps. The layers list
	 * is stored as passed: withLayers does not copy it, unlike the yin-yang queue setters.
	 */
	public record ProtectionShieldData(List<ShieldLayer> layers, int act, long endTime, long cooldownUntil) {
		/**
		 * The default state has no layers, act -1 and both times at zero. On the wire, the -1
		 * costs 5 bytes as a VAR_INT.
		 */
		public static final ProtectionShieldData EMPTY = new ProtectionShieldData(List.of(), -1, 0L, 0L);

		public static final Codec<ProtectionShieldData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				ShieldLayer.CODEC.listOf().fieldOf("layers").forGetter(ProtectionShieldData::layers),
				Codec.INT.fieldOf("act").forGetter(ProtectionShieldData::act),
				Codec.LONG.fieldOf("end_time").forGetter(ProtectionShieldData::endTime),
				Codec.LONG.fieldOf("cooldown_until").forGetter(ProtectionShieldData::cooldownUntil)
		).apply(instance, ProtectionShieldData::new));

		public static final StreamCodec<ByteBuf, ProtectionShieldData> STREAM_CODEC = StreamCodec.composite(
				ShieldLayer.STREAM_CODEC.apply(ByteBufCodecs.list()), ProtectionShieldData::layers,
				ByteBufCodecs.VAR_INT, ProtectionShieldData::act,
				ByteBufCodecs.VAR_LONG, ProtectionShieldData::endTime,
				ByteBufCodecs.VAR_LONG, ProtectionShieldData::cooldownUntil,
				ProtectionShieldData::new
		);

		/**
		 * Only a positive endTime counts. With EMPTY (endTime 0) or any negative value, this
		 * returns false.
		 */
		public boolean isOverclock() { return this.endTime > 0; }

		public ProtectionShieldData withLayers(List<ShieldLayer> list) { return new ProtectionShieldData(list, act, endTime, cooldownUntil); }
		public ProtectionShieldData withAct(int a) { return new ProtectionShieldData(layers, a, endTime, cooldownUntil); }
		public ProtectionShieldData withEndTime(long et) { return new ProtectionShieldData(layers, act, et, cooldownUntil); }
		public ProtectionShieldData withCooldownUntil(long cu) { return new ProtectionShieldData(layers, act, endTime, cu); }
	}

	/**
	 * Pairs an item stack with a display name. ItemStack.CODEC rejects empty stacks, so a target
	 * holding an empty template cannot be saved or synced through VOID_TARGETS.
	 */
	public record AnnihilationTarget(ItemStack template, Component displayName) {
		public static final Codec<AnnihilationTarget> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				ItemStack.CODEC.fieldOf("template").forGetter(AnnihilationTarget::template),
				ComponentSerialization.CODEC.fieldOf("display_name").forGetter(AnnihilationTarget::displayName)
		).apply(instance, AnnihilationTarget::new));

		/**
		 * Uses the registry-aware buffer type because both the item stack and the chat component
		 * need registry access to encode.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, AnnihilationTarget> STREAM_CODEC = StreamCodec.composite(
				ItemStack.STREAM_CODEC, AnnihilationTarget::template,
				ComponentSerialization.STREAM_CODEC, AnnihilationTarget::displayName,
				AnnihilationTarget::new
		);
	}

	/**
	 * Describes one entry in a queue: totalAmount is spread over totalIntervals steps starting at
	 * startTime, and processed counts the steps done so far. Only processed has a wither, so
	 * advancing an entry keeps its other three fields.
	 */
	public record YinYangQueueEntry(float totalAmount, long startTime, int totalIntervals, int processed) {
		public static final Codec<YinYangQueueEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.FLOAT.fieldOf("total_amount").forGetter(YinYangQueueEntry::totalAmount),
				Codec.LONG.fieldOf("start_time").forGetter(YinYangQueueEntry::startTime),
				Codec.INT.fieldOf("total_intervals").forGetter(YinYangQueueEntry::totalIntervals),
				Codec.INT.fieldOf("processed").forGetter(YinYangQueueEntry::processed)
		).apply(instance, YinYangQueueEntry::new));

		public static final StreamCodec<ByteBuf, YinYangQueueEntry> STREAM_CODEC = StreamCodec.composite(
				ByteBufCodecs.FLOAT, YinYangQueueEntry::totalAmount,
				ByteBufCodecs.VAR_LONG, YinYangQueueEntry::startTime,
				ByteBufCodecs.VAR_INT, YinYangQueueEntry::totalIntervals,
				ByteBufCodecs.VAR_INT, YinYangQueueEntry::processed,
				YinYangQueueEntry::new
		);

		public YinYangQueueEntry withProcessed(int p) { return new YinYangQueueEntry(totalAmount, startTime, totalIntervals, p); }
	}

	/**
	 * Holds a float damage total, a timestamp, and two independent queues of YinYangQueueEntry.
	 */
	public record YinYangPendantData(float storedYangDamage, long unLastTime,
									 List<YinYangQueueEntry> healQueue,
									 List<YinYangQueueEntry> hurtQueue) {
		/**
		 * The zero state: no stored damage, time 0 and two empty immutable queues.
		 */
		public static final YinYangPendantData EMPTY = new YinYangPendantData(0f, 0L, List.of(), List.of());

		/**
		 * The saved keys are the snake_case names below. Changing any of them orphans data already
		 * saved under the old key.
		 */
		public static final Codec<YinYangPendantData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.FLOAT.fieldOf("stored_yang_damage").forGetter(YinYangPendantData::storedYangDamage),
				Codec.LONG.fieldOf("un_last_time").forGetter(YinYangPendantData::unLastTime),
				YinYangQueueEntry.CODEC.listOf().fieldOf("heal_queue").forGetter(YinYangPendantData::healQueue),
				YinYangQueueEntry.CODEC.listOf().fieldOf("hurt_queue").forGetter(YinYangPendantData::hurtQueue)
		).apply(instance, YinYangPendantData::new));

		public static final StreamCodec<ByteBuf, YinYangPendantData> STREAM_CODEC = StreamCodec.composite(
				ByteBufCodecs.FLOAT, YinYangPendantData::storedYangDamage,
				ByteBufCodecs.VAR_LONG, YinYangPendantData::unLastTime,
				YinYangQueueEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), YinYangPendantData::healQueue,
				YinYangQueueEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), YinYangPendantData::hurtQueue,
				YinYangPendantData::new
		);

		public YinYangPendantData withStoredYangDamage(float v) { return new YinYangPendantData(v, unLastTime, healQueue, hurtQueue); }
		public YinYangPendantData withUnLastTime(long v) { return new YinYangPendantData(storedYangDamage, v, healQueue, hurtQueue); }
		/**
		 * List.copyOf stores an unmodifiable snapshot. Later edits to the caller's list do not
		 * reach the component, and a null element throws.
		 */
		public YinYangPendantData withHealQueue(List<YinYangQueueEntry> q) { return new YinYangPendantData(storedYangDamage, unLastTime, List.copyOf(q), hurtQueue); }
		public YinYangPendantData withHurtQueue(List<YinYangQueueEntry> q) { return new YinYangPendantData(storedYangDamage, unLastTime, healQueue, List.copyOf(q)); }
	}

	/**
	 * Holds one cooldown as a start and end time. Entries are looked up by the string keys of
	 * COOLDOWN_TIMESTAMPS.
	 */
	public record CooldownEntry(long startTime, long endTime) {
		public static final Codec<CooldownEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Codec.LONG.fieldOf("start_time").forGetter(CooldownEntry::startTime),
				Codec.LONG.fieldOf("end_time").forGetter(CooldownEntry::endTime)
		).apply(instance, CooldownEntry::new));

		/**
		 * VAR_LONG takes 1 byte for values 0–127 but 10 bytes for any negative value.
		 */
		public static final StreamCodec<ByteBuf, CooldownEntry> STREAM_CODEC = StreamCodec.composite(
				ByteBufCodecs.VAR_LONG, CooldownEntry::startTime,
				ByteBufCodecs.VAR_LONG, CooldownEntry::endTime,
				CooldownEntry::new
		);
	}
}
