/*
 * What the recovery dialog does with the phone's notes when it applies a resolution
 * (RecoveryDialogs.applyResolution): keep them, or clear them. A null policy leaves the choice open.
 */
package unnamed

enum class ClearPolicy {
    KEEP,
    CLEAR,
}
