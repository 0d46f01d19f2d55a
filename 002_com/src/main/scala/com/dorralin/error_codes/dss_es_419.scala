/*
 * Supplies Latin American Spanish texts for error codes as a class-based java.util.ResourceBundle,
 * which lets the JDK bundle machinery resolve a message from a code without any properties file.
 * All entries live in one immutable Scala map built when an instance is constructed. The two
 * ResourceBundle hooks only read that map: getKeys exposes its keys, and handleGetObject returns
 * the template for a single key. Templates are returned raw, with their brace placeholders still
 * in place, so filling them in is left to whoever receives the string.
 */
package com.dorralin.error_codes

import java.util.{Enumeration, MissingResourceException}

import scala.collection.JavaConversions._

/**
 * The class name follows the baseName_language_region pattern that ResourceBundle.getBundle tries
 * when it looks for class-based bundles, so a lookup in this package with base name dss and a
 * locale whose toString is es_419 can resolve to this class. getBundle creates the instance
 * reflectively, which needs the public no-argument constructor the class gets by having no
 * parameters. Nothing here sets a parent bundle.
 */
class dss_es_419 extends java.util.ResourceBundle {
  /**
   * Maps each error code to its Spanish template. Keys are matched exactly and case-sensitively,
   * so "FILE_NOT_FOUND" hits and "file_not_found" misses. Braced tokens such as {url} or
   * {size_limit} are names, not the numeric indexes that java.text.MessageFormat uses, and nothing
   * in this class substitutes them. If a key were ever written twice in this literal, the later
   * pair would silently replace the earlier one. The map holds far more than four entries, so it
   * is a hash-based immutable map, and its iteration order does not follow the order written here.
   * The field is a public val, so callers can also read the Scala map directly.
   */
  val table = Map(
    "UNKNOWN_ERROR" -> "Error desconocido.",
    "CLIENT_HTTP_ERROR" -> "Error de HTTP {response_code}: {response_data} {url}.",
    "CLIENT_JSON_ERROR" -> "Error de HTTP Json {response_code}: {response_data} {url}.",
    "REST_GENERIC_ERROR" -> "Error desconocido.",
    "REST_JSON_ERROR" -> "Json no válido.",
    "REST_JSON_BODY_ERROR" -> "Estructura del objeto no válida.",
    "REST_OBJECT_NOT_FOUND" -> "Objeto no encontrado.",
    "REST_OBJECT_ALREADY_EXISTS" -> "El objeto ya existe.",
    "REST_USER_UNAUTHORIZED" -> "El usuario no tiene privilegios de administrador y no puede compartir el conjunto de datos.",
    "TOO_MANY_COLUMNS" -> "El conjunto de datos con {number_columns} columnas excede el límite de columna {columns_limit}.",
    "DATASET_TOO_LARGE" -> "El conjunto de datos con tamaño {size} excede el límite de {size_limit}.",
    "DATASET_TOO_LARGE_NON_SEEKABLE" -> "El conjunto de datos excede el límite de descarga de {size_limit}.",
    "ENCODING_DETECTION" -> "Falló la detección de la codificación. Tenga en cuenta que solo se admiten los siguientes formatos: {formats}.",
    "MALFORMED_CSV" -> "Archivo CSV no válido. {details}.",
    "HOST_RESOLUTION_ERROR" -> "No se pudo conectar al host especificado en {url}. Asegúrese de que esta dirección sea accesible.",
    "HTTP_NOT_FOUND_ERROR" -> "URL no encontrada. Asegúrese de haber especificado una URL válida. La URL especificada fue {url}.",
    "HTTP_UNAUTHORIZED_ERROR" -> "Acceso denegado. El usuario no tiene las credenciales necesarias para acceder a {url}.",
    "HDFS_RESOLUTION_ERROR" -> "No se pudo conectar a la dirección HDFS especificada {address}. Asegúrese de haber ingresado el host correcto (y opcionalmente el puerto correcto).",
    "JDBC_DRIVER_TOO_LARGE" -> "El tamaño de jar del controlador JDBC excede el límite de {size_limit}.",
    "DATASET_TOO_SMALL" -> "El conjunto de datos no contiene filas suficientes. La cantidad mínima de filas requeridas es {expected_size}. El conjunto de datos solo contiene {actual_size} filas.",
    "MISSING_EDA_INFO" -> "Falta la información de EDA para la columna {column_name}. Probablemente indica un error de detección de fecha u otro formato durante EDA1 o EDA2.",
    "UNRECOGNIZED_DATE_FORMAT" -> "La columna {column_name} fue reconocida como una columna de fecha pero contiene un valor con un formato no reconocido. El valor incorrecto es {bad_value}.",
    "ERROR_DURING_EDA" -> "EDA falló para la columna {column_name}. Probablemente indica un error de falta de memoria o detección de formato durante EDA1 o EDA2.",
    "TRANSFORMATION_TYPE_ERROR" -> "Transformación {transform_type} no válida para {transform_column}: {problem_description}.",
    "UNNAMED_COLUMN" -> "Los conjuntos de datos solo pueden contener una columna sin nombre. Se encontró una segunda columna sin nombre en la posición {position} en el conjunto de datos.",
    "AMBIGUOUS_COLUMN" -> "La columna denominada '{name}' está en conflicto con una columna diferente denominada '{previous}'. Esto significa que el conjunto de datos contiene dos columnas con el mismo nombre después de reemplazar caracteres de nombre ilegal. Por ejemplo ('acmeworks' y 'acmeworks') o ('acme$works' y 'acme.works').",
    "NUMERIC_CAT_TRANSFORM" -> "No se puede convertir la columna numérica no entera a categórica para transformarla {name}.",
    "COLUMN_ONLY_CONTAINS_SPACES" -> "La columna en la posición {position} en el conjunto de datos solo contiene espacios.",
    "EXCEL_HEADER_COLUMN_IS_DATETIME" -> "La columna denominada ({name}) en la posición {position} es una fecha. Los archivos de Excel no pueden contener ninguna fecha en el encabezado.",
    "FILE_NOT_FOUND" -> "Archivo {file_name} no encontrado.",
    "USER_CV_PARTITION_EMPTY" -> "La partición basada en la columna {name} falló porque una o más particiones contenían únicamente valores faltantes.",
    "PERMISSION_DENIED" -> "Permiso denegado. El usuario no tiene las credenciales necesarias para acceder a {resource}.",
    "MULTIPLE_FILES_IN_ARCHIVE" -> "Solo se admiten archivos individuales en {type} el repositorio.",
    "TOO_MANY_ROWS" -> "El conjunto de datos excede el límite de fila {rows_limit}.",
    "DECOMPRESSION_ERROR" -> "Falló la descompresión con el error {error_message}.",
    "EXCEL_DATASET_TOO_LARGE" -> "El conjunto de datos de Excel con tamaño {size} excede el límite de descarga de Excel de {size_limit}. Convierta el archivo a CSV e inténtelo nuevamente.",
    "PARTITION_TARGET_TYPE_MISMATCH" -> "El tipo de objetivo de partición no coincide con los datos: {details}.",
    "INVALID_EXCEL_FILE" -> "Archivo de Excel no válido: {details}.",
    "ODBC_ERROR" -> "Error ODBC: {details}.",
    "VALIDATION_ERROR" -> "Error de validación: {details}.",
    "INVALID_SAS_FILE" -> "Archivo SAS inválido: {details}. Intente convertir el conjunto de datos a CSV.",
    "STORAGE_ERROR" -> "Error de almacenamiento: {details}.",
    "UNICODE_ERROR" -> "Error de Unicode en el conjunto de datos: {details}.",
    "HTTP_TIMEOUT_ERROR" -> "Error de tiempo de espera de solicitud HTTP {url}.",
    "REST_BAD_REQUEST" -> "Falló la solicitud: {details}.",
    "MISSING_CLASS" -> "Clase faltante {class} en {backtest} con inicio en {start} y fin en {end}.",
    "MISSING_CLASS_NO_START" -> "Clase faltante {class} en {backtest} con total extendido que termina en {end}.",
    "PARTITION_MISSING_CLASS" -> "A la partición {type} le falta la clase {class}.",
    "PARTITION_TOO_SMALL" -> "La partición {type}/{class} es demasiado pequeña: se espera {expected}; real {actual}.",
    "PARTITION_BAD_CV_DISTRIBUTION" -> "La distribución doble de la capacitación de validación cruzada para {class} hace que algunas combinaciones sean demasiado pequeñas: se espera {max_allowed}; real {actual}.",
    "INVALID_SPATIAL_FILE" -> "Archivo geoespacial no válido: {details}.",
    "INVALID_URI_VARIABLE" -> "Sustitución de variable URI no válida: {key}.",
    "INVALID_IMAGE_ARCHIVE" -> "El archivo de imagen proporcionado no es válido: {details}.",
    "INVALID_SQL_VARIABLE" -> "Sustitución de variable SQL no válida: {key}.",
    "KERBEROS_ERROR" -> "Error al obtener el ticket de kerberos: {details}.",
    "INTERNAL_IP_ERROR" -> "Acceso bloqueado al recurso interno: {url}.",
    "COLUMNS_TOO_LARGE" -> "El conjunto de datos con nombres de columna que utilizan {column_size_bytes} bytes excede el límite de {columns_limit_bytes} bytes del nombre de la columna.",
    "FAILED_TO_CREATE_CHILD_DIRECTORY" -> "El conector no pudo crear un directorio secundario en la ruta {path}.",
    "FAILED_TO_CREATE_ROOT_DIRECTORY" -> "El directorio raíz no existe y el intento de crearlo falló. Causa: {reason}.",
    "IMPORT_ERROR_BLOCK_MISSING" -> "No se puede importar el elemento debido a un bloque faltante para el archivo. Motivo: {reason}.",
    "IMPORT_FAILURE_ERROR" -> "No se puede importar el elemento. Motivo: {reason}.",
    "INVALID_DIRECTORY_OPERATION" -> "Se intentó realizar una operación de directorio, pero la ruta {path} no apunta a un directorio.",
    "S3_AUTH_ARN_EXCEPTION" -> "Se debe especificar el ARN de la cuenta cruzada para conectarse a S3.",
    "S3_AUTH_ARN_INVALID_EXCEPTION" -> "El ARN de la cuenta cruzada es incorrecto. Motivo: {reason}.",
    "S3_HDFS_ACCESS_KEY_SECRET_EXCEPTION" -> "Se deben especificar la clave de acceso y el secreto para conectarse a S3.",
    "S3_HDFS_AWS_BAD_REQUEST_EXCEPTION" -> "No se pudo exportar a S3. Motivo: {reason}.",
    "S3_HDFS_AWS_CLIENT_EXCEPTION" -> "No se pudo conectar a AWS. Motivo: {reason}.",
    "S3_HDFS_AWS_FILE_STATUS_EXCEPTION" -> "No se pudieron recuperar los metadatos del objeto. Motivo: {reason}.",
    "S3_HDFS_AWS_INCOMPATIBLE_ENCRYPTION_EXCEPTION" -> "No se pudieron recuperar los metadatos del objeto. El objeto puede estar sin encriptar o encriptado utilizando un algoritmo distinto a SSE-C.",
    "S3_HDFS_AWS_INCORRECT_BUCKET_LOCATION_EXCEPTION" -> "No se pudo conectar al cubo S3 de AWS. La región del cubo puede ser incorrecta.",
    "S3_HDFS_AWS_INCORRECT_BUCKET_NAME_EXCEPTION" -> "No se pudo conectar al cubo S3 de AWS. El nombre del cubo puede ser incorrecto.",
    "S3_HDFS_AWS_INCORRECT_CONFIGURATION_EXCEPTION" -> "No se pudo conectar al cubo S3 de AWS. La configuración del conector puede ser incorrecta.",
    "S3_HDFS_AWS_INCORRECT_KMS_KEY_FORMAT" -> "El id. de clave de encriptación SSE-KMS tiene un formato incorrecto.",
    "S3_HDFS_AWS_SSEC_KEY_INVALID_FORMAT_EXCEPTION" -> "La clave de encriptación SSE-C no está en formato Base64. Motivo: {reason}.",
    "S3_HDFS_AWS_SSEC_KEY_INVALID_LENGTH_EXCEPTION" -> "La clave de encriptación SSE-C no tiene la longitud correcta.",
    "S3_HDFS_AWS_WRONG_KEY_EXCEPTION" -> "No se pudieron recuperar los metadatos del objeto. La clave de encriptación utilizada para descifrar el objeto puede ser incorrecta.",
    "S3_HDFS_CONNECTION_FAILURE_EXCEPTION" -> "No se pudo conectar a la fuente de datos. Motivo: {reason}.",
    "CONNECTOR_ALREADY_REGISTERED_EXCEPTION" -> "El controlador DR-CONNECTOR-V1 ya fue registrado. El id. actual es: {connector_id}.",
    "CONNECTOR_NOT_JAR" -> "Archivo no jar del controlador DR-CONNECTOR-V1: {jarfile}.",
    "CONNECTOR_TOO_LARGE" -> "El tamaño de jar del controlador DR-CONNECTOR-V1 excede el límite de {size_limit}.",
    "CONNECTOR_FIELDS_EXCEPTION" -> "Los campos especificados no coinciden con los campos esperados para esta conexión DR-CONNECTOR-V1. Campos esperados: {field_schemas}. Campos proporcionados: {fields}.",
    "CONNECTOR_PROCESS_FAILURE" -> "Falló la comunicación con el proceso DR-CONNECTOR-V1 subyacente. Motivo: {reason}.",
    "CONNECTOR_MISSING_REQUIREMENTS" -> "Faltan los requisitos necesarios para establecer una conexión. Motivo: {reason}.",
    "FS_ADLS_GEN2_AUTH_TYPE_INCORRECT" -> "El tipo de autenticación de almacenamiento de Azure Data Lake '{type}' es incorrecto.",
    "FS_ADLS_GEN2_CONTAINER_IS_NOT_AUTHORIZED" -> "El contenedor '{container}' no existe o no tiene el permiso necesario.",
    "FS_ADLS_GEN2_CONTAINER_NAME_NOT_FOUND" -> "El contenedor especificado no existe.",
    "FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ACCESSKEY" -> "No se pudo autenticar. Verifique que se le haya dado acceso a su cuenta de almacenamiento a este cliente y que su clave de acceso sea correcta.",
    "FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ROPC" -> "No se pudo autenticar. Verifique que se le haya dado acceso a su cuenta de almacenamiento a este cliente y que sus credenciales sean correctas. Tenga en cuenta que la autenticación de nombre de usuario/contraseña solo funciona con las cuentas de la organización. No funcionará con cuentas personales.",
    "FS_ADLS_GEN2_FAILED_TO_AUTHORIZE_ROPC" -> "Acmeworks no tiene permiso para acceder a los datos en nombre del usuario configurado. Haga clic en el siguiente enlace para iniciar sesión y otorgar acceso: <br/><a href='{link}' target='_blank'>Otorgar acceso</a>.",
    "FS_ADLS_GEN2_FAILED_TO_GET_TOKEN" -> "No se pudo obtener el token de acceso de Azure Active Directory. Intente nuevamente o contacte a soporte.",
    "FS_ADLS_GEN2_INITIALIZE_EXCEPTION" -> "No se pudo conectar al almacenamiento de ADLS Gen2. Motivo: {reason}.",
    "FS_ADLS_GEN2_INVALID_ACCESSKEY_BASE64" -> "La clave de acceso de la cuenta de almacenamiento no es una cadena codificada Base64 válida.",
    "FS_ADLS_GEN2_INVALID_ACCOUNT_NAME" -> "No se puede conectar a la cuenta de almacenamiento '{account}'. Verifique que el nombre de la cuenta sea correcto.",
    "FS_ADLS_GEN2_INVALID_CHARACTER_IN_CONTAINER_NAME" -> "El nombre del contenedor contiene caracteres no válidos. Verifique los parámetros de configuración.",
    "FS_ADLS_GEN2_INVALID_CONTAINER_NAME" -> "El nombre del contenedor contiene caracteres no válidos. Verifique los parámetros de configuración.",
    "FS_ADLS_GEN2_INVALID_PASSWORD" -> "Se proporcionó una contraseña no válida.",
    "FS_ADLS_GEN2_INVALID_USERNAME" -> "No se pudo autenticar. Verifique el nombre de usuario y la contraseña.",
    "FS_ADLS_GEN2_TENANT_NOT_IDENTIFIED" -> "No se encontró información de identificación del contenedor de elementos en el nombre de usuario proporcionado. Verifique que el nombre de usuario sea correcto.",
    "FS_ADLS_GEN2_USER_NOT_FOUND_IN_TENANT" -> "La cuenta de usuario no existe en el directorio '{tenant}'. Para iniciar sesión en esta aplicación, la cuenta debe agregarse al directorio.",
    "FS_ADLS_GEN2_USERNAME_DOMAIN_INVALID" -> "El dominio especificado '{domain}' en el nombre de usuario no es un nombre DNS válido ni un dominio externo válido.",
    "MISSING_FS_ADLS_GEN2_ACCESSKEY" -> "La clave de acceso a la cuenta es obligatoria para la autenticación con la clave compartida.",
    "MISSING_FS_ADLS_GEN2_ACCOUNTNAME" -> "La clave de acceso a la cuenta de almacenamiento es obligatoria.",
    "MISSING_FS_ADLS_GEN2_AUTH_TYPE" -> "El tipo de autenticación es obligatorio.",
    "MISSING_FS_ADLS_GEN2_CONTAINERNAME" -> "El nombre del contenedor es obligatorio.",
    "MISSING_FS_ADLS_GEN2_PASSWORD" -> "La contraseña es obligatoria para la autenticación con las credenciales de usuario.",
    "MISSING_FS_ADLS_GEN2_USERNAME" -> "El nombre de usuario es obligatorio para la autenticación con las credenciales de usuario.",
    "MISSING_FS_ROOTDIRECTORY" -> "El directorio raíz del almacén de datos es obligatorio.",
    "CONNECTOR_NO_DRIVER_FILE" -> "No se encontró el archivo jar del controlador {jarfile} DR-CONNECTOR-V1.",
    "ADLS_GEN2_FAILED_TO_AUTHORIZE_NO_LINK" -> "Acmeworks no tiene permiso para acceder a los datos en nombre del usuario configurado. Pruebe la conexión de datos para mostrar un enlace para iniciar sesión y otorgar acceso a Acmeworks.",
    "FS_ADLS_GEN2_CLIENT_ID_NOT_FOUND" -> "No se encontró al '{client_id}' cliente especificado (aplicación). Verifique que el id. del cliente sea correcto."
  )

