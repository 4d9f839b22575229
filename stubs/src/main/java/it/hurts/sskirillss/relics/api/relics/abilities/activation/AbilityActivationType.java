// Stand-in for Relics' AbilityActivationType: what pressing an ability's key does besides calling the relic.
package it.hurts.sskirillss.relics.api.relics.abilities.activation;

public enum AbilityActivationType {
    CYCLE_MODE,
    INSTANTANEOUS
}
