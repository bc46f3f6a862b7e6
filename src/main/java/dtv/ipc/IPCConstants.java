/*
 * String names shared by the IPC code for XML elements and response map entries.
 * ClientResponseParser uses METHOD_RESPONSE, RESPONSE_CODE, PARAMS, PARAM_NAME and PARAM_VALUE to
 * walk the reply document, and IPCUtils stores "true" or "false" under METHOD_RESPONSE_FAIL in
 * each response map it creates. Each field is a compile-time String constant, so its value is
 * copied into the classes that read it. A changed value therefore reaches those classes only when
 * they are recompiled, and the parser then looks for the new element name.
 */
package dtv.ipc;

/**
 * Public IPC related constants.
 *
 */
public final class IPCConstants {
    /** Constant <code>PARAMS="params"</code> */
    public static final String PARAMS = "params";

    /** Constant <code>PARAM="param"</code> */
    public static final String PARAM = "param";

    /** Constant <code>PARAM_NAME="name"</code> */
    public static final String PARAM_NAME = "name";

    /** Constant <code>PARAM_VALUE="value"</code> */
    public static final String PARAM_VALUE = "value";

    /** Constant <code>METHOD_CALL="methodCall"</code> */
    public static final String METHOD_CALL = "methodCall";

    /** Constant <code>METHOD_NAME="methodName"</code> */
    public static final String METHOD_NAME = "methodName";

    /** Constant <code>METHOD_RESPONSE="methodResponse"</code> */
    public static final String METHOD_RESPONSE = "methodResponse";

    /** Constant <code>METHOD_STATE="methodState"</code> */
    public static final String METHOD_STATE = "methodState";

    /** Constant <code>HTTP_RESPONSE="httpResponse"</code> */
    public static final String HTTP_RESPONSE = "httpResponse";

    /** Constant <code>RESPONSE_CODE="responseCode"</code> */
    public static final String RESPONSE_CODE = "responseCode";

    /** Constant <code>HTTP_CONTENT_TYPE="httpContentType"</code> */
    public static final String HTTP_CONTENT_TYPE = "httpContentType";

    /** Constant <code>HTTP_BODY="httpBody"</code> */
    public static final String HTTP_BODY = "httpBody";

    /** Constant <code>METHOD_RESPONSE_FAIL="fail"</code> */
    public static final String METHOD_RESPONSE_FAIL = "fail";

    /** Constant <code>HTTP_POST_METHOD="POST"</code> */
    public static final String HTTP_POST_METHOD = "POST";

    /** Constant <code>HTTP_GET_METHOD="GET"</code> */
    public static final String HTTP_GET_METHOD = "GET";

    /** Constant <code>GET_REQUEST_HTML_RESULT_KEY="htmlResult"</code> */
    public static final String GET_REQUEST_HTML_RESULT_KEY = "htmlResult";

    /** Constant <code>CONTENT_TYPE="contentType"</code> */
    public static final String CONTENT_TYPE = "contentType";

    /** Constant <code>EXCEPTION_TYPE="exceptionType"</code> */
    public static final String EXCEPTION_TYPE = "exceptionType";

    /** Constant <code>ERROR_MESSAGE="errorMessage"</code> */
    public static final String ERROR_MESSAGE = "errorMessage";

    /** Constant <code>FORCE_DATA_SOURCE_OFFLINE="forceDataSourceOffline"</code> */
    public static final String FORCE_DATA_SOURCE_OFFLINE = "forceDataSourceOffline";

    /** Constant <code>FORCE_DATA_SOURCE_ONLINE="forceDataSourceOnline"</code> */
    public static final String FORCE_DATA_SOURCE_ONLINE = "forceDataSourceOnline";

    /** Constant <code>DATA_SOURCE_NAME_IPC_PARAM="dataSourceName"</code> */
    public static final String DATA_SOURCE_NAME_IPC_PARAM = "dataSourceName";

    /** Constant <code>CURRENT_BUSINESS_DATE="currentBusinessDate"</code> */
    public static final String CURRENT_BUSINESS_DATE = "currentBusinessDate";

    /** Constant <code>IS_ROLLING_CLOSE="isRollingClose"</code> */
    public static final String IS_ROLLING_CLOSE = "isRollingClose";

    /** Constant <code>IS_TRAINING_MODE="isTrainingMode"</code> */
    public static final String IS_TRAINING_MODE = "isTrainingMode";

    /** Constant <code>CLASS="class"</code> */
    public static final String CLASS = "class";

    /**
     * The constructor is private and the class is final, so the class can be neither instantiated
     * from outside nor subclassed. Callers reach every name through the class itself, as in
     * IPCConstants.PARAMS.
     */
    private IPCConstants() {
        // private
    }
}
