/*
 * Declares an object holding no constants or other members.
 */
package com.dorralin.dssetl.lib

object EtlConstants {

}
