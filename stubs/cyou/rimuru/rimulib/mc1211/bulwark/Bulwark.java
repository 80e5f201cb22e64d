// Stand-in for RimuLib: land protection asked before terrain is changed; no protection rules exist here.
package cyou.rimuru.rimulib.mc1211.bulwark;

import net.minecraft.server.level.ServerLevel;

public final class Bulwark {

    private Bulwark() {}

    /** Whether column (x, z) is protected from change. No rule protects anything here. */
    public static boolean spares(ServerLevel level, int x, int z) {
        return false;
    }
}
