/*
 * Encrypts and decrypts strings with AES, using the SHA-256 digest of a fixed string as the key
 * and Base64 for the ciphertext. Because the cipher runs without padding, encrypt pads the UTF-8
 * bytes itself and decrypt removes that padding using the last character's value.
 */
package com.dorralin.dssetl.common.utils.crypto

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import org.apache.commons.codec.binary.Base64

object Encryption {

  private final val ALGO = "AES"
  private final val ALGOPATH = s"$ALGO/ECB/NoPadding"

  private final val HASH = "SHA-256"

  private final val B64SECRET = "<encryption-secret>"
  /**
   * 32 is a multiple of the 16-byte AES block, so padded input always suits the unpadded cipher.
   */
  private final val BLOCKSIZE = 32

  private val sha = MessageDigest.getInstance(HASH)
  /**
   * SHA-256 yields 32 bytes, which makes this a 256-bit AES key.
   */
  private val keyValue = sha.digest(B64SECRET.getBytes("UTF-8"))

  private def cipher(mode: Int) = {
    val encipher = Cipher.getInstance(ALGOPATH)
    encipher.init(mode, new SecretKeySpec(keyValue, ALGO))
    encipher
  }
  private def encryptInternal(bytes: Array[Byte]) = {
    val encoder = cipher(Cipher.ENCRYPT_MODE)
    encoder.doFinal(bytes)
  }
  private def decryptInternal(bytes: Array[Byte]) = {
    val decoder = cipher(Cipher.DECRYPT_MODE)
    decoder.doFinal(bytes)
  }

  lazy val getBlockSize = cipher(Cipher.DECRYPT_MODE).getBlockSize
  /**
   * True when the decoded length is not a whole number of cipher blocks, since the unpadded cipher
   * would reject such input.
   */
  def incorrectPasswordBlockSize(password: String): Boolean =
    (Base64.decodeBase64(password).length % getBlockSize) != 0

  // pad key to multiple of BLOCKSIZE bytes
  private def pad(key: Array[Byte]) = {
    // Always adds 1 to 32 bytes, each holding the added count: 5 bytes get 27 bytes of value 27,
    // and 32 bytes get a full extra block.
    val addLength = BLOCKSIZE - (key.length % BLOCKSIZE)
    key ++ Array.fill(addLength)(addLength.toByte)
  }

  def decrypt(string: String): String = {
    // Null or empty input returns "" without decrypting.
    if (Option(string).getOrElse("").isEmpty) {
      ""
    } else {
      val encryptedPasswordB64 = Base64.decodeBase64(string)
      val decrypted = decryptInternal(encryptedPasswordB64)
      val decryptedStr = new String(decrypted, "UTF-8")
      //Remove padding
      if (decryptedStr.isEmpty) {
        ""
      } else {
        // The last char's code is the pad count, so 27 trailing chars of code 27 are dropped.
        decryptedStr.take(decryptedStr.length - decryptedStr.last)
      }
    }
  }

  def encrypt(string: String): String = {
    val passwordBytesPadded = pad(Option(string).getOrElse("").getBytes("UTF-8"))
    Base64.encodeBase64String(encryptInternal(passwordBytesPadded))
  }
}
