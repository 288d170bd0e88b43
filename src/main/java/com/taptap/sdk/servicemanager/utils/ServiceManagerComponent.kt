package com.taptap.sdk.servicemanager.utils

import java.util.ServiceLoader
import java.util.concurrent.ConcurrentHashMap

/**
 * Resolves service interfaces to their implementation, found through java.util.ServiceLoader
 * (META-INF/services) and kept once found.
 */
object ServiceManagerComponent {

    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> get(service: Class<T>): T {
        services[service]?.let { return service.cast(it) }
        val found = ServiceLoader.load(service, service.classLoader).firstOrNull()
            ?: throw IllegalStateException("no implementation of ${service.name}")
        return service.cast(services.putIfAbsent(service, found) ?: found)
    }

    /** Delegate that resolves the implementation of [T] on first use. */
    inline fun <reified T : Any> inject(): Lazy<T> = lazy { get(T::class.java) }
}
