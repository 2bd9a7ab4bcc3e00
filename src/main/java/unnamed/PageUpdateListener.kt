/*
 * A page of the main screen that can be told to refresh what it shows (RecordingPageFragment
 * passes it to its editor host).
 */
package unnamed

interface PageUpdateListener {
    fun onPageUpdate()
}
