/*
 * Holds the user's settings as one immutable Values snapshot, published through a StateFlow and
 * stored in a private SharedPreferences file. At construction, load repairs the stored file and
 * then reads every field with its default. The repairs are migrating API keys through Sealed,
 * filling in missing tab keys and writing fresh-install defaults. Callers change settings only
 * through update, which applies a copy function to the current snapshot, writes every plain field
 * plus any changed key sealed, and then publishes the new snapshot. The preference key strings in
 * update and load must match each field for values to survive a restart.
 */
package app.galrator.android.model

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * User settings. Plain values live in SharedPreferences; the API keys are stored
 * sealed by [Sealed].
 */
class Settings(app: Context) {
    /**
     * This private-mode file named settings is the only SharedPreferences instance this class
     * reads or writes.
     */
    internal val prefs = app.getSharedPreferences("settings", android.content.Context.MODE_PRIVATE)

    /**
     * Immutable snapshot; callers change it with copy inside update so the whole set is persisted
     * and published together.
     */
    data class Values(
        val chatModel: String,
        val globalInstructions: String,
        val skipBack: Int,
        val skipForward: Int,
        val speed: Float,
        val smartSpeed: Boolean,
        val voiceBoost: Boolean,
        val autoSkip: Boolean,
        val notify: Boolean,
        val refreshHours: Int, // background refresh cadence in hours
        val timeSaved: Double, // lifetime time saved
        val wordsMuted: Int, // lifetime count of muted words
        val turbo: Boolean,
        val transcriber: String, // "groq" or "device"
        val groqKey: String, // "" = not set
        val editor: String, // "chatgpt" or "gemini"
        val geminiKey: String,
        val geminiModel: String, // "" = default
        val feedLimit: Int, // how many episodes per show to keep
        val showEpisodeTime: Boolean,
        val feedSort: String, // grouped-feed show order
        val continuousPlayback: Boolean,
        val groupFeed: Boolean, // group episodes under show headers vs one flat list
        val snipsTab: Boolean, // show the snips tab
        val cleanListening: Boolean,
        val muteGodsName: Boolean,
        val skipSexual: Boolean,
        val contentNotice: Boolean,
        val noticeAutoplay: Boolean,
        val notionKey: String,
        val notionDatabase: String, // Notion database id ("" = unset)
        val notionDatabaseName: String,
        val readwiseKey: String,
        val obsidianFolder: String, // Obsidian vault folder ("" = unset)
        val obsidianFolderName: String,
        val snipAutoSend: Boolean,
        val tabOrder: List<Int>, // custom tab arrangement
        val hiddenTabs: Set<Int>, // hidden tab indices
        val newShowMode: String, // edit | chapters | transcript | asIs
        val wifiOnly: Boolean,
        val feedLook: String, // "list" or "art"
        val showsLook: String, // "list" or "art"
        val playerArt: Boolean, // show cover art on the player screen
        val notesLinks: Boolean,
        val newEpisodes: String, // "autoEdit" | "ask" | "ignore"
        val hideExplicit: Boolean,
        val autoTranscribe: Boolean,
        val accountId: String = "", // not stored
        val accountToken: String = "", // not stored
        val opmlUrl: String = "", // not stored
    ) {
        // Transcription can run when the device transcriber is picked or a non-blank Groq key is
        // set; with transcriber "groq" and groqKey "" this is false.
        val transcriptionReady get() = transcriber == "device" || groqKey.isNotBlank()
        /** True = tab kept in the bar: tab 4 follows [snipsTab], the rest follow [hiddenTabs]. */
        fun tabOn(i: Int) = if (i == 4) snipsTab else i !in hiddenTabs
    }

