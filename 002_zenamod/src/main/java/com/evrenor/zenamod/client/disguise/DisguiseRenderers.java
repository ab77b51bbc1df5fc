/*
 * Maps mob id strings to lambdas that draw a zombie, drowned, skeleton, piglin or zombified piglin
 * model, plus up to three item stacks. find looks up an id and falls back to the zombie entry.
 * Each lambda builds a fresh model and converts the incoming class_10055 state into that model's
 * own state type through copyBipedState. It then applies the same translate, flip and rotation,
 * draws the model with its texture, and hands off to renderBipedItems or renderPiglinItems, which
 * read the stacks through ZenInfectedFlag. Every path here therefore expects the incoming state to
 * implement ZenInfectedFlag.
 */
package com.evrenor.zenamod.client.disguise;

import java.util.HashMap;
import java.util.Map;

public final class DisguiseRenderers {
    /**
     * Filled once by the static block and afterwards only read by find. Keys are namespaced ids
     * such as minecraft:piglin, and the minecraft:zombie key must stay registered because find
     * returns it for every miss.
     */
    private static final Map<String, DisguiseRenderer> RENDERERS = new HashMap<>();

    /**
     * Texture locations are built once from a namespace and a path. The zombified piglin entry
     * uses its own file rather than PIGLIN_TEX.
     */
    private static final net.minecraft.class_2960 ZOMBIE_TEX =
            net.minecraft.class_2960.method_60655("minecraft", "textures/entity/zombie/zombie.png");
    private static final net.minecraft.class_2960 DROWNED_TEX =
            net.minecraft.class_2960.method_60655("minecraft", "textures/entity/zombie/drowned.png");
    private static final net.minecraft.class_2960 SKELETON_TEX =
            net.minecraft.class_2960.method_60655("minecraft", "textures/entity/skeleton/skeleton.png");
    private static final net.minecraft.class_2960 PIGLIN_TEX =
            net.minecraft.class_2960.method_60655("minecraft", "textures/entity/piglin/piglin.png");
    private static final net.minecraft.class_2960 ZOMBIFIED_PIGLIN_TEX =
            net.minecraft.class_2960.method_60655("minecraft", "textures/entity/piglin/zombified_piglin.png");

    static {
        // --- Drowned ---
        RENDERERS.put("minecraft:drowned", (st, ms, vcp, light) -> {
            // The client instance and its model loader are looked up again on each call.
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            net.minecraft.class_5599 modelLoader = mc.method_31974();

            // A new model is built from the model loader on every call. Nothing is cached between
            // frames.
            net.minecraft.class_564 model = new net.minecraft.class_564(
                    modelLoader.method_32072(net.minecraft.class_5602.field_27554)
            );

            // Drowned reuses the zombie conversion because class_564 is driven here by a
            // class_10086, just like the zombie model.
            net.minecraft.class_10086 zst = toZombieState(st);

            // Each method_22903 in this class is matched by a method_22909 at the end of its
            // block, so these transforms never leak into the caller's matrices.
            ms.method_22903();
            // Lifting by 1.5 and then scaling X and Y by -1 maps model Y 0 to 1.5 and model Y 1.5
            // to 0.
            ms.method_46416(0.0f, 1.5f, 0.0f);
            ms.method_22905(-1.0f, -1.0f, 1.0f);
            // Rotates about field_40716 by field_53446 minus 180 degrees. For example, 90 gives
            // -90 and 180 gives 0.
            ms.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(zst.field_53446 - 180.0f));

            // The model receives the converted state here, before it draws and before
            // renderBipedItems reads its parts, so whatever this call sets on the parts is already
            // in place for both.
            model.method_17791(zst);

            // The buffer comes from the layer the model picks for DROWNED_TEX. method_60879 then
            // writes into it with the caller's light and the fixed class_4608.field_21444 overlay.
            net.minecraft.class_4588 vc = vcp.getBuffer(model.method_23500(DROWNED_TEX));
            model.method_60879(ms, vc, light, net.minecraft.class_4608.field_21444);

            // 0.25 and 0.58 are the head item's Y offset and scale, which every biped entry
            // shares.
            renderBipedItems(model, st, ms, vcp, light, 0.25f, 0.58f);

            // This closing call comes after the items, so they too are drawn in the lifted,
            // flipped and rotated frame.
            ms.method_22909();
        });

