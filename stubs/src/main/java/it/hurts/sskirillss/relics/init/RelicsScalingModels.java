// Stand-in for Relics' RelicsScalingModels: the registered stat scaling models, each read with get().
package it.hurts.sskirillss.relics.init;

import it.hurts.sskirillss.relics.api.relics.abilities.stats.ScalingModel;

import java.util.function.Supplier;

public class RelicsScalingModels {
    public static final Supplier<ScalingModel> ADDITIVE = () -> ScalingModel.ADDITIVE;
    public static final Supplier<ScalingModel> MULTIPLICATIVE_BASE = () -> ScalingModel.MULTIPLICATIVE_BASE;
}
