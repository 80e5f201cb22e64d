// Stand-in for RimuLib: the loader-specific client services; here, key bindings kept in a list.
package cyou.rimuru.rimulib.mc1211.client.platform;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public class ClientPlatform {

    private static final ClientPlatform INSTANCE = new ClientPlatform();

    private final List<KeyMapping> keys = new ArrayList<>();

    public static ClientPlatform get() {
        return INSTANCE;
    }

    /** Adds a key binding to the game's controls. */
    public KeyMapping registerKey(KeyMapping key) {
        keys.add(key);
        return key;
    }
}
