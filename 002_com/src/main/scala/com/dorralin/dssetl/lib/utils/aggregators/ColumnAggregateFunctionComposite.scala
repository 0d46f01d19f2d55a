package com.dorralin.dssetl.lib.utils.aggregators

import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.{DataFrame, Row}

import scala.collection.mutable

/**
  * A function wrapper that calculates aggregations on spark DataFrame rows.
  * It calculates column aggregations of supported data types for each column in the given spark schema.
  * Each data type function some default set of aggregations, and
  * it’s possible to potentially override some aggregations for some columns using a map of functions to be ignored
  *
  * @param dfSchema - schema of the input DataFrame
  * @param functions - a sequence of [[ColumnAggregateFunction]] functions to be applied to every column
  * @param ignoredFields - a map <function -> set of column names> for functions to be ignored
  */
class ColumnAggregateFunctionComposite(dfSchema: StructType,
                                       functions: Seq[ColumnAggregateFunction],
                                       ignoredFields: Map[ColumnAggregateFunction, Set[String]] = Map.empty)
  extends Serializable {

  /**
   * Marked transient, so this is null after the composite is deserialized on an executor. Every
   * entry point therefore re-runs init() when it finds it unset.
   */
  @transient
  private var schemaWithIndex: Seq[(org.apache.spark.sql.types.StructField, Int)] = _

  private case class FunctionInfo(function: ColumnAggregateFunction,
                          functionIndex: Int,
                          supportedFields: Seq[Boolean],
                          nullBufferValue: AggregationBuffer,
                          nullResultValue: AggregationBuffer)
  @transient
  private var functionInfos: Seq[FunctionInfo] = _

  /**
   * Option(...) turns a null left by deserialization into None, so this is false on a freshly
   * deserialized copy.
   */
  @inline private def isInitialized: Boolean = Option(schemaWithIndex).isDefined && Option(functionInfos).isDefined

  private def init() = {
    // Per-column buffers are keyed by functionName, so two functions with the same name would
    // overwrite each other's state.
    if (functions.map(_.functionName).toSet.size != functions.size) {
      throw new IllegalArgumentException("All column aggregate functions should have unique names")
    }
    schemaWithIndex = dfSchema.zipWithIndex
    functionInfos = functions.zipWithIndex.map { case (c, functionIndex) =>
      val ignored = ignoredFields.getOrElse(c, Set.empty[String])
      FunctionInfo(c, functionIndex,
        dfSchema.map(f => !ignored.contains(f.name)),
        AggregationBuffer(), AggregationBuffer())
    }
  }

  private def initializeBuffer(buffer: AggregationBuffer): Unit = {
    if (!isInitialized) {
      init()
    }
    schemaWithIndex.foreach { case (field, i) =>
      // Every function gets an initial value for every column, including columns it ignores, so
      // merge and evaluate always find a buffer for each name.
      buffer(field.name) = AggregationBuffer(functions.map(fun => (fun.functionName,
        fun.initialValue(field.dataType, i))))
    }
  }

  private def update(buffer: AggregationBuffer, input: Row): Unit = {
    if (!isInitialized) {
      init()
    }
    schemaWithIndex.foreach { case (field, i) =>
      // Reads by position, so the row's field order must match dfSchema; a DataFrame with a
      // different schema would feed the wrong values.
      val value = input.get(i)
      val columnBuffers = buffer.getBuffer(field.name)
      functionInfos.foreach { functionInfo =>
        // Ignored columns are skipped, so their buffer keeps the initial value from
        // initializeBuffer.
        if (functionInfo.supportedFields(i)) {
          val functionName = functionInfo.function.functionName
          columnBuffers(functionName) = functionInfo.function.updateColumn(columnBuffers.getBuffer(functionName), value,
            field.dataType, i)
        }
      }
    }
  }

  private def merge(buffer1: AggregationBuffer, buffer2: AggregationBuffer): Unit = {
    if (!isInitialized) {
      init()
    }
    schemaWithIndex.foreach { case (field, i) =>
      val firstColumnBuffers = buffer1.getBuffer(field.name)
      val secondColumnBuffers = buffer2.getBuffer(field.name)
      functionInfos.foreach { functionInfo =>
        // Mirrors the check in update, so ignored columns stay at their initial value on both
        // sides.
        if (functionInfo.supportedFields(i)) {
          val functionName = functionInfo.function.functionName
          firstColumnBuffers(functionName) = functionInfo.function
            .mergeColumn(firstColumnBuffers.getBuffer(functionName), secondColumnBuffers.getBuffer(functionName),
              field.dataType, i)
        }
      }
    }
  }

  private def evaluate(buffer: AggregationBuffer): Seq[AggregationBuffer] = {
    if (!isInitialized) {
      init()
    }
    schemaWithIndex.map { case (field, i) =>
      val columnBuffers = buffer.getBuffer(field.name)
      val statsBuffer = AggregationBuffer(functionInfos.map { functionInfo =>
        (functionInfo.function.functionName, if (functionInfo.supportedFields(i)) {
          functionInfo.function.evaluateColumn(columnBuffers.getBuffer(functionInfo.function.functionName),
            field.dataType, i)
        } else {
          // Ignored columns still get an entry under the function name, so every column's stats
          // hold the same set of keys.
          functionInfo.nullResultValue
        })
      })

      // One result per schema column, in schema order; columnIndex matches the position used by
      // input.get.
      AggregationBuffer(
        ColumnAggregateFunctionComposite.ColumnNameField -> field.name,
        ColumnAggregateFunctionComposite.ColumnIndexField -> i,
        ColumnAggregateFunctionComposite.ColumnStatsField -> statsBuffer
      )
    }
  }

  /**
    * For a given DataFrame returns a sequence of AggregationBuffer's,
    * each buffer has a field 'columnName' with column name,
    * a field 'columnIndex' with the column index in the schema
    * and a field 'columnStats' with aggregated statistics for that column.
    * Different types of columns have different sets of statistics,
    * the column aggregations used for a DataFrame column are registered in the composite
    * for the corresponding type in the DataFrame schema.
    *
    * @param df - input DataFrame
    * @return a sequence of {{{AggregationBuffer}}}
    */
  def apply(df: DataFrame): Seq[AggregationBuffer] = {
    val buffer = AggregationBuffer()
    initializeBuffer(buffer)
    // Spark copies the zero buffer into each partition. seqOp and combOp mutate their first buffer
    // in place and return it, which Spark's aggregate allows.
    evaluate(df.rdd.aggregate(buffer)(
      seqOp = (buffer, row) => {
        update(buffer, row)
        buffer
      },
      combOp = (buffer1, buffer2) => {
        merge(buffer1, buffer2)
        buffer1
      }
    ))
  }
}

