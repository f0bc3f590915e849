package app.galrator.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.galrator.android.Words
import app.kompakt.podcasts.R
import com.calralin.mmd.components.text.TextMMD

/**
 * Supplies five composable lambdas, all built eagerly with the object. Four come from consecutive
 * lambda_3$1 instances sixteen through nineteen, and one comes from lambda_1$1 instance eighteen.
 */
object ComposableSingletonsPlaylistScreens {
    @JvmField
    val lambda_1: @Composable LazyItemScope.() -> Unit = { CommonLambda3.INSTANCE16(Unit) }
    @JvmField
    val lambda_2: @Composable RowScope.() -> Unit = { CommonLambda3.INSTANCE17(Unit) }
    @JvmField
    val lambda_3: @Composable () -> Unit = { CommonLambda3.INSTANCE18(Unit) }
    /**
     * This is the only lambda_1$1 block in this object. Its key is a literal, not a value derived
     * from its position, so reordering the fields does not change any wrapper's identity.
     */
    @JvmField
    val lambda_4: @Composable () -> Unit = { TextMMD(Words.of(R.string.home_playlist_name)) }
    @JvmField
    val lambda_5: @Composable RowScope.() -> Unit = { CommonLambda3.INSTANCE19(Unit) }
}
