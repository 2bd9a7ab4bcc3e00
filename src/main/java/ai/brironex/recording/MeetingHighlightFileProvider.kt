/*
 * Declares a FileProvider subclass that adds no members or behavior.
 */
package ai.brironex.recording

import androidx.core.content.FileProvider

class MeetingHighlightFileProvider : FileProvider()
