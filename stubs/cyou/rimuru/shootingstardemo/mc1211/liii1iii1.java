// Stand-in for The Shooting Star: its own skills on the remote.
package cyou.rimuru.shootingstardemo.mc1211;

import cyou.rimuru.rimulib.mc1211.skill.Power;
import cyou.rimuru.rimulib.mc1211.skill.Skill;

public enum liii1iii1 implements Skill {
    THE_SHOOTING_STAR("the_shooting_star", "The Shooting Star", 0x9FD8FF, 600, 353, 74),
    GUNGNIR("gungnir", "Gungnir", 0xFFD36B, 600, 323, 75),
    SEVEN_STARS("seven_stars", "Seven Stars", 0xC8B6FF, 600, 339, 76),
    MERIDIAN("meridian", "Meridian", 0xFF8A5C, 1200, 213, 85),
    GRAVITIA("gravitia", "Gravitia", 0x7CFFB2, 900, 240, 73),
    TESSERACT("tesseract", "Tesseract", 0x5CE1E6, 600, 200, 89);

    private final String id;
    private final String title;
    private final int color;
    private final int cooldown;
    private final int duration;
    private final int key;

    liii1iii1(String id, String title, int color, int cooldown, int duration, int key) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.cooldown = cooldown;
        this.duration = duration;
        this.key = key;
    }

    @Override public String id() { return id; }

    @Override public String title() { return title; }

    @Override public String tier() { return "The Shooting Star"; }

    @Override public int color() { return color; }

    @Override public Power power() { return new Power(0.1f, 10.0f, 1.0f, false, 0.0f); }

    @Override public int cooldown() { return cooldown; }

    public int duration() { return duration; }

    /** J, K, L, U, I and Y. */
    @Override public int defaultKey() { return key; }
}
