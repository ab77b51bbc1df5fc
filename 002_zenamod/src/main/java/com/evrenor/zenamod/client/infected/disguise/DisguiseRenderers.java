/*
 * Keeps a static table from mob id strings to draw routines that render a player in the look of a
 * zombie, drowned, skeleton, piglin or zombified piglin, and find resolves an id to one of them
 * with the zombie routine as fallback. Each routine builds a fresh model and a mob state copied
 * from the player's state, poses the model and draws it with a fixed texture inside one pushed
 * matrix. It then draws the held and worn items read through ZenInfectedFlag. The table is filled
 * once in the static initializer and only read afterwards.
 */
package com.evrenor.zenamod.client.infected.disguise;

import com.evrenor.zenamod.client.infected.ZenInfectedFlag;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10054;
import net.minecraft.class_10055;
import net.minecraft.class_10066;
import net.minecraft.class_10086;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4840;
import net.minecraft.class_5599;
import net.minecraft.class_5602;
import net.minecraft.class_564;
import net.minecraft.class_572;
import net.minecraft.class_606;
import net.minecraft.class_623;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_918;

@Environment(EnvType.CLIENT)
public final class DisguiseRenderers {

	/**
	 * Keyed by the full string form of the mob id, such as minecraft:zombie; find depends on this
	 * exact format, including the minecraft:zombie entry it uses as the default.
	 */
	private static final Map<String, DisguiseRenderer> RENDERERS = new HashMap<>();

	/**
	 * One texture in the minecraft namespace per disguise; the piglin and zombified piglin
	 * routines share a model and differ only in which of these they bind.
	 */
	private static final class_2960 ZOMBIE_TEX = class_2960.method_60655("minecraft", "textures/entity/zombie/zombie.png");
	private static final class_2960 DROWNED_TEX = class_2960.method_60655("minecraft", "textures/entity/zombie/drowned.png");
	private static final class_2960 PIGLIN_TEX = class_2960.method_60655("minecraft", "textures/entity/piglin/piglin.png");
	private static final class_2960 ZOMBIFIED_PIGLIN_TEX = class_2960.method_60655("minecraft", "textures/entity/piglin/zombified_piglin.png");
	private static final class_2960 SKELETON_TEX = class_2960.method_60655("minecraft", "textures/entity/skeleton/skeleton.png");

