package dev.ss05.halley.client.render;

import net.neoforged.fml.ModList;

/** Whether a shader pack is in use. Without a known shader mod this is simply false. */
public final class ShaderPacks {

    /** Shader mods whose API answers the question. */
    private static final String[] MODS = {"iris", "oculus"};

    private static boolean failed;

    private ShaderPacks() {}

    public static boolean active() {
        if (failed || ModList.get() == null) return false;
        for (String id : MODS) {
            if (!ModList.get().isLoaded(id)) continue;
            try {
                // Asked through reflection, so nothing here links against the shader mod.
                Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                Object instance = api.getMethod("getInstance").invoke(null);
                return (Boolean) api.getMethod("isShaderPackInUse").invoke(instance);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                // An API that can't be reached counts as no shader pack, and isn't asked again.
                failed = true;
                return false;
            }
        }
        return false;
    }
}
