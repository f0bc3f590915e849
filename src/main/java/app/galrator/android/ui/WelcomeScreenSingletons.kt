/*
 * Builds seven composable wrappers for the welcome screen once, when the object is first accessed.
 * Five wrap SnipsScreenLambda2 instances and two reuse shared SnipsScreenLambda1 label bodies.
 */
package app.galrator.android.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl

public object WelcomeScreenSingletons {
  @JvmField public val lambda_1: ComposableLambdaImpl = ComposableLambdaImpl(SnipsScreenLambda2.WELCOME_LAMBDA_1, false, -442469614)

  @JvmField public val lambda_2: ComposableLambdaImpl = ComposableLambdaImpl(SnipsScreenLambda2.WELCOME_LAMBDA_2, false, -1477093559)

  @JvmField public val lambda_3: ComposableLambdaImpl = ComposableLambdaImpl(SnipsScreenLambda2.WELCOME_LAMBDA_3, false, 1121850378)

  @JvmField public val lambda_4: ComposableLambdaImpl = ComposableLambdaImpl(SnipsScreenLambda2.WELCOME_LAMBDA_4, false, -574172981)

  /**
   * lambda_5 and lambda_6 show the home_add_podcast and home_welcome_set_up_ai labels. Their
   * bodies cast the scope to RowScope, so they must fill row-scoped slots.
   */
  @JvmField public val lambda_5: ComposableLambdaImpl = ComposableLambdaImpl(SnipsScreenLambda1.ADD_PODCAST_LABEL, false, 239668933)

  @JvmField public val lambda_6: ComposableLambdaImpl = ComposableLambdaImpl(SnipsScreenLambda1.SET_UP_AI_LABEL, false, -2036034781)

  @JvmField public val lambda_7: ComposableLambdaImpl = ComposableLambdaImpl(SnipsScreenLambda2.WELCOME_LAMBDA_7, false, -1367275762)
}
