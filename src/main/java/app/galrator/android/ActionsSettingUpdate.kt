/*
 * The update of one clean-listening or feed switch in the settings, as the settings pages' toggles
 * (ScreensLambda) hand it to Settings.update.
 */
package app.galrator.android

import app.galrator.android.model.Settings

/**
 * Sets the switch [classId] names to [on]: 0 clean listening, 19 hide explicit, 20 mute God's name,
 * 21 skip sexual content, 22 content notice, 23 play the notice, any other grouping the feed.
 */
class ActionsSettingUpdate(private val classId: Int, private val on: Boolean) : (Settings.Values) -> Settings.Values {
    override fun invoke(v: Settings.Values): Settings.Values = when (classId) {
        0 -> v.copy(cleanListening = on)
        19 -> v.copy(hideExplicit = on)
        20 -> v.copy(muteGodsName = on)
        21 -> v.copy(skipSexual = on)
        22 -> v.copy(contentNotice = on)
        23 -> v.copy(noticeAutoplay = on)
        else -> v.copy(groupFeed = on)
    }
}
