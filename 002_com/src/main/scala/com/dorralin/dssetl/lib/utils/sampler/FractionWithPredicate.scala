package com.dorralin.dssetl.lib.utils.sampler

/**
  * This case class describes:
  * - strata as a predicate function with any type of input value (strata value) and Boolean as an output
  * - fraction as a ratio of a number of records to be sampled from a strata to the total number of records in the strata.
  * @param isApplicable a predicate function which returns true for a strata it is applicable to
  * @param ratio a fraction of a number of records to be sampled from a strata to the total number of records
  *              in that strata.
  */
case class FractionWithPredicate(
    isApplicable: Any => Boolean,
    ratio: Double
)
