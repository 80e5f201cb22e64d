// Stand-in for RimuLib: a key binding for each skill of the visible sets, registered once at client start.
package cyou.rimuru.rimulib.mc1211.client.magic;

import com.mojang.blaze3d.platform.InputConstants;

import cyou.rimuru.rimulib.mc1211.client.platform.ClientPlatform;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;

public final class SkillKeys {

    private static final Map<Skill, KeyMapping> KEYS = new HashMap<>();
    private static final Map<KeyMapping, Skill> SKILLS = new HashMap<>();

    private SkillKeys() {}

    /**
     * Registers a key for each skill of each visible set that has none yet, bound to its default key.
     * Skills with a select warning are picked in the menu only and get no key.
     */
    public static void register() {
        for (SkillSet set : SkillSet.all()) {
            if (set.hidden) continue;
            String category = "key.category." + set.id.getNamespace() + "." + set.id.getPath();
            for (Skill skill : set.skills) {
                if (skill.selectWarning() != null || KEYS.containsKey(skill)) continue;
                int code = skill.defaultKey() >= 0 ? skill.defaultKey() : InputConstants.UNKNOWN.getValue();
                KeyMapping key = ClientPlatform.get().registerKey(
                        new KeyMapping(set.keyName(skill), InputConstants.Type.KEYSYM, code, category));
                KEYS.put(skill, key);
                SKILLS.put(key, skill);
            }
        }
    }
}
