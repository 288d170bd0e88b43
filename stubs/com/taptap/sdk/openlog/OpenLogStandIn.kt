// Stand-in for the open-log service behind OpenLogService (the upload server is not here): each
// business log is kept in memory, readable through records(), and written to the log.
package com.taptap.sdk.openlog

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import java.util.Collections

class OpenLogStandIn : OpenLogService {

    data class Record(
        val module: String,
        val action: String,
        val properties: Map<String, String>,
    )

    override fun create(module: String, version: String): ITapOpenlog = object : ITapOpenlog {
        override fun reportBusinessLog(action: String, properties: Map<String, String>) {
            RECORDS.add(Record(module, action, HashMap(properties)))
            TapLogger.logi("OpenLog", "$module/$version $action $properties")
        }
    }

    companion object {
        private val RECORDS: MutableList<Record> = Collections.synchronizedList(ArrayList())

        /** Business logs reported so far, oldest first. */
        fun records(): List<Record> = synchronized(RECORDS) { ArrayList(RECORDS) }

        fun clear() = RECORDS.clear()
    }
}
