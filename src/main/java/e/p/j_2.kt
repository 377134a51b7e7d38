package e.p

/**
 * Declares no members of its own.
 */
abstract class j_2
