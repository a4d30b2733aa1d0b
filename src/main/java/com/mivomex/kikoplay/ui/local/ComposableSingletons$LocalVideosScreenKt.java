/*
 * Holds three composable lambdas that each draw one icon with a fixed content description: an
 * auto-mirrored sort icon, an auto-mirrored back arrow and the default refresh icon. Each lambda
 * is built once into a static field of the shared INSTANCE and handed out by a getter, so every
 * caller gets the same object across compositions. On each call a lambda records source
 * information, then either draws its icon, inside a trace section when tracing is on, or tells the
 * composer to skip to the end of its group.
 */
package com.mivomex.kikoplay.ui.local;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowBackKt;
import androidx.compose.material.icons.automirrored.filled.SortKt;
import androidx.compose.material.icons.filled.RefreshKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$LocalVideosScreenKt {
    public static final ComposableSingletons$LocalVideosScreenKt INSTANCE = new ComposableSingletons$LocalVideosScreenKt();

    /**
     * The integer key identifies this lambda group. It must stay unique among these lambdas and
     * match the traceEventStart key.
     */
    private static Function2<Composer, Integer, Unit> sortIconLambda = (Function2) ComposableLambdaKt.composableLambdaInstance(-1023895355, false, new Function2<Composer, Integer, Unit>() {
        @Override
        public Unit invoke(Composer composer, Integer changed) {
            // Boxed entry point that Function2 requires; it unboxes the flags, forwards them to
            // the int overload, then returns Unit.
            invoke(composer, changed.intValue());
            return Unit.INSTANCE;
        }

        public final void invoke(Composer composer, int changed) {
            ComposerKt.sourceInformation(composer, "C132@5250L63:LocalVideosScreen.kt#kdp0gm");
            // The low two bits of changed hold the caller's view of this call, and the value 2
            // there means nothing changed. So changed 2 passes false and the composer may skip,
            // while 0, 1 or 3 pass true and the icon is drawn. Bit 0 is also passed on as its own
            // flag.
            if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                if (ComposerKt.isTraceInProgress()) {
                    // Start and end events are emitted only while a trace is running, and the
                    // drawing path closes the section it opened before returning.
                    ComposerKt.traceEventStart(-1023895355, changed, -1, "com.mivomex.kikoplay.ui.local.ComposableSingletons$LocalVideosScreenKt.lambda$-1023895355.<anonymous> (LocalVideosScreen.kt:132)");
                }
                IconKt.Icon_ww6aTOc(SortKt.getSort(Icons.AutoMirrored.Filled.INSTANCE), "排序", null, 0L, composer, 48, 12);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                    return;
                }
                return;
            }
            // Reached only when shouldExecute returns false; the composer keeps what was drawn
            // last time and moves past this group.
            composer.skipToGroupEnd();
        }
    });

    /**
     * Same structure as the sort lambda, with its own group key, drawing the back arrow.
     */
    private static Function2<Composer, Integer, Unit> backIconLambda = (Function2) ComposableLambdaKt.composableLambdaInstance(1990327417, false, new Function2<Composer, Integer, Unit>() {
        @Override
        public Unit invoke(Composer composer, Integer changed) {
            invoke(composer, changed.intValue());
            return Unit.INSTANCE;
        }

        public final void invoke(Composer composer, int changed) {
            ComposerKt.sourceInformation(composer, "C119@4691L68:LocalVideosScreen.kt#kdp0gm");
            if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(1990327417, changed, -1, "com.mivomex.kikoplay.ui.local.ComposableSingletons$LocalVideosScreenKt.lambda$1990327417.<anonymous> (LocalVideosScreen.kt:119)");
                }
                IconKt.Icon_ww6aTOc(ArrowBackKt.getArrowBack(Icons.AutoMirrored.Filled.INSTANCE), "返回", null, 0L, composer, 48, 12);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                    return;
                }
                return;
            }
            composer.skipToGroupEnd();
        }
    });

    /**
     * Uses the Default icon set rather than AutoMirrored, so this icon is not flipped in
     * right-to-left layouts.
     */
    private static Function2<Composer, Integer, Unit> refreshIconLambda = (Function2) ComposableLambdaKt.composableLambdaInstance(2098574900, false, new Function2<Composer, Integer, Unit>() {
        @Override
        public Unit invoke(Composer composer, Integer changed) {
            invoke(composer, changed.intValue());
            return Unit.INSTANCE;
        }

        public final void invoke(Composer composer, int changed) {
            ComposerKt.sourceInformation(composer, "C147@5999L54:LocalVideosScreen.kt#kdp0gm");
            if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(2098574900, changed, -1, "com.mivomex.kikoplay.ui.local.ComposableSingletons$LocalVideosScreenKt.lambda$2098574900.<anonymous> (LocalVideosScreen.kt:147)");
                }
                IconKt.Icon_ww6aTOc(RefreshKt.getRefresh(Icons.INSTANCE.getDefault()), "刷新", null, 0L, composer, 48, 12);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                    return;
                }
                return;
            }
            composer.skipToGroupEnd();
        }
    });

    /**
     * Each getter returns its static field directly, so repeated calls yield the identical lambda
     * instance.
     */
    public final Function2<Composer, Integer, Unit> getSortIconLambda() {
        return sortIconLambda;
    }

    public final Function2<Composer, Integer, Unit> getBackIconLambda() {
        return backIconLambda;
    }

    public final Function2<Composer, Integer, Unit> getRefreshIconLambda() {
        return refreshIconLambda;
    }
}
