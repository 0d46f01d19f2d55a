package com.dorralin.dssetl.lib.utils.partitioner

import org.apache.spark.sql.DataFrame

/** Partition input data using (optionally, stratified) random sampling.
  *
  * @param partitionColumnName  The name of the column to write the partition names to. This can then be exclueded from modeling.
  * @param seed                 The RNG seed. Used for reproducible splits.
  */
class RandomPartitioner(val partitionColumnName: String, val seed: Long) extends java.io.Serializable{

    /** Partition input data into cross-validation schemes
      *
      * @param dfInput            The input data
      * @param target             The target column. Used for stratified splits. Can be NULL, in which case splits will NOT be stratified.
      * @param rowIndexColumnName The column of unique row indices. Used to do the join at the end. Must be present.
      * @param foldRatios         The proportion of data to use for each fold
      * @return                   An augmented dataset, with one additional partition column.
      */
    def partitionDataFrame(dfInput: DataFrame,
                           target: String,
                           rowIndexColumnName: String,
                           foldRatios: scala.collection.Map[FoldLabel, Double]): DataFrame = {

    // The seed is passed straight through, so the same input, ratios and seed give the same split.
    // The target is used as the key column for stratification.
    PartitionerUtils.decoratePartitionColsEven(
      df=dfInput,
      foldRatios=foldRatios,
      partitionColumnName=partitionColumnName,
      targetColName=target,
      rowIndexColumnName = rowIndexColumnName,
      seed=seed
    )
  }
}

/**
 * The companion apply allows construction without new. The object is Serializable like the class.
 */
object RandomPartitioner extends Serializable {
  def apply(partitionColumnName: String, seed: Long): RandomPartitioner =
    new RandomPartitioner(partitionColumnName, seed)
}
