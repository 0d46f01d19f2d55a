/*
 * Runs JEXL scripts with DFArithmetic and with Spark SQL functions bound to "func". A sandbox
 * blocks the udf and callUDF methods on that functions object. execute merges the caller's
 * variables into a fresh context, runs the script, and checks that the result has the requested
 * type. Evaluation errors come out as Dss exceptions.
 */
package com.dorralin.dssetl.lib.expression

import com.dorralin.dssetl.lib.exceptions.{
  DssExpressionException,
  DssExpressionSyntaxErrorException,
  DssExpressionUnexpectedReturnedTypeException
}
import org.apache.commons.jexl3.{JexlBuilder, JexlScript}
import org.apache.commons.jexl3.introspection.JexlSandbox

import scala.collection.JavaConverters._
import scala.reflect._

class ExpressionExecutor(namespaces: Map[String, Object] = Map.empty) {

  private val arithmetic = new DFArithmetic(true)

  // Spark SQL functions exposed to expressions under the "func" name
  private val functions = Map("func" -> org.apache.spark.sql.functions)

  // forbid creating or calling UDFs from expressions
  private val sandbox: JexlSandbox = new JexlSandbox
  private val functionsClassName: String = org.apache.spark.sql.functions.getClass.getName
  // Blocking both names stops scripts from defining or invoking user-defined functions through
  // func.
  sandbox.black(functionsClassName).execute("udf")
  sandbox.black(functionsClassName).execute("callUDF")

  // strict engine with default error handling (exception throwing)
  private val engine = new JexlBuilder()
    .strict(true)
    .sandbox(sandbox)
    .silent(false)
    .arithmetic(arithmetic)
    .namespaces(namespaces.asJava)
    .create()

  /**
   * Parses the script without running it. It returns true or throws
   * DssExpressionSyntaxErrorException; it never returns false.
   */
  def validate(expression: String): Boolean = {
    try {
      engine.createScript(expression)
    } catch {
      case e: org.apache.commons.jexl3.JexlException =>
        val message = e.getMessage()
        throw DssExpressionSyntaxErrorException(s"Error in expression $message", message, Some(e))
    }
    true
  }

  /**
   * The argument names become positional parameters of the script. Parse errors are thrown as raw
   * JexlException.
   */
  def createScript(expression: String, arguments: String*): JexlScript = {
    engine.createScript(expression, arguments: _*)
  }

  def execute[T: ClassTag](expression: String, context: Map[String, Object]): T = {
    val theContext = new org.apache.commons.jexl3.MapContext()
    // With ++ the right-hand map wins, so a caller key named "func" replaces the Spark functions
    // binding.
    for ((key, value) <- functions ++ context) theContext.set(key, value)

    // Parsing happens outside the try block, so a syntax error here is thrown as a raw
    // JexlException rather than a DssExpressionException.
    val script = engine.createScript(expression)
    val value: Object = try {
      script.execute(theContext)
    } catch {
      case e: org.apache.commons.jexl3.JexlException =>
        val message = e.getMessage()
        throw DssExpressionException(s"Invalid expression: $message", message, Some(e))
    }
    val className = classTag[T].runtimeClass.getName
    value match {
      // The ClassTag makes this a runtime class test. A null result fails it and is reported as
      // "null". For example, asking for Column and getting an Integer throws with the names
      // org.apache.spark.sql.Column and java.lang.Integer.
      case casted: T => casted
      case other =>
        val otherClassName = Option(other).map(_.getClass.getName).getOrElse("null")
        val message = s"Got unexpected type $otherClassName"
        throw DssExpressionUnexpectedReturnedTypeException(message, className, otherClassName)
    }
  }
}
