/*
 * Wraps Mixpanel event tracking behind a static, lazily created client. initSdks must run before
 * track, because track silently drops events while the client is still null.
 */
package com.dratevik.puzzle.game

import android.content.Context
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject

class Logger {

    companion object {

        var mixpanel: MixpanelAPI? = null

        fun initSdks(context: Context)  {
            // Later calls keep the first client.
            if (mixpanel == null)  {
                val MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN"
                mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN, true)
            }
        }

        fun track(event: String, props: JSONObject? = null) {
            props?.let {
                mixpanel?.track(event, props)
            }?: run {
                mixpanel?.track(event)
            }
        }

    }

}
