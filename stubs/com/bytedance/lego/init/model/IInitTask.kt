// Stand-in for the lego init SDK's task interface (com.bytedance.lego.init.model): one launch task
// that the scheduler runs.
package com.bytedance.lego.init.model

interface IInitTask {
    fun run()
}
