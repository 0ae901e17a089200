/*
 * Singleton facade that exposes the shared IBadger service and its login handler; both delegates
 * are captured once, when this object first initializes.
 */
package com.bytedance.badger

import com.bytedance.badger.network.IBadgerLoginHandler

object Badger : IBadger by core, IBadgerLoginHandler by core.loginHandler
