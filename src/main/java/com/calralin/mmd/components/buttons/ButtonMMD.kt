/*
 * The theme's buttons: a filled black button and an outlined one, both square-cornered and flat.
 */
package com.calralin.mmd.components.buttons

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** The buttons' corner. */
private val ButtonShape = RoundedCornerShape(8.dp)

/** A filled button: white on black, grey when disabled. */
@Composable
fun ButtonMMD(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = ButtonShape,
    colors: ButtonColors = ButtonDefaults.buttonColors(
        containerColor = Color.Black,
        contentColor = Color.White,
        disabledContainerColor = Color.LightGray,
        disabledContentColor = Color.White,
    ),
    border: BorderStroke? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) {
    // All five elevations (default, pressed, focused, hovered, disabled) are zero, so the button
    // casts no shadow in any state. The other arguments follow Button's own order, and content is
    // named because it comes after the interaction source, which is left at its default.
    Button(
        onClick, modifier, enabled, shape, colors, ButtonDefaults.buttonElevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp),
        border, contentPadding, content = content,
    )
}

/** An outlined button: black on white with a black edge. */
@Composable
fun OutlinedButtonMMD(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = ButtonShape,
    colors: ButtonColors = ButtonDefaults.outlinedButtonColors(
        containerColor = Color.White,
        contentColor = Color.Black,
        disabledContentColor = Color.Gray,
    ),
    border: BorderStroke? = BorderStroke(1.dp, if (enabled) Color.Black else Color.Gray),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable RowScope.() -> Unit,
) {
    // The null fills OutlinedButton's elevation slot, so this button has no shadow either. The
    // default border is worked out from enabled, so a disabled button gets a grey edge; a caller
    // that passes its own border must grey it for the disabled state too.
    OutlinedButton(onClick, modifier, enabled, shape, colors, null, border, contentPadding, content = content)
}
