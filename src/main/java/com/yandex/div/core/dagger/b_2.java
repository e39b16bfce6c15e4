/*
 * Static factory methods that build Div library dependencies: a view creator assembled from pool,
 * binder, preloader, resolver and error collector; a tab view helper; an image loader chosen by a
 * flag; a RenderScript matched to the SDK level; and a themed context. The createImageLoader flag
 * links f and e. With the flag true, e casts the holder's value to j_2, which is the type f wraps
 * when its own flag is true, so both calls should get the same flag.
 */
package com.yandex.div.core.dagger;

import a7.n_2;

import android.content.Context;
import android.os.Build;
import android.renderscript.RenderScript;
import android.view.ContextThemeWrapper;

import com.yandex.div.internal.widget.tabs.t_2;

import e6.a0_2;
import e6.o_2;
import e6.q_2;

import j8.f_2;
import j8.g_2;
import j8.j_2;

/**
 * Providers for dependencies of the Div library.
 */
public abstract class b_2 {
    public static a0_2 a(n_2 viewPool,
                         q_2 viewBinder,
                         o_2 viewPreloader,
                         r6.e_2 errorCollector,
                         n6.a_2 expressionResolver) {
        // The constructor takes the resolver before the error collector, which is the reverse of
        // this method's parameter order.
        return new a0_2(
                viewPool,
                viewBinder,
                viewPreloader,
                expressionResolver,
                errorCollector
        );
    }

    public static t_2 c(o6.b_2 divTabViewConfig) {
        return new t_2(divTabViewConfig);
    }

    public static l_2 f(boolean createImageLoader,
                        j_2.b_2 configBuilder) {
        if (createImageLoader) {
            return l_2.c(new j_2(configBuilder));
        } else {
            return l_2.a();
        }
    }

    public static j8.i_2 e(boolean createImageLoader,
                           l_2 providerHolder,
                           k8.b_2 imageCache,
                           g_2 defaultImageLoaderListener) {
        if (createImageLoader) {
            return new j8.a_2((j_2) providerHolder.b().d(),
                    imageCache,
                    defaultImageLoaderListener
            );
        } else {
            return new f_2();
        }
    }

    public static RenderScript b(Context context) {
        // Below API 23 the single-context create is used. From API 23 the multi-context variant is
        // used, passing the app's own targetSdkVersion.
        if (Build.VERSION.SDK_INT < 23) {
            return RenderScript.create(context);
        } else {
            return RenderScript.createMultiContext(context,
                    RenderScript.ContextType.NORMAL,
                    0,
                    context.getApplicationInfo().targetSdkVersion);
        }
    }

    public static Context d(ContextThemeWrapper baseContext,
                            int themeId,
                            boolean needBaseContext) {
        // needBaseContext selects s6.a_2 over a plain ContextThemeWrapper, and both receive the
        // same base context and theme id.
        return needBaseContext
                ? new s6.a_2(baseContext, themeId)
                : new ContextThemeWrapper(baseContext, themeId);
    }
}
