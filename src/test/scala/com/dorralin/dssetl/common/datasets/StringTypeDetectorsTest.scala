package com.dorralin.dssetl.common.datasets

import com.dorralin.dssetl.common.exceptions.DssCsvDetectColumnBadTypeException
import org.apache.spark.sql.types._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class StringTypeDetectorsTest {

  @Test
  def fieldTypesWidenAndMerge(): Unit = {
    def infer(values: Seq[String], doNarrow: Boolean = false): DataType =
      values.foldLeft(NullType: DataType)((t, v) => StringTypeDetectors.inferField(t, v, 0, "p", Set("", "NA"), doNarrow))
    assertEquals(IntegerType, infer(Seq("1", "NA", " 2 ")))
    assertEquals(LongType, infer(Seq("1", "3000000000")))
    assertEquals(DoubleType, infer(Seq("1", "2.5")))
    assertEquals(IntegerType, infer(Seq("1", "2.0"), doNarrow = true))
    assertEquals(LongType, infer(Seq("3e9"), doNarrow = true))
    assertEquals(BooleanType, infer(Seq("true", "FALSE")))
    assertEquals(StringType, infer(Seq("true", "1")))
    assertEquals(StringType, infer(Seq("1", "x", "2")))
    val bad = assertThrows(classOf[DssCsvDetectColumnBadTypeException],
      () => StringTypeDetectors.inferField(DateType, "1", 2, "p"))
    assertEquals(("3", "DateType"), (bad.columnNum, bad.badType))

    assertArrayEquals(Array[AnyRef](DoubleType, StringType, IntegerType, NullType, LongType),
      StringTypeDetectors.mergeTypes(Array(IntegerType, BooleanType, NullType, BooleanType, LongType),
        Array(DoubleType, StringType, IntegerType, IntegerType)).map(t => t: AnyRef))
  }
}
