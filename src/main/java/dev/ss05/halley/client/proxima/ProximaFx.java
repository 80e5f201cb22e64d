package dev.ss05.halley.client.proxima;

import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.StrikeMusic;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.render.GlowBatch;
import dev.ss05.halley.client.sky.SkyLook;
import dev.ss05.halley.content.HalleyContent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Proxima strike on the client: sky, world, particles, sound and screen.
 * A burning strike and a coronal mass ejection (CME) share their opening flash
 * and then diverge; the rest of the class checks which one this is.
 *
 * <p>The driving entity is reached only through {@link MoonFx.Host}.
 */
public final class ProximaFx {

	/**
	 * The constructor adds itself here. removed() and clearAll() take fx out.
	 */
	private static final List<ProximaFx> ACTIVE = new ArrayList<>();

	private static final int FLASH = 0xFFD8C8;
	private static final int CRIMSON = 0xB3122E;

	/** Tick at which the strike music starts. */
	private static final int MUSIC_AT = 60;
	/** Distance from the target within which players other than the caster hear the music. */
	private static final double MUSIC_RANGE = 1500;

	public final ProximaPlan plan;
	/** Whether the local player cast the strike. */
	public final boolean mine;
	private final MoonFx.Host host;
	private final RandomSource random;
	private final float particles;
	/** Ticks from the current time of day to sunset; zero while the sun is already setting. */
	private final long toSunset;

	private double frontSide = Double.NaN;
	private double lastWave;
	private StrikeMusic music;

	public ProximaFx(MoonFx.Host host, int casterId, Vec3 target, long seed, int[] packed) {
		this.host = host;
		this.plan = new ProximaPlan(target, seed, ProximaParams.decode(packed));
		var minecraft = Minecraft.getInstance();
		this.mine = minecraft.player != null && minecraft.player.getId() == casterId;
		this.random = RandomSource.create(seed);
		var particleSetting = minecraft.options.particles().get();
		// ALL keeps every particle, DECREASED about half, anything else about an eighth.
		this.particles = particleSetting == ParticleStatus.ALL ? 1 : (particleSetting == ParticleStatus.DECREASED ? 0.45F : 0.12F);
		long t = minecraft.level == null ? 6000 : Math.floorMod(minecraft.level.getDayTime(), 24000L);
		// Ticks to tick 12700 of the day, zero between 12200 and 13200. For example, t = 6000
		// gives 6700, and t = 13500 wraps to 23200. With no level, t is taken as 6000.
		this.toSunset = (t >= 12200 && t < 13200) ? 0 : Math.floorMod(12700 - t, 24000L);
		ACTIVE.add(this);
	}

	public static List<ProximaFx> active() {
		return ACTIVE;
	}

	// ── aurora storms ──────────────────────────────────────────────────────
	// The veil left behind by a strike, centred on where it came down.
	private record Aurora(ClientLevel level, Vec3 centre, long from, long until, long seed) {
	}

	private static final List<Aurora> AURORAS = new ArrayList<>();
	/** How long an aurora lasts: a day and a half. */
	private static final long AURORA_TICKS = 36000;

	public static boolean auroras() {
		return !AURORAS.isEmpty();
	}

	/**
	 * The active veil for this camera, or null. Strength decays with distance
	 * from the storm's centre: you see the aurora where it happened.
	 */
	public static SkyLook aurora(float partialTick, Vec3 camera) {
		var level = Minecraft.getInstance().level;
		if (AURORAS.isEmpty() || level == null) return null;
		// Drops storms from another level and those past their end.
		AURORAS.removeIf(a -> a.level() != level || level.getGameTime() > a.until());
		// Only visible against a dark sky.
		float night = Mth.clamp(level.getStarBrightness(partialTick) * 2, 0, 1);
		float best = 0;
		Aurora shown = null;
		for (var a : AURORAS) {
			double away = Math.hypot(camera.x - a.centre().x, camera.z - a.centre().z);
			// Fades in over a minute, holds, and fades out over the last 6000 ticks.
			float since = (level.getGameTime() - a.from());
			// Full strength within 1200 blocks, gone beyond 2000. 600 ticks in, the fade-in is
			// 0.5. The fade-out ends at 36000, matching AURORA_TICKS.
			float strength = smooth(since / 1200.0) * (1 - smooth((since - 30000.0) / 6000.0)) * (1 - smooth((away - 1200) / 800.0));
			if (strength > best) {
				best = strength;
				shown = a;
			}
		}
		// Too faint to see is treated as no veil.
		if (shown == null || night * best <= 0.002F) return null;
		// seed & 1023 keeps the pattern index in 0..1023.
		return new SkyLook(0, 0, 0.9F * night * best, 0, 0, 0,
				new Vec3(0, 1, 0), 0, 0, Vec3.ZERO, 0, shown.seed() & 1023, 0, 2);
	}

	// ── radiation ──────────────────────────────────────────────────────────
	// Zones a CME leaves behind, marked by rising particles and a hum at the rim.
	private record Zone(ClientLevel level, Vec3 centre, double radius, long from, long until) {
	}

	private static final List<Zone> ZONES = new ArrayList<>();

