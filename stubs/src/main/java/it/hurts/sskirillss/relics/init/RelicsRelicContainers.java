// Stand-in for Relics' RelicsRelicContainers: the registered relic containers, each read with get().
package it.hurts.sskirillss.relics.init;

import it.hurts.sskirillss.relics.api.relic_containers.RelicContainer;

import java.util.function.Supplier;

public class RelicsRelicContainers {
    public static final Supplier<RelicContainer> CURIOS = () -> RelicContainer.CURIOS;
    public static final Supplier<RelicContainer> INVENTORY = () -> RelicContainer.INVENTORY;
}
