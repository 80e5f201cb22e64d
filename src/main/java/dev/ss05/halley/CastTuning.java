package dev.ss05.halley;

/**
 * How hard, how damaging and how fast one cast is: our own copy of the remote's tuning, so the
 * world code never needs the skill library.
 *
 * @param power  scales every radius, 1 being the configured size
 * @param damage the damage the strike deals in its blast rings
 * @param speed  how fast the strike's clock runs, 1 being normal
 */
public record CastTuning(float power, float damage, float speed) {
	/** Power 1 and speed 1; the damage is the one random flares use. */
	public static final CastTuning DEFAULT = new CastTuning(1.0f, 60.0f, 1.0f);
}
