/*
 * Checks that a Spark DataFrame has every required column name. Otherwise it logs the comma-joined
 * missing names and throws DssUnknownSchemaFieldNamesException with them.
 */
package com.dorralin.dssetl.lib.utils

import com.dorralin.dssetl.lib.exceptions.DssUnknownSchemaFieldNamesException
import com.dorralin.dssetl.lib.logging.DssLogging
import org.apache.spark.sql.DataFrame

object DataFrameUtils extends DssLogging{

  def checkColumnsExist(df: DataFrame, columns: Seq[String]): Unit = {
    // Names must match exactly, including case, and an empty list always passes.
    val missingColumns = columns.filter(!df.columns.contains(_))
    if (missingColumns.nonEmpty) {
      val names = missingColumns.mkString(", ")
      val msg = s"The input dataset doesn't contain the required columns: [$names]"
      log.error(msg)
      throw new DssUnknownSchemaFieldNamesException(msg, names)
    }
  }

}