	public static void tickZones() {
		var minecraft = Minecraft.getInstance();
		var level = minecraft.level;
		if (ZONES.isEmpty() || level == null) return;
		ZONES.removeIf(z -> z.level() != level || level.getGameTime() > z.until());
		Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
		var random = level.getRandom();
		for (Zone zone : ZONES) {
			double away = Math.hypot(camera.x - zone.centre().x, camera.z - zone.centre().z);
			if (away > zone.radius() + 64) continue;
			// The fraction of the zone's life left. A zone with until = Long.MAX_VALUE stays near
			// 1. The max(1, …) guards a zero-length zone.
			float left = 1 - (float) (level.getGameTime() - zone.from()) / Math.max(1, zone.until() - zone.from());
			// Particles near the camera, thinning out as the zone runs down.
			int n = Math.round(10 * left);
			for (int i = 0; i < n; i++) {
				double a = random.nextDouble() * Math.PI * 2;
				// The square root spreads points evenly over the disc's area rather than bunching
				// them at the centre.
				double r = Math.sqrt(random.nextDouble()) * zone.radius();
				double x = zone.centre().x + Math.cos(a) * r, z = zone.centre().z + Math.sin(a) * r;
				// Points over 48 blocks from the camera are dropped, so n is only an upper bound.
				if (Math.hypot(x - camera.x, z - camera.z) > 48) continue;
				double y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z)) + 0.2;
				level.addParticle(random.nextFloat() < 0.8F ? new DustParticleOptions(new Vector3f(0.95F, 0.15F, 0.35F), 0.9F)
								: ParticleTypes.END_ROD,
						x, y, z, 0, 0.03 + random.nextDouble() * 0.04, 0);
			}
			// A hum at the rim every 50 ticks.
			if (Math.abs(away - zone.radius()) < 12 && level.getGameTime() % 50 == 0)
				minecraft.getSoundManager().play(new net.minecraft.client.resources.sounds.SimpleSoundInstance(
						HalleyContent.HUM.get().getLocation(), SoundSource.AMBIENT,
						0.5F * left, 0.5F, SoundInstance.createUnseededRandom(), false, 0,
						SoundInstance.Attenuation.NONE, 0, 0, 0, true));
		}
	}

	// ── the needle ─────────────────────────────────────────────────────────

	/**
	 * A spinning compass heading in [0, 1) while a CME front is near the
	 * camera, or -1 otherwise.
	 */
	public static float compassSpin(int seed) {
		var minecraft = Minecraft.getInstance();
		if (ACTIVE.isEmpty() || minecraft.level == null) return -1;
		Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
		for (ProximaFx fx : ACTIVE) {
			float t = fx.host.clock(0);
			if (!fx.plan.params.cme() || !(t >= ProximaPlan.FRONT && t <= 610)) continue;
			// Written as !(… < 3000) so a NaN distance also skips.
			if (!(fx.plan.horizontal(camera.x, camera.z) < 3000)) continue;
			double s = System.nanoTime() / 1e9;
			// Uses wall-clock time, about 1.7 turns a second. The seed offsets one needle from
			// another.
			double wander = 1.7 * s + seed * 0.618 + 0.15 * Math.sin(s * 5.3 + seed);
			return (float) (wander - Math.floor(wander));
		}
		return -1;
	}

	public static void clearAll() {
		// removed() takes itself out of ACTIVE, so iterate over a copy.
		for (ProximaFx fx : List.copyOf(ACTIVE)) fx.removed();
		ACTIVE.clear();
	}

	public void removed() {
		ACTIVE.remove(this);
		if (music != null) {
			Minecraft.getInstance().getSoundManager().stop(music);
			music = null;
		}
		if (soundtrack != null) {
			Minecraft.getInstance().getSoundManager().stop(soundtrack);
			soundtrack = null;
		}
	}

	public float time(float partialTick) {
		return host.clock(partialTick);
	}

	public float filmWeight() {
		return host.filmWeight();
	}

	public float filmTime(float partialTick) {
		return host.filmTime(partialTick);
	}

	/** One client tick. {@code time} is the strike's tick number. */
	public void tick(Minecraft minecraft, ClientLevel level, int time) {
		Vec3 target = plan.target;
		Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
		double scorch = plan.params.scorchRadius();
		boolean charged = plan.params.cme();

		// The caster hears the remote's sound.
		if (time == ProximaPlan.PRESS && mine) {
			var tell = host.remoteSound(true);
			if (tell != null) play(tell, camera, 0.06F, 1F);
		}
		// The caster hears the music at any distance.
		if (time == MUSIC_AT && HalleyClientConfig.lunaMusic()
				&& (mine || camera.distanceTo(target) <= MUSIC_RANGE))
			music = StrikeMusic.play("proxima_music", host, MUSIC_AT, () -> time(0), () -> !ACTIVE.contains(this));
		// Once filming starts, the film soundtrack starts with it, unless the
		// film is already past its opening.
		if (!soundtrackAsked) {
			float film = host.filmTime(0);
			if (!Float.isNaN(film)) {
				soundtrackAsked = true;
				// Only a film still in its first 10 ticks gets the soundtrack. soundtrackAsked
				// stays set, so this is decided once.
				if (film < 10) soundtrack = StrikeMusic.film("proxima_film", host, 0, () -> host.filmTime(0),
						() -> !ACTIVE.contains(this) || Float.isNaN(host.filmTime(0)));
			}
		}
		// Read once per tick. While the soundtrack plays, strike sounds below are skipped.
		boolean scored = scored();

		if (time == ProximaPlan.FLASH) {
			if (!scored) play(HalleyContent.PROXIMA_FLASH.get(), camera, plan.params.burns() ? 0.06F : 0.03F, 1F);
			// Without a CME the aurora starts with the flash.
			if (!charged) {
				long now = level.getGameTime();
				AURORAS.add(new Aurora(level, target, now, now + AURORA_TICKS, plan.seed));
			}
		}
		// Flames and smoke around a camera under a burning strike.
		boolean underIt = plan.horizontal(camera.x, camera.z) < scorch * 1.25;
		if (plan.params.burns() && time > ProximaPlan.FLASH && time < 420 && underIt) {
			for (int i = 0; i < count(5); i++) {
				Vec3 at = camera.add(gauss(14), gauss(4) - 2, gauss(14));
				particle(level, random.nextFloat() < 0.6F ? ParticleTypes.SMALL_FLAME : ParticleTypes.SMOKE,
						at, 0, 0.03 + random.nextFloat() * 0.05, 0);
			}
		}

		// ── charged: the front ─────────────────────────────────────────────
		if (charged && time == ProximaPlan.FRONT && !scored)
			roar = play(HalleyContent.PROXIMA_FRONT.get(), camera, 0.06F, 1F);
		// The roar is stopped at 498 whatever the strike kind, one tick after the inhale starts.
		if (time == ProximaPlan.HUSH && roar != null) {
			minecraft.getSoundManager().stop(roar);
			roar = null;
		}
		if (charged && time == 497 && !scored)
			play(HalleyContent.PROXIMA_INHALE.get(), target, 1F, 1F);
		if (charged && time == ProximaPlan.IMPACT) {
			// impact: aurora, radiation zone, sound, shake and fire
			long now = level.getGameTime();
			AURORAS.add(new Aurora(level, target, now, now + AURORA_TICKS, plan.seed));
			int radiation = plan.params.radiationTicks();
			if (radiation != 0)
				ZONES.add(new Zone(level, target, plan.params.bowlRadius() * 1.3,
						now, radiation == -1 ? Long.MAX_VALUE : now + radiation));
			if (!scored) play(HalleyContent.PROXIMA_IMPACT.get(), target, 1F, 1F);
			host.shake(target, 0.6F, scorch * 3);
			level.addParticle(ParticleTypes.EXPLOSION_EMITTER, true, target.x, target.y + 1, target.z, 0, 0, 0);
			// a bowl with fire in it, thrown outward
			double bowl = plan.params.bowlRadius();
			for (int i = 0; i < count(220); i++) {
				double a = random.nextDouble() * Math.PI * 2;
				Vec3 out = new Vec3(Math.cos(a), 0, Math.sin(a));
				Vec3 at = target.add(out.scale(bowl * (0.3 + 0.4 * random.nextDouble())))
						.add(0, 1 + random.nextDouble() * 2, 0);
				Vec3 v = out.scale(1.2 + random.nextDouble() * 1.8).add(0, 0.1 + random.nextDouble() * 0.3, 0);
				particle(level, random.nextFloat() < 0.7F ? ParticleTypes.FLAME : ParticleTypes.LAVA, at, v.x, v.y, v.z);
			}
		}

		// Crossing the front's shell plays a sound and shakes the camera.
		if (charged && time >= ProximaPlan.FRONT && time <= ProximaPlan.IMPACT) {
			double side = camera.distanceTo(plan.frontCentre(time)) - ProximaPlan.FRONT_RADIUS;
			// frontSide starts as NaN, so the first tick never counts as a crossing. Only a move
			// from outside the shell (positive) to inside triggers.
			if (frontSide > 0 && side <= 0) {
				if (!scored) play(HalleyContent.PROXIMA_WAVE.get(), camera, 0.07F, 0.8F);
				host.shake(camera, 0.35F, 80);
			}
			frontSide = side;
			// flames while the camera is close to the shell
			if (Math.abs(side) < 60) {
				for (int i = 0; i < count(8); i++) {
					Vec3 at = camera.add(gauss(12), gauss(5), gauss(12));
					particle(level, random.nextFloat() < 0.5F ? ParticleTypes.FLAME : ParticleTypes.SMALL_FLAME,
							at, gauss(0.08), random.nextDouble() * 0.1, gauss(0.08));
				}
			}
		}

		// ── the shockwave ──────────────────────────────────────────────────
		double wave = charged ? plan.waveRadius(time) : 0;
		double away = plan.horizontal(camera.x, camera.z);
		// lastWave starts at 0 and is updated every tick, so this fires once, on the tick the
		// ring's radius first reaches the camera's distance.
		if (charged && time > ProximaPlan.IMPACT && lastWave < away && wave >= away && away < plan.waveReach()) {
			if (!scored) play(HalleyContent.PROXIMA_WAVE.get(), camera, 0.08F, 1F);
			host.shake(camera, 0.5F, 60);
		}
		lastWave = wave;
		// While the film shows the wide shot, the camera keeps shaking.
		boolean wide = host.filmWeight() > 0.5F && time >= 542 && time < 662;
		// Every fourth tick during the wide shot.
		if (charged && wide && time % 4 == 0) host.shake(camera, 0.18F, 400);
		// Debris where the wave passes near the camera.
		if (wave > 0 && wave < plan.waveReach() && (wide || Math.abs(wave - away) < 90)) {
			double facing = Math.atan2(camera.z - target.z, camera.x - target.x);
			// the wide shot spreads the debris further around the ring
			double spread = wide ? 1.1 : Math.min(1, 60 / Math.max(1, wave));
			for (int i = 0; i < count(wide ? 36 : 14); i++) {
				double a = facing + gauss(spread);
				// just ahead of the ring
				double x = target.x + Math.cos(a) * (wave + 3), z = target.z + Math.sin(a) * (wave + 3);
				double ground = groundAt(level, x, z, target.y);
				// Trees shed their blocks, flame and smoke; elsewhere the ground
				// smokes and burns.
				BlockState tree = treeTop(level, x, z, ground);
				if (tree != null) {
					var bits = new BlockParticleOption(ParticleTypes.BLOCK, tree);
					Vec3 at = new Vec3(x, ground + 1 + random.nextDouble() * 5, z);
					for (int k = 0; k < 6; k++) {
						double speed = 0.6 + random.nextDouble() * 0.9;
						particle(level, bits, at.add(gauss(1.5), gauss(1), gauss(1.5)),
								Math.cos(a) * speed, 0.25 + random.nextDouble() * 0.5, Math.sin(a) * speed);
					}
					particle(level, ParticleTypes.FLAME, at, Math.cos(a) * 0.4, 0.2, Math.sin(a) * 0.4);
					particle(level, ParticleTypes.LARGE_SMOKE, at, Math.cos(a) * 0.3, 0.25, Math.sin(a) * 0.3);
					continue;
				}
				Vec3 at = new Vec3(x, ground + 0.5, z);
				float pick = random.nextFloat();
				particle(level, pick < 0.45F ? ParticleTypes.CAMPFIRE_COSY_SMOKE
								: (pick < 0.8F ? ParticleTypes.FLAME : ParticleTypes.LAVA),
						at, Math.cos(a) * 0.3, 0.15 + random.nextDouble() * 0.35, Math.sin(a) * 0.3);
			}
		}
		// The CME's charge makes nearby redstone spark.
		if (charged && time >= ProximaPlan.FRONT && time < 570 && away < plan.params.scorchRadius() * 3) {
			var at = new net.minecraft.core.BlockPos.MutableBlockPos();
			// Thirty samples a tick, whatever the particle setting.
			for (int i = 0; i < 30; i++) {
				at.set(camera.x + gauss(10), camera.y + gauss(4), camera.z + gauss(10));
				var state = level.getBlockState(at);
				boolean wire = state.is(net.minecraft.world.level.block.Blocks.REDSTONE_WIRE);
				if ((wire || state.is(net.minecraft.world.level.block.Blocks.REDSTONE_LAMP)
						|| state.is(net.minecraft.world.level.block.Blocks.REDSTONE_TORCH)
						|| state.is(net.minecraft.world.level.block.Blocks.REDSTONE_WALL_TORCH)
						|| state.is(net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK))
						&& random.nextFloat() < 0.6F) {
					// Redstone wire is flat, so its sparks sit lower.
					Vec3 spark = Vec3.atCenterOf(at).add(0, wire ? -0.4 : 0, 0);
					for (int k = 0; k < 3; k++)
						particle(level, ParticleTypes.ELECTRIC_SPARK, spark, gauss(0.15), random.nextDouble() * 0.15, gauss(0.15));
					particle(level, new DustParticleOptions(new Vector3f(1F, 0.1F, 0.05F), 1.2F), spark, 0, 0.05, 0);
				}
			}
		}

		// Open water steams under the burning strike and along the passing wave.
		boolean heatNow = plan.params.burns() && time >= ProximaPlan.FLASH && time < 430
				&& away < plan.params.scorchRadius() * 1.25 || (wave > 0 && Math.abs(wave - away) < 40);
		// The && terms group before ||, so the wave clause steams water whether or not the strike
		// burns and at any time.
		if (heatNow) {
			var at = new net.minecraft.core.BlockPos.MutableBlockPos();
			for (int i = 0; i < 24; i++) {
				int x = Mth.floor(camera.x + gauss(14)), z = Mth.floor(camera.z + gauss(14));
				// WORLD_SURFACE is one above the top block, so this is the top block itself.
				at.set(x, level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, x, z) - 1, z);
				if (level.getFluidState(at).is(net.minecraft.tags.FluidTags.WATER) && level.canSeeSky(at.above())) {
					particle(level, ParticleTypes.CLOUD, Vec3.atCenterOf(at).add(0, 0.6, 0), gauss(0.02), 0.06 + random.nextDouble() * 0.08, gauss(0.02));
					if (random.nextFloat() < 0.04F)
						play(net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH, Vec3.atCenterOf(at), 0.02F, 0.6F + random.nextFloat() * 0.4F);
				}
			}
		}

		// ── the residue, after everything ──────────────────────────────────
		if (time > ProximaPlan.IMPACT && time < 730) {
			if (time % 3 == 0) {
				double a = random.nextDouble() * Math.PI * 2;
				// Smoke rises in the ring between the bowl and the char radius.
				double r = plan.params.bowlRadius() + random.nextDouble()
						* (plan.params.charRadius() - plan.params.bowlRadius());
				Vec3 at = target.add(Math.cos(a) * r, 0.5, Math.sin(a) * r);
				if (at.distanceTo(camera) < 160)
					particle(level, ParticleTypes.CAMPFIRE_COSY_SMOKE, at, 0, 0.08, 0);
			}
			if (underIt) for (int i = 0; i < count(4); i++) {
				Vec3 at = camera.add(gauss(10), random.nextDouble() * 6, gauss(10));
				particle(level, random.nextFloat() < 0.7F ? ParticleTypes.WHITE_ASH : ParticleTypes.SMALL_FLAME,
						at, 0, -0.02, 0);
			}
		}
	}

	public boolean finished(float partialTick) {
		return host.clock(partialTick) > ProximaPlan.DURATION;
	}

	// ── sky ────────────────────────────────────────────────────────────────

	/** The sky look for this strike as seen from {@code camera}. */
	public SkyLook sky(float partialTick, Vec3 camera) {
		// Clamped to 840, where finished() reports true.
		float t = Math.min(host.clock(partialTick), ProximaPlan.DURATION);
		// Weight falls off with horizontal distance from the target.
		float w = 1 - smooth((plan.horizontal(camera.x, camera.z) - 1400) / 1600);
		if (!plan.params.cme()) {
			float k = plan.params.burns() ? 1 : 0.6F;
			float cover = k * smooth((t - ProximaPlan.FLASH) / 8.0) * (1 - smooth((t - 450.0) / 60.0));
			float flash = k * 1.6F * pulse(t, ProximaPlan.FLASH, 10);
			return new SkyLook(cover * w * 0.85F, 0, 0, 0, 0, flash * w,
					new Vec3(0, 1, 0), cover * w * 0.3F, 1F, Vec3.ZERO, cover * w * 0.25F,
					plan.seed & 1023, toSunset * cover * w, 2);
		}
		// A CME: darkened sky, two flashes, a veil after impact, and a glow
		// toward the front.
		float cover = smooth((t - ProximaPlan.FLASH) / 8.0) * (1 - smooth((t - 720.0) / 120.0));
		float flash = 1.6F * pulse(t, ProximaPlan.FLASH, 10) + 1.5F * pulse(t, ProximaPlan.IMPACT, 6);
		float veil = smooth((t - 520.0) / 40.0) * (1 - smooth((t - 780.0) / 60.0));
		// the glow source drops from high above the target as the front closes in
		float front = smooth((t - ProximaPlan.FRONT) / 124.0);
		// Before impact the glow source drops from 260 to 40 blocks above the target, then sits at
		// 20.
		Vec3 at = plan.target.add(0, t <= ProximaPlan.IMPACT ? Mth.lerp(front, 260.0, 40.0) : 20.0, 0);
		Vec3 toward = at.subtract(camera);
		// Guards normalising a zero vector when the camera is at the source.
		toward = toward.lengthSqr() < 1e-6 ? new Vec3(0, 1, 0) : toward.normalize();
		// After impact the glow decays from 1.8. At t = 540 it is about 0.66.
		float glow = t <= ProximaPlan.IMPACT ? cover * (0.3F + 1.6F * front) : 1.8F * (float) Math.exp(-(t - ProximaPlan.IMPACT) / 30.0);
		// Shift the sky toward sunset, then let it recover as the storm clears.
		double wound = toSunset * cover * w;
		float rise = smooth((t - 720.0) / 120.0);
		// A wound of 12000 or more is pushed on to a full 24000 rather than back to zero, so the
		// sky recovers the shorter way round. For example, a wound of 23200 at rise 0.5 gives
		// 23600.
		double shift = wound >= 12000 ? wound + (24000 - wound) * rise : wound * (1 - rise);
		return new SkyLook(cover * w * 0.85F, 0, 0, veil * w * 0.6F, 0, flash * w,
				toward, glow * w, 1F, Vec3.ZERO, cover * w * 0.25F,
				plan.seed & 1023, (float) shift, 2);
	}

	/**
	 * Smoothstep: 0 below 0, 1 above 1, and 0.5 at 0.5.
	 */
	private static float smooth(double x) {
		double k = Mth.clamp(x, 0, 1);
		return (float) (k * k * (3 - 2 * k));
	}

	private static float pulse(double t, double at, double decay) {
		// 1 at the moment at, falling to about 0.37 after decay ticks.
		return t < at ? 0 : (float) Math.exp(-(t - at) / decay);
	}

	// ── world ──────────────────────────────────────────────────────────────

	/**
	 * A coronal mass ejection in the world: the front shells closing in, the
	 * impact glare, the shock wave and the cracks in the bowl. A strike without
	 * a CME draws nothing here.
	 */
	public void render(GlowBatch world, GlowBatch glare, float partialTick, ClientLevel level) {
		float t = Math.min(host.clock(partialTick), ProximaPlan.DURATION);
		Vec3 camera = world.camera();

		// ── the front ──────────────────────────────────────────────────────
		if (!plan.params.cme()) return;
		if (t >= ProximaPlan.FRONT && t < 518) {
			// Fades in over 25 ticks from 386 and out over the 8 ticks to 518.
			float fade = smooth((t - ProximaPlan.FRONT) / 25.0) * (1 - smooth((t - ProximaPlan.IMPACT) / 8.0));
			// two shells, the second trailing behind the first
			front(world, t, fade, camera, 0, 1F, 0);
			// The second shell trails 260 blocks behind at under half the brightness, with its
			// filaments shifted.
			front(world, t, fade, camera, 260, 0.45F, 2.1);
			// and a glow at the front's nose
			Vec3 nose = plan.target.subtract(plan.frontDirection().scale(plan.frontDistance(t)));
			world.billboard(nose, 120 + 0.12 * plan.frontDistance(t), 0, 0,
					0xFF7A96, 0.9F * fade, 0);
		}

		// ── the impact glare ───────────────────────────────────────────────
		if (t >= ProximaPlan.IMPACT && t < 534) {
			// k falls from 1 to 0 over 24 ticks while the glare grows from 20 + 1.25 bowl radii to
			// 20 + 2.5.
			float k = 1 - (t - ProximaPlan.IMPACT) / 24F;
			glare.billboard(plan.target.add(0, 4, 0), 20 + plan.params.bowlRadius() * 2.5 * (1 - k * 0.5F),
					0, 0, 0xFFF2F6, k * k, 0);
		}

		// The shock wave, until it reaches its limit.
		double wave = plan.waveRadius(t);
		// Drawing stops just short of waveReach, where the fade would reach zero.
		if (wave > 0 && wave < plan.waveReach() * 0.999) shockWave(world, wave, level);
		if (t >= ProximaPlan.IMPACT && t < 590) cracks(world, t - ProximaPlan.IMPACT, level);
	}

	/**
	 * Glowing cracks radiating from the bowl across the ground, growing over
	 * ten ticks and fading over eighty.
	 */
	private void cracks(GlowBatch world, float since, ClientLevel level) {
		// Runs from 1 at the impact to 0 at 80 ticks. The caller keeps since below 80.
		float fade = (float) Math.pow(1 - since / 80.0, 1.5);
		float reach = Math.min(1, since / 10F);
		double bowl = plan.params.bowlRadius();
		// a fixed seed keeps the same cracks every frame
		RandomSource shape = RandomSource.create(plan.seed ^ 0x5EED);
		for (int c = 0; c < 9; c++) {
			double a = (c + shape.nextDouble() * 0.6) / 9 * Math.PI * 2;
			double length = bowl * (1.6 + shape.nextDouble()) * reach;
			int pieces = 8;
			// one continuous polyline built as quads, so a fissure is a path
			// not a set of stamps
			Vec3 last = null, lastSide = null;
			for (int i = 0; i <= pieces; i++) {
				// Each crack starts at 40% of the bowl radius and runs out to length.
				double r = bowl * 0.4 + (length - bowl * 0.4) * i / pieces;
				double bend = a + (shape.nextDouble() - 0.5) * 0.25;
				double x = plan.target.x + Math.cos(bend) * r, z = plan.target.z + Math.sin(bend) * r;
				Vec3 p = new Vec3(x, groundAt(level, x, z, plan.target.y) + 0.15, z);
				// half-width across the crack, narrowing along it
				Vec3 side = new Vec3(-Math.sin(bend), 0, Math.cos(bend)).scale(1.4 * (1 - 0.7 * i / pieces));
				if (last != null) {
					float s = fade * (1 - 0.6F * i / pieces);
					// paler toward the bowl, more orange farther out
					world.corner(last.subtract(lastSide), 0xFFE0A0, s);
					world.corner(last.add(lastSide), 0xFFE0A0, s);
					world.corner(p.add(side), 0xFF9A50, s);
					world.corner(p.subtract(side), 0xFF9A50, s);
				}
				last = p;
				lastSide = side;
			}
		}
	}

	/**
	 * The CME front as a curved shell of quads around the front's direction,
	 * brighter toward its silhouette and along moving filaments, fading at its
	 * edge and near the ground.
	 */
	private void front(GlowBatch world, float t, float fade, Vec3 camera, double back, float gain, double phase) {
		if (fade <= 0.003F) return;
		Vec3 dir = plan.frontDirection();
		Vec3 centre = plan.frontCentre(t).subtract(dir.scale(back));
		// a basis perpendicular to the front's direction
		Vec3 b1 = dir.cross(new Vec3(0, 1, 0)).normalize();
		Vec3 b2 = b1.cross(dir).normalize();
		// the shell fades out near this height
		double ground = plan.target.y - 4;
		int rings = 18, sectors = 48;
		double maxAngle = 0.72;
		// The grid has one extra row and column, so neighbouring quads share corners. Column
		// sectors repeats column 0 at a full turn, closing the seam.
		var at = new Vec3[rings + 1][sectors + 1];
		var colour = new int[rings + 1][sectors + 1];
		var strength = new float[rings + 1][sectors + 1];
		for (int i = 0; i <= rings; i++) {
			double angle = maxAngle * i / rings;
			// brightest along the axis, fading at the shell's edge
			float nose = (float) Math.pow(1 - angle / maxAngle, 3);
			// Full strength out to 65% of maxAngle, then fading to nothing at the rim.
			float edge = 1 - smooth((angle - maxAngle * 0.65) / (maxAngle * 0.35));
			for (int j = 0; j <= sectors; j++) {
				double around = Math.PI * 2 * j / sectors;
				Vec3 normal = dir.scale(Math.cos(angle))
						.add(b1.scale(Math.sin(angle) * Math.cos(around)))
						.add(b2.scale(Math.sin(angle) * Math.sin(around)));
				// 2600 must match the shell distance used for crossings in tick().
				Vec3 p = centre.add(normal.scale(ProximaPlan.FRONT_RADIUS));
				Vec3 view = p.subtract(camera);
				// brighter where the shell is seen edge-on
				double facing = view.lengthSqr() < 1e-6 ? 1
						: Math.abs(normal.dot(view.normalize()));
				float rim = (float) Math.pow(1 - facing, 3);
				// the filaments: structure around the shell that shifts over time
				float filament = (float) Math.pow(0.5 + 0.5 * Math.sin(around * 13 + phase
						+ 2.5 * Math.sin(angle * 9 + t * 0.05)), 6);
				// fade out near the ground
				float under = smooth((p.y - ground) / 30);
				at[i][j] = p;
				// red body, pink filaments, pale toward the silhouette
				colour[i][j] = mix(mix(0xE8294C, 0xFF5AA8, filament), 0xFFD6E4, rim * 0.6F);
				strength[i][j] = fade * gain * edge * under * (0.10F + 0.6F * rim + 0.22F * nose + 0.25F * filament);
			}
		}
		for (int i = 0; i < rings; i++) for (int j = 0; j < sectors; j++) {
			world.corner(at[i][j], colour[i][j], strength[i][j]);
			world.corner(at[i + 1][j], colour[i + 1][j], strength[i + 1][j]);
			world.corner(at[i + 1][j + 1], colour[i + 1][j + 1], strength[i + 1][j + 1]);
			world.corner(at[i][j + 1], colour[i][j + 1], strength[i][j + 1]);
		}
	}

	private static int mix(int a, int b, float k) {
		float c = Mth.clamp(k, 0, 1);
		// Only the RGB channels are kept; any alpha in a or b is dropped.
		int r = (int) Mth.lerp(c, (a >> 16) & 255, (b >> 16) & 255);
		int g = (int) Mth.lerp(c, (a >> 8) & 255, (b >> 8) & 255);
		int bl = (int) Mth.lerp(c, a & 255, b & 255);
		return (r << 16) | (g << 8) | bl;
	}

	/**
	 * The shock wave as a glowing wall at the given radius, following the
	 * ground, lower and fainter as it spreads.
	 */
	private void shockWave(GlowBatch world, double radius, ClientLevel level) {
		float k = (float) (radius / plan.waveReach());
		// The wall is 145 high and fully bright at the centre, and 25 high and dark at waveReach.
		float fade = (float) Math.pow(1 - k, 0.7);
		double height = 25.0 + 120 * (1 - k);
		int segments = 96;
		var base = new Vec3[segments + 1];
		var behind = new Vec3[segments + 1];
		for (int j = 0; j <= segments; j++) {
			double a = Math.PI * 2 * j / segments;
			double x = plan.target.x + Math.cos(a) * radius, z = plan.target.z + Math.sin(a) * radius;
			// the ground 40 blocks behind the wall, for the trailing fill
			double bx = plan.target.x + Math.cos(a) * Math.max(0, radius - 40);
			double bz = plan.target.z + Math.sin(a) * Math.max(0, radius - 40);
			base[j] = new Vec3(x, groundAt(level, x, z, plan.target.y) + 0.2, z);
			behind[j] = new Vec3(bx, groundAt(level, bx, bz, plan.target.y) + 0.2, bz);
		}
		// Quads share no corners, so the mid-height corners are emitted again for the upper wall.
		for (int j = 0; j < segments; j++) {
			// the lower wall: bright at the ground, redder by 45% of the height
			world.corner(base[j], 0xFFC27A, 0.95F * fade);
			world.corner(base[j + 1], 0xFFC27A, 0.95F * fade);
			world.corner(base[j + 1].add(0, height * 0.45, 0), 0xFF4A6A, 0.6F * fade);
			world.corner(base[j].add(0, height * 0.45, 0), 0xFF4A6A, 0.6F * fade);
			// the upper wall, thinning to nothing at its top
			world.corner(base[j].add(0, height * 0.45, 0), 0xFF4A6A, 0.6F * fade);
			world.corner(base[j + 1].add(0, height * 0.45, 0), 0xFF4A6A, 0.6F * fade);
			world.corner(base[j + 1].add(0, height, 0), 0xE8294C, 0);
			world.corner(base[j].add(0, height, 0), 0xE8294C, 0);
			// the trailing fill on the ground, fading out behind the wall
			world.corner(behind[j], 0xE8294C, 0);
			world.corner(behind[j + 1], 0xE8294C, 0);
			world.corner(base[j + 1], 0xFF8A4C, 0.6F * fade);
			world.corner(base[j], 0xFF8A4C, 0.6F * fade);
		}
	}

	/** The leaves or log block on top at (x, z), or null if there is none at or above the ground. */
	private BlockState treeTop(ClientLevel level, double x, double z, double ground) {
		int bx = Mth.floor(x), bz = Mth.floor(z);
		if (!level.hasChunk(bx >> 4, bz >> 4)) return null;
		// Surfaces below the ground being swept do not count.
		int top = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, bx, bz) - 1;
		// Surfaces more than a block below the swept ground are ignored.
		if (top < ground - 1) return null;
		var state = level.getBlockState(new net.minecraft.core.BlockPos(bx, top, bz));
		return state.is(net.minecraft.tags.BlockTags.LEAVES) || state.is(net.minecraft.tags.BlockTags.LOGS) ? state : null;
	}

	/** Real ground at (x,z) if the chunk is loaded and has any, else the fallback. */
	private static double groundAt(ClientLevel level, double x, double z, double fallback) {
		int bx = Mth.floor(x), bz = Mth.floor(z);
		if (!level.hasChunk(bx >> 4, bz >> 4)) return fallback;
		// Ignores leaves, so a canopy is not taken for the ground.
		int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
		// A height at the build floor means an empty column, so the fallback is used.
		return y <= level.getMinBuildHeight() ? fallback : y;
	}

	// ── screen ─────────────────────────────────────────────────────────────

	public void screen(MoonFx.Screen screen, float partialTick) {
		float t = host.clock(partialTick);
		Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
		// Screen effects scale with closeness to the target, never below 0.15.
		float near = (float) Mth.clamp(1 - camera.distanceTo(plan.target)
				/ (plan.params.scorchRadius() * 4), 0.15, 1);
		if (t >= ProximaPlan.FLASH && t < 390) {
			float k = (1 - (t - ProximaPlan.FLASH) / 40F) * (plan.params.burns() ? 1 : 0.5F);
			screen.flash(FLASH, k * k * 0.85F);
			screen.aberration(0.3F * k);
		}
		// shake builds while the front approaches
		boolean cme = plan.params.cme();
		if (cme && t >= ProximaPlan.FRONT && t < ProximaPlan.IMPACT)
			screen.shake(0.12F * (t - ProximaPlan.FRONT) / 124F * near);
		// crimson vignette and bloom
		float red = cme ? window(t, ProximaPlan.FLASH, 360, ProximaPlan.HUSH, 506)
				: window(t, ProximaPlan.FLASH, 360, 410, 450) * (plan.params.burns() ? 1 : 0.5F);
		if (red > 0) {
			screen.vignette(CRIMSON, 0.35F * red);
			screen.bloom(0.35F * red, 1.2F);
		}
		if (cme && t >= ProximaPlan.HUSH && t < ProximaPlan.IMPACT)
			screen.desaturate(0.5F * (t - ProximaPlan.HUSH) / 12F);
		// The impact: a white flash, a zoom blur, a shake and a short run of
		// impact frames.
		if (cme && t >= ProximaPlan.IMPACT) {
			float since = (t - ProximaPlan.IMPACT) / 20F;
			// since is in units of 20 ticks, so this flash lasts 24 ticks.
			screen.flash(0xFFFFFF, Math.max(0, 1 - since / 1.2F) * near);
			screen.zoomBlur(0.5F * (float) Math.exp(-since * 2) * near);
			screen.shake(window(since, 0, 0.05F, 0.8F, 3F) * 0.9F * near);
			float strength = near * HalleyClientConfig.impactFrames().strength;
			// one impact frame mode per 0.05 of elapsed time
			int[] punch = { 9, 15, 10, 17, 2 };
			// since advances 0.05 per tick, so each entry lasts one tick and the run covers ticks
			// 510 to 514.
			int at = (int) (since / 0.05F);
			if (strength > 0 && at < punch.length) screen.impact(strength, punch[at], plan.target);
		}
	}

	private SoundInstance roar;
	private boolean soundtrackAsked;
	private StrikeMusic soundtrack;

	private SoundInstance play(SoundEvent event, Vec3 at, float volume, float pitch) {
		// Volumes are multiplied by 16, so 0.06 plays at 0.96 and 1F at 16. Under linear
		// attenuation a louder sound carries farther.
		SoundInstance sound = new net.minecraft.client.resources.sounds.SimpleSoundInstance(event.getLocation(),
				SoundSource.PLAYERS, volume * 16, pitch, SoundInstance.createUnseededRandom(), false, 0,
				SoundInstance.Attenuation.LINEAR, at.x, at.y, at.z, false);
		Minecraft.getInstance().getSoundManager().play(sound);
		return sound;
	}

	/** Whether the film soundtrack is playing; strike sounds stay quiet under it. */
	private boolean scored() {
		// False until a soundtrack has started.
		return soundtrack != null && Minecraft.getInstance().getSoundManager().isActive(soundtrack);
	}

	private int count(int n) {
		// A positive request never drops to zero. At the 0.12 setting, count(220) gives 26 and
		// count(4) gives 1.
		return n <= 0 ? 0 : Math.max(1, Math.round(n * particles));
	}

	private double gauss(double scale) {
		return random.nextGaussian() * scale;
	}

	private void particle(ClientLevel level, ParticleOptions options, Vec3 at, double vx, double vy, double vz) {
		level.addParticle(options, true, at.x, at.y, at.z, vx, vy, vz);
	}

	private static float window(float t, float in0, float in1, float out0, float out1) {
		// Ramps from 0 to 1 over in0..in1 and back to 0 over out0..out1. 0.001 guards a zero-width
		// ramp.
		return (float) (Mth.clamp((t - in0) / Math.max(in1 - in0, 0.001), 0, 1)
				* (1 - Mth.clamp((t - out0) / Math.max(out1 - out0, 0.001), 0, 1)));
	}
}
