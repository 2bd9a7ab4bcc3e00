/*
 * A workspace's cache of recording results (WorkspaceContainer.recordingResultsCache), kept in a
 * directory of its own under the app's cache. Only its construction is reached from the parts in
 * the build; its members come with the recording part.
 */
package unnamed

import java.io.File

class RecordingResultsCache(val directory: File)
