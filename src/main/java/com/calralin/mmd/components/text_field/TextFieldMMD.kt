/*
 * The theme's filled text field: BasicTextField inside TextFieldDefaultsMMD.DecorationBox, with
 * the colours of TextFieldColorsMMD and the paddings below. CommonDecorationBox lays out the slots
 * (leading, label or placeholder over the text, trailing, supporting text) over the container.
 */
package com.calralin.mmd.components.text_field

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/** Padding on every side of a field without a label. */
val TextFieldPadding = 16.dp

/** Top and bottom padding of a field with a label. */
val TextFieldWithLabelVerticalPadding = 8.dp

/** The colours of a text field in its four states (disabled, error, focused, unfocused). */
@Immutable
class TextFieldColorsMMD(
    val textColor: Color = Color.Black,
    val disabledTextColor: Color = Color.Gray,
    val placeholderColor: Color = Color.Gray,
    val cursorColor: Color = Color.Black,
    val focusedContainerColor: Color = Color.White,
    val unfocusedContainerColor: Color = Color.White,
    val disabledContainerColor: Color = Color.White,
    val errorContainerColor: Color = Color.White,
    val focusedIndicatorColor: Color = Color.Black,
    val unfocusedIndicatorColor: Color = Color.Black,
    val disabledIndicatorColor: Color = Color.Gray,
    val errorIndicatorColor: Color = Color.Black,
)

/** A filled text field; the parameters are those of Material 3 TextField. */
@Composable
fun TextFieldMMD(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = LocalTextStyle.current,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    prefix: @Composable (() -> Unit)? = null,
    suffix: @Composable (() -> Unit)? = null,
    supportingText: @Composable (() -> Unit)? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    singleLine: Boolean = false,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    minLines: Int = 1,
    interactionSource: MutableInteractionSource? = null,
    shape: Shape = RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp),
    colors: TextFieldColorsMMD = TextFieldColorsMMD(),
) {
    // The source must be one instance kept across recompositions, so remember is used when the
    // caller passes none. BasicTextField emits focus interactions into it and CommonDecorationBox
    // reads focus back from it, so passing two different sources would leave the label and hint
    // blind to focus.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    // Only enabled picks the text colour; focus and isError do not. With the defaults, enabled =
    // false gives Color.Gray and enabled = true gives Color.Black.
    val textColor = if (enabled) colors.textColor else colors.disabledTextColor
    // merge keeps the caller's font, size and other settings but overrides the colour with
    // textColor. defaultMinSize comes after the caller's modifier and applies only where incoming
    // constraints have no minimum, so an explicit size from the caller wins. The cursor brush uses
    // cursorColor in every state, including error.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.defaultMinSize(TextFieldDefaultsMMD.MinWidth, TextFieldDefaultsMMD.MinHeight),
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textStyle.merge(TextStyle(color = textColor)),
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLines,
        minLines = minLines,
        visualTransformation = visualTransformation,
        interactionSource = source,
        cursorBrush = SolidColor(colors.cursorColor),
        decorationBox = { inner ->
            TextFieldDefaultsMMD.DecorationBox(
                value = value,
                innerTextField = inner,
                enabled = enabled,
                singleLine = singleLine,
                visualTransformation = visualTransformation,
                interactionSource = source,
                isError = isError,
                label = label,
                placeholder = placeholder,
                leadingIcon = leadingIcon,
                trailingIcon = trailingIcon,
                prefix = prefix,
                suffix = suffix,
                supportingText = supportingText,
                shape = shape,
                colors = colors,
            )
        },
    )
}

/**
 * Lays the slots of a text field over [container]: the label above the text, the placeholder in
 * place of empty text, icons and prefix/suffix beside it, supporting text below.
 */
