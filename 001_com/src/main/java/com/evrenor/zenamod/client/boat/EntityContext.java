/*
 * Mutable context keyed by a UUID; the constructor stores the identifier, then seeds its settings
 * from VANILLA through applyFrom, and switchTo does nothing.
 */
package com.evrenor.zenamod.client.boat;

import java.util.UUID;

public class EntityContext extends MutableContext {
    private final UUID identifier;

    public EntityContext(UUID identifier) {
        super();

        this.identifier = identifier;

        applyFrom(VANILLA);
    }

    public UUID getIdentifier() { return identifier; }

    @Override
    public void switchTo() {
    }
}