  /**
   * Each call wraps a fresh keysIterator in a Java Enumeration, so every enumeration can be walked
   * once, and separate calls do not affect each other. The wrapper reads the immutable map lazily,
   * which is sound because the map never changes after construction. The order of the keys is the
   * hash map's order, not alphabetical order or the order of the literal above. ResourceBundle's
   * default handleKeySet builds its set from this enumeration, keeping each key for which
   * handleGetObject returns non-null. Every value in the table is a non-null string, so keySet and
   * containsKey report exactly the table's keys, plus those of any parent bundle.
   */
  override def getKeys: Enumeration[String] = asJavaEnumeration(table.keysIterator)

  /**
   * ResourceBundle.getObject, and through it getString, calls this method after rejecting a null
   * key. A found key yields the String template, widened to AnyRef, so getString's cast to String
   * succeeds. For example, "FILE_NOT_FOUND" yields "Archivo {file_name} no encontrado." unchanged.
   */
  override def handleGetObject(msgid: String): AnyRef =
    // getOrElse takes its default by name, so the exception is only built and thrown on a miss,
    // and the throw's type Nothing lets the whole expression stay a String. The contract of
    // ResourceBundle is to return null for an unknown key, which lets getObject try a parent
    // bundle. Throwing here instead sends a MissingResourceException straight up to the caller,
    // and any parent is never consulted. The exception carries the requested key, so asking for
    // "NOPE" gives an exception whose getKey() returns "NOPE".
    table.getOrElse(msgid, throw new MissingResourceException("Can't find message", "dss_en", msgid))
}
