// Stand-in for RimuLib: a castable skill as the remote's menu and key bindings see it.
package cyou.rimuru.rimulib.mc1211.skill;

public interface Skill {

    String id();

    default String title() { return id(); }

    default String tier() { return ""; }

    /** RGB. */
    default int color() { return 0xFFFFFF; }

    /** The power range, or null when the skill has none. */
    default Power power() { return null; }

    /** Ticks between casts. */
    default int cooldown() { return 0; }

    /** A GLFW key code, or -1 for no default key. */
    default int defaultKey() { return -1; }

    default boolean speedSlider() { return true; }

    /** Shown by the menu when this skill is selected; null for none. */
    default String selectWarning() { return null; }
}
