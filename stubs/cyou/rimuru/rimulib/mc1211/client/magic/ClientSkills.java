// Stand-in for RimuLib: the skill selected in each set on this client (the remote's menu selection).
package cyou.rimuru.rimulib.mc1211.client.magic;

import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;

import java.util.HashMap;
import java.util.Map;

public final class ClientSkills {

    private static final Map<SkillSet, Skill> SELECTED = new HashMap<>();

    private ClientSkills() {}

    /** The set's selected skill; its first skill until one is picked; null for a null or empty set. */
    public static Skill selected(SkillSet set) {
        if (set == null) return null;
        Skill skill = SELECTED.get(set);
        if (skill != null && set.skills.contains(skill)) return skill;
        return set.skills.isEmpty() ? null : set.skills.get(0);
    }

    static void select(SkillSet set, Skill skill) {
        SELECTED.put(set, skill);
    }
}
