/*
 * Extends SkillKeys.register so that, after the original registration finishes, it walks every
 * skill set and adds keys into the two shadowed maps. Each new key is registered through
 * ClientPlatform and recorded in both directions, skill to key and key to skill, so lookups work
 * either way.
 */
package dev.ss05.halley.compat.v1_6_1.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import cyou.rimuru.rimulib.mc1211.client.platform.ClientPlatform;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;

import dev.ss05.halley.compat.v1_6_1.LockedSkill;

import java.util.Map;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After the skill keys register, add an unbound key for every skill of a visible set that
 * has a select warning, isn't locked and has no key yet.
 */
@Pseudo
@Mixin(targets = "cyou.rimuru.rimulib.mc1211.client.magic.SkillKeys", remap = false)
abstract class SkillKeysMixin {

    /**
     * KEYS and SKILLS must mirror each other, and every insert below writes to both.
     */
    @Shadow(remap = false) @Final private static Map<Skill, KeyMapping> KEYS;
    @Shadow(remap = false) @Final private static Map<KeyMapping, Skill> SKILLS;

    @Inject(method = "register()V", at = @At("TAIL"), require = 0, remap = false)
    private static void ss05halley$menuOnlyKeys(CallbackInfo ci) {
        for (SkillSet set : SkillSet.all()) {
            if (set.hidden) continue;
            // The category comes from the set id. For example, id foo:bar gives
            // key.category.foo.bar.
            String category = "key.category." + set.id.getNamespace() + "." + set.id.getPath();
            for (Skill skill : set.skills) {
                // The KEYS check skips skills that already have a key, so running register twice
                // adds no duplicates.
                if (skill.selectWarning() == null || skill instanceof LockedSkill || KEYS.containsKey(skill)) continue;
                // InputConstants.UNKNOWN leaves the key unbound until the player assigns one.
                KeyMapping key = ClientPlatform.get().registerKey(
                        new KeyMapping(set.keyName(skill), InputConstants.Type.KEYSYM,
                                InputConstants.UNKNOWN.getValue(), category));
                KEYS.put(skill, key);
                SKILLS.put(key, skill);
            }
        }
    }
}
