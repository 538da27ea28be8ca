// Stand-in for the error codes of the maker's event-tracking library, which is not served.
package com.almevia.mes.protos

enum class ErrorCode { ERROR_CODE_SUCCESS, ERROR_CODE_NO_FILL }
