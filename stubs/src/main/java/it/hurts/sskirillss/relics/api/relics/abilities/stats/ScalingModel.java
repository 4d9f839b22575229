// Stand-in for Relics' scaling models: how a stat moves from its rolled value toward its target as the ability levels.
package it.hurts.sskirillss.relics.api.relics.abilities.stats;

public enum ScalingModel {
    // initial + (target - initial) * progress
    ADDITIVE,
    // initial * (target / initial) ^ progress; linear when initial is 0 or the two differ in sign
    MULTIPLICATIVE_BASE;

    // progress runs from 0 (ability level 0) to 1 (ability at its max level).
    public double apply(double initial, double target, double progress) {
        if (this == MULTIPLICATIVE_BASE && initial != 0 && target / initial > 0) {
            return initial * Math.pow(target / initial, progress);
        }
        return initial + (target - initial) * progress;
    }
}
