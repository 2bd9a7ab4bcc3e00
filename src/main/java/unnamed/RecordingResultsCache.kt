/*
 * A workspace's cache of recording results (WorkspaceContainer.recordingResultsCache): the first
 * commit's RecordingSnapshotStore, under the name BrironexApp and the bridge give it.
 */
package unnamed

typealias RecordingResultsCache = RecordingSnapshotStore
