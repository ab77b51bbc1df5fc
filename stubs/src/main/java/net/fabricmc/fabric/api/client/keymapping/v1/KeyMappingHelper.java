/* Stand-in for Fabric API's KeyMappingHelper: keeps the registered mappings for the host. */
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Fabric also rejects another mapping with the same translation key; this does not.
        if (MAPPINGS.contains(mapping)) throw new IllegalArgumentException("Key mapping already registered");
        MAPPINGS.add(mapping);
        return mapping;
    }

    /** Host: the mappings in registration order. */
    public static List<KeyMapping> getKeyMappings() { return Collections.unmodifiableList(MAPPINGS); }
}
