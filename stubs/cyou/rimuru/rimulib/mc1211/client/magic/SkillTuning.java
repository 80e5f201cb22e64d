// Stand-in for RimuLib: the tuning this client's menu sliders hold for a skill; no slider is moved here, so its defaults.
package cyou.rimuru.rimulib.mc1211.client.magic;

import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.Tuning;

public final class SkillTuning {

    private SkillTuning() {}

    public static Tuning of(Skill skill) {
        return Tuning.initial(skill);
    }
}
