package com.nokia.ndt.data

/**
 * Marks a KPI date that is kept and sent as epoch milliseconds (Long).
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class LongDateFormatAnnotation
