/*
 * Gathers twenty-four composable lambdas, the largest set, drawing on three holder classes:
 * lambda_1$1, lambda_3$1 and the ScreensKt lambda_2$1 holder. All are created at once the first
 * time any field is read. Each wraps one block instance that no other field in these objects
 * reuses.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

object `ComposableSingletons$ScreensKt` {
    /**
     * Field numbering does not follow instance numbering. lambda_1 takes instance twenty, and the
     * lambda_1$1 run continues at twenty-one only from lambda_10 onward. Look up the holder
     * instance in the code rather than inferring it from the field name.
     */
    @JvmField
    val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$20`, false, -1952196705)
    /**
     * The ScreensKt lambda_2$1 holder feeds only this object. Its eight instances, INSTANCE and
     * one through seven, are spread over lambda_2, lambda_3, lambda_6, lambda_7 and lambda_20
     * through lambda_23.
     */
    @JvmField
    val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$ScreensKt$lambda_2$1`.INSTANCE, false, -1466734524)
    @JvmField
    val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$ScreensKt$lambda_2$1`.`INSTANCE$5`, false, 1506130982)
    /**
     * lambda_4 and lambda_5 use lambda_3$1 instances twenty-three and twenty-four. Instances
     * twenty-one and twenty-two appear later, at lambda_16 and lambda_24.
     */
    @JvmField
    val lambda_4: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$23`, false, 750638845)
    @JvmField
    val lambda_5: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$24`, false, 1396623706)
    @JvmField
    val lambda_6: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$ScreensKt$lambda_2$1`.`INSTANCE$6`, false, -225111804)
    @JvmField
    val lambda_7: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$ScreensKt$lambda_2$1`.`INSTANCE$7`, false, 828478932)
    @JvmField
    val lambda_8: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$25`, false, 430353551)
    @JvmField
    val lambda_9: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$26`, false, 2054799987)
    @JvmField
    val lambda_10: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$21`, false, -739689465)
    @JvmField
    val lambda_11: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$22`, false, 1817081779)
    @JvmField
    val lambda_12: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$23`, false, -1954450980)
    @JvmField
    val lambda_13: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$24`, false, 1132729980)
    @JvmField
    val lambda_14: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$25`, false, 1692198851)
    @JvmField
    val lambda_15: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$26`, false, 1954535501)
    /**
     * This is the one lambda_3$1 block placed inside the run of lambda_1$1 fields. Moving it
     * elsewhere in the list leaves its wrapper unchanged, since both its block and its key are
     * named explicitly.
     */
    @JvmField
    val lambda_16: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$21`, false, -2064245802)
    @JvmField
    val lambda_17: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$27`, false, -1132692053)
    @JvmField
    val lambda_18: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$28`, false, 481567714)
    @JvmField
    val lambda_19: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_1$1`.`INSTANCE$29`, false, -1539265120)
    /**
     * From this field on, the ScreensKt holder supplies instances one through four in order, each
     * with its own key.
     */
    @JvmField
    val lambda_20: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$ScreensKt$lambda_2$1`.`INSTANCE$1`, false, 959678470)
    @JvmField
    val lambda_21: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$ScreensKt$lambda_2$1`.`INSTANCE$2`, false, -77438107)
    @JvmField
    val lambda_22: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$ScreensKt$lambda_2$1`.`INSTANCE$3`, false, -1512947127)
    @JvmField
    val lambda_23: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$ScreensKt$lambda_2$1`.`INSTANCE$4`, false, 2143296035)
    /**
     * This last field closes the object. Adding a wrapper anywhere in these objects means picking
     * a holder instance not yet used and a key not already taken, which preserves the one-to-one
     * pairing kept throughout.
     */
    @JvmField
    val lambda_24: ComposableLambdaImpl = ComposableLambdaImpl(`ComposableSingletons$CommonKt$lambda_3$1`.`INSTANCE$22`, false, -508318861)
}