object ColumnAggregateFunctionComposite {
  val ColumnNameField = "columnName"
  val ColumnStatsField = "columnStats"
  val ColumnIndexField = "columnIndex"

  /**
    * A builder pattern for column aggregate functions
    *
    * @param schema - schema of the input DataFrame
    */
  class Builder(schema: StructType) {

    /**
     * The order of insertion sets functionIndex and the order of entries in each column's stats.
     */
    private val functions: mutable.MutableList[ColumnAggregateFunction] = mutable.MutableList.empty

    /**
      * Adds basic statistics aggregations
      *
      * @return the updated builder object
      */
    def withBasicStats(): Builder = {
      functions += new BasicStatsColumnAggregateFunction()
      this
    }

    /**
      * Adds distinct values estimation aggregations
      *
      * @param p  - precision (the accuracy parameter)
      * @param sp - sparse representation precision
      * @return the updated builder object
      */
    def withDistinctItems(p: Int = DistinctItemsColumnAggregateFunction.DefaultP,
                          sp: Int = DistinctItemsColumnAggregateFunction.DefaultSp): Builder = {
      functions += new DistinctItemsColumnAggregateFunction(p, sp)
      this
    }

    /**
      * Adds frequent items estimation aggregations
      *
      * @param frequency - frequency threshold for the items to be identified
      * @return the updated builder object
      */
    def withFrequentItems(frequency: Double = FrequentItemsColumnAggregateFunction.DefaultFrequency): Builder = {
      functions += new FrequentItemsColumnAggregateFunction(frequency)
      this
    }

    def build(): ColumnAggregateFunctionComposite = {
      val infos = schema.fields.map { f => ColumnInfo(f.name, f.dataType) }
      // every function ignores the columns it is not applicable to
      val ignoredFields = functions.map { fun =>
        (fun, infos.collect {
          // A function that is not applicable to a column's name and type gets that column in its
          // ignored set. An empty set means it runs on every column.
          case f if !fun.isApplicable(f) => f.columnName
        }.toSet)
      }.toMap
      new ColumnAggregateFunctionComposite(schema, functions, ignoredFields)
    }
  }

}
