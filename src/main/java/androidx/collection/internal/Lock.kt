/*
 * Bundles several unrelated behaviors into one class, with the constructor-chosen classId deciding
 * which one an instance stands for. The class acts as an identity function, a menu callback that
 * handles nothing, a shape whose outline is a plain rectangle, and a thin wrapper over
 * CamcorderProfile lookups. The companion holds stateless helpers: a piecewise-linear table lookup
 * and two ways of building an Android Typeface from a family name, weight and style. No state is
 * shared beyond classId, which never changes after construction.
 */
package androidx.collection.internal

import android.content.Context
import android.graphics.Typeface
import android.hardware.camera2.CameraCharacteristics
import android.media.CamcorderProfile
import android.view.GestureDetector
import android.view.ViewConfiguration

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.view.menu.SubMenuBuilder
import androidx.arch.core.util.Function
import androidx.camera.camera2.internal.Camera2CameraControlImpl
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat
import androidx.camera.camera2.internal.compat.quirk.UseTorchAsFlashQuirk
import androidx.camera.core.`ImageAnalysis$$ExternalSyntheticLambda0`
import androidx.camera.core.ImageCapture
import androidx.camera.core.impl.utils.executor.HandlerScheduledExecutorService
import androidx.camera.core.impl.utils.executor.SequentialExecutor
import androidx.camera.view.impl.`ZoomGestureDetector$gestureDetector$1`
import androidx.compose.runtime.Stack
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.media3.common.`Format$$ExternalSyntheticLambda0`
import androidx.work.WorkManager

import java.util.Arrays

import kotlin.io.isFlashAvailable
import kotlin.text.getAndroidTypefaceStyle_FO1MlWM

/**
 * classId is fixed at construction; the secondary constructors pass 20, 8, 4 and 9, and toString
 * checks for 22.
 */
