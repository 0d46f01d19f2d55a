package com.dorralin.dssetl.common.macros

import com.dorralin.dssetl.common.http.HttpRetryManager
import com.dorralin.dssetl.common.macros.NameOf._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class NameOfTest {

  @Test
  def macrosGiveTheNames(): Unit = {
    val retryBudget = HttpRetryManager.NumRetries
    assertEquals("retryBudget", nameOf(retryBudget))
    assertEquals("NumRetries", nameOf(HttpRetryManager.NumRetries))
    assertEquals("execute", nameOf(new HttpRetryManager(null, null).execute()))
    assertEquals("numRetries", nameOf[HttpRetryManager](_.numRetries))
    assertEquals("HttpRetryManager", nameOfType[HttpRetryManager])
    assertEquals("com.dorralin.dssetl.common.http.HttpRetryManager", qualifiedNameOfType[HttpRetryManager])
  }
}
