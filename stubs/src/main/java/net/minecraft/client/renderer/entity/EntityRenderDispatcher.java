/* Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each kind of entity. */
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;

public class EntityRenderDispatcher {
    private final Map<Class<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();

    public EntityRenderDispatcher(EntityModelSet models) {
        // Only players and boats get a renderer in this stub, so any other entity gives null,
        // unlike Minecraft, which has a renderer for every entity type.
        register(AbstractClientPlayer.class, new AvatarRenderer(models));
        register(AbstractBoat.class, new AbstractBoatRenderer());
    }

    /** Host: the renderer for an entity class and its subclasses. */
    public void register(Class<? extends Entity> type, EntityRenderer<?, ?> renderer) { renderers.put(type, renderer); }

    /** The renderer of the entity's class or nearest superclass; null when it has none. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> EntityRenderer<? super E, ?> getRenderer(E entity) {
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            EntityRenderer<?, ?> r = renderers.get(c);
            if (r != null) return (EntityRenderer<? super E, ?>) r;
        }
        return null;
    }
}