        // --- Skeleton ---
        RENDERERS.put("minecraft:skeleton", (st, ms, vcp, light) -> {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            net.minecraft.class_5599 modelLoader = mc.method_31974();

            // The type argument ties this skeleton model to class_10066, which is what
            // toSkeletonState returns.
            net.minecraft.class_606<net.minecraft.class_10066> model = new net.minecraft.class_606<>(
                    modelLoader.method_32072(net.minecraft.class_5602.field_27599)
            );

            net.minecraft.class_10066 sst = toSkeletonState(st);

            ms.method_22903();
            ms.method_46416(0.0F, 1.5F, 0.0F);
            ms.method_22905(-1.0F, -1.0F, 1.0F);
            ms.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(sst.field_53446 - 180.0F));

            // The skeleton model takes its state through method_19690 rather than method_17791.
            model.method_19690(sst);

            net.minecraft.class_4588 vc = vcp.getBuffer(model.method_23500(SKELETON_TEX));
            model.method_60879(ms, vc, light, net.minecraft.class_4608.field_21444);

            // This model is accepted by renderBipedItems, which takes any class_572, so class_606
            // must be one of those.
            renderBipedItems(model, st, ms, vcp, light, 0.25f, 0.58f);

            ms.method_22909();
        });

        // --- Piglin ---
        RENDERERS.put("minecraft:piglin", (st, ms, vcp, light) -> {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            net.minecraft.class_5599 modelLoader = mc.method_31974();

            // The piglin and zombified piglin entries share this model class and layer
            // field_27622, and only their texture differs.
            net.minecraft.class_4840 model = new net.minecraft.class_4840(
                    modelLoader.method_32072(net.minecraft.class_5602.field_27622)
            );

            net.minecraft.class_10054 pst = toPiglinState(st);

            ms.method_22903();
            ms.method_46416(0.0F, 1.5F, 0.0F);
            ms.method_22905(-1.0F, -1.0F, 1.0F);
            ms.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(pst.field_53446 - 180.0F));

            // The model has to receive the state before method_60879, the same as in the other
            // entries.
            model.method_24803(pst);

            net.minecraft.class_4588 vc = vcp.getBuffer(model.method_23500(PIGLIN_TEX));
            model.method_60879(ms, vc, light, net.minecraft.class_4608.field_21444);

            // 0.30 and 0.70 are larger than the biped entries' 0.25 and 0.58. A class_1747 head
            // item here ends at a scale of 0.625 × 0.70 = 0.4375.
            renderPiglinItems(model, st, ms, vcp, light, 0.30f, 0.70f);

            ms.method_22909();
        });

        // --- Zombified Piglin ---
        RENDERERS.put("minecraft:zombified_piglin", (st, ms, vcp, light) -> {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            net.minecraft.class_5599 modelLoader = mc.method_31974();

            net.minecraft.class_4840 model = new net.minecraft.class_4840(
                    modelLoader.method_32072(net.minecraft.class_5602.field_27622)
            );

            // The piglin conversion is reused, so this state is a class_10054 just like in the
            // piglin entry.
            net.minecraft.class_10054 pst = toPiglinState(st);

            ms.method_22903();
            ms.method_46416(0.0F, 1.5F, 0.0F);
            ms.method_22905(-1.0F, -1.0F, 1.0F);
            ms.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(pst.field_53446 - 180.0F));

            model.method_24803(pst);

            // ZOMBIFIED_PIGLIN_TEX is the only thing that sets this entry's look apart from the
            // piglin's.
            net.minecraft.class_4588 vc = vcp.getBuffer(model.method_23500(ZOMBIFIED_PIGLIN_TEX));
            model.method_60879(ms, vc, light, net.minecraft.class_4608.field_21444);

            renderPiglinItems(model, st, ms, vcp, light, 0.30f, 0.70f);

            ms.method_22909();
        });

        // This entry also serves as find's fallback. Its steps match the drowned entry except for
        // class_623, layer field_27638 and ZOMBIE_TEX.
        RENDERERS.put("minecraft:zombie",
                (state, ms, vcp, light) -> {
                    net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                    net.minecraft.class_5599 modelLoader = mc.method_31974();

                    net.minecraft.class_623<net.minecraft.class_10086> zombieModel = new net.minecraft.class_623<>(
                            modelLoader.method_32072(net.minecraft.class_5602.field_27638)
                    );

                    net.minecraft.class_10086 zombieState = toZombieState(state);

                    ms.method_22903();
                    ms.method_46416(0.0F, 1.5F, 0.0F);
                    ms.method_22905(-1.0F, -1.0F, 1.0F);
                    ms.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(zombieState.field_53446 - 180.0F));

                    zombieModel.method_17791(zombieState);

                    net.minecraft.class_4588 vertices = vcp.getBuffer(zombieModel.method_23500(ZOMBIE_TEX));
                    zombieModel.method_60879(ms, vertices, light, net.minecraft.class_4608.field_21444);

                    renderBipedItems(zombieModel, state, ms, vcp, light, 0.25f, 0.58f);

                    ms.method_22909();
                });
    }

    /**
     * Returns the renderer for an exact id match and the zombie renderer otherwise. A null mobId
     * also falls through, because HashMap.get accepts null and finds no entry for it. The result
     * would be null only if the zombie entry were missing.
     */
    public static DisguiseRenderer find(String mobId) {
        DisguiseRenderer r = RENDERERS.get(mobId);
        return r != null ? r : RENDERERS.get("minecraft:zombie");
    }

    /**
     * Builds a new class_10086 on each call and copies the shared fields into it. It then sets
     * field_53634 and field_53457 to false explicitly, whatever the constructor left there, so
     * those two never come from the source state.
     */
    private static net.minecraft.class_10086 toZombieState(net.minecraft.class_10055 st) {
        net.minecraft.class_10086 z = new net.minecraft.class_10086();
        copyBipedState(st, z);
        z.field_53634 = false;
        z.field_53457 = false;
        return z;
    }

    /**
     * Works like toZombieState, but field_53572 and field_53457 are the fields forced to false.
     */
    private static net.minecraft.class_10066 toSkeletonState(net.minecraft.class_10055 st) {
        net.minecraft.class_10066 s = new net.minecraft.class_10066();
        copyBipedState(st, s);
        s.field_53572 = false;
        s.field_53457 = false;
        return s;
    }

    /**
     * Only field_53457 is forced to false here. Every other field not copied keeps the default of
     * a new class_10054.
     */
    private static net.minecraft.class_10054 toPiglinState(net.minecraft.class_10055 st) {
        net.minecraft.class_10054 p = new net.minecraft.class_10054();
        copyBipedState(st, p);
        p.field_53457 = false;
        return p;
    }

    /**
     * Copies exactly 18 fields from src to dst by plain assignment, and any field not listed keeps
     * the value the new state was built with. Object-valued fields, if there are any, end up
     * shared between src and dst rather than cloned. field_53446, which the lambdas read for their
     * rotation, is among the copied fields.
     */
    private static void copyBipedState(net.minecraft.class_10055 src, net.minecraft.class_10034 dst) {
        dst.field_53328 = src.field_53328;
        dst.field_53447 = src.field_53447;
        dst.field_53448 = src.field_53448;
        dst.field_53446 = src.field_53446;
        dst.field_53450 = src.field_53450;
        dst.field_53451 = src.field_53451;
        dst.field_53403 = src.field_53403;
        dst.field_53404 = src.field_53404;
        dst.field_53405 = src.field_53405;
        dst.field_53406 = src.field_53406;
        dst.field_53407 = src.field_53407;
        dst.field_53408 = src.field_53408;
        dst.field_53409 = src.field_53409;
        dst.field_53410 = src.field_53410;
        dst.field_53411 = src.field_53411;
        dst.field_53412 = src.field_53412;
        dst.field_53413 = src.field_53413;
        dst.field_53414 = src.field_53414;
    }

    /**
     * Draws the main-hand, off-hand and head stacks that the state carries through
     * ZenInfectedFlag, each anchored to a model part inside its own method_22903/method_22909
     * pair. helmetYOffset and helmetScale affect only the head stack.
     */
    private static void renderBipedItems(net.minecraft.class_572<?> model, net.minecraft.class_10055 st, net.minecraft.class_4587 ms, net.minecraft.class_4597 vcp, int light,
                                         float helmetYOffset, float helmetScale) {
        // Throws ClassCastException if st does not implement ZenInfectedFlag.
        ZenInfectedFlag flag = (ZenInfectedFlag) st;

        net.minecraft.class_1799 main = flag.zen$getMainHand();
        net.minecraft.class_1799 off  = flag.zen$getOffHand();
        net.minecraft.class_1799 head = flag.zen$getHeadStack();

        // The item renderer is fetched from the client instance on each call.
        net.minecraft.class_918 ir = net.minecraft.class_310.method_1551().method_1480();

        // A stack that is null or for which method_7960 returns true is skipped, so an unset hand
        // draws nothing.
        if (main != null && !main.method_7960()) {
            ms.method_22903();
            // Applies field_3401's transform to ms, so the offsets below are measured from that
            // part.
            model.field_3401.method_22703(ms);

            // The part-relative offset comes first, then -90 degrees about field_40714 and 180
            // about field_40716, then a 0.88 scale. The off hand uses the same numbers with X
            // mirrored from -0.03 to 0.03.
            ms.method_46416(-0.03f, 0.52f, -0.10f);
            ms.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-90.0f));
            ms.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(180.0f));
            ms.method_22905(0.88f, 0.88f, 0.88f);

            // field_4320 is the display context for the main hand, and field_4323 below is the one
            // for the off hand. Light and overlay match the body draw.
            ir.method_23178(
                    main,
                    net.minecraft.class_811.field_4320,
                    light,
                    net.minecraft.class_4608.field_21444,
                    ms,
                    vcp,
                    null,
                    0
            );
            ms.method_22909();
        }

        if (off != null && !off.method_7960()) {
            ms.method_22903();
            // The off hand anchors to field_27433 instead of field_3401.
            model.field_27433.method_22703(ms);

            ms.method_46416(0.03f, 0.52f, -0.10f);
            ms.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-90.0f));
            ms.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(180.0f));
            ms.method_22905(0.88f, 0.88f, 0.88f);

            ir.method_23178(
                    off,
                    net.minecraft.class_811.field_4323,
                    light,
                    net.minecraft.class_4608.field_21444,
                    ms,
                    vcp,
                    null,
                    0
            );
            ms.method_22909();
        }

        if (head != null && !head.method_7960()) {
            ms.method_22903();
            model.field_3398.method_22703(ms);

            // Flips X and Y again, on top of the lambda's own flip and the head part's transform.
            ms.method_22905(-1.0f, -1.0f, 1.0f);

            // helmetYOffset is applied after this flip, so it moves along the flipped Y axis.
            ms.method_46416(0.0f, helmetYOffset, 0.0f);

            // class_1747 items get an extra -0.02 shift and a scale of 0.625 × helmetScale, which
            // is 0.3625 with the biped value 0.58. Other items use helmetScale alone.
            if (head.method_7909() instanceof net.minecraft.class_1747) {
                ms.method_46416(0.0f, -0.02f, 0.0f);
                ms.method_22905(0.625f * helmetScale, 0.625f * helmetScale, 0.625f * helmetScale);
            } else {
                ms.method_22905(helmetScale, helmetScale, helmetScale);
            }

            // field_4316 is the display context used for the head stack.
            ir.method_23178(
                    head,
                    net.minecraft.class_811.field_4316,
                    light,
                    net.minecraft.class_4608.field_21444,
                    ms,
                    vcp,
                    null,
                    0
            );
            ms.method_22909();
        }
    }

    /**
     * Follows the same steps and numbers as renderBipedItems, but is typed for class_4840 so the
     * piglin model's field_3401, field_27433 and field_3398 parts are the anchors. The cast below
     * has the same ClassCastException rule.
     */
    private static void renderPiglinItems(net.minecraft.class_4840 model, net.minecraft.class_10055 st, net.minecraft.class_4587 ms, net.minecraft.class_4597 vcp, int light,
                                          float helmetYOffset, float helmetScale) {
        ZenInfectedFlag flag = (ZenInfectedFlag) st;

        net.minecraft.class_1799 main = flag.zen$getMainHand();
        net.minecraft.class_1799 off  = flag.zen$getOffHand();
        net.minecraft.class_1799 head = flag.zen$getHeadStack();

        net.minecraft.class_918 ir = net.minecraft.class_310.method_1551().method_1480();

        if (main != null && !main.method_7960()) {
            ms.method_22903();
            // The main hand anchors to field_3401 on the piglin model.
            model.field_3401.method_22703(ms);

            ms.method_46416(-0.03f, 0.52f, -0.10f);
            ms.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-90.0f));
            ms.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(180.0f));
            ms.method_22905(0.88f, 0.88f, 0.88f);

            ir.method_23178(
                    main,
                    net.minecraft.class_811.field_4320,
                    light,
                    net.minecraft.class_4608.field_21444,
                    ms,
                    vcp,
                    null,
                    0
            );
            ms.method_22909();
        }

        if (off != null && !off.method_7960()) {
            ms.method_22903();
            model.field_27433.method_22703(ms);

            ms.method_46416(0.03f, 0.52f, -0.10f);
            ms.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-90.0f));
            ms.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(180.0f));
            ms.method_22905(0.88f, 0.88f, 0.88f);

            ir.method_23178(
                    off,
                    net.minecraft.class_811.field_4323,
                    light,
                    net.minecraft.class_4608.field_21444,
                    ms,
                    vcp,
                    null,
                    0
            );
            ms.method_22909();
        }

        if (head != null && !head.method_7960()) {
            ms.method_22903();
            // The head item follows field_3398, and helmetYOffset 0.30 is applied after the flip
            // below.
            model.field_3398.method_22703(ms);

            ms.method_22905(-1.0f, -1.0f, 1.0f);

            ms.method_46416(0.0f, helmetYOffset, 0.0f);

            // With the piglin value 0.70, a class_1747 item scales to 0.4375 and any other item to
            // 0.70.
            if (head.method_7909() instanceof net.minecraft.class_1747) {
                ms.method_46416(0.0f, -0.02f, 0.0f);
                ms.method_22905(0.625f * helmetScale, 0.625f * helmetScale, 0.625f * helmetScale);
            } else {
                ms.method_22905(helmetScale, helmetScale, helmetScale);
            }

            ir.method_23178(
                    head,
                    net.minecraft.class_811.field_4316,
                    light,
                    net.minecraft.class_4608.field_21444,
                    ms,
                    vcp,
                    null,
                    0
            );
            ms.method_22909();
        }
    }

}
