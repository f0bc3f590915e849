/*
 * Creates eleven ComposableLambdaImpl wrappers when the object initializes, one for each block
 * instance taken from the lambda_1$1 and lambda_3$1 holder classes. Callers read the same wrapper
 * on every composition, so no new lambda is allocated each time. Each wrapper pairs its block with
 * false for tracking and with an int key.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

object `ComposableSingletons$CommonKt` {
    /**
     * JvmField publishes each wrapper as a plain static field with no getter. Reading it costs no
     * call, and because it is a val it cannot be reassigned.
     */
    @JvmField
    val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.INSTANCE, false, 1642345228)
    @JvmField
    val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$3`, false, 1148049875)
    /**
     * No block instance is shared between fields, either here or in the other singleton objects.
     * If two fields took one instance, they would run the same content under different keys.
     */
    @JvmField
    val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.INSTANCE, false, -1756542196)
    @JvmField
    val lambda_4: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$4`, false, 241900718)
    @JvmField
    val lambda_5: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$5`, false, 113255973)
    @JvmField
    val lambda_6: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$6`, false, -415663066)
    @JvmField
    val lambda_7: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$7`, false, -944582105)
    @JvmField
    val lambda_8: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$8`, false, -1473501144)
    @JvmField
    val lambda_9: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$9`, false, 1640801669)
    @JvmField
    val lambda_10: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$2`, false, -468652489)
    @JvmField
    val lambda_11: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$3`, false, -1006052329)
}
