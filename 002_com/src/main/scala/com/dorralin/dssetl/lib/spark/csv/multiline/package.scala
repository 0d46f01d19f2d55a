package com.dorralin.dssetl.lib.spark.csv

package object multiline {
  /**
   * A byte offset in the dataset.
   */
  type Position = Long
}