class Lock(
    // Selects which of the merged behaviors this instance provides.
    @JvmField val classId: Int
) : MenuPresenter.Callback, Function<Any?, Any?>, Shape, NestedScrollConnection {

    constructor(context: Context, lambda: `Format$$ExternalSyntheticLambda0`) : this(20) {
        ViewConfiguration.get(context).scaledTouchSlop
        GestureDetector(context, `ZoomGestureDetector$gestureDetector$1`(this))
    }

    constructor(stack: Stack) : this(8) {
        stack.contains(UseTorchAsFlashQuirk::class.java)
    }

    constructor(
        impl: Camera2CameraControlImpl,
        compat: CameraCharacteristicsCompat,
        stack: Stack,
        executor: SequentialExecutor,
        service: HandlerScheduledExecutorService
    ) : this(4) {
        // The cast yields null when the characteristic is absent, so the safe call below then does
        // nothing.
        val hardwareLevel = compat.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) as Int?
        hardwareLevel?.toInt()
        // Builds a separate instance with classId 8; this instance keeps classId 4.
        Lock(stack)
        isFlashAvailable(`ImageAnalysis$$ExternalSyntheticLambda0`(4, compat))
    }

    constructor(capture: ImageCapture) : this(9)

    /**
     * Identity mapping: the argument, including null, comes back unchanged.
     */
    override fun apply_2(o: Any?): Any? {
        return o
    }

    override fun createOutline_Pq9zytI(size: Long, direction: LayoutDirection, density: Density): Outline {
        // The rectangle starts at offset 0L and spans the packed size, so layout direction and
        // density never change the outline.
        return Outline.Rectangle(WorkManager.Rect_tz77jQw(0L, size))
    }

    /**
     * Every classId passes cameraId and quality straight to CamcorderProfile.get.
     */
    fun get(cameraId: Int, quality: Int): CamcorderProfile {
        return when (classId) {
            3 -> CamcorderProfile.get(cameraId, quality)
            else -> CamcorderProfile.get(cameraId, quality)
        }
    }

    /**
     * Every classId passes cameraId and quality straight to CamcorderProfile.hasProfile.
     */
    fun hasProfile(cameraId: Int, quality: Int): Boolean {
        return when (classId) {
            3 -> CamcorderProfile.hasProfile(cameraId, quality)
            else -> CamcorderProfile.hasProfile(cameraId, quality)
        }
    }

    override fun onCloseMenu(builder: MenuBuilder?, allMenusAreClosing: Boolean) {}

    /**
     * Returning false reports that this callback does not take over opening the submenu.
     */
    override fun onOpenSubMenu(subMenu: SubMenuBuilder?): Boolean {
        return false
    }

    override fun toString(): String {
        return when (classId) {
            // Only classId 22 gets a custom name; all others use the default Object string.
            22 -> "RectangleShape"
            else -> super.toString()
        }
    }

    companion object {
        // Interpolates |value| linearly over the sorted inputs table and keeps its sign;
        // past the last entry it extrapolates along the line through the origin.
        @JvmStatic
        fun lookupAndInterpolate(value: Float, inputs: FloatArray, outputs: FloatArray): Float {
            val abs = Math.abs(value)
            val sign = Math.signum(value)
            // inputs must be sorted ascending for binarySearch, and outputs must be at least as
            // long. A miss returns -(insertionPoint)-1, so after the increment upper is the
            // insertion point and lower the entry just below it.
            var index = Arrays.binarySearch(inputs, abs)
            val result: Float
            if (index >= 0) {
                result = sign * outputs[index]
            } else {
                index++
                val upper = -index
                val lower = upper - 1
                val last = inputs.size - 1
                // Past the end it extrapolates: for inputs [1,2,4], outputs [10,20,40] and value
                // 8, the insertion point is 3 and lower 2 equals last, giving 40/4*8 = 80. An
                // empty inputs array also lands here and throws on index -1.
                if (lower >= last) {
                    val lastInput = inputs[inputs.size - 1]
                    val lastOutput = outputs[inputs.size - 1]
                    // Multiplying by the signed value keeps the sign without using sign.
                    result = if (lastInput != 0.0f) lastOutput / lastInput * value else 0.0f
                } else {
                    val endOutput: Float
                    val endInput: Float
                    val startInput: Float
                    val startOutput: Float
                    // Below the first entry it interpolates from (0,0): with the table above,
                    // value 0.5 gives 5.
                    if (lower == -1) {
                        endInput = inputs[0]
                        endOutput = outputs[0]
                        startInput = 0.0f
                        startOutput = 0.0f
                    } else {
                        startInput = inputs[lower]
                        endInput = inputs[upper]
                        startOutput = outputs[lower]
                        endOutput = outputs[upper]
                    }
                    // Equal bounds give fraction 0 instead of dividing by zero. For value -3: abs
                    // 3 lies between (2,20) and (4,40), fraction 0.5, result -(20*0.5+20) = -30.
                    val fraction = if (startInput == endInput) 0.0f else (abs - startInput) / (endInput - startInput)
                    result = sign *
                        ((endOutput - startOutput) * Math.max(0.0f, Math.min(1.0f, fraction)) + startOutput)
                }
            }
            return result
        }

        @JvmStatic
        fun createAndroidTypefaceApi28_RetOiIg(familyName: String?, weight: FontWeight, style: Int): Typeface {
            // Style 0 with normal weight and no family maps straight to the shared default
            // typeface.
            if (FontStyle.equals_impl0(style, 0) && weight == FontWeight.Normal &&
                (familyName == null || familyName.length == 0)
            ) {
                return Typeface.DEFAULT
            }
            // An empty but non-null family still goes through Typeface.create by name. The italic
            // flag is true only when style equals 1, and the weight is passed as its numeric
            // value.
            return Typeface.create(
                if (familyName == null) Typeface.DEFAULT else Typeface.create(familyName, 0),
                weight.weight,
                FontStyle.equals_impl0(style, 1)
            )
        }

        @JvmStatic
        fun createAndroidTypefaceUsingTypefaceStyle_RetOiIg(familyName: String?, weight: FontWeight, style: Int): Typeface {
            if (FontStyle.equals_impl0(style, 0) && weight == FontWeight.Normal &&
                (familyName == null || familyName.length == 0)
            ) {
                return Typeface.DEFAULT
            }
            // Folds weight and style into a single typeface style, so weights are coarser here
            // than in the API 28 path.
            val typefaceStyle = getAndroidTypefaceStyle_FO1MlWM(weight, style)
            // A non-empty family is looked up by name; otherwise the platform default for that
            // style is used.
            return if (familyName != null && familyName.length != 0) {
                Typeface.create(familyName, typefaceStyle)
            } else {
                Typeface.defaultFromStyle(typefaceStyle)
            }
        }
    }
}
