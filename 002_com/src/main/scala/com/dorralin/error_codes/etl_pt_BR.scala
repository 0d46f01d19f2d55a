/*
 * Serves Brazilian Portuguese message templates, keyed by error-code strings, through the standard
 * Java ResourceBundle lookup. All data lives in one immutable map that is filled when the bundle
 * is constructed and never changed afterward. getKeys and handleGetObject both read that map, so a
 * key counts as present for either method only if it is written in the map. Texts keep their named
 * placeholders in braces exactly as written, because nothing here fills them in.
 */
package com.dorralin.error_codes

import java.util.{Enumeration, MissingResourceException, ResourceBundle}

/**
 * Java's ResourceBundle.getBundle finds this class through the name pattern
 * baseName_language_COUNTRY, so the class name must stay exactly etl_pt_BR. getBundle creates it
 * by reflection, which needs the public no-argument constructor it already has.
 */
class etl_pt_BR extends ResourceBundle {
  /**
   * Maps each error code to its template String, with keys matched exactly and case-sensitively.
   * Lookups hand the String back unchanged as AnyRef, so getString works, while getStringArray on
   * any key fails with a ClassCastException. For example, getString("FILE_NOT_FOUND") yields "O
   * arquivo {file_name} não foi encontrado." with {file_name} still in place. In a Scala Map
   * literal, a repeated key would keep only its last value. Because the val is public, other code
   * can read the map directly without going through ResourceBundle.
   */
  val table = Map(
    "UNKNOWN_ERROR" -> """Erro desconhecido.""",
    "CLIENT_INVALID_PARAMETER" -> """Parâmetro {value} inválido.""",
    "UNSUPPORTED_DATASET_TYPE" -> """Tipo de conjunto de dados não suportado: {dataset_type}.""",
    "FILE_TOO_LARGE" -> """O arquivo {file_name} é muito grande, o tamanho é {size} e o limite é {limit}.""",
    "ETL_JOB_NOT_FOUND" -> "ETL\u00a0\u00a0{job_id} não encontrado.",
    "TIMEOUT_ERROR" -> """O tempo se esgotou.""",
    "OPERATION_FAILED" -> """Falha na operação {operation}.""",
    "SPARK_JAR_NOT_FOUND" -> """O arquivo JAR do Spark não foi encontrado.""",
    "INVALID_NODE_HANDLE_NAME" -> """Nome do identificador {handle_name} inválido para o nó {node_name}.""",
    "INVALID_NODE_IN_LINK" -> """Nó {node_name} inválido especificado na definição do link.""",
    "INPUT_DATASET_NOT_FOUND" -> """Falha ao encontrar o conjunto de dados de entrada do nó {node_name}.""",
    "FILE_NOT_FOUND" -> """O arquivo {file_name} não foi encontrado.""",
    "INVALID_NODE_DESCRIPTOR" -> """Descritor de nó {node_name} inválido.""",
    "MISSING_NODE_HANDLE" -> """O nó {node_name} não contém {handle_name}.""",
    "INVALID_NUM_OF_NODE_HANDLES" -> """O nó {node_name} tem {num}{handle_type}, o mínimo é de {min} e o máximo é de {max}.""",
    "UNEXPECTED_NODE_PARAMETER_TYPE" -> """O nó {node_name} apresenta um tipo de parâmetro {actual_type} inesperado. O tipo esperado é {expected_type}.""",
    "UNEXPECTED_NODE_ARRAY_ELEMENT_TYPE" -> """O nó {node_name} apresenta um tipo de elemento de matriz {actual_type} inesperado. O tipo esperado é {expected_type}.""",
    "INVALID_NUMERIC_NODE_PARAMETER" -> """Valor {value} inválido no parâmetro {parameter} do nó {node_name}. O valor mínimo é de {min} e o valor máximo é de {max}.""",
    "INVALID_ARRAY_NODE_PARAMETER_SIZE" -> """O parâmetro de matriz {parameter} do nó {node_name} tem um tamanho inválido de {num}. O valor mínimo é de {min} e o valor máximo é de {max}.""",
    "UNKNOWN_NODE_TYPE" -> """Nó {node_type} desconhecido.""",
    "EMPTY_NODES_SECTION" -> """Nenhum nó foi encontrado.""",
    "NODE_REGISTRY_NOT_FOUND" -> """O registro do nó não foi encontrado.""",
    "NODE_CLASS_IS_EMPTY" -> """A classe de nó não pode estar vazia no nó {node_name}.""",
    "MISSING_NODE_PARAMETER" -> "O parâmetro exigido\u00a0{parameter_name} está ausente no nó {node_name}.",
    "MISSING_CHOICES" -> """Não é possível fazer escolhas no parâmetro {parameter_name} para o nó {node_name}.""",
    "INVALID_CHOICE" -> """Escolha restrita {choice} inválida no parâmetro de string de caracteres {parameter_name} do nó {node_name}.""",
    "EDA_UNEXPECTED_DATA_TYPE" -> """Tipo {type_name} inesperado, campo {field_index}.""",
    "MALFORMED_JOB_ID" -> """ID do trabalho malformada {job_id}.""",
    "WORKER_TYPE_NOT_FOUND" -> """O tipo do 'worker' não foi encontrado por {match_field}, valor {match_value}.""",
    "MISSING_SERVICE_CONFIGURATION" -> """Configuração {name} ausente no serviço {service_name}.""",
    "MISSING_ENV_VARIABLE" -> """Variável de ambiente {name} ausente.""",
    "MISSING_SYS_PROPERTY" -> """Propriedade de sistema {name} ausente.""",
    "YAML_UNEXPECTED_SCALAR_TYPE" -> """Tipo escalar {type_name} de YAML inesperado.""",
    "BAD_POOL_SIZE" -> """O tamanho {size} do pool {pool_name} está incorreto.""",
    "NON_ETL_APP_ID" -> """A ID de solicitação {app_id} não pertence ao ETL.""",
    "INVALID_CLI_ARGUMENTS" -> """Argumentos CLI inválidos para {service_name}: {arguments}.""",
    "INVALID_CHARSET" -> """Conjunto de caracteres {charset} inválido.""",
    "JDBC_DRIVER_REGISTRATION_FAILED" -> """Falha de registro do driver JDBC para {driver}.""",
    "JDBC_CONNECTION_FAILED" -> """Falha na conexão do JDBC para {url}. Erro original: {original_message}.""",
    "JDBC_NO_CONNECTION" -> """Nenhuma conexão ativa do JDBC para {identifier}.""",
    "JDBC_GET_SCHEMAS_FAILED" -> """Falha na obtenção de esquema de JDBC para {identifier}.""",
    "JDBC_GET_TABLES_FAILED" -> """Falha na obtenção de tabelas de JDBC para {identifier}: catálogo = {catalog}, esquema = {schema}.""",
    "JDBC_GET_PRIMARY_KEY_FAILED" -> """Falha na obtenção da chave primária JDBC para {identifier}: catálogo = {catalog}, esquema = {schema}, tabela = {table}.""",
    "JDBC_GET_COLUMNS_FAILED" -> """Falha na obtenção de tabelas JDBC para {identifier}: catálogo = {catalog}, esquema = {schema}, tabela = {table}.""",
    "JDBC_CLOSE_CONNECTION_FAILED" -> """Falha ao encerrar conexão de JDBC para {identifier}.""",
    "JDBC_NO_DRIVER_CLASS" -> """Classe do driver JDBC inválida {class_name}.""",
    "JDBC_NO_DRIVER_FILE" -> """Arquivo .jar {jarfile} do driver JDBC não encontrado.""",
    "JDBC_NOT_JAR" -> """O driver JDBC não é um arquivo .jar: {jarfile}.""",
    "INVALID_GRAPH_ERROR" -> """Gráfico inválido com a ID de trabalho do usuário {graph_id}: {problem}.""",
    "CSV_DETECTION_EMPTY" -> """Arquivo CSV vazio não permitido para o arquivo {path} durante a detecção de opções de CSV.""",
    "CSV_DETECTION_COLUMN_MISMATCH" -> """A linha {line_num} tem mais colunas do que cabeçalhos ({expected_num} contra {actual_num}) no arquivo {path} ao detectar as opções de CSV.""",
    "CSV_DETECTION_COLUMN_BAD_TYPE" -> """Tipo de dados {bad_type} inesperado na coluna {column_num} do arquivo {path} ao detectar as opções de CSV, XLSX ou XLS.""",
    "CSV_DETECTION_NOT_FOUND" -> """Não foi possível encontrar as informações de detecção de CSV no arquivo {path}.""",
    "DETECTION_INVALID_PATH_ERROR" -> """Um caminho inválido {path} foi especificado para detecção.""",
    "MUTUALLY_EXCLUSIVE_PARAMETERS" -> """Parâmetros mutuamente exclusivos detectados para o nó {node_name}. Escolha {parameter_name1} ou {parameter_name2}.""",
    "XLS_DETECTION_NOT_FOUND" -> """Não foi possível encontrar as informações de detecção de XLS/XLSX no arquivo {path}.""",
    "XLS_DETECTION_EMPTY" -> """Arquivo XLS/XLSX vazio não é permitido para o arquivo {path} durante a detecção de opções.""",
    "XLS_DETECTION_COLUMN_MISMATCH" -> """A linha {line_num} tem mais colunas do que cabeçalhos ({expected_num} contra {actual_num}) no arquivo {path} ao detectar as opções de XLS/XLSX.""",
    "EXPRESSION_SYNTAX_ERROR" -> """A sintaxe de expressão não é válida: {syntax_error_message}.""",
    "EXPRESSION_ERROR" -> """Ocorreu um erro durante a execução da expressão: {expression_error_message}.""",
    "EXPRESSION_UNEXPECTED_RETURN_TYPE" -> """Tipo de retorno {expected_type} esperado obtido em vez de {unexpected_type}.""",
    "HOST_RESOLUTION_ERROR" -> """Não foi possível se conectar ao host especificado em {url}. Verifique se este endereço é acessível.""",
    "CLIENT_HTTP_ERROR" -> """Erro de HTTP {response_code}: {response_data} {url}.""",
    "HTTP_UNAUTHORIZED_ERROR" -> """Acesso negado. O usuário não tem as credenciais necessárias para acessar {url}.""",
    "HTTP_NOT_FOUND_ERROR" -> """URL não encontrada. Verifique se você especificou uma URL válida. A URL especificada foi {url}.""",
    "HTTP_RETRY_ERROR" -> """O download do arquivo {url} falhou após {retry_number}.""",
    "UNNAMED_COLUMN" -> """Os conjuntos de dados podem conter somente uma coluna sem nome. Uma segunda coluna sem nome foi encontrada na posição {position} no conjunto de dados.""",
    "AMBIGUOUS_COLUMN" -> """Uma coluna chamada '{name}' está em conflito com uma coluna diferente chamada '{previous}'. Isso significa que o conjunto de dados contém duas colunas com o mesmo nome após a substituição dos caracteres inválidos. Por exemplo ('sample' e 'sample') ou ('sam$ple' e 'sam.ple').""",
    "WORKER_NOT_FOUND" -> """O 'worker' com a função {worker_role} não foi encontrado.""",
    "COLUMN_ONLY_CONTAINS_SPACES" -> """A coluna na posição {position} no conjunto de dados contém somente espaços.""",
    "DETECTION_FAILED" -> """Falha de detecção no arquivo {path}: {reason}.""",
    "PERMISSION_DENIED" -> """Permissão negada. O usuário não tem as credenciais necessárias para acessar {resource}.""",
    "UNEXPECTED_NODE_MAP_ELEMENT_TYPE" -> """O nó {node_name} contém um tipo de elemento de mapa {actual_type} inesperado. O tipo esperado é {expected_type}.""",
    "INVALID_JSON_STRING" -> """A string de caracteres json fornecida é inválida. Razão: '{reason}'.""",
    "UNKNOWN_SCHEMA_FIELD_NAMES" -> """A coluna exigida não existe: [{field_names}].""",
    "UNEXPECTED_NODE_PARAMETERS" -> """Parâmetros inesperados para o nó {node_name}: [{parameters}].""",
    "EXCEL_HEADER_COLUMN_IS_DATETIME" -> """A coluna chamada ({name}) na posição {position} é uma data. Os arquivos de Excel não podem conter nenhuma data no cabeçalho.""",
    "DATASET_TOO_SMALL" -> """O conjunto de dados não contém linhas suficientes. O número mínimo exigido de linhas é de {expected_size}. O conjunto de dados contém apenas {actual_size} linhas.""",
    "LOW_CARDINALITY" -> """A coluna {column_name} tem baixa cardinalidade.""",
    "HIGH_CARDINALITY" -> """A coluna {column_name} tem alta cardinalidade.""",
    "TARGET_NOT_SUPPORTED" -> """A coluna {column_name} não pode ser usada como alvo.""",
    "HIVE_DB_NOT_FOUND" -> """O banco de dados Hive '{database}' não pode ser encontrado.""",
    "HIVE_TABLE_NOT_FOUND" -> """A tabela Hive '{table}' não pode ser encontrada no banco de dados '{database}'.""",
    "PASSWORD_DECRYPTION_ERROR" -> """Não foi possível descriptografar a senha fornecida.""",
    "JDBC_TOO_MANY_RESULTS" -> """O banco de dados JDBC retornou muitos resultados ({actual_number}), a quantidade esperada não pode ser maior que {maximum_number}: catálogo = {catalog}, esquema = {schema}, tabela = {table}.""",
    "JDBC_TABLE_NOT_FOUND" -> """Não foi possível encontrar a tabela do JDBC '{table}' no catálogo = {catalog}, esquema = {schema}.""",
    "JDBC_READING_ERROR" -> """Erro de leitura dos dados do JDBC do catálogo = {catalog}, esquema = {schema}, tabela = {table}: {details}.""",
    "JDBC_ENCODING_ERROR" -> "\u00a0Codificação de erros JDBC ao ler dados: {details}.",
    "JDBC_ERROR" -> """Erro do JDBC: {details}.""",
    "ACCUMULO_ERROR" -> """Erro do Accumulo: {details}.""",
    "ACCUMULO_INSTANCE_NOT_FOUND" -> """A instância '{instance}' do Accumulo não pode ser encontrada.""",
    "ACCUMULO_TABLE_NOT_FOUND" -> """A tabela '{table}' do Accumulo não pode ser encontrada na instância '{instance}'.""",
    "ACCUMULO_BAD_CREDENTIALS" -> """Credenciais inválidas para o usuário: '{user}'. Nome de usuário ou senha inválidos.""",
    "JDBC_CANNOT_PARSE_URL" -> """Não é possível analisar a URL do JDBC: {details}.""",
    "JDBC_CANNOT_BUILD_URL" -> """Não é possível criar a URL do JDBC: {details}.""",
    "LIVY_ERROR" -> """Erro do Livy: {details}.""",
    "LIVY_ENTITY_NOT_FOUND" -> """Erro do Livy: {details}.""",
    "BAD_CREDENTIALS" -> """Credenciais inválidas para o usuário: '{user}'. Nome de usuário ou senha inválidos: {details}.""",
    "JDBC_WRITING_ERROR" -> """JDBC error writing data to catalog = {catalog}, schema = {schema}, table = {table}: {details}.""",
    "INVALID_CREDENTIAL_TYPE" -> """Invalid credential type '{provided_type}' provided. Expected one of: {expected_types}.""",
    "CREDENTIALS_PARSE_ERROR" -> """Failed to parse credentials: {details}.""")

  /**
   * Lists only this bundle's own keys, with no parent keys merged in. Each call returns a new
   * single-pass enumeration over the immutable map. Because a Map this large is hash-based, keys
   * come back in no fixed order, not in the order they are written above.
   */
  override def getKeys: Enumeration[String] = collection.JavaConversions.asJavaEnumeration(table.keysIterator)

  /**
   * Every key not in the table throws MissingResourceException right here.
   * ResourceBundle.getObject only tries the parent bundle when this method returns null, so a
   * pt_BR key that is missing is never filled from a parent bundle. Every message this bundle
   * serves must therefore appear in the table above. The exception is built only on a miss,
   * because getOrElse takes its default by name, and the throw's type Nothing fits the AnyRef
   * result. An empty msgid is simply not found and throws like any other unknown key.
   */
  override def handleGetObject(msgid: String): AnyRef = table.getOrElse(msgid, throw new MissingResourceException("Can't find message", "dss_en", msgid))
}
