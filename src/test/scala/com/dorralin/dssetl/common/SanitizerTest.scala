/*
 * checkDuplicatedColumns pairs each cleaned name with its source under the default and strict
 * strategies, and rejects two sources that clean to the same name. checkNumberOfUnnamedColumns
 * accepts one unnamed column, reports the position of the second, and rejects blank names.
 */
package com.dorralin.dssetl.common

import com.dorralin.dssetl.common.Sanitizer._
import com.dorralin.dssetl.common.exceptions.{DssAmbiguousColumnNameException, DssColumnOnlyContainsSpacesException, DssUnnamedColumnException}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class SanitizerTest {

  @Test
  def basicAndStrictNames(): Unit = {
    // Unnamed columns get the strategy's name; only the last column loses its trailing line break.
    assertEquals(List("a_b" -> "a.b", "Unnamed: 1" -> "", "x y" -> "x y", "c" -> "c\r\n"),
      checkDuplicatedColumns(Array("a.b", null, "x y", "c\r\n")))
    // Strict mode writes each disallowed character as its hex code between # signs (space #20#, =
    // #3D#, tab #09#). An unnamed column becomes C plus its position.
    assertEquals(List("a_b" -> "a.b", "C1" -> "", "x#20#y#3D#f#28#1#29#" -> "x y=f(1)", "t#09#u" -> "t\tu"),
      checkDuplicatedColumns(Array("a.b", "", "x y=f(1)", "t\tu"), Strategies("strict")))
  }

  @Test
  def duplicateAndUnnamedColumns(): Unit = {
    val ambiguous = assertThrows(classOf[DssAmbiguousColumnNameException],
      () => checkDuplicatedColumns(Array("id", "a$b", "a.b")))
    // Both a$b and a.b clean to a_b, and the error names the earlier source.
    assertEquals(("a_b", "a$b"), (ambiguous.name, ambiguous.previous))
    assertTrue(ambiguous.getMessage.startsWith("Column named 'a_b' conflicts with a different column with name 'a$b'."),
      ambiguous.getMessage)

    checkNumberOfUnnamedColumns(Array("a", "", "b"))
    val unnamed = assertThrows(classOf[DssUnnamedColumnException],
      () => checkNumberOfUnnamedColumns(Array("a", "", "b", null, "")))
    assertEquals(3, unnamed.position)
    val spaces = assertThrows(classOf[DssColumnOnlyContainsSpacesException],
      () => checkNumberOfUnnamedColumns(Array("a", "  ")))
    assertEquals("Column in position 1 in the dataset contains only spaces.", spaces.getMessage)
  }
}
