package ai.brironex.data.sync

/**
 * Thrown by an upload attempt when no stored credential belongs to the note's capture account;
 * the failure classifier reads it as an unexpected failure.
 */
class MissingAccountException : IllegalStateException("No credential for the note's capture account")
