package com.dorralin.dssetl.lib.spark.csv.splittable

import java.nio.charset.{Charset, StandardCharsets}

import com.dorralin.dssetl.lib.spark.StringRecord
import com.dorralin.dssetl.lib.spark.csv._
import org.apache.hadoop.io.{LongWritable, Text}
import org.apache.hadoop.mapred.TextInputFormat
import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.SQLContext

class SplittableCSVRelation(sqlContext: SQLContext, sc: SparkContext, options: CSVOptions)
  extends CSVRelation(sqlContext, sc, options) {

  // Reads the input as lines, decoded with the configured charset
  private def createStringRDD(): RDD[String] = {
    val charset = options.charset
    // textFile decodes as UTF-8 itself. Other charsets read raw Text and decode only its first
    // getLength bytes.
    if (Charset.forName(options.charset) == StandardCharsets.UTF_8) {
      sc.textFile(options.path)
    } else {
      sc.hadoopFile[LongWritable, Text, TextInputFormat](options.path).
        mapPartitions(_.map {
          pair =>
            new String(pair._2.getBytes, 0, pair._2.getLength, charset)
        })
    }
  }

  // Lines of multi-line records can't be split apart, so those are read one file per task.
  override def baseRDD: RDD[StringRecord] = if (options.multiline) super.baseRDD else {
    // Copied to a local so the closure captures the options rather than the whole relation.
    val thisOptions = options
    createStringRDD()
      .mapPartitions(it => CSVRelation.createRecordIterator(new StringIteratorReader(it, thisOptions), thisOptions))
  }
}
