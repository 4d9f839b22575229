// Stand-in for Minecraft's client main: starts a single-player world with the mods loaded, runs a few ticks and
// prints what registered. `--geckolib` tells the start that GeckoLib is installed.
package net.minecraft.client.main;

import java.util.Arrays;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class Main {
    /**
     * Of the arguments only --geckolib is read; Minecraft's client Main instead parses launch
     * options such as --username and --gameDir and opens the game window.
     */
    public static void main(String[] args) {
        IntegratedServer server = IntegratedServer.start(Arrays.asList(args).contains("--geckolib"), 0L);
        server.tick(20);
        System.out.println("Mods: " + ModList.get().getModIds());
        for (ModContainer mod : FMLLoader.load(ModList.get().isLoaded(FMLLoader.GECKOLIB))) {
            if (!Arrays.asList("minecraft", "neoforge", "relics", "curios").contains(mod.getModId())) print(mod.getModId());
        }
        System.out.println("Payloads for the client: " + PayloadRegistrar.clientbound().keySet());
        System.out.println("Ticked " + server.level().getGameTime() + " ticks; " + server.player().getName()
                + " has " + server.player().getHealth() + " health");
    }

    private static void print(String modId) {
        Registry<Item> items = BuiltInRegistries.ITEM;
        var ids = items.entrySet().stream().filter(e -> e.getKey().location().getNamespace().equals(modId)).toList();
        System.out.println(modId + " items (" + ids.size() + "):");
        ids.forEach(e -> System.out.println("  " + e.getKey().location() + " = "
                + Component.translatable(e.getValue().getDescriptionId()).getString()));
        var components = BuiltInRegistries.DATA_COMPONENT_TYPE.entrySet().stream()
                .filter(e -> e.getKey().location().getNamespace().equals(modId)).map(e -> e.getKey().location().toString()).toList();
        System.out.println(modId + " data components (" + components.size() + "): " + components);
    }
}
