/*
 * Runs one of several blocking background jobs, chosen by kind, and returns its result as Any? for
 * the caller to cast. Kind 6 fetches a review summary for a named person over HTTP. Kind 7 builds
 * a projection through SkipAdvisorEngine. Kind 8 scrapes the events hub page with Jsoup into
 * events and clubs. Every other kind, including the declared 0 to 5, reads the bundled faculty
 * list. Each branch casts payload to its own type, so a wrong payload throws ClassCastException.
 */
package app.background

import androidx.fragment.app.Fragment

import com.mitavan.studentcc.helpers.SkipAdvisorEngine
import com.mitavan.studentcc.models.EventClub
import com.mitavan.studentcc.models.Faculty

import app.screens.FacultyListFragment
import app.screens.EventsHubFragment
import app.calendar.EventsFragment

import org.jsoup.Jsoup

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Call this off the main thread, since every branch does network or file I/O.
 */
class TaskRunner(
    val payload: Any?,
    val kind: Int
) : java.util.concurrent.Callable<Any?> {

    @Throws(IOException::class, JSONException::class)
    override fun call(): Any? { return when (kind) {
        K_PROFILE -> {
            val empName = payload as String
            // URL-encoding keeps spaces and symbols in the name valid in the path, so "A B"
            // becomes "A+B".
            val proxyUrl = "https://reviews.example/profile/" + java.net.URLEncoder.encode(empName, "UTF-8")

            val connection = java.net.URL(proxyUrl).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // A timeout raises SocketTimeoutException, which is an IOException and leaves call()
            // uncaught.
            connection.connectTimeout = 5000
            connection.readTimeout    = 5000

            // Reading responseCode performs the request, and any non-200 status skips parsing.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val reader = BufferedReader(InputStreamReader(connection.inputStream))
                val response = StringBuilder()
                try {
                    var inputLine: String?
                    while (reader.readLine().also { inputLine = it } != null) {
                        response.append(inputLine)
                    }
                } finally {
                    reader.close()
                    connection.disconnect()
                }

                // A malformed body throws JSONException out of call().
                val json = JSONObject(response.toString())

                // A missing or null "data" or "prof" object falls through to "No reviews
                // available."
                if (json.has("data") && !json.isNull("data")) {
                    val data = json.getJSONObject("data")

                    if (data.has("prof") && !data.isNull("prof")) {
                        val prof = data.getJSONObject("prof")
                        // A missing "reviews" count counts as 0 and yields "No reviews found."
                        val total = prof.optInt("reviews", 0)
                        if (total == 0) {
                            return "No reviews found."
                        } else {
                            val info = StringBuilder()
                            // With total 3 and lecture "4.2", the output starts "Total Reviews:
                            // 3", then a blank line, then "Lecture: 4.2/5". Absent metric keys
                            // print "N/A/5".
                            info.append("Total Reviews: ").append(total).append("\n\n")

                            // Peel off the nested metrics!
                            if (prof.has("metrics") && !prof.isNull("metrics")) {
                                val metrics = prof.getJSONObject("metrics")
                                info.append("Lecture: ").append(metrics.optString("lecture", "N/A")).append("/5\n")
                                info.append("DA & Quiz: ").append(metrics.optString("da", "N/A")).append("/5\n")
                                info.append("Assignment: ").append(metrics.optString("assign", "N/A")).append("/5\n")
                                info.append("Vibe: ").append(metrics.optString("vibe", "N/A")).append("/5\n")
                            }
                            // Trimming drops the trailing newline, or the blank lines when there
                            // are no metrics.
                            return info.toString().trim()
                        }

                    }
                }
            }
            connection.disconnect()
            return "No reviews available."
        }

        K_PROJECTION -> {
            val self = payload as Fragment
            // requireContext throws IllegalStateException if the fragment is detached.
            SkipAdvisorEngine(self.requireContext()).buildProjection()
        }

        K_EVENTS -> {
            val self = payload as EventsHubFragment
            val hub = EventsFragment.hubUrl(self.requireContext())
            // ignoreContentType lets non-HTML responses parse instead of throwing, and the fetch
            // waits up to 15 seconds.
            val doc = Jsoup.connect(hub)
                .timeout(15_000)
                .userAgent("Mozilla/5.0 (Linux; Android 10; SM-G975F) AppleWebKit/537.36")
                .ignoreContentType(true)
                .get()
            doc.title()
            val events = EventsHubFragment.parseEvents(doc, hub)
            val clubs  = ArrayList<EventClub>()
            // Options come from the select element whose id is "id". An option with value "0" or
            // text "Select" is skipped as the placeholder.
            for (opt in doc.select("select#id option")) {
                val value = opt.attr("value")
                val text  = opt.text()
                if (value != null && value != "0" && text != "Select") clubs.add(EventClub(value, text))
            }
            clubs.size
            // Bundles the parsed events and the club options for the hub screen.
            EventsHubFragment.EventsResult(events, clubs)
        }

        // kind 0: WorkManager (IdGenerator, next_alarm_manager_id) internals merged here by R8; that library code is not part of this build
        // kind 1: Firebase In-App Messaging (CampaignCacheClient) internals merged here by R8; that library is not part of this build
        // kind 2: Firebase In-App Messaging (DisplayCallbacksImpl) internals merged here by R8; that library is not part of this build
        // kind 3: Firebase Installations internals merged here by R8; that library is not part of this build
        // kind 4: Firebase Remote Config (RemoteConfigComponent) internals merged here by R8; that library is not part of this build
        // kind 5: Firebase Remote Config (ConfigStorageClient) internals merged here by R8; that library is not part of this build

        // Any other kind loads the bundled faculty list.
        else -> {
            val self = payload as FacultyListFragment
            val jsonString = StringBuilder()
            var faculties: MutableList<Faculty>? = null

            try {
                // The asset is expected to hold a JSON array of faculty objects.
                val inputStream = self.requireContext().assets.open("fac_det.txt")
                val reader = BufferedReader(InputStreamReader(inputStream))
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    jsonString.append(line)
                }
                reader.close()
                inputStream.close()
                val data = jsonString.toString()

                // JSONException is not caught here and propagates out of call().
                val jsonArray = JSONArray(data)
                faculties = mutableListOf<Faculty>()
                for (i in 0 until jsonArray.length()) {
                    val facultyObject = jsonArray.getJSONObject(i)
                    // Missing fields fall back to defaults, so an entry without a cabin shows "Not
                    // Available".
                    faculties.add(Faculty(
                        facultyObject.optString("emp_sno", ""),
                        facultyObject.optString("emp_name", "Unknown"),
                        facultyObject.optString("emp_id", ""),
                        facultyObject.optString("emp_designation", ""),
                        facultyObject.optString("emp_school_abbr", ""),
                        facultyObject.optString("emp_school" , ""),
                        facultyObject.optString("emp_location_building", "Not Available"),
                        facultyObject.optString("emp_location_cabin", "Not Available")
                    ))
                }
            } catch (e: IOException) {
                // Any IOException happens before the list is created, so faculties stays null.
                e.printStackTrace()
            }

            // A failed read becomes a fresh IOException, so callers get an error instead of null.
            if (faculties == null) throw IOException("Failed to load faculty data file")
            faculties
        }
    } }

    /**
     * Only 6, 7 and 8 have their own branches. The other values route to the faculty loader.
     */
    private companion object {
        const val K_WORK_ID = 0
        const val K_CAMPAIGN = 1
        const val K_CAMPAIGN_CB = 2
        const val K_FETCH_FID = 3
        const val K_DEFAULT_CFG = 4
        const val K_CONFIG_GET = 5
        const val K_PROFILE = 6
        const val K_PROJECTION = 7
        const val K_EVENTS = 8
    }
}
