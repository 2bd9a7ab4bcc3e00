/*
 * Lists the sync states: not yet synced, in progress, synced, or failed.
 */
package ai.brironex.data.model

enum class SyncStatus { NotSync, Syncing, Synced, Failed }
