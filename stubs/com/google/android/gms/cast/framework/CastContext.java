package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

/**
 * Stand-in for the Cast framework, which needs Google Play services and a Cast receiver device.
 * It offers one receiver route through the app's real androidx MediaRouter: selecting that route
 * starts a CastSession, unselecting it ends the session, and the session's RemoteMediaClient plays
 * the loaded media on a clock.
 */
public class CastContext {

    /**
     * This category is used bare, whereas the library's selector appends the receiver application
     * ID to it.
     */
    static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";
    private static final String RECEIVER_ROUTE_ID = "receiver";

    private static CastContext instance;

    private final SessionManager sessionManager;
    private final MediaRouteSelector mergedSelector;

    private CastContext(Context context) {
        sessionManager = new SessionManager(context);
        mergedSelector = new MediaRouteSelector.Builder().addControlCategory(CATEGORY_CAST).build();
        // One fixed route is offered, instead of receivers found on the network as in the library.
        MediaRouter.getInstance(context).addProvider(new ReceiverRouteProvider(context));
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext(context.getApplicationContext());
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public MediaRouteSelector getMergedSelector() {
        return mergedSelector;
    }

    private class ReceiverRouteProvider extends MediaRouteProvider {

        ReceiverRouteProvider(Context context) {
            super(context);
            IntentFilter castFilter = new IntentFilter();
            castFilter.addCategory(CATEGORY_CAST);
            setDescriptor(new MediaRouteProviderDescriptor.Builder()
                    .addRoute(new MediaRouteDescriptor.Builder(RECEIVER_ROUTE_ID, "Cast receiver")
                            .addControlFilter(castFilter)
                            .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                            .build())
                    .build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return new RouteController() {
                @Override
                public void onSelect() {
                    // The session starts connected at once, with no connection step that can fail,
                    // so onSessionStartFailed is never called.
                    sessionManager.startSession();
                }

                @Override
                public void onUnselect(int reason) {
                    sessionManager.endSession();
                }
            };
        }
    }
}
