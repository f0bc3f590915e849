package app.galrator.android.ui

/**
 * Opens a sheet by passing one Sheet value to onSelect: Audio for classId 0, Sleep for 1, and More
 * for every other id. The value onSelect returns is ignored.
 */
internal class OpenSheetAction(
    private val classId: Int,
    private val onSelect: (Any?) -> Any?
) : () -> Any? {

    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                val sheet = Sheet.Audio
                onSelect.invoke(sheet)
                return Unit
            }

            1 -> {
                val sheet = Sheet.Sleep
                onSelect.invoke(sheet)
                return Unit
            }

            else -> {
                val sheet = Sheet.More
                onSelect.invoke(sheet)
                return Unit
            }
        }
    }
}
