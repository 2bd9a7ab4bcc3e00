/*
 * The pages from which the bridge may show the workspace card notice (showWorkspaceCardNotice):
 * those that send files to a desktop's workspace, the upload follow-up and the workspace itself.
 */
package unnamed

object WorkspaceCardSources {
    @JvmField
    val allowed = setOf("upload-followup", "workspace")
}
