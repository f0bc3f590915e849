/*
 * Builds a fixed set of composable lambda wrappers once and keeps them as shared singletons, so
 * callers reuse the same wrapper object rather than constructing a new one. Each field pairs a
 * prebuilt lambda instance from ScreensLambda2, SnipsScreenLambda1, SnipsScreenLambda2 or
 * CommonLambda3 with the flag false and a fixed integer. No field reads another, so the order in
 * which callers touch them does not matter.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

/**
 * As an object, all its fields are created in one initialization on first access to any of them,
 * and later reads return those same instances. The backticked name makes the JVM class name
 * exactly this string.
 */
object `ComposableSingletons$SettingsScreensKt` {
    /**
     * JvmField exposes each val as a final static field with no getter, so Java callers read it
     * directly.
     */
    @JvmField val lambda_1 = ComposableLambdaImpl(ScreensLambda2.instance8, false, 864437570)
    @JvmField val lambda_2 = ComposableLambdaImpl(ScreensLambda2.instance17, false, 1918494536)
    @JvmField val lambda_3 = ComposableLambdaImpl(ScreensLambda2.instance24, false, 980179206)
    @JvmField val lambda_4 = ComposableLambdaImpl(SnipsScreenLambda2.instance5, false, 1121998447)
    @JvmField val lambda_5 = ComposableLambdaImpl(SnipsScreenLambda2.instance15, false, -2120821018)
    @JvmField val lambda_6 = ComposableLambdaImpl(SnipsScreenLambda2.instance20, false, -1857123993)
    @JvmField val lambda_7 = ComposableLambdaImpl(SnipsScreenLambda2.instance21, false, -1282524529)
    @JvmField val lambda_8 = ComposableLambdaImpl(SnipsScreenLambda2.instance22, false, -359821690)
    @JvmField val lambda_9 = ComposableLambdaImpl(SnipsScreenLambda2.instance23, false, 1832692103)
    @JvmField val lambda_10 = ComposableLambdaImpl(CommonLambda3.instance27, false, 593890054)
    /**
     * ScreensLambda2 supplies instances 8 to 29 here, each once. They run in rising order except
     * instance17 and instance24, which lambda_2 and lambda_3 wrap earlier.
     */
    @JvmField val lambda_11 = ComposableLambdaImpl(ScreensLambda2.instance9, false, -1166710251)
    @JvmField val lambda_12 = ComposableLambdaImpl(CommonLambda3.instance28, false, -1089534425)
    @JvmField val lambda_13 = ComposableLambdaImpl(ScreensLambda2.instance10, false, -375865103)
    @JvmField val lambda_14 = ComposableLambdaImpl(ScreensLambda2.instance11, false, 1417570094)
    @JvmField val lambda_15 = ComposableLambdaImpl(ScreensLambda2.instance12, false, 111638154)
    @JvmField val lambda_16 = ComposableLambdaImpl(ScreensLambda2.instance13, false, 1292545889)
    /**
     * Shares the integer 1292545889 with lambda_16 but wraps instance14 rather than instance13, so
     * the two remain distinct wrappers around different lambdas.
     */
    @JvmField val lambda_17 = ComposableLambdaImpl(ScreensLambda2.instance14, false, 1292545889)
    @JvmField val lambda_18 = ComposableLambdaImpl(ScreensLambda2.instance15, false, -1696508726)
    @JvmField val lambda_19 = ComposableLambdaImpl(ScreensLambda2.instance16, false, -482782265)
    @JvmField val lambda_20 = ComposableLambdaImpl(ScreensLambda2.instance18, false, 1298791257)
    @JvmField val lambda_21 = ComposableLambdaImpl(CommonLambda3.instance29, false, 581293083)
    /**
     * SnipsScreenLambda1 instances 1 to 6 appear here in rising order, at lambda_22, 23, 25, 39,
     * 42 and 53. Its instances 7 to 10 go to the other singleton objects.
     */
    @JvmField val lambda_22 = ComposableLambdaImpl(SnipsScreenLambda1.instance1, false, 1862712200)
    @JvmField val lambda_23 = ComposableLambdaImpl(SnipsScreenLambda1.instance2, false, 288016991)
    @JvmField val lambda_24 = ComposableLambdaImpl(ScreensLambda2.instance19, false, 1717916898)
    @JvmField val lambda_25 = ComposableLambdaImpl(SnipsScreenLambda1.instance3, false, -2045074097)
    @JvmField val lambda_26 = ComposableLambdaImpl(ScreensLambda2.instance20, false, 1241914852)
    @JvmField val lambda_27 = ComposableLambdaImpl(ScreensLambda2.instance21, false, 1380978331)
    @JvmField val lambda_28 = ComposableLambdaImpl(ScreensLambda2.instance22, false, -1659206948)
    @JvmField val lambda_29 = ComposableLambdaImpl(ScreensLambda2.instance23, false, -404424931)
    @JvmField val lambda_30 = ComposableLambdaImpl(ScreensLambda2.instance25, false, 850357086)
    @JvmField val lambda_31 = ComposableLambdaImpl(ScreensLambda2.instance26, false, 2105139103)
    @JvmField val lambda_32 = ComposableLambdaImpl(ScreensLambda2.instance27, false, -935046176)
    @JvmField val lambda_33 = ComposableLambdaImpl(ScreensLambda2.instance28, false, 319735841)
    @JvmField val lambda_34 = ComposableLambdaImpl(ScreensLambda2.instance29, false, 1574517858)
    /**
     * From here to lambda_54, SnipsScreenLambda2 instances 1 to 19 follow in rising order.
     * Instance5 and instance15 are skipped, because lambda_4 and lambda_5 already wrap them.
     */
    @JvmField val lambda_35 = ComposableLambdaImpl(SnipsScreenLambda2.instance1, false, -1465667421)
    @JvmField val lambda_36 = ComposableLambdaImpl(SnipsScreenLambda2.instance2, false, 2086468027)
    @JvmField val lambda_37 = ComposableLambdaImpl(SnipsScreenLambda2.instance3, false, -953717252)
    @JvmField val lambda_38 = ComposableLambdaImpl(SnipsScreenLambda2.instance4, false, 301064765)
    @JvmField val lambda_39 = ComposableLambdaImpl(SnipsScreenLambda1.instance4, false, -1930834571)
    @JvmField val lambda_40 = ComposableLambdaImpl(SnipsScreenLambda2.instance6, false, -686088001)
    @JvmField val lambda_41 = ComposableLambdaImpl(SnipsScreenLambda2.instance7, false, -371365430)
    @JvmField val lambda_42 = ComposableLambdaImpl(SnipsScreenLambda1.instance5, false, 362148215)
    @JvmField val lambda_43 = ComposableLambdaImpl(SnipsScreenLambda2.instance8, false, 968919884)
    @JvmField val lambda_44 = ComposableLambdaImpl(SnipsScreenLambda2.instance9, false, -1167245885)
    @JvmField val lambda_45 = ComposableLambdaImpl(SnipsScreenLambda2.instance10, false, 1041878596)
    @JvmField val lambda_46 = ComposableLambdaImpl(SnipsScreenLambda2.instance11, false, -1043964219)
    @JvmField val lambda_47 = ComposableLambdaImpl(SnipsScreenLambda2.instance12, false, 1165160262)
    @JvmField val lambda_48 = ComposableLambdaImpl(SnipsScreenLambda2.instance13, false, -920682553)
    @JvmField val lambda_49 = ComposableLambdaImpl(SnipsScreenLambda2.instance14, false, 1288441928)
    @JvmField val lambda_50 = ComposableLambdaImpl(SnipsScreenLambda2.instance16, false, -797400887)
    @JvmField val lambda_51 = ComposableLambdaImpl(SnipsScreenLambda2.instance17, false, 1411723594)
    @JvmField val lambda_52 = ComposableLambdaImpl(SnipsScreenLambda2.instance18, false, -674119221)
    @JvmField val lambda_53 = ComposableLambdaImpl(SnipsScreenLambda1.instance6, false, -1438848227)
    /**
     * Instance24 of SnipsScreenLambda2 is wrapped in the SnipToolScreens singleton instead, so
     * between them the two objects use that holder's instances 1 to 24 exactly once.
     */
    @JvmField val lambda_54 = ComposableLambdaImpl(SnipsScreenLambda2.instance19, false, 1985906919)
}
