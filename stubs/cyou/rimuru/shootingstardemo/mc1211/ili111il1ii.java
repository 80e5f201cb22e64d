// Stand-in for The Shooting Star: one rendered frame as its effects see it.
package cyou.rimuru.shootingstardemo.mc1211;

public final class ili111il1ii {

    public ili111il1ii(float partialTick) {
    }
}
