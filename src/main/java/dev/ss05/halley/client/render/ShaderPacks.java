/*
 * Answers whether a shader pack is in use by asking a loaded shader mod's API through reflection,
 * caching the API object and method after the first lookup. The first listed mod that is loaded
 * gives the answer. Any failure sets a flag that makes every later call return false.
 */
package dev.ss05.halley.client.render;

import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

/** Whether a shader pack is in use. Without a known shader mod this is simply false. */
public final class ShaderPacks {

    /** Shader mods whose API answers the question. */
    private static final String[] MODS = {"iris", "oculus"};

    private static boolean failed;

    /** The shader mod's API and its question, found once: they are asked several times a frame. */
    private static Object api;
    private static Method inUse;

    private ShaderPacks() {}

    public static boolean active() {
        // Also false before the mod list exists, but without setting failed, so a later call asks
        // again.
        if (failed || ModList.get() == null) return false;
        for (String id : MODS) {
            if (!ModList.get().isLoaded(id)) continue;
            try {
                // Asked through reflection, so nothing here links against the shader mod.
                if (inUse == null) {
                    // Both listed mods are asked through this same API class.
                    Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                    api = type.getMethod("getInstance").invoke(null);
                    inUse = type.getMethod("isShaderPackInUse");
                }
                return (Boolean) inUse.invoke(api);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                // An API that can't be reached counts as no shader pack, and isn't asked again.
                failed = true;
                return false;
            }
        }
        return false;
    }
}
