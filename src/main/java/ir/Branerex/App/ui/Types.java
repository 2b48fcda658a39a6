/*
 * Only a holder class; its enum tags a search with one of two scopes.
 */
package ir.Branerex.App.ui;

/**
 * Shared enums of the search screens.
 */
public class Types {

    /**
     * Whether a search is domestic or international.
     */
    public enum ScopeType {
        LOCAL, INTERNATIONAL
    }
}
