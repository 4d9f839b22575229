// Stand-in for Relics' AbilityReference: one ability (or synergy) card: where its relic stack is, and the ability id.
package it.hurts.sskirillss.relics.api.relic_containers;

public record AbilityReference(StackReference stackReference, String ability, boolean isSynergy) {
}