	static {
		// ---------------- Zombie ----------------
		RENDERERS.put("minecraft:zombie", (player, matrices, vertices, light) -> {
			// The model is baked from the client's model loader on every call, so each draw gets a
			// new instance with no pose carried over from earlier draws.
			class_5599 modelLoader = class_310.method_1551().method_31974();
			class_623<class_10086> model =
					new class_623<>(modelLoader.method_32072(class_5602.field_27638));

			// Converts the player's render state into a zombie state so the zombie model's pose
			// code can read the player's animation values.
			class_10086 state = fromPlayerToZombieState(player);

			// Everything until the matching pop at the end stays local to this draw; without that
			// pop the caller's matrices would keep the disguise's transforms.
			matrices.method_22903();

			// Raises the origin by 1.5 before the flip on the next line, so this offset is applied
			// in the unflipped space.
			matrices.method_46416(0.0F, 1.5F, 0.0F);
			// A negative X and Y scale mirrors those axes for the model, and the item pass later
			// inherits this flip.
			matrices.method_22905(-1.0F, -1.0F, 1.0F);
			// Turns the model by the copied field_53446 minus 180 degrees about the field_40716
			// axis; for example a value of 30 gives a turn of -150.
			matrices.method_22907(class_7833.field_40716.rotationDegrees(state.field_53446 - 180.0F));

			// Posing must come before the draw below, otherwise the parts are drawn in the model's
			// default pose.
			model.method_17791(state);

			class_4588 vc = vertices.getBuffer(model.method_23500(ZOMBIE_TEX));
			model.method_60879(matrices, vc, light, class_4608.field_21444);

			// Runs after the body draw but before the pop, so items follow the same translation,
			// flip and turn; 0.25 lifts and 0.58 scales the head item.
			renderBipedItems(model, player, matrices, vertices, light, 0.25f, 0.58f);

			matrices.method_22909();
		});

		// ---------------- Drowned ----------------
		RENDERERS.put("minecraft:drowned", (player, matrices, vertices, light) -> {
			class_5599 modelLoader = class_310.method_1551().method_31974();
			// Same steps as the zombie routine with a model baked from the field_27554 layer and
			// the drowned texture; it reuses the zombie state builder.
			class_564 model =
					new class_564(modelLoader.method_32072(class_5602.field_27554));

			class_10086 state = fromPlayerToZombieState(player);

			matrices.method_22903();

			matrices.method_46416(0.0F, 1.5F, 0.0F);
			matrices.method_22905(-1.0F, -1.0F, 1.0F);
			matrices.method_22907(class_7833.field_40716.rotationDegrees(state.field_53446 - 180.0F));

			model.method_17791(state);

			class_4588 vc = vertices.getBuffer(model.method_23500(DROWNED_TEX));
			model.method_60879(matrices, vc, light, class_4608.field_21444);

			renderBipedItems(model, player, matrices, vertices, light, 0.25f, 0.58f);

			matrices.method_22909();
		});

		// ---------------- Skeleton ----------------
		RENDERERS.put("minecraft:skeleton", (player, matrices, vertices, light) -> {
			class_5599 modelLoader = class_310.method_1551().method_31974();
			// Skeleton variant with its own state builder and pose method method_19690; the
			// transform order and item pass are unchanged.
			class_606<class_10066> model =
					new class_606<>(modelLoader.method_32072(class_5602.field_27599));

			class_10066 state = fromPlayerToSkeletonState(player);

			matrices.method_22903();

			matrices.method_46416(0.0F, 1.5F, 0.0F);
			matrices.method_22905(-1.0F, -1.0F, 1.0F);
			matrices.method_22907(class_7833.field_40716.rotationDegrees(state.field_53446 - 180.0F));

			model.method_19690(state);

			class_4588 vc = vertices.getBuffer(model.method_23500(SKELETON_TEX));
			model.method_60879(matrices, vc, light, class_4608.field_21444);

			renderBipedItems(model, player, matrices, vertices, light, 0.25f, 0.58f);

			matrices.method_22909();
		});

		// ---------------- Piglin ----------------
		RENDERERS.put("minecraft:piglin", (player, matrices, vertices, light) -> {
			class_5599 modelLoader = class_310.method_1551().method_31974();
			// Piglin variant; this model is typed as class_4840, so its items go through
			// renderPiglinItems with head lift 0.30 and scale 0.70.
			class_4840 model =
					new class_4840(modelLoader.method_32072(class_5602.field_27622));

			class_10054 state = fromPlayerToPiglinState(player);

			matrices.method_22903();

			matrices.method_46416(0.0F, 1.5F, 0.0F);
			matrices.method_22905(-1.0F, -1.0F, 1.0F);
			matrices.method_22907(class_7833.field_40716.rotationDegrees(state.field_53446 - 180.0F));

			model.method_24803(state);

			class_4588 vc = vertices.getBuffer(model.method_23500(PIGLIN_TEX));
			model.method_60879(matrices, vc, light, class_4608.field_21444);

			renderPiglinItems(model, player, matrices, vertices, light, 0.30f, 0.70f);

			matrices.method_22909();
		});

		// ---------------- Zombified Piglin ----------------
		RENDERERS.put("minecraft:zombified_piglin", (player, matrices, vertices, light) -> {
			class_5599 modelLoader = class_310.method_1551().method_31974();
			// Bakes the same field_27622 layer as the piglin entry; only the texture bound below
			// differs.
			class_4840 model =
					new class_4840(modelLoader.method_32072(class_5602.field_27622));

			class_10054 state = fromPlayerToPiglinState(player);

			matrices.method_22903();

			matrices.method_46416(0.0F, 1.5F, 0.0F);
			matrices.method_22905(-1.0F, -1.0F, 1.0F);
			matrices.method_22907(class_7833.field_40716.rotationDegrees(state.field_53446 - 180.0F));

			model.method_24803(state);

			class_4588 vc = vertices.getBuffer(model.method_23500(ZOMBIFIED_PIGLIN_TEX));
			model.method_60879(matrices, vc, light, class_4608.field_21444);

			renderPiglinItems(model, player, matrices, vertices, light, 0.30f, 0.70f);

			matrices.method_22909();
		});
	}

	/**
	 * Returns a renderer for any id and never null while the zombie entry exists; a null mobId
	 * throws at toString.
	 */
	public static DisguiseRenderer find(class_2960 mobId) {
		// The exact string form is tried first, so minecraft:skeleton hits directly.
		var r = RENDERERS.get(mobId.toString());
		if (r != null) return r;

		// An id with an empty namespace is retried under minecraft with the same path, so path
		// piglin looks up minecraft:piglin; any other id keeps the string form that already missed
		// above.
		String key = mobId.method_12836().isEmpty()
				? "minecraft:" + mobId.method_12832()
				: mobId.toString();

		// Unknown ids fall back to the zombie renderer, so a modded mob id with no entry draws as
		// a zombie.
		return RENDERERS.getOrDefault(key, RENDERERS.get("minecraft:zombie"));
	}

