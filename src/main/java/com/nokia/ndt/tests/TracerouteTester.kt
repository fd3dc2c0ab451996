/*
 * Declares TracerouteTester, a class without members; TestHandler holds one instance.
 */
package com.nokia.ndt.tests

class TracerouteTester
