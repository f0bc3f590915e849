/*
 * Holds a model id and display name, printed as Model(id, name).
 */
package app.galrator.android.edit

/** A model's [id] and its display [name]. */
internal data class GeminiModel(val id: String, val name: String) {
    override fun toString(): String = "Model(id=$id, name=$name)"
}
