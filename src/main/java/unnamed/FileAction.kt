/*
 * One button of the file viewer's action bar over a knowledge file (NoteEditorHost.openFileViewer):
 * its icon, its label and what a tap runs.
 */
package unnamed

class FileAction(val icon: Int, val label: String, val action: () -> Unit)
