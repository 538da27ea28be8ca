/*
 * Builds a text report from MSPManager's version, org, app and adapter metadata map, and shows it
 * in a TextView inside a ScrollView. State is read once, in onCreate, so the report reflects init
 * as it stood when the activity was created.
 */
package com.almevia.msp.debug

import android.app.Activity
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import com.almevia.msp.MSPManager
import com.almevia.msp.adapter.AdNetwork

/** The mediation debugger: what the SDK knows of itself and of each network's adapter. */
class DebugActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "MSP mediation debugger"
        val metadataMap = MSPManager.adapterMetadataMap
        val text = StringBuilder()
        text.append("SDK version: ${MSPManager.version}\n")
        // The report goes on without a map, and each network then reads as no adapter found.
        if (metadataMap == null) text.append("MSP is not initialized\n")
        text.append("Org: ${MSPManager.org}\nApp: ${MSPManager.app}\n")
        // Walks every AdNetwork entry, not only the map's keys, so networks lacking metadata are
        // still listed.
        AdNetwork.entries.forEach { adNetwork ->
            val metadata = metadataMap?.get(adNetwork)
            text.append("\n${adNetwork.name}\n")
            if (metadata == null) {
                text.append("  no adapter found\n")
            } else {
                text.append("  adapter version: ${metadata.adapterVersion}\n")
                text.append("  SDK version: ${metadata.sdkVersion}\n")
            }
        }
        val textView = TextView(this).apply {
            this.text = text
            setPadding(32, 32, 32, 32)
        }
        setContentView(ScrollView(this).apply { addView(textView) })
    }
}
