/*
 * Acts as a one-argument transform for an export tool. Kind 0 records the tool in a snip's sent
 * set, and any other kind blanks the tool's own fields in the settings values.
 */
package app.galrator.android

import app.galrator.android.edit.SnipExport
import app.galrator.android.model.Settings
import app.galrator.android.model.Snip

class ActionsLambda25(
    val tool: SnipExport.Tool,
    val kind: Int) : (Any?) -> Any? {

    override fun invoke(p0: Any?): Any? {
        return when (kind) {
            0 -> {
                val snip = p0 as Snip
                // The id is added only when it is absent, so a repeat returns the same snip
                // unchanged.
                if (tool.id !in snip.sent) snip.copy(sent = snip.sent + tool.id)
                else snip
            }
            else -> {
                // Clears the settings that belong to this export tool.
                val values = p0 as Settings.Values
                // Each tool maps to its own fields, so clearing one tool leaves the other tools'
                // settings as they were.
                when (tool) {
                    SnipExport.Tool.Notion -> values.copy(
                        notionKey = "",
                        notionDatabase = "",
                        notionDatabaseName = "",
                    )
                    SnipExport.Tool.Readwise -> values.copy(readwiseKey = "")
                    SnipExport.Tool.Obsidian -> values.copy(
                        obsidianFolder = "",
                        obsidianFolderName = "",
                    )
                }
            }
        }
    }
}
