/*
 * One HTTP data source factory is built lazily and shared, and each getDataSourceFactory call
 * wraps it, so every player uses the same HTTP settings.
 */
package com.fenvozo.livestore.utils;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

// ExoPlayer factories shared by the player screens.
public class DemoUtil {
    /**
     * Shared across calls; the synchronized getter keeps two threads from building two of them.
     */
    private static DataSource.Factory httpDataSourceFactory;

    public static synchronized DataSource.Factory getHttpDataSourceFactory(Context context) {
        if (httpDataSourceFactory == null) {
            // Redirects between http and https are followed.
            httpDataSourceFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
        }
        return httpDataSourceFactory;
    }

    // Plays http, file, asset and content addresses.
    public static DataSource.Factory getDataSourceFactory(Context context) {
        // A new wrapper on each call, around the shared HTTP factory.
        return new DefaultDataSource.Factory(context.getApplicationContext(), getHttpDataSourceFactory(context));
    }

    /**
     * true prefers extension decoders over the built-in ones; false still enables them, but only
     * as a fallback.
     */
    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(preferExtensionRenderer
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }
}
