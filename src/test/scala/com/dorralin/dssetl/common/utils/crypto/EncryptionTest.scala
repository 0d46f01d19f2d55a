package com.dorralin.dssetl.common.utils.crypto

import com.dorralin.dssetl.common.exceptions.DssServicePasswordDecryptionException
import com.dorralin.dssetl.common.security.CommonKerberosUtils
import com.dorralin.dssetl.lib.utils.CredentialsUtils
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class EncryptionTest {

  @Test
  def passwordsRoundTrip(): Unit = {
    // As ProjectBuilder.withUser stores a password and CredentialsUtils reads it back.
    Seq("s3cret", "pässwörd €", "x" * 32, "").foreach { password =>
      val encrypted = Encryption.encrypt(password)
      assertNotEquals(password, encrypted)
      assertEquals(password, Encryption.decrypt(encrypted))
    }
    assertEquals("s3cret", CredentialsUtils.getCredentialsData("ana", Encryption.encrypt("s3cret"), null)("password"))
    assertEquals("", Encryption.decrypt(null))
  }

  @Test
  def brokenValueIsADecryptionError(): Unit = {
    assertEquals("s3cret", CommonKerberosUtils.decryptPassword(Encryption.encrypt("s3cret")))
    val error = assertThrows(classOf[DssServicePasswordDecryptionException],
      () => CommonKerberosUtils.decryptPassword("bm90IGEgY2lwaGVy"))
    assertEquals("Cannot decrypt provided password.", error.getMessage)
  }
}