    /**
     * SECRET_KEYS drives the migration loop in load, while update handles the same four keys by
     * name, so a new key field needs both places.
     */
    companion object {
        /** Fields holding API keys, sealed at rest. */
        @JvmField
        val SECRET_KEYS = listOf("groqKey", "geminiKey", "notionKey", "readwiseKey")
        /** Tabs that start hidden on a fresh install. */
        @JvmField
        val NEW_INSTALL_HIDDEN = setOf(2)

        /** The Home tabs, by index: tab 4 is the snips tab (see [Values.tabOn]). */
        @JvmField
        val TAB_NAMES = listOf("My feed", "Shows", "Latest", "Playlists", "Snips")

        /**
         * [order] as a full arrangement of the tabs: indices out of range and repeats are dropped,
         * and tabs it leaves out follow in index order.
         */
        fun validTabOrder(order: List<Int>): List<Int> {
            val kept = order.filter { it in TAB_NAMES.indices }.distinct()
            return kept + TAB_NAMES.indices.filterNot(kept::contains)
        }
    }

    /**
     * Initialised by load at construction, so repairs and fresh-install defaults run once per
     * Settings instance, before any reader sees a value.
     */
    private val _values = MutableStateFlow(load())
    /**
     * Read-only view for collectors; each update emits exactly one new snapshot.
     */
    val values: StateFlow<Values> = _values
    /**
     * Current snapshot for one-off reads; a held Values does not follow later changes.
     */
    val v: Values get() = _values.value

    /**
     * Synchronized on this instance so two concurrent updates cannot both start from the same old
     * snapshot and lose one change.
     */
    @Synchronized
    fun update(change: Values.() -> Values) {
        // The previous snapshot is kept so API keys can be compared, and unchanged keys are not
        // sealed and rewritten again.
        val old = _values.value
        val updated = change(old)
        // Every plain field is rewritten on each call, not just the changed ones. The tab order is
        // stored after validTabOrder as comma-joined ints, and hidden tabs are stored sorted, so
        // {3,1} becomes "1,3".
        prefs.edit()
            .putString("chatModel", updated.chatModel)
            .putString("globalInstructions", updated.globalInstructions)
            .putInt("skipBack", updated.skipBack)
            .putInt("skipForward", updated.skipForward)
            .putFloat("speed", updated.speed)
            .putBoolean("smartSpeed", updated.smartSpeed)
            .putBoolean("voiceBoost", updated.voiceBoost)
            .putBoolean("autoSkip", updated.autoSkip)
            .putBoolean("notify", updated.notify)
            .putInt("refreshHours", updated.refreshHours)
            .putFloat("timeSaved", updated.timeSaved.toFloat())
            .putInt("wordsMuted", updated.wordsMuted)
            .putBoolean("turbo", updated.turbo)
            .putString("transcriber", updated.transcriber)
            .putString("editor", updated.editor)
            .putString("geminiModel", updated.geminiModel)
            .putInt("feedLimit", updated.feedLimit)
            .putBoolean("showEpisodeTime", updated.showEpisodeTime)
            .putString("feedSort", updated.feedSort)
            .putBoolean("continuousPlayback", updated.continuousPlayback)
            .putBoolean("groupFeed", updated.groupFeed)
            .putBoolean("snipsTab", updated.snipsTab)
            .putBoolean("cleanListening", updated.cleanListening)
            .putBoolean("muteGodsName", updated.muteGodsName)
            .putBoolean("skipSexual", updated.skipSexual)
            .putBoolean("contentNotice", updated.contentNotice)
            .putBoolean("noticeAutoplay", updated.noticeAutoplay)
            .putString("notionDatabase", updated.notionDatabase)
            .putString("notionDatabaseName", updated.notionDatabaseName)
            .putString("obsidianFolder", updated.obsidianFolder)
            .putString("obsidianFolderName", updated.obsidianFolderName)
            .putBoolean("snipAutoSend", updated.snipAutoSend)
            .putString("tabOrder", validTabOrder(updated.tabOrder).joinToString(","))
            .putString("hiddenTabs", updated.hiddenTabs.sorted().joinToString(","))
            .putString("newShowMode", updated.newShowMode)
            .putBoolean("wifiOnly", updated.wifiOnly)
            .putString("feedLook", updated.feedLook)
            .putString("showsLook", updated.showsLook)
            .putBoolean("playerArt", updated.playerArt)
            .putBoolean("notesLinks", updated.notesLinks)
            .putString("newEpisodes", updated.newEpisodes)
            .putBoolean("hideExplicit", updated.hideExplicit)
            .putBoolean("autoTranscribe", updated.autoTranscribe)
            .apply { // API keys are written sealed, and only when changed
                // Here apply is Kotlin's scope function on the editor, so these putString calls
                // join the same pending edit; the editor's own apply call follows it.
                fun secret(key: String, old: String, new: String) {
                    // A key is sealed and stored only when its text differs from the old snapshot;
                    // an unchanged key keeps its stored sealed form.
                    if (new != old) putString(key, Sealed.seal(new))
                }
                secret("groqKey", old.groqKey, updated.groqKey)
                secret("geminiKey", old.geminiKey, updated.geminiKey)
                secret("notionKey", old.notionKey, updated.notionKey)
                secret("readwiseKey", old.readwiseKey, updated.readwiseKey)
            }
            .apply()
        // The editor's apply updates SharedPreferences' in-memory map at once and writes to disk
        // in the background. The snapshot is published only after that, so collectors see what a
        // fresh load would read.
        _values.value = updated
    }

