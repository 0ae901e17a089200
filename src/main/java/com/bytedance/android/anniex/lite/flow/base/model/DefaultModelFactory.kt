/*
 * Builds a model by calling its class's no-argument constructor through reflection and turns an
 * instantiation or access failure into a RuntimeException that names the class. getInstance
 * creates one shared factory on its first call and returns that same factory on every later call.
 */
package com.bytedance.android.anniex.lite.flow.base.model

open class DefaultModelFactory : AnnieXModelProvider.Factory {


    override fun <T : AnnieXModel> create(modelClass: Class<T>): T {
        try {
            return modelClass.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }

    }

    companion object {

        private var sInstance: DefaultModelFactory? = null

        fun getInstance(): DefaultModelFactory {
            if (sInstance == null) {
                sInstance = DefaultModelFactory()
            }
            return sInstance!!
        }
    }
}
