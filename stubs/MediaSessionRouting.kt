/*
 * Shadows MediaSession, MediaController and their transport controls so calls pass between them
 * directly in-process, with no system service.
 */
package com.normetro.app.stubs

import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.Handler
import android.os.Process
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Stand-in for the phone's media session service, which Robolectric lacks: it routes transport controls
 * from a MediaController to its session's callback, and a session's state and metadata to its controllers,
 * in-process. Applied to every test through src/test/resources/robolectric.properties (shadows=...).
 */
object MediaSessionRouter {
    internal val sessions = LinkedHashSet<MediaSession>()
    internal val controllers = ArrayList<MediaController>()
    internal val lastState = HashMap<MediaSession, PlaybackState?>()
    internal val lastMetadata = HashMap<MediaSession, MediaMetadata?>()
    internal fun sessionFor(token: MediaSession.Token?) = sessions.firstOrNull { it.sessionToken == token }
    internal fun controllersFor(session: MediaSession) = controllers.filter { it.sessionToken == session.sessionToken }
}

@Implements(MediaSession::class)
class RoutingShadowMediaSession : ShadowMediaSession() {
    @RealObject private lateinit var real: MediaSession

    @ForType(MediaSession::class)
    interface SessionReflector {
        @Direct fun setCallback(callback: MediaSession.Callback?, handler: Handler?)
        @Direct fun setPlaybackState(state: PlaybackState?)
        @Direct fun setMetadata(metadata: MediaMetadata?)
    }

    @Implementation
    protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        // Only sessions given a callback can be found by token, so controllers of other sessions
        // get no initial state and drop transport calls; on a device the token reaches the session
        // either way.
        MediaSessionRouter.sessions.add(real)
        reflector(SessionReflector::class.java, real).setCallback(callback, handler)
    }

    @Implementation
    protected fun setPlaybackState(state: PlaybackState?) {
        reflector(SessionReflector::class.java, real).setPlaybackState(state)
        MediaSessionRouter.lastState[real] = state
        for (c in MediaSessionRouter.controllersFor(real)) {
            val s = Shadow.extract<ShadowMediaController>(c)
            s.setPlaybackState(state)
            // Null state or metadata is stored but not passed to controller callbacks, whereas on
            // a device those callbacks receive the null.
            if (state != null) s.executeOnPlaybackStateChanged(state)
        }
    }

    @Implementation
    protected fun setMetadata(metadata: MediaMetadata?) {
        reflector(SessionReflector::class.java, real).setMetadata(metadata)
        MediaSessionRouter.lastMetadata[real] = metadata
        for (c in MediaSessionRouter.controllersFor(real)) {
            val s = Shadow.extract<ShadowMediaController>(c)
            s.setMetadata(metadata)
            if (metadata != null) s.executeOnMetadataChanged(metadata)
        }
    }

    companion object {
        @JvmStatic @Resetter fun resetRouting() {
            MediaSessionRouter.sessions.clear()
            MediaSessionRouter.controllers.clear()
            MediaSessionRouter.lastState.clear()
            MediaSessionRouter.lastMetadata.clear()
            ShadowMediaSession.reset()
        }
    }
}

@Implements(MediaController::class)
class RoutingShadowMediaController : ShadowMediaController() {
    @RealObject private lateinit var real: MediaController

    @Implementation
    override fun __constructor__(context: Context, token: MediaSession.Token) {
        super.__constructor__(context, token)
        MediaSessionRouter.controllers.add(real)
        MediaSessionRouter.sessionFor(token)?.let { session ->
            MediaSessionRouter.lastState[session]?.let { setPlaybackState(it) }
            MediaSessionRouter.lastMetadata[session]?.let { setMetadata(it) }
        }
    }
}

@Implements(MediaController.TransportControls::class)
class RoutingShadowTransportControls {
    @RealObject private lateinit var real: MediaController.TransportControls

    private fun dispatch(method: String, vararg args: Any?) {
        val controller = real.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(real) as MediaController
        val session = MediaSessionRouter.sessionFor(controller.sessionToken) ?: return
        val stub = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(session)
        val m = stub.javaClass.methods.first { it.name == method && it.parameterCount == args.size + 3 }
        m.invoke(stub, controller.packageName ?: "test", Process.myPid(), Process.myUid(), *args)
    }

    @Implementation protected fun pause() = dispatch("onPause")
    @Implementation protected fun stop() = dispatch("onStop")
    @Implementation protected fun skipToNext() = dispatch("onNext")
    @Implementation protected fun skipToPrevious() = dispatch("onPrevious")
    @Implementation protected fun playFromMediaId(mediaId: String?, extras: Bundle?) = dispatch("onPlayFromMediaId", mediaId, extras)
}