@Composable
internal fun CommonDecorationBox(
    value: String,
    visualTransformation: VisualTransformation,
    innerTextField: @Composable () -> Unit,
    label: @Composable (() -> Unit)?,
    placeholder: @Composable (() -> Unit)?,
    leadingIcon: @Composable (() -> Unit)?,
    trailingIcon: @Composable (() -> Unit)?,
    prefix: @Composable (() -> Unit)?,
    suffix: @Composable (() -> Unit)?,
    supportingText: @Composable (() -> Unit)?,
    singleLine: Boolean,
    enabled: Boolean,
    isError: Boolean,
    interactionSource: MutableInteractionSource,
    colors: TextFieldColorsMMD,
    container: @Composable () -> Unit,
    contentPadding: PaddingValues,
) {
    // Emptiness is judged on the text as displayed, after the visual transformation, not on the
    // raw value. A transformation that adds characters to an empty value therefore counts as
    // filled: the placeholder is hidden and the label stays above. The filter runs again on every
    // recomposition.
    val shown = visualTransformation.filter(androidx.compose.ui.text.AnnotatedString(value)).text.text
    // Reading the collected state here makes the whole box recompose when focus changes. focused
    // then decides whether the label sits above the text and whether it can stand in as the hint.
    val focused = interactionSource.collectIsFocusedAsState().value
    // The supporting text goes below the inner Box, so it lies outside the area the container
    // fills.
    Column {
        Box {
            // matchParentSize gives the container the size the padded Row measures, without
            // affecting that size. Because it is composed first, it is drawn behind the content.
            Box(Modifier.matchParentSize()) { container() }
            // contentPadding separates the slots from the container's edges. Vertical centring
            // lines the icons up with the middle of the label-and-text column.
            Row(Modifier.padding(contentPadding), verticalAlignment = Alignment.CenterVertically) {
                // A null slot adds nothing. A present leading icon gets an 8dp gap on its text
                // side.
                leadingIcon?.let { Box(Modifier.padding(end = 8.dp)) { it() } }
                // weight(1f) gives this column all the width left after the icons, which pushes
                // the trailing icon to the end.
                Column(Modifier.weight(1f)) {
                    // The label stays above the text once there is text or focus.
                    if (label != null && (shown.isNotEmpty() || focused)) {
                        // A label above the text uses the labelSmall typography and
                        // placeholderColor in every state, including focus and error.
                        CompositionLocalProvider(
                            LocalTextStyle provides MaterialTheme.typography.labelSmall,
                            LocalContentColor provides colors.placeholderColor,
                        ) { label() }
                    }
                    // The prefix, the text area and the suffix share one line. The prefix and
                    // suffix show whenever they are non-null, even when the text is empty and the
                    // field is unfocused.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        prefix?.invoke()
                        // The hint and the inner text field are stacked in the same Box, so the
                        // hint sits at the same spot as the text would.
                        Box(Modifier.weight(1f)) {
                            if (shown.isEmpty()) {
                                // The placeholder wins when given; otherwise the label serves as
                                // the hint only while unfocused. Four cases with empty text
                                // follow. Label only and unfocused: the label shows inside, and
                                // the block above stays hidden. Label only and focused: the label
                                // moves above and no hint shows. Label plus placeholder and
                                // unfocused: only the placeholder shows, and the label is not
                                // shown at all. Label plus placeholder and focused: the label is
                                // above and the placeholder is inside.
                                val hint = placeholder ?: if (!focused) label else null
                                if (hint != null) {
                                    // The hint gets placeholderColor but keeps the current
                                    // LocalTextStyle. A label used as the hint is therefore drawn
                                    // in the body style, not labelSmall.
                                    CompositionLocalProvider(LocalContentColor provides colors.placeholderColor) { hint() }
                                }
                            }
                            // BasicTextField expects innerTextField to be called exactly once in
                            // its decoration box. Calling it after the hint draws the text and
                            // cursor above the hint.
                            innerTextField()
                        }
                        suffix?.invoke()
                    }
                }
                // A present trailing icon gets an 8dp gap on its text side.
                trailingIcon?.let { Box(Modifier.padding(start = 8.dp)) { it() } }
            }
        }
        // Supporting text is indented by TextFieldPadding and sits 4dp below the container. No
        // colour is provided here, so it takes the surrounding LocalContentColor in every state.
        supportingText?.let { Box(Modifier.padding(start = TextFieldPadding, top = 4.dp)) { it() } }
    }
}
