/*
 * Serves the pt_BR message templates for error codes as a Java ResourceBundle, so that a getBundle
 * lookup with the pt_BR locale can resolve a code to display text. Each instance builds its lookup
 * table once at construction, and the table never changes afterwards. handleGetObject answers
 * single-key lookups made through getString or getObject, and getKeys lists every code the table
 * holds. Neither method changes state, so they can be called in any order and from any thread
 * after construction. Placeholders such as {url} or {details} are returned untouched inside the
 * text, so whatever consumes the message must fill them in.
 */
package com.dorralin.error_codes

import scala.collection.JavaConverters.asJavaEnumerationConverter
import java.util.{ResourceBundle, MissingResourceException, Enumeration}

/**
 * The class name follows the ResourceBundle naming rule of base name, underscore, locale suffix,
 * so getBundle with base name com.dorralin.error_codes.dss and locale pt_BR can load it. Renaming
 * the class or the package breaks that lookup. getBundle creates it through the no-argument
 * constructor, so the class must keep one.
 */
class dss_pt_BR extends ResourceBundle {
  val table: Map[String, String] = Map(
    "UNKNOWN_ERROR" -> "Erro desconhecido.", 
    "CLIENT_HTTP_ERROR" -> "Erro de HTTP {response_code}: {response_data} {url}.", 
    "CLIENT_JSON_ERROR" -> "Erro Json de HTTP {response_code}: {response_data} {url}.", 
    "REST_GENERIC_ERROR" -> "Erro desconhecido.", 
    "REST_JSON_ERROR" -> "Json inválido.", 
    "REST_JSON_BODY_ERROR" -> "Estrutura do objeto inválida.", 
    "REST_OBJECT_NOT_FOUND" -> "Objeto não encontrado.", 
    "REST_OBJECT_ALREADY_EXISTS" -> "O objeto já existe.", 
    "REST_USER_UNAUTHORIZED" -> "O usuário não tem privilégios de administrador e não pode compartilhar o conjunto de dados.", 
    "TOO_MANY_COLUMNS" -> "O conjunto de dados com {number_columns} colunas excede o limite de {columns_limit} colunas.", 
    "DATASET_TOO_LARGE" -> "O conjunto de dados com {size} de dimensão excede o limite de download de {size_limit}.", 
    "DATASET_TOO_LARGE_NON_SEEKABLE" -> "O conjunto de dados excede o limite de download de {size_limit}.", 
    "ENCODING_DETECTION" -> "Falha na detecção de codificação. Informamos que somente os formatos a seguir são compatíveis: {formats}.", 
    "MALFORMED_CSV" -> "Arquivo CSV inválido. {details}.", 
    "HOST_RESOLUTION_ERROR" -> "Não foi possível se conectar ao host especificado em {url}. Verifique se este endereço é acessível.", 
    "HTTP_NOT_FOUND_ERROR" -> "URL não encontrada. Verifique se você especificou uma URL válida. A URL especificada foi {url}.", 
    "HTTP_UNAUTHORIZED_ERROR" -> "Acesso negado. O usuário não tem as credenciais necessárias para acessar {url}.", 
    "HDFS_RESOLUTION_ERROR" -> "Não foi possível se conectar ao endereço HDFS {address} especificado. Verifique se você inseriu o host correto (e a porta correta, caso válido).", 
    "JDBC_DRIVER_TOO_LARGE" -> "O tamanho do arquivo .jar do driver JDBC excede o limite de {size_limit}.", 
    "DATASET_TOO_SMALL" -> "O conjunto de dados não contém linhas suficientes. O número mínimo exigido de linhas é de {expected_size}. O conjunto de dados contém apenas {actual_size} linhas.", 
    "MISSING_EDA_INFO" -> "Informações sobre a Análise Exploratória de Dados (AED) ausentes na coluna {column_name}. Provavelmente indica uma falha na detecção da data ou de outro formato durante o AED1 ou o AED2.", 
    "UNRECOGNIZED_DATE_FORMAT" -> "A coluna {column_name} foi reconhecida como a coluna de data, mas contém um valor com formato não reconhecido. O valor incorreto é de {bad_value}.", 
    "ERROR_DURING_EDA" -> "Falha na Análise Exploratória de Dados (AED) na coluna {column_name}. Provavelmente indica um erro de Falta de Memória ou na detecção de formato durante o AED1 ou o AED2.", 
    "TRANSFORMATION_TYPE_ERROR" -> "Transformação {transform_type}\u00a0para {transform_column}: {problem_description}\u200b inválida.", 
    "UNNAMED_COLUMN" -> "Os conjuntos de dados podem conter somente uma coluna sem nome. Uma segunda coluna sem nome foi encontrada na posição {position} no conjunto de dados.", 
    "AMBIGUOUS_COLUMN" -> "Uma coluna chamada '{name}' está em conflito com uma coluna diferente chamada '{previous}'. Isso significa que o conjunto de dados contém duas colunas com o mesmo nome após a substituição dos caracteres inválidos. Por exemplo ('colname' e 'colname') ou ('col$name' e 'col.name').", 
    "NUMERIC_CAT_TRANSFORM" -> "Não é possível converter uma coluna numérica não inteira para categórica com o objetivo de transformar {name}.", 
    "COLUMN_ONLY_CONTAINS_SPACES" -> "A coluna na posição {position} no conjunto de dados contém somente espaços.", 
    "EXCEL_HEADER_COLUMN_IS_DATETIME" -> "A coluna chamada ({name}) na posição {position} é uma data. Os arquivos de Excel não podem conter nenhuma data no cabeçalho.", 
    "FILE_NOT_FOUND" -> "O arquivo {file_name} não foi encontrado.", 
    "USER_CV_PARTITION_EMPTY" -> "O particionamento baseado na coluna {name} falhou porque uma ou mais partições continham somente valores ausentes.", 
    "PERMISSION_DENIED" -> "Permissão negada. O usuário não tem as credenciais necessárias para acessar {resource}.", 
    "MULTIPLE_FILES_IN_ARCHIVE" -> "Somente arquivos individuais são compatíveis com o arquivo {type}.", 
    "TOO_MANY_ROWS" -> "O conjunto de dados excede o limite de linha {rows_limit}.", 
    "DECOMPRESSION_ERROR" -> "Falha na descompactação com o erro {error_message}.", 
    "EXCEL_DATASET_TOO_LARGE" -> "O conjunto de dados do Excel com {size} de dimensão excede o limite de download de Excel de {size_limit}. Converta o arquivo para CSV e tente novamente.", 
    "PARTITION_TARGET_TYPE_MISMATCH" -> "O tipo de partição alvo não corresponde aos dados: {details}.", 
    "INVALID_EXCEL_FILE" -> "Arquivo do Excel inválido: {details}.", 
    "ODBC_ERROR" -> "Erro de ODBC: {details}.", 
    "VALIDATION_ERROR" -> "Erro de validação: {details}.", 
    "INVALID_SAS_FILE" -> "Arquivo SAS inválido: {details}. Tente converter o conjunto de dados para CSV.", 
    "STORAGE_ERROR" -> "Erro de armazenamento: {details}.", 
    "UNICODE_ERROR" -> "Erro de Unicode no conjunto de dados: {details}.", 
    "HTTP_TIMEOUT_ERROR" -> "Erro de limite de tempo da solicitação HTTP {url}.", 
    "REST_BAD_REQUEST" -> "Falha na solicitação: {details}.", 
    "MISSING_CLASS" -> "Classe {class} ausente em {backtest}, com início em {start} e término em {end}.", 
    "MISSING_CLASS_NO_START" -> "Classe {class} ausente em {backtest}, com total estendido terminando em {end}.", 
    "PARTITION_MISSING_CLASS" -> "A classe {class} está ausente na partição {type}.", 
    "PARTITION_TOO_SMALL" -> "A partição {type}/{class} é muito pequena: tamanho esperado {expected}, tamanho real {actual}.", 
    "PARTITION_BAD_CV_DISTRIBUTION" -> "A distribuição das partições do treinamento da validação cruzada\u00a0{class}\u00a0 resulta em algumas combinações muito pequenas: valor esperado{max_allowed}, valor real {actual}.", 
    "INVALID_SPATIAL_FILE" -> "Arquivo Geoespacial inválido: {details}.", 
    "INVALID_URI_VARIABLE" -> "Substituição da variável de URI inválida: {key}.", 
    "INVALID_IMAGE_ARCHIVE" -> "O arquivo de imagem fornecido é inválido: {details}.", 
    "INVALID_SQL_VARIABLE" -> "Substituição da variável de SQL inválida: {key}.", 
    "KERBEROS_ERROR" -> "Erro ao obter tíquete de kerberos: {details}.", 
    "INTERNAL_IP_ERROR" -> "Blocked access to internal resource: {url}.", 
    "COLUMNS_TOO_LARGE" -> "Dataset with column names using {column_size_bytes} bytes exceeds the column name limit of {columns_limit_bytes} bytes.", 
    "FAILED_TO_CREATE_CHILD_DIRECTORY" -> "The connector failed to create a child directory at the path {path}.", 
    "FAILED_TO_CREATE_ROOT_DIRECTORY" -> "The root directory does not exist and the attempt to create it failed. Cause: {reason}.", 
    "IMPORT_ERROR_BLOCK_MISSING" -> "Cannot import item due to missing block for file. Reason: {reason}.", 
    "IMPORT_FAILURE_ERROR" -> "Cannot import item. Reason: {reason}.", 
    "INVALID_DIRECTORY_OPERATION" -> "Tried to perform a directory operation, but the path {path} does not point to a directory.", 
    "S3_AUTH_ARN_EXCEPTION" -> "Cross Account ARN must be specified in order to connect to S3.", 
    "S3_AUTH_ARN_INVALID_EXCEPTION" -> "Cross Account ARN is incorrect. Reason: {reason}.", 
    "S3_HDFS_ACCESS_KEY_SECRET_EXCEPTION" -> "Access key and secret must be specified in order to connect to S3.", 
    "S3_HDFS_AWS_BAD_REQUEST_EXCEPTION" -> "Failed to export to S3. Reason: {reason}.", 
    "S3_HDFS_AWS_CLIENT_EXCEPTION" -> "Failed to connect to AWS. Reason: {reason}.", 
    "S3_HDFS_AWS_FILE_STATUS_EXCEPTION" -> "Failed to retrieve object metadata. Reason: {reason}.", 
    "S3_HDFS_AWS_INCOMPATIBLE_ENCRYPTION_EXCEPTION" -> "Failed to retrieve object metadata. The object may be un-encrypted or encrypted using an algorithm other than SSE-C.", 
    "S3_HDFS_AWS_INCORRECT_BUCKET_LOCATION_EXCEPTION" -> "Failed to connect to AWS S3 Bucket. Bucket Region may be incorrect.", 
    "S3_HDFS_AWS_INCORRECT_BUCKET_NAME_EXCEPTION" -> "Failed to connect to AWS S3 Bucket. The Bucket Name may be incorrect.", 
    "S3_HDFS_AWS_INCORRECT_CONFIGURATION_EXCEPTION" -> "Failed to connect to AWS S3 Bucket. The connector configuration may be incorrect.", 
    "S3_HDFS_AWS_INCORRECT_KMS_KEY_FORMAT" -> "SSE-KMS Encryption Key ID is incorrectly formatted.", 
    "S3_HDFS_AWS_SSEC_KEY_INVALID_FORMAT_EXCEPTION" -> "The SSE-C Encryption key is not in Base64 format. Reason: {reason}.", 
    "S3_HDFS_AWS_SSEC_KEY_INVALID_LENGTH_EXCEPTION" -> "The SSE-C Encryption key is not the correct length.", 
    "S3_HDFS_AWS_WRONG_KEY_EXCEPTION" -> "Failed to retrieve object metadata. The encryption key used to decrypt the object may be incorrect.", 
    "S3_HDFS_CONNECTION_FAILURE_EXCEPTION" -> "Failed to connect to Data Source. Reason: {reason}.", 
    "CONNECTOR_ALREADY_REGISTERED_EXCEPTION" -> "DR-CONNECTOR-V1 driver has already been registered. Current id is: {connector_id}.", 
    "CONNECTOR_NOT_JAR" -> "DR-CONNECTOR-V1 driver not jar file: {jarfile}.", 
    "CONNECTOR_TOO_LARGE" -> "DR-CONNECTOR-V1 driver jar size exceeds the limit of {size_limit}.", 
    "CONNECTOR_FIELDS_EXCEPTION" -> "Specified fields do not match the expected fields for this DR-CONNECTOR-V1 connection. Expected fields: {field_schemas}. Provided fields: {fields}.", 
    "CONNECTOR_PROCESS_FAILURE" -> "Communication with the underlying DR-CONNECTOR-V1 process failed. Reason: {reason}.", 
    "CONNECTOR_MISSING_REQUIREMENTS" -> "Missing necessary requirements to establish a connection. Reason: {reason}.", 
    "FS_ADLS_GEN2_AUTH_TYPE_INCORRECT" -> "Azure Data Lake Storage Authentication Type '{type}' is incorrect.", 
    "FS_ADLS_GEN2_CONTAINER_IS_NOT_AUTHORIZED" -> "The container '{container}' either doesn't exist or doesn't have necessary permission.", 
    "FS_ADLS_GEN2_CONTAINER_NAME_NOT_FOUND" -> "The specified Container does not exist.", 
    "FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ACCESSKEY" -> "Failed to authenticate. Check that this client has been granted access to your storage account and that your access key is correct.", 
    "FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ROPC" -> "Failed to authenticate. Check that this client has been granted access to your storage account and that your credentials are correct. Note that username/password authentication only works with organizational accounts. It will not work with personal accounts.", 
    "FS_ADLS_GEN2_FAILED_TO_AUTHORIZE_ROPC" -> "Acme Analytics has not been granted permission to access data on behalf of the configured user. Please click on the following link to login and grant access: <br/><a href='{link}' target='_blank'>Grant Access</a>.", 
    "FS_ADLS_GEN2_FAILED_TO_GET_TOKEN" -> "Failed to get access token from Azure Active Directory. Please try again or contact support.", 
    "FS_ADLS_GEN2_INITIALIZE_EXCEPTION" -> "Failed to connect to ADLS Gen2 Storage. Reason: {reason}.", 
    "FS_ADLS_GEN2_INVALID_ACCESSKEY_BASE64" -> "The Storage Account Access Key is not a valid Base64-encoded string.", 
    "FS_ADLS_GEN2_INVALID_ACCOUNT_NAME" -> "Unable to connect to storage account '{account}'. Check that the account name is correct.", 
    "FS_ADLS_GEN2_INVALID_CHARACTER_IN_CONTAINER_NAME" -> "The Container Name contains invalid characters. Check the configuration parameters.", 
    "FS_ADLS_GEN2_INVALID_CONTAINER_NAME" -> "The Container Name contains invalid characters. Check the configuration parameters.", 
    "FS_ADLS_GEN2_INVALID_PASSWORD" -> "Invalid password provided.", 
    "FS_ADLS_GEN2_INVALID_USERNAME" -> "Failed to authenticate. Please check username and password.", 
    "FS_ADLS_GEN2_TENANT_NOT_IDENTIFIED" -> "No tenant-identifying information found in the provided username. Check that the username is correct.", 
    "FS_ADLS_GEN2_USER_NOT_FOUND_IN_TENANT" -> "The user account doesn't exist in the '{tenant}' directory. To sign into this application, the account must be added to the directory.", 
    "FS_ADLS_GEN2_USERNAME_DOMAIN_INVALID" -> "The specified domain '{domain}' in the username is neither a valid DNS name, nor a valid external domain.", 
    "MISSING_FS_ADLS_GEN2_ACCESSKEY" -> "Account Access Key is required for authentication with Shared Key.", 
    "MISSING_FS_ADLS_GEN2_ACCOUNTNAME" -> "Storage Account Access Key is required.", 
    "MISSING_FS_ADLS_GEN2_AUTH_TYPE" -> "Authentication Type is required.", 
    "MISSING_FS_ADLS_GEN2_CONTAINERNAME" -> "Container Name is required.", 
    "MISSING_FS_ADLS_GEN2_PASSWORD" -> "Password is required for authentication with user credentials.", 
    "MISSING_FS_ADLS_GEN2_USERNAME" -> "Username is required for authentication with user credentials.", 
    "MISSING_FS_ROOTDIRECTORY" -> "Data Store Root Directory is required.", 
    "CONNECTOR_NO_DRIVER_FILE" -> "DR-CONNECTOR-V1 driver jar file {jarfile} not found.", 
    "ADLS_GEN2_FAILED_TO_AUTHORIZE_NO_LINK" -> "Acme Analytics has not been granted permission to access data on behalf of the configured user. Please test the data connection to display a link for logging in and granting access to Acme Analytics.", 
    "FS_ADLS_GEN2_CLIENT_ID_NOT_FOUND" -> "The specified client (application) '{client_id}' was not found. Check that the client id is correct."
  )
  /**
   * ResourceBundle requires this method. It lists only this table's keys, never a parent bundle's.
   * An immutable Map of this size does not keep insertion order, so keys come out in no fixed
   * order, not in source order.
   */
  def getKeys: Enumeration[String] = {
    // keysIterator produces a new iterator on each call, and asJavaEnumeration wraps it without
    // copying, so every getKeys call returns a fresh Enumeration that can be walked once. Because
    // the table is immutable, no concurrent-modification failure can occur while a caller walks
    // it. ResourceBundle.keySet and containsKey build on getKeys together with any parent bundle's
    // keys, so a code missing from this table can still appear there through a parent.
    return table.keysIterator.asJavaEnumeration
  }
  /**
   * ResourceBundle.getObject and getString call this. Throwing for an unknown key, instead of
   * returning null, makes the exception propagate straight out of getObject, so no parent bundle
   * is consulted for that key.
   */
  def handleGetObject(msgid: String): Object = {
    // The default argument of getOrElse is evaluated lazily, so the exception is built only when
    // msgid is absent. For example, "FILE_NOT_FOUND" returns its text, while "NO_SUCH_KEY" throws
    // MissingResourceException with that key attached.
    return table.getOrElse(msgid, throw new MissingResourceException("Can't find message", "dss_en", msgid))
  }
}
