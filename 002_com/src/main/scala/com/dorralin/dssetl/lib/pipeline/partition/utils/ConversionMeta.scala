/*
 * Holds three column-keyed string maps that getUDFConversion fills with the non-N/NA conversion
 * entries.
 */
package com.dorralin.dssetl.lib.pipeline.partition.utils

case class ConversionMeta(conversionTypes: scala.collection.Map[String,String],
                          conversionInfo:  scala.collection.Map[String,String],
                          convertedNames:  scala.collection.Map[String,String])
