/*
 * Supplies Spanish texts for error messages, stored as a resource bundle keyed by uppercase error
 * identifiers. The class extends java.util.ResourceBundle and overrides its two abstract methods,
 * so callers normally reach the texts through the standard bundle calls such as getString or
 * getObject. Those calls go to handleGetObject, which looks the identifier up in the table.
 * Placeholders such as {node_name} or {url} are returned exactly as written, braces included, so
 * whatever uses a message must fill them in itself. The table is built once per instance and never
 * changes afterwards.
 */
package com.dorralin.error_codes

import java.util
import scala.collection.JavaConverters._

/**
 * ResourceBundle leaves getKeys and handleGetObject abstract, and both are overridden here.
 * Because the class keeps no other state, every answer comes from table. A new message needs only
 * a new entry in table. Both methods will then pick it up.
 */
class etl_es_419 extends util.ResourceBundle {

  /**
   * An immutable Scala Map literal from error identifier to message text. If the same key were
   * written twice, the later pair would silently replace the earlier one, so keys must stay unique
   * for each text to be reachable. The texts use named placeholders in braces, and these names
   * must match what the code that formats the message substitutes. For example, FILE_TOO_LARGE
   * expects file_name, size and limit. Once those are substituted, the text reads like "El archivo
   * a.csv es demasiado grande, el tamaño es 20 y el límite es 10." Single quotes inside texts such
   * as AMBIGUOUS_COLUMN are literal characters in this map.
   */
  val table = Map(
    "UNKNOWN_ERROR" -> "Error desconocido.",
    "CLIENT_INVALID_PARAMETER" -> "Parámetro no válido {value}.",
    "UNSUPPORTED_DATASET_TYPE" -> "Tipo de conjunto de datos no admitido {dataset_type}.",
    "FILE_TOO_LARGE" -> "El archivo {file_name} es demasiado grande, el tamaño es {size} y el límite es {limit}.",
    "ETL_JOB_NOT_FOUND" -> "No se pudo encontrar una tarea de ETL {job_id}.",
    "TIMEOUT_ERROR" -> "Se agotó el tiempo de espera.",
    "OPERATION_FAILED" -> "La operación {operation} falló.",
    "SPARK_JAR_NOT_FOUND" -> "No se encontró el JAR Spark.",
    "INVALID_NODE_HANDLE_NAME" -> "Nombre de manipulación no válido {handle_name} para el nodo {node_name}.",
    "INVALID_NODE_IN_LINK" -> "Nodo no válido {node_name} especificado en la definición de enlace.",
    "INPUT_DATASET_NOT_FOUND" -> "No se pudo encontrar el conjunto de datos de entrada del nodo {node_name}.",
    "FILE_NOT_FOUND" -> "Archivo {file_name} no encontrado.",
    "INVALID_NODE_DESCRIPTOR" -> "Descriptor de nodo no válido {node_name}.",
    "MISSING_NODE_HANDLE" -> "Nodo {node_name} faltante {handle_name}.",
    "INVALID_NUM_OF_NODE_HANDLES" -> "El nodo {node_name} tiene {num} {handle_type}, el mínimo es {min}, el máximo es {max}.",
    "UNEXPECTED_NODE_PARAMETER_TYPE" -> "Nodo {node_name} con tipo de parámetro inesperado {actual_type}, el tipo esperado es {expected_type}.",
    "UNEXPECTED_NODE_ARRAY_ELEMENT_TYPE" -> "Nodo {node_name} con tipo de elemento de matriz inesperado {actual_type}, el tipo esperado es {expected_type}.",
    "INVALID_NUMERIC_NODE_PARAMETER" -> "Valor no válido {value} en el parámetro {parameter} del nodo {node_name}. El mínimo es {min}, el máximo es {max}.",
    "INVALID_ARRAY_NODE_PARAMETER_SIZE" -> "El parámetro de matriz {parameter} del nodo {node_name} tiene un tamaño no válido {num}. El mínimo es {min}, el máximo es {max}.",
    "UNKNOWN_NODE_TYPE" -> "Nodo desconocido {node_type}.",
    "EMPTY_NODES_SECTION" -> "No se encontraron nodos.",
    "NODE_REGISTRY_NOT_FOUND" -> "No se encontró el registro de nodos.",
    "NODE_CLASS_IS_EMPTY" -> "La clase de nodo no puede estar vacía para el nodo {node_name}.",
    "MISSING_NODE_PARAMETER" -> "El parámetro requerido {parameter_name} falta para el nodo {node_name}.",
    "MISSING_CHOICES" -> "No se pueden obtener opciones del parámetro {parameter_name} para el nodo {node_name}.",
    "INVALID_CHOICE" -> "Opción restringida {choice} no válida para el parámetro de cadena {parameter_name} del nodo {node_name}.",
    "EDA_UNEXPECTED_DATA_TYPE" -> "Tipo inesperado {type_name}, campo {field_index}.",
    "MALFORMED_JOB_ID" -> "ID de trabajo malformado {job_id}.",
    "WORKER_TYPE_NOT_FOUND" -> "El tipo de trabajador no fue encontrado por {match_field}, valor {match_value}.",
    "MISSING_SERVICE_CONFIGURATION" -> "Configuración faltante {name} para el servicio {service_name}.",
    "MISSING_ENV_VARIABLE" -> "Variable de entorno faltante {name}.",
    "MISSING_SYS_PROPERTY" -> "Propiedad del sistema {name} faltante.",
    "YAML_UNEXPECTED_SCALAR_TYPE" -> "Tipo escalar YAML inesperado {type_name}.",
    "BAD_POOL_SIZE" -> "{pool_name} incorrecto para tamaño del grupo {size}.",
    "NON_ETL_APP_ID" -> "El ID de la aplicación {app_id} no pertenece a ETL.",
    "INVALID_CLI_ARGUMENTS" -> "Argumentos CLI no válidos para {service_name}: {arguments}.",
    "INVALID_CHARSET" -> "Juego de caracteres no válido {charset}.",
    "JDBC_DRIVER_REGISTRATION_FAILED" -> "El registro del controlador JDBC falló para {driver}.",
    "JDBC_CONNECTION_FAILED" -> "La conexión JDBC falló para {url}. Error original: {original_message}.",
    "JDBC_NO_CONNECTION" -> "JDBC sin conexión activa para {identifier}.",
    "JDBC_GET_SCHEMAS_FAILED" -> "El esquema de obtención de JDBC falló para {identifier}.",
    "JDBC_GET_TABLES_FAILED" -> "La obtención de tablas de JDBC falló para {identifier}: catálogo = {catalog}, esquema = {schema}.",
    "JDBC_GET_PRIMARY_KEY_FAILED" -> "La obtención de la clave principal de JDBC falló para {identifier}: catálogo = {catalog}, esquema = {schema}, tabla = {table}.",
    "JDBC_GET_COLUMNS_FAILED" -> "La obtención de tablas de JDBC falló para {identifier}: catálogo = {catalog}, esquema = {schema}, tabla = {table}.",
    "JDBC_CLOSE_CONNECTION_FAILED" -> "La conexión de cierre de JDBC falló para {identifier}.",
    "JDBC_NO_DRIVER_CLASS" -> "Clase de controlador JDBC no válida {class_name}.",
    "JDBC_NO_DRIVER_FILE" -> "No se encontró el archivo jar del controlador JDBC {jarfile}.",
    "JDBC_NOT_JAR" -> "Archivo no jar del controlador JDBC: {jarfile}.",
    "INVALID_GRAPH_ERROR" -> "Gráfico no válido con ID de trabajo de usuario {graph_id}: {problem}.",
    "CSV_DETECTION_EMPTY" -> "Archivo CSV vacío no permitido para el archivo {path} al detectar opciones CSV.",
    "CSV_DETECTION_COLUMN_MISMATCH" -> "La fila {line_num} tiene más columnas que el encabezado ({expected_num} vs. {actual_num}) para el archivo {path} al detectar opciones CSV.",
    "CSV_DETECTION_COLUMN_BAD_TYPE" -> "Tipo de datos inesperados {bad_type} para la columna {column_num} del archivo {path} al detectar opciones CSV, XLSX o XLS.",
    "CSV_DETECTION_NOT_FOUND" -> "No se puede encontrar la información de detección CSV para el archivo {path}.",
    "DETECTION_INVALID_PATH_ERROR" -> "Ruta no válida {path} especificada para la detección.",
    "MUTUALLY_EXCLUSIVE_PARAMETERS" -> "Parámetros mutuamente excluyentes detectados para el nodo {node_name}. Elija {parameter_name1} o {parameter_name2}.",
    "XLS_DETECTION_NOT_FOUND" -> "No se puede encontrar la información de detección XLS/XLSX para el archivo {path}.",
    "XLS_DETECTION_EMPTY" -> "Archivo XLS/XLSX vacío no permitido para el archivo {path} al detectar opciones.",
    "XLS_DETECTION_COLUMN_MISMATCH" -> "La fila {line_num} tiene más columnas que el encabezado ({expected_num} vs. {actual_num}) para el archivo {path} al detectar opciones XLS/XLSX.",
    "EXPRESSION_SYNTAX_ERROR" -> "La sintaxis de expresión no es válida: {syntax_error_message}.",
    "EXPRESSION_ERROR" -> "Se produjo un error durante la ejecución de la expresión: {expression_error_message}.",
    "EXPRESSION_UNEXPECTED_RETURN_TYPE" -> "Tipo de retorno esperado {expected_type} en su lugar {unexpected_type}.",
    "HOST_RESOLUTION_ERROR" -> "No se pudo conectar al host especificado en {url}. Asegúrese de que esta dirección sea accesible.",
    "CLIENT_HTTP_ERROR" -> "Error de HTTP {response_code}: {response_data} {url}.",
    "HTTP_UNAUTHORIZED_ERROR" -> "Acceso denegado. El usuario no tiene las credenciales necesarias para acceder a {url}.",
    "HTTP_NOT_FOUND_ERROR" -> "URL no encontrada. Asegúrese de haber especificado una URL válida. La URL especificada fue {url}.",
    "HTTP_RETRY_ERROR" -> "La descarga del archivo para {url} falló después {retry_number}.",
    "UNNAMED_COLUMN" -> "Los conjuntos de datos solo pueden contener una columna sin nombre. Se encontró una segunda columna sin nombre en la posición {position} en el conjunto de datos.",
    "AMBIGUOUS_COLUMN" -> "La columna denominada '{name}' está en conflicto con una columna diferente denominada '{previous}'. Esto significa que el conjunto de datos contiene dos columnas con el mismo nombre después de reemplazar caracteres de nombre ilegal. Por ejemplo ('samplecol' y 'samplecol') o ('sample$col' y 'sample.col').",
    "WORKER_NOT_FOUND" -> "No se encontró el trabajador con el rol {worker_role}.",
    "COLUMN_ONLY_CONTAINS_SPACES" -> "La columna en la posición {position} en el conjunto de datos solo contiene espacios.",
    "DETECTION_FAILED" -> "Falló la detección para el archivo {path}: {reason}.",
    "PERMISSION_DENIED" -> "Permiso denegado. El usuario no tiene las credenciales necesarias para acceder a {resource}.",
    "UNEXPECTED_NODE_MAP_ELEMENT_TYPE" -> "El nodo {node_name} contiene un tipo de elemento de mapa inesperado {actual_type}, el tipo esperado es {expected_type}.",
    "INVALID_JSON_STRING" -> "Cadena json suministrada no válida. Motivo: '{reason}'.",
    "UNKNOWN_SCHEMA_FIELD_NAMES" -> "Las columnas requeridas no existen: [{field_names}].",
    "UNEXPECTED_NODE_PARAMETERS" -> "Parámetros inesperados para el nodo {node_name}: [{parameters}].",
    "EXCEL_HEADER_COLUMN_IS_DATETIME" -> "La columna denominada ({name}) en la posición {position} es una fecha. Los archivos de Excel no pueden contener ninguna fecha en el encabezado.",
    "DATASET_TOO_SMALL" -> "El conjunto de datos no contiene filas suficientes. La cantidad mínima de filas requeridas es {expected_size}. El conjunto de datos solo contiene {actual_size} filas.",
    "LOW_CARDINALITY" -> "La columna {column_name} tiene poca cardinalidad.",
    "HIGH_CARDINALITY" -> "La columna {column_name} tiene una gran cardinalidad.",
    "TARGET_NOT_SUPPORTED" -> "La columna {column_name} no se puede usar como objetivo.",
    "HIVE_DB_NOT_FOUND" -> "No se puede encontrar la base de datos de Hive '{database}'.",
    "HIVE_TABLE_NOT_FOUND" -> "La tabla de Hive '{table}' no se puede encontrar en la base de datos '{database}'.",
    "PASSWORD_DECRYPTION_ERROR" -> "No se puede descifrar la contraseña proporcionada.",
    "JDBC_TOO_MANY_RESULTS" -> "La base de datos de JDBC arrojó demasiados resultados ({actual_number}), no se esperaban más de {maximum_number}: catálogo = {catalog}, esquema = {schema}, tabla = {table}.",
    "JDBC_TABLE_NOT_FOUND" -> "La tabla de JDBC '{table}' no se puede encontrar en el catálogo = {catalog}, esquema = {schema}.",
    "JDBC_READING_ERROR" -> "Error de JDBC al leer datos del catálogo = {catalog}, esquema = {schema}, tabla = {table}: {details}.",
    "JDBC_ENCODING_ERROR" -> "Error de JDBC cuando se codifican resultados al leer datos: {details}.",
    "JDBC_ERROR" -> "Error de JDBC: {details}.",
    "ACCUMULO_ERROR" -> "Error de Accumulo: {details}.",
    "ACCUMULO_INSTANCE_NOT_FOUND" -> "La instancia de Accumulo '{instance}' no se puede encontrar.",
    "ACCUMULO_TABLE_NOT_FOUND" -> "La tabla de Accumulo '{table}' no se puede encontrar en la instancia '{instance}'.",
    "ACCUMULO_BAD_CREDENTIALS" -> "Credenciales incorrectas para el usuario: '{user}'. El nombre de usuario o la contraseña no son válidos.",
    "JDBC_CANNOT_PARSE_URL" -> "No se puede analizar la URL de JDBC: {details}.",
    "JDBC_CANNOT_BUILD_URL" -> "No se puede crear una URL de JDBC: {details}.",
    "LIVY_ERROR" -> "Error de Livy: {details}.",
    "LIVY_ENTITY_NOT_FOUND" -> "Error de Livy: {details}.",
    "BAD_CREDENTIALS" -> "Credenciales incorrectas para el usuario: '{user}'. El nombre de usuario o la contraseña no son válidos: {details}.",
    "JDBC_WRITING_ERROR" -> "Error de JDBC al escribir datos en el catálogo = {catalog}, esquema = {schema}, tabla = {table}: {details}.",
    "INVALID_CREDENTIAL_TYPE" -> "Invalid credential type '{provided_type}' provided. Expected one of: {expected_types}.",
    "CREDENTIALS_PARSE_ERROR" -> "Failed to parse credentials: {details}."
  )

  /**
   * Enumerates only the keys held in table; nothing from any parent bundle is added here. Each
   * call wraps a fresh iterator, so separate enumerations do not interfere. With this many entries
   * the Map does not keep insertion order, so callers should not rely on keys arriving in the
   * order they are listed above. ResourceBundle's keySet and containsKey build on this enumeration
   * together with handleGetObject.
   */
  override def getKeys: util.Enumeration[String] = table.keysIterator.asJavaEnumeration

  /**
   * Returns the text stored for msgid. For example, "TIMEOUT_ERROR" yields "Se agotó el tiempo de
   * espera." Because getOrElse takes its default by name, the exception is only constructed and
   * thrown when the key is absent. An unknown key such as "NO_SUCH_CODE" raises
   * MissingResourceException carrying that key. Throwing here, rather than returning null, means
   * ResourceBundle.getObject stops at this bundle and does not go on to search a parent bundle.
   */
  override def handleGetObject(msgid: String): AnyRef = table.getOrElse(msgid, throw new util.MissingResourceException("Can't find message", "dss_en", msgid))
}
