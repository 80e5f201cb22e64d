package dev.ss05.halley.compat.v1_6_1;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import cyou.rimuru.rimulib.mc1211.skill.Power;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;
import cyou.rimuru.rimulib.mc1211.skill.Tuning;

import dev.ss05.halley.NoCooldown;
import dev.ss05.halley.ProximaConfig;
import dev.ss05.halley.world.ProximaStrike;
import dev.ss05.halley.world.SolarFlares;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The operator's remote: {@code /ssa strike <skill>} casts any addon skill as the
 * caller, aimed where they look or at {@code /ssa strike <skill> at <x y z>}, with the
 * cooldown bypassed, through the skill set's own cast.
 *
 * <p>{@code /ssa flare} schedules a solar flare near the caller, and {@code /ssa zones}
 * lists or clears Proxima's radiation zones in the caller's world.
 *
 * <p>There is no cap: {@code power}, {@code damage} and {@code speed} are used exactly as
 * given, and values past the skill's own range only bring a warning.
 */
final class StrikeCommand {

    /** Shown in red when the skill's own range is passed. */
    private static final String WARNING =
            "No limits: values past the remote's own range can freeze or crash the server.";

    /** Thrown when the strike never started, so the command fails instead of reporting success. */
    private static final SimpleCommandExceptionType FAILED =
            new SimpleCommandExceptionType(Component.literal("The skill didn't cast (see the message above)."));

