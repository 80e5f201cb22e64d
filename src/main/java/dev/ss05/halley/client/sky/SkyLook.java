/*
 * One strike's sky tint for a frame, together with the rule for merging several strikes into one
 * look.
 */
package dev.ss05.halley.client.sky;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/**
 * How one strike tints the sky this frame. Amounts run from 0 (none) upward; the directions are unit vectors
 * from the camera.
 *
 * @param cover       how far the sky darkens
 * @param dust        dust thrown up into the sky
 * @param aurora      the aurora veil left after a storm
 * @param veil        the red veil after a coronal mass ejection lands
 * @param smoke       smoke and ash drifting across the sky
 * @param flash       a flash lighting the whole sky
 * @param glowToward  where the glow comes from
 * @param glow        how bright that glow is
 * @param glowSpread  how wide the glow spreads (1 for strikes)
 * @param bodyToward  where a body in the sky (comet or moon) stands, or zero
 * @param haze        the haze that dims the stars
 * @param pattern     the pattern index of the aurora, 0..1023
 * @param sunsetShift ticks the time of day is pushed toward sunset
 * @param kind        whose look it is: 0 Halley, 1 Luna, 2 Proxima
 */
public record SkyLook(float cover, float dust, float aurora, float veil, float smoke, float flash,
                      Vec3 glowToward, float glow, float glowSpread, Vec3 bodyToward, float haze,
                      long pattern, float sunsetShift, int kind) {

    /** Both looks in one: the stronger of each amount, the glow and pattern of whichever leads them. */
    public SkyLook with(@Nullable SkyLook o) {
        if (o == null) return this;
        // A tie keeps this look's glow direction and spread.
        boolean glows = o.glow > glow;
        // Leading is judged on four amounts only. Example: this has cover 0.5 and aurora 0, o has
        // cover 0.2 and aurora 0.6; o leads (0.8 against 0.5), so pattern and kind come from o,
        // while cover stays 0.5 as the larger.
        boolean leads = o.cover + o.aurora + o.veil + o.flash > cover + aurora + veil + flash;
        // bodyToward keeps the longer vector, so any body wins over the zero vector that means
        // none.
        return new SkyLook(Math.max(cover, o.cover), Math.max(dust, o.dust), Math.max(aurora, o.aurora),
                Math.max(veil, o.veil), Math.max(smoke, o.smoke), Math.max(flash, o.flash),
                glows ? o.glowToward : glowToward, Math.max(glow, o.glow), glows ? o.glowSpread : glowSpread,
                o.bodyToward.lengthSqr() > bodyToward.lengthSqr() ? o.bodyToward : bodyToward,
                Math.max(haze, o.haze), leads ? o.pattern : pattern, Math.max(sunsetShift, o.sunsetShift),
                leads ? o.kind : kind);
    }
}
