// Stand-in for RimuLib: a mod's list of skills on the remote, and its cast dispatch to whoever added each skill.
package cyou.rimuru.rimulib.mc1211.skill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class SkillSet {

    /** Casts one skill of a set; true when the cast went ahead. */
    @FunctionalInterface
    public interface Caster {
        boolean cast(ServerPlayer player, Skill skill, Tuning tuning);
    }

    /** Registered sets, in registration order. */
    private static final List<SkillSet> ALL = new ArrayList<>();

    public ResourceLocation id;
    /** A hidden set gets no keys and is left out of the menu. */
    public boolean hidden;
    /** Every skill of the set, in menu order: the owner's, then those other mods added. */
    private List<Skill> rows;
    /** The menu's list: a read-only view of the rows. */
    public List<Skill> skills;

    private final Caster owner;
    private final Map<Skill, Caster> added = new HashMap<>();

    /** A set whose own skills are cast by {@code owner}. Its string id is the namespace of {@code id}. */
    public SkillSet(ResourceLocation id, List<? extends Skill> own, Caster owner) {
        this.id = id;
        this.rows = new ArrayList<>(own);
        this.skills = Collections.unmodifiableList(rows);
        this.owner = owner;
    }

    /** Registers the set (RimuLib's registry; reached through SkillApi.register). */
    public static synchronized void register(SkillSet set) {
        if (!ALL.contains(set)) ALL.add(set);
    }

    /** Appends {@code skill} to the rows; its casts go to {@code caster}. */
    public synchronized void add(Skill skill, Caster caster) {
        if (!rows.contains(skill)) rows.add(skill);
        added.put(skill, caster);
    }

    public static Collection<SkillSet> all() {
        return List.copyOf(ALL);
    }

    /** The registered set holding {@code skill}, or null. */
    public static SkillSet of(Skill skill) {
        for (SkillSet set : ALL) {
            if (set.rows.contains(skill)) return set;
        }
        return null;
    }

    /** The registered set with this string id (its namespace, or the whole id), or null. */
    private static SkillSet named(String setId) {
        for (SkillSet set : ALL) {
            if (set.id.getNamespace().equals(setId) || set.id.toString().equals(setId)) return set;
        }
        return null;
    }

    /** The skill's index in its set's menu list, or -1. */
    public static int indexOf(Skill skill) {
        SkillSet set = of(skill);
        return set == null ? -1 : set.skills.indexOf(skill);
    }

    /** The skill at {@code index} in set {@code setId}, or null. */
    public static Skill byIndex(String setId, int index) {
        SkillSet set = named(setId);
        return set == null || index < 0 || index >= set.skills.size() ? null : set.skills.get(index);
    }

    /** The translation key of the skill's key binding. */
    public String keyName(Skill skill) {
        return "key." + id.getNamespace() + "." + skill.id();
    }

    /** Casts {@code skill}: through the mod that added it, else through the set's owner. */
    public boolean cast(ServerPlayer player, Skill skill, Tuning tuning) {
        Caster caster = added.get(skill);
        if (caster == null) {
            if (!rows.contains(skill)) return false;
            caster = owner;
        }
        return caster.cast(player, skill, tuning);
    }
}
