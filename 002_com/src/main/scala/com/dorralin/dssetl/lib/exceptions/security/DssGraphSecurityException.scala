/*
 * Groups the security failures into one closed family of exceptions. Each case class fixes its own
 * ETL error code and builds the argument map it passes up to DssGraphException. Because the base
 * is sealed, pattern matches over it can be checked for exhaustiveness.
 */
package com.dorralin.dssetl.lib.exceptions.security

import com.dorralin.dssetl.lib.exceptions.DssGraphException
import com.dorralin.error_codes._

sealed abstract class DssGraphSecurityException(msg: String,
                                                errorCode: Int,
                                                args: Map[String, String] = Map.empty[String, String],
                                                cause: Option[Throwable] = None)
  extends DssGraphException(msg, errorCode, args, cause)

case class DssGraphBadCredentialsException(msg: String, user: String)
  extends DssGraphSecurityException(
    msg,
    ETL.BAD_CREDENTIALS,
    Map("user"->user, "details"->msg))

/**
 * Supplies no argument map, so the default empty map and no cause are passed.
 */
case class DssGraphPasswordDecryptionException(msg: String)
  extends DssGraphSecurityException(
    msg,
    ETL.PASSWORD_DECRYPTION_ERROR)

/**
 * The expected types are joined into one string, so List("a", "b") becomes "a, b" and an empty
 * list gives "".
 */
case class DssGraphInvalidCredentialTypeException(msg: String, provided_type: String, expected_types: Iterable[String])
  extends DssGraphSecurityException(
    msg,
    ETL.INVALID_CREDENTIAL_TYPE,
    Map("provided_type"->provided_type, "expected_types"->expected_types.mkString(", ")))

case class DssGraphCredentialsParseException(msg: String)
  extends DssGraphSecurityException(
    msg,
    ETL.CREDENTIALS_PARSE_ERROR,
    Map("details"->msg))