    /**
     * Repairs first, then reads; the read defaults below apply only when a key is still absent
     * after the repairs.
     */
    private fun load(): Values {
        // An empty prefs file means a fresh install; checked before anything is written.
        val isFresh = prefs.all.isEmpty()

        // Repair in place before reading:
        //  - keys stored in an older form are migrated to the sealed form;
        //  - missing tab settings are filled in (fresh installs get NEW_INSTALL_HIDDEN);
        //  - a fresh install gets its own defaults for a few settings.
        var fixed = false
        // One editor gathers all repairs so they are applied in a single batch, and only if
        // something was changed.
        val secretEd = prefs.edit()
        for (k in SECRET_KEYS) {
            // A stored value is replaced only when Sealed.migrate returns non-null; a null result
            // leaves the stored string as it is.
            Sealed.migrate(prefs.getString(k, null))?.let { secretEd.putString(k, it); fixed = true }
        }
        // An existing file that lacks hiddenTabs gets "" (nothing hidden), while a fresh install
        // gets "2" from NEW_INSTALL_HIDDEN.
        if (!prefs.contains("hiddenTabs")) {
            secretEd.putString("hiddenTabs", if (isFresh) NEW_INSTALL_HIDDEN.joinToString(",") else "")
            fixed = true
        }
        if (!prefs.contains("snipsTab")) {
            // Fresh installs start with the snips tab off, but an existing file without the key
            // gets true, so its tab stays on.
            secretEd.putBoolean("snipsTab", !isFresh)
            fixed = true
        }
        // These fresh-install values override the read defaults below; for example,
        // continuousPlayback reads true when absent, but a new install stores false.
        if (isFresh) { secretEd.putBoolean("continuousPlayback", false); fixed = true }
        if (isFresh) { secretEd.putBoolean("wifiOnly", true); fixed = true }
        if (isFresh) { secretEd.putBoolean("hideExplicit", true); fixed = true }
        // A fresh install stores "gemini", while an existing file without this key reads the
        // default "chatgpt".
        if (isFresh) { secretEd.putString("editor", "gemini"); fixed = true }
        if (isFresh) { secretEd.putBoolean("notesLinks", false); fixed = true }
        // The apply call updates the in-memory map immediately, so the reads below already see
        // these repairs.
        if (fixed) secretEd.apply()
        val s = prefs // shorthand for the reads below
        // Each field falls back to its default when its key is absent, and string reads add ?:
        // fallbacks because getString may return null. groupFeed falls back to the welcomed flag.
        // hiddenTabs keeps only ints within the TAB_NAMES range and always drops 4, which tabOn
        // reads from snipsTab instead, so "2,4,x" becomes {2}. newShowMode and newEpisodes replace
        // unknown text with their defaults. feedLook turns anything but the art names into "list",
        // and showsLook is "list" only when stored exactly so.
        return Values(
            chatModel = s.getString("chatModel", "") ?: "",
            globalInstructions = s.getString("globalInstructions", "") ?: "",
            skipBack = s.getInt("skipBack", 15),
            skipForward = s.getInt("skipForward", 30),
            speed = s.getFloat("speed", 1f),
            smartSpeed = s.getBoolean("smartSpeed", true),
            voiceBoost = s.getBoolean("voiceBoost", false),
            autoSkip = s.getBoolean("autoSkip", true),
            notify = s.getBoolean("notify", true),
            refreshHours = s.getInt("refreshHours", 2),
            timeSaved = s.getFloat("timeSaved", 0f).toDouble(),
            wordsMuted = s.getInt("wordsMuted", 0),
            turbo = s.getBoolean("turbo", true),
            transcriber = s.getString("transcriber", "groq") ?: "groq",
            groqKey = Sealed.open(s.getString("groqKey", "")),
            editor = s.getString("editor", "chatgpt") ?: "chatgpt",
            geminiKey = Sealed.open(s.getString("geminiKey", "")),
            geminiModel = s.getString("geminiModel", "") ?: "",
            feedLimit = s.getInt("feedLimit", 3),
            showEpisodeTime = s.getBoolean("showEpisodeTime", true),
            feedSort = s.getString("feedSort", "newest") ?: "newest",
            continuousPlayback = s.getBoolean("continuousPlayback", true),
            groupFeed = s.getBoolean("groupFeed", s.getBoolean("welcomed", false)),
            snipsTab = s.getBoolean("snipsTab", true),
            cleanListening = s.getBoolean("cleanListening", false),
            muteGodsName = s.getBoolean("muteGodsName", true),
            skipSexual = s.getBoolean("skipSexual", true),
            contentNotice = s.getBoolean("contentNotice", true),
            noticeAutoplay = s.getBoolean("noticeAutoplay", true),
            notionKey = Sealed.open(s.getString("notionKey", "")),
            notionDatabase = s.getString("notionDatabase", "") ?: "",
            notionDatabaseName = s.getString("notionDatabaseName", "") ?: "",
            readwiseKey = Sealed.open(s.getString("readwiseKey", "")),
            obsidianFolder = s.getString("obsidianFolder", "") ?: "",
            obsidianFolderName = s.getString("obsidianFolderName", "") ?: "",
            snipAutoSend = s.getBoolean("snipAutoSend", true),
            tabOrder = validTabOrder(
                (s.getString("tabOrder", "0,1,2,3,4") ?: "")
                    .split(",").mapNotNull { it.toIntOrNull() },
            ),
            hiddenTabs =
                (s.getString("hiddenTabs", "") ?: "").split(",")
                    .mapNotNull { it.toIntOrNull() }
                    .filter { it in TAB_NAMES.indices && it != 4 }
                    .toSet(),
            newShowMode = s.getString("newShowMode", "edit")
                ?.takeIf { it in setOf("edit", "chapters", "transcript", "asIs") } ?: "edit",
            wifiOnly = s.getBoolean("wifiOnly", false),
            feedLook = when (s.getString("feedLook", "list")) {
                "art", "art2", "art3" -> "art" // art2/art3 map to art
                else -> "list"
            },
            // no setting = art
            showsLook = if (s.getString("showsLook", "art") == "list") "list" else "art",
            playerArt = s.getBoolean("playerArt", true),
            notesLinks = s.getBoolean("notesLinks", true),
            newEpisodes = s.getString("newEpisodes", "autoEdit")
                ?.takeIf { it in setOf("autoEdit", "ask", "ignore") } ?: "autoEdit",
            hideExplicit = s.getBoolean("hideExplicit", false),
            autoTranscribe = s.getBoolean("autoTranscribe", false),
        )
    }
}
