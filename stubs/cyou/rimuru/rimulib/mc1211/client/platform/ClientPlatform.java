// Stand-in for RimuLib: the loader-specific client services; here, a key binding registered is handed back as it is.
package cyou.rimuru.rimulib.mc1211.client.platform;

import net.minecraft.client.KeyMapping;

public class ClientPlatform {

    private static final ClientPlatform INSTANCE = new ClientPlatform();

    public static ClientPlatform get() {
        return INSTANCE;
    }

    /** Adds a key binding to the game's controls. */
    public KeyMapping registerKey(KeyMapping key) {
        return key;
    }
}
