/*
 * Bundles a VOD item's detail reply with its parsed episode and similar-item lists.
 */
package app.vod

import org.json.JSONObject

class VodDetailResult(val detail: JSONObject, val episodes: List<JSONObject>, val similar: List<JSONObject>)
