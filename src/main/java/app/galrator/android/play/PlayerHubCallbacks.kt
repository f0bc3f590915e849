/*
 * One class implements many unrelated callback interfaces; each instance holds a classId and one
 * captured object, and every callback casts captured to the type its role needs. The shared
 * run(MediaControllerImplBase) entry has two roles: classId 2 merges a newer session position into
 * the controller's player info, and every other id applies a connection result. The session-task
 * run forwards to a captured player task, which can forward to a captured consumer, so chained
 * instances carry one action down to the PlayerWrapper. A captured object of the wrong type fails
 * with ClassCastException only when the callback is invoked.
 */
package app.galrator.android.play

import android.app.Notification
import android.content.Context
import android.os.Looper
import android.os.RemoteException
import android.view.Surface

import androidx.camera.camera2.internal.TorchControl
import androidx.compose.ui.node.UiApplier
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.Log
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.container.ReorderingSeiMessageQueue
import androidx.media3.exoplayer.PlayerMessage
import androidx.media3.extractor.AacUtil
import androidx.media3.extractor.TrackOutput
import androidx.media3.session.ConnectionState
import androidx.media3.session.MediaControllerImplBase
import androidx.media3.session.MediaControllerStub
import androidx.media3.session.MediaNotification
import androidx.media3.session.MediaSession.ControllerInfo
import androidx.media3.session.MediaSessionImpl
import androidx.media3.session.MediaSessionStub
import androidx.media3.session.MediaUtils
import androidx.media3.session.PlayerWrapper
import androidx.media3.session.SessionPositionInfo
import androidx.media3.session.SessionResult
import androidx.media3.session.SessionToken
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import androidx.work.`CoroutineWorker$$ExternalSyntheticLambda0`
import androidx.work.Data

import com.google.common.util.concurrent.ImmediateFuture

