// Stand-in for RimuLib: the values a cast is tuned with, and the ranges and defaults behind them.
package cyou.rimuru.rimulib.mc1211.skill;

public record Tuning(float power, float damage, float speed, float width) {

    /** The speed range every skill with a speed slider shares. */
    private static final Power SPEED = new Power(0.1f, 5.0f, 1.0f, false, 0.0f);

    public Tuning(float power, float damage, float speed) {
        this(power, damage, speed, 0.0f);
    }

    /** Power held to the skill's power range and speed to its speed range. */
    public Tuning clampFor(Skill skill) {
        Power p = power(skill);
        Power s = speed(skill);
        return new Tuning(p == null ? power : p.clamp(power), damage, s == null ? speed : s.clamp(speed), width);
    }

    /** The skill's own defaults: initial power, full damage, speed 1 and its initial width. */
    public static Tuning initial(Skill skill) {
        Power p = power(skill);
        return new Tuning(p == null ? 1.0f : p.initial(), 1.0f, SPEED.initial(), p == null ? 0.0f : p.width());
    }

    /** The skill's power range, or null when it has none. */
    public static Power power(Skill skill) {
        return skill.power();
    }

    /** The skill's speed range, or null when it has no speed slider. */
    public static Power speed(Skill skill) {
        return skill.speedSlider() ? SPEED : null;
    }

    /** Whether a set's strikes kill outright. No set here turns it off. */
    public static boolean forceKill(String setId) {
        return true;
    }

    /** A set's cap on one hit's damage; no set here has a cap. */
    public static float maxDamage(String setId) {
        return Float.POSITIVE_INFINITY;
    }
}
