/*
 * Mutable context keyed by a resource Identifier; the constructor records the identifier, then
 * copies its starting settings from VANILLA through applyFrom.
 */
package com.evrenor.zenamod.client.boat;

import net.minecraft.resources.Identifier;

public class StoredContext extends MutableContext {
    private final Identifier identifier;

    public StoredContext(Identifier identifier) {
        super();

        this.identifier = identifier;

        applyFrom(VANILLA);
    }

    public Identifier getIdentifier() { return this.identifier; }

    /** Sans effet pour un contexte stocké. */
    @Override
    public void switchTo() {
    }
}
