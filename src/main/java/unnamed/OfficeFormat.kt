/*
 * The format the office reader renders (only PRESENTATION): PresentationMode under the name
 * readOfficeOriginal gives it.
 */
package unnamed

typealias OfficeFormat = PresentationMode
