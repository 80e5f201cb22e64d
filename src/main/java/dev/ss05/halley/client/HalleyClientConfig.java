/*
 * Builds the client config spec once, in a static block, with three sections: choices, client and
 * convergence. Each value is exposed through a typed getter and, where the client changes it, a
 * setter. Getters go through get(), which returns a hard-coded fallback before the spec is loaded
 * or when the read throws IllegalStateException. Setters go through set(), which writes the value
 * and saves, or does nothing before the config loads. The getters' fallbacks repeat the defaults
 * given to the builder, so the two must change together.
 */
package dev.ss05.halley.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The client config: the player's choices, the film and sound settings, and the Convergence card's picks. Every
 * getter falls back to its default while the config isn't loaded; every setter stores the value and saves.
 */
public final class HalleyClientConfig {

    /** How strong impact frames are; OFF turns them off. */
    public enum ImpactFrames {
        /**
         * strength is a multiplier: HalleyFx multiplies it into the impact frames' strength and
         * skips them when the result is 0.
         */
        OFF(0F), SOFT(0.5F), FULL(1F);

        public final float strength;

        ImpactFrames(float strength) {
            this.strength = strength;
        }
    }

    /** The screen shake during your own Convergence: all of it, the Shooting Star's camera shake held, or none. */
    public enum ConvergenceShake {
        FULL, HOLD, OFF;

        public ConvergenceShake next() {
            // Steps through the values in declaration order and wraps around: FULL, HOLD, OFF,
            // then FULL again.
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /** Convergence's film: one tableau per weapon on a panel wall, or a live split screen. */
    public enum ConvergenceFilm {
        PANELS, SPLIT;

        public ConvergenceFilm next() {
            // Alternates PANELS and SPLIT.
            return values()[(ordinal() + 1) % values().length];
        }
    }

    public static final ModConfigSpec SPEC;

    /**
     * Handles into SPEC, assigned once in the static block and passed to get() as suppliers or to
     * set() for writing.
     */
    private static final ModConfigSpec.BooleanValue NO_COOLDOWN, EVAC_LIFT, EPIC, CLOSE_MENU, TITLE_CARDS, IMPERIAL,
            LUNA_MUSIC, STACK_MUSIC, PLATES_FOLDED, RING;
    private static final ModConfigSpec.EnumValue<ImpactFrames> IMPACT_FRAMES;
    private static final ModConfigSpec.EnumValue<ConvergenceShake> SHAKE;
    private static final ModConfigSpec.EnumValue<ConvergenceFilm> FILM;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> CONVERGENCE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Where each value lands depends on the push/pop pairs around it; the choices section
        // holds what is sent to the server.
        b.comment("Your choices, sent to the server (it may forbid some).").push("choices");
        NO_COOLDOWN = b.comment("No Cooldown (N in the Stellar Remote's menu), where the server allows it.")
                .define("no_cooldown", false);
        EVAC_LIFT = b.comment("Lift yourself clear of your own strike (L).").define("evac_lift", true);
        EPIC = b.comment("Luna in Epic mode (G on Luna's card).").define("epic", false);
        b.pop();
        b.comment("What you see and hear.").push("client");
        CLOSE_MENU = b.comment("Leave the Stellar Remote's menu right after a pick.").define("close_menu_on_pick", false);
        TITLE_CARDS = b.comment("Show the title cards over the strike films.").define("title_cards", true);
        IMPERIAL = b.comment("Feet and miles instead of metres and kilometres.").define("imperial", false);
        LUNA_MUSIC = b.comment("Play the strikes' music (M).").define("music", true);
        STACK_MUSIC = b.comment("Let a new strike's music play over one still playing.").define("stack_music", false);
        IMPACT_FRAMES = b.comment("Impact frames at the big hits.").defineEnum("impact_frames", ImpactFrames.FULL);
        b.pop();
        b.comment("Stellar Convergence's card.").push("convergence");
        CONVERGENCE = b.comment("The ticked weapon skill ids, in tick order.")
                .defineList("weapons", List.of(), o -> o instanceof String);
        RING = b.comment("Strike in a ring around the mark instead of on one point.").define("ring", true);
        SHAKE = b.comment("Screen shake during your own Convergence.").defineEnum("shake", ConvergenceShake.FULL);
        FILM = b.comment("Convergence's film.").defineEnum("film", ConvergenceFilm.PANELS);
        PLATES_FOLDED = b.comment("Fold the card's plates away, leaving its keys free.").define("plates_folded", false);
        b.pop();
        // Built after the last pop, so every handle above belongs to this one spec.
        SPEC = b.build();
    }

    private HalleyClientConfig() {}

    private static <T> T get(Supplier<T> value, T fallback) {
        // Reads are refused before load; the catch also returns the fallback if a read still
        // throws IllegalStateException.
        if (!SPEC.isLoaded()) return fallback;
        try {
            return value.get();
        } catch (IllegalStateException notLoaded) {
            return fallback;
        }
    }

    private static <T> void set(ModConfigSpec.ConfigValue<T> value, T v) {
        try {
            value.set(v);
            // Every setter saves at once, so each toggle in the menu is stored straight away.
            SPEC.save();
        } catch (IllegalStateException notLoaded) {
            // Nothing to save into before the config loads.
        }
    }

    public static boolean noCooldown() { return get(NO_COOLDOWN, false); }
    public static void setNoCooldown(boolean on) { set(NO_COOLDOWN, on); }
    public static boolean evacLift() { return get(EVAC_LIFT, true); }
    public static void setEvacLift(boolean on) { set(EVAC_LIFT, on); }
    public static boolean epic() { return get(EPIC, false); }
    public static void setEpic(boolean on) { set(EPIC, on); }

    public static boolean closeMenuOnPick() { return get(CLOSE_MENU, false); }
    public static boolean titleCards() { return get(TITLE_CARDS, true); }
    public static boolean imperial() { return get(IMPERIAL, false); }
    public static boolean lunaMusic() { return get(LUNA_MUSIC, true); }
    public static void setLunaMusic(boolean on) { set(LUNA_MUSIC, on); }
    public static boolean stackMusic() { return get(STACK_MUSIC, false); }
    public static ImpactFrames impactFrames() { return get(IMPACT_FRAMES, ImpactFrames.FULL); }
    public static boolean platesFolded() { return get(PLATES_FOLDED, false); }

    public static List<String> convergence() {
        // Copied into a new ArrayList, so callers can change the returned list without touching
        // the config's value.
        return new ArrayList<>(get(CONVERGENCE, List.<String>of()));
    }

    public static void setConvergence(List<String> ids) { set(CONVERGENCE, ids); }
    public static boolean convergenceRing() { return get(RING, true); }
    public static void setConvergenceRing(boolean ring) { set(RING, ring); }
    public static ConvergenceShake convergenceShake() { return get(SHAKE, ConvergenceShake.FULL); }
    public static void setConvergenceShake(ConvergenceShake shake) { set(SHAKE, shake); }
    public static ConvergenceFilm convergenceFilm() { return get(FILM, ConvergenceFilm.PANELS); }
    public static void setConvergenceFilm(ConvergenceFilm film) { set(FILM, film); }
}
