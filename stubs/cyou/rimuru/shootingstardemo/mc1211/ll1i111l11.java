// Stand-in for The Shooting Star: the remote's key press on the server: cooldowns, refusals and the cast.
package cyou.rimuru.shootingstardemo.mc1211;

import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;
import cyou.rimuru.rimulib.mc1211.skill.Tuning;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ll1i111l11 {

    /** Per player, the game time each skill (by its index in the set) is ready again. */
    private static final Map<UUID, long[]> COOLDOWNS = new ConcurrentHashMap<>();

    private ll1i111l11() {}

    /** A remote press reaches the server: the player's cooldowns that have run out are dropped. */
    public static void liiillli1l(ServerPlayer player) {
        long[] ready = COOLDOWNS.get(player.getUUID());
        if (ready == null) return;
        long now = player.serverLevel().getGameTime();
        if (Arrays.stream(ready).allMatch(t -> t <= now)) COOLDOWNS.remove(player.getUUID());
    }

    /**
     * Casts the skill in slot {@code skillIndex} of the remote's set, tuned to the remote's range, unless it
     * is still cooling down; a cast that goes ahead starts the skill's cooldown. {@code alternate} and
     * {@code variant} pick a form of the skill; the skills here have one form each.
     */
    public static void liiillli1l(ServerPlayer player, int skillIndex, float power, float damage, float speed,
                                  float size, boolean alternate, int variant) {
        Skill skill = SkillSet.byIndex(ShootingStarDemo.MOD_ID, skillIndex);
        if (skill == null) {
            liiillli1l(player, "The Stellar Remote has no skill in slot " + (skillIndex + 1));
            return;
        }
        long now = player.serverLevel().getGameTime();
        long[] ready = COOLDOWNS.get(player.getUUID());
        if (ready != null && skillIndex < ready.length && ready[skillIndex] > now) {
            liiillli1l(player, String.format(Locale.ROOT, "%s is recharging (%.1fs)",
                    skill.title(), (ready[skillIndex] - now) / 20.0));
            return;
        }
        SkillSet set = SkillSet.of(skill);
        if (!set.cast(player, skill, new Tuning(power, damage, speed, size).clampFor(skill))) return;
        if (skill.cooldown() > 0) {
            COOLDOWNS.compute(player.getUUID(), (id, old) -> {
                long[] next = old == null ? new long[set.skills.size()]
                        : Arrays.copyOf(old, Math.max(old.length, set.skills.size()));
                next[skillIndex] = now + (player.isCreative() ? 20 : skill.cooldown()); // creative: 1 second
                return next;
            });
        }
    }

    /** Whether this caster's casts are shown to every client; there is no such setting here. */
    public static boolean liiillli1l(UUID caster) {
        return false;
    }

    /** Tells the player, in red, why the remote refused. */
    public static void liiillli1l(ServerPlayer player, String message) {
        player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.RED));
    }

    /**
     * Stand-in only: the player presses the remote's key for skill {@code skillId}, tuned to the skill's
     * defaults. Returns false when the set has no such skill.
     */
    public static boolean press(ServerPlayer player, String skillId) {
        Skill skill = find(skillId);
        if (skill == null) return press(player, skillId, 0, 0, 0);
        Tuning t = Tuning.initial(skill);
        return press(player, skillId, t.power(), t.damage(), t.speed());
    }

    /** Stand-in only: as {@link #press(ServerPlayer, String)} with the remote's sliders at these values. */
    public static boolean press(ServerPlayer player, String skillId, float power, float damage, float speed) {
        Skill skill = find(skillId);
        if (skill == null) {
            liiillli1l(player, "The Stellar Remote has no skill called " + skillId);
            return false;
        }
        liiillli1l(player);
        liiillli1l(player, ShootingStarDemo.SET.skills.indexOf(skill), power, damage, speed,
                Tuning.initial(skill).width(), false, 0);
        return true;
    }

    private static Skill find(String skillId) {
        if (ShootingStarDemo.SET == null) return null;
        for (Skill skill : ShootingStarDemo.SET.skills) {
            if (skill.id().equalsIgnoreCase(skillId)) return skill;
        }
        return null;
    }
}
