/*
 * Builds a Java dynamic proxy for a service interface by calling Retrofit's internal members
 * through reflection, the way Retrofit.create does. It adds one step: a method carrying BaseUrl
 * gets its ServiceMethod pointed at the annotation's URL. Each proxied call resolves the Platform,
 * loads the ServiceMethod, may swap its base URL through setBaseUrl, wraps it in an OkHttpCall and
 * returns what adapt produces. It relies on those private member names and signatures and fails
 * with reflection exceptions if any of them is absent.
 */
package com.android.framework.network

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import okhttp3.HttpUrl
import retrofit2.Call
import retrofit2.Retrofit

/**
 * 原始的BaseUrl
 */
private var originBaseUrl: HttpUrl? = null

/**
 * 这个扩展函数的作用是为了支持一个retrofit支持多个BaseUrl,
 * 需要请求带有@BaseUrl的API时会动态将BaseUrl修改为注解中所带的值，如果调用普通的API将使用Retrofit默认配置的BaseUrl
 * 调用这个API你将可以看到非常多的反射
 */
fun <T> Retrofit.createForBaseUrl(service: Class<T>): T {
    //保存原始的BaseUrl
    if (originBaseUrl == null) {
        // The variable is file-level, so it captures the base URL of whichever Retrofit first
        // calls this extension.
        originBaseUrl = baseUrl()
    }

    Utils.validateServiceInterface(service)

    //拿到retrofit的validateEagerly字段
    val validateEagerlyField = javaClass.getDeclaredField("validateEagerly")
    validateEagerlyField.isAccessible = true
    // Reads the flag set through Retrofit.Builder.validateEagerly, so all annotations are checked
    // at proxy creation, as Retrofit.create would do.
    val validateEagerly = validateEagerlyField.getBoolean(this)
    if (validateEagerly) {
        //遍历所有方法并解析方法中的注解，检查执行方法时需要的配置
        val eagerlyValidateMethods = javaClass.getDeclaredMethod("eagerlyValidateMethods", Class::class.java)
        eagerlyValidateMethods.isAccessible = true
        eagerlyValidateMethods.invoke(this, service)
    }

    //生成动态代理实例
    return Proxy.newProxyInstance(service.classLoader, arrayOf<Class<*>>(service), object : InvocationHandler {

        @Throws(Throwable::class)
        override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
            // If the method is a method from Object then defer to normal invocation.
            if (method.declaringClass == Any::class.java) {
                // Runs equals, hashCode and toString on this handler object rather than on the
                // proxy, so those calls answer for the handler.
                return method.invoke(this, *(args ?: arrayOf()))
            }

            //通过反射实现Retrofit中的源码，
            val platformClass = Class.forName("retrofit2.Platform")
            val getMethod = platformClass.getDeclaredMethod("get")
            getMethod.isAccessible = true
            val platformObject = getMethod.invoke(null)
            //判断方法是否为接口的默认方法
            val isDefaultMethod = platformClass.getDeclaredMethod("isDefaultMethod", Method::class.java)
            isDefaultMethod.isAccessible = true

            val invokeDefaultMethod = platformClass.getDeclaredMethod("invokeDefaultMethod", Method::class.java, Class::class.java, Any::class.java, Array<Any>::class.java)
            invokeDefaultMethod.isAccessible = true

            // Default interface methods are run by the Platform and never become HTTP calls.
            return if (isDefaultMethod.invoke(platformObject, method) as Boolean) {
                invokeDefaultMethod.invoke(platformObject, method, service, proxy, args)
            } else {
                //根据Method获取ServiceMethod
                val loadServiceMethod = this@createForBaseUrl.javaClass.getDeclaredMethod("loadServiceMethod", Method::class.java)
                loadServiceMethod.isAccessible = true
                //ServiceMethod
                val serviceMethod = loadServiceMethod.invoke(this@createForBaseUrl, method)

                //替换当前请求的BaseUrl
                val baseUrl = method.getAnnotation(BaseUrl::class.java)
                // loadServiceMethod caches one ServiceMethod per Method, so the swapped URL stays
                // on that cached object for later calls. Methods without the annotation keep the
                // URL they were parsed with.
                if (baseUrl != null) {
                    if (baseUrl.value.isEmpty()) {
                        throw IllegalArgumentException("baseUrl == null")
                    }

                    val httpUrl = HttpUrl.parse(baseUrl.value)
                    if (httpUrl == null) {
                        throw IllegalArgumentException("Illegal URL: " + baseUrl.value)
                    } else {
                        setBaseUrl(serviceMethod, httpUrl)
                    }
                }

                //创建OkHttpCall实例
                val okHttpCallClass = Class.forName("retrofit2.OkHttpCall")
                val serviceMethodClass = Class.forName("retrofit2.ServiceMethod")
                val okHttpCallConstructor = okHttpCallClass.getDeclaredConstructor(serviceMethodClass, Array<Any>::class.java)
                okHttpCallConstructor.isAccessible = true
                // A new OkHttpCall is made on each invocation with that call's arguments. adapt
                // then converts it into the declared return type, such as Call or an RxJava2 type.
                val okHttpCallObject = okHttpCallConstructor.newInstance(serviceMethod, args)
                //调用ServiceMethod.adapt()获取Call对象
                val adaptMethod = serviceMethod.javaClass.getDeclaredMethod("adapt", Call::class.java)
                adaptMethod.isAccessible = true
                adaptMethod.invoke(serviceMethod, okHttpCallObject)
            }

        }
    }) as T
}

/**
 * 替换ServiceMethod中的baseUrl字段
 */
private fun setBaseUrl(target: Any, httpUrl: HttpUrl) {
    // Overwrites the private baseUrl field of the given ServiceMethod in place, so every later
    // request built from that object uses httpUrl.
    val baseUrlField = target.javaClass.getDeclaredField("baseUrl")
    baseUrlField.isAccessible = true
    baseUrlField.set(target, httpUrl)
}
