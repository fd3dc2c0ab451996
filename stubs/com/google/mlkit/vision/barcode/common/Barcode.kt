/*
 * Stand-in for ML Kit: a decoded barcode and its text.
 */
package com.google.mlkit.vision.barcode.common

class Barcode(val rawValue: String?)
