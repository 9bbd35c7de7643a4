/*
 * Hands out one shared instance of each data layer. Each instance is created on the first call to
 * its accessor and then reused for the rest of the process. Every accessor is synchronized on the
 * class, so two threads that call it at the same moment still get the same instance.
 * getPreviewInfo is a shortcut through the content layer.
 */
package me.dwnld.core.gateway;

import me.dwnld.App;
import me.dwnld.core.gateway.layers.ApiLayer;
import me.dwnld.core.gateway.layers.ContentLayer;
import me.dwnld.core.gateway.layers.DatabaseLayer;
import me.dwnld.core.gateway.layers.InteractionLayer;
import me.dwnld.core.models.PreviewInfo;

/**
 * Static entry point to the data layers; each layer is created on first use.
 */
public final class Gateway {

    /**
     * Each field stays null until its accessor first runs, and nothing here resets it afterwards.
     */
    private static ContentLayer contentLayer;
    private static ApiLayer apiLayer;
    private static InteractionLayer interactionLayer;
    private static DatabaseLayer databaseLayer;

    private Gateway() {
    }

    public static synchronized ContentLayer content() {
        if (contentLayer == null) {
            contentLayer = new ContentLayer();
        }
        return contentLayer;
    }

    public static synchronized ApiLayer api() {
        if (apiLayer == null) {
            // App.getInstance() supplies the Context for the layers that need one, so it must
            // already be set when api() or database() is first called.
            apiLayer = new ApiLayer(App.getInstance());
        }
        return apiLayer;
    }

    public static synchronized InteractionLayer interaction() {
        if (interactionLayer == null) {
            interactionLayer = new InteractionLayer();
        }
        return interactionLayer;
    }

    public static synchronized DatabaseLayer database() {
        if (databaseLayer == null) {
            databaseLayer = new DatabaseLayer(App.getInstance());
        }
        return databaseLayer;
    }

    public static PreviewInfo getPreviewInfo() {
        return content().previewInfoGet();
    }
}
