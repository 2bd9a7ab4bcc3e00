/*
 * The place in a desktop file that an open or download is asked to show; the bridge reads its line
 * and hands it on to DownloadFileCoroutine and presentDownloaded, which take a MaterialLocation.
 */
package unnamed

typealias PathRange = MaterialLocation
