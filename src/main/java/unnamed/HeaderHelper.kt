/*
 * The main header's helper slot: MainHeaderFragment keeps one in `headerHelper`, and no file
 * reads or calls a member of it.
 */
package unnamed

class HeaderHelper