	// ------------------------------------------------------------------------
	// State builders
	// ------------------------------------------------------------------------

	private static class_10086 fromPlayerToZombieState(class_10055 player) {
		// Copies one fixed set of fields from the player state into a new zombie state; any field
		// not listed keeps the new instance's default.
		class_10086 state = new class_10086();

		state.field_53328 = player.field_53328;
		state.field_53447 = player.field_53447;
		state.field_53448 = player.field_53448;
		state.field_53446 = player.field_53446;
		state.field_53450 = player.field_53450;
		state.field_53451 = player.field_53451;

		state.field_53403 = player.field_53403;
		state.field_53404 = player.field_53404;
		state.field_53405 = player.field_53405;
		state.field_53406 = player.field_53406;
		state.field_53407 = player.field_53407;
		state.field_53408 = player.field_53408;

		state.field_53409 = player.field_53409;
		state.field_53410 = player.field_53410;
		state.field_53411 = player.field_53411;
		state.field_53412 = player.field_53412;

		state.field_53413 = player.field_53413;

		state.field_53414 = player.field_53414;

		// These two flags are forced false rather than copied, so the player's values never reach
		// the zombie pose.
		state.field_53634 = false;
		state.field_53457 = false;

		return state;
	}

	/**
	 * Same copy as the zombie builder except that only field_53457 is forced false; field_53634
	 * keeps its default.
	 */
	private static class_10054 fromPlayerToPiglinState(class_10055 player) {
		class_10054 state = new class_10054();

		state.field_53328 = player.field_53328;
		state.field_53447 = player.field_53447;
		state.field_53448 = player.field_53448;
		state.field_53446 = player.field_53446;
		state.field_53450 = player.field_53450;
		state.field_53451 = player.field_53451;

		state.field_53403 = player.field_53403;
		state.field_53404 = player.field_53404;
		state.field_53405 = player.field_53405;
		state.field_53406 = player.field_53406;
		state.field_53407 = player.field_53407;
		state.field_53408 = player.field_53408;

		state.field_53409 = player.field_53409;
		state.field_53410 = player.field_53410;
		state.field_53411 = player.field_53411;
		state.field_53412 = player.field_53412;

		state.field_53413 = player.field_53413;

		state.field_53414 = player.field_53414;

		state.field_53457 = false;

		return state;
	}

