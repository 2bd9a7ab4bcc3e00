/*
 * ParentHost implementation that declares no members of its own.
 */
package unnamed;

public final class EmptyParentHost implements ParentHost {}