// one class serving several callback interfaces; classId picks the behaviour where a method is shared.
class PlayerHubCallbacks(
    private val classId: Int,
    private val captured: Any?,
) : MediaControllerStub.ControllerTask,
    MediaSessionStub.ControllerPlayerTask,
    Consumer<Any?>,
    MediaSessionStub.SessionTask<Any?, MediaSessionImpl>,
    ReorderingSeiMessageQueue.SeiConsumer,
    SupportSQLiteOpenHelper.Factory,
    MediaNotification.Provider.Callback,
    PlayerMessage.Target {
    override fun run(base: MediaControllerImplBase) {
        when (classId) {
            2 -> {
                // The update happens only while connected and with no pending masking futures;
                // otherwise the incoming position is dropped, not queued.
                if (
                    base.isConnected() &&
                    base.pendingMaskingSequencedFutureNumbers.isEmpty()
                ) {
                    val currentPositionInfo =
                        base.playerInfo.sessionPositionInfo
                    val eventTimeMs = currentPositionInfo.eventTimeMs
                    val positionInfo = captured as SessionPositionInfo
                    val incomingEventTimeMs = positionInfo.eventTimeMs
                    // The event time must be strictly later: with a current time of 1000 ms,
                    // incoming 1200 passes but incoming 1000 does not, and the same-period-or-ad
                    // check must pass as well.
                    if (
                        eventTimeMs < incomingEventTimeMs &&
                        MediaUtils.areSessionPositionInfosInSamePeriodOrAd(
                            positionInfo,
                            currentPositionInfo,
                        )
                    ) {
                        base.playerInfo =
                            base.playerInfo.copyWithSessionPositionInfo(positionInfo)
                    }
                }
            }

            else -> {
                val info = captured as ConnectionState
                val instance = base.instance
                // A non-null iSession means a connection result was already applied; a second
                // result goes to the else branch, which logs and releases the controller.
                if (base.iSession == null) {
                    val sessionBinder = info.sessionBinder
                    base.iSession = sessionBinder
                    base.sessionCommands = info.sessionCommands
                    base.playerCommandsFromSession = info.playerCommandsFromSession
                    base.playerCommandsFromPlayer = info.playerCommandsFromPlayer
                    // The merged command set, not either input, is stored and then used to resolve
                    // the media button preferences together with the session commands and custom
                    // layout.
                    val intersectedPlayerCommands =
                        MediaControllerImplBase.createIntersectedCommandsEnsuringCommandReleaseAvailable(
                            base.playerCommandsFromSession,
                            base.playerCommandsFromPlayer,
                        )
                    base.intersectedPlayerCommands = intersectedPlayerCommands
                    val customLayout = info.customLayout
                    base.customLayoutOriginal = customLayout
                    base.mediaButtonPreferencesOriginal = info.mediaButtonPreferences
                    base.resolvedMediaButtonPreferences =
                        MediaControllerImplBase.resolveMediaButtonPreferences(
                            base.mediaButtonPreferencesOriginal,
                            customLayout,
                            base.sessionCommands,
                            intersectedPlayerCommands,
                        )
                    val builder = RoomOpenHelper(14, 0.toByte())
                    for (button in info.commandButtonsForMediaItems) {
                        val custom = button.sessionCommand
                        if (custom != null && custom.commandCode == 0) {
                            builder.put(custom.customAction, button)
                        }
                    }
                    base.commandButtonsForMediaItemsMap = builder.buildOrThrow()
                    base.playerInfo = info.playerInfo
                    val sessionToken = base.token
                    val statePlatformToken = info.platformToken
                    // The connection state's platform token takes priority and the session token's
                    // is the fallback; if neither exists, no platform MediaController is created.
                    val platformToken = statePlatformToken ?: sessionToken.impl.platformToken
                    if (platformToken != null) {
                        val context = base.context
                        base.platformController =
                            android.media.session.MediaController(context, platformToken)
                    }
                    // linkToDeath throws RemoteException if the binder's process has already died;
                    // the controller is then released before the connected token is built or any
                    // callback is completed.
                    try {
                        info.sessionBinder.asBinder().linkToDeath(base.deathRecipient, 0)
                    } catch (e: RemoteException) {
                        instance.release()
                        return
                    }
                    val uid = sessionToken.impl.uid
                    val packageName = sessionToken.impl.packageName
                    val libraryVersion = info.libraryVersion
                    val sessionInterfaceVersion = info.sessionInterfaceVersion
                    val connectedBinder = info.sessionBinder
                    val extras = info.tokenExtras
                    // Uid and package come from the original token, while the versions, binder and
                    // extras come from the connection result.
                    base.connectedToken = SessionToken(
                        uid, libraryVersion, sessionInterfaceVersion,
                        packageName, connectedBinder, extras, platformToken,
                    )
                    // The looper must be the application handler's and connectionNotified must
                    // still be false; the flag is set right after, so later calls see it true.
                    Log.checkState(Looper.myLooper() == instance.applicationHandler.looper)
                    Log.checkState(!instance.connectionNotified)
                    instance.connectionNotified = true
                    val future = instance.connectionCallback
                    future.accepted = true
                    val controller = future.controller
                    // The future is marked accepted in every case but is completed only when a
                    // controller is already attached to it.
                    if (controller != null) {
                        future.set(controller)
                    }
                } else {
                    Log.e(
                        "MCImplBase",
                        "Cannot be notified about the connection result many times." +
                            " Probably a bug or malicious app.",
                    )
                    instance.release()
                }
            }
        }
    }

    /**
     * Session-task role: unless the session is released, runs the captured player task on the
     * session's player wrapper, then sends a success SessionResult for this sequence number; it
     * returns an already-completed null future.
     */
    override fun run(
        impl: MediaSessionImpl,
        controller: ControllerInfo,
        sequenceNumber: Int,
    ): Any? {
        if (impl.isReleased()) {
            return ImmediateFuture.NULL
        }
        val playerWrapper = impl.playerWrapper
        (captured as MediaSessionStub.ControllerPlayerTask).run(playerWrapper, controller)
        MediaSessionStub.sendSessionResult(controller, sequenceNumber, SessionResult(SessionResult.RESULT_SUCCESS))
        return ImmediateFuture.NULL
    }

    /**
     * Player-task role: ignores the controller and passes the wrapper to the captured Consumer.
     */
    override fun run(
        wrapper: PlayerWrapper,
        controller: ControllerInfo,
    ) {
        (captured as Consumer<Any?>).accept(wrapper)
    }

    /**
     * Consumer role: sets the captured Surface, which may be null, as the wrapper's video surface.
     */
    override fun accept(t: Any?) {
        val wrapper = t as PlayerWrapper
        wrapper.setVideoSurface(captured as Surface?)
    }

    /**
     * SEI role: passes each message and its presentation time to AacUtil.consume, together with
     * the track output array held in the captured object's stack.
     */
    override fun consume(presentationTimeUs: Long, sei: ParsableByteArray) {
        AacUtil.consume(
            presentationTimeUs,
            sei,
            (captured as UiApplier).stack as Array<TrackOutput>,
        )
    }

    /**
     * Factory role: the callback comes from mEnableTorchCompleter and the name from mTorchState; a
     * null or empty name throws before any helper is created.
     */
    override fun create(configuration: TorchControl): SupportSQLiteOpenHelper {
        val context = captured as Context
        val callback = configuration.mEnableTorchCompleter as RoomOpenHelper
        val name = configuration.mTorchState as String?
        if (name == null || name.isEmpty()) {
            throw IllegalArgumentException("Must set a non-null database name to a" +
                " configuration that uses the no backup directory.")
        }
        return FrameworkSQLiteOpenHelper(context, name, callback, true, true)
    }

    /**
     * Player-message role: ignores the type and payload and posts a task built with the hub to
     * hub.main, so the work runs later on that handler rather than on the delivering thread.
     */
    override fun handleMessage(messageType: Int, payload: Any?) {
        val hub = captured as PlayerHub
        hub.main.post(`CoroutineWorker$$ExternalSyntheticLambda0`(20, hub))
    }

    /**
     * The cast requires mValues to hold a Notification; it is changed in place, so the captured
     * callback receives the same builder and object.
     */
    override fun onNotificationChanged(notificationBuilder: Data.Builder) {
        // clears the delete intent before passing the notification on.
        (notificationBuilder.mValues as Notification).deleteIntent = null
        (captured as MediaNotification.Provider.Callback).onNotificationChanged(notificationBuilder)
    }
}
