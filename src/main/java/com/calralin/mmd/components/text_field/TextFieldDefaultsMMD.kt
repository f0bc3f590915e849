/*
 * Supplies the default building blocks of a filled text field: a container that paints a shaped
 * background with a bottom indicator line, and a decoration box that passes its slots, padding and
 * that container to CommonDecorationBox. DecorationBox builds its default container from its own
 * enabled, isError, interactionSource, colors and shape, so the container and the decoration react
 * to the same focus and error state. Both the background and the indicator pick their color with
 * the same priority: disabled, then error, then focused, then unfocused. The size constants sit
 * alongside, and the two indicator thicknesses are Container's defaults.
 */
package com.calralin.mmd.components.text_field

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object TextFieldDefaultsMMD {
    /* The default container of a filled text field: draws the background in the given shape
     * and the indicator line at the bottom. */
    @Composable
    fun Container(
        enabled: Boolean,
        isError: Boolean,
        interactionSource: MutableInteractionSource,
        modifier: Modifier = Modifier,
        colors: TextFieldColorsMMD,
        shape: Shape,
        focusedIndicatorLineThickness: Dp = FocusedIndicatorThickness,
        unfocusedIndicatorLineThickness: Dp = UnfocusedIndicatorThickness,
    ) {
        // Focus is read as Compose state, so gaining or losing focus recomposes Container and
        // picks a new background color.
        val isFocused = interactionSource.collectIsFocusedAsState().value

        // Disabled wins over error, and error wins over focus, so a disabled field with isError
        // true still gets disabledContainerColor.
        val color = if (!enabled) {
            colors.disabledContainerColor
        } else if (isError) {
            colors.errorContainerColor
        } else if (isFocused) {
            colors.focusedContainerColor
        } else {
            colors.unfocusedContainerColor
        }

        // The producer is remembered per color, so the same instance is kept until the chosen
        // color changes; the draw lambda calls it at draw time.
        val producer = remember(color) { ColorProducer { color } }

        return Box(
            modifier
                .drawWithCache {
                    // The outline depends only on size, layout direction and density, so
                    // drawWithCache rebuilds it only when those change.
                    val outline = shape.createOutline(size, layoutDirection, this)
                    onDrawBehind {
                        drawOutline(outline, color = producer())
                    }
                }
                .composed {
                    // The composed block is its own composition scope, so focus is collected again
                    // here to drive the indicator color and thickness.
                    val isFocused = interactionSource.collectIsFocusedAsState().value

                    // This follows the same disabled, error, focused, unfocused priority as the
                    // background color.
                    val indicatorColor = if (!enabled) {
                        colors.disabledIndicatorColor
                    } else if (isError) {
                        colors.errorIndicatorColor
                    } else if (isFocused) {
                        colors.focusedIndicatorColor
                    } else {
                        colors.unfocusedIndicatorColor
                    }

                    val colorState = rememberUpdatedState(indicatorColor)
                    // Thickness depends only on focus: by default 2.dp when focused and 1.dp
                    // otherwise, even for error or disabled fields.
                    val thickness = if (isFocused) focusedIndicatorLineThickness else unfocusedIndicatorLineThickness
                    val thicknessState = rememberUpdatedState(thickness)
                    // rememberUpdatedState keeps one State object whose value is replaced on each
                    // recomposition, so the drawWithContent lambda always reads the latest stroke
                    // without being recreated.
                    val border = rememberUpdatedState(BorderStroke(thicknessState.value, SolidColor(colorState.value)))

                    Modifier
                        // Draw the border.
                        .drawWithContent {
                            // Content is drawn first so the indicator line lands on top of it.
                            drawContent()
                            val strokeWidth = border.value.width.toPx()
                            // The stroke is centered half its width above the bottom edge so it
                            // stays inside the bounds; for a 100px tall box and a 4px stroke, y is
                            // 98 and the line covers 96 to 100.
                            val y = size.height - strokeWidth / 2
                            drawLine(border.value.brush, Offset(0f, y), Offset(size.width, y), strokeWidth)
                        }
                },
        )
    }

    /* Decorates the inner text field and draws the container behind it. */
    @Composable
    fun DecorationBox(
        value: String,
        innerTextField: @Composable () -> Unit,
        enabled: Boolean,
        singleLine: Boolean,
        visualTransformation: VisualTransformation,
        interactionSource: MutableInteractionSource,
        isError: Boolean,
        label: @Composable (() -> Unit)? = null,
        placeholder: @Composable (() -> Unit)? = null,
        leadingIcon: @Composable (() -> Unit)? = null,
        trailingIcon: @Composable (() -> Unit)? = null,
        prefix: @Composable (() -> Unit)? = null,
        suffix: @Composable (() -> Unit)? = null,
        supportingText: @Composable (() -> Unit)? = null,
        shape: Shape,
        colors: TextFieldColorsMMD,
        contentPadding: PaddingValues =
            if (label == null) {
                // With no label, all four sides use TextFieldPadding.
                PaddingValues(
                    start = TextFieldPadding,
                    top = TextFieldPadding,
                    end = TextFieldPadding,
                    bottom = TextFieldPadding
                )
            } else {
                // With a label, only the top and bottom switch to
                // TextFieldWithLabelVerticalPadding; the sides keep TextFieldPadding.
                PaddingValues(
                    start = TextFieldPadding,
                    top = TextFieldWithLabelVerticalPadding,
                    end = TextFieldPadding,
                    bottom = TextFieldWithLabelVerticalPadding
                )
            },
        container: @Composable () -> Unit =
            @Composable {
                // The default container leaves the indicator thicknesses at Container's defaults,
                // so callers who want other thicknesses must pass their own container.
                Container(
                    enabled = enabled,
                    isError = isError,
                    interactionSource = interactionSource,
                    colors = colors,
                    shape = shape,
                )
            }
    ) {
        // All layout is delegated; this function only fills in the default padding and container
        // before the call.
        CommonDecorationBox(
            value = value,
            visualTransformation = visualTransformation,
            innerTextField = innerTextField,
            label = label,
            placeholder = placeholder,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            prefix = prefix,
            suffix = suffix,
            supportingText = supportingText,
            singleLine = singleLine,
            enabled = enabled,
            isError = isError,
            interactionSource = interactionSource,
            colors = colors,
            container = container,
            contentPadding = contentPadding
        )
    }

    /** The minimum width of a text field. */
    val MinWidth = 280.dp

    /** The minimum height of a text field. */
    val MinHeight = 56.dp

    /** The thickness of the indicator line for the unfocused state. */
    val UnfocusedIndicatorThickness = 1.dp

    /** The thickness of the indicator line for the focused state. */
    val FocusedIndicatorThickness = 2.dp
}
