// Stand-in for The Shooting Star: the mod's start: its skill set registered with RimuLib, and its remote's sounds.
package cyou.rimuru.shootingstardemo.mc1211;

import cyou.rimuru.rimulib.mc1211.api.SkillApi;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ShootingStarDemo {

    public static final String MOD_ID = "shooting_star_demo";
    public static final Logger LOG = LoggerFactory.getLogger("The Shooting Star");

    /** The remote's skill set; null until {@link #init}. */
    public static SkillSet SET;

    private ShootingStarDemo() {}

    /** What the loader runs when the mod starts: registers the remote's skill set. Runs once. */
    public static void init() {
        if (SET != null) return;
        SET = new SkillSet(ResourceLocation.fromNamespaceAndPath(MOD_ID, "stellar_remote"), List.of(liii1iii1.values()),
                (player, skill, tuning) -> skill instanceof liii1iii1 own && lllil1ili.liiillli1l(player, own, tuning));
        SkillApi.register(SET);
        for (String sound : List.of("star_press", "star_arm")) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, sound);
            Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
        }
        LOG.info("Stellar Remote registered with {} skills", SET.skills.size());
    }
}
