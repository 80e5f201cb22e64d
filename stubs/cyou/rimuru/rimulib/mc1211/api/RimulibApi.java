// Stand-in for RimuLib: mods built on the library announce themselves; here the announcement is logged.
package cyou.rimuru.rimulib.mc1211.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RimulibApi {

    private static final Logger LOG = LoggerFactory.getLogger("RimuLib");

    private RimulibApi() {}

    /** A mod announces itself and its version. */
    public static void connect(String modId, Class<?> modClass, String version) {
        LOG.info("{} {} connected ({})", modId, version, modClass.getName());
    }
}
