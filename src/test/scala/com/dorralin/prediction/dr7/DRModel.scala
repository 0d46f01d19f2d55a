package com.dorralin.prediction.dr7

import com.dorralin.prediction.Row

/**
 * Scoring code of the shape codegenModel loads by model id ("7"): a linear score of one string
 * predictor and two double predictors.
 */
class DRModel extends Serializable {
  def get_string_predictors(): Array[String] = Array("color")
  def get_double_predictors(): Array[String] = Array("x", "y")
  def score(row: Row): Double = (if (row.s(0) == "red") 1.0 else 0.0) + 2.0 * row.d(0) - 0.5 * row.d(1)
}
