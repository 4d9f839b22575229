// Stand-in for Relics' VisibilityState: how a tooltip shows a part of an ability; kept, never shown.
package it.hurts.sskirillss.relics.api.relics;

public enum VisibilityState {
    OBFUSCATED
}
