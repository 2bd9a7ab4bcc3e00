/*
 * Fresh random ids (DesktopPdfFragment registers each new view with the relay under one). Written
 * from its caller.
 */
package unnamed

import java.util.UUID

object IdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
