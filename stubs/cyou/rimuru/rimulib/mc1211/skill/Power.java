// Stand-in for RimuLib: a skill's tuning range (min, max, initial) and its initial width.
package cyou.rimuru.rimulib.mc1211.skill;

/**
 * A slider range. {@code sized} tells the menu the skill also has a width; {@code width} is its
 * initial width.
 */
public record Power(float min, float max, float initial, boolean sized, float width) {

    /** {@code value} held within this range. */
    public float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }
}
