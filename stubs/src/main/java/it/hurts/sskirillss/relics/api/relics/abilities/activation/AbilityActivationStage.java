// Stand-in for Relics' AbilityActivationStage: the stages an activation passes to the relic.
package it.hurts.sskirillss.relics.api.relics.abilities.activation;

public enum AbilityActivationStage {
    START,
    TICK,
    END
}