	/**
	 * Same copy again, with field_53572 and field_53457 forced false.
	 */
	private static class_10066 fromPlayerToSkeletonState(class_10055 player) {
		class_10066 state = new class_10066();

		state.field_53328 = player.field_53328;
		state.field_53447 = player.field_53447;
		state.field_53448 = player.field_53448;
		state.field_53446 = player.field_53446;
		state.field_53450 = player.field_53450;
		state.field_53451 = player.field_53451;

		state.field_53403 = player.field_53403;
		state.field_53404 = player.field_53404;
		state.field_53405 = player.field_53405;
		state.field_53406 = player.field_53406;
		state.field_53407 = player.field_53407;
		state.field_53408 = player.field_53408;

		state.field_53409 = player.field_53409;
		state.field_53410 = player.field_53410;
		state.field_53411 = player.field_53411;
		state.field_53412 = player.field_53412;

		state.field_53413 = player.field_53413;

		state.field_53414 = player.field_53414;

		// Skeleton-specific
		state.field_53572 = false;

		state.field_53457 = false;

		return state;
	}
	/**
	 * Draws the main hand, off hand and head stacks over an already drawn biped model; the model
	 * must be posed first, because each item is placed from a model part's current transform.
	 */
	private static void renderBipedItems(class_572<?> model, class_10055 player, class_4587 matrices, class_4597 vertices, int light, float headLift, float headScale) {
		// The player state must implement ZenInfectedFlag or this cast throws ClassCastException;
		// the stacks come from it, not from the player state's own fields.
		ZenInfectedFlag f = (ZenInfectedFlag) player;

		class_1799 main = f.zen$getMainHand();
		class_1799 off = f.zen$getOffHand();
		class_1799 head = f.zen$getHeadStack();

		class_918 ir = class_310.method_1551().method_1480();

		// Right hand
		if (main != null && !main.method_7960()) {
			// Each item gets its own push and pop so the part transform and offsets of one item do
			// not leak into the next.
			matrices.method_22903();
			// Moves the stack into the field_3401 part's space so the item follows that part's
			// pose.
			model.field_3401.method_22703(matrices);

			// Small offset from the part, mirrored in X for the other hand (-0.03 here, 0.03
			// below), followed by two turns and a 0.88 scale.
			matrices.method_46416(-0.03f, 0.52f, -0.10f);
			matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0f));
			matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f));
			matrices.method_22905(0.88f, 0.88f, 0.88f);

			// Drawn in the field_4320 display mode, while the off hand uses field_4323; null and
			// empty stacks never reach this call because of the check above.
			ir.method_23178(main, class_811.field_4320, light, class_4608.field_21444, matrices, vertices, null, 0);
			matrices.method_22909();
		}

		// Left hand
		if (off != null && !off.method_7960()) {
			matrices.method_22903();
			model.field_27433.method_22703(matrices);

			matrices.method_46416(0.03f, 0.52f, -0.10f);
			matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0f));
			matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f));
			matrices.method_22905(0.88f, 0.88f, 0.88f);

			ir.method_23178(off, class_811.field_4323, light, class_4608.field_21444, matrices, vertices, null, 0);
			matrices.method_22909();
		}

		// Head
		if (head != null && !head.method_7960()) {
			matrices.method_22903();
			// The head item is placed from the field_3398 part.
			model.field_3398.method_22703(matrices);

			// Flips X and Y again before lifting, so headLift moves along the flipped Y axis.
			matrices.method_22905(-1f, -1f, 1f);
			matrices.method_46416(0f, headLift, 0f);

			// A class_1747 item gets an extra -0.02 shift and 0.625 times headScale, which with
			// the 0.58 passed for zombies is 0.3625; other items use 0.58 directly.
			if (head.method_7909() instanceof class_1747) {
				matrices.method_46416(0f, -0.02f, 0f);
				matrices.method_22905(0.625f * headScale, 0.625f * headScale, 0.625f * headScale);
			} else {
				matrices.method_22905(headScale, headScale, headScale);
			}

			// The worn item is drawn in the field_4316 display mode.
			ir.method_23178(head, class_811.field_4316, light, class_4608.field_21444, matrices, vertices, null, 0);
			matrices.method_22909();
		}
	}

	/**
	 * Step for step the same as renderBipedItems but typed on class_4840; the piglin callers pass
	 * 0.30 and 0.70, so a class_1747 head item scales to 0.4375.
	 */
	private static void renderPiglinItems(class_4840 model, class_10055 player, class_4587 matrices, class_4597 vertices, int light, float headLift, float headScale) {
		// Same cast requirement: a state that does not implement ZenInfectedFlag throws here.
		ZenInfectedFlag f = (ZenInfectedFlag) player;

		class_1799 main = f.zen$getMainHand();
		class_1799 off = f.zen$getOffHand();
		class_1799 head = f.zen$getHeadStack();

		class_918 ir = class_310.method_1551().method_1480();

		// Right hand
		if (main != null && !main.method_7960()) {
			matrices.method_22903();
			model.field_3401.method_22703(matrices);

			matrices.method_46416(-0.03f, 0.52f, -0.10f);
			matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0f));
			matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f));
			matrices.method_22905(0.88f, 0.88f, 0.88f);

			ir.method_23178(main, class_811.field_4320, light, class_4608.field_21444, matrices, vertices, null, 0);
			matrices.method_22909();
		}

		// Left hand
		if (off != null && !off.method_7960()) {
			matrices.method_22903();
			model.field_27433.method_22703(matrices);

			matrices.method_46416(0.03f, 0.52f, -0.10f);
			matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0f));
			matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f));
			matrices.method_22905(0.88f, 0.88f, 0.88f);

			ir.method_23178(off, class_811.field_4323, light, class_4608.field_21444, matrices, vertices, null, 0);
			matrices.method_22909();
		}

		// Head
		if (head != null && !head.method_7960()) {
			matrices.method_22903();
			model.field_3398.method_22703(matrices);

			matrices.method_22905(-1f, -1f, 1f);
			matrices.method_46416(0f, headLift, 0f);

			// Other head items scale by the plain 0.70.
			if (head.method_7909() instanceof class_1747) {
				matrices.method_46416(0f, -0.02f, 0f);
				matrices.method_22905(0.625f * headScale, 0.625f * headScale, 0.625f * headScale);
			} else {
				matrices.method_22905(headScale, headScale, headScale);
			}

			ir.method_23178(head, class_811.field_4316, light, class_4608.field_21444, matrices, vertices, null, 0);
			matrices.method_22909();
		}
	}
}
