// Stand-in for RimuLib: the list of mods built on the library.
package cyou.rimuru.rimulib.mc1211.api;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RimulibApi {

    private static final Logger LOG = LoggerFactory.getLogger("RimuLib");
    private static final Map<String, String> CONNECTED = new LinkedHashMap<>();

    private RimulibApi() {}

    /** A mod announces itself and its version. */
    public static void connect(String modId, Class<?> modClass, String version) {
        CONNECTED.put(modId, version);
        LOG.info("{} {} connected ({})", modId, version, modClass.getName());
    }
}
