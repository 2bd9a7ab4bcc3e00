/*
 * The place in an office original that the page asks the reader to show (sheet and range of a
 * workbook, page or line): readOfficeOriginal takes it under this name, and the page's request is
 * parsed into a MaterialLocation (LocationParser), so the two are one class.
 */
package unnamed

typealias OfficeProgressCallback = MaterialLocation
