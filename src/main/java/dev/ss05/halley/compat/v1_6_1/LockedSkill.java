package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.mc1211.skill.Power;
import cyou.rimuru.rimulib.mc1211.skill.Skill;

import dev.ss05.halley.OtherAddons;

import java.util.ArrayList;
import java.util.List;

/**
 * The two TON 618 Addition skills, listed while that addon is not installed. They cannot
 * fire here: they name the addons they need, and once TON 618 Addition is installed they
 * are no longer listed.
 */
public final class LockedSkill implements Skill {

    /** One addon a locked skill needs: its mod id, and the name shown to players. */
    public record Need(String modId, String name) {

        /** Whether that addon is installed. */
        public boolean installed() {
            return OtherAddons.loaded(modId);
        }
    }

    public static final Need TON618_ADDITION =
            new Need("ton618_addition", "TON 618 Addition");
    public static final Need TON618 =
            new Need("ton618", "TON 618");
    public static final Need SS21_QUASAR =
            new Need("shooting_star_ss21", "SS-21 Quasar");

    /**
     * The order of the needs is the order missing() names them in.
     */
    public static final LockedSkill LAST_LIGHT = new LockedSkill(
            "ton618_last_light",
            "TA-01 \u00b7 Last Light",
            0xBFE0FF,
            List.of(TON618_ADDITION, TON618));

    public static final LockedSkill QUASAR_JETS = new LockedSkill(
            "ton618_quasar_jets",
            "TA-02 \u00b7 Quasar Jets",
            0xA8C8FF,
            List.of(TON618_ADDITION, TON618, SS21_QUASAR));

    private final String id;
    private final String title;
    private final int color;
    private final List<Need> needs;

    private LockedSkill(String id, String title, int color, List<Need> needs) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.needs = needs;
    }

    /** The skills to show: the two locked picks until TON 618 Addition is installed, then none. */
    static List<LockedSkill> toList() {
        // Checked on every call rather than once, so the list follows whether TON 618 Addition is
        // loaded at the moment it is asked for.
        return TON618_ADDITION.installed() ? List.of() : List.of(LAST_LIGHT, QUASAR_JETS);
    }

    public List<Need> needs() {
        return needs;
    }

    /** What this skill is missing, phrased for a sentence: "TON 618 Addition, TON 618 and SS-21 Quasar". */
    public String missing() {
        List<String> names = new ArrayList<>();
        for (Need need : needs) {
            // Keeps the order of needs, so the sentence reads main addon first.
            if (!need.installed()) names.add(need.name());
        }
        // Nothing missing still names the main addon, so refusal() and selectWarning() never read
        // "install  to use it".
        if (names.isEmpty()) return TON618_ADDITION.name();
        if (names.size() == 1) return names.get(0);
        // Three names A, B, C give "A, B and C"; two give "A and B", since the sublist then holds
        // one name and no comma is added.
        return String.join(", ", names.subList(0, names.size() - 1))
                + " and " + names.get(names.size() - 1);
    }

    /** Why it cannot fire: "TA-01 · Last Light is locked: install ... to use it". */
    public String refusal() {
        return title + " is locked: install " + missing() + " to use it";
    }

    @Override
    public String id() {
        return id;
    }

    /** Marks the entry as a locked TON 618 Addition skill. */
    public String tier() {
        return "TON 618 Addition \u00b7 locked";
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public int color() {
        return color;
    }

    public int cooldown() {
        return 0;
    }

    public int duration() {
        return 1;
    }

    /**
     * Consistent with cooldown 0 and no power: nothing here is meant to reach the cast.
     */
    public int defaultKey() {
        // No default bind: a locked skill cannot fire.
        return -1;
    }

    // Null: a locked skill has no power to tune.
    @Override
    public Power power() {
        return null;
    }

    public boolean powerSliders() {
        return false;
    }

    public boolean speedSlider() {
        return false;
    }

    @Override
    public String selectWarning() {
        return "Locked. " + title + " comes with TON 618 Addition, another addon by the SA Series' author."
                + " Install " + missing() + " to use it.";
    }

    /** The title alone, with no tier. */
    @Override
    public String toString() {
        return title;
    }
}
