/*
 * Turns raw DataFrame columns into typed feature columns according to a variable type (numeric,
 * text, integer category, date, user expression). Each transform case class adds or replaces the
 * column named newName, which it derives from originalName. VarTypeUtils applies a sequence of
 * transforms in order, and can then keep only their output columns. Bad values become a default or
 * null instead of failing the job.
 */
package com.dorralin.dssetl.lib.utils

import com.dorralin.dssetl.lib.utils.ColumnType.ColumnType
import org.apache.spark.sql.expressions.UserDefinedFunction
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types._
import org.apache.spark.sql.DataFrame
import com.dorralin.dssetl.lib.utils.DateUtils._

import scala.util.control.NonFatal

object VarTypeEnum {

  sealed trait VarType {
    val name: String
  }

  case object Numeric extends VarType {
    override val name: String = "NUMERIC"
  }
  case object Text extends VarType {
    override val name: String = "TEXT"
  }
  case object CategoryInt extends VarType {
    override val name: String = "CATEGORY_INT"
  }
  case object Date extends VarType {
    override val name: String = "DATE"
  }
  case object User extends VarType {
    override val name: String = "USER"
  }

  /**
   * Matches only the exact upper-case names, so "numeric" throws a RuntimeException.
   */
  def withName(t: String): VarType = {
    t match {
      case Numeric.name => Numeric
      case Text.name => Text
      case CategoryInt.name => CategoryInt
      case Date.name => Date
      case User.name => User
      case other => throw new RuntimeException(s"No such VarType: $other")
    }
  }
}

sealed abstract class VarTypeTransform {
  val originalName: String
  val newName: String

  def transform(df: DataFrame): DataFrame
}

object ColumnType extends Enumeration {
  type ColumnType = Value
  val String = Value("String")
  val Int = Value("Int")
  val Double = Value("Double")
}

//this does match the 'CATEGORY_INT' VarTypeEnum value
case class CategoricalTypeTransform(originalName: String, newName: String) extends VarTypeTransform {
  override def transform(df: DataFrame): DataFrame = {
    // NaN becomes null. Any other value is truncated to an integer before becoming text, so 3.7
    // gives "3" rather than "3.7".
    df.withColumn(newName, when(col(originalName).isNaN, lit(null)).otherwise(col(originalName).cast(IntegerType).cast(StringType)))
  }
}

//this does match the 'TEXT' VarTypeEnum value
case class TextTypeTransform(originalName: String, newName: String) extends VarTypeTransform {
  override def transform(df: DataFrame): DataFrame = {
    // Unlike the categorical transform there is no integer step, so 3.7 stays "3.7". Only NaN is
    // turned into null.
    df.withColumn(newName, when(col(originalName).isNaN, lit(null)).otherwise(col(originalName).cast(StringType)))
  }
}

//this does match the 'NUMERIC' VarTypeEnum value
case class NumericalTypeTransform(originalName: String, newName: String, defaultValue: Option[Double]) extends VarTypeTransform {
  override def transform(df: DataFrame): DataFrame = {

    val convertUdf = createConvertUdf(defaultValue)

    df.withColumn(newName, convertUdf(df(originalName)))
  }

  /**
   * A null cell maps to None and gives a null result, not the default. Text that does not parse,
   * such as "abc", gives the default, or null when no default is set.
   */
  private def createConvertUdf(default: Option[Double] = None): UserDefinedFunction =
    udf((colValue: AnyRef) =>
      try {
        Option(colValue).map(_.toString.toDouble)
      }
      catch {
        case NonFatal(e)  => default
      }
    )
}

//this does match the 'DATE' VarTypeEnum value
case class DateTypeTransform(originalName: String, newName: String, originalFormat: String,
                             newFormat: String, `type`: ColumnType, defaultValue: Option[String]) extends VarTypeTransform {

  /**
   * Runs only for the side effect of parsing: a non-numeric default for an Int or Double column
   * throws while the transform is being built. String columns accept any default.
   */
  private def checkDefaultValue(): Unit = {
    defaultValue match {
      case Some(value) => {
        `type` match {
          case ColumnType.Int => value.toInt
          case ColumnType.Double => value.toDouble
          case _ => ()
        }
      }
      case None => ()
    }
  }

  // fail on construction if the default value does not parse to the target type
  checkDefaultValue()

  override def transform(df: DataFrame): DataFrame = {
    val conversionUdf = createUdf(this)
    df.withColumn(newName, conversionUdf(df(originalName)))
  }

  private def createUdf(transformation: DateTypeTransform): UserDefinedFunction = {
    transformation.`type` match {
      // The UDF's return type decides the Spark column type: Integer, java.lang.Double, or String
      // otherwise.
      case ColumnType.Int => udf((colValue: AnyRef) => convertDateStringToInt(colValue, transformation))
      case ColumnType.Double => udf((colValue: AnyRef) => convertDateStringToDouble(colValue, transformation))
      case _ => udf((colValue: AnyRef) => convertDateString(colValue, transformation))
    }
  }

  /**
   * A null cell is replaced by the default itself, which is then passed through the format
   * conversion like any other date string.
   */
  private def extractDateString(colValue: AnyRef, defaultValue: String): String =
    Option(colValue) // handle colValue == null
      .map(_.toString.trim) // otherwise colValue.toString
      .getOrElse(defaultValue)

  private def convertDateString(colValue: AnyRef, transformation: DateTypeTransform): String = {
    val dateString = extractDateString(colValue, transformation.defaultValue.orNull)

    try {
      convertDateFormat(dateString, transformation.originalFormat, transformation.newFormat)
    }
    catch {
      // A conversion failure falls back to the raw default, not a reformatted one. It gives null
      // if there is no default.
      case NonFatal(e) => transformation.defaultValue.orNull
    }
  }

  private def convertDateStringToInt(colValue: AnyRef, transformation: DateTypeTransform): Integer = {
    try {
      // Any failure here gives null, including a null string from the step before or a reformatted
      // date that is not a plain integer.
      convertDateString(colValue, transformation).toInt
    }
    catch {
      case NonFatal(e) => null
    }
  }

  private def convertDateStringToDouble(colValue: AnyRef, transformation: DateTypeTransform): java.lang.Double = {
    try {
      convertDateString(colValue, transformation).toDouble
    }
    catch {
      case NonFatal(e) => null
    }
  }
}

//this does match the 'USER' VarTypeEnum value
case class UserTransform(originalName: String, newName: String, userExpr: String) extends VarTypeTransform {
  override def transform(df: DataFrame): DataFrame = {
    // The expression is resolved against the incoming DataFrame, so it may refer to columns added
    // by earlier transforms in the same sequence.
    df.withColumn(newName, expr(userExpr))
  }
}

object VarTypeUtils {

  def convert(df: DataFrame, t: VarTypeTransform): DataFrame = {
    t.transform(df)
  }

  def convertWithSelect(df: DataFrame, transforms: Seq[VarTypeTransform]): DataFrame = {
    val dataset = convert(df, transforms)
    // Keeps only the transforms' output columns, in the order the transforms are listed. All other
    // input columns are dropped.
    dataset.select(transforms.map(t => dataset.col(t.newName)): _*)
  }

  def convert(df: DataFrame, transforms: Seq[VarTypeTransform]): DataFrame = {
    // Applied left to right, so each transform sees the columns created by earlier ones. A later
    // transform with the same newName overwrites the earlier column.
    transforms.foldLeft(df)((out_df, t) => t.transform(out_df))
  }
}