    private StrikeCommand() { }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 is needed for every branch below.
        dispatcher.register(Commands.literal("ssa").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .executes(StrikeCommand::help)
                .then(Commands.literal("strike").executes(StrikeCommand::help)
                        .then(Commands.argument("skill", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(SkillSet.all().stream()
                                        .filter(set -> !set.hidden).flatMap(set -> set.skills.stream())
                                        // A locked skill cannot cast, so it is not suggested.
                                        .filter(skill -> !(skill instanceof LockedSkill))
                                        .map(Skill::id), b))
                                .executes(c -> strike(c, false, 0))
                                .then(tuned(false))
                                .then(Commands.literal("at")
                                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                                .executes(c -> strike(c, true, 0))
                                                .then(tuned(true))))))
                .then(Commands.literal("flare").executes(StrikeCommand::help)
                        .then(Commands.argument("tier", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        new String[] {"minor", "major", "cataclysm"}, b))
                                .executes(c -> flare(c, ProximaConfig.tuning().warningSeconds()))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 600))
                                        .executes(c -> flare(c, IntegerArgumentType.getInteger(c, "seconds"))))))
                .then(Commands.literal("zones").executes(StrikeCommand::listZones)
                        .then(Commands.literal("list").executes(StrikeCommand::listZones))
                        .then(Commands.literal("clear").executes(c -> {
                            // The count of cleared zones is also the command's result, 0 when
                            // none.
                            int cleared = ProximaStrike.clearZones(c.getSource().getLevel());
                            c.getSource().sendSuccess(
                                    () -> Component.literal("Cleared " + cleared
                                            + " radiation zone(s) in this world."), true);
                            return cleared;
                        }))));
    }

    /** Lists Proxima's radiation zones in the caller's world. */
    private static int listZones(CommandContext<CommandSourceStack> c) {
        List<String> lines = ProximaStrike.zoneLines(c.getSource().getLevel());
        c.getSource().sendSuccess(() -> Component.literal(lines.isEmpty()
                ? "No radiation zones in this world."
                : lines.size() + " radiation zone(s) in this world:"), false);
        for (String line : lines) {
            c.getSource().sendSuccess(() -> Component.literal("  " + line), false);
        }
        // The result is the number of zones, 0 when none.
        return lines.size();
    }

    /** Schedules a flare of the named tier: minor, major or cataclysm. */
    private static int flare(CommandContext<CommandSourceStack> c, int seconds) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        // Lower-cased with Locale.ROOT, so "MAJOR" matches whatever the server's locale.
        int tier = switch (StringArgumentType.getString(c, "tier").toLowerCase(Locale.ROOT)) {
            case "minor" -> 1;
            case "major" -> 2;
            case "cataclysm" -> 3;
            // The argument is any word, so tiers are only checked here; anything else is rejected.
            default -> throw new SimpleCommandExceptionType(
                    Component.literal("A flare is minor, major or cataclysm")).create();
        };
        SolarFlares.schedule(player, tier, seconds);
        return 1;
    }

    /**
     * The optional {@code power}, {@code damage} and {@code speed}, each only after the
     * one before; what is left out is the skill's own default.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> tuned(boolean at) {
        // floatArg(0.01) rejects zero and negative power and speed while parsing. Damage is a word
        // so that it can take "inf", and damage() checks it instead.
        return Commands.argument("power", FloatArgumentType.floatArg(0.01F))
                .executes(c -> strike(c, at, 1))
                .then(Commands.argument("damage", StringArgumentType.word())
                        .executes(c -> strike(c, at, 2))
                        .then(Commands.argument("speed", FloatArgumentType.floatArg(0.01F))
                                .executes(c -> strike(c, at, 3))));
    }

    /** The usage card, for a bare {@code /ssa}, {@code /ssa strike} or {@code /ssa flare}. */
    private static int help(CommandContext<CommandSourceStack> c) {
        c.getSource().sendSuccess(() -> Component.literal(
                "/ssa strike <skill> [at <x y z>] [power] [damage|inf] [speed]: casts a remote skill"
                        + " as you, aimed where you look (or at x y z), with no cooldown. Unset values are the skill's defaults."), false);
        c.getSource().sendSuccess(() -> Component.literal(
                "/ssa flare <minor|major|cataclysm> [seconds]: a solar flare near you, announced to your world"
                        + " first (seconds: the warning, else the config's warning_seconds)."), false);
        c.getSource().sendSuccess(() -> Component.literal(
                "/ssa zones [list|clear]: Proxima's radiation zones in your world: where they are and how"
                        + " long they have left, or clear them all."), false);
        c.getSource().sendSuccess(() -> Component.literal(WARNING).withStyle(ChatFormatting.RED), false);
        return 1;
    }

    private static int strike(CommandContext<CommandSourceStack> c, boolean at, int given)
            throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(c, "skill");
        Skill skill = SkillSet.all().stream().filter(set -> !set.hidden)
                .flatMap(set -> set.skills.stream())
                .filter(s -> s.id().equalsIgnoreCase(id) && !(s instanceof LockedSkill)).findFirst().orElseThrow(
                        () -> new SimpleCommandExceptionType(Component.literal("No remote skill called " + id)).create());
        // The skill's own defaults, replaced by each of the three the command names.
        Tuning base = Tuning.initial(skill);
        // given only counts arguments this path defined; reading one that was not typed would
        // throw.
        float power = given >= 1 ? FloatArgumentType.getFloat(c, "power") : base.power();
        float damage = given >= 2 ? damage(StringArgumentType.getString(c, "damage")) : base.damage();
        float speed = given >= 3 ? FloatArgumentType.getFloat(c, "speed") : base.speed();
        // Width has no command word, so it always stays the skill's default.
        Tuning tuning = new Tuning(power, damage, speed, base.width());
        // No cap is enforced, but warn in red when the skill's own range is passed.
        Power powerRange = Tuning.power(skill);
        Power speedRange = Tuning.speed(skill);
        // A null range means the skill has no such slider, so it is not checked. Power below its
        // range is not warned about; speed is checked both ways.
        if ((powerRange != null && power > powerRange.max()) || (speedRange != null && (speed > speedRange.max() || speed < speedRange.min()))) {
            // Broadcast, so other operators also see the warning.
            c.getSource().sendSuccess(() -> Component.literal(WARNING).withStyle(ChatFormatting.RED), true);
        }
        // Hand the requested spot, if any, to the cast while it runs.
        StrikeAim.set(at ? Vec3Argument.getVec3(c, "pos") : null);
        // The finally clears both even if the cast throws, so neither the cooldown bypass nor the
        // aim outlives this one cast.
        NoCooldown.forced(true);
        boolean cast;
        try {
            cast = SkillSet.of(skill).cast(player, skill, tuning);
        } finally {
            NoCooldown.forced(false);
            StrikeAim.set(null);
        }
        // A cast that returns false makes the command fail rather than report success.
        if (!cast) throw FAILED.create();
        String where = at ? String.format(Locale.ROOT, " at %.1f %.1f %.1f",
                Vec3Argument.getVec3(c, "pos").x, Vec3Argument.getVec3(c, "pos").y,
                Vec3Argument.getVec3(c, "pos").z) : "";
        c.getSource().sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                "%s%s (power %s, damage %s, speed %s)",
                skill.title(), where, power, Float.isInfinite(damage) ? "inf" : damage, speed)), true);
        return 1;
    }

    /**
     * A damage word: infinity as {@code inf} or the infinity sign, else a number above
     * zero. Anything else, unparseable or not above zero, is rejected.
     */
    private static float damage(String word) throws CommandSyntaxException {
        if (word.equalsIgnoreCase("inf") || word.equals("\u221E")) return Float.POSITIVE_INFINITY;
        try {
            // parseFloat also takes forms such as "1e3" and "Infinity"; the latter passes as
            // infinite damage.
            float value = Float.parseFloat(word);
            if (value > 0F && !Float.isNaN(value)) return value;
        } catch (NumberFormatException ignored) {
            // Falls through to the one error below.
        }
        // Zero, negative, NaN and unparseable words all end here.
        throw new SimpleCommandExceptionType(Component.literal("Damage is a number above 0, or inf")).create();
    }
}
