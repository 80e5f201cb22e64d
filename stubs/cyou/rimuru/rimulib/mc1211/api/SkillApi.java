// Stand-in for RimuLib: registering skill sets, hooks on their registration, and extending them with other mods' skills.
package cyou.rimuru.rimulib.mc1211.api;

import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class SkillApi {

    private record Hook(String setId, Consumer<SkillSet> action) {}

    private static final List<Hook> HOOKS = new ArrayList<>();

    private SkillApi() {}

    /**
     * Registers a set, as its mod does at start-up, and runs the hooks waiting for it.
     */
    public static void register(SkillSet set) {
        SkillSet.register(set);
        for (Hook hook : List.copyOf(HOOKS)) {
            if (matches(set, hook.setId())) hook.action().accept(set);
        }
    }

    /** Runs {@code action} for the set {@code setId} once it registers, or now if it already has. */
    public static void whenRegistered(String setId, Consumer<SkillSet> action) {
        HOOKS.add(new Hook(setId, action));
        for (SkillSet set : SkillSet.all()) {
            if (matches(set, setId)) action.accept(set);
        }
    }

    private static boolean matches(SkillSet set, String setId) {
        return set.id.getNamespace().equals(setId) || set.id.toString().equals(setId);
    }

    /** The set holding {@code skill}, or null. */
    public static SkillSet setOf(Skill skill) {
        return SkillSet.of(skill);
    }

    /** Appends {@code skills} to {@code set}; casting any of them goes to {@code caster}. */
    public static void extend(SkillSet set, Skill[] skills, SkillSet.Caster caster) {
        for (Skill skill : skills) set.add(skill, caster);
    }

    /** The skill's index in its set, which is also its key slot; -1 when in no set. */
    public static int index(Skill skill) {
        return SkillSet.indexOf(skill);
    }
}
